/*
 * Shows a LUN's current initiator group maps, together with groups queued for adding, in one
 * editable table. Each row has a LUN ID text field and an unmap checkbox, and the edits are
 * applied when the Apply button is submitted. getBody calls getInfo to load all group names, the
 * LUN's exports and the comma-separated groups-to-add list, and merges them into _groupList. It
 * then persists parameters, runs update if Apply was pressed, and renders the links and the table.
 * update walks _groupList: it unmaps checked groups and remaps the others whose LUN ID changed.
 * removeGroup keeps _groupList, _newGroups and the persisted groups-to-add value in step.
 */
package netapp.fv.vdisk.maps;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.html.DFMTableRowTag;
import netapp.fv.html.DFMTableTag;
import netapp.fv.servlets.FilerViewRightPaneServlet;
import netapp.fv.servlets.FilerViewServlet;
import netapp.servlets.admin.BasicServlet;
import netapp.servlets.html.AnchorTag;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.FormTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.ScriptTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.util.Credentials;
import netapp.util.Result;
import netapp.util.ResultUnknownException;
import netapp.util.VDisk;

public class GroupList extends Map {
    
    /**
     * Groups currently mapped to this LUN: the key is the group name and the value is its LUN ID.
     */
    private Hashtable _exports;
    /**
     * All group names. The value stored for each name serves as qName, the suffix that builds its
     * map- and unmap- field names.
     */
    private Hashtable _groupNames;
    /**
     * Groups queued for adding, parsed from the groups-to-add parameter, each stored with an empty
     * value.
     */
    private Hashtable _newGroups;
    /**
     * _exports merged with _newGroups, giving the rows that are shown and processed. A queued
     * group that is not yet mapped has "" as its LUN ID.
     */
    private Hashtable _groupList;

    private static final String FORM_ADD_GROUP = "addGroupForm";

    public String getTitle() { return "LUN Map"; }

    private void addLinkForms(HttpServletRequest req, Tag container) {
        TableTag table = new TableTag();
        table.setWidth("100%");
        TableRowTag mainRow = table.newRow();

        TableColumnTag tc = mainRow.newColumn();
        tc.setWidth("30%");
        tc.setAlign("center");
        tc.setBGColor("#CECFD6");
        Tag a = new AnchorTag("netapp.fv.vdisk.manage.LunList");
        a.add("[Manage LUNs]");
        tc.add(a);

        // Middle column left empty as a spacer between the two links.
        tc = mainRow.newColumn();
        tc.setWidth("30%");

        tc = mainRow.newColumn();
        tc.setWidth("30%");
        tc.setAlign("center");
        tc.setBGColor("#CECFD6");

        AnchorTag addLink = new AnchorTag();
        // Calls the addGroups script built in getScript, which sends the LUN map form to
        // AddGroups.
        addLink.setHref("javascript:addGroups();");
        addLink.add("[Add Groups to Map]");
        tc.add(addLink);

        container.add(table);
    }

    private void addGroupList(HttpServletRequest req, Tag container) {
        // Posts back to this servlet. The form name is what the addGroups script uses to retarget
        // the form.
        FormTag form = new FormTag(getURL());
        form.setName(FORM_LUN_MAP);
        form.addHidden(_persistentHT);

        DFMTableTag table = new DFMTableTag();
        table.setWidth("100%");
        table.setBorder("0");
        DFMTableRowTag ftr = table.trHeader();
        ftr.th().add("Initiator Group");
        ftr.th().add("LUN ID");
        ftr.th().add("Unmap");

        // Values submitted earlier are read so that a redisplay shows the user's edits rather than
        // the stored LUN IDs.
        Hashtable mapParams = getPrefixParameters(req, PARAM_MAP_PREFIX);
        Hashtable unmapParams = getPrefixParameters(req, PARAM_UNMAP_PREFIX);
	
        Enumeration it = _groupList.keys();
        while (it.hasMoreElements()) {
        	TableRowTag tr = table.tr();
			tr.setBGColor("#ddffdd");
            String gName = (String) it.nextElement();
            String lunID = (String) _groupList.get(gName);
            String qName = (String) _groupNames.get(gName);

            TableColumnTag tc = tr.newColumn();
            tc.setAlign("center");
            tc.add(BasicServlet.sgml(gName));

            // Field names are a prefix plus qName. For example, a qName of "g1" gives "map-g1" and
            // "unmap-g1". update reads the fields back with the same scheme.
            String param = PARAM_MAP_PREFIX + qName;

            tc = tr.newColumn();
            tc.setAlign("center");
            InputTag input = new InputTag("text", param);
            input.setAttribute("size", "5");
            input.setValue(lunID);
            tc.add(input);

            // A submitted value overrides the stored LUN ID, so an edit that has not been applied
            // survives the redisplay.
            String lunID2 = (String) mapParams.get(param);
            if (!FilerViewServlet.isNull(lunID2))
                input.setValue(lunID2);

            param = PARAM_UNMAP_PREFIX + qName;

            tc = tr.newColumn();
            tc.setAlign("center");
            input = new InputTag("checkbox", param);
            tc.add(input); 
            Object check = unmapParams.get(param);
            // Re-checks the box if it was checked on the earlier submit.
            if (!FilerViewServlet.isNull(check)) 
                input.setChecked(true);
        }

        form.add(table);
        form.add("<p>\n");
        InputTag rInput = new InputTag("submit",PARAM_UPDATE, PARAM_UPDATE);
        form.add(new Tag("hr"));
        form.add(rInput);
        container.add(form);
    }

