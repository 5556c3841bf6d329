package netapp.fv.volumes.quotas.manage;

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
import netapp.fv.volumes.Volume;
import netapp.servlets.html.AnchorTag;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.FormTag;
import netapp.servlets.html.ImageTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.ScriptTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.util.Result;

/**
 *  The quota status page.  This page provides an overview of the
 *  quota status of all volumes.
 *  This page includes a list of volumes and the display status
 *  of their quotas (e.g. the quota status and substatus).
 *  This page allows quotas to be disabled, enabled, or resized
 *  on the selected volumes.  
 *  The user may not select volumes which have not been
 *  initialized for quotas (these have a status of
 *  <i>unavailable</i>).  
 *
 *  The request parameters for this page are:
 *  <ul>
 *    <li><b>qsop</b> - one of <b>On</b>, <b>Off</b>, or <b>Resize</b>;
 *      this operation is performed on the selected volumes</li>
 *  </ul>
 *
 *  There are two pages associated with this one:
 *  <ul>
 *    <li><b>netapp.fv.volumes.manage.VolumeInfo</b> - volume info page, with parameter <b>storageContainer</b></li>
 *    <li><b>netapp.fv.volumes.quotas.manage.QuotaErrors</b> - quota error popup page, with <b>volume</b></li>
 *  </ul>
 *
 *  This servlet extends the <code>netapp.fv.servlets</code> classes.
 *
 */


public class QuotaStatusList extends FilerViewRightPaneServlet {

  /**
   * The select-all control is given this name to find the form, so it must match the name set on
   * the form in getBody.
   */
  static final String FORM_NAME          = "quotastatuslist";
  static final String PARAM_OPERATION    = "qsop";
  static final String PARAM_ON           = "On";
  static final String PARAM_RESIZE       = "Resize";
  static final String PARAM_OFF          = "Off";
  static final String PARAM_REFRESH      = "Refresh";
  static final String PARAM_BOX_PREFIX   = "box-";
  static final String PARAM_VOL_PREFIX   = "vol-";

  static final String OFFLINE_VALUE   = "-";

  static final String INFO_PAGE       = "netapp.fv.volumes.manage.VolumeInfo";
  static final String ERRORS_PAGE       = "netapp.fv.volumes.quotas.manage.QuotaErrors";

  static final String PARAM_STOR_CONT = "storageContainer";

  static final String QSTAT_UNAVAILABLE = "unavailable";
  static final String QSUBSTAT_NONE = "none";

  /**
   *  Previous/Next functionality not implemented for this page.
   */

  Pager _pager = new Pager();

  /**
   *  Constructor
   */

  public QuotaStatusList() {
    super();

    // A page size of 1000 keeps all volumes on one page.
    _pager.setPageSize(1000);
    _pager.setObjects( "Volumes" );
  }

  /**
   *  Return the page title for this page
   *  
   *  @return		Page title
   */

  public String getTitle() {
    return "Manage Quotas";
  }

  
  /**
   *  Return the "Edit Rules" link
   *
   *  @return		"Quota Edit Rules" link
   */

  AnchorTag editRulesAddLink() {
    AnchorTag a;

    a = new AnchorTag();
    a.setHref("/servlets/netapp.fv.volumes.quotas.manage.QuotaList");
    a.add("[Edit Rules]");

    return a;
  }


  /**
   *  Create the links table at the top of the page
   *
   *  @param parent	Parent tag to append to
   */

  void addTopLinks(Tag parent) {
    Tag centertag;
    TableTag tt;
    TableRowTag tr;
    TableColumnTag tc;

    centertag = new Tag("center");
    tt = new TableTag();
    tt.setWidth("100%");

    tr = tt.newRow();

    tc = tr.newColumn();
    tc.setAlign("center");
    tc.setWidth("33%");
    tc.setBGColor("#CECFD6");
    tc.add(editRulesAddLink());

    tc = tr.newColumn();
    tc.setWidth("33%");
    tc.add("&nbsp;");

    tc = tr.newColumn();
    tc.setWidth("33%");
    tc.add("&nbsp;");

    parent.add(tt);
  }


  /**
   *  Create a checkbox with name PARAM_BOX_PREFIX+i.
   *
   *  @param i	Enumeration of the checkbox
   *
   *  @return	The created Tag
   */

