/*
 * Renders the properties page for one storage container as a servlet right pane: a script block,
 * then a form with a container selector, a details table and action buttons. Subclasses load
 * `_storCont`, `_storConts` and `_hasMirroring` in `getInfo`, and supply labels, form and servlet
 * names, and extra option rows. `getBody` calls `getInfo` first, runs `operate` only when the `op`
 * parameter is present, and then builds the form from the loaded fields. The buttons call
 * client-side functions that `getScript` defines, and these resubmit the form to this servlet or
 * to others. `mirror()` fills the hidden `op` field so that the next request reaches `operate`.
 */
package netapp.fv.volumes.manage;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.html.DFMTableRowTag;
import netapp.fv.html.DFMTableTag;
import netapp.fv.servlets.FilerViewRightPaneServlet;
import netapp.fv.volumes.StorageContainer;
import netapp.fv.volumes.Volume;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.FormTag;
import netapp.servlets.html.ImageTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.ScriptTag;
import netapp.servlets.html.SelectTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.servlets.tree.TreeMenu;
import netapp.servlets.tree.TreeNode;
import netapp.servlets.tree.TreeNodeException;
import netapp.util.Result;
import netapp.util.Unit;

public abstract class StorageContainerInfo extends FilerViewRightPaneServlet
{
    /**
     * Values compared with `getType()` to tell traditional volumes from flexible ones.
     */
    static final String TRAD_VOL_TYPE       = "trad";
    static final String FLEX_VOL_TYPE       = "flex";
    static final String VOLUMES_MANAGE      = "netapp.fv.volumes.manage.";
    static final String VOLUMES_MODIFY      = "netapp.fv.volumes.modify.";
    static final String RAID_DETAILS        = VOLUMES_MANAGE + "RAIDDetails";
    /**
     * Request parameter names shared by the form fields, the tree links and the generated scripts.
     */
    public static final String PARAM_TAG        = "tag";
    public static final String PARAM_CAP_TAG    = "capTag";
    public static final String PARAM_STOR_CONT  = "storageContainer";
    public static final String PARAM_OP         = "op";
    public static final String PARAM_OP_MIRROR  = "mirror";

    /**
     * Set by `getInfo`: the container being shown, every container offered in the selector, and
     * whether the Mirror button may appear.
     */
    StorageContainer _storCont;
    TreeSet          _storConts;
    boolean          _hasMirroring;

    public abstract String getTitle();

    abstract void         getInfo(HttpServletRequest req)       throws IOException;
    abstract InputTag     getShowVolumesButton(StorageContainer storCont);
    abstract InputTag     getShowStorageButton(StorageContainer storCont);
    abstract String       getEnlargeButtonLabel();
    abstract void         addOptions(DFMTableTag table);

    public abstract String getFormName();
    public abstract String getStorageScript();
    public abstract String getRenameName();
    public abstract String getModifyName();

    /**
     * Shows a 12x12 check image when true and a plain dash when false.
     */
    void addCheck(Tag column, boolean b)
    {
        if (b)
        {
            ImageTag checkBox = new ImageTag("/na_admin/images/check12x12white.gif");
            checkBox.setSize("12", "12");
            column.add(checkBox);
        }
        else
            column.add("-");
    }

    // When def is set, the check is shown for "off" instead of "on"
    void addCheck(Tag column, String s, boolean def)
    {
        // Only an exact case-insensitive "on" or "off" can produce a check; any other value,
        // including null, shows a dash. For example, s="OFF" with def=true gives a check, while
        // the same value with def=false gives a dash.
        boolean on = (!def && "on".equalsIgnoreCase(s)) ||
                     (def && "off".equalsIgnoreCase(s));
        addCheck(column, on);
    }

    void addCheck(Tag column, String s)
    {
        addCheck(column, s, false);
    }

    /**
     * Clicking then only pops up a message naming the container's tag, for example "The volume
     * must be made on-line first.", and navigates nowhere.
     */
    void setOnlineAlert(InputTag button, StorageContainer storageCont)
    {
        button.setAttribute("onClick", "javascript:alert('The " +
                            storageCont.getTag() +
                            " must be made on-line first.');");
    }

    /**
     * For an online container, the click follows a tree-menu link to the RAID wizard resource with
     * storageContainer=<name> and volOp=add. The wizard resource is read from the field
     * `_storCont`, while the name comes from the argument.
     */
    InputTag getEnlargeButton(StorageContainer storageCont)
    {
        InputTag enlargeButton = new InputTag("button", "Enlarge");
        enlargeButton.setValue(getEnlargeButtonLabel());
        if (!storageCont.isOnline())
        {
            setOnlineAlert(enlargeButton, storageCont);
            return enlargeButton;
        }
        String s = "";
        try
        {
            // When the tree lookup throws `TreeNodeException`, the button is returned without any
            // onClick handler.
            TreeMenu tm       = new TreeMenu();
            TreeNode node     = tm.getNodeByResource(_storCont.getRaidWizard());
            Hashtable params  = new Hashtable();
            params.put(PARAM_STOR_CONT, storageCont.getName());
            params.put("volOp", "add");
            enlargeButton.setAttribute("onClick", "javascript:" +
                                       node.getLeafNodeLink(params));
        }
        catch (TreeNodeException e)
        {}
        return enlargeButton;
    }

