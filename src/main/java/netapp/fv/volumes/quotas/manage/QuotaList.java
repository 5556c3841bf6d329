package netapp.fv.volumes.quotas.manage;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.html.DFMTableRowTag;
import netapp.fv.html.DFMTableTag;
import netapp.fv.servlets.FilerViewRightPaneServlet;
import netapp.fv.servlets.FilerViewServlet;
import netapp.fv.util.Pager;
import netapp.fv.volumes.Volume;
import netapp.fv.volumes.quotas.Quota;
import netapp.servlets.html.AnchorTag;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.FormTag;
import netapp.servlets.html.ImageTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.ScriptTag;
import netapp.servlets.html.SelectTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableHeaderTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.servlets.tree.TreeMenu;
import netapp.servlets.tree.TreeNode;
import netapp.servlets.tree.TreeNodeException;
import netapp.util.Result;
import netapp.util.ResultUnknownException;
import netapp.util.UTF8;

public class QuotaList extends FilerViewRightPaneServlet
{

	Pager _pager = new Pager();

	// Path: relative to web root, like a url.
	public static final String ALERT_IMAGE_PATH =
		"/na_admin/images/alert15x15b.gif";

	/**
	 * The page scripts address the form as document.quotalist, so renaming the form means renaming
	 * it here too.
	 */
	static String FORM_NAME = "quotalist"; // name of the quota list form
	static final String QUOTA_WIZARD = "netapp.fv.volumes.quotas.wizard.QuotaWizard";

	// menu item to view all volumes
	static final String VIEW_ALL_VOLUMES = "All Volumes";
	// name of parameter that specifies a volume to set for viewing
	static final String PARAM_VIEW_VOLUME = "viewVolume";
	// name of parameter that specifies a type to use for viewing;
	// if it's VIEW_ALL_TYPES, don't limit viewing by type; otherwise,
	// view only quotas of this type.
	static final String VIEW_ALL_TYPES = "All Types";
	static final String PARAM_VIEW_TYPE = "viewType";

	// name of the Delete button; when present, the
	// checked quota entries are deleted
	static final String PARAM_DELETE = "delete";

	// name of the Refresh button
	static final String PARAM_REFRESH = "refresh";

	static final String PARAM_VIEW = "view"; // argument from the View button

	// when not blank, the volumes and quotas are
	// not refreshed before listing
	static final String PARAM_NO_REFRESH = "noRefresh";
	// identifies (together with index number) the hidden
	// field holding a quota entry's type
	static final String PARAM_TYPE_PREFIX = "type-";
	// identifies (together with index number) the hidden
	// field holding a quota entry's target
	static final String PARAM_TARGET_PREFIX = "target-";
	// identifies (together with index number) the hidden
	// field holding a quota entry's volume
	static final String PARAM_VOLUME_PREFIX = "volume-";
	// identifies (together with index number) the hidden
	// field holding a quota entry's qtree
	static final String PARAM_QTREE_PREFIX = "qtree-";
	// the prefix for the check box to get an input
	// to delete an entry
	static final String PARAM_BOX_PREFIX = "delete-";
	// name of parameter holding the current page number
	static final String PARAM_PAGE = "page";
	static final int PAGE_SIZE = 15;

	public QuotaList()
	{
		_pager.setPageSize( 15 );
		_pager.setObjects( "Quota Rules" );
	}
	
	/** Viewable object's title */
	public String getTitle()
	{
		return "Edit Quota Rules";
	}

	/** Create a link that brings up the quota wizard. */
	AnchorTag getWizardLink(boolean update, Quota quota)
	{
		AnchorTag link = new AnchorTag();

		String	nodeLink;
		try {
			// When adding, the parameters stay null, so the wizard opens with nothing filled in.
			Hashtable params = null;
			TreeMenu tm = new TreeMenu();
			TreeNode quotaWizardNode =
				tm.getNodeByResource(QUOTA_WIZARD);
			if (update) {
				params = new Hashtable();
				params.put("update", "true");
				if (quota.getVolume() != null) 
					params.put("volume", quota.getVolume());
				if (quota.getQTree() != null)
					params.put("qtree", quota.getQTree());
				if (quota.getType() != null)
					params.put("type",
							   quota.getType());
				if (quota.getTarget() != null)
					params.put("target",
							   URLEncoder.encode(UTF8.UnicodetoUTF8(quota.getTarget())));
			}
			nodeLink = "javascript:";
			nodeLink = nodeLink
				+ quotaWizardNode.getLeafNodeLink(params);
		} catch (TreeNodeException tne) {
			// If the wizard node is not found, the anchor comes back with no href or onClick, so
			// its text shows but does nothing.
			return link;
		}
		// The href of "#" keeps the browser on this page while onClick runs the wizard script.
		link.setHref("#", false);
		link.setAttribute("onClick", nodeLink, false);
		return link;
	}

