/*
 * Shows every attached DAFS interface as a checkbox row inside one named form, along with the
 * service's running status, an Attach link, Select/Unselect All links, and Detach and Refresh
 * buttons. `getBody` first handles a Detach submission. `update` passes each checked logical name
 * to `DAFSServer.detach` and gathers the outcomes into one `Result`. The form is then rebuilt from
 * the server's current interface list. `getScript` emits the `setChecked` and `confirmCheckboxes`
 * JavaScript functions that the Select All links and the Detach button rely on. Those links and
 * that button find the form through `FORM_REFERENCE`.
 */
package netapp.fv.dafs.services;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.dafs.util.AttachedInterface;
import netapp.fv.dafs.util.DAFSServer;
import netapp.fv.servlets.FilerViewRightPaneServlet;
import netapp.fv.servlets.FilerViewServlet;
import netapp.servlets.html.AnchorTag;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.FormTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.ScriptTag;
import netapp.servlets.html.SimpleInputTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.util.Credentials;
import netapp.util.Result;
import netapp.util.ResultUnknownException;

public class ShowServices extends FilerViewRightPaneServlet {

  private static final String FORM_NAME = "services_form";
  /**
   * Must stay `document.` followed by `FORM_NAME`, because the emitted JavaScript finds the form
   * through this expression.
   */
  private static final String FORM_REFERENCE = "document.services_form";

  private static final String ATTACH_URL =
      "/servlets/netapp.fv.dafs.services.AttachInterface";

  /**
   * Computed once when the class loads; the two URLs differ only in the checked flag passed to
   * `setChecked`.
   */
  private static final String SELECT_ALL_URL =
    FilerViewServlet.getSetCheckedURL ( FORM_REFERENCE, true );
  private static final String UNSELECT_ALL_URL =
    FilerViewServlet.getSetCheckedURL ( FORM_REFERENCE, false );

  private static final String  UPDATE_BUTTON = "Update";
  private static final String  REFRESH = "Refresh";
  private static final String  DETACH  = "Detach";

  private static final String  HEADER_ROW_BGCOLOR = "#DDDDFF";
  private static final String  IFACE_ROW_BGCOLOR  = "#DDFFDD";
  private static final String  LINK_CELL_BGCOLOR  = "#COCOCO";

  /**
   * Every row checkbox shares this name, so `getParameterValues` returns all the checked logical
   * names in one array.
   */
  private static final String  SELECTED_IFACES = "iface";

  private static final String  YES = "yes";
  private static final String  NO  = "no";

  public String getTitle () {
    return "Manage Interfaces";
  }

  // build table row containing headers
  private TableRowTag getInterfaceTableHeaderRow () {
    TableRowTag row = new TableRowTag();

    // checkboxes
    TableColumnTag col = new TableColumnTag();
    col.setWidth("3%");
    col.setAlign("center");
    col.setBGColor(HEADER_ROW_BGCOLOR);
    col.add("&nbsp;");
    row.add(col);

    // logical name
    col = new TableColumnTag();
    col.setWidth("13%");
    col.setAlign("center");
    col.setBGColor(HEADER_ROW_BGCOLOR);
    col.add("<b>Name</b>");
    row.add(col);

    // device
    col = new TableColumnTag();
    col.setWidth("13%");
    col.setAlign("center");
    col.setBGColor(HEADER_ROW_BGCOLOR);
    col.add("<b>Device</b>");
    row.add(col);

    // active?
    col = new TableColumnTag();
    col.setWidth("13%");
    col.setAlign("center");
    col.setBGColor(HEADER_ROW_BGCOLOR);
    col.add("<b>Active</b>");
    row.add(col);

    // listening address
    col = new TableColumnTag();
    col.setWidth("19%");
    col.setAlign("center");
    col.setBGColor(HEADER_ROW_BGCOLOR);
    col.add("<b>Listen Address</b>");
    row.add(col);

    // checksums enabled?
    col = new TableColumnTag();
    col.setWidth("13%");
    col.setAlign("center");
    col.setBGColor(HEADER_ROW_BGCOLOR);
    col.add("<b>Checksums Enabled</b>");
    row.add(col);

    // number of daemons
    col = new TableColumnTag();
    col.setWidth("13%");
    col.setAlign("center");
    col.setBGColor(HEADER_ROW_BGCOLOR);
    col.add("<b>Request Daemons</b>");
    row.add(col);

    // partner
    col = new TableColumnTag();
    col.setWidth("13%");
    col.setAlign("center");
    col.setBGColor(HEADER_ROW_BGCOLOR);
    col.add("<b>Partner Interface</b>");
    row.add(col);

    return row;
  }

