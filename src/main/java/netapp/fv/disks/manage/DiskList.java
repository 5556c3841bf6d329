/*
 * Renders a form listing the filer's disks, filtered by a chosen view type, and applies the Remove
 * or Fail operation to the disks whose checkboxes were ticked. getBody loads data through getInfo,
 * runs at most one action, shows its result, reloads the data, and then builds the form with
 * addView, addDisks and addButtons in that order. Each rendered row pairs a checkbox box-N with a
 * hidden field disk-N holding the disk name, so the actions can map ticked boxes back to disks.
 * getInfo fills the shared fields _disks and _viewType, which addView and addDisks read, and
 * addDisks sets the pager count that addButtons then displays.
 */
package netapp.fv.disks.manage;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.disks.Disk;
import netapp.fv.html.DFMTableRowTag;
import netapp.fv.html.DFMTableTag;
import netapp.fv.servlets.FilerViewRightPaneServlet;
import netapp.fv.servlets.FilerViewServlet;
import netapp.fv.util.Pager;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.FormTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.ScriptTag;
import netapp.servlets.html.SelectTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.util.Credentials;
import netapp.util.Result;
import netapp.util.ResultUnknownException;

public class DiskList extends FilerViewRightPaneServlet {


  //
  // Constants
  //


  public static final String FORM_NAME = "disklist";

  public static final String PARAM_OPERATION = "diskop";


  /**
   * Names of the two action buttons; getBody picks the action by checking which of these names
   * arrives with a nonblank value.
   */
  public static final String PARAM_REMOVE = "remove";
  public static final String PARAM_FAIL = "fail";
  /**
   * Checkbox box-N and hidden field disk-N share the same row counter N, which is how an action
   * finds the disk name for a ticked box.
   */
  public static final String PARAM_BOX_PREFIX = "box-";
  public static final String PARAM_DISK_PREFIX = "disk-";
  public static final String PARAM_REFRESH = "refresh";


  /**
   * Name of the view select; a missing or unrecognised value matches none of the filters in
   * addDisks, so every disk is listed.
   */
  public static final String PARAM_VIEW_TYPE = "view-type";

  public static final String PARAM_VIEW_ALL = "view-all";
  public static final String PARAM_VIEW_SPARES = "view-spares";
  public static final String PARAM_VIEW_BROKEN = "view-broken";
  public static final String PARAM_VIEW_ZEROING = "view-zeroing";
  public static final String PARAM_VIEW_RECONSTRUCTING = "view-reconstructing";


  /**
   * Placed in the shelf, bay and channel cells of broken disks instead of their location values.
   */
  public static final String BROKEN_VALUE = "-";


  //
  // Member variables
  //


  TreeSet _disks;

  /**
   * Set from the request in getInfo and null when the form has not been submitted yet.
   */
  String _viewType;


  Pager _pager = new Pager();


  //
  // Constructor
  //


  public DiskList ( ) {

    // The pager is not used to slice rows here; addDisks hands it the number of rows it rendered,
    // and addButtons shows its object and page tags.
    _pager.setPageSize(1000);


    _pager.setObjects("Disks");


  }


  //
  // servlet info
  //


  public String getTitle ( ) {
    return "Manage Disks";
  }


  //
  // Gui
  //


  void addView ( FormTag form, HttpServletRequest req ) {


    Tag center = new Tag("center");
    form.add(center);


    TableTag tt = new TableTag();
    center.add(tt);
    TableRowTag tr = tt.newRow();


    //
    // label
    //


    tr.newColumn().add("View Type:");


    //
    // select
    //


    Tag tdSelect = tr.newColumn();
    // The select is named PARAM_VIEW_TYPE so the choice returns to getInfo; an option is
    // preselected only when it equals _viewType, so the current view survives each submit.
    SelectTag select = new SelectTag(PARAM_VIEW_TYPE);
    tdSelect.add(select);
    select.addOption(PARAM_VIEW_ALL, "All Disks", PARAM_VIEW_ALL.equals(_viewType));
    select.addOption(PARAM_VIEW_SPARES, "Spare Disks", PARAM_VIEW_SPARES.equals(_viewType));
    select.addOption(PARAM_VIEW_BROKEN, "Broken Disks", PARAM_VIEW_BROKEN.equals(_viewType));
    select.addOption(PARAM_VIEW_ZEROING, "Zeroing Disks", PARAM_VIEW_ZEROING.equals(_viewType));
    select.addOption(PARAM_VIEW_RECONSTRUCTING, "Reconstructing Disks", PARAM_VIEW_RECONSTRUCTING.equals(_viewType));


    //
    // button
    //


    Tag tdButton = tr.newColumn();
    // This button posts the view type with no remove or fail value, so getBody only reloads and
    // re-renders with the new filter.
    InputTag view = new InputTag("submit", "View");
    view.setValue("View");
    tdButton.add(view);


    //
    // finish up
    //


    center.add("\n");
    center.add("<p>\n");


  }


