/*
 * Renders a form that lists the initiator groups not yet mapped to the LUN, so the user can
 * multi-select some and submit them to the GroupList servlet. getBody runs getInfo first. getInfo
 * gets the LUN name and index from the base class and then the set of unmapped groups. getBody
 * then persists request values as hidden fields and builds the select list. If an IOException
 * occurs, only an error tag is shown. Names already listed in the groups-to-add parameter come
 * back preselected.
 */
package netapp.fv.vdisk.maps;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.macro.FormRow;
import netapp.fv.macro.FormTable;
import netapp.fv.servlets.FilerViewRightPaneServlet;
import netapp.fv.servlets.FilerViewServlet;
import netapp.servlets.admin.BasicServlet;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.FormTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.OptionTag;
import netapp.servlets.html.SelectTag;
import netapp.servlets.html.Tag;
import netapp.util.VDisk;

public class AddGroups extends Map {

    /**
     * Groups that can be added, keyed by name. getInfo fills this table and addGroupsTable reads
     * it, so getInfo must run first.
     */
    private Hashtable _groups;

    public String getTitle() { return "LUN Map Add Groups"; }

    private void addGroupsTable(HttpServletRequest request, Tag container) {
        ServletRequest mreq = (ServletRequest) request;
        // Splits the comma-separated earlier selection so that the option loop can look up each
        // name with tokens.get.
        Hashtable tokens = FilerViewRightPaneServlet.tokensToHash(
                mreq.getParameter(PARAM_GROUPS_TO_ADD), ",");
        FormTag bigForm = new FormTag(GROUP_LIST_SERVLET);
        FormTable formTable = new FormTable();
        // Carries the values gathered by persist as hidden fields, so the GroupList servlet
        // receives the same LUN and pending edits.
        bigForm.addHidden(_persistentHT);
        Tag vdiskStr = new Tag("b");
        // The LUN name is escaped with sgml before it is placed in the description HTML.
        vdiskStr.add(BasicServlet.sgml(_vdiskName));
        
        FormRow row = new FormRow();
        row.setLabel("Initiator Groups:");
        row.setDescription(
                "Select one or more initiator group names to add to "
                + " the maps for LUN " + vdiskStr.toString());
        row.setHelpURL("LUNs/Manage/Fields/Initiator_Groups.htm");
        SelectTag selectTag = new SelectTag(PARAM_GROUPS_TO_ADD);
        selectTag.setSize("5");
        selectTag.setMultiple();
        // Hashtable key order is unspecified, so the options may appear in any order.
        Enumeration it = _groups.keys();
        while (it.hasMoreElements()) {
            String name = (String) it.nextElement();
            OptionTag option = new OptionTag(name);
            option.add(name);
            selectTag.add(option);
            selectTag.add("\n");
            // Preselects an option when its name was part of the earlier groups-to-add selection.
            if (!FilerViewServlet.isNull(tokens.get(name)))
                option.setSelected();
        }
        row.add(selectTag);
        formTable.add(row);
        bigForm.add(formTable);
        bigForm.add(new InputTag("submit", PARAM_ADD, PARAM_ADD));
        container.add(bigForm);
    }

    // All group names except those already mapped to this LUN.
    Hashtable getGroups(HttpServletRequest req) throws IOException {
        // Removes each mapped group name from the hash returned by getGroupNames. _vdiskIndex must
        // already be set by the base getInfo.
        Hashtable g = VDisk.getGroupNames();
        Hashtable exports = VDisk.getVdiskExportsFromIndex(_vdiskIndex);
        Enumeration it = exports.keys();
        while (it.hasMoreElements()) {
            String name = (String) it.nextElement();
            g.remove(name);
        }
        return g;
    }

    protected void persist(HttpServletRequest req) {
        super.persist(req);
        // Also persists the map- and unmap- prefixed fields, so the edits a user made on the
        // GroupList table survive the round trip through this page.
        persist(getPrefixParameters(req, PARAM_UNMAP_PREFIX));
        persist(getPrefixParameters(req, PARAM_MAP_PREFIX));
    }

    protected void getInfo(HttpServletRequest req) throws IOException {
        super.getInfo(req);
        try {
            _groups = getGroups(req);
        }
        catch (IOException e) {
            // Replaces the underlying message with a fixed one, which getBody shows in its error
            // tag.
            throw new IOException("getting groups");
        }
    }

    public BodyTag getBody(HttpServletRequest request, 
            HttpServletResponse response) 
    {
        BodyTag body = super.getBody(request, response);

        try {
            getInfo(request);
        }
        catch (IOException e) {
            body.add(FilerViewServlet.getErrorTag(e, e.getMessage()));
            return body;
        }

        // Runs only after getInfo succeeds. Without it the form below would carry no hidden
        // fields.
        persist(request);
        Tag center = new Tag("center");
        addGroupsTable(request, center);
        body.add(center);

        return body;
    }
}
