/*
 * Renders a system status page as a table of label/value rows: filer name, model, system ID,
 * version, volume and aggregate counts, disk counts and global status. getBody stores the
 * request's credentials in _cred before the rows are built, because the version row reads them.
 * Most values come from Registry lookups keyed by the constants; each row except the version row
 * catches IOException and puts &nbsp; in the value cell.
 */
package netapp.fv.filer;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.servlets.FilerViewRightPaneServlet;
import netapp.fv.volumes.Aggregate;
import netapp.fv.volumes.Volume;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.HeadTag;
import netapp.servlets.html.ImageTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.util.Credentials;
import netapp.util.ONTAP;
import netapp.util.Registry;

public class InfoServlet extends FilerViewRightPaneServlet
{

	/**
	 * Background given to every cell through td.
	 */
	static final String COLOR_GRAY = "#EEEEEE";
  //
  // Constants
  //
public static final String PARAM_TOP_LEVEL = "topLevel";

  /**
   * Registry keys read by the status and disk rows.
   */
  public static final String SNMP_miscGlobalStatus = "snmp.1.3.6.1.4.1.789.1.2.2.4.0";
  public static final String SNMP_miscGlobalStatusMessage = "snmp.1.3.6.1.4.1.789.1.2.2.25.0";

  public static final String SNMP_diskTotalCount = "snmp.1.3.6.1.4.1.789.1.6.4.1.0";
  public static final String SNMP_diskFailedCount = "snmp.1.3.6.1.4.1.789.1.6.4.7.0";
  public static final String SNMP_diskSpareCount = "snmp.1.3.6.1.4.1.789.1.6.4.8.0";

  public static final String SNMP_productId = "snmp.1.3.6.1.4.1.789.1.1.3.0";
  public static final String SNMP_productModel = "snmp.1.3.6.1.4.1.789.1.1.5.0";


  //
  // member vars
  //

  public Credentials _cred;


  public String getTitle ()
  {
    return "System Status";
  }


  //
  // GUI stuff
  //

  TableColumnTag td ( TableRowTag tr )
  {
    // Every cell, label or value, is centered with the gray background.
    TableColumnTag ctl = tr.newColumn();
    ctl.setAlign("center");
    ctl.setBGColor(COLOR_GRAY);

    return ctl;
  }


  void addName ( TableTag tt )
  {
    TableRowTag tr = tt.newRow();
    TableColumnTag ctl = null;

    //
    // label
    //
    ctl = td(tr);
    // Setting the width on the first cell sizes the label column.
    ctl.setWidth("25%");
    ctl.add("<b>Filer</b>");

    //
    // get name
    //
    Tag tag = td(tr);
    try
    {
      // Both lookups run before anything is added, so a failure leaves only &nbsp;; host "fs1"
      // with domain "lab" shows "fs1.lab", and a blank domain shows just "fs1".
      String hostname = ONTAP.getHostName();
      String domain = Registry.get("options.dns.domainname");
      tag.add(hostname);
      if ( ! isNullOrBlank(domain) ) {
        tag.add(".");
        tag.add(domain);
      }
    }
    catch ( IOException ioex )
    {
      tag.add("&nbsp;");
    }
  }


  void addModel ( TableTag tt )
  {
    TableRowTag tr = tt.newRow();

    td(tr).add("<b>Model</b>");

    Tag tag = td(tr);
    try
    {
      String model = Registry.get(SNMP_productModel);
      tag.add(model);
    }
    catch ( IOException ioex )
    {
      tag.add("&nbsp;");
    }
  }


  void addID ( TableTag tt )
  {
    TableRowTag tr = tt.newRow();

    td(tr).add("<b>System&nbsp;ID</b>");

    Tag tag = td(tr);
    try
    {
      String id = Registry.get(SNMP_productId);
      tag.add(id);
    }
    catch ( IOException ioex )
    {
      tag.add("&nbsp;");
    }
  }


  void addRelease ( TableTag tt )
  {
    TableRowTag tr = tt.newRow();

    td(tr).add("<b>Version</b>");
    // Uses _cred, so this row depends on getBody having set it first.
    td(tr).add(ONTAP.getVersionNumber(_cred));
  }


