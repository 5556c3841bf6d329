/*
 * Renders a page that lists volumes in a form and applies online, restrict, offline or destroy to
 * the rows a user checks. getBody first calls getInfo to read the filter and reload volumes and
 * aggregates. If the volop parameter is present, it runs operateOnEntries, shows the merged
 * Result, then calls getInfo again. addVolumes then writes the filter select and one row per
 * listed volume, each with a numbered checkbox and a hidden field holding the volume name under
 * the same number; addButtons adds the operation buttons. On the next submit, each checked box
 * number is mapped back to its hidden name to find the volume.
 */
package netapp.fv.volumes.manage;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.disks.Disk;
import netapp.fv.html.DFMTableRowTag;
import netapp.fv.html.DFMTableTag;
import netapp.fv.servlets.FilerViewRightPaneServlet;
import netapp.fv.servlets.FilerViewServlet;
import netapp.fv.util.Pager;
import netapp.fv.volumes.Aggregate;
import netapp.fv.volumes.Plex;
import netapp.fv.volumes.StorageContainer;
import netapp.fv.volumes.Volume;
import netapp.servlets.html.AnchorTag;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.FormTag;
import netapp.servlets.html.ImageTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.ScriptTag;
import netapp.servlets.html.SelectTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.servlets.tree.TreeMenu;
import netapp.servlets.tree.TreeNode;
import netapp.servlets.tree.TreeNodeException;
import netapp.util.Result;
import netapp.util.Unit;

/**
 * The fields _listFilter and _aggregates are set by getInfo and then read by addFilterSelect,
 * isOnList and addVolumes within the same getBody call, so getInfo must run before those methods.
 */
public class VolumeList extends FilerViewRightPaneServlet
{

  public static final String FORM_NAME = "volumelist";

  /**
   * Suffix appended to an aggregate name to make a filter option, so aggregate "aggr1" gives
   * "aggr1 Volumes"; isOnList rebuilds the same string from a volume's containing aggregate to
   * compare.
   */
  static final String VOLUMES = " Volumes";

  static final String PARAM_LIST_FILTER = "listFilter";     // name of form param

  /**
   * Serves both as the option text and as the value compared with _listFilter, and getInfo falls
   * back to it when no filter is sent.
   */
  static final String PARAM_FILTER_ALL_TYPES = "All Volumes"; // display selection text

  static final String PARAM_FILTER_TRADITIONAL = "traditional Volumes"; // display selection text

  static final String PARAM_FILTER_FLEXIBLE = "flexible Volumes"; // display selection text

  // operation form params
  public static final String PARAM_STOR_CONT = "storageContainer";

  /**
   * All four operation buttons submit under this one name, and the button's value is the operation
   * that operateOnVolume matches.
   */
  public static final String PARAM_OPERATION = "volop";

  public static final String PARAM_ONLINE = "Online";

  public static final String PARAM_RESTRICT = "Restrict";

  public static final String PARAM_OFFLINE = "Offline";

  public static final String PARAM_DESTROY = "Destroy";

  /**
   * The refresh button submits under its own name rather than volop, so getBody only reloads and
   * runs no operation.
   */
  public static final String PARAM_REFRESH = "Refresh";

  // prefix for check boxes on form
  public static final String PARAM_BOX_PREFIX = "box-";

  // prefix for check box values
  public static final String PARAM_VOL_PREFIX = "vol-";

  public static final String MODIFY_WIZARD =
    "netapp.fv.volumes.modify.ModifyWizard";

  public static final String AGGR_INFO_PAGE =
    "netapp.fv.volumes.manage.AggregateInfo";

  public static final String INFO_PAGE =
    "netapp.fv.volumes.manage.VolumeInfo";

  public static final String PLEX_PAGE =
    "netapp.fv.volumes.manage.PlexList";

  public static final String DISK_PAGE =
    "netapp.fv.disks.manage.DiskList";

  public static final String MODIFY_VOLUME_URL =
    "/api?api=/util/true&onsuccess=fv_task_vols_options";

  /**
   * Shown in the capacity and file-count cells of any volume that is not online.
   */
  public static final String OFFLINE_VALUE = "-";

  /**
   * Its size is set to the row counter at the end of addVolumes.
   */
  Pager _pager = new Pager();

  /**
   * Filter text taken from the request; after getInfo it is never null or blank.
   */
  String _listFilter;

  /**
   * Aggregates loaded by getInfo; addFilterSelect adds an option for each pure one.
   */
  TreeSet _aggregates;

