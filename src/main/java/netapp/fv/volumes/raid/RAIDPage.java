/*
 * Asks for the RAID group size as one wizard step. getPageContent loads state through getInfo and
 * renders a single select whose range and default depend on the RAID type. handleNext copies
 * raidSize, reloads state and moves to DiskMethodPage unless errors were recorded, while
 * handleBack goes to VolumePage when creating and to StartPage otherwise.
 */
package netapp.fv.volumes.raid;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.macro.FormRow;
import netapp.fv.macro.FormTable;
import netapp.fv.servlets.FilerViewServlet;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.fv.util.Filer;
import netapp.fv.util.RaidSize;
import netapp.servlets.html.SelectTag;
import netapp.servlets.html.Tag;

public class RAIDPage extends BasePage {
    public String getHeader(WizardServlet w, HttpServletRequest req) {
        return super.getHeader(w, req) + " - RAID Parameters";
    }

    public WizardPage handleNext(WizardServlet w, HttpServletRequest req) {
        clearErrorList();

        copyParameter(w, req, "raidSize");

        try {
            getInfo(w, req);
        }
        catch (IOException e) {
            addError("Could not retrieve volume information");
            return this;
        }

        if (hasErrors()) {
            return this;
        }

        return new DiskMethodPage();
    }

    public WizardPage handleBack(WizardServlet w, HttpServletRequest req) {
        try {
            getInfo(w, req);
        }
        catch (IOException e) {
            addError("Could not retrieve volume information");
            return this;
        }

        if ("create".equals(_storContOp))
            return new VolumePage();
        else
            return new StartPage();
    }

    /**
     * The RAID type sets the range: raid0 when Filer.supportsRaidArray is true, else raid_dp when
     * double parity is set, else raid4. A filer with RAID array support therefore gets raid0 even
     * when double parity is chosen.
     */
    FormRow raidGroupSizeRow(WizardServlet servlet) {
        FormRow r;

        r = new FormRow();
        r.setLabel("RAID Group Size:");
        r.setDescription("Enter the number of disks per RAID group on this " +
                         _tag + ". Disks will be organized into " +
                         "RAID groups of this size.");
        r.setHelpURL("volumes/Add/Fields/RAID_Group_Size.htm");

        SelectTag ss = new SelectTag("raidSize");
        r.add(ss);

        String raidTypeStr = "raid4";
        if(Filer.supportsRaidArray()) {
            raidTypeStr = "raid0";
        } else if (isValueTrue(_doubleParity)) {
            raidTypeStr = "raid_dp";
        }
        // A missing or empty size takes RaidSize's default for the type, and that default is
        // written into _raidGroupSize itself.
        if (_raidGroupSize == null || "".equals(_raidGroupSize))
            _raidGroupSize = RaidSize.getDefaultSizeByRaidType(raidTypeStr);

	// Options run from the type's minimum to its maximum inclusive, and only the one whose text
	// equals _raidGroupSize is selected, so a stored value outside that range leaves no option
	// selected.
	int maxSize = RaidSize.getMaxSizeByRaidType(raidTypeStr);
        for (int i = RaidSize.getMinSizeByRaidType(raidTypeStr);
	     i <= maxSize;
             i++) {
            String s = Integer.toString(i);
            boolean selected = false;

            if (s.equals(_raidGroupSize))
                selected = true;

            ss.addOption(s, selected);
        }

        return r;
    }

    void addRows(Tag t, WizardServlet servlet) {
        FormTable form = new FormTable();
        t.add(form);

        form.add(raidGroupSizeRow(servlet));
    }

    public List getPageContent(WizardServlet servlet, HttpServletRequest req) {
        Vector content;

        content = new Vector();

        try {
            getInfo(servlet, req);
        }
        catch (IOException e) {
            content.add(FilerViewServlet.getErrorTag(e));
            return content;
        }

        if (hasErrors())
            content.add(getErrorList());

        Tag top = new Tag("center");
        content.add(top);

        // addRows throws nothing, so once state has loaded the form always follows any error list.
        addRows(top, servlet);

        return content;
    }
}
