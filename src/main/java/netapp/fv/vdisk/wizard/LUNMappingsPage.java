/*
 * Runs the wizard page where the user picks a LUN ID for each initiator group that a new LUN will
 * be mapped to, and checks those IDs before the wizard goes on. The pending group/LUN pairs live
 * in the "lun_maps" session parameter as InitiatorGroupMapping strings. getMapsTable renders one
 * row per entry with indexed form fields, and updateLUNMaps reads the same indexes back on Back or
 * Next. On Next, hasValidLUNMaps refreshes the LUN and igroup data, builds per-node tables of LUN
 * IDs already in use and of nodes shared by several chosen groups, and records problems with
 * addError, which getPageContent lists when the page is shown again.
 */
package netapp.fv.vdisk.wizard;

import java.io.IOException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.fv.vdisk.util.InitiatorGroup;
import netapp.fv.vdisk.util.LUN;
import netapp.fv.vdisk.util.LUNMap;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.util.Utilities;

/**
 * Keeps validation state in four tables that hasValidLUNMaps rebuilds on every Next, so no result
 * carries over between requests.
 */
public class LUNMappingsPage extends BasePage {

    // the possible range for virtual LUNs
    public static final int MIN_VIRTUAL_LUN = 0;
    public static final int MAX_VIRTUAL_LUN = 4095;

    /**
     * Shown above the table; the range in the text comes from the same constants that
     * isValidLUNMap checks against, so the two cannot drift apart.
     */
    private static final String LUN_MSG = "Specify the LUN ID that the new" +
        " LUN should be mapped to for each initiator group shown below. The" +
        " value(s) specified should be in the range [" +
        MIN_VIRTUAL_LUN + ", " + MAX_VIRTUAL_LUN + "]. If the LUN ID is" +
        " left blank, then the lowest available LUN ID will be used for that" +
        " group."
    ;

    private static final String LUNS = "luns";
    /**
     * Text fields are named lun_0, lun_1, and so on, by the row's position in the session array.
     */
    private static final String LUN_PREFIX = "lun_";

    // maps names of filer initiator groups to InitiatorGroupMapping objects
    // with virtual lun mapping information
    private Hashtable _newMaps;

    // maps names of groups the user wants to add to the new InitiatorGroup
    // objects for those groups
    private Hashtable _newGroups;

    // maps names of filer nodes to the set of LUN IDs that they have vlun
    // maps for
    private Hashtable _filerNodeMaps;

    // maps node names to sets of igroup names that have conflicting node
    // names (ie. they share the same node name)
    private Hashtable _sharedNodes;

    public LUNMappingsPage() {
        super();
    }

    /**
     * Typed IDs are saved to the session first, so they are still there when the user returns from
     * the groups page.
     */
    public WizardPage handleBack(WizardServlet servlet,
                                 HttpServletRequest request) {

        updateLUNMaps(servlet, request);
        return new AddGroupsPage();
    }

    /**
     * Values are saved before validation so a failed Next shows the user's input again, together
     * with the errors that validation added.
     */
    public WizardPage handleNext(WizardServlet servlet,
                                 HttpServletRequest request) {

        updateLUNMaps(servlet, request);
        if (hasValidLUNMaps(servlet)) return new CommitPage();

        return this;
    }

    /**
     * Returns false for null or non-numeric text and for values outside [0, 4095]; for example
     * "42" passes and "4096" or "-1" fails.
     */
    private boolean isValidVirtualLUN(String lun) {
        try {
            long l = Integer.parseInt(lun);
            return (l >= MIN_VIRTUAL_LUN && l <= MAX_VIRTUAL_LUN);
        } catch (NumberFormatException e) {
        } catch (NullPointerException e) {
        }

        return false;
    }

