package netapp.fv.dafs.exports;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.dafs.util.DAFSExport;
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

/*
Shows the user a list of the currently existing exports, allowing them
to enable, disable, or delete one or more of them.
*/
public class ShowExports extends FilerViewRightPaneServlet
{
// form definitions 
private static final String FORM_NAME = "exports_form";
/**
 * This must match the name set on the form in getForm. The select-all links and the checkbox
 * confirmations find the form through it.
 */
private static final String FORM_REFERENCE = "document."+FORM_NAME;

private static final String ADD_URL = 
	"/servlets/"+"netapp.fv.dafs.exports.AddExport";

private static final String SELECT_ALL_URL = 
	FilerViewServlet.getSetCheckedURL(FORM_REFERENCE,true);
private static final String UNSELECT_ALL_URL =
	FilerViewServlet.getSetCheckedURL(FORM_REFERENCE,false);

/**
 * Every submit button uses this one name, and its visible label is the value sent.
 * getRequestedOperation matches these labels exactly, so renaming a label changes what the server
 * accepts.
 */
private static final String UPDATE_BUTTON = "Update";
private static final String REFRESH = "Refresh";
private static final String DELETE = "Delete";
private static final String ENABLE = "Enable";
private static final String DISABLE = "Disable";

private static final String HEADER_ROW_BGCOLOR = "#DDDDFF";
private static final String EXPORT_ROW_BGCOLOR = "#DDFFDD";
private static final String LINK_CELL_BGCOLOR = "#COCOCO";

/**
 * Checkbox name shared by every export row. Each checked box sends its export name under this
 * parameter, and update reads them all back with getParameterValues.
 */
private static final String SELECTED_EXPORTS = "export";

private static final String YES = "yes";
private static final String NO = "no";

// private int operation constants
private static final int INVALID_OP = -1;
private static final int ENABLE_OP = 1;
private static final int DISABLE_OP = 2;
private static final int DELETE_OP = 3;


/*
Servlet title.
*/
public String getTitle()
	{
	return( "Manage Exports" );
	} // getTitle

/*
Returns a table row containing the headers for the exports table. This is
the first row of the two row header.
*/
private TableRowTag getExportTableHeaderRow1()
	{
	TableRowTag row = new TableRowTag();

	TableColumnTag checkColumn = new TableColumnTag();
	checkColumn.setWidth( "3%" );
	checkColumn.setAlign( "center" );
	checkColumn.setBGColor( HEADER_ROW_BGCOLOR );
	// The first five header cells span both header rows. Row 2 only fills the two cells under
	// "Access Control".
	checkColumn.setRowSpan( 2 );
	checkColumn.add( "&nbsp;" ); // checkboxes
	row.add( checkColumn );
	
	TableColumnTag nameColumn = new TableColumnTag();
	nameColumn.setWidth( "18%" );
	nameColumn.setAlign( "center" );
	nameColumn.setBGColor( HEADER_ROW_BGCOLOR );
	nameColumn.setRowSpan( 2 );
	nameColumn.add( "<b>Name</b>" );
	row.add( nameColumn );

	TableColumnTag enabledColumn = new TableColumnTag();
	enabledColumn.setWidth( "14%" );
	enabledColumn.setAlign( "center" );
	enabledColumn.setBGColor( HEADER_ROW_BGCOLOR );
	enabledColumn.setRowSpan( 2 );
	enabledColumn.add( "<b>Enabled</b>" );
	row.add( enabledColumn );

	TableColumnTag pathColumn = new TableColumnTag();
	pathColumn.setWidth( "21%" );
	pathColumn.setAlign( "center" );
	pathColumn.setBGColor( HEADER_ROW_BGCOLOR );
	pathColumn.setRowSpan( 2 );
	pathColumn.add( "<b>Path</b>" );
	row.add( pathColumn );

	TableColumnTag readOnlyColumn = new TableColumnTag();
	readOnlyColumn.setWidth( "12%" );
	readOnlyColumn.setAlign( "center" );
	readOnlyColumn.setBGColor( HEADER_ROW_BGCOLOR );
	readOnlyColumn.setRowSpan( 2 );
	readOnlyColumn.add( "<b>Read Only</b>" );
	row.add( readOnlyColumn );

	TableColumnTag accessColumn = new TableColumnTag();
	accessColumn.setWidth( "32%" );
	accessColumn.setAlign( "center" );
	accessColumn.setBGColor( HEADER_ROW_BGCOLOR );
	// Widths in row 1 add up to 3+18+14+21+12+32 = 100%. The 32% here is split in row 2 as Type 8%
	// + Hosts 24%.
	accessColumn.setColSpan( 2 );
	accessColumn.add( "<b>Access Control</b>" );
	row.add( accessColumn );

	return( row );
	}

/*
Returns a table row containing the headers for the exports table. This is
the second row of the two row header.
*/
private TableRowTag getExportTableHeaderRow2()
	{
	TableRowTag row = new TableRowTag();

	TableColumnTag typeColumn = new TableColumnTag();
	typeColumn.setAlign( "center" );
	typeColumn.setWidth( "8%" );
	typeColumn.setBGColor( HEADER_ROW_BGCOLOR );
	typeColumn.add( "<b>Type</b>" );
	row.add( typeColumn );

	TableColumnTag hostsColumn = new TableColumnTag();
	hostsColumn.setAlign( "center" );
	hostsColumn.setWidth( "24%" );
	hostsColumn.setBGColor( HEADER_ROW_BGCOLOR );
	hostsColumn.add( "<b>Hosts</b>" );
	row.add( hostsColumn );
	
	return( row );
	} // getExportTableHeaderRow2

/*
Returns a table row for the given export.
*/
private TableRowTag getExportRow( DAFSExport export )
	{
	String name = export.getName();
	boolean enabled = export.isEnabled();
	String path = export.getPath();
	boolean readOnly = export.isReadOnly();
	Set aclHosts = export.getACLHosts( true );
	String aclType = export.getACLType();
	
	TableRowTag row = new TableRowTag();

	TableColumnTag checkColumn = new TableColumnTag();
	checkColumn.setWidth( "3%" );
	checkColumn.setAlign( "center" );
	checkColumn.setVAlign( "top" );
	checkColumn.setBGColor( EXPORT_ROW_BGCOLOR );
	checkColumn.add( new InputTag( "checkbox", SELECTED_EXPORTS, 
			name ) );
	row.add( checkColumn );


	TableColumnTag nameColumn = new TableColumnTag();
	nameColumn.setAlign( "center" );
	nameColumn.setVAlign( "top" );
	nameColumn.setBGColor( EXPORT_ROW_BGCOLOR );
	
	// make the name a link to modify the given export
	String linkQuery = new StringBuffer().append(
		"name").append('=').append(URLEncoder.encode(name)).append(
		'&').append("op").append('=').append(
		"Modify").toString();

	// This builds "name=<encoded>&op=Modify" on the AddExport URL. For example, "a b&c" becomes
	// "name=a+b%26c&op=Modify", so an '&' in a name can't split the query.
	Tag link = new AnchorTag( new StringBuffer().append(ADD_URL).append(
		'?').append(linkQuery).toString() );

	// The link text is HTML-escaped while the href is URL-encoded. Each needs its own encoding.
	link.add( escapeHtml(name) );
	nameColumn.add( link );
	row.add( nameColumn );

	TableColumnTag enabledColumn = new TableColumnTag();
	enabledColumn.setAlign( "center" );
	enabledColumn.setVAlign( "top" );
	enabledColumn.setBGColor( EXPORT_ROW_BGCOLOR );
	if ( enabled )
		{
		enabledColumn.add( YES );
		}
	else
		{
		enabledColumn.add( NO );
		}
	row.add( enabledColumn );

	TableColumnTag pathColumn = new TableColumnTag();
	pathColumn.setAlign( "center" );
	pathColumn.setVAlign( "top" );
	pathColumn.setBGColor( EXPORT_ROW_BGCOLOR );
	pathColumn.add( escapeHtml(path) );
	row.add( pathColumn );

	TableColumnTag readOnlyColumn = new TableColumnTag();
	readOnlyColumn.setAlign( "center" );
	readOnlyColumn.setVAlign( "top" );
	readOnlyColumn.setBGColor( EXPORT_ROW_BGCOLOR );
	if ( readOnly )
		{
		readOnlyColumn.add( YES );
		}
	else
		{
		readOnlyColumn.add( NO );
		}
	row.add( readOnlyColumn );

	TableColumnTag aclTypeColumn = new TableColumnTag();
	aclTypeColumn.setAlign( "center" );
	aclTypeColumn.setVAlign( "top" );
	aclTypeColumn.setBGColor( EXPORT_ROW_BGCOLOR );
	if ( isNullOrBlank(aclType) )
		{
		// A missing or blank ACL type is shown as "Allowed".
		aclType = "Allowed";
		}
	aclTypeColumn.add( escapeHtml(aclType) );
	row.add( aclTypeColumn );

	TableColumnTag aclHostsColumn = new TableColumnTag();
	aclHostsColumn.setAlign( "center" );
	aclHostsColumn.setVAlign( "top" );
	aclHostsColumn.setBGColor( EXPORT_ROW_BGCOLOR );
	if ( aclHosts.size() != 0 )
		{
		Iterator iterator = aclHosts.iterator();
		String aclHost;
		
		while ( iterator.hasNext() )
			{
			aclHost = (String)iterator.next();

			// One host per line. Each is escaped before the <br> is added.
			aclHostsColumn.add( new StringBuffer().append(
				escapeHtml(aclHost)).append("<br>").toString() );
			}
		}
	else
		{
		// An empty host set is shown as "all".
		aclHostsColumn.add( "all" );
		}
	row.add( aclHostsColumn );

	return( row );
	} // getExportRow

/*
Returns a table listing all current exports.
*/
private TableTag getExportsTable()
	{
	TableTag table = new TableTag();
	table.setWidth( "100%" );

	TableRowTag row = new TableRowTag();

	TableColumnTag column = new TableColumnTag();
	column.setWidth( "50%" );
	column.setAlign( "center" );

	// create a table within this column for the exports
	TableTag moreExportsTable = new TableTag();
	moreExportsTable.setWidth( "100%" );
	
	// add the header rows
	moreExportsTable.add( getExportTableHeaderRow1() );
	moreExportsTable.add( getExportTableHeaderRow2() );

	// add a row for each export
	Iterator iterator = DAFSServer.getExports( true ).iterator();
	DAFSExport export;

	// With no exports, a single message row replaces the export rows so the table isn't left with
	// headers only.
	if ( iterator.hasNext() )
		{	
		while ( iterator.hasNext() )
			{
			export = (DAFSExport)iterator.next();

			moreExportsTable.add( getExportRow( export ) );
			} // while
		} // if
	else
		{
		// if there are no exports, print a line indicating the fact
		// in the middle of the table

		TableRowTag noExportsRow = new TableRowTag();
		TableColumnTag noExportsCol = new TableColumnTag();
		
		// This must equal the table's column count: checkbox, name, enabled, path, read only, type
		// and hosts make 7. Update it if a column is added.
		noExportsCol.setColSpan( 7 );
		noExportsCol.setBGColor( EXPORT_ROW_BGCOLOR );
		noExportsCol.setAlign( "center" );
		noExportsCol.add( "<i>No paths are currently exported.</i>" );
		noExportsRow.add( noExportsCol );
		moreExportsTable.add( noExportsRow );
		} // else

	column.add( moreExportsTable );
	row.add( column );
	table.add( row );

	return( table );
	} // getExportsTable

/*
Returns the row holding the top administration links. These consist of 
the Add Export link.
*/
private TableRowTag getTopLinksRow()
	{
	TableRowTag row = new TableRowTag();

	TableColumnTag column = new TableColumnTag();
	column.setWidth( "40%" );
	column.add( "&nbsp;" );
	row.add( column );

	column = new TableColumnTag();
	column.setWidth( "30%" );
	column.add( "&nbsp;" );
	row.add( column );

	column = new TableColumnTag();
	column.setWidth( "30%" );
	column.setAlign( "center" );
	column.setBGColor( LINK_CELL_BGCOLOR );

	Tag link = new AnchorTag( ADD_URL );
	link.add( "[&nbsp;Add Export&nbsp;]" );
	column.add( link );

	row.add( column );

	return( row );
	}

/*
Returns a table for the actions at the top of the page.
These actions consist of an "Add Export" link.
*/
private TableTag getTopActionsTable()
	{
	TableTag table = new TableTag();
	table.setWidth( "100%" );

	TableRowTag row = new TableRowTag();

	TableColumnTag column = new TableColumnTag();
	column.setWidth( "100%" );
	column.setAlign( "center" );

	// put the links within their own table
	TableTag linksTable = new TableTag();
	linksTable.setWidth( "100%" );
	linksTable.add( getTopLinksRow() );

	column.add( linksTable );
	row.add( column );
	table.add( row );
	
	return( table );
	} // getTopActionsTable
	
/*
Returns a row containing the Refresh button.
*/
private TableRowTag getRefreshButtonRow()
	{
	TableRowTag row = new TableRowTag();
	
	TableColumnTag column = new TableColumnTag();
	column.setWidth( "100%" );
	column.setAlign( "center" );
	column.setColSpan( 2 );
	column.add( new InputTag( "submit", 
		UPDATE_BUTTON, REFRESH ) );
	row.add( column );
	
	return( row );
	} // getRefreshButtonRow

/*
Returns the row with the select all and unselect all links and the Enable,
Disable and Delete buttons. This only is meant to appear as part of the
table at the bottom of the page.
*/
private TableRowTag getMultiActionRow()
	{
	TableRowTag row = new TableRowTag();

	TableColumnTag allColumn = new TableColumnTag();
	allColumn.setWidth( "50%" );
	allColumn.setAlign( "left" );
	Tag fontTag = new Tag( "font" );
	fontTag.setAttribute( "size", "-1" );
	Tag link = new AnchorTag( SELECT_ALL_URL );
	link.add( "Select All" );
	fontTag.add( link );
	fontTag.add( " - " );
	link = new AnchorTag( UNSELECT_ALL_URL );
	link.add( "Unselect All" );
	fontTag.add( link );
	allColumn.add( fontTag );
	row.add( allColumn );

	TableColumnTag actionColumn = new TableColumnTag();
	actionColumn.setWidth( "50%" );
	actionColumn.setAlign( "right" );

	SimpleInputTag input;
	
	input = new InputTag( "submit", UPDATE_BUTTON, ENABLE );
	// An empty confirm message means Enable asks for no confirmation. It only warns when nothing
	// is selected. Disable and Delete also ask the user to confirm.
	input.setConfirmCheckboxes( FORM_REFERENCE, "", 
		"You must select at least\\none export to enable.", "" );
	actionColumn.add( input );
		
	actionColumn.add( "&nbsp;" );
	
	input = new InputTag( "submit", UPDATE_BUTTON, DISABLE );
	input.setConfirmCheckboxes( FORM_REFERENCE, 
		"Are you sure that you want to\\ndisable the selected export(s)?", 
		"You must select at least\\none export to disable.", "" );
	actionColumn.add( input );
	
	actionColumn.add( "&nbsp;" );
	
	input = new InputTag( "submit", UPDATE_BUTTON, DELETE );
	input.setConfirmCheckboxes( FORM_REFERENCE,
		"Are you sure that you want to\\ndelete the selected export(s)?", 
		"You must select at least\\none export to delete.", "" );
	actionColumn.add( input );
	
	row.add( actionColumn );

	return( row );
	}

/*
Returns a table for the actions at the bottom of the page.
These actions consist of the select all and unselect all links, the
Enable, Disable and Delete buttons, and a Refresh button.
*/
private TableTag getBottomActionsTable()
	{
	TableTag table = new TableTag();
	table.setWidth( "100%" );

	TableRowTag row = new TableRowTag();
	
	TableColumnTag column = new TableColumnTag();
	column.setWidth( "50%" );
	column.setAlign( "center" );

	TableTag buttonTable = new TableTag();
	buttonTable.setWidth( "100%" );
	
	// The action buttons come first and Refresh gets its own row below them.
	buttonTable.add( getMultiActionRow() );
	buttonTable.add( getRefreshButtonRow() );
	
	column.add( buttonTable );
	row.add( column );

	table.add( row );

	return( table );
	} // getBottomActionsTable

private FormTag getForm()
	{
	// The form posts back to this servlet, so every button returns through getBody.
	FormTag form = new FormTag( getURL() );
	form.setName( FORM_NAME );

	// Order on the page: the Add link, then the export table, then the selection and action
	// buttons.
	form.add( getTopActionsTable() );
	form.add( getExportsTable() );
	form.add( getBottomActionsTable() );
	
	return( form );
	} // getForm


/*
Converts the requested operation String to an integer operation code.
*/
private static int getRequestedOperation( String operation )
	{
	int operationCode = INVALID_OP;
	// The operation must not be null. getBody only calls update after a non-blank value, but a
	// direct call with the parameter absent would fail here.
	if ( operation.equals(ENABLE) )
		{
		operationCode = ENABLE_OP;
		}
	else if ( operation.equals(DISABLE) )
		{
		operationCode = DISABLE_OP;
		}
	else if ( operation.equals(DELETE) )
		{
		operationCode = DELETE_OP;
		}
	return( operationCode );
	} // getRequestedOperation

/*
Encodes the HTML special characters in the given text.
*/
private static String escapeHtml( String text )
	{
	// Null passes through as null rather than failing.
	if ( text == null )
		{
		return( null );
		}
	StringBuffer buffer = new StringBuffer();
	for ( int i = 0 ; i < text.length() ; i++ )
		{
		char ch = text.charAt( i );
		switch ( ch )
			{
			// Characters are handled one at a time, so the "&" of a produced entity is never
			// escaped again. For example, "a<b & c" becomes "a&lt;b &amp; c".
			case '&': buffer.append( "&amp;" ); break;
			case '<': buffer.append( "&lt;" ); break;
			case '>': buffer.append( "&gt;" ); break;
			case '"': buffer.append( "&quot;" ); break;
			case '\'': buffer.append( "&#39;" ); break;
			default: buffer.append( ch );
			}
		}
	return( buffer.toString() );
	} // escapeHtml

/*
Enables, disables, and deletes the indicated exports.
*/
private Result update( HttpServletRequest request )
	{
	// The result starts as successful. Any invalid operation, missing selection or failed export
	// marks it failed, and messages build up in order.
	Result result = new Result( true );

	int requestedOperation = getRequestedOperation(
		request.getParameter(UPDATE_BUTTON) );
	// An unknown button value stops here before any export is touched.
	if ( requestedOperation == INVALID_OP )
		{
		result.append( "Invalid operation specified.\n" );
		result.setFailed();
		}
	else
		{
		String operation;
		String pastTense;
		switch ( requestedOperation )
			{
			case ENABLE_OP:
				operation = "enable";
				pastTense = "Enabled";
				break;
			case DISABLE_OP:
				operation = "disable";
				pastTense = "Disabled";
				break;
			case DELETE_OP:
				operation = "delete";
				pastTense = "Deleted";
				break;
			default:
				result.append( "Unknown operation specified.\n" );
				result.setFailed();
				return( result );
			} // switch
		// get the exports to operate on
		String exportNames[] = request.getParameterValues( 
			SELECTED_EXPORTS );
		// make sure that exports were indicated
		if ( exportNames == null )
			{
			// Browsers send no value for unchecked boxes, so with nothing selected the parameter
			// is absent and this array is null.
			result.append( "You attempted to "+operation+
				" an export, but did not select "+
				"one\nor more exports to "+operation+"." );
			result.setFailed();	
			}
		else
			{
			String exportName;
			
			// Each selected export is handled on its own. One failure marks the whole result
			// failed but does not stop the rest. A name sent twice is processed twice.
			for ( int c = 0 ; c < exportNames.length ; c++ )
				{
				exportName = exportNames[c];
				// Names come from the request, so they are escaped before they go into any
				// message.
				String displayName = escapeHtml( exportName );
				Result opResult;

				// get the proper command		
				switch ( requestedOperation )
					{
					case ENABLE_OP:
						opResult = 
							DAFSServer.enableExport(
							exportName,new Credentials(
							request));
						break;
					case DISABLE_OP:
						opResult =
							DAFSServer.disableExport(
							exportName,new Credentials(
							request));
						break;
					case DELETE_OP:
						opResult = 
							DAFSServer.removeExport(
							exportName,new Credentials(
							request));
						break;
					default:
						opResult = new Result( true );
					} // switch

				try
					{
					// report results
					if ( opResult.isFailed() )
						{
						result.setFailed();
						String message = 
							new StringBuffer().append(
							"Unable to ").append(
							operation).append(
							" export ").append(displayName).toString();
						String output = 
							opResult.getOutput();
						
						// A blank output ends the message with a period. Otherwise the output
						// follows a colon, e.g. "Unable to delete export x: <output>".
						if ( isNullOrBlank(output) )
							{
							result.append(
								new StringBuffer().append(
								message).append(
								".\n" ).toString() );
							}
						else
							{
							result.append(
								new StringBuffer().append(
								message).append(
								": ").append(
								output).append(
								"\n" ).toString() );
							}
						} // if operation failed
					else
						{
						result.append( 
							new StringBuffer().append(
							pastTense).append(
							" export ").append(
							displayName).append(
							".\n" ).toString() );
						} // else operation succeeded
					} // try
				catch ( ResultUnknownException e )
					{
					result.append( 
						new StringBuffer().append(
						"Unable to determine if ").append(
						operation).append(
						" succeeded for ").append(
						"export ").append(displayName).append(
						".\n" ).toString() );
					result.setFailed();
					}

				} // for each selected export
			} // else some exports were indicated
		}
	return( result );
	} // update

/*
Adds a few scripts to our script parent.
*/
public ScriptTag getScript( HttpServletRequest request,
   HttpServletResponse response )
   {
   // Extends the parent's script instead of replacing it.
   ScriptTag script = super.getScript( request, response );

	// include the setChecked function
	script.addNL();
	// setChecked sets every checkbox, or only those whose name starts with prefix, to the given
	// state.
	String setCheckedScript = 
		"function setChecked(theform,checked,prefix) {\n";
	setCheckedScript += 
		"  for ( i = 0 ; i < theform.elements.length; i++ ) {\n";
	setCheckedScript += 
		"    // if this element is a checkbox, and it begins\n";
	setCheckedScript += "    // with prefix (if prefix is given), ";
	setCheckedScript += "set it to checked\n";
	setCheckedScript += 
		"    if ( (theform.elements[i].type == \"checkbox\") &&\n";
	setCheckedScript +=
		"         ((prefix == null) || (theform.elements[i].name.indexOf(prefix) == 0)) )";
	setCheckedScript += " {\n";
	setCheckedScript += "      theform.elements[i].checked = checked;\n";
	setCheckedScript += "    }\n";
	setCheckedScript += "  }\n";
	setCheckedScript += "}\n";
	script.add( setCheckedScript );

	// add the function to confirm that at least one checkbox
	// has been selected, and if not, to abort
	script.addNL();
	// confirmCheckboxes counts the checked boxes. With none it alerts errMsg and returns false.
	// With a non-empty msg it returns the user's confirm choice.
	String confirmCheckboxesScript = 
		"function confirmCheckboxes(theform,msg,errMsg,prefix) {\n";
	confirmCheckboxesScript += "  var count = 0;\n";
	confirmCheckboxesScript += 
		"  for ( i = 0 ; i < theform.elements.length; i++ ) {\n";
	confirmCheckboxesScript += 
		"    if ( (theform.elements[i].type == \"checkbox\") &&\n";
	confirmCheckboxesScript += 
		"         ((prefix == null) || (theform.elements[i].name.indexOf(prefix) == 0)) &&\n";
	confirmCheckboxesScript += "         theform.elements[i].checked ) {\n";
	confirmCheckboxesScript += "         count++;\n";
	confirmCheckboxesScript += "    }\n";
	confirmCheckboxesScript += "  }\n";

	confirmCheckboxesScript += "  if ( count == 0 ) {\n";
	confirmCheckboxesScript += "    alert( errMsg );\n";
	confirmCheckboxesScript += "    return false;\n";
	// With an empty msg the function falls through and returns nothing rather than false.
	confirmCheckboxesScript += "  } else if ( msg.length != 0 ) {\n";
	confirmCheckboxesScript += "    return confirm( msg );\n";
	confirmCheckboxesScript += "  }\n";
	confirmCheckboxesScript += "}\n";
	script.add( confirmCheckboxesScript );
	
	return( script );
	}

/*
Shows the current exports, and lets the user enable, disable or delete
exports. This is the right pane content handler.
*/
public BodyTag getBody( HttpServletRequest request,
   HttpServletResponse response )
	{
	BodyTag body = super.getBody( request, response );

	// carry out any requested operations
	String updateValue = request.getParameter( UPDATE_BUTTON );

	// Refresh submits under the same parameter name as the action buttons, so it is excluded here
	// to only redisplay the list. Updates run before the form is built, so the table below already
	// reflects them.
	if ( !isNullOrBlank(updateValue) && 
		!updateValue.equals(REFRESH) )
		{
		// carry out the desired operation
		Result result = update( request );

		// The outcome is added to the body before the form, so it appears above the listing.
		addResult( body, result );
		} // if update desired
	
	// show the existing exports
	Tag center = new Tag( "center" );
	center.add( getForm() );
	body.add( center );
	
	return( body );
	} // getBody

} // ShowExports