    InputTag getMirrorButton(StorageContainer storageCont)
    {
        InputTag mirrorButton = new InputTag("button", "Mirror");
        mirrorButton.setValue("Mirror");
        if (!storageCont.isOnline())
        {
            setOnlineAlert(mirrorButton, storageCont);
            return mirrorButton;
        }
        // `mirror()` is defined by `getMirrorScript`.
        mirrorButton.setAttribute("onclick", "javascript:mirror();");
        return mirrorButton;
    }

    InputTag getRenameButton(StorageContainer storageCont)
    {
        InputTag renameButton = new InputTag("button", "Rename");
        renameButton.setValue("Rename");
        // Rename has no online check. `showRename()` submits the whole form, selected container
        // included, to the rename servlet.
        renameButton.setAttribute("onclick", "javascript:showRename();");
        return renameButton;
    }

    /**
     * For an online container, the click follows a tree link to the subclass's modify resource,
     * passing the container name, its tag and its capitalised tag.
     */
    InputTag getModifyButton(StorageContainer storageCont)
    {
        InputTag modifyButton = new InputTag("button", "Modify");
        modifyButton.setValue("Modify");
        if (!storageCont.isOnline())
        {
            setOnlineAlert(modifyButton, storageCont);
            return modifyButton;
        }
        String s = "";
        try
        {
            TreeMenu tm       = new TreeMenu();
            TreeNode node     = tm.getNodeByResource(getModifyName());
            Hashtable params  = new Hashtable();
            params.put(PARAM_STOR_CONT, storageCont.getName());
            params.put(PARAM_TAG, storageCont.getTag());
            params.put(PARAM_CAP_TAG, storageCont.getTagCap());
            modifyButton.setAttribute("onClick", "javascript:" +
                                       node.getLeafNodeLink(params));
        }
        catch (TreeNodeException e)
        {}
        return modifyButton;
    }


    /**
     * Builds a one-row table: the capitalised tag as caption, a select named storageContainer, and
     * a View submit button.
     */
    void addStorageContainerSelect(FormTag form)
    {
        TableTag table   = new TableTag();
        form.add(table);
        TableRowTag row  = table.newRow();
        row.newColumn().add(_storCont.getTagCap() + ":");
        Tag column       = row.newColumn();
        SelectTag select = new SelectTag(PARAM_STOR_CONT);
        column.add(select);
        // Options come in the TreeSet's iteration order. The one whose name equals `_storCont`'s
        // name is preselected, so View reloads the page for whichever container the user picked.
        for (Iterator it = _storConts.iterator(); it.hasNext();)
        {
            boolean sel      = false;
            StorageContainer storCont = (StorageContainer) it.next();
            if (storCont.getName().equals(_storCont.getName()))
                sel = true;
            select.addOption(storCont.getName(), sel);
        }
        column           = row.newColumn();
        InputTag viewButton = new InputTag("submit", "View");
        viewButton.setValue("View");
        column.add(viewButton);
        form.add("\n");
        form.add("<p>\n");
    }

    // A "&nbsp;" label means the field does not apply, so the label is shown instead
    String addValue(String label, String value)
    {
        return "&nbsp;".equals(label) ? label : value;
    }

    /**
     * Uses the same "&nbsp;" rule as `addValue`, for cells that show a check instead of text.
     */
    void addCheckValue(Tag column, String label, boolean value)
    {
        if ("&nbsp;".equals(label))
            column.add(label);
        else
            addCheck(column, value);

    }