  /**
   * The checkbox value is the logical name, which `update` later passes unchanged to
   * `DAFSServer.detach`. Boolean fields render as "yes" or "no", and the daemon count renders as a
   * decimal string.
   */
  private TableRowTag getInterfaceRow ( AttachedInterface ai ) {
    String logicalName = ai.getLogicalName();
    String deviceName  = ai.getDeviceName();
    String listenAddress = ai.getListenAddress();
    boolean checksumsEnabled = ai.checksumsEnabled();
    int numDaemons = ai.getNumServers();
    boolean partner = ai.isPartner();
    boolean active = ai.isActive();

    TableRowTag row = new TableRowTag();

    // checkboxes
    TableColumnTag checkCol = new TableColumnTag();
    checkCol.setWidth("3%");
    checkCol.setAlign("center");
    checkCol.setBGColor(IFACE_ROW_BGCOLOR);
    checkCol.add ( new InputTag("checkbox",SELECTED_IFACES,logicalName) );
    row.add(checkCol);

    // logical name
    TableColumnTag col = new TableColumnTag();
    col.setWidth("13%");
    col.setAlign("center");
    col.setBGColor(IFACE_ROW_BGCOLOR);
    col.add(logicalName);
    row.add(col);

    // device name
    col = new TableColumnTag();
    col.setWidth("13%");
    col.setAlign("center");
    col.setBGColor(IFACE_ROW_BGCOLOR);
    col.add(deviceName);
    row.add(col);

    // is active?
    col = new TableColumnTag();
    col.setWidth("13%");
    col.setAlign("center");
    col.setBGColor(IFACE_ROW_BGCOLOR);
    if ( active ) {
      col.add(YES);
    } else {
      col.add(NO);
    }
    row.add(col);

    // listening address
    col = new TableColumnTag();
    col.setWidth("19%");
    // `nowrap` keeps the listen address on one line inside its 19% column.
    col.setAttribute("nowrap");
    col.setAlign("center");
    col.setBGColor(IFACE_ROW_BGCOLOR);
    col.add(listenAddress);
    row.add(col);

    // checksums enabled?
    col = new TableColumnTag();
    col.setWidth("13%");
    col.setAlign("center");
    col.setBGColor(IFACE_ROW_BGCOLOR);
    if ( checksumsEnabled ) {
      col.add(YES);
    } else {
      col.add(NO);
    }
    row.add(col);

    // number of daemons
    col = new TableColumnTag();
    col.setWidth("13%");
    col.setAlign("center");
    col.setBGColor(IFACE_ROW_BGCOLOR);
    col.add ( Integer.toString( numDaemons ) );
    row.add(col);

    // partner
    col = new TableColumnTag();
    col.setWidth("13%");
    col.setAlign("center");
    col.setBGColor(IFACE_ROW_BGCOLOR);
    if ( partner ) {
      col.add(YES);
    } else {
      col.add(NO);
    }
    row.add(col);

    return row;
  }

  private TableTag getInterfacesTable () {
    // outer table
    TableTag table = new TableTag();
    table.setWidth("100%");

    TableRowTag row = new TableRowTag();
    TableColumnTag col = new TableColumnTag();
    col.setWidth("50%");
    col.setAlign("center");

    // inner table -- actual interface table
    TableTag innerTable = new TableTag();
    innerTable.setWidth("100%");

    innerTable.add ( getInterfaceTableHeaderRow() );

    Iterator interfaces = DAFSServer.getAttachedInterfaces(true).iterator();
    // The `hasNext` check separates an empty list, which produces a single message row, from the
    // normal case of one row per interface in iterator order.
    if ( interfaces.hasNext() ) {
      while ( interfaces.hasNext() ) {
        innerTable.add( getInterfaceRow((AttachedInterface) interfaces.next()) );
      }
    } else {
      // no interfaces attached
      TableRowTag messageRow = new TableRowTag();
      TableColumnTag messageCol = new TableColumnTag();
      // 8 is the number of columns in the header row, so the message spans the full table width.
      messageCol.setColSpan(8);
      messageCol.setBGColor(IFACE_ROW_BGCOLOR);
      messageCol.setAlign("center");
      messageCol.add("<i>No interfaces are currently attached.</i>");
      messageRow.add(messageCol);
      innerTable.add(messageRow);
    }

    // put inner table into outer table
    col.add(innerTable);
    row.add(col);
    table.add(row);

    return table;
  }