	/** Create a link that launches the quota add wizard */
	AnchorTag getAddLink()
	{
		return getWizardLink(false, null);
	}

	/** Create a link that launches the quota add wizard, but
	 * with the values of the given quota filled in.
	 */
	AnchorTag getModifyLink(Quota quota)
	{
		return getWizardLink(true, quota);
	}

	/** Add the top controls to the page */
	void addTopLinks( Tag doc )
	{
		Tag center = new Tag( "center" );
		TableTag table = new TableTag();
		table.setWidth( "100%" );
		TableRowTag tr = table.newRow();
		TableColumnTag td;

		td = tr.newColumn();
		td.setAlign( "center" );
		td.setWidth( "33%" );
		td.setBGColor( "#CECFD6" );
		Tag link = getAddLink();
		link.add( "[Add Quota Rule]" );
		td.add( link );

		td = tr.newColumn();

		td.setWidth( "33%" );
		td.add( "&nbsp;" );

		td = tr.newColumn();
		td.setWidth( "33%" );

		td.add( "&nbsp;" );

		doc.add( table );
		return;
	}

	/** Add the volume and type select tags to the page. */
	void addViewSelect( FormTag doc )
	{
		Tag center = new Tag( "center" );
		TableTag table = new TableTag();
		TableRowTag tr;
		Tag td;

		addTypeSelect( table.newRow() );

		tr = table.newRow();

		addVolumeSelect( tr );

		td = tr.newColumn();
		InputTag ip = new InputTag( "submit", PARAM_VIEW );
		ip.setValue( "View" );
		ip.setAttribute("onClick","javascript:viewPage();");
		td.add( ip );

		center.add( table );
		doc.add( center );

		// The field is blank by default, so Refresh and Delete submissions reload volumes and
		// quotas. The page scripts set it to "true" before they submit, to reuse the cached data.
		doc.addHidden(PARAM_NO_REFRESH, "");

	}

	/** Add the quota type selector. */
	void addTypeSelect( TableRowTag tr )
	{
		String[] types = { "user",
						   "group",
						   "tree",
						   "errors" };
		int i;
		SelectTag select;
		TableColumnTag td;

		td = tr.newColumn();
		td.add( "View Quota Type" );
		td.setAlign( "right" );

		select = new SelectTag( PARAM_VIEW_TYPE );

		// The "All Types" option comes first and is never marked selected, so the browser shows it
		// when no type matches _viewType.
		select.addOption( VIEW_ALL_TYPES );

		for (i=0; i<types.length; i++)
			select.addOption( types[i], types[i].equals(_viewType) );

		td = tr.newColumn();
		td.add(select);
	}

	/** Add the volume selector tag */
	void addVolumeSelect(TableRowTag tr)
	{
		SelectTag select;
		TableColumnTag td;

		td = tr.newColumn();
		td.add("View Volume");
		td.setAlign("right");
		select = new SelectTag( PARAM_VIEW_VOLUME );

		select.addOption( VIEW_ALL_VOLUMES );

		for ( String s : (Set<String>) _volumes )
		{
			select.addOption( s, s.equals(_viewVolume) );
		}

		td = tr.newColumn();
		td.add(select);
	}

	/** Create an anchor that reopens quota modification
	 * for a particular target.
	 */
	AnchorTag targetLink(String target)
	{
		AnchorTag at = new AnchorTag();
		at.setHref( "netapp.fv.volumes.quotas.QuotaModify" );
		at.add(target);

		return at;
	}

	/** Make a new table column tag that will result
	 * in items that appear in its <TD> will be
	 * centered
	 */
	TableColumnTag centerTD(TableRowTag tr)
	{
		TableColumnTag td = tr.newColumn();

		td.setAlign("center");

		return td;
	}