  Tag checkBox(int i) {
    StringBuffer sb;

    sb = new StringBuffer();
    sb.append(PARAM_BOX_PREFIX);
    sb.append(i);

    // The name is box-N, and operateOnEntries reads it back by that prefix and index.
    return new InputTag("checkbox",sb.toString());
  }


  /**
   *  Return an AnchorTag which links to the INFO_PAGE for a particular Volume
   *
   *  @param volume	The Volume object
   *  @return	The AnchorTag
   */

  static AnchorTag getInfoLink(Volume volume) {
    AnchorTag result;
    StringBuffer sb;

    sb = new StringBuffer();
    sb.append(INFO_PAGE);
    sb.append("?");
    sb.append(PARAM_STOR_CONT);
    sb.append("=");
    // The volume name becomes the storageContainer value of the info page link.
    sb.append(volume.getName());

    result = new AnchorTag(sb.toString());
    result.add(volume.getName());

    return result;
  }


  /**
   *  Return an AnchorTag with an alert icon which explains how to
   *  obtain the quota errors of a volume.
   *
   *  @return	The AnchorTag
   */

  static AnchorTag getQuotaErrorAlert() {
    String message;   
    StringBuffer sb;
    AnchorTag link;
    ImageTag image;

    // Create icon

    message = new String("Click on the error icons for each volume to obtain quota errors for that volume.");

    image = new ImageTag();
    image.setSource("/na_admin/images/alert15x15b.gif");
    image.setAlt(message);

    // Create link, add icon

    sb = new StringBuffer();
    sb.append("javascript:alert('");
    sb.append(message);
    sb.append("');");
 
    link = new AnchorTag(sb.toString());
    link.add(image);

    return link;
  }


  /**
   *  Return an AnchorTag containing a link which will generate a javascript
   *  call to popup the quota error log for a volume.
   *
   *  @param volume	The volume
   *  @return	The AnchorTag
   */

  static AnchorTag getQuotaErrorsLink(Volume volume) {
    String popupPage;

    String params;
    StringBuffer sb;
    AnchorTag link;
    ImageTag image;

    // Create the underlying icon
    
    image = new ImageTag();
    image.setSource("/na_admin/images/alert15x15b.gif");
    image.setAlt("Click on icon to view quota errors");

    sb = new StringBuffer();
    sb.append(ERRORS_PAGE);
    sb.append("?");
    sb.append("volume");
    sb.append("=");
    // The volume name goes into the popup URL as the value of the parameter "volume".
    sb.append(volume.getName());
    
    popupPage = sb.toString();
    params = "menubar=no,scrollbars=yes,resizable=yes,width=600,height=500";

    // Create the javascript link

    sb = new StringBuffer();
    // This must match the popupQuotaErrors function added in getScript.
    sb.append("javascript:popupQuotaErrors('");
    sb.append(popupPage);
    sb.append("','");
    sb.append(params);
    sb.append("');");

    link = new AnchorTag(sb.toString());
    link.add(image);

    return link;
  }


  /**
   *  Return the quota status line
   * 
   * @return		String containing quota status
   */

  String getQuotaStatus(Volume volume) {
    StringBuffer sb;

    // Every line starts with the raw quota status. The substatus and percentage are appended only
    // when present.
    sb = new StringBuffer(volume.getQuotaStatus());

    // Depending on the status, append additional information

    String qSubstatus = volume.getQuotaSubstatus();
    String qPercentDone = volume.getQuotaPercentDone();
      
    // Example: status "on", substatus "initializing" and percent "40" give "on, initializing  (40%
    // done)". A substatus of "none" is left out.
    if (!isNullOrBlank(qSubstatus) && !QSUBSTAT_NONE.equals(qSubstatus)) {
      sb.append(", ");
      sb.append(qSubstatus);
    }  

    if (!isNullOrBlank(qPercentDone)) {
      sb.append("  (");
      sb.append(qPercentDone);
      sb.append("% done)");
    }  
    
    return sb.toString();
  }


  /**
   *  Create the form with checkboxes for all the volumes
   *
   *  @param form	The form to append to
   */