    // figures out which igroups have conflicting node names and associates
    // the node names with the conflicting groups
    private void getSharedNodes() throws IOException {
        // Replaced on every call, so stale conflicts from an earlier Next are dropped.
        _sharedNodes = new Hashtable();
        Hashtable sharedNodeGroups = new Hashtable();

        for (Iterator mapsI=_newMaps.values().iterator();mapsI.hasNext();) {
            InitiatorGroupMapping mapping =
                (InitiatorGroupMapping) mapsI.next();
            String groupName = mapping.getGroupName();
            String lun = mapping.getLUN();
            // Groups left blank get an ID assigned automatically, so they cannot collide and are
            // left out of the shared-node check.
            if (lun.equals("")) continue;

            InitiatorGroup group = null;
            // Groups being created in this wizard are not on the filer yet, so their node names
            // come from the session copy.
            if (_newGroups.containsKey(groupName)) {
                group = (InitiatorGroup) _newGroups.get(groupName);
            } else {
                group = InitiatorGroup.getFilerIGroupByName(groupName);
            }

            for (Iterator nodeNameI=group.getNodeNames(true).iterator();
                nodeNameI.hasNext();) {
                String nodeName = (String) nodeNameI.next();
                HashSet groupNames =
                    (HashSet) sharedNodeGroups.get(nodeName);
                if (groupNames == null) groupNames = new HashSet();
                groupNames.add(groupName);
                sharedNodeGroups.put(nodeName, groupNames);
                // The same set object is stored in both tables, so groups added later for this
                // node also appear in _sharedNodes; for example, groups A and B both holding node
                // n1 give n1 -> {A, B}.
                if (groupNames.size() > 1) {
                    _sharedNodes.put(nodeName, groupNames);
                }
            }
       }
    }

    // returns true if any of the LUNs set to be mapped from a set of shared
    // nodes is not unique
    private boolean hasSharedNodeConflicts() throws IOException {
        boolean foundErrors = false;
        for (Iterator sharedNodeI = _sharedNodes.keySet().iterator();
             sharedNodeI.hasNext();) {

            String nodeName = (String) sharedNodeI.next();
            Set groupNames = (Set) _sharedNodes.get(nodeName);
            // Groups this node's groups by requested LUN ID, compared as strings; for example,
            // A=3, B=3, C=5 gives "3" -> {A, B} and "5" -> {C}.
            Hashtable lunMaps = new Hashtable();

            for (Iterator nameI = groupNames.iterator(); nameI.hasNext();) {
                String groupName = (String) nameI.next(), lun;
                InitiatorGroupMapping mapping;

                mapping = (InitiatorGroupMapping) _newMaps.get(groupName);
                lun = mapping.getLUN();
                if (lun.equals("")) continue;
                HashSet sharedGroupsWithLUN = (HashSet) lunMaps.get(lun);
                if (sharedGroupsWithLUN == null) {
                    sharedGroupsWithLUN = new HashSet();
                }
                sharedGroupsWithLUN.add(groupName);
                lunMaps.put(lun, sharedGroupsWithLUN);

            }

            // Only IDs claimed by more than one group sharing this node count as conflicts; a
            // separate error is added for each such ID and for each shared node, and checking does
            // not stop at the first one.
            HashSet duplicateLUNs = new HashSet();

            for (Iterator lunMapsI = lunMaps.keySet().iterator();
                 lunMapsI.hasNext();) {

                String lun = (String) lunMapsI.next();
                HashSet assignedGroups = (HashSet) lunMaps.get(lun);
                if (assignedGroups.size() > 1) duplicateLUNs.add(lun);
            }

            for (Iterator i=duplicateLUNs.iterator(); i.hasNext(); ) {
                String lun = (String) i.next();
                HashSet assignedGroups = (HashSet) lunMaps.get(lun);
                foundErrors = true;
                addError(
                    "Because the following groups have a shared node name, " +
                    "they must be given different LUN IDs: " +
                    setToString(assignedGroups, ", ")
                );
            }
        }

        return foundErrors;
    }

    /**
     * Builds node name -> set of virtual LUN IDs from every existing map on the filer, so a new
     * map can be checked against all IDs its nodes can already see. It reads the LUN and igroup
     * data, so it must run after their refresh.
     */
    private void getFilerNodeMaps() throws IOException {
        _filerNodeMaps = new Hashtable();

        for (Iterator i=LUN.getLUNs().iterator(); i.hasNext();) {
            LUN lun = (LUN) i.next();
            Set maps = lun.getMaps(false);
            // LUNs with no maps add nothing, and maps whose group cannot be found on the filer are
            // skipped.
            if (maps == null) continue;

            for (Iterator mapsI=maps.iterator(); mapsI.hasNext();) {
                LUNMap map = (LUNMap) mapsI.next();
                String virtualLUN = map.getVirtualLUN();
                InitiatorGroup group = InitiatorGroup.getFilerIGroupByName(
                    map.getGroupName()
                );
                if (group == null) continue;

                for (Iterator nodeI=group.getNodeNames(true).iterator();
                    nodeI.hasNext();) {

                    String nodeName = (String) nodeI.next();
                    HashSet luns =
                        (HashSet) _filerNodeMaps.get(nodeName);
                    if (luns == null) luns = new HashSet();
                    luns.add(virtualLUN);
                    _filerNodeMaps.put(nodeName, luns);
                }
            }
        }
    }