    protected void persist(HttpServletRequest req) {
        super.persist(req);
        // Groups-to-add is persisted so queued groups stay listed after Apply, unless removeGroup
        // rewrites the value.
        persist(req, PARAM_GROUPS_TO_ADD);
    }

    /**
     * Drops the group from the displayed list. If the group was a queued new group, this also
     * rebuilds the comma-separated groups-to-add value without it. For example, a queue of a and b
     * minus a gives "b"; with more names left, the order follows Hashtable enumeration.
     */
    private void removeGroup(String name) {
        _groupList.remove(name);
        if (!FilerViewServlet.isNull(_newGroups.get(name))) {
            _newGroups.remove(name);
            StringBuffer sb = new StringBuffer();
            Enumeration it = _newGroups.keys();
            String delim = "";
            while (it.hasMoreElements()) {
                String newName = (String) it.nextElement();
                sb.append(delim);
                delim = ",";
                sb.append(newName);
            }
            // Overwrites the value that persist stored from the request, so the hidden field no
            // longer lists the removed group.
            _persistentHT.put(PARAM_GROUPS_TO_ADD, sb.toString());
        }
    }

    protected void unmap(
            Result result, 
            String group, 
            Credentials cred) 
    {
        // When _exports holds no LUN ID for the group, the group is only queued. It is dropped
        // from the lists without calling unexportVDisk and adds nothing to the result.
        if (FilerViewServlet.isNull(_exports.get(group))) {
            removeGroup(group);
            return;
        }

        result.append(BasicServlet.sgml(group) + " (unmapping): ");

        String out = VDisk.unexportVDisk(_vdiskName, group, cred);
        // Any non-blank output from unexportVDisk counts as failure. The output is appended and
        // the group stays listed.
        if (!FilerViewServlet.isNullOrBlank(out)) {
            result.setFailed();
            result.append(out);
        }
        else {
            removeGroup(group);
            result.append("success");
            result.append("\n");
        }
    }

    String volumeFromLUN() {
        String lunStr = _vdiskName;

        // Strips the leading /vol/ and keeps the text up to the next slash. For example,
        // "/vol/vol0/lun1" gives suffix "vol0/lun1" and then "vol0". Names without the prefix are
        // returned whole.
        if (!lunStr.startsWith("/vol/")) return lunStr;

        String suffix = lunStr.substring(5, lunStr.length());
        return suffix.substring(0, suffix.indexOf("/"));

    }

    /**
     * Map the specified LUN to the indicated group using the specified LUN id.
     * If a LUN id is given (lunID is non-null and not empty) then the group
     * is unmapped first.
     */
    protected void map(
            Result result, 
            String group, 
            String lunID, 
            Credentials cred) 
    {
        // A change in lun id?
        String oldLUNID = (String) _exports.get(group);
        // Nothing is done when the group is already mapped with the same ID, for example a stored
        // "3" and a submitted "3".
        if (!FilerViewServlet.isNullOrBlank(oldLUNID) &&
                oldLUNID.equals(lunID)) 
        { 
           return;
        }

        // With a non-blank ID, the existing map is removed first so the export can be recreated
        // with the new ID. A blank ID skips this unexport.
        if (!FilerViewServlet.isNullOrBlank(lunID)) 
        {
            VDisk.unexportVDisk(_vdiskName, group, cred);
        }

        Result r = VDisk.exportVDisk(_vdiskName, group, lunID, cred);
        String out = r.getOutput();

        result.append(BasicServlet.sgml(group) + " (mapping): ");

        try {
            // isFailed may throw ResultUnknownException. In that case the catch below only appends
            // the output and adds no status word.
            if (r.isFailed()) {
                result.setFailed();
                if (!FilerViewServlet.isNullOrBlank(out))
                    result.append(out);
                // restore original lunID
                if (!FilerViewServlet.isNullOrBlank(oldLUNID))
                    VDisk.exportVDisk(_vdiskName, group, oldLUNID, cred);
            }
            else {
                result.append("success");
                result.append("\n");
            }
        }
        catch (ResultUnknownException e) {
            if (!FilerViewServlet.isNullOrBlank(out))
                result.append(out);
        }

        // When the output mentions that space reservation is not enabled, the code appends a hint
        // and a link to the volume options page for this LUN's volume. The link carries a
        // breadcrumb back to Modify Volume.
        if (out.indexOf("Space reservation not enabled") != -1) {
            String rightPanel = FilerViewRightPaneServlet.getBreadCrumb(
                    "fv_volumes_manage") +
                FilerViewRightPaneServlet.getBreadCrumbSeparator() +
                    "Modify Volume";
            result.append("\n" +
                "    You can modify volume space reservations at\n" +
                "        <b>Volumes -> Manage -> Modify</b>\n\n" +
                "    Or by " + 
                FilerViewRightPaneServlet.hrefToPage(
                    "fv_task_vols_options",
                    "clicking here",
                    "volume=" + volumeFromLUN() +
                    "&breadcrumb=" + rightPanel)
                    );
        }
    }

