/*
 * Sizes step of the modify wizard, offering RAID group size, maximum files and maximum directory
 * size fields; subclasses choose which rows appear through addRows. handleNext stores the
 * submitted fields, reloads state with getInfo and checks that the new maximum files is a number
 * no smaller than the container's current value. It always returns this page, leaving the next
 * page to a subclass that inspects the error list.
 */
package netapp.fv.volumes.modify;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.macro.FormRow;
import netapp.fv.servlets.FilerViewServlet;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.fv.volumes.Aggregate;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.SelectTag;
import netapp.servlets.html.Tag;

public abstract class SizesPage extends BasePage {

    abstract void addRows(Tag tag, WizardServlet wizardservlet);

    public String getHeader(WizardServlet wizardservlet, HttpServletRequest httpservletrequest)
    {
        return (new StringBuffer()).append(super.getHeader(wizardservlet, httpservletrequest)).append(" - Sizes").toString();
    }

    /**
     * The fields are passed to copyParameter before getInfo, which reads these same names from the
     * session first, so the entered values take the place of the container's.
     */
    public WizardPage handleNext(WizardServlet wizardservlet, HttpServletRequest httpservletrequest)
    {
        clearErrorList();
        copyParameter(wizardservlet, httpservletrequest, "raidSize");
        copyParameter(wizardservlet, httpservletrequest, "maxFiles");
        copyParameter(wizardservlet, httpservletrequest, "maxDirSize");
        long l;
        try
        {
            getInfo(wizardservlet, httpservletrequest);
            // The container's current maxFiles is the lower bound; e.g. a container reporting 1000
            // gets an error for 999 and accepts 1000.
            l = Long.parseLong(_storCont.getMaxFiles());
        }
        catch(IOException ioexception)
        {
            // An IOException returns at once with a general error, skipping the range check.
            addError((new StringBuffer()).append("Could not retrieve ").append(_tag).append(" information").toString());
            return this;
        }
        try
        {
            // A too-small value is thrown as NumberFormatException, so non-numbers, a null value
            // and values below the bound all get the same message.
            if(Long.parseLong(_maxFiles) < l)
                throw new NumberFormatException();
        }
        catch(NumberFormatException numberformatexception)
        {
            addError((new StringBuffer()).append("Maximum Files: must a number greater than or equal to ").append(l).toString());
        }
        return this;
    }

    public WizardPage handleBack(WizardServlet wizardservlet, HttpServletRequest httpservletrequest)
    {
        return new StartPage();
    }

    FormRow raidGroupSizeRow(WizardServlet wizardservlet)
    {
        FormRow formrow = new FormRow();
        formrow.setLabel("RAID Group Size:");
        formrow.setDescription((new StringBuffer()).append("Enter the number of disks per RAID group on this ").append(_tag).append(". Disks will be organized into RAID ").append("groups of this size.").toString());
        formrow.setHelpURL("volumes/Manage/Fields/RAID_Group_Size.htm");
        SelectTag selecttag = new SelectTag("raidSize");
        formrow.add(selecttag);
        // Options run from the container's minimum RAID size up to Aggregate.getMaxRaidSize(). The
        // current value is preselected by string comparison, e.g. _raidGroupSize "16" selects
        // option 16, and a value outside the range selects none.
        for(int i = _storCont.getMinRaidSize(); i <= Aggregate.getMaxRaidSize(); i++)
        {
            boolean flag = false;
            String s = Integer.toString(i);
            if(s.equals(_raidGroupSize))
                flag = true;
            selecttag.addOption(s, flag);
        }

        return formrow;
    }

    FormRow maxFilesRow(WizardServlet wizardservlet)
    {
        FormRow formrow = new FormRow();
        formrow.setLabel("Maximum Files:");
        // The description shows how many files are in use, so the user can pick a limit above it.
        formrow.setDescription((new StringBuffer()).append("Enter the maximum number of files for this volume (currently ").append(_storCont.getNumberOfFiles()).append(" files are used.)").toString());
        formrow.setHelpURL("volumes/Manage/Fields/Maximum_Files.htm");
        InputTag inputtag = new InputTag("text", "maxFiles");
        inputtag.setValue(_maxFiles);
        inputtag.setSize(12);
        formrow.add(inputtag);
        return formrow;
    }

    FormRow maxDirSizeRow(WizardServlet wizardservlet)
    {
        FormRow formrow = new FormRow();
        formrow.setLabel("Maximum Directory Size:");
        formrow.setDescription("Enter the maximum size of a directory for this volume, in kilobytes (KB).");
        formrow.setHelpURL("volumes/Manage/Fields/Maximum_Directory_File_Size.htm");
        InputTag inputtag = new InputTag("text", "maxDirSize");
        inputtag.setSize(12);
        inputtag.setValue(_maxDirSize);
        formrow.add(inputtag);
        formrow.add("&nbsp;");
        formrow.add("KB");
        return formrow;
    }

    void getInfo(WizardServlet wizardservlet, HttpServletRequest httpservletrequest)
        throws IOException
    {
        super.getInfo(wizardservlet, httpservletrequest);
    }

    /**
     * getInfo runs on every render, so fields show session values ahead of container values. If it
     * fails, only the error tag is returned.
     */
    public List getPageContent(WizardServlet wizardservlet, HttpServletRequest httpservletrequest)
    {
        Vector vector = new Vector();
        try
        {
            getInfo(wizardservlet, httpservletrequest);
        }
        catch(IOException ioexception)
        {
            vector.add(FilerViewServlet.getErrorTag(ioexception));
            return vector;
        }
        if(hasErrors())
            vector.add(getErrorList());
        Tag tag = new Tag("center");
        vector.add(tag);
        addRows(tag, wizardservlet);
        return vector;
    }
}