    /**
     * Each row holds two label/value pairs in seven cells: left label, empty spacer, value, a
     * 20-wide gap, right label, empty spacer, value. Rows whose only content is "&nbsp;" and whose
     * height is 20 split the table into groups.
     */
    void addStorageContainer(FormTag form)
    {
        addStorageContainerSelect(form);
        DFMTableTag table = new DFMTableTag(false);
        table.setBGColor("#E7EBEF");
        table.setBorder("0");
        form.add(table);
        DFMTableRowTag row    = table.tr();
        TableColumnTag column = row.td();
        column.setAlign("left");
        column.add("<b>Name:</b>");
        row.td();
        row.td().add(_storCont.getName());
        row.td().setWidth("20");
        column         = row.td();
        column.setAlign("left");
        column.add("&nbsp");
        row.td();
        row.td().add("&nbsp");
        row            = table.tr();
        column         = row.td();
        column.setAlign("left");
        column.add("<b>Type:</b>");
        row.td();
        row.td().add(_storCont.getContainerCapType());
        row.td().setWidth("20");
        column         = row.td();
        column.setAlign("left");
        // Right-hand labels come from the container. A label of "&nbsp;" blanks both the label and
        // its value.
        String label   = _storCont.getAggrContainerLabel();
        column.add("<b>" + label + "</b>");
        row.td();
        row.td().add(addValue(label, _storCont.getAggrContainer()));
        row            = table.tr();
        column         = row.td();
        column.setAlign("left");
        column.add("<b>Status:</b>");
        row.td();
        row.td().add(_storCont.getStateAndStatus());
        row.td().setWidth("20");
        column         = row.td();
        column.setAlign("left");
        label          = _storCont.getRaidSizeLabel();
        column.add("<b>" + label + "</b>");
        row.td();
        row.td().add(addValue(label, _storCont.getRaidSize()));
        row            = table.tr();
        column         = row.td();
        column.setAlign("left");
        column.add("<b>Used Capacity:</b>");
        row.td();
        row.td().add(Unit.format(_storCont.getUsedCapacity(), "B"));
        row.td();
        column         = row.td();
        column.setAlign("left");
        label          = _storCont.getChecksumsLabel();
        column.add("<b>" + label + "</b>");
        row.td();
        row.td().add(addValue(label, _storCont.getChecksum()));
        row            = table.tr();
        column         = row.td();
        column.setAlign("left");
        column.add("<b>% Used:</b>");
        row.td();
        row.td().add(_storCont.getUsedPercent() + "%");
        row.td();
        column         = row.td();
        column.setAlign("left");
        label          = _storCont.getLanguageLabel();
        column.add("<b>" + label + "</b>");
        row.td();
        column         = row.td();
        // The cast to `Volume` runs only when the language label is not "&nbsp;".
        if ("&nbsp;".equals(label))
            column.add(label);
        else
            column.add(((Volume) _storCont).getLanguageCode());
        row            = table.tr();
        column         = row.td();
        column.setAlign("left");
        column.add("<b>Total Capacity:</b>");
        row.td();
        row.td().add(Unit.format(_storCont.getTotalCapacity(), "B"));
        row.td();
        column         = row.td();
        column.setAlign("left");
        label          = _storCont.getNumberOfDisksLabel();
        column.add("<b>" + label + "</b>");
        row.td();
        row.td().add(addValue(label, _storCont.getNumberOfDisks()));
        row            = table.tr();
        row.setAttribute("height", "20");
        row.td().add("&nbsp;");
        row            = table.tr();
        column         = row.td();
        column.setAlign("left");
        column.add("<b>Number of Files:</b>");
        row.td();
        // File counts go through `Unit.format` with a false flag instead of the "B" byte unit used
        // for the capacities.
        row.td().add(Unit.format(_storCont.getNumberOfFiles(), false));
        row.td();
        column         = row.td();
        column.setAlign("left");
        label          = _storCont.getMaxDirectorySizeLabel();
        column.add("<b>" + label + "</b>");
        row.td();
        row.td().add(addValue(label, Unit.format(_storCont.getMaxDirSize(),
                                                 1, "B")));
        row            = table.tr();
        column         = row.td();
        column.setAlign("left");
        column.add("<b>Max Files:</b>");
        row.td();
        row.td().add(Unit.format(_storCont.getMaxFiles(), false));
        row.td();
        column         = row.td();
        column.setAlign("left");
        label          = _storCont.getDoubleParityLabel();
        column.add("<b>" + label + "</b>");
        row.td();
        addCheckValue(row.td(), label, _storCont.isDoubleParity());
        row            = table.tr();
        row.setAttribute("height", "20");
        row.td().add("&nbsp;");
        row            = table.tr();
        column         = row.td();
        column.setAlign("left");
        column.add("<b>Root " + _storCont.getTagCap() + "?</b>");
        row.td();
        addCheck(row.td(), _storCont.isRoot());
        // The subclass appends its own option rows to the same table.
        addOptions(table);
    }

    /**
     * Button order: Modify, Show Volumes (omitted when the subclass returns null), Show Storage,
     * Enlarge/Resize, Rename, and Mirror. Mirror appears only when mirroring is available and the
     * container is not already mirrored.
     */
    void addButtons(FormTag form)
    { 
        form.add("<p>\n");
        TableTag table = new TableTag();
        table.setWidth("100%");
        form.add(table);
        TableRowTag row = table.newRow();
        row.newColumn().add(getModifyButton(_storCont));
        InputTag inputElem = getShowVolumesButton(_storCont);
        if (inputElem != null)
            row.newColumn().add(inputElem);
        row.newColumn().add(getShowStorageButton(_storCont));
        row.newColumn().add(getEnlargeButton(_storCont));
        row.newColumn().add(getRenameButton(_storCont));
        if (_hasMirroring && !_storCont.isMirrored())
            row.newColumn().add(getMirrorButton(_storCont));
        form.add("\n<p>\n");
        Tag center = new Tag("center");
        form.add(center);
        // Refresh submits the form to this servlet with the currently selected container.
        inputElem = new InputTag("submit", "Refresh");
        inputElem.setValue("Refresh");
        center.add(inputElem);
    }