  /**
   * Constructor.
   */
  public VolumeList()
  {
    super();
    // large page size so all volumes fit on one page
    _pager.setPageSize(1000);
    // Sets the object label that the pager's object tag presents.
    _pager.setObjects("Volumes");
  } // ctor

  public String getTitle()
  {
    return "Manage Volumes";
  } // getTitle

  Tag checkBox( int unit )
  {
    // The name carries the row number, e.g. "box-3"; operateOnEntries strips the prefix to get 3
    // back.
    String name = PARAM_BOX_PREFIX + unit;
    InputTag check = new InputTag("checkbox", name);
    // do not add a value so servlet.getParameter() returns "on" when selected
    return check;
  } // checkBox


  static AnchorTag getAggrLink( String name )
  {
    // Builds a link such as AGGR_INFO_PAGE?storageContainer=aggr1, with the aggregate name also
    // used as the link text.
    AnchorTag link = new AnchorTag(AGGR_INFO_PAGE + "?" +
                                   PARAM_STOR_CONT + "=" + name);
    link.add(name);
    return link;
  } // getAggrLink

  static AnchorTag getInfoLink( Volume vol )
  {
    AnchorTag info = new AnchorTag(INFO_PAGE + "?" +
                                   PARAM_STOR_CONT + "=" + vol.getName());
    info.add(vol.getName());
    return info;
  } // getInfoLink

  static AnchorTag getPlexLink( Plex p )
  {
    // The link goes to the plex list page without naming the plex; the name appears only as the
    // link text.
    AnchorTag plex = new AnchorTag(PLEX_PAGE);
    plex.add(p.getName());
    return plex;
  } // getPlexLink

  static AnchorTag getDiskLink( Disk disk )
  {
    AnchorTag diskTag = new AnchorTag(DISK_PAGE);
    diskTag.add(disk.getName());
    return diskTag;
  } // getDiskLink

  AnchorTag getWizardLink( Volume vol )
  {
    // An offline or restricted volume gets a link that only pops up an alert instead of opening
    // the wizard.
    if ( !vol.isOnline() )
    {
      return new AnchorTag("javascript:alert('The volume must be made on-line first.');");
    }
    // Stays empty if the tree lookup throws, which leaves the anchor with an empty target.
    String link = "";
    try
    {
      TreeMenu menu = new TreeMenu();
      TreeNode modifyNode = menu.getNodeByResource(MODIFY_WIZARD);
      Hashtable<String, String> params = new Hashtable<String, String>();
      params.put(PARAM_STOR_CONT, vol.getName());
      // The "javascript:" prefix makes the anchor run the script returned by the tree node, with
      // the volume name passed as a parameter.
      link = "javascript:" + modifyNode.getLeafNodeLink(params);
    }
    catch ( TreeNodeException e )
      {}
    return new AnchorTag(link);
  } // getWizardLink

  /**
   * Adds the filter options <select> to the form.
   * @param form   The <form> (or FormTag) to add filter options <select> to.
   */
  void addFilterSelect( FormTag form )
  {
    TableTag table = new TableTag();
    form.add(table);
    TableRowTag row = table.newRow();
    row.newColumn().add("Filter by:");
    Tag col = row.newColumn();
    SelectTag select = new SelectTag(PARAM_LIST_FILTER);
    col.add(select);
    // Each option is marked selected when it equals the current filter, so the chosen filter
    // survives a reload.
    select.addOption(PARAM_FILTER_ALL_TYPES,
                     PARAM_FILTER_ALL_TYPES.equals(_listFilter));
    select.addOption(PARAM_FILTER_FLEXIBLE,
                     PARAM_FILTER_FLEXIBLE.equals(_listFilter));
    select.addOption(PARAM_FILTER_TRADITIONAL,
                     PARAM_FILTER_TRADITIONAL.equals(_listFilter));
    for ( Aggregate aggr : (TreeSet<Aggregate>) _aggregates )
    {
      // Aggregates that are not pure get no per-aggregate filter option.
      if ( !aggr.isPure() )
      {
        continue;
      }
      String s = aggr.getName() + VOLUMES;
      select.addOption(s, s.equals(_listFilter));
    }
    col = row.newColumn();
    InputTag button = new InputTag("submit", "View");
    button.setValue("View");
    col.add(button);
    form.add("\n");
    form.add("<p>\n");
  } // addFilterSelect