  private TableRowTag getTopLinksRow() {
    TableRowTag row = new TableRowTag();

    // first column is status of DAFS
    TableColumnTag col = new TableColumnTag();
    col.setWidth("70%");
    col.setColSpan(2);
    // The status is queried each time the page renders, so a Refresh picks up changes.
    if ( DAFSServer.isRunning() ) {
      col.add ( "The DAFS service is <b>running</b>." );
    } else {
      col.add ( "The DAFS service is <b>not running</b>." );
    }
    row.add(col);

    // second column is actions allowed
    col = new TableColumnTag();
    col.setWidth("30%");
    col.setAlign("center");
    col.setBGColor(LINK_CELL_BGCOLOR);
    Tag anchor = new AnchorTag(ATTACH_URL);
    anchor.add("[&nbsp;Attach Interface&nbsp;]");
    col.add(anchor);
    row.add(col);

    return row;
  }

  // table with DAFS status and Attach Interface link
  private TableTag getTopActionsTable () {
    TableTag table = new TableTag();
    table.setWidth("100%");

    TableRowTag row = new TableRowTag();
    TableColumnTag col = new TableColumnTag();
    col.setWidth("100%");
    col.setAlign("center");

    // inner table
    TableTag innerTable = new TableTag();
    innerTable.setWidth("100%");

    // add links row to inner table
    innerTable.add(getTopLinksRow());

    // add inner table to outer table
    col.add(innerTable);
    row.add(col);

    table.add(row);
    return table;
  }

  private TableRowTag getRefreshButtonRow () {
    TableRowTag row = new TableRowTag();
    TableColumnTag col = new TableColumnTag();
    col.setWidth("100%");
    col.setAlign("center");
    col.setColSpan(2);
    // Submits `Update=Refresh`. `getBody` does nothing for this value except re-render, which
    // reloads the interface list and status.
    col.add ( new InputTag("submit",UPDATE_BUTTON,REFRESH) );
    row.add(col);
    return row;
  }

  // This row is used to point out the fact that you can take various actions
  // on multiple interfaces simultaneously by hitting the "Select All" link,
  // or checking the interfaces you want to do work on individually.
  private TableRowTag getMultiActionRow () {
    TableRowTag row = new TableRowTag();

    // select all / unselect all links
    TableColumnTag col = new TableColumnTag();
    col.setWidth("50%");
    col.setAlign("left");
    Tag font = new Tag("font");
    font.setAttribute("size","-1");
    Tag anchor = new AnchorTag ( SELECT_ALL_URL );
    anchor.add("Select All");
    font.add(anchor);
    font.add(" - ");
    anchor = new AnchorTag( UNSELECT_ALL_URL );
    anchor.add("Unselect All");
    font.add(anchor);
    col.add(font);
    row.add(col);

    // detach button
    col = new TableColumnTag();
    col.setWidth("50%");
    col.setAlign("right");
    // The confirmation wiring runs the `confirmCheckboxes` script. If no box is checked, it alerts
    // the second message and returns false, which cancels the submit; otherwise it asks the user
    // to confirm the first message.
    SimpleInputTag button = new InputTag("submit",UPDATE_BUTTON,DETACH);
    button.setConfirmCheckboxes ( FORM_REFERENCE,
                                  "Are you sure you want to detach\\n" +
                                  "the selected interface(s)?",
                                  "You must select at least\\none " +
                                  "interface to detach.",
                                  "" );
    col.add(button);
    row.add(col);

    return row;
  }

  // table with Detach button, bottom select all links, refresh button, etc
  private TableTag getBottomActionsTable () {
    TableTag table = new TableTag();
    table.setWidth("100%");

    TableRowTag row = new TableRowTag();
    TableColumnTag col = new TableColumnTag();
    col.setWidth("50%");
    col.setAlign("center");

    // inner table
    TableTag innerTable = new TableTag();
    innerTable.setWidth("100%");

    // add button rows to inner table
    innerTable.add(getMultiActionRow());
    innerTable.add(getRefreshButtonRow());

    // add inner table to outer table
    col.add(innerTable);
    row.add(col);

    table.add(row);
    return table;
  }

  private FormTag getForm () {
    // Posts back to this servlet; the name lets the scripts and `FORM_REFERENCE` locate the form.
    FormTag form = new FormTag(getURL());
    form.setName(FORM_NAME);

    TableTag table = new TableTag();
    table.setWidth("100%");

    TableRowTag row = new TableRowTag();
    TableColumnTag col = new TableColumnTag();

    col.add ( getTopActionsTable() );
    col.add ( getInterfacesTable() );
    col.add ( getBottomActionsTable() );

    row.add(col);
    table.add(row);

    form.add(table);

    return form;
  }

