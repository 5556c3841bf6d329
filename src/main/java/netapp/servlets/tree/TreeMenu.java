/*
 * Builds the FilerView navigation menu once, as a tree of TreeNode objects, and renders the
 * currently expanded part of it as a flat list of rows. constructTree reads the filer's licenses
 * and host name, then adds every entry through addNode. addNode derives a slash-joined path id,
 * rejects duplicates, and records each node both in the id-keyed _nodes table and under its
 * parent, or in _topNodes for the single root. nodeTable walks the tree depth-first from
 * _topNodes, skipping hidden subtrees and descending only into open nodes, and asks
 * getOpenNodesString for each row's open-node list. getNodeById and getNodeByResource query the
 * same table, the latter by resource or alias, and closeAllNodes collapses every node in it.
 */
package netapp.servlets.tree;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import netapp.fv.vdisk.util.VdiskService;
import netapp.util.License;
import netapp.util.Registry;

// ----------------------------------------------------
// Navigation tree of the FilerView pages.
public class TreeMenu
{
    /**
     * Id and starting label of the one root node. It is added with no parent, so its id stays this
     * bare string. constructTree later replaces only its label with the host name. Children of the
     * root also keep bare ids, because the path prefix is applied only when the parent itself has
     * a parent.
     */
    static final private String TOP_NODE_NAME = "topNode";

    /**
     * Every node, keyed by the path id built in addNode, for example "Volumes/Qtrees/Add". addNode
     * uses it to reject duplicates, and the lookup, close and open-list methods all iterate or
     * query it. Hashtable enumeration order is unspecified, so anything built by iterating this
     * table has no fixed order.
     */
    Hashtable _nodes   = new Hashtable();
    /**
     * Nodes added with a null parent, in insertion order. constructTree puts only the root here,
     * so nodeTable() begins with a single depth-0 row for it, and every menu section appears
     * beneath it at depth 1.
     */
    Vector    _topNodes = new Vector ();


    public TreeMenu()
        throws TreeNodeException
    {
        // The whole menu is built here, and a TreeNodeException from a duplicate id aborts
        // construction. _nodes is never cleared, so running constructTree a second time on the
        // same instance would fail at once on the root id "topNode".
        constructTree();
    } // constructor


    // ------------------------------------------------
    void closeAllNodes()
    {
        // Every node in _nodes is closed, including hidden ones and nodes deep inside collapsed
        // sections. nodeTable only descends into a node's children when isOpen() is true for that
        // node.
        for (Enumeration e = getNodes(); e.hasMoreElements(); )
        {
            TreeNode node = (TreeNode) e.nextElement();
            node.close();
        }
    } // closeAllNodes


    // ------------------------------------------------
    Enumeration getNodes()
    {
        // This is a live enumeration over the node values in Hashtable order, not menu order. Menu
        // order comes only from walking each node's children, as nodeTable does.
        return _nodes.elements();
    } // getNodes


    // ------------------------------------------------
    TreeNode addNode(String name, TreeNode parent)
        throws TreeNodeException
    {
        // Path id rule: a node whose parent itself has a parent gets "<parent id>/<name>", while
        // the root and its direct children keep the bare name. For example, "Qtrees" under
        // "Volumes" (a child of the root) becomes "Volumes/Qtrees", and "Add" under it becomes
        // "Volumes/Qtrees/Add".
        String id = name;

        if ((parent != null) && (parent.getParent() != null))
        {
            id = parent.getId() + "/" + name;
        } // if

        // Uniqueness is checked on the joined string only, and slashes inside names are not
        // escaped. "Enable/Disable" under SnapMirror's "Log" gives
        // "SnapMirror/Log/Enable/Disable", which differs from "SnapMirror/Enable/Disable". Reusing
        // a name under the same parent throws here, before the table or the parent is changed.
        if (_nodes.get(id) != null)
        {
            throw new TreeNodeException("Duplicate FilerView navigation tree node: " + id);
        } // if

        // The parent reference given here is what getParent() returns later, and constructTree
        // relies on that to climb back up after nesting.
        TreeNode child = new TreeNode(id, parent);
        // The label is the plain name, not the id, so entries in different sections can share
        // labels such as "Report" or "Manage". Callers may overwrite the label afterwards, as
        // constructTree does for the root.
        child.setLabel(name);
        _nodes.put(id, child);

        // A null parent makes the node a top-level row for nodeTable(). Otherwise the node is
        // reachable in the rendered menu only through its parent's children, in the order it was
        // added.
        if (parent == null)
        {
            _topNodes.addElement(child);
        } // if
        else
        {
            parent.addChild(child);
        } // else

        return child;
    } // addNode


    // ------------------------------------------------
    Vector nodeTable(Vector children, int depth)
        throws IOException
    {
        // Flattens the subtree into display order. Each visible node contributes one row from
        // getTable at its depth, followed at once by all rows of its children when it is open. A
        // hidden node suppresses its whole subtree, whatever flags its children carry. Example:
        // with the root and Filer open and Volumes closed, the rows are root (0), Filer (1),
        // Filer's visible children (2), Volumes (1), then the remaining sections at depth 1.
        Vector result = new Vector();

        for (int i = 0, n = children.size(); i < n; i++)
        {
            TreeNode node = (TreeNode) children.elementAt(i);

            if (! node.isHidden())
            {
                // Each row gets its own open-node string, computed afresh. Building the table
                // therefore scans all of _nodes once for every visible row.
                result.addElement(node.getTable(depth, getOpenNodesString(node)));

                if (node.isOpen())
                {
                    // Recursion goes one level per tree level, which is at most four below the
                    // root in the tree built here. The child rows are appended one by one so they
                    // follow their parent's row in order.
                    Vector kids = nodeTable(node.getChildren(), depth + 1);

                    for (int j = 0; j < kids.size(); j++)
                    {
                        result.addElement(kids.elementAt(j));
                    } // for
                } // if
            } // if
        } // for

        return result;
    } // nodeTable


    // ------------------------------------------------
    Vector nodeTable()
        throws IOException
    {
        // The walk starts at depth 0 from the root list. With the single root that constructTree
        // creates, the first row is always the host-labelled root.
        return nodeTable(_topNodes, 0);
    } // nodeTable


    // ------------------------------------------------
    TreeNode getNodeById(String id)
    {
        // Exact match on the full path id, for example "Volumes/Qtrees/Manage". The method returns
        // null when no node has that id.
        TreeNode node = (TreeNode) _nodes.get(id);
        return node;
    } // getNodeById


    // ------------------------------------------------
    public TreeNode getNodeByResource(String resource)
    {
        // A null resource can match nothing, so the method returns before scanning.
        if (resource == null)
        {
            return null;
        } // if

        // Linear scan of every node, hidden ones included, matching either the resource or the
        // alias exactly. Several nodes share a resource: the LUN wizard servlet appears under LUNs
        // and under Wizards, and so do the vfiler and CIFS setup wizards. Which node is returned
        // then depends on Hashtable enumeration order, not on the order the nodes were added.
        for (Enumeration e = _nodes.elements(); e.hasMoreElements(); )
        {
            TreeNode node = (TreeNode) e.nextElement();

            String val = node.getResource();

            // The null check keeps nodes without a resource from matching, and the alias check
            // below follows the same rule. An applet node can therefore be found either by its
            // class-file path or by its short alias, such as "fv_command".
            if ((val != null) && val.equals(resource))
            {
                return node;
            } // if

            val = node.getAlias();

            if ((val != null) && val.equals(resource))
            {
                return node;
            } // if
        } // for

        return null;
    } // getNodeByResource


    // --------------------------------------------------
    String getOpenNodesString(TreeNode curNode)
    {
        // Builds a comma-separated list of ids for the open set with curNode's state flipped.
        // Every open node is listed except curNode itself and any node for which
        // isAParent(curNode) is true. curNode is appended only when it is currently closed.
        StringBuffer result = new StringBuffer();

        for (Enumeration e = _nodes.elements(); e.hasMoreElements(); )
        {
            TreeNode node = (TreeNode) e.nextElement();

            // Example, assuming isAParent is false for the others: with Filer and Volumes open,
            // curNode Volumes gives "Filer", and curNode Storage, which is closed, gives Filer,
            // Volumes and then Storage. The ids before curNode come in Hashtable order, so their
            // sequence is not fixed.
            if (node.isOpen() && ! node.isAParent(curNode) && (node != curNode))
            {
                // Commas go only between ids, so there is never a leading or trailing comma. The
                // result is empty when curNode is open and no other node qualifies.
                if (result.length() != 0)
                {
                    result.append(",");
                } // if

                result.append(node.getId());
            } // if
        } // for

        // An open curNode was excluded above, so its string leaves it out. A closed curNode is
        // added last, so its string includes it.
        if (! curNode.isOpen())
        {
            if (result.length() != 0)
            {
                result.append(",");
            } // if

            result.append(curNode.getId());
        } // if

        return result.toString();
    } // getOpenNodesString