    /**
     * Returns the union of in-use IDs over the given nodes; nodes with no existing maps add
     * nothing, so an empty set means no conflicts.
     */
    private HashSet getFilerNodeLUNs(Set nodeNames) throws IOException {
        HashSet luns = new HashSet();

        for (Iterator nameI=nodeNames.iterator(); nameI.hasNext();) {
            String name = (String) nameI.next();
            HashSet nameLUNs = (HashSet) _filerNodeMaps.get(name);
            if (nameLUNs != null) luns.addAll(nameLUNs);
        }

        return luns;
    }

    /**
     * A requested ID conflicts if any node of the group already sees it through an existing map;
     * the error lists every ID in use for the group's nodes. For example, nodes n1 {0, 1} and n2
     * {2} with request "1" give a conflict whose message lists 0, 1 and 2.
     */
    private boolean isConflictingMap(String groupName, String lun)
        throws IOException {

        InitiatorGroup group = null;
        if (_newGroups.containsKey(groupName)) {
            group = (InitiatorGroup) _newGroups.get(groupName);
        } else {
            group = InitiatorGroup.getFilerIGroupByName(groupName);
        }

        Set groupNodes = group.getNodeNames(true);
        HashSet filerNodeLUNs = getFilerNodeLUNs(groupNodes);

        if (filerNodeLUNs.contains(lun)) {
            String msg = "The following values can't be used as the LUN ID" +
                " for initiator group '" + groupName + "' because they" +
                " conflict with existing LUN maps: "
            ;
            addError(msg + integerSetToString(filerNodeLUNs, ", ") + ".");
            return true;
        }

        return false;
    }

    /**
     * A blank ID is accepted because the lowest free ID is picked for it later; otherwise the
     * range check must pass before the filer conflict check runs.
     */
    private boolean isValidLUNMap(String groupName, String lun)
        throws IOException {

        if (Utilities.isNullOrBlank(lun)) return true;

        if (!isValidVirtualLUN(lun)) {
            String msg = "The value specified for the LUN ID for initiator" +
                " group '" + groupName + "' must be an integer in the range [" +
                Integer.toString(MIN_VIRTUAL_LUN) + ", " +
                Integer.toString(MAX_VIRTUAL_LUN) + "]."
            ;

            addError(msg);
            return false;
        }

        return !isConflictingMap(groupName, lun);
    }

    // returns true if all of the LUNs the user wants to map to their groups
    // are valid
    private boolean hasValidLUNMaps(WizardServlet servlet) {
        // An empty mapping table passes at once, before any filer data is read, so _newGroups is
        // not loaded in that case.
        _newMaps = getGroupMappingsFromSession(servlet);
        if (_newMaps.size() == 0) return true;
        _newGroups = getNewGroupsFromSession(servlet);

        try {
            // Both refreshes must come before getFilerNodeMaps, which reads the LUN and igroup
            // data; getSharedNodes needs _newMaps and _newGroups set above.
            LUN.refresh();
            InitiatorGroup.refresh();
            getFilerNodeMaps();
            getSharedNodes();

            // if there are conflicts between groups that share nodes, then
            // we can't continue
            if (hasSharedNodeConflicts()) return false;

            String lun, groupName;

            // stops at the first invalid map
            for (Iterator mapsI=_newMaps.keySet().iterator();
                 mapsI.hasNext();) {

                groupName = (String) mapsI.next();
                InitiatorGroupMapping mapping =
                    (InitiatorGroupMapping) _newMaps.get(groupName);
                lun = mapping.getLUN();

                if (!isValidLUNMap(groupName, lun)) return false;
            }

            return true;
        } catch (IOException e) {
            // Any I/O failure while reading filer data fails validation, and its message is shown
            // to the user.
            addError("Unable to validate the LUN mappings: " + e.getMessage());
        }

        return false;
    }

