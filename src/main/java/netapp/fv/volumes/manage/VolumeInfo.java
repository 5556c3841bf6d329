/*
 * Supplies the volume-specific parts of the properties page. `getInfo` reads the storageContainer
 * parameter, refreshes the volume list, and loads both the full list and the named volume. It
 * throws `IOException` when the parameter is blank or the name is unknown, and `getBody` turns
 * that into an error page. Mirroring is switched off and there is no Show Volumes button. The Show
 * Storage and Enlarge buttons change with the volume type.
 */
package netapp.fv.volumes.manage;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.html.DFMTableRowTag;
import netapp.fv.html.DFMTableTag;
import netapp.fv.volumes.StorageContainer;
import netapp.fv.volumes.Volume;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.TableColumnTag;

public class VolumeInfo extends StorageContainerInfo
{
    /**
     * Must match the document.<name> references in the scripts inherited from
     * `StorageContainerInfo` and in `getStorageScript`.
     */
    public static final String FORM_NAME   = "volInfoForm";
    static final String AGGR_PROPS         = VOLUMES_MANAGE +
                                             "AggregateInfo";
    static final String VOL_RENAME         = VOLUMES_MANAGE +
                                             "VolumeRename";
    static final String VOL_MODIFY         = VOLUMES_MODIFY +
                                             "VolModifyWizard";

    public String getTitle()
    {
        return "Volume Properties";
    }

    /**
     * Adds two rows of two option checks each, using the seven-cell layout of the base table.
     */
    void addOptions(DFMTableTag table)
    {
        Volume volume = (Volume) _storCont;
        DFMTableRowTag row    = table.tr();
        TableColumnTag column = row.td();
        column.setAlign("left");
        column.add("<b>Minimal Read Ahead?</b>");
        row.td();
        addCheck(row.td(), volume.getMinReadAhead());
        row.td();
        column = row.td();
        column.setAlign("left");
        column.add("<b>Create Unicode?</b>");
        row.td();
        addCheck(row.td(), volume.getNewDirsUnicode());
        row    = table.tr();
        column = row.td();
        column.setAlign("left");
        column.add("<b>Update Access Time?</b>");
        row.td();
        addCheck(row.td(), volume.getUpdateAccessTime());
        row.td();
        column = row.td();
        column.setAlign("left");
        column.add("<b>Convert Unicode?</b>");
        row.td();
        addCheck(row.td(), volume.getConvertDirsUnicode());
    }

    void getInfo(HttpServletRequest req) throws IOException
    {
        String volName = req.getParameter(PARAM_STOR_CONT);
        if (isNullOrBlank(volName))
            throw new IOException("Missing parameter: " + PARAM_STOR_CONT);
        // The list is refreshed before lookup, so both the selector and the shown volume reflect
        // current state.
        Volume.refresh(true);
        _storConts = Volume.getVolumes();
        _storCont  = Volume.getVolumeByName(volName);
        if (_storCont == null)
            throw new IOException("Unknown volume: " + escapeHtml(volName));
        // Always false here, so volume pages never show a Mirror button.
        _hasMirroring = false;
    }

    InputTag getShowVolumesButton(StorageContainer storageCont)
    {
        // Null makes `addButtons` leave out that column.
        return null;
    }

    InputTag getShowStorageButton(StorageContainer storageCont)
    {
        InputTag showStorButton = new InputTag("button", "Show Storage");
        // Traditional volumes submit the form to the RAID details servlet. Any other type goes
        // straight to the aggregate page for its containing aggregate.
        if (TRAD_VOL_TYPE.equals(storageCont.getType()))
        {
            showStorButton.setValue("Show RAID");
            showStorButton.setAttribute("onclick", "javascript:showRaid();");
        }
        else
        {
            showStorButton.setValue("Show Aggregate");
            showStorButton.setAttribute("onclick", "javascript:showAggr('" +
                                        _storCont.getAggrContainer() + "');");
        }
        return showStorButton;
    }

    String getEnlargeButtonLabel()
    {
        // Flexible volumes get "Resize Storage"; traditional and any other type get "Add Disks".
        if (FLEX_VOL_TYPE.equals(_storCont.getType()))
            return "Resize Storage";
        return "Add Disks";
    }

    public String getFormName()
    {
        return FORM_NAME;
    }

    /**
     * `showAggr` navigates to a relative AggregateInfo URL with storageContainer set to the name
     * passed in, without submitting the form.
     */
    public String getStorageScript()
    {
        String formName = getFormName();
        return "function showRaid() {\n" +
               "  document." + formName + ".action = '" +
                     "/servlets/" +
                     RAID_DETAILS +
                     "';\n" +
               "  document." + formName + ".submit();\n" +
               "};\n\n" +
               "function showAggr(name) {\n" +
               "  window.location.href = '" +
                     AGGR_PROPS +               
                     "?" + PARAM_STOR_CONT +
                     "=' + name;\n" +
               "};\n"; 
    }

    public String getRenameName()
    {
        return VOL_RENAME;
    }

    public String getModifyName()
    {
        return VOL_MODIFY;
    }

    /**
     * Repeats the superclass helper, which is private there and so not visible here. It escapes an
     * unknown volume name before it appears in the error message.
     */
    private static String escapeHtml(String s)
    {
        if (s == null)
            return null;
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '&':  sb.append("&amp;");  break;
                case '<':  sb.append("&lt;");   break;
                case '>':  sb.append("&gt;");   break;
                case '"':  sb.append("&quot;"); break;
                case '\'': sb.append("&#39;");  break;
                default:   sb.append(c);
            }
        }
        return sb.toString();
    }
}