  /**
   * Return true if this volume should be on the list, that is, if not
   * filtering, or if it passes whatever filter was selected.
   */
  boolean isOnList( Volume vol)
  {
    // The three fixed filters are checked first. Any other value is treated as "<aggregate>
    // Volumes", so a value that matches no aggregate lists no volumes.
    if (PARAM_FILTER_ALL_TYPES.equals(_listFilter))
    {
      return true;
    }
    else if ( PARAM_FILTER_FLEXIBLE.equals(_listFilter) )
    {
      return vol.isTypeFlexible();
    }
    else if ( PARAM_FILTER_TRADITIONAL.equals(_listFilter) )
    {
      return vol.isTypeTraditional();
    }
    else
    {
      // Example: a volume in aggr1 under filter "aggr1 Volumes" gives "aggr1 Volumes".equals(...),
      // which is true.
      return (vol.getAggrContainer() + VOLUMES).equals(_listFilter);
    }
  } // isOnList


  /**
   * Adds the manage volumes table to the given <form>.
   * @param form   The <form> (or FormTag) to add interfaces/controls to.
   */
  void addVolumes( FormTag form )
  {
    addFilterSelect(form);
    DFMTableTag table = new DFMTableTag();
    table.setBorder("0");
    table.setWidth("100%");
    DFMTableRowTag row = table.trHeader();
    row.th().add("&nbsp;");
    row.th().add("Name");
    row.th().add("Status");
    row.th().add("Root");
    row.th().add("Containing");
    row.th().add("Avail");
    row.th().add("Used");
    row.th().add("Total");
    row.th().add("Files");
    row.th().add("Max&nbsp;Files");
    // This second header row places "Aggregate" under "Containing", so the header reads as two
    // lines.
    row = table.trHeader();
    row.th().add("&nbsp;");
    row.th().add("&nbsp");
    row.th().add("&nbsp");
    row.th().add("&nbsp");
    row.th().add("Aggregate");
    row.th().add("&nbsp");
    row.th().add("&nbsp");
    row.th().add("&nbsp");
    row.th().add("&nbsp");
    row.th().add("&nbsp");
    Volume sc = null;
    TreeSet vols = null;
    try
    {
      vols = Volume.getVolumes();
    }
    catch ( IOException e )
    {
      // On a read failure the filter select is already on the form, but no table is added and the
      // pager size is left unchanged.
      return;
    }
    Iterator it = vols.iterator();
    int unit = 0;
    while ( it.hasNext() )
    {
      // Counting happens before the filter test, so row numbers follow each volume's position in
      // the full set, e.g. the third volume is box-3 even when the first two are filtered out. The
      // pager size therefore becomes the total volume count.
      unit++;
      sc = (Volume)it.next();
      if ( !isOnList(sc) )
      {
        continue;
      }
      // true if online, false if restricted or offline
      boolean availContent = sc.isOnline();
      // The hidden name uses the same index as this row's checkbox, which is how operateOnEntries
      // pairs them.
      addVolumeNameToForm(form, sc, unit);
      row = table.tr();
      row.td().add(checkBox(unit));
      row.td().add(getInfoLink(sc));
      row.td().add(sc.getStateAndStatus());
      Tag roottd = row.td();
      try
      {
        // A non-root volume throws so that the catch writes a blank cell; any exception from
        // isRoot or from building the image also gives a blank cell.
        if ( !sc.isRoot() )
        {
          throw new Exception();
        }
        ImageTag root = new ImageTag("/na_admin/images/check12x12white.gif");
        root.setSize("12", "12");
        roottd.add(root);
      }
      catch ( Exception e )
      {
        roottd.add("&nbsp;");
      }
      row.td().add(getAggrLink(sc.getAggrContainer()));
      Tag cell = row.td();
      // Each of the five figure columns follows the same rule: a real value only when the volume
      // is online, otherwise OFFLINE_VALUE.
      if ( availContent)
      {
        cell.add(Unit.format(sc.getAvailCapacity(), "B"));
      }
      else
      {
        cell.add(OFFLINE_VALUE);
      }
      cell = row.td();
      if ( availContent )
      {
        cell.add(sc.getUsedPercent() + "%");
      }
      else
      {
        cell.add(OFFLINE_VALUE);
      }
      cell = row.td();
      if ( availContent )
      {
        cell.add(Unit.format(sc.getTotalCapacity(), "B"));
      }
      else
      {
        cell.add(OFFLINE_VALUE);
      }
      cell = row.td();
      if ( availContent )
      {
        cell.add(Unit.format(sc.getNumberOfFiles(),false));
      }
      else
      {
        cell.add(OFFLINE_VALUE);
      }
      cell = row.td();
      if ( availContent )
      {
        cell.add(Unit.format(sc.getMaxFiles(),false));
      }
      else
      {
        cell.add(OFFLINE_VALUE);
      }
    }
    form.add(table);
    _pager.setSize(unit);
  } // addVolumes

