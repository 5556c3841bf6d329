/*
 * Shows the aggregate named by the storageContainer parameter as an indented tree of its plexes,
 * RAID groups and disks, with a selector to switch aggregate and a refresh button. getBody calls
 * getInfo first, which refreshes aggregate and disk data and stores the aggregate list and the
 * chosen aggregate in fields. addAggregateSelect and addDetails then read those fields, so they
 * depend on getInfo having succeeded. A blank or unknown aggregate name makes getInfo throw, and
 * the page then shows only the error.
 */
package netapp.fv.volumes.manage;

import java.io.IOException;
import java.util.Iterator;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.disks.Disk;
import netapp.fv.servlets.FilerViewRightPaneServlet;
import netapp.fv.servlets.FilerViewServlet;
import netapp.fv.volumes.Aggregate;
import netapp.fv.volumes.Plex;
import netapp.fv.volumes.RaidGroup;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.FormTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.SelectTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.util.Result;
import netapp.util.Unit;

public class RAIDDetails extends FilerViewRightPaneServlet {

  /** The form name referenced from Javascript **/
  public final static String FORM_NAME = "raid-details-form";

  /** Parameter names **/
  static final String PARAM_STOR_CONT = "storageContainer";

  /** Current aggregate **/
  Aggregate _aggr;

  /** Existing aggregates **/
  TreeSet _aggrs;

  /** Always returns "RAID Details" **/
  public String getTitle() {
    return "RAID Details";
  }

  /** 
   * Add controls for selecting which given 
   * storage container to display
   */
  void addAggregateSelect(FormTag form) {
    Tag center = new Tag( "center" );
    form.add( center );

    TableTag table = new TableTag();
    center.add( table );
    TableRowTag trow = table.newRow();
    TableColumnTag tcol;

    tcol = trow.newColumn();
    tcol.add( "Aggregate:" );

    tcol = trow.newColumn();
    {
      // The selector pre-selects the option whose name equals the current aggregate's, and
      // pressing View resubmits the form with the chosen name.
      SelectTag select = new SelectTag( PARAM_STOR_CONT );
      tcol.add( select );

      Aggregate aggr;
      for ( Iterator iter=_aggrs.iterator();iter.hasNext(); ) {
	aggr = (Aggregate) iter.next();
	boolean selected = false;

	// Is this the current aggregate?
	if ( aggr.getName().equals(_aggr.getName()) ) selected = true;

	select.addOption( aggr.getName(), selected );
      }
    }

    tcol = trow.newColumn();
    {
      InputTag submit = new InputTag( "submit", "View" );
      submit.setValue( "View" );
      tcol.add( submit );
    }

    center.add( "\n" );
    center.add( "<p>\n" );
  }