  /**
   * Browsers submit only ticked checkboxes, so getPrefixParameters on the box- prefix yields
   * exactly the selected rows.
   */
  Tag checkBox ( int x ) {

    String name = PARAM_BOX_PREFIX + x;

    return new InputTag("checkbox", name);

  }


  /**
   * The disk name travels in the form itself, so an action resolves box-N to the disk that was
   * shown in row N when the page was rendered.
   */
  void addDiskNameToForm ( FormTag form, Disk disk, int x ) {

    form.addHidden(PARAM_DISK_PREFIX + x, disk.getName(), true);
    form.add("\n");

  }


  /**
   * Returns &nbsp; for null, empty or all-space input so the cell is not left blank; for example "
   * " gives "&nbsp;" while " 0a" comes back unchanged, because any non-space character returns the
   * original string.
   */
  String massageChannel ( String channel ) {

    if ( channel == null )
      return "&nbsp;";


    // check for all blank
    for ( int x = 0; x < channel.length(); x++ ) {


      // if there's a nonblank, we can just return the channel
      if ( channel.charAt(x) != ' ' )
        return channel;


    }


    // If we get here, we had all blanks
    return "&nbsp;";


  }


  void addDisks ( FormTag form ) {


    // container
    Tag center = new Tag("center");
    form.add(center);


    DFMTableTag tt = new DFMTableTag();
    center.add(tt);
    tt.setBorder("0");
    tt.setWidth("100%");


    //
    // header
    //


    DFMTableRowTag trHeader = tt.trHeader();
    trHeader.th().add("&nbsp;&nbsp;");
    trHeader.th().add("Disk");
    trHeader.th().add("Type");
    trHeader.th().add("Checksum");
    trHeader.th().add("Shelf");
    trHeader.th().add("Bay");
    trHeader.th().add("Chan");
    trHeader.th().add("Size");
    trHeader.th().add("Physical");
    trHeader.th().add("Pool");
    trHeader.th().add("Aggregate");


    // Counts only rows that pass the filter, so the first shown row is 1; with the spares view and
    // two spare disks, they get box-1 and box-2 whatever their position in _disks.
    int x = 0;


    //
    // disks
    //


    for ( Iterator i = _disks.iterator(); i.hasNext(); ) {


      // _disks is a TreeSet, so rows appear in its sort order.
      Disk disk = (Disk)i.next();


      //
      // apply filter
      //


      if ( PARAM_VIEW_SPARES.equals(_viewType) && !disk.isSpare() )
        continue;

      // Each filter applies only when _viewType equals its constant, so at most one of these
      // checks (and the spares one above) can skip a disk.
      if ( PARAM_VIEW_BROKEN.equals(_viewType) && !disk.isBroken() )
        continue;

      if ( PARAM_VIEW_ZEROING.equals(_viewType) && !disk.isZeroing() )
        continue;

      if ( PARAM_VIEW_RECONSTRUCTING.equals(_viewType) && !disk.isReconstructing() )
        continue;


      x++;


      //
      // row
      //


      addDiskNameToForm(form, disk, x);


      // The hidden field went into the form, not the table, but it uses the same x as this row's
      // checkbox.
      DFMTableRowTag tr = tt.tr();


      tr.td().add(checkBox(x));
      tr.td().addNonBlank(disk.getName());


      TableColumnTag tdType = tr.td();


      tdType.addNonBlank(disk.getType());


      // A zeroing disk's Type cell gets a second line; at 45 percent it reads the type, a break,
      // then "zeroing (45% done)".
      if ( disk.isZeroing() ) {


        tdType.add("<br>");


        tdType.add("zeroing");
        tdType.add("&nbsp;(");
        tdType.add(disk.getZeroingPercent());
        tdType.add("%&nbsp;done)");


      }


      if ( disk.isReconstructing() ) {


        tdType.add("<br>");
        tdType.add("reconstructing");


      }


      tr.td().addNonBlank(disk.getChecksum());


      //
      // shelf
      //


      TableColumnTag tdShelf = tr.td();


      // Broken disks show "-" in shelf, bay and channel rather than their reported location.
      if ( ! disk.isBroken() )
        tdShelf.addNonBlank(disk.getShelf());
      else
        tdShelf.add(BROKEN_VALUE);


      //
      // bay
      //


      TableColumnTag tdBay = tr.td();


      if ( ! disk.isBroken() )
        tdBay.addNonBlank(disk.getBay());
      else
        tdBay.add(BROKEN_VALUE);


      //
      // channel
      //


      Tag tdChannel = tr.td();


      // The channel goes through massageChannel instead of addNonBlank, which also maps all-space
      // values to &nbsp;.
      if ( ! disk.isBroken() )
        tdChannel.add(massageChannel(disk.getChannel()));
      else
        tdChannel.add(BROKEN_VALUE);


      //
      // rest
      //


      tr.td().addNonBlank(disk.getUsed());
      // These cells must stay in the same order as the header; the Size column is filled from
      // getUsed.
      tr.td().addNonBlank(disk.getPhysical());
      tr.td().addNonBlank(disk.getPool());
      tr.td().addNonBlank(disk.getAggregate());


    }


    // The count is the number of filtered rows, not the size of _disks, and it must be set before
    // addButtons asks the pager for its tags.
    _pager.setSize(x);


  }