  void addQuotaStatus(FormTag form) {

    DFMTableRowTag tr;
    DFMTableTag qt;
    Tag td;
    TreeSet volumes;
    int volumeCount;

    // Create a table with the selectall/none checkbox
    // headers and the periodic header

    qt = new DFMTableTag();
    qt.setBorder("0");
    qt.setWidth("100%");

    tr = qt.trHeader();

    // Add the table header cells

    // Create the quota error column

    td = tr.th();
    td.setAttribute("width=5%");
    // The header icon appears when Volume.hasQuotaErrors() reports errors. Rows then show their
    // own icons wherever a last error is recorded.
    if (Volume.hasQuotaErrors())
      td.add(getQuotaErrorAlert());
    else
      td.add("&nbsp;");

    // Create the checkbox column

    td = tr.th();
    td.setAttribute("width=5%");
    td.add("&nbsp;");   // This is where the selectAllTag would go

    // Create the volume name column

    td = tr.th();
    td.setAttribute("width=20%");
    td.add("Volume");

    // Create the status column

    td = tr.th();
    td.add("Status");

    volumeCount = 0;

    try {
      volumes = Volume.getVolumes();
    } catch (IOException e) {
      // On a lookup failure the form gets no table, the pager size is left unset, and the page
      // shows only the links and buttons.
      return; 
    }

    Iterator iter = volumes.iterator();

    while (iter.hasNext()) {
      volumeCount++;

      Volume volume = (Volume)iter.next();

      // The return value is not used here.
      volume.isOnline();
  
      // Output a hidden field with the volume name for use by
      // the post-processing code; it shares its index with
      // the checkbox of the same row

      addVolumeNameToForm(form, volume, volumeCount);

      tr = qt.tr();
    
      // Create the quota error icon

      td = tr.td();
      td.setAttribute("width=5%");
    
      // Only an exact empty string hides the icon. Any other value, null included, gets the error
      // link.
      if ("".equals(volume.getQuotaLastError()))
        td.add("&nbsp;");
      else
        td.add(getQuotaErrorsLink(volume));  // Allow user to view quota log

      // Output the box in a fixed-width table

      td = tr.td();
      td.setAttribute("width=5%");

      // Unavailable volumes get no checkbox and so can't be submitted. Their hidden vol-N field is
      // still written, which keeps the indices of later rows matching.
      if (QSTAT_UNAVAILABLE.equals(volume.getQuotaStatus()))
        td.add("&nbsp;");
      else
        td.add(checkBox(volumeCount));

      td = tr.td();
      td.setAttribute("width=20%");

      td.add(getInfoLink(volume));

      tr.td().add(getQuotaStatus(volume));
    }

    form.add(qt);

    // The pager is told the number of rows written, unavailable volumes included.
    _pager.setSize(volumeCount);
  }


  /**
   *  Output a hidden field with the volume name for use by
   *  the post-processing code.
   *
   *  @param form	The form to add the hidden field to
   *  @param vol	The volume
   *  @param index	The hidden field index
   */

  void addVolumeNameToForm(FormTag form, Volume vol, int index) {
    StringBuffer sb;

    sb = new StringBuffer();
    sb.append(PARAM_VOL_PREFIX);
    sb.append(index);

    form.addHidden(sb.toString(), 
                   vol.getName(),
                   true);
    form.add("\n");
  }


  /**
   *  Retrieve a volume from its name and perform a particular 
   *  quota operation on this volume.  This routine is called
   *  via operateOnEntries when operations are being performed
   *  on the checked volumes.
   *
   *  @param volName	Volume name string
   *  @param operation	Volume quota operation string, one of On/Off/Resize
   *
   *  @return		Success/failure result
   */