    protected Result update(HttpServletRequest request) throws IOException {
        // Results from every row go into this single Result, and any failed row marks it failed.
        Result result = new Result(true);
        Credentials cred = new Credentials(request);

        Hashtable unmapParams = getPrefixParameters(request, PARAM_UNMAP_PREFIX);
        getPrefixParameters(request, PARAM_MAP_PREFIX);
	    
        // Walks every row. A checked unmap box takes priority over the LUN ID field. Otherwise the
        // map- field is read straight from the request, trimmed and passed to map, and a missing
        // field skips the group.
        Enumeration it = _groupList.keys();
        while (it.hasMoreElements()) {
            String groupName = (String) it.nextElement();
            String qName = (String) _groupNames.get(groupName);

            String param = PARAM_UNMAP_PREFIX + qName;
            Object check = unmapParams.get(param);
            if (!FilerViewServlet.isNull(check)) 
                unmap(result, groupName, cred);
            else {
                param = PARAM_MAP_PREFIX + qName;
				ServletRequest sreq = (ServletRequest) request;
                String lunID = sreq.getParameter(param);
                if (FilerViewServlet.isNull(lunID)) 
                    continue;
                map(result, groupName, lunID.trim(), cred);
            }

        }
        return result;
    }

    public ScriptTag getScript(HttpServletRequest req, 
            HttpServletResponse resp) {
        ScriptTag script = super.getScript(req, resp);

        // Adds the JavaScript function addGroups, which points the LUN map form at AddGroups and
        // submits it. The form's hidden fields and current map- and unmap- entries therefore go
        // along with it.
        script.add("function addGroups() {\n");
        script.add("  document." + FORM_LUN_MAP + ".action = "
                + "\"" + ADD_GROUPS_SERVLET + "\";\n");
        script.add("  document." + FORM_LUN_MAP + ".submit();\n}\n");
        return script;
    }
    
    protected void getInfo(HttpServletRequest req) throws IOException {
        super.getInfo(req);
        try {
            // Get a hash of the groups and their ids.
            // VDisk sets the hash keys to the group names.
            _groupNames = VDisk.getGroupNames();

            // Get a hash of the mapped groups.
            // The hash key is the group name.
            // The hash value is the lunID
            _exports = VDisk.getVdiskExportsFromIndex(_vdiskIndex);
            // Builds the queue from the parameter. For example, "g1,g2" gives keys g1 and g2, each
            // with "".
            _newGroups = new Hashtable();
            String gToAdd = req.getParameter(PARAM_GROUPS_TO_ADD);
            if (!FilerViewServlet.isNull(gToAdd)) {
                StringTokenizer st = new StringTokenizer(gToAdd, ",");
                while (st.hasMoreTokens()) {
                    String gName = (String) st.nextElement();
                    _newGroups.put(gName, "");
                }
            }

            // Clones the table so that adding queued groups leaves _exports unchanged. unmap and
            // map rely on _exports to tell mapped groups from queued ones.
            _groupList = (Hashtable) _exports.clone();
            Enumeration it = _newGroups.keys();
            while (it.hasMoreElements()) {
                String gName = (String) it.nextElement();
                // A group that is already mapped keeps its LUN ID instead of being reset to "".
                if (!FilerViewServlet.isNull(_groupList.get(gName))) continue;
                _groupList.put(gName, "");
            }
        }
        catch (IOException e) {
            // Replaces the underlying message with a fixed one, which getBody shows.
            throw new IOException("getting groups and maps");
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

        // Runs before update, so any later put that removeGroup makes into _persistentHT for
        // groups-to-add is the last write.
        persist(request);

        String apply = ((ServletRequest) request).getParameter(PARAM_UPDATE);
        // Updates run only when the Apply button was submitted. The results are added above the
        // table, which is then built from the state after the update.
        if (!FilerViewServlet.isNullOrBlank(apply)) {
            try {
                FilerViewRightPaneServlet.addResult(body, update(request));
            }
            catch (IOException e) {
                body.add(FilerViewServlet.getErrorTag(e, "Error during update"));
            }
        }

        Tag center = new Tag("center");
        addLinkForms(request, center);
        center.add("<p>\n");
        Tag boldTag = new Tag("b");
        boldTag.add("LUN: ");
        center.add(boldTag);
        center.add(BasicServlet.sgml(_vdiskName));
        addGroupList(request, center);
        body.add(center);

        return body;
    }
}
