/*
 * Collects and checks the size, containing aggregate and space guarantee for a flexible volume, as
 * one step of the wizard, both when the volume is being created and when its storage is being
 * adjusted. getPageContent loads the container state through getInfo and builds a form. When
 * creating, that form offers a selectable list of aggregates; otherwise it shows the current
 * aggregate's name as fixed text. handleNext copies the submitted fields with copyParameter,
 * reloads state, and checks the requested size against the aggregate's free capacity, which can
 * include the volume's own current size. It moves on to FlexCommitPage only when no error was
 * recorded, while handleBack returns to VolumePage or StartPage depending on the operation.
 */
package netapp.fv.volumes.raid;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.macro.FormRow;
import netapp.fv.macro.FormTable;
import netapp.fv.servlets.FilerViewServlet;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.fv.volumes.Aggregate;
import netapp.fv.volumes.FlexVolume;
import netapp.fv.volumes.Volume;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.SelectTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.util.Unit;
import netapp.util.UnitB;

public class FlexVolPage extends BasePage {
    public String getHeader(WizardServlet w, HttpServletRequest req) {
        return super.getHeader(w, req) + " - Flexible Volume Parameters";
    }

    /**
     * An unparsable capacity string yields 0 instead of an exception, so the size check then
     * treats the aggregate as having no free space.
     */
    private double getAggrAvailCapacity(Aggregate aggr) {
        double d = 0;
        try {
            d = Double.parseDouble(aggr.getAvailCapacity());
        } catch (NumberFormatException e) {}

        return d;
    }

    /**
     * When creating, the volume does not exist yet and contributes no size; otherwise its current
     * size string is converted through UnitB and its numeric value is returned.
     */
    private double getVolTotalSize(FlexVolume fv) {
        if ("create".equals(_storContOp)) {
            return 0;
        }
        UnitB t = new UnitB(fv.getSize());

        return t.getValue();
    }

    /**
     * Example: with 100 free in the aggregate and a current volume of 40, a stored guarantee of
     * "volume" gives 140, while "file" or "none" gives 100. The guarantee read here is the stored
     * _spaceGuarantee, not the one just submitted.
     */
    private double getAggrCapacity(Aggregate aggr, FlexVolume fv) {
        double totcapacity = 0;
        double current_t;

        totcapacity = getAggrAvailCapacity(aggr);

        /**
         * If the guarantee of the volume is of type 'volume', then we need to
         * add the current size of the FlexVol to the available capacity of the
         * aggregate
         */
        current_t = 0;
        if ("volume".equals(_spaceGuarantee)) {
            current_t = getVolTotalSize(fv);
        }

        totcapacity = totcapacity + current_t;

        return totcapacity;
    }

    /**
     * Replaces the five HTML-special characters with entities so that names and operations can go
     * into error text and descriptions that are rendered as markup; for example, a<b becomes
     * a&lt;b, and null passes through as null.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The comparison is strict, so a volume exactly as large as the capacity passes.
     */
    private boolean isVolumeGtAggr(UnitB v, UnitB a) {
        if (v.getValue() > a.getValue()) {
            return true;
        }
        return false;
    }

    public WizardPage handleNext(WizardServlet w, HttpServletRequest req) {
        String vol_size;
        String vol_size_units;
        String aggr_name;
        String space_guar;
        UnitB vol;
        UnitB aggr;
        Aggregate aggr_container;
        FlexVolume fv;

        // Errors from a previous submission are cleared so that only this request's problems are
        // shown.
        clearErrorList();

        // The fields are copied before any check, and volSizeRow reads volumeSize and
        // volumeSizeUnits back as session parameters, so a page redisplayed with errors keeps what
        // the user typed.
        copyParameter(w, req, "volumeSize");
        copyParameter(w, req, "volumeSizeUnits");
        copyParameter(w, req, "aggrContainer");
        copyParameter(w, req, "spaceGuarantee");
        try {
            // getInfo loads the container state that the checks below read, and a failure keeps
            // the user on this page.
            getInfo(w, req);
        } catch (IOException e) {
            addError("Could not retrieve volume information");
            return this;
        }

        // A missing or blank size stops here, before any aggregate lookup.
        if (isNullOrBlank(req.getParameter("volumeSize"))) {
            addError("Volume Size must have a value.");
            return this;
        }

        // In create mode the option text has the form "name (capacity, status)", as built by
        // aggrRow, so the name is everything before the first " ("; for example, "aggr1 (10 GB,
        // online)" gives "aggr1".
        if ("create".equals(_storContOp)) {
            String tmp;
            tmp = req.getParameter("aggrContainer");
            aggr_name = tmp.substring(0, tmp.indexOf(" ("));
        } else {
            aggr_name = _storCont.getAggrContainer();
        }

        vol_size = req.getParameter("volumeSize");
        vol_size_units = req.getParameter("volumeSizeUnits");

        try {
            aggr_container = Aggregate.getAggregateByName(aggr_name);
        } catch (IOException e) {
            addError("Aggregate " + escapeHtml(aggr_name) + "is not available");
            return this;
        }

        // The container is cast to FlexVolume in every mode; in create mode getVolTotalSize
        // returns before reading it.
        fv = (FlexVolume) _storCont;
        vol = new UnitB(vol_size, vol_size_units);

        double tot_capacity = getAggrCapacity(aggr_container, fv);

        // Wrapping the capacity in UnitB lets both sides be compared through getValue and printed
        // in the error message.
        aggr = new UnitB(tot_capacity);
        space_guar = req.getParameter("spaceGuarantee");

        // The limit applies only when the submitted guarantee is "volume"; with "file" or "none",
        // a size larger than the aggregate is accepted.
        if (isVolumeGtAggr(vol, aggr) && "volume".equals(space_guar)) {
            addError(
                "The <b>Total Volume Size</b> (" + vol.toString() +
                ") " + "must be smaller than the total " +
                "available capacity " + "(" + aggr.toString() +
                ") " + "of the <b>containing aggregate</b>.  " +
                "You must select a volume size smaller " +
                "than the size of the aggregate, or " +
                "select \"file\" or \"none\" for the " +
                "<b>Space Guarantee</b> field.");
            return this;
        }

        // Any error that the inherited calls above recorded without throwing still blocks the next
        // page.
        if (hasErrors()) {
            return this;
        }

        /* if the operation is add, i.e, enlarge a flex vol */
        if ("add".equals(_storContOp)) {
            // Marks the session's volume type as flexible when enlarging, mirroring the
            // "traditional" value that StartPage sets for other containers.
            w.setSessionParam("selectVolType", "flexible");
        }

        return new FlexCommitPage();
    }