  // check for detach parameters
  private Result update ( HttpServletRequest request ) {
    // Starts as success and is set to failed on any error. The loop does not stop at a failure, so
    // every checked interface is attempted. For example, with "a" succeeding and "b" failing with
    // output "busy", the messages are "Detached interface a." then "Unable to detach interface b:
    // busy", and the overall result is failed.
    Result allResults = new Result(true);

    // get array of iface names checked
    String[] ifaceNames = request.getParameterValues(SELECTED_IFACES);
    // The request carries no checked boxes, so the method fails before any detach call is made.
    if ( ifaceNames == null ) {
      allResults.append(
        "You attempted to detach an interface, but did not select one\n" +
        "or more interfaces to detach.");
      allResults.setFailed();
      return allResults;
    }

    // detach interfaces
    for ( int i = 0 ; i < ifaceNames.length ; i++ ) {
      String ifaceName = ifaceNames[i];
      Result result = DAFSServer.detach( ifaceName, new Credentials(request) );
      // `isFailed` or `getOutput` can throw `ResultUnknownException`. Catching it per interface
      // records that one as failed and lets the loop continue with the rest.
      try {
        if ( result.isFailed() ) {
          allResults.setFailed();
          String msg = "Unable to detach interface " + ifaceName;
          String outputStr = result.getOutput();
          // Blank server output yields just a full stop; otherwise the output is appended after a
          // colon.
          if ( isNullOrBlank( outputStr ) ) {
            msg = msg + ".\n";
          } else {
            msg = msg + ": " + outputStr + "\n";
          }
          allResults.append(msg);
        } else {
          allResults.append("Detached interface " + ifaceName + ".\n");
        }
      } catch ( ResultUnknownException e ) {
        allResults.append( "Unable to determine result of dafs detach " +
                           "for interface " + ifaceName + ".\n");
        allResults.setFailed();
      }
    }

    return allResults;
  }

  public ScriptTag getScript ( HttpServletRequest request,
                               HttpServletResponse response ) {
    ScriptTag script = super.getScript(request,response);
    script.addNL();
    // `setChecked` sets every checkbox when `prefix` is null, otherwise only those whose name
    // starts with `prefix`.
    script.add (
"function setChecked(theform,checked,prefix) {\n" +
"  for ( i = 0 ; i < theform.elements.length; i++ ) {\n" +
"    // if this element is a checkbox, and it begins\n" +
"    // with prefix (if prefix is given), set it to checked\n" +
"    if ( (theform.elements[i].type == \"checkbox\") &&\n" +
"         ((prefix == null) || (theform.elements[i].name.indexOf(prefix) == 0)) ) {\n" +
"      theform.elements[i].checked = checked;\n" +
"    }\n" +
"  }\n" +
"}\n");
    script.addNL();
    // Counts the checked checkboxes that match the prefix rule used by `setChecked`. With zero, it
    // alerts and returns false. With a non-empty `msg`, it returns the user's confirm answer. With
    // an empty `msg`, it returns nothing, so the submit is not blocked.
    script.add (
"function confirmCheckboxes(theform,msg,errMsg,prefix) {\n" +
"  var count = 0;\n" +
"  for ( i = 0 ; i < theform.elements.length; i++ ) {\n" +
"    if ( (theform.elements[i].type == \"checkbox\") &&\n" +
"         ((prefix == null) || (theform.elements[i].name.indexOf(prefix) == 0)) &&\n" +
"         theform.elements[i].checked ) {\n" +
"         count++;\n" +
"    }\n" +
"  }\n" +
"  if ( count == 0 ) {\n" +
"    alert( errMsg );\n" +
"    return false;\n" +
"  } else if ( msg.length != 0 ) {\n" +
"    return confirm( msg );\n" +
"  }\n" +
"}\n" );
    return script;
  }

  public BodyTag getBody ( HttpServletRequest request,
                           HttpServletResponse response ) {
    BodyTag body = super.getBody(request,response);

    // check for update parameter
    String operation = request.getParameter(UPDATE_BUTTON);

    // Only the Detach button's value runs `update`; Refresh and any other value just redisplay the
    // page.
    if ( !isNullOrBlank(operation) && operation.equals(DETACH) ) {
      FilerViewRightPaneServlet.addResult(body,update(request));
    }

    Tag centerTag = new Tag("center");
    // The form is built after any detach, so the table shows the interface list as the server
    // reports it afterwards.
    FormTag form = getForm();
    centerTag.add(form);
    body.add(centerTag);

    return body;
  }
}