	/** Create a check box to delete an entry. */
	Tag	checkBox(Quota quota, int index)
	{
		// The suffix is the same index used for the hidden fields in addQuotaNamesToForm, which
		// deleteEntries uses to rebuild the quota.
		String name = PARAM_BOX_PREFIX + index;
		InputTag cb = new InputTag("checkbox", name);

		return cb;
	}

	/** Add the current page number to the form. */
	void addPageToForm(FormTag doc)
	{
		doc.addHidden(PARAM_PAGE,
					  Integer.toString(_pager.getPage()));
		doc.add("\n");
	}

	/** Figure out how many quota rules are viewable
	 * (i.e. how many are not filtered out)
	 */
	void totalViewable()
	{
		Iterator qi = _quotas.iterator();
		int i = 0;

		// This uses the same filter as addQuotaRows, so the pager counts only rows that can be
		// shown. It replaces the total-quota size set in getInfo.
		for (_totalViewable = 0; qi.hasNext(); i++) {
			Quota quota = (Quota)qi.next();

			if (!isOnList(quota))
				continue;

			_totalViewable++;
		}

		_pager.setSize(_totalViewable);
	}

	/** Add the parameters that identify a quota to the
	 * current form.
	 */
	void addQuotaNamesToForm( FormTag doc, Quota quota, int index )
	{
		doc.addHidden(PARAM_VOLUME_PREFIX + index,
					  quota.getVolume(), true);
		doc.add("\n");
		doc.addHidden(PARAM_QTREE_PREFIX + index,
					  quota.getQTree(), true);
		doc.add("\n");
		doc.addHidden(PARAM_TARGET_PREFIX + index,
					  quota.getTarget(), true);
		doc.add("\n");
		doc.addHidden(PARAM_TYPE_PREFIX + index,
					  quota.getType(), true);
		doc.add("\n");
	}

	/** Return true if a quota is on the list to be viewed.
	 * A quota is on the list if is is the selected vol
	 * and it matches the type, all, or there are errors.
	 */
	boolean	isOnList( Quota q )
	{
		// This relies on getInfo having set _viewVolume and _viewType. The type "errors" selects
		// rules that carry an error, whatever their quota type.
		if (!_viewAllVolumes && !_viewVolume.equals(q.getVolume())) 
			return false;

		if (!_viewAllQuotaTypes) {
			if (_viewType.equals("errors")) {
				if (q.getError() == null)
					return false;
			} else {
				if (!_viewType.equals(q.getType()))
					return false;
			}
		}

		return true;
	}

	/** Add a data item to the doc. */
	void addItem(TableColumnTag td, Quota quota, String item)
	{
		if (isNullOrBlank(item)) {
			td.add("&nbsp;");
			return;
		}
		
		// The placeholders "*" and "-" are shown as plain text, without a modify link.
		if (item.equals("*") || item.equals("-")) {
			td.add(item);
			return;
		}

		AnchorTag at = getModifyLink(quota);
		// Other values are SGML-escaped and link to the wizard with this quota filled in.
		at.add(UTF8.UnicodetoSGML(item));

		td.add(at);
	}
	
	String escapeNewlines(String s)
	{
		StringBuffer buf = new StringBuffer();
		
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			
			if (c == '\n')
				buf.append(" ");
			else
				buf.append(c);
		}
		