  void addButtons ( Tag out ) {


    //
    // Get buttons ready
    //


    // container
    Tag center = new Tag("center");
    out.add(center);


    // table
    TableTag tt = new TableTag();


    // set table attributes
    tt.setWidth("100%");
    tt.setCellpadding("5");


    center.add(tt);


    //
    // upper buttons
    //


    TableRowTag tr = tt.newRow();


    // select all
    tr.newColumn().add(FilerViewServlet.getSelectAllTag(FORM_NAME));


    // fail
    TableColumnTag tdFail = tr.newColumn();
    tdFail.setAlign("right");
    // The button name is what getBody looks for; the confirm text is shown before the form is
    // posted.
    InputTag fail = new InputTag("submit", PARAM_FAIL);
    fail.setValue(" Fail ");
    fail.setConfirm("Fail selected data/parity disk?");
    tdFail.add(fail);


    // remove
    TableColumnTag tdRemove = tr.newColumn();
    tdRemove.setAlign("right");
    InputTag remove = new InputTag("submit", PARAM_REMOVE);
    remove.setValue("Remove");
    remove.setConfirm("Remove selected spare disks?");
    tdRemove.add(remove);


    //
    // lower
    //


    tr = tt.newRow();


    TableColumnTag tdObjects = tr.newColumn();
    tdObjects.setAlign("left");
    // The object tag reflects the count that addDisks gave the pager.
    tdObjects.add(_pager.getObjectTag());


    TableColumnTag tdPages = tr.newColumn();
    tdPages.setAlign("right");
    tdPages.add(_pager.getPageTag(false));


    //
    // refresh
    //


    center.add("<p>\n");


    // Refresh posts with no remove or fail value, so the request only reloads disk data and keeps
    // the selected view.
    InputTag refresh = new InputTag("submit", PARAM_REFRESH);
    refresh.setValue("Refresh");
    center.add(refresh);


  }


  //
  // action
  //


  Result removeEntries ( HttpServletRequest req ) {


    // The result starts OK and is flipped to failed by any disk error, but the loop goes on, so
    // every selected disk is tried and all outputs are appended.
    Result result = new Result();
    result.setOk();


    //
    // find the selected entries
    //


    Hashtable boxes = getPrefixParameters(req, PARAM_BOX_PREFIX);


    // Nothing ticked means no disk is touched, and the result is failed with a message.
    if ( boxes.size() == 0 ) {
      result.setFailed();
      result.append("No entries selected.");
      return result;
    }


    //
    // sort the selected entries
    //


    TreeSet set = new TreeSet<String>(boxes.keySet());


    // Keys sort as strings, so box-10 is handled before box-2.
    for ( Iterator i = set.iterator(); i.hasNext(); ) {


      String param = (String)i.next();


      // The suffix after the prefix is the row number; box-7 gives 7, which reads the disk name
      // from disk-7.
      int index = Integer.parseInt(param.substring(PARAM_BOX_PREFIX.length()));

      Disk disk = Disk.getByName(req.getParameter(PARAM_DISK_PREFIX + index));

      Result re = disk.remove(new Credentials(req));


      result.append(re.getOutput());


      // A result whose status cannot be determined counts as a failure.
      try { if ( !re.isOk() ) result.setFailed(); } catch ( ResultUnknownException ruex ) { result.setFailed(); }


    }


    //
    // all done
    //


    return result;


  }