    /**
     * Only "mirror" is recognised, and it delegates to the container's own `mirror()`. Any other
     * value yields a failed result. The request value is escaped before it goes into the message
     * shown on the page.
     */
    Result operate(HttpServletRequest req)
    {
        String op = req.getParameter(PARAM_OP);
        if (PARAM_OP_MIRROR.equals(op))
            return _storCont.mirror();
        Result result = new Result();
        result.setFailed();
        result.append("unknown operation: " + escapeHtml(op));
        return result;
    }

    /**
     * Replaces the five HTML-special characters with entities, so "a<b" becomes "a&lt;b". Null
     * comes back as null.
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

    /**
     * The generated `mirror()` reads the selector's current value, not necessarily the container
     * being shown, and asks for confirmation. It then points the form at this servlet, sets the
     * hidden `op` field to "mirror" and submits, so the next `getBody` call runs `operate`.
     */
    private String getMirrorScript()
    {
        String formName = getFormName();
        return "function mirror() {\n" +
               "  var aggr = document." + formName + "." +
                               PARAM_STOR_CONT + ".value;\n" +
               "  if (!confirm('Mirror aggregate \"' + " +
                         "aggr + '\"?'))\n" +
               "    return;\n\n" +
               "  document." + formName + ".action = '" +
                     "/servlets/" + 
                     getResource() +
                     "';\n" +
               "  document." + formName + "." + PARAM_OP +
                              ".value = '" + PARAM_OP_MIRROR + "';\n" +
               "  document." + formName + ".submit();\n" +
               "};\n";
    }
 
    /**
     * Redirects the form to the subclass's rename servlet before submitting. Fields such as the
     * selected container go along with it.
     */
    private String getRenameScript()
    {
        String formName = getFormName();
        return "function showRename() {\n" +
               "  document." + formName + ".action = '" +
                     "/servlets/" + 
                     getRenameName() +
                     "';\n" +
               "  document." + formName + ".submit();\n" +
               "};\n";
    }

    public ScriptTag getScript(HttpServletRequest req, HttpServletResponse res)
    {
        // The functions are appended after whatever the parent script already contains, each
        // separated by a newline.
        ScriptTag script = super.getScript(req, res);
        script.add("\n");
        // `popupwin` names each window from the current hour, minute and second, so calls made in
        // different seconds open separate windows. It sets `mainWin` on the new window so it can
        // reach back to this page.
        script.add("function popupwin(str, params) {\n" +
                   "var d = new Date();\n" +
                   "var nm = \"new\"+d.getHours()+d.getMinutes()+d.getSeconds();\n" +
                   "var w = window.open(str, nm, params);\n" +
                   "w.mainWin = this;\n" +
                   "w.focus();\n" +
                   "}\n");
        script.add("\n");
        script.add(getStorageScript());
        script.add("\n");
        script.add(getRenameScript());
        script.add("\n");
        script.add(getMirrorScript());
        script.add("\n");
        return script;
    }

    public BodyTag getBody(HttpServletRequest req, HttpServletResponse res)
    {
        // Starts from a result with value 0. This value is kept when no operation runs and nothing
        // throws.
        Result result = new Result(0);
        BodyTag body = super.getBody(req, res);
        String op = req.getParameter(PARAM_OP);
        try
        {
            // `getInfo` must run before `operate` and the form builders, since all of them read
            // the fields it sets. An exception from either is folded into the result as a failure
            // carrying the exception message.
            getInfo(req);
            if (!isNullOrBlank(op))
                result = operate(req);
        }
        catch (Exception e)
        {
            result.setFailed();
            result.append(e.getMessage());
        }
        // When the result value is 1, only the result is rendered and the form is skipped
        // entirely. For any other value, the result is not added to the page.
        if (result.getValue() == 1)
        {
            addResult(body, result);
            return body;
        }
        Tag center = new Tag("center");
        body.add(center);
        // The form posts back to this servlet's own resource. Its name must match `getFormName()`,
        // because every generated script addresses it as document.<formName>.
        FormTag form = new FormTag(getResource());
        center.add(form);
        form.setName(getFormName());
        // The hidden `op` field has no value until `mirror()` fills it in.
        form.add(new InputTag("hidden", PARAM_OP));
        addStorageContainer(form);
        addButtons(form);
        return body;
    }
}
