package netapp.fv.volumes.manage;

import java.io.IOException;
import java.util.Iterator;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.macro.FormRow;
import netapp.fv.macro.FormTable;
import netapp.fv.servlets.FilerViewRightPaneServlet;
import netapp.fv.servlets.FilerViewServlet;
import netapp.fv.volumes.StorageContainer;
import netapp.fv.volumes.Volume;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.FormTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.SelectTag;
import netapp.servlets.html.Tag;
import netapp.util.Result;

/**
 * Common, abstract class to serve the storage container
 * rename pages.
 */
public abstract class Rename extends FilerViewRightPaneServlet {

  /** The form name referenced from Javascript **/
  public final static String FORM_NAME = "RenameForm";

  /** Parameter names **/
  static final String PARAM_STOR_CONT = "storageContainer";
  /**
   * This is both the name and the value of the submit button. When the parameter is present,
   * getBody performs the rename.
   */
  public static final String PARAM_RENAME = "Rename";
  public static final String PARAM_NEW_NAME = "new-name";

  /**
   * The existing storage containers
   */
  TreeSet _storConts;

  /**
   * The current storage container
   */
  StorageContainer _storCont;

  /**
   * The new name of the storage container
   */
  String _newName;

  /**
   * The new name provided by the user, that should
   * replace the current name if the rename succeeded.
   */
  String _replaceName;

  /**
   * The tag (lower-case) used in links to this storage container
   */
  String _tag;

  /**
   * The tag (capitalized) used in links to this storage container
   */
  String _tagCap;

  /**
   * Return the name of the display page
   */
  public abstract String getTitle();

  /**
   * Return a list of the current storage containers
   */
  public abstract TreeSet getStorConts() throws IOException;

  /*
   * Get the existing storage container by the given name (or null)
   */
  public abstract StorageContainer getStorContByName(String name) throws IOException;

  /** 
   * Return the help directory
   */
  private String getHelpDir() {
    // For example, a tag of "x" gives "xs/Manage/Fields/". It depends on _tag, which getInfo sets.
    return _tag + "s/Manage/Fields/";
  }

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

  /**
   * Add controls for the existing storage container
   */
  void addExistingRow(FormTable table) {
    FormRow row;

    row = new FormRow();
    row.setLabel( "Existing " + _tagCap + ":" );
    row.setDescription( "Choose the existing " + _tag + " that you "+
                        "want to rename." );
    row.setHelpURL( getHelpDir() + "Existing_" + _tagCap + ".htm" );

    {
      SelectTag select = new SelectTag( PARAM_STOR_CONT );
      row.add( select );

      StorageContainer storCont;
      boolean selected;
      for (Iterator iter = _storConts.iterator(); iter.hasNext();) {
        storCont = (StorageContainer) iter.next();
        selected = false;

        // Is this the current storage container?
        if ( storCont.getName().equals(_storCont.getName()) ) selected = true;

        select.addOption( storCont.getName(), selected );
      }
    }

    table.add( row );
  }

  /**
   * Add new name row
   */
  void addNewRow(FormTable table) {
    FormRow row;

    row = new FormRow();
    row.setLabel( "New " + _tagCap + " Name:" );
    row.setDescription( "Enter the new name you want to use." );
    row.setHelpURL( getHelpDir() + "New_" + _tagCap + "_Name.htm" );

    {
      InputTag input = new InputTag( "text", PARAM_NEW_NAME );
      // Redisplays the name the user entered, so a failed rename keeps the typed value.
      input.setValue( _newName );
      row.add( input );
    }

    table.add( row );
  }

  /**
   * Add all form rows
   */
  void addRows(FormTag form) {
    FormTable table = new FormTable();
    form.add( table );

    addExistingRow( table );

    addNewRow( table );
  }

  /**
   * Add command buttons
   */
  void addButtons(FormTag form) {
    InputTag submit = new InputTag( "submit", PARAM_RENAME, PARAM_RENAME );
    form.add( submit );
  }

  /**
   * Perform rename
   */
  Result rename() {
    // Uses _newName exactly as read from the request in getInfo.
    return _storCont.rename( _newName );
  }

  /**
   * Refresh current storage container information:
   */
  void getInfo( HttpServletRequest req ) throws IOException {
    // Refresh all volumes
    Volume.refresh( true );

    // Refresh storage containers:
    _storConts = getStorConts();

    // Find out which storage container user is interested in
    String storName = req.getParameter(PARAM_STOR_CONT);
    // Without this parameter nothing can be looked up; getBody shows the error and stops.
    if ( FilerViewServlet.isNullOrBlank(storName) ) {
      throw new IOException( "Missing parameter: " + PARAM_STOR_CONT );
    }

    //
    // If rename succeeded, then the new name should
    // be displayed as the storage container name
    //
    if ( !FilerViewServlet.isNullOrBlank(_replaceName) ) {
      // After a successful rename the old name no longer exists, so the lookup must use the new
      // one.
      storName = _replaceName;
    }

    _storCont = getStorContByName( storName );
    if ( _storCont == null ) {
      throw new IOException( "Unknown " + _tag + ": " + escapeHtml(storName) );
    }
    // Labels and help URLs read these values, so they must be set before any form rows are built.
    _tag = _storCont.getTag();
    _tagCap = _storCont.getTagCap();

    // Get new-name
    _newName = req.getParameter(PARAM_NEW_NAME);

    // Initiliaze the new name to the existing name
    if ( FilerViewServlet.isNullOrBlank(_newName) &&
         FilerViewServlet.isNullOrBlank(req.getParameter(PARAM_RENAME) ) ) {
      // The field is pre-filled with the current name only on a first view. A Rename submitted
      // with a blank name keeps the field blank.
      _newName = storName;
    }
  }

  /**
   * Body of page
   */
  public BodyTag getBody( HttpServletRequest req, HttpServletResponse res ) {
    // Servlet fields keep their values between requests, so a previous request's rename must not
    // redirect this lookup.
    _replaceName = null;

    BodyTag body = super.getBody( req, res );

    // Load in info:
    try {
      getInfo( req );
    }
    catch ( Exception e ) {
      body.add( FilerViewServlet.getErrorTag( e ) );
      return body;
    }

    //
    // Exectute updates:
    //
    Result updateRes = null;

    // The rename runs whenever the parameter is present, even if it is empty.
    if ( req.getParameter(PARAM_RENAME) != null ) {
      updateRes = rename();
    }

    if ( updateRes != null ) {
      addResult( body, updateRes );

      try {
        //
        // If rename succeeded, then the new-name should
        // be displayed as the storage container name
        //
        if ( updateRes.isOk() ) {
          // Set only on success. getInfo then looks up the container by its new name instead of
          // the request's old one.
          _replaceName = _newName;
        }

        // Reload all data
        getInfo( req );
      } catch ( Exception e ) {
        body.add(FilerViewServlet.getErrorTag(e));
        return body;
      }
    }

    Tag center = new Tag( "center" );
    body.add( center );

    // Create centered form holding elements of this page:
    FormTag form = new FormTag( this.getResource() );
    center.add( form );
    form.setName( FORM_NAME );

    addRows( form );

    addButtons( form );

    return body;
  }
}