    // ------------------------------------------------
    void constructTree()
        throws TreeNodeException
    {
        // Find out what the filer has licensed.
        // Those that aren't are not shown.

        boolean nfsLicensed;

        // Each license probe counts an IOException as unlicensed, so a failed check hides the
        // related nodes instead of aborting construction. The flags are read only here, during
        // construction, so a later license change does not alter an existing tree.
        try   { nfsLicensed = License.hasNFS(); }
        catch (IOException ioe) { nfsLicensed = false; }

        boolean cifsLicensed;

        try   { cifsLicensed = License.hasCIFS(); }
        catch (IOException ioe) { cifsLicensed = false; }

        try   { License.hasHTTP(); }
        catch (IOException ioe) { }

        boolean snapMirrorLicensed;

        try   { snapMirrorLicensed = License.hasSnapMirror(); }
        catch (IOException ioe) { snapMirrorLicensed = false; }

        boolean fcpLicensed;

        try   { fcpLicensed = License.hasFCP(); }
        catch (IOException ioe) { fcpLicensed = false; }

        boolean iscsiLicensed;

        try   { iscsiLicensed = License.hasISCSI(); }
        catch (IOException ioe) { iscsiLicensed = false; }

        boolean dafsLicensed;

        try   { dafsLicensed = License.hasDAFS(); }
        catch (IOException ioe) { dafsLicensed = false; }

        boolean clusterLicensed;

        try   { clusterLicensed = License.hasCluster(); }
        catch (IOException ioe) { clusterLicensed = false; }

        boolean multiStoreLicensed;

        try   { multiStoreLicensed = License.hasMultiStore(); }
        catch (IOException ioe) { multiStoreLicensed = false; }

        boolean vldLicensed;

        try   { vldLicensed = License.hasVLD(); }
        catch (IOException ioe) { vldLicensed = false; }

        boolean localSyncMirrorLicensed;

        try   { localSyncMirrorLicensed = License.hasLocalSyncMirror(); }
        catch (IOException ioe) { localSyncMirrorLicensed = false;    }

        // Fallback used when the host name lookup below fails. The value appears in the root
        // label, in every DFM report suffix and in the Real Time Status window titles.
        String host = "host";

        // The root is created before the host lookup. Its id stays "topNode", and only its label
        // is replaced below.
        TreeNode top = addNode(TOP_NODE_NAME, null);

    	try
    	{
    	    // Any exception from the registry is swallowed and host keeps its fallback, so
    	    // construction never fails for want of a host name.
    	    host = Registry.get("options.system.hostname");
	    }
		catch(Exception e)
		{
		}

        top.setLabel(host);

        top.setHelp("filer/General_Filer_Management.htm");

		// The host string is baked into each DFM suffix, for example
		// "/dfm/report/appliance-details/" followed by the host name. Because the string is copied
		// at construction, a renamed host shows up only in a newly built TreeMenu.
		top.setDFMSuffix("/dfm/report/appliance-details/" + host);

		// Filer node
    	TreeNode parentNode = addNode("Filer", top);

        // "Filer" is a direct child of the root, so its id is just "Filer", and its entries become
        // "Filer/Show Status", "Filer/Manage Licenses" and so on.
        parentNode.setHelp("filer/General_Filer_Management.htm");

        parentNode.setDFMSuffix("/dfm/report/appliance-details/" + host);

    	// Filer node -> Show Status
        TreeNode node = addNode ("Show Status", parentNode);
        // A pure-servlet node names a servlet class as its resource, and getNodeByResource finds
        // it by that class name.
        node.setResource("netapp.fv.filer.InfoServlet");
        node.setIsPureServlet();
        node.setTitle("System Status");
        node.setHelp("filer/Show_Status/About_System_Status.htm");

		// Filer node  -> Manage Licenses
		node = addNode ("Manage Licenses", parentNode);
		node.setResource ("fv_license_manage"); // navalias


    	// Filer node -> Report
        node = addNode ("Report", parentNode);
        node.setResource ("fv_task_opstatus"); // navalias
        node.setTitle("Filer Report");

        // Filer node -> Syslog Messages
        node = addNode ("Syslog Messages", parentNode);
        node.setResource ("fv_task_messages"); // navalias
        node.setHelp("filer/Syslog_Messages/About_Message_Management.htm");

        node.setResource("netapp.fv.filer.SyslogMessages");
        node.setIsPureServlet();


    	// Filer node -> Use Command Line
        node = addNode ("Use Command Line", parentNode);
        // Applet entries pair a class-file path as the resource with a short alias. Since
        // getNodeByResource checks both, a lookup of either
        // "com/netapp/admin/FilerCommandApplet.class" or "fv_command" lands on this node. The same
        // pattern repeats for every applet below.
        node.setResource ("com/netapp/admin/FilerCommandApplet.class");
        node.setAlias    ("fv_command");
        node.setIsApplet();
        node.setHelp     ("filer/Use_Command_Line/About_the_command_line.htm");
        node.setSize     ("640", "480");
        node.setTitle    ("Use Command Line");

    	// Filer node -> Configure Syslog
        node = addNode ("Configure Syslog", parentNode);
        node.setResource ("com/netapp/admin/FilerSyslogFileUIApplet.class");
        node.setAlias    ("fv_syslog_config");
        node.setIsApplet();
        node.setHelp     ("filer/Configure_Syslog/About_syslog_configuration.htm");
        node.setSize     ("520", "470");
        node.setTitle    ("Configure Syslog");


    	// Filer node -> Configure File System
        node = addNode ("Configure File System", parentNode);
        node.setResource ("com/netapp/admin/FilerFSConfigUIApplet.class");
        node.setAlias    ("fv_file_system");
        node.setIsApplet();
		node.setHelp     ("filer/Configure_Filesystem/About_configuring_the_file_system.htm");
        node.setSize     ("650", "470");
        node.setTitle    ("Configure File System");


    	// Filer node -> Configure Autosupport
        node = addNode ("Configure Autosupport", parentNode);
        node.setResource ("com/netapp/admin/FilerAutosupportConfigUIApplet.class");
        node.setAlias    ("fv_autosupport");
        node.setIsApplet();
		node.setHelp     ("filer/Configure_Autosupport/managing_autosupport.htm");
        node.setSize     ("520", "470");
        node.setTitle    ("Configure Autosupport");


    	// Filer node -> Test Autosupport
        node = addNode ("Test Autosupport", parentNode);
        node.setResource ("com/netapp/admin/FilerAutosupportUIApplet.class");
        node.setAlias    ("fv_autosupport_test");
        node.setIsApplet();
		node.setHelp     ("filer/Test_Autosupport/About_testing_autosupport.htm");
        node.setSize     ("520", "470");
        node.setTitle    ("Test Autosupport");


        // Filer node -> Set Date/Time
        node = addNode ("Set Date/Time", parentNode);
        node.setResource ("com/netapp/admin/FilerDateUIApplet.class");
        // The label "Set Date/Time" contains a slash, so the id becomes "Filer/Set Date/Time". The
        // slash is kept as is, and the id is still unique.
        node.setAlias    ("fv_set_date_and_time");
        node.setIsApplet();
		node.setHelp     ("filer/Set_Date_and_Time/About_Date_and_Time_Management.htm");
        node.setSize     ("600", "470");
        node.setTitle    ("Set Date "
	    + "and Time");


        // Filer node -> Set Time Zone
        node = addNode ("Set Time Zone", parentNode);
        node.setResource ("com/netapp/admin/FilerDateConfigUIApplet.class");
        node.setAlias    ("fv_date_and_timezone");
        node.setIsApplet();
		node.setHelp     ("filer/Set_Time_Zone/About_the_date_and_time_zone.htm");
        node.setSize     ("600", "470");
        node.setTitle    ("Set Time Zone");

    	// Filer node -> Configure Miscellaneous
        node = addNode ("Configure Miscellaneous", parentNode);
        node.setResource ("com/netapp/admin/FilerMiscConfigUIApplet.class");
        node.setAlias    ("fv_misc");
        node.setIsApplet();
        node.setHelp("filer/Configure_Miscellaneous/Miscellaneous_filer_management.htm");
        node.setSize("520", "470");
        node.setTitle("Configure Miscellaneous");


    	// Filer node -> Shut Down and Reboot
        node = addNode("Shut Down and Reboot", parentNode);
        node.setResource("com/netapp/admin/FilerShutdownUIApplet.class");
        node.setAlias("fv_shutdown");
        node.setIsApplet();
        node.setHelp("filer/Shut_Down_and_Reboot/About_shut_down_and_reboot.htm");
        node.setSize("520", "470");
        node.setTitle("Shut Down and Reboot");

        // Filer node -> Show System Status
        node = addNode ("Show System Status", parentNode);
        node.setResource ("fv_task_sysstat"); // navalias

        // Volumes node
        parentNode = addNode ("Volumes", top);
        // Volumes hangs directly off the root. The Qtrees, Quotas and Snapshots sections nest
        // under it as third-level ids such as "Volumes/Quotas".
        parentNode.setHelp("volumes/About_volumes.htm");
        parentNode.setDFMSuffix("/dfm/report/volumes/" + host);

        // Volumes node -> Add Wizard
        node = addNode("Add", parentNode);
        node.setResource ("netapp.fv.volumes.raid.VolRaidWizard");
        node.setHelp("volumes/Add/About_Adding_Volumes.htm");
        node.setSize("600", "450");
        node.setIsPureServlet();
        node.setIsPopup(true);
        node.setHidden(false);


        // Volumes node -> Manage
        node = addNode ("Manage", parentNode);
        node.setHelp("volumes/Manage/About_Managing_Volumes.htm");
        node.setResource ("netapp.fv.volumes.manage.VolumeList");
        node.setIsPureServlet();

        // Volumes  node -> Rename  Volume
        node = addNode ("Rename Volume", parentNode);
        node.setHelp("volumes/Manage/Rename_Volume.htm");
        node.setResource ("netapp.fv.volumes.manage.VolumeRename");
        node.setIsPureServlet();
        // Hidden nodes never produce a row in nodeTable, but getNodeByResource still finds them by
        // resource. Forms such as this rename page can therefore be resolved without appearing in
        // the menu.
        node.setHidden(true);


    	// Volumes  node -> Volume  Properties
        node = addNode ("Volume Properties",  parentNode);
        node.setHelp("volumes/Manage/Volume_Properties.htm");
        node.setResource ("netapp.fv.volumes.manage.VolumeInfo");
        node.setIsPureServlet();
        node.setHidden(true);


    	// Volumes  node -> Volume Modify
        node = addNode ("XXX VOL_MODIFY", parentNode);
        // The "XXX" labels are never displayed because the node is hidden, but they still go
        // through the duplicate-id check, here as "Volumes/XXX VOL_MODIFY".
        node.setHelp("volumes/Manage/About_Managing_Volumes.htm");
        node.setResource ("netapp.fv.volumes.modify.VolModifyWizard");
        node.setSize("600", "450");
        node.setIsPureServlet();
        node.setIsPopup(true);
        node.setHidden(true);


    	// Volumes  node -> Aggr Modify
        node = addNode ("XXX AGGR_MODIFY", parentNode);
        node.setHelp("volumes/Manage/About_Managing_Volumes.htm");
        node.setResource ("netapp.fv.volumes.modify.AggrModifyWizard");
        node.setSize("600", "450");
        node.setIsPureServlet();
        node.setIsPopup(true);
        node.setHidden(true);

        // Node  Volumes -> Qtrees
        parentNode = addNode ("Qtrees", parentNode);
        // Reassigning parentNode to Qtrees moves the base for the entries that follow. The Quotas
        // and Snapshots sections below call parentNode.getParent() to climb back to Volumes.
        parentNode.setHelp("volumes/Qtrees/About_qtrees.htm");
        parentNode.setDFMSuffix("/dfm/report/qtrees/" + host);
        {


    	    // Volumes -> Qtrees -> Add Qtree
            node = addNode ("Add", parentNode);
            node.setTitle("Add Qtree");
            node.setHelp("volumes/Qtrees/Add/About_adding_qtrees.htm");

            node.setResource ("netapp.fv.volumes.qtrees.manage.AddQTree");
            node.setIsPureServlet();


    	    // Volumes -> Qtrees -> Modify Qtree
            node = addNode ("Modify", parentNode);
            node.setTitle("Modify Qtree");
            node.setResource ("netapp.fv.volumes.qtrees.manage.ModifyQTree");
            node.setHelp("volumes/Qtrees/Manage/About_managing_qtrees.htm");
            node.setIsPureServlet();
            node.setHidden(true);


    	    // Volumes -> Qtrees node -> Manage Qtrees
            node = addNode ("Manage", parentNode);
            node.setTitle("Manage Qtrees");
            node.setHelp("volumes/Qtrees/Manage/About_managing_qtrees.htm");
            node.setResource ("netapp.fv.volumes.qtrees.manage.QTreeList");
            node.setIsPureServlet();
        }

        // Volumes node -> Quotas
        parentNode = addNode ("Quotas", parentNode.getParent());
        // Quotas was attached to the parent of Qtrees, which is Volumes, giving the id
        // "Volumes/Quotas". Passing parentNode itself would have nested it under Qtrees instead.
        parentNode.setHelp("volumes/Quotas/About_quotas.htm");

        parentNode.setDFMSuffix("/dfm/report/users/" + host );
        {

    	    // Volumes node -> Quotas -> Quotas Wizard
            node = addNode ("Add", parentNode);
            node.setResource ("netapp.fv.volumes.quotas.wizard.QuotaWizard");
            node.setIsPureServlet();
            node.setIsPopup(true);
            node.setSize("600", "450");


            // Volumes node -> Quotas -> Quotas Report
            node = addNode ("Report", parentNode);
            // The quota report entry carries only a resource name, with no help page, title or
            // type flag of its own.
            node.setResource ("fv_quota_report"); // navalias

            node = addNode ("Manage", parentNode);
            node.setTitle("Manage Quotas");
            node.setHelp("volumes/Quotas/Manage/About_managing_quotas.htm");
            node.setResource ("netapp.fv.volumes.quotas.manage.QuotaStatusList");
            // Manage Quotas has both a servlet resource and the alias "fv_quota_manage", so either
            // key finds it.
            node.setAlias ("fv_quota_manage");
            node.setIsPureServlet();


    	    // Volumes node -> quotas -> Edit Rules

            node = addNode("Edit Rules", parentNode);
            node.setTitle("Edit Rules");
            node.setHelp("volumes/Quotas/Edit_Rules/About_editing_rules.htm");
            node.setResource("netapp.fv.volumes.quotas.manage.QuotaList");
            node.setIsPureServlet();
        }
        // Volumes  Node -> Snapshots

        parentNode = addNode ("Snapshots",parentNode.getParent());
        // Snapshots climbs from Quotas back to Volumes the same way, yielding "Volumes/Snapshots"
        // and children such as "Volumes/Snapshots/Rename".
        parentNode.setHelp("volumes/Snapshots/About_Snapshots.htm");
        {

            // Volumes node -> Snapshots -> Add Snapshot
            node = addNode ("Add", parentNode);
            node.setResource ("netapp.fv.volumes.snapshots.manage.CreateSnapShot");
            node.setHelp("volumes/Snapshots/Add/About_adding_snapshots.htm");
            node.setIsPureServlet();
            node.setTitle("Add Snapshot");

            // Volumes node -> Snapshots -> Configure Snapshots
            node = addNode("Configure", parentNode);
            node.setResource ("netapp.fv.volumes.snapshots.configure.Configure");
            node.setAlias ("fv_snapshot_config");
            node.setHelp("volumes/Snapshots/Configure/About_configuring_snapshots.htm");
            node.setIsPureServlet();
            node.setTitle("Configure Snapshots");

            // Volumes node -> Snapshots -> Manage Snapshots
            node = addNode ("Manage", parentNode);
            node.setResource("netapp.fv.volumes.snapshots.manage.SnapShotList");
            node.setAlias ("fv_snapshot_manager");
            node.setHelp("volumes/Snapshots/Manage/About_managing_snapshots.htm");
            node.setIsPureServlet();
            node.setTitle("Manage Snapshots");


            // Volumes node -> Snapshots -> Rename Snapshot
            node = addNode("Rename", parentNode);
            node.setResource("netapp.fv.volumes.snapshots.manage.RenameSnapShot");
            node.setHelp("volumes/Snapshots/Manage/About_managing_snapshots.htm");
            node.setIsPureServlet();
            node.setTitle("Rename Snapshot");
            node.setHidden(true);
         }


        // Aggregates node
        parentNode = addNode ("Aggregates", top);
        // Aggregates is attached to top explicitly. At this point parentNode is Snapshots, whose
        // parent is Volumes, so getParent() would have placed it under Volumes.
        parentNode.setHelp("aggregates/About_Aggregates.htm");
        parentNode.setDFMSuffix("/dfm/report/aggregates/" + host );
        {

    	    // Aggregates node -> Add Aggr Wizard
            node = addNode("Add", parentNode);
            node.setResource ("netapp.fv.volumes.raid.AggrRaidWizard");
            node.setHelp("aggregates/Add/About_Adding_Aggregates.htm");
            node.setSize("600", "450");
            node.setIsPureServlet();
            node.setIsPopup(true);
            node.setHidden(false);


            // Aggregates node -> Manage Aggregates
            node = addNode ("Manage", parentNode);
            node.setHelp("aggregates/Manage/About_Managing_Aggregates.htm");
            node.setResource ("netapp.fv.volumes.manage.AggregateList");
            node.setIsPureServlet();

            // Aggregates node -> Manage Plexes
            node = addNode ("Manage Plexes", parentNode);
            node.setHelp("aggregates/Manage_Plexes/About_Managing_Plexes.htm");
            node.setResource ("netapp.fv.volumes.manage.PlexList");
            node.setIsPureServlet();
            // Plex management is listed only when a local SyncMirror license was confirmed. A
            // failed license probe also hides it.
            node.setHidden(! localSyncMirrorLicensed);


    	    // Aggregates node -> Configure RAID
            node = addNode ("Configure RAID", parentNode);
            node.setResource ("com/netapp/admin/FilerRAIDConfigUIApplet.class");
            node.setAlias    ("fv_task_raid_options");
            node.setIsApplet();
            node.setHelp("aggregates/Configure_RAID/About_RAID.htm");
            node.setSize("520", "470");
            node.setTitle("Configure RAID");


        	// Aggregates node -> Rename Aggregates
            node = addNode ("Rename Aggregate",  parentNode);
            node.setHelp("aggregates/Manage/Rename_Aggregate.htm");
            node.setResource ("netapp.fv.volumes.manage.AggregateRename");
            node.setIsPureServlet();
            node.setHidden(true);


    	    // Aggregates node -> Aggregate  Properties
            node = addNode ("Aggregate Properties",  parentNode);
            node.setHelp("aggregates/Manage/Aggregate_Properties.htm");
            node.setResource ("netapp.fv.volumes.manage.AggregateInfo");
            node.setIsPureServlet();
            node.setHidden(true);


    	    // Aggregates node -> RAID Details
            node = addNode ("RAID Details",  parentNode);
            node.setHelp("aggregates/Manage/RAID_Details.htm");
            node.setResource ("netapp.fv.volumes.manage.RAIDDetails");
            node.setIsPureServlet();
            node.setHidden(true);
        }


        // Node Storage
        parentNode = addNode ("Storage", parentNode.getParent());
        // Aggregates is a child of the root, so its getParent() returns the root, and Storage
        // becomes top-level with the id "Storage".
        parentNode.setHelp("storage/About_storage_management.htm");
        {


    	    // Node Storage -> Disks
            node = addNode ("Disks", parentNode);
            node.setHelp("storage/Disks/About_disk_management.htm");

            // The DFM suffix goes on the Disks section node. node is then reused for its child, so
            // the next addNode call receives Disks as the parent and produces
            // "Storage/Disks/Manage".
            node.setDFMSuffix("/dfm/report/disks/" + host);


        	// Node Storage -> Disks -> Manage Disks
            node = addNode ("Manage", node);
            node.setResource ("fv_task_disks_manage"); // navalias
            node.setHelp("storage/Disks/About_disk_management.htm");
            node.setResource("netapp.fv.disks.manage.DiskList");
            node.setIsPureServlet();


    	    // Node Storage -> Fabric
            node = addNode ("Fabric", parentNode);
            // Fabric, Adapters and Hubs each get one "Report" child of their own:
            // "Storage/Fabric/Report", "Storage/Adapters/Report" and "Storage/Hubs/Report". The
            // shared label therefore does not collide.
            node.setHelp("storage/Fabric/About_fabric_reports.htm");


        	// Node Storage -> Fabric -> Report
            node = addNode ("Report", node);
            node.setResource ("fv_fabric_report"); // navalias


    	    // Node Storage -> Adapters
            node = addNode ("Adapters", parentNode);
            node.setHelp("storage/Adapters/About_adapter_reports.htm");


        	// Node Storage -> Adapters -> Report
            node = addNode ("Report", node);
            node.setResource ("fv_adapters_report");


    	    // Node Storage -> Hub
            node = addNode ("Hubs", parentNode);
            node.setHelp("storage/Hubs/About_hubs_reports.htm");


        	// Node Storage -> Hub -> Report
            node = addNode ("Report", node);
            node.setResource ("fv_hubs_report");
        }


    	// Node Top -> DFM  Node
        parentNode = addNode ("DFM", parentNode.getParent());
        // This and the following sections chain off parentNode.getParent(). That yields the root
        // only while the previous section was itself a direct child of the root.
        parentNode.setHelp("DFM/About_DataFabric_Manager.htm");
        {

            // Node Top -> DFM  Node -> DFM Configure
            node = addNode("Configure", parentNode);
            node.setTitle("Configure DataFabric Manager");
            node.setHelp("DFM/About_DataFabric_Manager.htm");
            node.setResource("netapp.fv.dfm.Configure");
            node.setIsPureServlet();
        }


    	// SnapMirror Node
        parentNode = addNode ("SnapMirror", parentNode.getParent());
        parentNode.setHelp("snapmirror/About_SnapMirror.htm");
        // The parent's hidden flag alone is enough to drop the whole SnapMirror subtree from
        // nodeTable. Each child repeats the same condition, so a node fetched on its own by id or
        // resource also carries the hidden flag.
        parentNode.setHidden(! snapMirrorLicensed);
        {

    	    // SnapMirror  -> SnapMirror Report
            node = addNode ("Report", parentNode);
            node.setResource ("fv_task_snapmirror_report");
            node.setHidden(! snapMirrorLicensed);


    	    // SnapMirror  -> SnapMirror Configure
            node = addNode("Configure", parentNode);
            node.setResource("fv_snapmirror_config");
            node.setHidden(! snapMirrorLicensed);


    	    // SnapMirror -> SnapMirror Manage
            node = addNode ("Manage", parentNode);
            node.setResource ("fv_snapmirror_manager");
            node.setHidden(! snapMirrorLicensed);


            // SnapMirror  -> Add SnapMirror Pair
            node = addNode ("Add", parentNode);
            node.setResource ("fv_task_snapmirror_modify");
            node.setHidden(! snapMirrorLicensed);


            // SnapMirror  -> Log
            node = addNode ("Log", parentNode);
            node.setHelp("snapmirror/Log/About_the_SnapMirror_log_report.htm");
            node.setHidden(! snapMirrorLicensed);


    	    // SnapMirror -> Log -> Report
            node = addNode("Report", node);
            node.setResource("fv_task_snapmirror_log_report");
            node.setHidden(! snapMirrorLicensed);


            // SnapMirror -> Log -> Enable/Disable
            node = addNode("Enable/Disable", node.getParent());
            // The preceding getParent() climbed from the Log report back to Log, so this entry
            // sits beside "SnapMirror/Log/Report" rather than under it.
            node.setResource("fv_snapmirror_log_control"); // navalias
            node.setHidden(! snapMirrorLicensed);


            // SnapMirror  -> Remote Access
            node = addNode ("Remote Access", parentNode);
            node.setHelp("snapmirror/Remote_Access/About_SnapMirror_remote_access.htm");
            node.setHidden(! snapMirrorLicensed);


    	    // SnapMirror -> Remote Access -> Manage
            node = addNode("Manage", node);
            node.setResource("fv_task_snapmirror_access");
            node.setHidden(! snapMirrorLicensed);


            // SnapMirror  -> Remote Access -> Add
            node = addNode ("Add", node.getParent());
            // The same climb happens for Remote Access: getParent() returns from its Manage child,
            // so Add becomes "SnapMirror/Remote Access/Add".
            node.setResource ("fv_task_snapmirror_access_modify");
            node.setHidden(! snapMirrorLicensed);


            // SnapMirror  -> Enable/Disable
            node = addNode ("Enable/Disable", parentNode);
            node.setResource ("fv_snapmirror_control");
            node.setHidden(! snapMirrorLicensed);
        }



        // CIFS node
        parentNode = addNode ("CIFS", parentNode.getParent());
        parentNode.setHelp("cifs/About_CIFS_management.htm");

        // The CIFS section is shown when either CIFS or VLD is licensed, while entries that need
        // CIFS proper test cifsLicensed alone. Example: with CIFS unlicensed and VLD licensed,
        // Configure, Setup Wizard, Options and Shares show. Session Report, Home Directories,
        // Security, Symbolic Links and Auditing stay hidden.
        parentNode.setHidden(! cifsLicensed && ! vldLicensed);
        {

    	    // CIFS -> Session Report
            node = addNode ("Session Report", parentNode);
            node.setResource ("fv_task_cifs_sessions");
            node.setHidden(! cifsLicensed);



    	    //  CIFS -> Configure
            node = addNode ("Configure", parentNode);
            node.setHelp("cifs/Configure/About_CIFS_configuration.htm");
            node.setHidden(! cifsLicensed && ! vldLicensed);


    	    // CIFS > Configure -> Setup Wizard
            TreeNode child = addNode ("Setup Wizard", node);
            // child holds the third-level entries so that node can keep pointing at Configure, and
            // later at Shares and Auditing, while their children are added. child is declared
            // inside this block, so the Cluster block below can declare its own child.
            child.setHelp("nohelp");
            child.setResource("netapp.fv.cifs.configure.wizard.SetupWizard");
            child.setIsPureServlet();
            child.setIsPopup(true);
            child.setSize("585", "440");
            child.setHidden(! cifsLicensed && ! vldLicensed);


    	    // CIFS -> Configure -> Options
            child = addNode("Options", node);
            child.setResource("fv_cifs_config"); // navalias
            child.setHidden(! cifsLicensed && ! vldLicensed);


            // CIFS -> Configure -> Home Directories
            child = addNode("Home Directories", node);
            child.setResource("fv_cifs_home_dir"); // navalias
            child.setHidden(! cifsLicensed);


            // CIFS -> Configure -> Security
            child = addNode("Security", node);
            child.setResource("fv_cifs_security"); // navalias
            child.setHidden(! cifsLicensed);


            // CIFS -> Configure -> Symbolic Links
            child = addNode ("Symbolic Links", node);
            child.setResource ("fv_cifs_symlinks"); // navalias
            child.setHidden(! cifsLicensed);


    	    // CIFS  -> Shared
            node = addNode ("Shares", parentNode);
            node.setHelp("cifs/Shares/About_shared_CIFS_directories.htm");
            node.setHidden(! cifsLicensed && ! vldLicensed);


    	    // CIFS -> Shares -> Add Shares
            child = addNode ("Add", node);
            child.setResource ("fv_task_cifs_share_modify"); // navalias
            child.setHidden(! cifsLicensed && ! vldLicensed);


    	    // CIFS -> Shares -> Shares Report
            child = addNode ("Report", node);
            child.setResource ("fv_task_cifs_share_view_all"); // navalias
            child.setHidden(! cifsLicensed && ! vldLicensed);


            // CIFS -> Shares -> Manage Shares
            child = addNode ("Manage", node);
            child.setResource ("fv_cifs_shares_manager");
            child.setHidden(! cifsLicensed && ! vldLicensed);


    	    //  CIFS -> Stats
            node = addNode ("Statistics", parentNode);
            node.setResource ("com/netapp/admin/FilerCIFSStatUIApplet.class");
            node.setAlias    ("fv_cifs_stat");
            node.setIsApplet();
            node.setHidden(! cifsLicensed && ! vldLicensed);
            node.setHelp("cifs/Statistics/About_CIFS_statistics.htm");
            node.setSize("650", "470");
            node.setTitle("CIFS Statistics");


    	    // CIFS -> Enable/Disable
            node = addNode ("Enable/Disable", parentNode);
            node.setResource ("fv_cifs_control"); // navalias
            node.setHidden(! cifsLicensed && ! vldLicensed);


            // CIFS -> Test Domain Controller
            node = addNode ("Test Domain Controller", parentNode);
            node.setResource ("fv_cifs_test_dc"); // navalias
            node.setHidden(! cifsLicensed && ! vldLicensed);


            // CIFS -> Look up Name/SID
            node = addNode ("Look Up Name/SID", parentNode);
            node.setResource ("netapp.fv.cifs.util.LookupNameSID");
            node.setTitle("Look Up Name/SID");
            node.setHelp("cifs/Lookup_NameSID/About_Name_SID_look-up.htm");
            node.setIsPureServlet();
            node.setHidden(! cifsLicensed && ! vldLicensed);


    	    // CIFS  -> Auditing
            node = addNode ("Auditing", parentNode);
            node.setHelp("cifs/Auditing/About_CIFS_auditing.htm");
            // Without a CIFS license, Auditing hides its whole subtree even when VLD keeps the
            // CIFS section visible.
            node.setHidden(! cifsLicensed);


    	    // CIFS -> Auditing -> Configure
            child = addNode ("Configure", node);
            child.setResource ("fv_cifs_access_audit"); // navalias
            child.setHidden(! cifsLicensed);


    	    // CIFS -> Auditing -> Save Event Log
            child = addNode ("Save Event Log", node);
            child.setResource ("fv_cifs_save_audit"); // navalias
            child.setHidden(! cifsLicensed);


            // CIFS -> Auditing -> Clear Event Log
            child = addNode("Clear Event Log", node);
            child.setResource ("fv_cifs_clear_audit"); // navalias
            child.setHidden(! cifsLicensed);
        }

        // NFS node
        parentNode = addNode ("NFS", parentNode.getParent());
        parentNode.setHelp("nfs/About_NFS.htm");

        // NFS follows the same either-license rule as CIFS: the section shows when NFS or VLD is
        // licensed.
        parentNode.setHidden(! nfsLicensed && ! vldLicensed );
        {

    	    // NFS -> Add Export
            node = addNode ("Add Export", parentNode);
            // Add Export sets no hidden flag of its own. Its visibility in nodeTable therefore
            // rests on the NFS node's flag, since a hidden parent drops its whole subtree.
            node.setResource ("netapp.fv.nfs.wizard.ExportWizard");
         	node.setHelp     ("nfs/Add_Export/Procedures_for_adding_NFS_exports.htm");
            node.setIsPureServlet();
            node.setIsPopup(true);
            node.setSize("585", "440");


    	    // NFS -> Report
            node = addNode ("Report", parentNode);
            node.setResource ("fv_nfs_status"); // navalias
            node.setHidden(! nfsLicensed && ! vldLicensed );


            // NFS -> Configure
            node = addNode ("Configure", parentNode);
            node.setResource ("com/netapp/admin/FilerNFSConfigUIApplet.class");
            node.setAlias    ("fv_nfs_configuration");
            node.setIsApplet();
            node.setHidden(! nfsLicensed && ! vldLicensed );
            node.setHelp("nfs/Configure/About_NFS_configuration.htm");
            node.setSize("600", "470");
            node.setTitle("Configure NFS");


    	    // NFS -> Manage exports
            node = addNode ("Manage Exports", parentNode);
            node.setResource ("netapp.fv.nfs.manage.ExportList");
            node.setAlias    ("fv_exports_editor");
            node.setHidden(! nfsLicensed && ! vldLicensed );
            node.setHelp     ("nfs/Manage_Exports/About_managing_NFS_exports.htm");
            node.setIsPureServlet();


        	// NFS  -> Export Modify
            node = addNode("Modify Export", parentNode);
            node.setResource("netapp.fv.nfs.manage.ModifyExport");
            // Modify Export is always hidden and is reached only through lookups, by resource or
            // by id.
            node.setHidden(true);
            node.setHelp     ("nfs/Manage_Exports/About_managing_NFS_exports.htm");
            node.setIsPureServlet();

        } // end NFS node


        // HTTP node
        parentNode = addNode ("HTTP", parentNode.getParent());
        // The HTTP section and its entries carry no license condition.
        parentNode.setHelp("http/About_HTTP.htm");
        {

    	    // HTTP -> Report
            node = addNode ("Report", parentNode);
            node.setResource ("fv_http_status"); // navalias


            // HTTP -> Configure
            node = addNode ("Configure", parentNode);
            node.setResource ("com/netapp/admin/FilerHTTPConfigUIApplet.class");
            node.setAlias    ("fv_http_config");
            node.setIsApplet();
            node.setHelp("http/Configure/About_configuring_HTTP.htm");
            node.setSize("600", "470");
            node.setTitle("Configure HTTP");


            // HTTP -> Manage translations
            node = addNode ("Manage Translations", parentNode);
            node.setResource ("com/netapp/admin/FilerTranslationsFileUIApplet.class");
            node.setAlias    ("fv_translations_editor");
            node.setIsApplet();
            node.setHelp("http/Manage_Translations/About_managing_HTTP_translations.htm");
            node.setSize("520", "470");
            node.setTitle("Manage HTTP Translations");


    	    // HTTP -> Manage MIME Type translations
            node = addNode ("Manage MIME Types", parentNode);
            node.setResource ("com/netapp/admin/FilerMimetypesFileUIApplet.class");
            node.setAlias    ("fv_mime_types_editor");
            node.setIsApplet();
            node.setHelp("http/Manage_MIME_Types/About_managing_MIME_types.htm");
            node.setSize("520", "470");
            node.setTitle("Manage MIME Types");


    	    // HTTP -> Manage Host Prefixes
            node = addNode ("Manage Host Prefixes", parentNode);
            node.setResource ("com/netapp/admin/FilerPrefixesFileUIApplet.class");
            node.setAlias    ("fv_host_prefixes_editor");
            node.setIsApplet();
            node.setHelp("http/Manage_Host_Prefixes/About_host_prefixes.htm");
            node.setSize("520", "470");
            node.setTitle("Manage HTTP Host Prefixes");
        }

        // VDisk node  --- auto-disable
        parentNode = addNode ("LUNs", parentNode.getParent());
        parentNode.setHelp("LUNs/About_LUNS.htm");
        // The LUNs section shows when either FCP or iSCSI is licensed. The FCP and iSCSI
        // subsections below each hide on their own license.
        parentNode.setHidden(! fcpLicensed && ! iscsiLicensed);

	// The DFM suffix uses the same host value as the root, including the "host" fallback when the
	// registry lookup failed.
	parentNode.setDFMSuffix("/dfm/report/luns-all/" + host);
        {

    	    // VDisk  -> Vdisk  Wizard
            node = addNode ("Wizard",  parentNode);
            node.setHelp("LUNs/Wizard/Procedures_for_adding_a_LUN_wizard.htm");
            node.setResource ("netapp.fv.vdisk.wizard.VDiskWizard");
            node.setIsPureServlet();
            node.setIsPopup(true);
            node.setSize("585", "440");
            node.setHidden(! fcpLicensed && ! iscsiLicensed);


            // VDisk  -> Enable/Disable
            node = addNode ("Enable/Disable",  parentNode);
            node.setResource ("netapp.fv.vdisk.configure.Enable");
            node.setIsPureServlet();
            node.setTitle("Enable/Disable");
            node.setHelp("LUNs/Enable_Disable/About_enable_and_disabling_LUNs.htm");
            node.setHidden(! fcpLicensed && ! iscsiLicensed);


            // VDisk  -> Manage
            node = addNode ("Manage",  parentNode);
            node.setResource ("netapp.fv.vdisk.manage.LunList");
            node.setIsPureServlet();
            node.setTitle("Manage LUNs");
            node.setHelp("LUNs/Manage/About_LUN_Management.htm");
            node.setHidden(! fcpLicensed && ! iscsiLicensed);


            // VDisk  -> Add
            node = addNode ("Add", parentNode);
            // The LUN add entry is a resource name only, with no type flag. Like its siblings, it
            // hides only when neither block-protocol license is present.
            node.setResource ("fv_vdisk_edit"); // navalias
            node.setHidden(! fcpLicensed && ! iscsiLicensed);


            // VDisk  -> Show Stats
            node = addNode ("Show Statistics",  parentNode);
            node.setResource ("netapp.fv.vdisk.report.LunStats");
        	node.setIsPureServlet();
            node.setTitle("LUN Statistics");
            node.setHelp("LUNs/Show_Statistics/LUN_Statistics.htm");
            node.setHidden(! fcpLicensed && ! iscsiLicensed);


            // VDisk  -> Map LUNs
            node = addNode ("Map LUNs", parentNode);
            node.setResource ("netapp.fv.vdisk.maps.GroupList");
            node.setIsPureServlet();
            // Map LUNs and Add Groups are always hidden and are reached through their servlet
            // resources, not through the menu.
            node.setHidden(true);
            node.setHelp("LUNs/Manage/About_LUN_Management.htm");
            node.setTitle("Map LUNs");


            // VDisk  -> Add Groups
            node = addNode ("Add Groups",  parentNode);
            node.setResource ("netapp.fv.vdisk.maps.AddGroups");
            node.setIsPureServlet();
            node.setHidden(true);
            node.setHelp("LUNs/Initiator_Groups/Add/About_adding_initiators.htm");
            node.setTitle("Add Groups");


            //  VDisk -> Initiator Groups
            node = addNode ("Initiator Groups", parentNode);
            node.setHelp("LUNs/Initiator_Groups/About_initiator_groups.htm");
            node.setHidden(! fcpLicensed && ! iscsiLicensed);


            //  VDisk -> Initiator Groups -> Manage
            TreeNode temp = addNode ("Manage",  node);
            // temp holds the grandchildren so that node can stay on Initiator Groups, and later on
            // FCP and iSCSI, while their children are added. temp1 is a second holder used the
            // same way for some iSCSI entries.
            temp.setResource ("netapp.fv.vdisk.manage.IGroupList");
            temp.setIsPureServlet();
            temp.setTitle("Manage Initiator Groups");
            temp.setHelp("LUNs/Initiator_Groups/About_initiator_groups.htm");
            temp.setHidden(! fcpLicensed && ! iscsiLicensed);


    	    //  VDisk -> IGroups -> Add
            temp = addNode ("Add", node);
            temp.setResource ("fv_vdisk_igroup_edit"); // navalias
            temp.setHidden(! fcpLicensed && ! iscsiLicensed);


    	    // VDisk -> FCP
            node = addNode ("FCP",  parentNode);
            node.setHelp("LUNs/FCP/About_FCP.htm");
            // FCP hides on the FCP license alone, so with only iSCSI licensed the LUNs section
            // shows without the FCP subsection.
            node.setHidden(! fcpLicensed);


    	    // VDisk -> FCP  -> FCP report
            temp = addNode ("Report", node);
            temp.setResource ("netapp.fv.vdisk.report.FCPAdapter");
            temp.setIsPureServlet();
            temp.setTitle("FCP Report");
            temp.setHelp("LUNs/FCP/FCP_Report/About_FCP_report.htm");
            temp.setHidden(! fcpLicensed);


            // VDisk  -> FCP  -> Manage FCP adapter
            temp = addNode ("Adapters", node);
            temp.setResource ("fv_vdisk_manage_interfaces"); // navalias
            temp.setHidden(! fcpLicensed);


            // VDisk -> iSCSI
            node = addNode ("iSCSI",  parentNode);
            node.setHelp("LUNs/iSCSI/About_iSCSI.htm");
            node.setHidden(! iscsiLicensed);


            // VDisk -> iSCSI -> Report
            temp = addNode ("Report", node);
            temp.setResource ("netapp.fv.vdisk.report.iSCSIAdapter");
            temp.setIsPureServlet();
            temp.setTitle("iSCSI Report");
            temp.setHelp("LUNs/iSCSI/Report/About_iSCSI_report.htm");
            temp.setHidden(! iscsiLicensed);


            // VDisk  -> iSCSI  -> Manage iSCSI names
            temp = addNode ("Manage Names", node);
            temp.setResource ("netapp.fv.vdisk.manage.iSCSINames");
            temp.setIsPureServlet();
            temp.setTitle("iSCSI Name Management");
            temp.setHelp("LUNs/iSCSI/Names/About_mng_iSCSI_names.htm");
            temp.setHidden(! iscsiLicensed);


    	    // VDisk  -> iSCSI  -> Manage iSCSI interfaces
            temp = addNode ("Manage Interfaces", node);
            temp.setResource ("netapp.fv.vdisk.manage.iSCSIManageInterfaces");
            temp.setIsPureServlet();
            temp.setTitle("iSCSI Interface Mgmt");
            temp.setHelp("LUNs/iSCSI/Interfaces/About_mng_iSCSI_interf.htm");
            temp.setHidden(! iscsiLicensed);


            // Vdisk -> iscsi -> Manage portal groups
            TreeNode temp1 = addNode("Manage Portal Groups", node);
            temp1.setResource ("netapp.fv.vdisk.manage.iSCSIPortalMgmt");
            temp1.setIsPureServlet();
            temp1.setTitle("iSCSI Portal Mgmt");
            temp1.setHelp("LUNs/iSCSI/Port_grp/About_iSCSI_port_grp.htm");
            temp1.setHidden(! iscsiLicensed);


            // Vdisk -> iscsi -> Add portal group
            temp  = addNode("Add Portal Group", node);
            temp.setResource ("netapp.fv.vdisk.manage.iSCSIAddTPGroup");
            temp.setHelp("LUNs/iSCSI/Port_grp/Add/About_add_port_grp.htm");
            temp.setIsPureServlet();
            // Adding and modifying portal groups are always hidden. They are reached by resource,
            // from pages such as the visible portal-group management entry.
            temp.setHidden(true);


            // Vdisk -> iscsi -> Modify portal group
            temp1  = addNode("Modify Portal Group", node);
            temp1.setResource ("netapp.fv.vdisk.manage.iSCSIModifyTPGroup");
            temp1.setHelp("LUNs/iSCSI/Port_grp/Modify/About_mod_port_grp.htm");
            temp1.setIsPureServlet();
            temp1.setHidden(true);


            // VDisk -> iSCSI -> Manage iSNS
            temp = addNode ("Manage iSNS", node);
            temp.setResource ("netapp.fv.vdisk.iSNS.iSNSConfig");
            temp.setIsPureServlet();
            temp.setTitle("iSNS");
            temp.setHelp("LUNs/iSCSI/iSNS/About_iSNS_configuration.htm");
            // Unlike its siblings, iSNS visibility depends on whether the iSCSI service is running
            // at construction time, not on the license. It is not re-evaluated, because the tree
            // is built only once.
            temp.setHidden(! VdiskService.isISCSIRunning());


            // VDisk -> iSCSI -> Manage Initiator Security
            temp = addNode ("Manage Initiator Security", node);
            temp.setResource ("netapp.fv.vdisk.security.ISecurityList");
            temp.setIsPureServlet();
            temp.setTitle("Initiator Security");
            temp.setHelp("LUNs/iSCSI/Initiator_Sec/About_managing_initiator_security.htm");
            temp.setHidden(! iscsiLicensed);


            // Vdisk initiator edit

            temp  = addNode("XXX INITIATOR_ADD", node);
            // The placeholder labels only have to be unique among iSCSI's children. The ids are
            // "LUNs/iSCSI/XXX INITIATOR_ADD" and "LUNs/iSCSI/XXX INITIATOR_MODIFY".
            temp.setHelp("vdisk/security/About_Adding_Security.htm");
            temp.setResource("netapp.fv.vdisk.security.AddSecurityWizard");
            temp.setSize("600", "450");
            temp.setIsPureServlet();
            temp.setIsPopup(true);
            temp.setHidden(true);


        	// Vdisk security modify
            temp1  = addNode("XXX INITIATOR_MODIFY", node);
            temp1.setHelp("vdisk/security/About_Modifying_Security.htm");
            temp1.setResource("netapp.fv.vdisk.security.ModifySecurityWizard");
            temp1.setSize("600", "450");
            temp1.setIsPureServlet();
            temp1.setIsPopup(true);
            temp1.setHidden(true);


    	    // VDisk -> iSCSI -> Manage Portal Addresses
            temp = addNode ("Portal Addresses", node);
            temp.setResource ("netapp.fv.vdisk.manage.iSCSIPortalReport");
            temp.setIsPureServlet();
            temp.setTitle("iSCSI Portal Info");
            temp.setHelp("LUNs/iSCSI/Port_addr/About_iSCSI_port_addr.htm");
            temp.setHidden(! iscsiLicensed);


    	    // VDisk -> iSCSI -> Manage Initiators
            temp = addNode ("Initiators", node);
            temp.setResource ("netapp.fv.vdisk.manage.iSCSIInitiators");
            temp.setIsPureServlet();
            temp.setTitle("iSCSI Initiator Info");
            temp.setHelp("LUNs/iSCSI/Initiators/About_iSCSI_initiators.htm");
            temp.setHidden(! iscsiLicensed);


            temp  = addNode("Session Information", node);
            temp.setResource ("netapp.fv.vdisk.manage.iSCSISessionInfo");
            temp.setHelp("LUNs/iSCSI/Initiators/Session_Info.htm");
            temp.setIsPureServlet();
            // Session Information is always hidden and reachable only by lookup.
            temp.setHidden(true);
        }


        // DAFS node --- auto-disable -----------------------------------------
        parentNode = addNode ("DAFS", parentNode.getParent() );
        parentNode.setHelp("DAFS/About_DAFS.htm");
        // The whole DAFS subtree hides without the DAFS license. The attach and add/modify export
        // pages are hidden even when the license is present.
        parentNode.setHidden(! dafsLicensed);
        {
            // DAFS node -> Enable/Disable DAFS node
            node = addNode("Enable/Disable", parentNode);
            node.setResource ("netapp.fv.dafs.configure.Enable");
            node.setHelp("DAFS/Enable/About_enabling_and_disabling_DAFS.htm");
            node.setIsPureServlet();
    	    node.setHidden(! dafsLicensed);


    	    // DAFS node -> Manage Interfaces node
            node = addNode("Manage Interfaces", parentNode);
            node.setResource ("netapp.fv.dafs.services.ShowServices");
            node.setHelp("DAFS/Manage_Interfaces/About_managing_DAFS_interfaces.htm");
            node.setIsPureServlet();
            node.setHidden(! dafsLicensed);


            // DAFS node -> Manage Exports node
            node = addNode("Manage Exports", parentNode);
            node.setResource ("netapp.fv.dafs.exports.ShowExports");
            node.setHelp("DAFS/Manage_Exports/About_DAFS_exports.htm");
            node.setIsPureServlet();
            node.setHidden(! dafsLicensed);


    	    // DAFS node -> Attach Services node
            node = addNode("Attach DAFS Interface", parentNode);
            node.setResource("netapp.fv.dafs.services.AttachInterface");
            node.setHelp("DAFS/Manage_Interfaces/About_managing_DAFS_interfaces.htm");
            node.setIsPureServlet();
    	    node.setHidden(true);


            // DAFS node -> Add Exports node
            node = addNode("Add/Modify DAFS Export", parentNode);
            node.setResource("netapp.fv.dafs.exports.AddExport");
            node.setHelp("DAFS/Manage_Exports/About_DAFS_exports.htm");
            node.setIsPureServlet();
            node.setHidden(true);
        }


        // MultiStore node ----------------------------------------------------
        parentNode = addNode ("MultiStore", parentNode.getParent() );
        parentNode.setHelp("MultiStore/About_MultiStore.htm");
        // MultiStore and its two entries hide without the MultiStore license. The same vfiler
        // wizard servlet is added again under Wizards.
        parentNode.setHidden(! multiStoreLicensed);
        {

    	    // MultiStore node -> Vfiler Wizard node
            node = addNode("Vfiler Wizard", parentNode);
            node.setResource("netapp.fv.vfiler.wizard.VfilerWizard");
            node.setIsPureServlet();
            node.setIsPopup(true);
            node.setSize("585", "440");
            node.setHidden(! multiStoreLicensed);

            // MultiStore node -> Manage Vfiler node
            node = addNode("Manage Vfilers", parentNode);
            node.setTitle("Manage Vfilers");
            node.setHelp("MultiStore/Manage_Vfilers/About_vfiler_management.htm");
            node.setResource("netapp.fv.vfiler.manage.ShowVfilers");
            node.setIsPureServlet();
            node.setHidden(! multiStoreLicensed);
        }


        //  Network node
        parentNode = addNode ("Network", parentNode.getParent());
        // Network climbs from MultiStore back to the root and carries no license condition.
        parentNode.setHelp("network/About_networking.htm");
        {

            // Network node -> Report
            node = addNode ("Report", parentNode);
            node.setResource ("fv_network_report");

            // Network node -> Configure
            node = addNode ("Configure", parentNode);
            node.setResource ("com/netapp/admin/FilerNetworkConfigUIApplet.class");
            node.setAlias    ("fv_network_configuration");
            node.setIsApplet();
            node.setHelp("network/Configure/About_network_configuration.htm");
            node.setSize("520", "470");
            node.setTitle("Configure Network");

            // Network  node -> Manage Interfaces
            node = addNode ("Manage Interfaces", parentNode);
            node.setResource ("fv_network_manage_interfaces"); // navalias

            // Network node -> Add Virtual Interface
            node = addNode ("Add Virtual Interface",  parentNode);
            node.setResource ("fv_task_etherchannel_add"); // navalias

            //  Network  node -> Manage Hosts File
            node = addNode ("Manage Hosts File", parentNode);
            node.setResource ("com/netapp/admin/FilerHostsFileUIApplet.class");
            node.setAlias    ("fv_host_file_editor");
            node.setIsApplet();
            node.setHelp("network/Manage_Hosts_File/About_managing_the_hosts_file.htm");
            node.setSize("520", "470");
            node.setTitle("Manage Hosts File");


            // Network  node -> Manage Net Groups
            node = addNode ("Manage Net Groups", parentNode);
            node.setResource ("com/netapp/admin/FilerNetgroupFileUIApplet.class");
            node.setAlias    ("fv_net_groups_editor");
            node.setIsApplet();
            node.setHelp("network/Manage_Net_Groups/About_managing_netgroups.htm");
            node.setSize("520", "470");
            node.setTitle("Manage Net Groups");

           //  Top -> Network   -> Manage DNS, NIS lookup
            node = addNode("Manage DNS and NIS Name Service", parentNode);
            node.setResource("com/netapp/admin/FilerNSConfigUIApplet.class");
            node.setAlias("fv_name_service");
            node.setIsApplet();
            node.setHelp("network/Manage_DNS_NIS_Name_Service/About_mng_DNSNIS_nameserv.htm");
            node.setSize("600", "470");
            node.setTitle("Manage DNS, NIS Name Service");
        }


        //  Security node
        parentNode = addNode ("Security", parentNode.getParent());
        parentNode.setHelp("Security/About_filer_security.htm");
        {

            // Security node -> Configure Security
            node = addNode ("Configure", parentNode);
            node.setResource ("com/netapp/admin/FilerSecurityConfigUIApplet.class");
            node.setAlias    ("fv_security_config");
            node.setIsApplet();
            node.setHelp("Security/Configure/About_configuring_filer_security.htm");
            node.setSize("600", "470");
            node.setTitle("Configure Security");

            // Security node -> Change Password
            node = addNode("Change Password", parentNode);
            node.setResource("fv_change_passwd"); // navalias

            // Security node -> Manage Rsh Access
            node = addNode ("Manage Rsh Access", parentNode);
            node.setResource ("com/netapp/admin/FilerEquivFileUIApplet.class");
            node.setAlias    ("fv_rsh_access_editor");
            node.setIsApplet();
            node.setHelp("Security/Manage_RSH_Access/About_rsh.htm");
            node.setSize("520", "470");
            node.setTitle("Manage Rsh Access");
        }


    	// Secure Admin node
        parentNode = addNode ("Secure Admin", parentNode.getParent());
        // Inside this block parentNode is reassigned to SSH, and SSL is then added to SSH's
        // parent, giving "Secure Admin/SSH" and "Secure Admin/SSL". On leaving the block,
        // parentNode is SSL, two levels below the root.
        parentNode.setHelp("Secure_Admin/About_Secure_Admin.htm");
        {

    	    // Secure Admin -> SSH
            parentNode = addNode ("SSH", parentNode);
            parentNode.setHelp("Secure_Admin/SSH/About_SSH.htm");
            {

        	    // Secure Admin -> SSH -> Configure SSH
                node = addNode ("Configure", parentNode);
                node.setResource ("fv_secureadmin_ssh_config");


        	    // Secure Admin -> SSH -> Enable/Disable
                node = addNode ("Enable/Disable", parentNode);
                node.setResource ("fv_secureadmin_ssh_control");
            }


    	    // Secure Admin -> SSL
            parentNode = addNode ("SSL", parentNode.getParent());
            parentNode.setHelp("Secure_Admin/SSL/About_SSL.htm");
            {

                // Secure Admin -> SSL -> Configure SSL
                node = addNode ("Configure", parentNode);
                node.setResource ("fv_secureadmin_ssl_intro");


            	// Secure Admin -> SSL -> Enable/Disable
                node = addNode ("Enable/Disable", parentNode);
                node.setResource ("fv_secureadmin_ssl_control");
            }
        }


    	// NDMP  top level node
        parentNode = addNode("NDMP", top);
        // NDMP uses top explicitly because parentNode is SSL, whose parent is Secure Admin.
        // getParent() would have nested NDMP inside Secure Admin.
        parentNode.setHelp("NDMP/About_NDMP.htm");
        {

        	// NDMP  -> Control node
            node = addNode ("Enable/Disable", parentNode);
            node.setResource ("fv_ndmp_control");


        	// NDMP -> NdmpSessions node
            node = addNode ("Terminate Session", parentNode);
            node.setResource ("fv_task_ndmp_kill");
        }


    	// SNMP  top level node
        parentNode = addNode("SNMP", parentNode.getParent());
        // NDMP is a direct child of the root again, so getParent() makes SNMP top-level.
        parentNode.setHelp("snmp/About_SNMP.htm");
        {

            //  SNMP -> Configure node
            node = addNode("Configure", parentNode);
    	    node.setResource ("com/netapp/admin/FilerSNMPConfigUIApplet.class");
            node.setAlias    ("fv_task_snmp_setup");
            node.setIsApplet();
            node.setHelp("snmp/About_SNMP.htm");
            node.setSize("520", "470");
            node.setTitle("Configure SNMP");



    	    // SNMP -> Traps node
            node = addNode("Traps", parentNode);
            node.setHelp("snmp/traps/About_Traps.htm");
            {

        	    // SNMP -> Traps -> Manage Traps
                node = addNode ("Manage", node);
                // node was reassigned from Traps to this Manage child. The next entry calls
                // node.getParent() to get back to Traps, producing "SNMP/Traps/Add" beside
                // "SNMP/Traps/Manage".
                node.setResource("fv_snmp_trap_manager");


        	    // SNMP -> Traps -> Add Trap
                node = addNode("Add", node.getParent());
                node.setResource ("fv_task_snmp_trap_modify"); // navalias
            }
        }


        //  Cluster node
        parentNode = addNode ("Cluster", parentNode.getParent());
        parentNode.setHelp("clusters/About_Clusters.htm");
        // The Cluster section and its single entry both hide without the cluster license.
        parentNode.setHidden(! clusterLicensed);
        {
	    	// Cluster -> Manage Clusters
            TreeNode child = addNode ("Manage", parentNode);

            // This child is a fresh declaration scoped to the Cluster block, separate from the one
            // in the CIFS block.
            child.setResource ("com/netapp/admin/FilerCFControlUIApplet.class");
            child.setAlias    ("fv_cluster_control_and_status");
            child.setIsApplet();
            child.setHelp("clusters/About_Clusters.htm");
            child.setSize("520", "470");
            child.setTitle("Manage Cluster");
            child.setHidden(! clusterLicensed);
        }


        // Real Time Status
        parentNode = addNode ("Real Time Status", parentNode.getParent());
        parentNode.setHelp("Real_Time_Status/About_Real_Time_Status.htm");
        {

            // RealtimeStats -> Health Monitor
            node = addNode ("Health Monitor", parentNode);
            // These meter entries combine the popup and applet flags, and their titles are
            // prefixed with the host. With host "filer1", the title reads "filer1: Health
            // Monitor", or "host: Health Monitor" when the registry lookup failed.
            node.setResource ("com.netapp.meter.HealthMonitor");
            node.setIsPopup(true);
            node.setIsApplet();
            node.setSize("280", "100");
            node.setTitle(host + ": Health Monitor");

            // RealtimeStats -> Performance Meter
            node = addNode ("Performance Meter", parentNode);
            node.setResource ("com.netapp.meter.PerfMeter");
            node.setIsPopup(true);
            node.setIsApplet();
            node.setSize("400", "100");
            node.setTitle(host + ": Performance Meter");


        	// RealtimeStats -> At-a-Glance
            node = addNode ("Filer At-A-Glance", parentNode);
            node.setResource ("com.netapp.meter.AtAGlance");
            node.setIsPopup(true);
            node.setIsApplet();
            node.setSize("580", "550");
            node.setTitle(host + ": Filer At-A-Glance");
        }


    	// Wizards
        parentNode = addNode ("Wizards", parentNode.getParent());
        parentNode.setHelp("wizards/About_wizards.htm");
        {

    	    // Setup Wizard
            node = addNode ("Setup Wizard", parentNode);
            // The Setup Wizard sets neither the servlet nor the applet flag, only a resource name,
            // the popup flag and a size.
            node.setResource ("setupPage1");
            node.setIsPopup(true);
            node.setSize("720", "750");


            // CIFS Setup Wizard
            node = addNode("CIFS Setup Wizard", parentNode);
            node.setHelp("cifs/About_CIFS_management.htm");
            // This resource also belongs to "CIFS/Configure/Setup Wizard". getNodeByResource may
            // return either node, depending on table order.
            node.setResource("netapp.fv.cifs.configure.wizard.SetupWizard");
            node.setIsPureServlet();
            node.setIsPopup(true);
            node.setSize("585", "440");
            // Visibility matches the CIFS section: the entry hides only when neither CIFS nor VLD
            // is licensed.
            node.setHidden(! cifsLicensed && ! vldLicensed);


            // LUN Wizard
            node = addNode ("LUN Wizard",  parentNode);
            node.setResource ("netapp.fv.vdisk.wizard.VDiskWizard");
            node.setIsPureServlet();
            node.setIsPopup(true);
            node.setSize("585", "440");
            // The LUN wizard mirrors "LUNs/Wizard", with the same FCP-or-iSCSI condition.
            node.setHidden(! fcpLicensed && ! iscsiLicensed);


            // Vfiler Wizard
            node = addNode ("Vfiler Wizard",  parentNode);
            node.setResource ("netapp.fv.vfiler.wizard.VfilerWizard");
            node.setIsPureServlet();
            node.setIsPopup(true);
            node.setSize("585", "440");
            // The vfiler wizard mirrors the MultiStore entry and hides on the same license.
            node.setHidden(! multiStoreLicensed);
        }

        // Invalid Servlet
        parentNode = addNode ("Invalid Servlet", parentNode.getParent());
        // Wizards is a child of the root, so this entry is top-level with the id "Invalid
        // Servlet". It never renders because it is hidden, but getNodeByResource can still find it
        // by its servlet class name.
        parentNode.setResource ("netapp.fv.servlets.NoSuch");
        parentNode.setHidden(true);

    } // constructTree

} // TreeMenu
