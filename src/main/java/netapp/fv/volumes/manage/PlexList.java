/*
 * Lists every plex of each mirrored aggregate in a checkbox table and applies the online, offline,
 * destroy or split operation picked by a submit button to the checked plexes. getBody drives each
 * request: it refreshes aggregate data, runs any requested operation through operateOnEntries and
 * operateOnPlex, reloads, then builds the form with addPlexes and addButtons. Checkbox box-N and
 * hidden field plex-N are written with the same counter N, and that shared number is how a
 * submitted box is mapped back to a plex name. The pager total is set in addPlexes and read in
 * addButtons, so the table must be built first.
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
import netapp.fv.servlets.FilerViewServlet;
import netapp.fv.util.Pager;
import netapp.fv.volumes.Aggregate;
import netapp.fv.volumes.Plex;
import netapp.servlets.html.AnchorTag;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.FormTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.ScriptTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.util.Result;

public class PlexList extends FilerViewRightPaneServlet {

  // Form name and parameter names
  public static final String FORM_NAME = "plexlist";
  public static final String PARAM_STOR_CONT = "storageContainer";
  /**
   * All four operation buttons share this parameter name, and the pressed button sends its value;
   * operateOnPlex compares that value with the literals Online, Offline, Destroy and Split, which
   * equal the constants below.
   */
  public static final String PARAM_OPERATION = "plexOp";
  public static final String PARAM_ONLINE = "Online";
  public static final String PARAM_OFFLINE = "Offline";
  public static final String PARAM_DESTROY = "Destroy";
  public static final String PARAM_SPLIT = "Split";
  /**
   * Refresh is a separate parameter rather than a plexOp value, so pressing it runs no operation
   * and only redraws the freshly loaded table.
   */
  public static final String PARAM_REFRESH = "Refresh";
  /**
   * Prefixes are joined with the row counter: box-3 is the checkbox of the third row and plex-3 is
   * its hidden plex name.
   */
  public static final String PARAM_BOX_PREFIX = "box-";
  public static final String PARAM_PLEX_PREFIX = "plex-";

  // Info pages
  public static final String INFO_PAGE = "netapp.fv.volumes.manage.AggregateInfo";

  public static final String OFFLINE_VALUE = "-";

  // Page management
  Pager _pager = new Pager();

  /** Creates new PlexList */
  public PlexList() {
    // One page holds up to 1000 plexes.
    _pager.setPageSize(1000);
    _pager.setObjects("Plexes");
  }

  public String getTitle() {
    return "Manage Plexes";
  }

  /**
   * The checkbox is named with the row number, and addPlexNameToForm writes its hidden partner
   * with the same number.
   */
  Tag checkBox(int num) {
    String name = PARAM_BOX_PREFIX + num;
    return new InputTag("checkbox", name);
  }

  /**
   * Builds a link to the aggregate info page, with the aggregate name appended as given as the
   * storageContainer query value.
   */
  AnchorTag getInfoLink(Aggregate cont) {
    String href = INFO_PAGE + "?" +
	          PARAM_STOR_CONT + "=" + cont.getName();
    return new AnchorTag(href);
  }

  //
  // Add a table of all plexes of mirrored aggregates
  //
  void addPlexes(FormTag form) {
    DFMTableTag table = new DFMTableTag(false);
    table.setBorder("0");
    table.setWidth("100%");

    // Header
    DFMTableRowTag tr = table.trHeader();
    tr.th().add("&nbsp;");
    tr.th().add("Aggregate Name");
    tr.th().add("Plex Name");
    tr.th().add("Status");

    // Normal rows
    TreeSet aggrs = null;
    // If the aggregate list cannot be read, no table is added to the form and the pager size is
    // left unchanged.
    try {
      aggrs = Aggregate.getAggregates();
    } catch ( IOException e ) { return; }
    Aggregate aggr;
    int count = 0;
    for (Iterator iter = aggrs.iterator(); iter.hasNext();) {
      aggr = (Aggregate) iter.next();

      // Plexes of aggregates that are not mirrored are left out of the list.
      if ( !aggr.isMirrored() ) continue;

      for (Iterator iterPlex = aggr.getPlexes().iterator();
	   iterPlex.hasNext();) {
        // count is incremented before use, so numbering starts at 1 and continues across all
        // aggregates instead of restarting for each one.
        count++;
        Plex plex = (Plex) iterPlex.next();
        boolean online = plex.isOnline();

        // Hidden field with name
        addPlexNameToForm(form, plex, count);

        //
        // Create row
        //
        DFMTableRowTag row = table.tr((count - 1) % 4 > 1);

        // The flag passed to tr for this row is false for rows 1 and 2 and true for rows 3 and 4,
        // then the pattern repeats; row 5 gives (5-1)%4 = 0, which is not above 1.
        row.td().add(checkBox(count));

        // The aggregate name cell links to that aggregate's info page.
        Tag td = row.td();
        Tag link = getInfoLink(aggr);
        link.add(aggr.getName());
        td.add(link);

        row.td().add(plex.getName());
        row.td().add(plex.getState());
      }
    }

    form.add(table);

    // The total number of listed plexes, which the pager reports in addButtons.
    _pager.setSize(count);
  }

  /**
   * The hidden field plex-N holds the plex name so that operateOnEntries can recover it from
   * checkbox box-N.
   */
  void addPlexNameToForm(FormTag form, Plex plex, int num) {
    String name = PlexList.PARAM_PLEX_PREFIX + num;
    form.addHidden(name, plex.getName(), true);
    form.add( "\n" );
  }

  //
  // Perform appropriate operation on specified plex
  //
  Result operateOnPlex(String name, String operation) {
    // The name comes from the hidden form field, so it is looked up again in the aggregate data
    // refreshed for this request.
    Plex plex = Aggregate.getPlexByName(name);
    if ( plex == null ) {
      Result res = new Result();
      res.setFailed();
      // The request text is escaped because the message is rendered into the page.
      res.append("Unknown plex: " + escapeHtml(name) + "\n");
      return res;
    }

    //
    // Execute operation
    //
    if ("Online".equals(operation)) {
      // Each matched operation returns the plex call's Result directly.
      return plex.online();
    }

    if ("Offline".equals(operation)) {
      return plex.offline();
    }

    if ( "Destroy".equals(operation)) {
      return plex.destroy();
    }

    if ( "Split".equals(operation)) {
      return plex.split();
    }

    //
    // Unknown operation
    //
    Result res = new Result();
    // Any operation name outside the four gets a failed Result that names it.
    res.setFailed();
    res.append("Unknown operation requested: " + escapeHtml(operation) + "\n");
    return res;
  }

  /**
   * Replaces the five HTML-special characters with entities, so a<b becomes a&lt;b; a null input
   * returns null.
   */
  private static String escapeHtml(String s) {
    if (s == null) return null;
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

  //
  // Perform requested operation on all currently selected plexes
  //
  Result operateOnEntries(HttpServletRequest req) {
    // The result starts as OK, and each selected plex's Result is merged into it.
    Result res = new Result();
    res.setOk();

    // Find get all selected boxes
    Hashtable entries = getPrefixParameters(req, PARAM_BOX_PREFIX);
    // When no checkbox was submitted, nothing is attempted and a failed Result is returned.
    if ( entries.size() == 0 ) {
      res.setFailed();
      res.append( "No entries selected.\n" );
      return res;
    }

    // Get requested operation
    String op = req.getParameter(PARAM_OPERATION);

    // Create sorted set of selected entries
    TreeSet userOrder = new TreeSet(entries.keySet());

    // Handle plexes in sorted order
    for (Iterator iter = userOrder.iterator(); iter.hasNext();) {
      // Keys sort as strings, so box-10 comes before box-2; a suffix that is not a number makes
      // parseInt throw NumberFormatException.
      String userCheckBox = (String) iter.next();

      // Extract plex number
      int plexNum = Integer.parseInt(userCheckBox
	                             .substring(PARAM_BOX_PREFIX.length()));

      // Extract name from that number
      String plexName = req.getParameter(PARAM_PLEX_PREFIX + plexNum);

      // Operate on this plex
      res.merge(operateOnPlex(plexName, op));
    }

    // The loop does not stop at a failing plex, so every selected plex is attempted.
    return res;
  }

  //
  // Add Select-All, operation, paging and refresh controls:
  void addButtons(Tag parent) {
    TableTag table = new TableTag();
    table.setBorder("0");
    table.setWidth("100%");
    table.setCellpadding("5");
    parent.add(table);
    TableColumnTag td;
    TableRowTag tr;

    // First row: buttons
    tr = table.newRow();

    td = tr.newColumn();

    // Select-All/Unselect-All:
    td.add(FilerViewServlet.getSelectAllTag(PlexList.FORM_NAME));

    // Online
    td = tr.newColumn();
    td.setAlign("right");
    // The operation buttons differ only in their value and confirmation text; each asks for
    // confirmation before it submits.
    InputTag submit = new InputTag("submit", PARAM_OPERATION);
    submit.setValue(PARAM_ONLINE);
    submit.setConfirm("Online Selected Plex(es)?");
    td.add(submit);

    // Offline
    td = tr.newColumn();
    td.setAlign("right");
    submit = new InputTag("submit", PARAM_OPERATION);
    submit.setValue(PARAM_OFFLINE);
    submit.setConfirm("Offline Selected Plex(es)?");
    td.add(submit);

    // Destroy
    td = tr.newColumn();
    td.setAlign("right");
    submit = new InputTag("submit", PARAM_OPERATION);
    submit.setValue(PARAM_DESTROY);
    submit.setConfirm("Destroy Selected Plex(es)?");
    td.add(submit);

    // Split
    td = tr.newColumn();
    td.setAlign("right");
    submit = new InputTag("submit", PARAM_OPERATION);
    submit.setValue(PARAM_SPLIT);
    submit.setConfirm("Split Selected Plex(es)?");
    td.add(submit);

    // Second row: plex-total, page-selector
    tr = table.newRow();

    // Total plexes
    td = tr.newColumn();
    td.setAlign("left");
    // Shows the total that addPlexes set on the pager.
    td.add(_pager.getObjectTag());

    // Create page-selector
    td = tr.newColumn();
    td.setAlign("right");
    Tag tag = _pager.getPageTag(false);
    td.add(tag);

    parent.add( "<p>\n" );

    // Refresh
    submit = new InputTag("submit", PARAM_REFRESH);
    submit.setValue(PARAM_REFRESH);
    parent.add(submit);
  }

  /**
   * Adds two functions to the base script. setChecked ticks or clears every checkbox whose name
   * starts with prefix, or all checkboxes when prefix is null. popupwin opens a window named from
   * the current hour, minute and second, so calls made in different seconds get separate windows.
   */
  public ScriptTag getScript(HttpServletRequest req, HttpServletResponse res) {
    ScriptTag script = super.getScript(req, res);

    script.add(
        "function setChecked(theform,checked,prefix) {\n" +
        "  for ( i = 0 ; i < theform.elements.length; i++ ) {\n" +
        "    // if this element is a checkbox, and it begins\n" +
        "    // with prefix (if prefix is given), set it to checked\n" +
        "    if ( (theform.elements[i].type == \"checkbox\") &&\n" +
        "         ((prefix == null) || (theform.elements[i].name.indexOf(prefix) == 0)) ) {\n" +
        "      theform.elements[i].checked = checked;\n" +
        "    }\n" +
        "  }\n" +
          "}\n" );

    script.add( "\n" );

    script.add( "function popupwin(str, params) {\n" +
		"var d = new Date();\n" +
		"var nm = \"new\"+d.getHours()+d.getMinutes()+d.getSeconds();\n" +
		"var w = window.open(str, nm, params);\n" +
		"w.mainWin = this;\n" +
		"w.focus();\n" +
	        "}\n" );

    return script;
  }

  /** Reload all aggregate info */
  void getInfo(HttpServletRequest req) throws IOException {
    // Reloads aggregate data; the request itself is not read.
    Aggregate.refresh(true);
  }

  public BodyTag getBody(HttpServletRequest req, HttpServletResponse res) {
    BodyTag body = super.getBody(req, res);
    // Load in info:
    try {
      // If loading fails, only the error is shown and no form is built.
      getInfo(req);
    } catch (Exception e) {
      body.add(FilerViewServlet.getErrorTag(e));
      return body;
    }

    //
    // Exectute updates
    //
    Result updateRes = null;
    // Updates run only for a non-blank plexOp, which only the four operation buttons send.
    if (!FilerViewServlet.isNullOrBlank(req.getParameter(PARAM_OPERATION))) {
      updateRes = operateOnEntries(req);
    }

    // After an operation the data is read again so the table shows the new plex states.
    if (updateRes != null) {
      addResult(body, updateRes);

      // Reload all data
      try { getInfo(req); } catch ( Exception e ) {
        body.add(FilerViewServlet.getErrorTag(e));
        return body;
      }
    }

    Tag center = new Tag("center");
    body.add(center);

    FormTag form = new FormTag(getResource());
    center.add(form);
    form.setName(FORM_NAME);

    // Plexes are added before the buttons so the pager size is set before addButtons reads it.
    addPlexes(form);

    addButtons(form);

    return body;
  }
}
