/*
 * Lists the qtrees of online volumes in one table, filtered by a volume selector, with a link to
 * add a qtree and links to modify each one. getBody first calls getInfo, which refreshes the qtree
 * and volume data and sets _viewVolume. It then builds the link bar, the selector, the qtree table
 * and a Refresh button inside one form that posts back to this page. _volumes and _viewVolume are
 * shared by addViewSelect, isOnList and addQTreeList.
 */
package netapp.fv.volumes.qtrees.manage;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.html.DFMTableRowTag;
import netapp.fv.html.DFMTableTag;
import netapp.fv.servlets.FilerViewRightPaneServlet;
import netapp.fv.servlets.FilerViewServlet;
import netapp.fv.volumes.Volume;
import netapp.fv.volumes.qtrees.QTree;
import netapp.servlets.html.AnchorTag;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.FormTag;
import netapp.servlets.html.ImageTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.SelectTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.util.UTF8;

/**
* Servlet that lists all qtrees on all volumes, and allows one
* to view single volumes. The top of the page allows one to add
* a new qtree. Each qtree volume has a link to a modify page
* of the individual qtree.
*/
public class QTreeList
    extends FilerViewRightPaneServlet {

    TreeSet _volumes;
    /**
     * Either a volume name or the PARAM_ALL_VOLUMES sentinel; getInfo never leaves it null.
     */
    String _viewVolume;
    
    public static final String PARAM_VOLUME_NAME = "volume-name";
    /**
     * This is both the selector's first option text and the value that turns filtering off.
     */
    public static final String PARAM_ALL_VOLUMES = "All Volumes";
    public static final String PARAM_REFRESH = "refresh";
    public static final String PARAM_VIEW = "view";
    
    public QTreeList() {
    	super();
    }
    
	public String getTitle() {
		return "Manage QTrees";
	}

    /** A hyperlink to add a new qtree.
	*/
    AnchorTag qtreeAddLink() {
		AnchorTag link = new AnchorTag();
		link.setHref("/servlets/" + AddQTree.class.getName());
		link.add("[Add QTree]");
		return link;
    }
    
    /** A hyperlink to modify a qtree.
	*/
    AnchorTag qtreeModifyLink(QTree qTree, String text) {
		AnchorTag link = new AnchorTag();
		StringBuffer buf = new StringBuffer();
		// The query uses AddQTree's parameter names, so ModifyQTree's getInfo receives the volume
		// and qtree to load and edit.
		buf.append("/servlets/").append(ModifyQTree.class.getName())
			.append("?")
			.append(AddQTree.PARAM_VOLUME_NAME)
			.append("=")
			.append(URLEncoder.encode(qTree.getVolume()))
			.append("&")
			.append(AddQTree.PARAM_QTREE_NAME)
			.append("=")
			.append(URLEncoder.encode(qTree.getName()));
		link.setHref(buf.toString());
		link.add(text);
		return link;
    }
    
    /** A table with a hyperlink to Add QTree
	*/
    void addTopLinks(Tag parent) {
		Tag center = new Tag("center");
		TableTag table = new TableTag();
		// Three equal columns; only the first holds a link, and the other two are padding.
		table.setWidth("100%");
		TableRowTag row = table.newRow();
		TableColumnTag col = row.newColumn();
		col.setAlign("center");
		col.setWidth("33%");
		col.setBGColor("#CECFD6");
		col.add(qtreeAddLink());
		
		col = row.newColumn();
		col.setWidth("33%");
		col.add("&nbsp;");
		
		col = row.newColumn();
		col.setWidth("33%");
		col.add("&nbsp;");

		parent.add(table);
    }
	
	/** Add the selector for the volume to view.
	*/
	void addViewSelect(Tag parent) {
		TableTag table = new TableTag();
		TableRowTag row = table.newRow();
		TableColumnTag col = row.newColumn();
		col.setAlign("right");
		col.add("View Volume ");
		Tag column = null;
		column = row.newColumn();
		SelectTag select = new SelectTag(PARAM_VOLUME_NAME);
		// The all-volumes option is added unselected, so a browser shows it when no volume option
		// is preselected.
		select.addOption(PARAM_ALL_VOLUMES);
		for (Iterator i = _volumes.iterator(); i.hasNext(); ) {
			Volume volume = (Volume)(i.next());
			if (volume.isOnline() == false)
				continue;
			boolean select0 = volume.getName().equals(_viewVolume);
			select.addOption(volume.getName(), select0);
		}
		column.add(select);
		column = row.newColumn();
		InputTag button = new InputTag("submit", PARAM_VIEW);
		button.setValue("View");
		column.add(button);
		Tag font = new Tag("font");
		font.setAttribute("size", "-1");
		Tag center = new Tag("center");
		center.add(table);
		font.add(center);
		parent.add(font);	
	}

	/** Add a row for a qtree.
	*/
	void addQTreeRow(DFMTableTag table, Volume volume, QTree qTree) {
		TableRowTag row = table.tr();
		TableColumnTag col = row.newColumn();
		col.setAlign("center");
		// Every non-blank cell links to the same modify page for this qtree.
		col.add(qtreeModifyLink(qTree, UTF8.UnicodetoSGML(qTree.getVolume())));
		
		col = row.newColumn();
		col.setAlign("center");
		String qTreeName = qTree.getName();
		// A blank qtree name gets an empty cell with no link.
		if (isNullOrBlank(qTreeName))
			col.add("&nbsp;");
		else
			col.add(qtreeModifyLink(qTree, UTF8.UnicodetoSGML(qTreeName)));
		
		col = row.newColumn();
		col.setAlign("center");
		col.add(qtreeModifyLink(qTree,
			UTF8.UnicodetoSGML(qTree.getSecurityStyle())));
		
		col = row.newColumn();
		col.setAlign("center");
		// Only qtrees with oplocks get a check image, and the image is itself a modify link.
		if (qTree.hasOplocks()) {
			String img = "/na_admin/images/check12x12green.gif";
			col.add(qtreeModifyLink(qTree, (new ImageTag(img)).toString()));
		} else {
			col.add("&nbsp;");
		}
	}
	
	/** Will the given volume be listed? */
	boolean isOnList(Volume volume) {
		// Offline volumes are never listed. The sentinel lists every online volume; otherwise only
		// the volume whose name matches is listed.
		if (volume.isOnline() == false)
			return false;
		if (_viewVolume.equals(PARAM_ALL_VOLUMES))
			return true;
		if (_viewVolume.equals(volume.getName()))
			return true;
		return false;
	}
	
	/** Walk through the list of volumes and qtrees and add them
	* to the list of qtrees.
	*/
	void addQTreeList(Tag parent) {
		DFMTableTag table = new DFMTableTag();
		table.setWidth("100%");
		DFMTableRowTag row = table.trHeader();
		row.th().add("Volume");
		row.th().add("QTree");
		row.th().add("Style");
		row.th().add("Oplocks");
		for (Iterator i = _volumes.iterator(); i.hasNext(); ) {
			Volume volume = (Volume)i.next();
			if (isOnList(volume) == false)
				continue;
			TreeSet qTrees = volume.getQTrees();
			// A volume with a null qtree set adds no rows.
			if (qTrees == null)
				continue;
			for (Iterator j = qTrees.iterator(); j.hasNext(); ) {
				QTree qTree = (QTree)j.next();
				addQTreeRow(table, volume, qTree);
			}
		}
		parent.add(table);
	}
	
	/** Add the button to refresh the page.
	*/
	void addButtons(Tag parent) {
		TableTag table = new TableTag();
		table.setSpacing("5");
		Tag column = table.newRow().newColumn();
		InputTag button = new InputTag("submit", PARAM_REFRESH);
		button.setValue("Refresh");
		column.add(button);
		parent.add(table);
	}
	
	/** Get the latest information from FilerView.
	*/
	void getInfo(HttpServletRequest req) throws java.io.IOException {
		// Only the View button passes false to both refresh calls; a first load or a Refresh click
		// passes true.
		boolean refresh = true;
		if (isNullOrBlank(req.getParameter(PARAM_VIEW)) == false)
			refresh = false;
		QTree.refresh(refresh);
		Volume.refresh(refresh);
		_volumes = Volume.getVolumes();
		_viewVolume = req.getParameter(PARAM_VOLUME_NAME);
		// No selection means all volumes.
		if (_viewVolume == null)
			_viewVolume = PARAM_ALL_VOLUMES;
	}
	
	public BodyTag getBody(HttpServletRequest req,
	                       HttpServletResponse resp) {
		BodyTag body = super.getBody(req, resp);
	
		try {
			getInfo(req);
		} catch (java.io.IOException e) {
			body.add(FilerViewServlet.getErrorTag(e));
			return body;
		}

		// The View and Refresh buttons both post back here, carrying the selector's current value.
		FormTag form = new FormTag(getResource());
		body.add(form);

		addTopLinks(form);

		addViewSelect(form);

		form.add("<p>\n");

		Tag center = new Tag("center");
		
		addQTreeList(center);

		center.add("<p>\n");

		addButtons(center);
		
		form.add(center);

		return body;
	}

}