    /**
     * Reloads state only to learn the operation; nothing submitted on this page is copied when
     * going back.
     */
    public WizardPage handleBack(WizardServlet w, HttpServletRequest req) {
        try {
            getInfo(w, req);
        } catch (IOException e) {
            addError("Could not retrieve volume information");
            return this;
        }
        if ("create".equals(_storContOp)) {
            return new VolumePage();
        } else {
            return new StartPage();
        }
    }

    /**
     * Places the two tags side by side in one row of a new table, here used to put the size field
     * next to its unit selector.
     */
    TableTag sizeTable(Tag t1, Tag t2) {
        TableTag table = new TableTag();
        TableRowTag row = table.newRow();

        row.newColumn().add(t1);
        row.newColumn().add(t2);

        return table;
    }

    TableTag textTable(String s) {
        TableTag table = new TableTag();
        TableRowTag row = table.newRow();

        row.newColumn().add(s);

        return table;
    }

    /**
     * Offers K, M, G and T, labelled KB through TB, and preselects the option equal to selected;
     * for example, "M" preselects MB.
     */
    SelectTag unitsInput(String name, String selected) {
        String[] vals = { "K", "M", "G", "T" };
        SelectTag ss = new SelectTag(name);

        for (int i = 0; i < vals.length; i++) {
            String opt = vals[i];
            String lab = opt + "B";
            if (selected.equals(vals[i])) {
                ss.addOption(vals[i], lab, true);
            } else {
                ss.addOption(vals[i], (lab.length() != 0) ? lab : "&nbsp;", false);
            }
        }

        return ss;
    }

    /**
     * Only aggregates for which isPure is true are listed, and handleNext relies on this option
     * format to recover the name.
     */
    FormRow aggrRow(WizardServlet servlet) throws IOException {
        FormRow r;

        r = new FormRow();
        r.setLabel("Containing Aggregate");
        r.setDescription("Select the aggregate to contain this volume.");
        r.setHelpURL("volumes/Add/Fields/Containing_Aggregate.htm");

        SelectTag ss = new SelectTag("aggrContainer");
        r.add(ss);

        TreeSet aggrs = Aggregate.getAggregates();
        String tmp;
        for (Iterator i = aggrs.iterator(); i.hasNext(); ) {
            Aggregate aggr = (Aggregate) i.next();
            tmp = UnitB.format(aggr.getAvailCapacity());
            if (aggr.isPure()) {
                tmp = aggr.getName() + " (" + tmp + ", " + aggr.getRaidStatus() + ")";
                ss.addOption(tmp);
            }
        }

        return r;
    }

    /**
     * Shows the current aggregate as plain text. The discarded lookup makes a missing aggregate
     * throw IOException, which getPageContent turns into an error page.
     */
    FormRow currAggregateRow(WizardServlet servlet) throws IOException {
        FormRow r;

        r = new FormRow();
        r.setLabel("Containing Aggregate:");
        r.setDescription(
            "The containing aggregate of volume '<b>" +
            escapeHtml(_storContName) + "</b>'.");
        r.setHelpURL("volumes/Manage/Fields/Containing_Aggregate.htm");

        String aggr_name = ((FlexVolume) _storCont).getAggrContainer();
        Aggregate.getAggregateByName(aggr_name); /* check exception */

        r.add(aggr_name);

        return r;
    }