    private void updateLUNMaps(WizardServlet servlet,
                               HttpServletRequest request) {

        // The session array sets the number of rows to read; with no stored maps the request is
        // ignored and the session is left as it is.
        String[] luns = servlet.getSessionParamValues("lun_maps");
        if (luns == null || luns.length <= 0) return;
        Set maps = new HashSet(luns.length);

        for (int i=0; i<luns.length; ++i) {

            String paramName = LUN_PREFIX + Integer.toString(i);
            // The hidden group_i field written by getMapsTable links each typed ID to its group,
            // so the result does not depend on the order of the session array.
            String groupName = request.getParameter(getGroupParamName(i));

            String lun = trim(request.getParameter(paramName));

            InitiatorGroupMapping mapping = new InitiatorGroupMapping();
            mapping.setGroupName(groupName);
            mapping.setLUN(lun);
            maps.add(mapping.toString());
        }

        // Replaces all stored mappings with one entry for each row that was submitted.
        servlet.setSessionParam("lun_maps", maps);
    }

    private String getLUNParamName(int index) {
        return LUN_PREFIX + Integer.toString(index);
    }

    private String getGroupParamName(int index) {
        return "group_" + Integer.toString(index);
    }

    private TableTag getMapsTable(WizardServlet servlet) {
        TableTag table = new TableTag();
        table.setAttribute("width", "100%");
        table.setBorder("0");
        TableRowTag r = new TableRowTag();
        TableColumnTag c = new TableColumnTag();
        c.setAttribute("width", "70%");
        c.setAttribute("bgcolor", "#DDDDFF");
        c.setAttribute("align", "center");
        c.add("<b>Initiator Group</b>");
        r.add(c);
        c = new TableColumnTag();
        c.setAttribute("width", "30%");
        c.setAttribute("bgcolor", "#DDDDFF");
        c.setAttribute("align", "center");
        c.add("<b>LUN ID</b>");
        r.add(c);
        table.add(r);

        String[] maps = servlet.getSessionParamValues("lun_maps");

        if (maps != null && maps.length > 0) {
            for (int i=0; i<maps.length; ++i) {
                r = new TableRowTag();
                c = new TableColumnTag();
                InitiatorGroupMapping mapping =
                    new InitiatorGroupMapping(maps[i]);
                String groupName = mapping.getGroupName();
                String lun = mapping.getLUN();

                c.setAttribute("bgcolor", "#DDFFDD");
                c.add(groupName);
                r.add(c);

                c = new TableColumnTag();
                c.setAttribute("bgcolor", "#DDFFDD");
                c.setAttribute("align", "center");

                String paramName = getLUNParamName(i);
                String groupParamName = getGroupParamName(i);

                // The group name travels as a hidden field under the same index as its text box,
                // so updateLUNMaps can pair them up again.
                Tag in = new InputTag("hidden", groupParamName, groupName);
                c.add(in);

                in = new InputTag("text", paramName, lun);
                in.setAttribute("size", "4");
                c.add(in);
                r.add(c);
                table.add(r);
            }
        } else {
            r = new TableRowTag();
            c = new TableColumnTag();
            c.setAttribute("colspan", "2");
            c.setAttribute("align", "center");
            c.setAttribute("bgcolor", "#DDFFDD");
            c.add("No groups have been added.");
            r.add(c);
            table.add(r);
        }

        return table;
    }

    /**
     * Wraps the mappings table in a centered inner table that is 70% wide, placed in one cell of a
     * single outer row.
     */
    private TableRowTag getMapsRow (WizardServlet servlet) {
        TableRowTag r = new TableRowTag();
        TableColumnTag c = new TableColumnTag();
        Tag center = new Tag("center");
        TableTag table = new TableTag();
        table.setBorder("0");
        table.setAttribute("width", "70%");

        TableRowTag row = new TableRowTag();
        TableColumnTag col = new TableColumnTag();
        col.setAttribute("width", "70%");
        col.setAttribute("align", "center");
        col.add(getMapsTable(servlet));
        row.add(col);
        table.add(row);

        center.add(table);
        c.add(center);
        r.add(c);

        return r;
    }

    public String getHeader(WizardServlet servlet,
                            HttpServletRequest request) {

        return "LUN Wizard: Specify LUN Mappings";
    }

    public List getPageContent(WizardServlet servlet,
                               HttpServletRequest request) {
        List l = new Vector();

        new Tag("br");
        TableTag table = new TableTag();
        table.setWidth("100%");
        table.add(getSpacerRow("1"));

        // Errors added during the last failed Next are listed above the instructions.
        if (hasErrors()) {
            TableRowTag r = new TableRowTag();
            TableColumnTag c = new TableColumnTag();
            c.add(getErrorList());
            r.add(c);
            table.add(r);
        }

        table.add(getTextRow(LUN_MSG, "1"));
        table.add(getSpacerRow("1"));
        table.add(getMapsRow(servlet));

        l.add(table);
        return l;
    }
}