  void addVolumeNameToForm(FormTag form, Volume vol, int index)
  {
    // save the volume name in the form
    String name = PARAM_VOL_PREFIX + index;
    // Produces a hidden field such as vol-3 holding the volume's name.
    form.addHidden(name, vol.getName(), true);
    form.add("\n");
  } // addVolumeNameToForm


  /**
   * Do a desired {@link Volume} operation.
   *
   * @param volumeName   The name of the volume to perform operation upon.
   * @param operation    The name of the volume operation to perform.
   * @return Result object indicating success/failure and the operation output.
   */
  Result operateOnVolume( String volumeName, String operation )
  {
    StorageContainer vol = null;
    try
    {
      vol = Volume.getVolumeByName(volumeName);
    }
    catch ( IOException e )
      {}
    // A lookup that throws IOException also ends here, reported as an unknown volume.
    if ( vol == null )
    {
      Result result = new Result();
      result.setFailed();
      result.append("Unknown volume: " + volumeName + "\n");
      return result;
    }
    // Operation values are matched exactly against the button values; anything else falls through
    // to a failed Result.
    if ( PARAM_ONLINE.equals(operation) )
    {
      return vol.online();
    }
    if ( PARAM_RESTRICT.equals(operation) )
    {
      return vol.restrict();
    }
    if ( PARAM_OFFLINE.equals(operation) )
    {
      return vol.offline();
    }
    if ( PARAM_DESTROY.equals(operation) )
    {
      return vol.destroy();
    }
    Result result = new Result();
    result.setFailed();
    result.append("Unknown operation requested: " + operation + "\n");
    return result;
  } // operateOnVolume


  /**
   * Perform the volume operation on entries selected for operation.
   * @param req   The request object.
   * @return The Result object from the operation.
   */
  Result operateOnEntries( HttpServletRequest req )
  {
    Result result = new Result();
    // Starts as ok, and each volume's Result is merged into it.
    result.setOk();
    // A browser submits only checked boxes, because checkBox sets no value and an unchecked box
    // sends nothing; so this table holds exactly the selected rows.
    Hashtable ht = getPrefixParameters(req, PARAM_BOX_PREFIX);
    if ( ht.size() == 0 )
    {
      result.setFailed();
      result.append("No entries selected.\n");
      return result;
    }

    String operation = req.getParameter(PARAM_OPERATION);
    // The keys are sorted as strings, so "box-10" comes before "box-2"; operations run in that
    // order.
    TreeSet keys = new TreeSet(ht.keySet());
    Iterator it = keys.iterator();
    while ( it.hasNext() )
    {
      String key = (String)it.next();
      // "box-12" yields 12. A suffix that is not numeric throws NumberFormatException out of this
      // method.
      int vNum = Integer.parseInt(key.substring(PARAM_BOX_PREFIX.length()));
      // Reads the hidden field addVolumeNameToForm wrote under the same number to get the volume's
      // name.
      String vol = req.getParameter(PARAM_VOL_PREFIX + vNum);
      result.merge(operateOnVolume(vol, operation));
    }
    return result;
  } // operateOnEntries


  /**
   * Adds the table that holds the operation and refresh buttons and the
   * paging info.
   * @param frag   The fragment to add to.  It should be a form.
   */
  void addButtons( Tag frag )
  {
    TableTag table = new TableTag();
    table.setBorder("0");
    table.setWidth("100%");
    table.setCellpadding("5");
    frag.add(table);

    TableRowTag row = table.newRow();
    // The select-all control is built for this form's name, which getBody sets to FORM_NAME.
    row.newColumn().add(FilerViewServlet.getSelectAllTag(FORM_NAME));

    TableColumnTag col = row.newColumn();
    col.setAlign("right");
    // Because the buttons share a name, only the clicked button's value reaches the server as the
    // operation.
    InputTag button = new InputTag("submit", PARAM_OPERATION);
    button.setValue(PARAM_ONLINE);
    button.setConfirm("Online Selected Volume(s)?");
    col.add(button);

    col = row.newColumn();
    col.setAlign("right");
    button = new InputTag("submit", PARAM_OPERATION);
    button.setValue(PARAM_RESTRICT);
    button.setConfirm("Restrict Selected Volume(s)?");
    col.add(button);

    col = row.newColumn();
    col.setAlign("right");
    button = new InputTag("submit", PARAM_OPERATION);
    button.setValue(PARAM_OFFLINE);
    button.setConfirm("Offline Selected Volume(s)?");
    col.add(button);

    col = row.newColumn();
    col.setAlign("right");
    button = new InputTag("submit", PARAM_OPERATION);
    button.setValue(PARAM_DESTROY);
    // The doubled backslashes put a literal \n into the page text rather than a Java newline.
    button.setConfirm("WARNING:\\nALL DATA ON THE SELECTED " +
                      "VOLUME(S) WILL BE LOST!\\nDestroy Selected Volume(s)?");
    col.add(button);

    row = table.newRow();
    col = row.newColumn();
    col.setAlign("left");
    col.add(_pager.getObjectTag());

    col = row.newColumn();
    col.setAlign("right");
    // The page navigation is built with false passed to getPageTag.
    col.add(_pager.getPageTag(false));

    frag.add("<p>\n");
    button = new InputTag("submit", PARAM_REFRESH);
    button.setValue(PARAM_REFRESH);
    frag.add(button);
  } // addButtons