    /**
     * Session values from an earlier submission take precedence. Otherwise the size defaults to 20
     * M when creating, or to the volume's current size and magnitude in other modes.
     */
    FormRow volSizeRow(WizardServlet servlet) throws IOException {
        FormRow r;
        String size;
        String magnitude;
        String description = "Enter the total amount of space for this " +
            "volume.  The total volume size " +
            "includes space for the snapshot " +
            "reserve and the file system overhead " +
            "in addition to the usable space.";

        size = servlet.getSessionParam("volumeSize");
        magnitude = servlet.getSessionParam("volumeSizeUnits");

        // This stays 0 in create mode; only the non-create branch replaces it.
        Unit net_aggr = new UnitB(0L);

        r = new FormRow();

        if ("create".equals(_storContOp)) {
            /* User should be allowed to create an FV of any
                size, and not just max size allowed, as is the case
                while resizing or enlarging an existing FV. */
            if (size == null) {
                size = "20";
            }
            if (magnitude == null) {
                magnitude = "M";
            }
        } else {
            FlexVolume fv = ((FlexVolume) _storCont);
            Aggregate aggr = Aggregate.getAggregateByName(
                                 fv.getAggrContainer());

            // This is the same limit that handleNext enforces, computed from the stored guarantee.
            net_aggr = new UnitB(getAggrCapacity(aggr, fv));

            Unit size_u = new UnitB(_storCont.getSize());
            Unit used_u = new UnitB(_storCont.getUsedCapacity());

            if (size == null) {
                // The current size is split into a number for the text field and a magnitude for
                // unitsInput, which preselects an option only when that magnitude is one of K, M,
                // G or T.
                size = size_u.toStringBaseValue();
            }
            if (magnitude == null) {
                magnitude = size_u.getMagnitude();
            }

            description = description.concat(
                              "  The volume is using a total of " +
                              used_u.toString() + " out of its current " + size_u.toString() +
                              " " + "total volume size.  " + "The new total volume size cannot " +
                              "exceed " + net_aggr.toString() + " with the Space Guarantee " +
                              "set to volume.");
        }

        r.setLabel("Total Volume Size:");
        r.setDescription(description);
        r.setHelpURL("volumes/Add/Fields/Volume_Size.htm");

        InputTag in = new InputTag("text", "volumeSize");
        in.setSize(4);
        in.setValue(size);
        r.add(sizeTable(in, unitsInput("volumeSizeUnits", magnitude)));

        // Only the "add" operation shows the maximum beside the field; other non-create operations
        // mention it only in the description.
        if ("add".equals(_storContOp)) {
            String maxsize = net_aggr.toString();
            r.add(textTable(maxsize + " (Max)"));
        }

        return r;
    }

    /**
     * The stored _spaceGuarantee is passed to each option so that the current setting comes up
     * selected.
     */
    FormRow spaceGuaranteeRow(WizardServlet servlet) {
        FormRow r;

        r = new FormRow();
        r.setLabel("Space Guarantee");
        r.setDescription("Sets the space guarantee.  Volume guarantees space " +
                         "for the entire the volume in the containing " +
                         "aggregate; File guarantees space for a file " +
                         "at file allocation time.");
        r.setHelpURL("volumes/Add/Fields/Space-Guarantee.htm");

        SelectTag ss = new SelectTag("spaceGuarantee");
        ss.addSelectOption("volume", _spaceGuarantee);
        ss.addSelectOption("file", _spaceGuarantee);
        ss.addSelectOption("none", _spaceGuarantee);
        r.add(ss);

        return r;
    }

    /**
     * When the container is a clone, the guarantee row is left out, so no spaceGuarantee parameter
     * is submitted and handleNext's size limit, which requires "volume", does not apply.
     */
    void addRows(Tag top, WizardServlet servlet) throws IOException {
        FormTable form = new FormTable();
        top.add(form);

        /* selecting containing aggregate */
        if ("create".equals(_storContOp)) {
            form.add(aggrRow(servlet));
        } else {
            form.add(currAggregateRow(servlet));
        }

        form.add(volSizeRow(servlet));

        if (!Volume.isACloneByName(_storContName)) {
            form.add(spaceGuaranteeRow(servlet));
        }
    }

    /**
     * Errors left over from handleNext appear above the form. If building the rows fails,
     * everything built so far, including that error list, is dropped and only the error tag is
     * returned.
     */
    public List getPageContent(WizardServlet servlet, HttpServletRequest req) {
        Vector content;

        content = new Vector();

        /* Get the volume info */
        try {
            getInfo(servlet, req);
        } catch (IOException e) {
            content.add(FilerViewServlet.getErrorTag(e));
            return content;
        }

        if (hasErrors()) {
            content.add(getErrorList());
        }

        Tag top = new Tag("center");
        content.add(top);

        try {
            addRows(top, servlet);
        } catch (IOException e) {
            content = new Vector();
            content.add(FilerViewServlet.getErrorTag(e));
        }

        return content;
    }
}