  Result operateOnVolume(String volName, String operation) {
    Volume volume;

    volume = null;

    try {
       volume = Volume.getVolumeByName(volName);
    } catch (IOException e) {
    }

    // If the volume can't be found, report it as a failure

    if (volume == null) {
      Result result = new Result();
      StringBuffer sb;

      result.setFailed();
      sb = new StringBuffer();
      sb.append("Unknown volume: ");
      // The name comes from the request and ends up in the result text, so its HTML characters are
      // encoded first.
      sb.append(escapeHtml(volName));
      sb.append("\n");
      result.append(sb.toString());
      return result;
    }

    // Matching is exact and case-sensitive. Any other text, such as "on", falls through to the
    // unknown-operation failure.
    if (PARAM_ON.equals(operation)) {
      return volume.quotaOn();
    }

    if (PARAM_RESIZE.equals(operation)) {
      return volume.quotaResize();
    }

    if (PARAM_OFF.equals(operation)) {
      return volume.quotaOff();
    }

    {
      Result result = new Result();
      StringBuffer sb;

      result.setFailed();
      sb = new StringBuffer();
      sb.append("Unknown operation requested: ");
      sb.append(escapeHtml(operation));
      sb.append("\n");
      result.append(sb.toString());
      return result;
    }
  }


  /**
   *  Encode the HTML special characters of a plain text string.
   *
   *  @param s	The text
   *  @return	The encoded text
   */