  void addVolumes ( TableTag tt )
  {
    TableRowTag tr = tt.newRow();

    td(tr).add("<b>Volumes</b>");

    Tag tag = td(tr);
    try
    {
			// A failed count lookup leaves &nbsp; rather than a number.
			int volcount = Volume.getVolumeCount();
      tag.add(volcount + " Volumes");
    }
    catch ( IOException ioex )
    {
      tag.add("&nbsp;");
    }
  }


  void addAggregates ( TableTag tt )
  {
    TableRowTag tr = tt.newRow();

    td(tr).add("<b>Aggregates</b>");

    Tag tag = td(tr);
    try
    {
			int aggrcount = Aggregate.getAggregateCount();
      tag.add(aggrcount + " Aggregates");
    }
    catch ( IOException ioex )
    {
      tag.add("&nbsp;");
    }
  }


  void addDisks ( TableTag tt )
  {
    TableRowTag tr = tt.newRow();

    td(tr).add("<b>Disks</b>");

    Tag tag = td(tr);
    try
    {
      String total = Registry.get(SNMP_diskTotalCount);
      String spares = Registry.get(SNMP_diskSpareCount);
      String failed = Registry.get(SNMP_diskFailedCount);

      // All three counts are read before output, so the cell shows e.g. "14 Disks", a break, then
      // "(2 spare, 0 failed)", or only &nbsp; on error.
      tag.add(total + " Disks");
      tag.add("<br>");
      tag.add("(");
      tag.add(spares + " spare, ");
      tag.add(failed + " failed");
      tag.add(")");
    }
    catch ( IOException ioex )
    {
      tag.add("&nbsp;");
    }
  }


  void addStatus ( TableTag tt )
  {
    TableRowTag tr = tt.newRow();

    td(tr).add("<b>Status</b>");

    Tag tag = td(tr);
    try
    {
      String transval = Registry.get(SNMP_miscGlobalStatus);

			// The status value picks the icon: "3" Normal, "4" Minor, "5" Major, "6" Critical, and
			// anything else keeps Unknown.
			String imagefile = "IcnUnknown.gif";

      // ok
      if ( transval.equals("3") )
			{
				imagefile = "IcnNormal.gif";
			}
      else if ( transval.equals("4") )
			{
				imagefile = "IcnMinor.gif";
			}
			else if ( transval.equals("5") )
			{
				imagefile = "IcnMajor.gif";
			}
			else if ( transval.equals("6") )
			{
				imagefile = "IcnCritical.gif";
			}

			// image
			ImageTag img = new ImageTag("/na_admin/images/dfm/" + imagefile);
			img.setAlign("absmiddle");
			tag.add(img);

			// separater
			tag.add("&nbsp;");

			// message
			transval = Registry.get(SNMP_miscGlobalStatusMessage);
			// If this lookup fails, the icon and separator are already in the cell and &nbsp; is
			// appended after them.
			tag.add(transval);

    }
    catch ( IOException ioex )
    {
      tag.add("&nbsp;");
    }
  }


  boolean isTopLevel ( HttpServletRequest req )
  {
    // True whenever the parameter is present, even with an empty value.
    return ! isNull(req.getParameter(PARAM_TOP_LEVEL));
  }


  //
  // HTML tags
  //

  public HeadTag getHead ( HttpServletRequest req, HttpServletResponse res )
  {
    // Returns the parent's head unchanged.
    HeadTag head = super.getHead(req, res);

    return head;
  }

  public BodyTag getBody ( HttpServletRequest request, HttpServletResponse response )
  {
    BodyTag body = super.getBody(request, response);

    //
    // container
    //

    Tag center = new Tag("center");
    body.add(center);
    // _cred is an instance field set per request, before addRelease reads it.
    _cred = new Credentials(request);
    //
    // table
    //

    TableTag tt = new TableTag();
    center.add(tt);

    // The calls set the row order on the page.
    addName(tt);
    addModel(tt);
    addID(tt);
    addRelease(tt);
    addVolumes(tt);
    addAggregates(tt);
    addDisks(tt);
    addStatus(tt);

    //
    // ok
    //

    return body;
  }
}