  //
  // Add the plexes, RAID groups and disks of the current aggregate
  //
  void addDetails(FormTag form) {
    // The layout uses four columns: each deeper level (plex, RAID group, disk) gets one more empty
    // leading column, and its cell spans the columns that remain.
    addAggregateSelect(form);

    // Main table
    TableTag rows = new TableTag();
    rows.setBorder( "0" );
    form.add( rows );

    TableRowTag row = rows.newRow();
    TableColumnTag col;

    // Aggregate name
    col = row.newColumn();
    col.setAttribute( "class", "fc3" );
    col.setColSpan( 4 );
    col.add( "<b>" );
    col.add( AggregateList.getInfoLink(_aggr).toString() );
    col.add( "</b>" );
    col.add( "&nbsp;" );
    col.add( "(" );
    col.add( _aggr.getStateAndStatus() );
    // Used percent and total capacity are shown only while the aggregate is online.
    if ( _aggr.isOnline() ) {
      col.add( ", " );
      col.add( _aggr.getUsedPercent() + "% used" );
      col.add( " of " );
      col.add( Unit.format(_aggr.getTotalCapacity(),"B") );
    }
    col.add( ")" );

    Plex plex;
    for ( Iterator iterPlex = _aggr.getPlexes().iterator(); iterPlex.hasNext(); ) {
      plex = (Plex) iterPlex.next();

      // Blank row between plexes
      rows.newRow().newColumn().add( "&nbsp;" );

      // Plex name
      row = rows.newRow();
      // One empty column indents the plex under the aggregate, and colspan 3 fills the row out to
      // four columns.
      col = row.newColumn();
      col = row.newColumn();
      col.setAttribute( "class", "fc2" );
      col.setColSpan( 3 );
      col.add( "<b>" );
      col.add( AggregateList.getPlexLink(plex) );
      col.add( "</b>" );
      col.add( "&nbsp;" );
      col.add( "(" );
      col.add( plex.getState() );
      col.add( ")" );

      RaidGroup raidGroup;
      String diskName;
      String width = "25";
      Disk disk;
      for ( Iterator iter=plex.getRaidGroups().iterator(); iter.hasNext(); ) {
	raidGroup = (RaidGroup) iter.next();

	row = rows.newRow();
	col = row.newColumn();
	col = row.newColumn();
	// Two empty columns plus colspan 2 place the RAID group one level below its plex.
	col = row.newColumn();
	col.setAttribute( "class", "fc3" );
	col.setColSpan( 2 );
	col.add( "<b>" );
	col.add( raidGroup.getName() );
	col.add( "</b>" );
	col.add( "&nbsp;" );
	col.add( "(" );
	col.add( Integer.toString(raidGroup.getDiskCount()) );
	col.add( "&nbsp;disks)" );

	for ( Iterator iterDisk=raidGroup.getDisks().iterator();
	      iterDisk.hasNext(); ) {
	  // RAID groups hold disk names, and each name is looked up in the disk data refreshed in
	  // getInfo.
	  diskName = (String) iterDisk.next();
	  disk = Disk.getByName( diskName );

	  row = rows.newRow();
	  // Three empty columns of width 25 indent the disk under its RAID group.
	  row.newColumn().setWidth( width );
	  row.newColumn().setWidth( width );
	  row.newColumn().setWidth( width );
	  col = row.newColumn();
	  col.setAttribute( "class", "fc1" );

	  col.add( "<b>" );
	  col.add( AggregateList.getDiskLink(disk) );
	  col.add( "</b>" );
	  col.add( "&nbsp;" );
	  col.add( "(" );
	  col.add( disk.getType() );
	  col.add( "," );
	  col.add( disk.getUsed(true) );
	  col.add( ")" );
	}
      }
    }
  }

  //
  // Add refresh button:
  //
  void addButtons(FormTag form) {
    // Refresh resubmits the form, which still carries the selected aggregate, so getInfo reloads
    // the same aggregate.
    form.add( "\n<p>\n" );

    Tag center = new Tag( "center" );
    form.add( center );

    InputTag input = new InputTag( "submit", "Refresh" );
    input.setValue( "Refresh" );
    center.add( input );
  }

  //
  // Refresh aggregate and disk information: 
  //
  void getInfo( HttpServletRequest req ) throws IOException {
    // Disk data is refreshed too because addDetails looks up each disk by name.
    Aggregate.refresh(true);

    // Disk info used while displaying aggregates
    Disk.refresh(true);

    // Refresh storage containers:
    _aggrs = Aggregate.getAggregates();

    // Find out which aggregate user is interested in
    String storName = req.getParameter(PARAM_STOR_CONT);
    // A missing aggregate name is raised as an IOException so that getBody shows it as an error.
    if ( FilerViewServlet.isNullOrBlank(storName) ) {
      throw new IOException( "storageContainer is null" );
    }
    _aggr = Aggregate.getAggregateByName(storName);
    if ( _aggr == null ) {
      // The name is escaped because the message is rendered into the page.
      throw new IOException( "Unknown aggregate: " + escapeHtml(storName) );
    }
  }

  /**
   * Replaces &, <, >, double quote and single quote with entities; for example x&y becomes
   * x&amp;y, and null returns null.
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
  // Body of page
  //
  public BodyTag getBody( HttpServletRequest req, HttpServletResponse res ) {
    BodyTag body = super.getBody( req, res );

    // Load in info:
    try {
      getInfo( req );
    }
    catch ( Exception e ) {
      // On failure only the error is shown, and no selector, details or buttons are built.
      body.add( FilerViewServlet.getErrorTag( e ) );
      return body;
    }

    //
    // Exectute updates:
    //
    Result updateRes = null;

    if ( updateRes != null ) {
      addResult( body, updateRes );
    }

    // Create form holding elements of this page:
    FormTag form = new FormTag( getResource() );
    body.add( form );
    form.setName( FORM_NAME );

    // Runs only after a successful getInfo, which set _aggr and _aggrs.
    addDetails( form );

    addButtons( form );

    return body;
  }
}