  private static String escapeHtml(String s) {
    // Null passes through unchanged. Each of & < > " ' becomes an entity, so "a<b" becomes
    // "a&lt;b".
    if (s == null) {
      return null;
    }
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&':  sb.append("&amp;");  break;
        case '<':  sb.append("&lt;");   break;
        case '>':  sb.append("&gt;");   break;
        case '"':  sb.append("&quot;"); break;
        case '\'': sb.append("&#39;");  break;
        default:   sb.append(c);
      }
    }
    return sb.toString();
  }


  /**
   *   Operate on a set of checked entries.
   *
   *   The requested quota operation is performed
   *   on each of the selected volumes.
   *
   *   @param req			The servlet request
   *
   *   @return			Success/failure result
   */

  Result operateOnEntries(HttpServletRequest req) {
    Result result;
    String operation;
    Hashtable table;
    TreeSet sortedTable;
    Object obj;
    String param;
    int i;

    result = new Result();
    result.setOk();

    // Create a hashtable with all the checkboxes which were checked

    table = getPrefixParameters(req, PARAM_BOX_PREFIX);

    // Make sure we have something to do

    if (table.size() == 0) {
      result.setFailed();
      result.append("No entries selected.\n");
      return result;
    }

    operation = req.getParameter(PARAM_OPERATION);

    // Now go through the list of ones which were checked

    sortedTable = new TreeSet(table.keySet());
    Iterator iter = sortedTable.iterator();

    while (iter.hasNext()) {
      obj = iter.next();
      param = (String)obj;

      // Get the volume name parameter

      i = Integer.parseInt(param.substring(PARAM_BOX_PREFIX.length()));

      // Perform the operation on it
      param = req.getParameter(PARAM_VOL_PREFIX+i);

      // Each volume's result is merged into the overall result, so one failure does not stop the
      // remaining volumes.
      result.merge(operateOnVolume(param, operation));
    }

    // The closing hint is added only when the merged value is 0.
    if (result.getValue() == 0) {
      result.append("Check below for quota status.\n");
    }

    return result;
  }
  
  
  /**
   *  Create the button row with the select all/none
   *  control and the operation buttons, followed by
   *  the refresh button.
   *
   *  @param parent	Parent Tag to append to
   */

  void addButtons(Tag parent) {
    InputTag on, off, resize;
    Tag t;
    TableTag tt;
    TableRowTag tr;
    TableColumnTag tc;

    tt = new TableTag();
    tt.setBorder("0");
    tt.setWidth("100%");
    tt.setCellpadding("5");
    parent.add(tt);

    tr = tt.newRow();

    // Output the selectall/none control

    tr.newColumn().add(FilerViewServlet.getSelectAllTag(FORM_NAME));

    tc = tr.newColumn();
    tc.setAlign("right");

    // All three buttons share one name. The browser sends only the clicked button's value, which
    // operateOnVolume compares against PARAM_ON, PARAM_OFF and PARAM_RESIZE.
    on = new InputTag("submit", PARAM_OPERATION);
    on.setValue(PARAM_ON);
    on.setConfirm("Enable quotas on Selected Volume(s)?");
    tc.add(on);
    tc.add("&nbsp;");

    off = new InputTag("submit", PARAM_OPERATION);
    off.setValue(PARAM_OFF);
    off.setConfirm("Disable quotas on Selected Volume(s)?");
    tc.add(off);
    tc.add("&nbsp;");

    resize = new InputTag("submit", PARAM_OPERATION);
    resize.setValue(PARAM_RESIZE);
    resize.setConfirm("Resize quotas on Selected Volume(s)?");
    tc.add(resize);

    // The Refresh button goes below the table of operation buttons, outside it.
    parent.add("<p>\n");

    t = new InputTag("submit", PARAM_REFRESH);
    ((InputTag)t).setValue(PARAM_REFRESH);
    parent.add(t);
  }


  /**
   *  Get the data
   *
   *  @param req			The servlet request
   */

  void getInfo(HttpServletRequest req) throws java.io.IOException {
    Volume.refresh(true);
  }


  /**
   *  Return the javascript for this page
   *
   *  @param req			The servlet request
   *  @param res			The servlet response
   *
   *  @return			The ScriptTag containing the script
   */

  public ScriptTag getScript(HttpServletRequest req,
                             HttpServletResponse res) {
    ScriptTag script;

    // Start from the parent's script

    script = super.getScript(req,res);

    script.add("function setChecked(theform,checked,prefix) {\n");
    script.add("  for ( i = 0 ; i < theform.elements.length; i++ ) {\n");
    script.add("    // if this element is a checkbox, and it begins\n");
    script.add("    // with prefix (if prefix is given), set it to checked\n");
    script.add("    if ( (theform.elements[i].type == \"checkbox\") &&\n");
    // With a null prefix every checkbox is set. Otherwise only checkboxes whose name starts with
    // the prefix are set.
    script.add("         ((prefix == null) || (theform.elements[i].name.indexOf(prefix) == 0)) ) {\n");
    script.add("      theform.elements[i].checked = checked;\n");
    script.add("    }\n");
    script.add("  }\n");
    script.add("}\n");
    script.add("\n");
    script.add("function popupwin(str, params) {\n");
    script.add("var d = new Date();\n");
    script.add("var nm = \"new\"+d.getHours()+d.getMinutes()+d.getSeconds();\n");
    script.add("var w = window.open(str, nm, params);\n");
    script.add("w.mainWin = this;\n");
    script.add("w.focus();\n");
    script.add("}\n");
    script.add("\n");

    script.add("function popupQuotaErrors(str, params) {\n");
    script.add("    var d = new Date();\n");
    // The window name carries the time of day, so clicks in different seconds open separate
    // windows. Two clicks in the same second reuse one window.
    script.add("    var nm = \"QuotaErrors\" + d.getHours() + d.getMinutes() + d.getSeconds();\n");
    script.add("    var qeWindow = window.open(str, nm, params);\n");
    script.add("}\n");
    script.add("\n");

    return script;
  }


  /**
   *  Return the quota status body
   *
   *  @param req			The servlet request
   *  @param res			The servlet response
   *
   *  @return			The body tag to be output
   */

  public BodyTag getBody(HttpServletRequest req,
                         HttpServletResponse res) {
    BodyTag body;
    Result result;
    FormTag form;
    Tag centerTag;

    body = super.getBody(req,res);
    result = null;

    try {

      // Make sure the quota information's been refreshed

      getInfo(req);

    } catch (Exception e) {

      body.add(FilerViewServlet.getErrorTag(e));
      return body;
    } 

    // If we're applying the changes, take care of them now

    if (!isNullOrBlank(req.getParameter(PARAM_OPERATION))) {
      result = operateOnEntries(req);
    } 

    // If there's a result, display it and refresh the data

    if (result != null) {
      addResult(body,result);

      // Refresh the data again

      try {
        // The data is refreshed again after an operation, so the table shows the status the
        // operation produced rather than the status before it.
        getInfo(req);
      } catch (Exception e) {
        body.add(FilerViewServlet.getErrorTag(e));
        return body;
      }
    }

    centerTag = new Tag("center");
    body.add(centerTag);

    // Create the main form
    form = new FormTag(getResource());

    addTopLinks(form);

    form.add("<br>\n");

    centerTag.add(form);

    form.setName(FORM_NAME);

    // Create the content

    addQuotaStatus(form);

    addButtons(form);


    return body;
  }
}