		return buf.toString();
	}
	
	String escapeSingleQuotes(String s)
	{
		StringBuffer buf = new StringBuffer();
		
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			
			if (c == '\'')
				buf.append("\\\'");
			else
				buf.append(c);
		}
		
		return buf.toString();
	}
	/** Create a tag that clicking on will popup an
	 * alert box with the given text.
	 */
	AnchorTag alertLink(String text, Tag item)
	{
		AnchorTag tag = new AnchorTag();
		
		// A single quote becomes \' and a newline becomes a space, so the text stays one
		// JavaScript string literal. For example, can't plus a newline plus go becomes can\'t go.
		text = escapeNewlines(escapeSingleQuotes(text));
		tag.setHref("javascript:alert('" + text + "');", false);
		tag.add(item);
				
		return tag;
	}

	/** Iterate through the quotas, and create a row for each quota. */
	void addQuotaRows( DFMTableTag table, FormTag form )
	{
		Iterator qi = _quotas.iterator();
		int i, j;
		
		// i counts every quota and names the form fields. j counts only filtered quotas and drives
		// paging. Row names therefore stay tied to a quota even when filters hide earlier rows.
		for (i = 0, j = 0; qi.hasNext(); ) {
			i++;
			Quota	quota = (Quota)qi.next();

			if (!isOnList(quota))
				continue;

			j++;

			if (!_pager.isDisplayed(j))
				continue;

			// Details are filled in only for rows on the displayed page.
			quota.fill();
			addQuotaNamesToForm(form, quota, i);

			DFMTableRowTag tr = table.tr();
			TableColumnTag td = centerTD(tr);

			String icon = "&nbsp;";
			
			if (quota.getError() != null) {
				ImageTag iconImage = new ImageTag();
				
				iconImage.setSource(ALERT_IMAGE_PATH);
				iconImage.setAlt(escapeNewlines(quota.getError()));

				td.add(alertLink(quota.getError(), iconImage));
			} else {
				td.add("&nbsp;");
			}

			td = centerTD(tr);
			td.add(checkBox(quota, i));
			addItem(centerTD(tr), quota, quota.getVolume());
			addItem(centerTD(tr), quota, quota.getQTreeForDisplay());
			addItem(centerTD(tr), quota, quota.getType());
			addItem(centerTD(tr), quota, quota.getTargetForDisplay());
			addItem(centerTD(tr), quota, quota.getDiskSoftLimit().getLimit());
			addItem(centerTD(tr), quota, quota.getDiskHardLimit().getLimit());
			addItem(centerTD(tr), quota, quota.getThresholdLimit().getLimit());
			addItem(centerTD(tr), quota, quota.getFileSoftLimit().getLimit());
			addItem(centerTD(tr), quota, quota.getFileHardLimit().getLimit());
		}

	}

	/** Make a table of quota entries, using the check box
	 * tags as the deletion tags.
	 */
	DFMTableTag getQuotaList( FormTag form )
	{
		DFMTableTag quotaTable = new DFMTableTag();
		quotaTable.setWidth("100%");
		TableHeaderTag th;

		DFMTableRowTag header = quotaTable.trHeader();
		// Error indicator column
		th = header.th();
		// Single columns span both header rows. Disk Space Limit and Files Limit each span two
		// columns, which the four Soft and Hard cells below fill.
		th.setRowSpan(2);
		th.setWidth("20");
		th.setAlign("center");

		if (Quota.hasErrors()) {
			ImageTag iconImage = new ImageTag(ALERT_IMAGE_PATH);
			iconImage.setAlt("At least one rule has an error");

			// The header icon reloads the list showing only rules with errors, without a refresh.
			Tag link = new AnchorTag("javascript:showQuotaErrors();");
			link.add(iconImage);

			th.add(link);
		} else {
			th.add("&nbsp;&nbsp;");
		}

		th = header.th();
		th.setRowSpan(2);
		th.add( "&nbsp;&nbsp;" );

		th = header.th();
		th.setAlign("center");
		th.setRowSpan(2);
		th.add( "<b>Volume</b>" );
		th = header.th();
		th.setAlign("center");
		th.setRowSpan(2);
		th.add( "<b>QTree</b>" );
		th = header.th();
		th.setAlign("center");
		th.setRowSpan(2);
		th.add( "<b>Type</b>" );
		th = header.th();
		th.setAlign("center");
		th.setRowSpan(2);
		th.add( "<b>User&nbsp;/<br>Group</b>" );
		th = header.th();
		th.setAlign("center");
		th.setColSpan(2);
		th.add( "<b>Disk&nbsp;Space&nbsp;Limit</b>" );
		th = header.th();
		th.setAlign("center");
		th.setRowSpan(2);
		th.add( "<b>Threshold</b>" );
		th = header.th();
		th.setAlign("center");
		th.setColSpan(2);
		th.add( "<b>Files&nbsp;Limit</b>" );

		header = quotaTable.tr();

		th = header.th();
		th.setAlign("center");
		th.add( "<b>Soft</b>" );
		th = header.th();
		th.setAlign("center");
		th.add( "<b>Hard</b>" );
		th = header.th();
		th.setAlign("center");
		th.add( "<b>Soft</b>" );
		th = header.th();
		th.setAlign("center");
		th.add( "<b>Hard</b>" );

		addQuotaRows(quotaTable, form);

		return quotaTable;
	}

	/** Add the buttons to do miscellaneous things: delete entry and refresh */
	void addButtons( Tag doc )
	{
		TableTag table = new TableTag();
		table.setWidth( "100%" );
		table.setCellpadding( "5" );

		doc.add(table);

		TableRowTag tr = table.newRow();
		TableColumnTag td;

		td = tr.newColumn();
		td.add(FilerViewServlet.getSelectAllTag( QuotaList.FORM_NAME ));

		td = tr.newColumn();
		td.setAlign("right");
		InputTag ok = new InputTag( "submit", PARAM_DELETE );
		ok.setValue( "Delete" );
		ok.setConfirm( "Delete Selected Quota Rules?" );
		td.add(ok);

		tr = table.newRow();
		td = tr.newColumn();
		td.setAlign("left");
		td.add(_pager.getObjectTag());
		td = tr.newColumn();
		td.setAlign("right");
		td.add(_pager.getPageTag(false));

		doc.add( "<p>\n" );

		InputTag refresh = new InputTag( "submit", PARAM_REFRESH );
		refresh.setValue( "Refresh" );

		doc.add( refresh );
	}

	Result deleteEntries( HttpServletRequest req )
	{
		Result	result = new Result();

		// The result starts as ok and turns failed if any delete fails or has an unknown status.
		// Every delete is still attempted, and all outputs are appended.
		result.setOk();

		Hashtable	deleters = getPrefixParameters( req,
													PARAM_BOX_PREFIX );

		// With no box checked, nothing is deleted and the result is failed.
		if ( deleters.size() == 0 ) {
			result.setFailed();
			result.append("No entries selected.");
			return result;
		}

		// The keys are sorted as strings, so delete-10 is handled before delete-2.
		TreeSet deloutnums = new TreeSet( deleters.keySet() );
		Iterator ei = deloutnums.iterator();

		for ( ; ei.hasNext(); ) {
			String className = (String) ei.next();

			className = className.substring( PARAM_BOX_PREFIX.length() );

			// A box name whose suffix is not a number throws NumberFormatException out of this
			// method.
			int outnum = Integer.parseInt( className );
			
			String target =
				req.getParameter(PARAM_TARGET_PREFIX + outnum);
			String type =
				req.getParameter(PARAM_TYPE_PREFIX + outnum);
			String volume =
				req.getParameter(PARAM_VOLUME_PREFIX + outnum);
			String qtree =
				req.getParameter(PARAM_QTREE_PREFIX + outnum);

			Quota quota = new Quota();

			quota.setTarget(target);
			quota.setType(type);
			quota.setVolume(volume);
			quota.setQTree(qtree);

			Result r = quota.delete();

			result.append(r.getOutput());
			// An unknown status is counted as a failure.
			try {
				if (!r.isOk())
					result.setFailed();
			} catch (ResultUnknownException rue) {
				result.setFailed();
			}
		}

		return result;
	}

	protected String contentType()
	{
		return "text/html; charset=UTF-8";
	}

	Set	_volumes;
	Set	_quotas;
	String	_viewVolume;
	boolean	_viewAllVolumes = true;
	String	_viewType;
	boolean	_viewAllQuotaTypes = true;
	int	_totalViewable;

	// Fetch the quotas and set views, if requested.
	void getInfo(HttpServletRequest req) throws IOException
	{

		boolean refresh = true;

		// Any non-blank value skips the reload of volumes and quotas.
		if (!isNullOrBlank(req.getParameter(PARAM_NO_REFRESH)))
			refresh = false;

		Volume.refresh(refresh);

		_volumes = Volume.getVolumeNames();

		Quota.refresh(refresh);

		_quotas = Quota.getQuotas(true);

		_pager.setSize(_quotas.size());
		
		String pageParam = req.getParameter(PARAM_PAGE);

		try {
			// A missing or non-numeric page parameter makes parseInt throw, so the list falls back
			// to page 1.
			_pager.setPage(Integer.parseInt(pageParam));
		} catch (Exception e) {
			_pager.setPage(1);
		}

		_viewVolume = req.getParameter( PARAM_VIEW_VOLUME );

		if ( isNullOrBlank( _viewVolume ) )
			_viewVolume = VIEW_ALL_VOLUMES;

		_viewType = req.getParameter( PARAM_VIEW_TYPE );

		if ( isNullOrBlank( _viewType ) )
			_viewType = VIEW_ALL_TYPES;

		// The menu labels "All Types" and "All Volumes" double as the no-filter values.
		_viewAllQuotaTypes = _viewType.equals( VIEW_ALL_TYPES );
		_viewAllVolumes = _viewVolume.equals( VIEW_ALL_VOLUMES );

		// This must run after the view fields are set, because isOnList reads them.
		totalViewable();
	}

	/** Add the page's JavaScript helper functions to the script. */
	public ScriptTag getScript(HttpServletRequest req, HttpServletResponse res)
	{
		ScriptTag script = super.getScript( req, res );

		script.add( "function setChecked(theform,checked,prefix) {\n" +
					"  for ( i = 0 ; i < theform.elements.length; i++ ) {\n" +
					"    // if this element is a checkbox, and it begins\n" +
					"    // with prefix (if prefix is given), set it to checked\n" +
					"    if ( (theform.elements[i].type == \"checkbox\") &&\n" +
					"         ((prefix == null) || (theform.elements[i].name.indexOf(prefix) == 0)) ) {\n" +
					"      theform.elements[i].checked = checked;\n" +
					"    }\n" +
					"  }\n" +
					"}\n" );

	    /* Helper to open a popup window. */
		script.add("\n");
		script.add("function popupwin(str, params) {\n");
		script.add("var d = new Date();\n");
		// The window name comes from the time without padding, so 9:05:07 gives "new957".
		script.add("var nm = \"new\"+d.getHours()+d.getMinutes()+d.getSeconds();\n");
		script.add("var w = window.open(str, nm, params);\n");
		// The popup can reach this page through mainWin.
		script.add("w.mainWin = this;\n");
		script.add("w.focus();\n");
		script.add("}\n");
		
		// This sets the type select to "errors" and submits without a refresh, so it shows only
		// rules with errors.
		script.add("function showQuotaErrors() {\n" +
				   "  document." + FORM_NAME +"."+ PARAM_VIEW_TYPE
				   + ".value" +
				   " = \"errors\";\n"
				   + "  document." + FORM_NAME + "." + PARAM_NO_REFRESH
				   + ".value" + " = \"true\";\n"
				   + "  document." + FORM_NAME + ".submit();\n"
				   + "}\n" + "\n" );

		// The page number goes into the hidden page field written by addPageToForm.
		script.add("function showPageNumber(page) {\n"
				   	+ "  document." + FORM_NAME + "." + PARAM_PAGE
				   	+ ".value" + " = page;\n"
				   	+ "  document." + FORM_NAME + "." + PARAM_NO_REFRESH
				   	+ ".value" + " = \"true\";\n"
				   	+ "  document." + FORM_NAME + ".submit();\n"
				   	+ "}\n"
				   	+ "\n" );

		script.add("function showAllPages() {\n"
				   	+ "  document." + FORM_NAME + "." + PARAM_NO_REFRESH
				   	+ ".value" + " = \"true\";\n"
				   	+ "  document." + FORM_NAME + ".submit();\n"
				   	+ "}\n"
				   	+ "\n" );

		script.add("function viewPage() {\n"
				   + "  document." + FORM_NAME + "." + PARAM_NO_REFRESH
				   + ".value" + " = \"true\";\n"
				   + "  document." + FORM_NAME + ".submit();\n"
				   + "}\n" + "\n");

		return script;
	}


	/** The handler for the quota list page. */
	public BodyTag getBody( HttpServletRequest req, HttpServletResponse res )
	{
		BodyTag doc = super.getBody(req, res);

		Result result  = null;

		String delete = req.getParameter( PARAM_DELETE );

		// Deletion runs before getInfo, so the list that follows is reloaded and no longer shows
		// the deleted rules.
		if ( !isNullOrBlank(delete) )
			result = deleteEntries(req);

		try {
			getInfo( req );
		} catch (Exception e) {
			// If fetching fails, only the error is shown, and any delete result is not displayed.
			doc.add(getErrorTag(e));
			return doc;
		}

		if ( result != null )
			addResult( doc, result );

		addTopLinks( doc );

		doc.add( "<p>\n" );

		// The form posts back to this servlet.
		FormTag form = new FormTag(getResource());
		form.setName(FORM_NAME);
		doc.add( form );
		
		addViewSelect( form );

		form.add("<p>\n");

		addPageToForm(form);
				
		DFMTableTag quotaList = getQuotaList( form );

		Tag center = new Tag( "center" );
		form.add( center );
		center.add( quotaList );

		addButtons( center );

		return doc;
	}
}