  public ScriptTag getScript(HttpServletRequest req,
                             HttpServletResponse res)
  {
    ScriptTag scr = super.getScript(req, res);
    // Sets every checkbox in the form to the given state, limited to names starting with prefix
    // when a prefix is given.
    scr.add("function setChecked(theform,checked,prefix) {\n" +
            "  for ( i = 0 ; i < theform.elements.length; i++ ) {\n" +
            "    // if this element is a checkbox, and it begins\n" +
            "    // with prefix (if prefix is given), set it to checked\n" +
            "    if ( (theform.elements[i].type == \"checkbox\") &&\n" +
            "         ((prefix == null) || (theform.elements[i].name.indexOf(prefix) == 0)) ) {\n" +
            "      theform.elements[i].checked = checked;\n" +
            "    }\n" +
            "  }\n" +
            "}\n");
    scr.add("\n");
    // Names the window from the current hours, minutes and seconds, so calls made in different
    // seconds open separate windows. It gives the new window a mainWin reference back to this one.
    scr.add("function popupwin(str, params) {\n" +
            "var d = new Date();\n" +
            "var nm = \"new\"+d.getHours()+d.getMinutes()+d.getSeconds();\n" +
            "var w = window.open(str, nm, params);\n" +
            "w.mainWin = this;\n" +
            "w.focus();\n" +
            "}\n");
    return scr;
  } // getScript

  /**
   * Reads the filter string, refreshes the volume list and loads the
   * TreeSet of aggregates.
   */
  void getInfo( HttpServletRequest req) throws IOException
  {
    _listFilter = req.getParameter(PARAM_LIST_FILTER);
    if ( FilerViewServlet.isNullOrBlank(_listFilter) )
    {
      _listFilter = PARAM_FILTER_ALL_TYPES;
    }
    // Volumes are refreshed before aggregates are fetched, so both reflect the same reload.
    Volume.refresh(true);
    _aggregates = Aggregate.getAggregates();
  } // getInfo

  /**
   * Generate the HTML Body that this servlet creates.
   * @return BodyTag which when toString()'ed returns the content.
   */
  public BodyTag getBody(HttpServletRequest req, HttpServletResponse res)
  {
    BodyTag body = super.getBody(req, res);

    try
    {
      getInfo(req);
    }
    catch ( Exception e)
    {
      // If loading fails, the page shows only the error and no form.
      body.add(FilerViewServlet.getErrorTag(e));
      return body;
    }

    Result result = null;
    // Only the operation buttons send volop; the View and Refresh submits reach here without it
    // and just redisplay.
    if ( !FilerViewServlet.isNullOrBlank(
            req.getParameter(VolumeList.PARAM_OPERATION)) )
    {
      result = operateOnEntries(req); // perform operation
    }
    if ( result != null )
    {
      // The result is added to the body before the table, so it appears above the list.
      addResult(body, result);
      try
      {
        getInfo(req); // reload after the operation
      }
      catch ( Exception e)
      {
        body.add(FilerViewServlet.getErrorTag(e));
        return body;
      }
    }

    Tag frag = new Tag("center");
    body.add(frag);

    // The form submits to this servlet's own resource, so each submission comes back through
    // getBody.
    FormTag form = new FormTag(getResource());
    frag.add(form);
    form.setName(FORM_NAME);

    addVolumes(form);
    addButtons(form);
    return body;
  } // getBody

} // class VolumeList