  //
  // fail action
  //


  Result failEntries ( HttpServletRequest req ) {


    Result result = new Result();
    result.setOk();


    //
    // find the selected entries
    //


    Hashtable boxes = getPrefixParameters(req, PARAM_BOX_PREFIX);


    if ( boxes.size() == 0 ) {
      result.setFailed();
      result.append("No entries selected.");
      return result;
    }

    // Fail accepts exactly one ticked box; two give "You selected 2 disks...", so the loop below
    // runs once.
    if ( boxes.size() > 1 ) {
      result.setFailed();
      result.append("You selected " + boxes.size() + " disks. You may only fail " +
                    "one disk at a time.");
      return result;
    }


    //
    // sort the selected entries
    //


    TreeSet set = new TreeSet<String>(boxes.keySet());


    for ( Iterator i = set.iterator(); i.hasNext(); ) {


      String param = (String)i.next();


      int index = Integer.parseInt(param.substring(PARAM_BOX_PREFIX.length()));

      Disk disk = Disk.getByName(req.getParameter(PARAM_DISK_PREFIX + index));

      Result re = disk.fail(new Credentials(req));


      result.append(re.getOutput());


      try { if ( !re.isOk() ) result.setFailed(); } catch ( ResultUnknownException ruex ) { result.setFailed(); }


    }


    //
    // all done
    //


    return result;


  }


  //
  // Get all the data for our page
  //


  void getInfo ( HttpServletRequest req ) throws IOException {


    //
    // get disk info
    //


    Disk.refresh(true);


    // Refresh runs before the set is taken, so each request reads current disk data.
    _disks = Disk.getDisks();


    //
    // selected view
    //


    _viewType = req.getParameter(PARAM_VIEW_TYPE);


  }


  //
  // Include JavaScript
  //


  public ScriptTag getScript ( HttpServletRequest req, HttpServletResponse res ) {


    // Adds to the parent's script setChecked, which sets every checkbox whose name starts with
    // prefix (all checkboxes when prefix is null), and popupwin, which names each new window from
    // the current time.
    ScriptTag tag = super.getScript(req, res);


    //
    // Set all the checkboxes
    //


    tag.add(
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


    //
    // newline
    //


    tag.add("\n");


    //
    // popupwin()
    //


    tag.add(
      "function popupwin(str, params) {\n" +
      "var d = new Date();\n" +
      "var nm = \"new\"+d.getHours()+d.getMinutes()+d.getSeconds();\n" +
      "var w = window.open(str, nm, params);\n" +
      "w.mainWin = this;\n" +
      "w.focus();\n" +
      "}\n" );


    return tag;


  }


  //
  // tags
  //


  public BodyTag getBody ( HttpServletRequest req, HttpServletResponse res ) {


    BodyTag body = super.getBody(req, res);


    //
    // Obtain info
    //


    try {
      // If loading fails, the error is shown and no action or form is produced.
      getInfo(req);
    } catch ( Exception ex ) {
      body.add(getErrorTag(ex));
      return body;
    }


    Result result = null;


    // Remove is tested first, so when both values arrive only remove runs.
    if ( !isNullOrBlank(req.getParameter(PARAM_REMOVE)) )
      result = removeEntries(req);
    else if ( !isNullOrBlank(req.getParameter(PARAM_FAIL)) )
      result = failEntries(req);


    //
    // show the result and reload the data
    //


    if ( result != null ) {


      addResult(body, result);


      try {
        // Reloading after the action makes the table show disk states as they are after the
        // operation.
        getInfo(req);
      } catch ( Exception ex ) {
        body.add(getErrorTag(ex));
        return body;
      }


    }


    //
    // form
    //


    FormTag form = new FormTag(getResource());
    body.add(form);


    //
    // form stuff
    //


    form.setName(FORM_NAME);


    // The order matters: addDisks sets the pager count that addButtons displays.
    addView(form, req);


    addDisks(form);


    addButtons(form);


    //
    // all done
    //


    return body;


  }


}
