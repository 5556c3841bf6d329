/*
 * Renders a form for attaching a DAFS physical device under a logical name, and handles the
 * submitted form. `getBody` runs `update` whenever the `Update` submit parameter is present and
 * adds its `Result` to the page. It then shows the form, or an info message when no device is free
 * and the request is an attach. `getForm` loads the existing interface only for a modify request
 * that names one; the row builders then show its values as fixed text plus hidden inputs instead
 * of editable fields. The `op` value travels back to this servlet both as a hidden field and as
 * the submit button's value.
 */
package netapp.fv.dafs.services;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.dafs.util.AttachedInterface;
import netapp.fv.dafs.util.DAFSServer;
import netapp.fv.macro.FormRow;
import netapp.fv.macro.FormTable;
import netapp.fv.servlets.FilerViewRightPaneServlet;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.FormTag;
import netapp.servlets.html.ImageTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.OptionTag;
import netapp.servlets.html.SelectTag;
import netapp.servlets.html.SimpleInputTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.util.Credentials;
import netapp.util.Result;
import netapp.util.Utilities;

public class AttachInterface extends FilerViewRightPaneServlet {

  /**
   * Request parameter that picks the mode: blank or absent, or equal to `ATTACH`, means attach;
   * any other value means modify.
   */
  static final String OPERATION = "op";
  static final String ATTACH = "Attach";
  static final String LOGICAL_NAME = "logical_name";

  private static final String UPDATE_BUTTON = "Update";
  private static final String PHYSICAL_DEVICE = "physical_device";
  private static final String ENABLE_XSUMS = "enable_xsums";
  private static final String IS_PARTNER = "is_partner";

  public String getTitle () {
    return "Attach DAFS Interface";
  }

  /**
   * With no loaded interface, offers a select whose options are the names from
   * `getAvailableDAFSDevices`, each used as both value and text. Otherwise it shows the fixed
   * device name and repeats it in a hidden input, so that `update` still receives
   * `physical_device`.
   */
  public FormRow getPhysicalDeviceRow ( HttpServletRequest request,
                                        AttachedInterface ai ) {
    FormRow row = new FormRow();

    row.setLabel("Physical Device");
    row.setDescription("Select the physical device to attach.");
    row.setHelpURL("DAFS/Manage_Interfaces/Fields/Physical_Device.htm");

    if ( ai == null ) {
      Tag select = new SelectTag( PHYSICAL_DEVICE );
      List deviceList = DAFSServer.getAvailableDAFSDevices();
      for ( int i = 0 ; i < deviceList.size() ; i++ ) {
        String name = (String) deviceList.get(i);
        Tag option = new OptionTag(name);
        option.add(name);
        select.add(option);
        select.addNL();
      }
      row.add(select);
    } else {
      Tag p = new Tag("p");
      String name = ai.getDeviceName();
      p.add(name);
      row.add(p);
      row.add(new InputTag("hidden",PHYSICAL_DEVICE,name));
    }

    return row;
  }

  /**
   * Same pattern as the device row: an empty text box when attaching, or the loaded name as text
   * plus a hidden input when modifying.
   */
  public FormRow getLogicalNameRow ( HttpServletRequest request,
                                     AttachedInterface ai ) {
    FormRow row = new FormRow();

    row.setLabel("Logical Name");
    row.setDescription("Enter a logical name for the physical device (optional).");
    row.setHelpURL("DAFS/Manage_Interfaces/Fields/Logical_Name.htm");

    if ( ai == null ) {
      row.add ( new InputTag("text",LOGICAL_NAME) );
    } else {
      Tag p = new Tag("p");
      String name = ai.getLogicalName();
      p.add(name);
      row.add(p);
      row.add( new InputTag("hidden",LOGICAL_NAME,name) );
    }

    return row;
  }

  public FormRow getPartnerInterfaceRow ( HttpServletRequest request,
                                          AttachedInterface ai ) {
    FormRow row = new FormRow();

    row.setLabel("Partner Interface");
    row.setDescription("Click the box to the right if this interface should be used as a partner interface.");
    row.setHelpURL("DAFS/Manage_Interfaces/Fields/Partner_Interface.htm");

    Tag p = new Tag("p");
    SimpleInputTag checkbox = new InputTag("checkbox",IS_PARTNER,IS_PARTNER);
    // A submitted checkbox takes priority, so a redisplay after a submit keeps the user's choice.
    // Otherwise the loaded interface decides, and with neither the box stays unchecked.
    if ( !isNullOrBlank(request.getParameter(IS_PARTNER)) ) {
      checkbox.setChecked(true);
    } else if ( ai != null ) {
      checkbox.setChecked(ai.isPartner());
    }
    p.add(checkbox);
    p.add("&nbsp;Partner");
    row.add(p);

    return row;
  }

  public TableRowTag getButtonRow ( HttpServletRequest request,
                                    AttachedInterface ai ) {
    TableRowTag row = new TableRowTag();
    TableColumnTag col = new TableColumnTag();
    col.setColSpan(2);
    col.setAlign("center");

    // The submit button is named `Update` and carries the op as its value, so a submission sends
    // for example `Update=Attach`. `getBody` only checks that `Update` is non-blank.
    String op = request.getParameter(OPERATION);
    if ( Utilities.isNullOrBlank(op) ) {
      op = ATTACH;
    }

    SimpleInputTag button = new InputTag("submit",UPDATE_BUTTON,op);
    col.add(button);
    row.add(col);

    return row;
  }

  private boolean isModifyOperation ( HttpServletRequest request ) {
    // Any `op` other than blank or "Attach" counts as modify, for example `op=Modify`.
    return !isAttachOperation( request );
  }

  private boolean isAttachOperation ( HttpServletRequest request ) {
    String op = request.getParameter(OPERATION);
    return isNullOrBlank(op) || op.equals(ATTACH);
  }

  private FormTag getForm ( HttpServletRequest request ) {
    FormTag form = new FormTag(getURL());
    FormTable table = new FormTable();
    AttachedInterface loadedIF = null;

    // get op name
    String op = request.getParameter(OPERATION);
    String name = request.getParameter(LOGICAL_NAME);

    if ( !isNullOrBlank(op) ) {
      form.addHidden(OPERATION,op);
    }

    // If `getAttachedInterface` returns null for the name, `loadedIF` stays null and every row
    // renders in its editable attach form.
    if ( isModifyOperation( request ) && !isNullOrBlank(name) ) {
      loadedIF = DAFSServer.getAttachedInterface(name);
    }

    table.add(getPhysicalDeviceRow(request,loadedIF));
    table.add(getLogicalNameRow(request,loadedIF));
    table.add(getPartnerInterfaceRow(request,loadedIF));
    table.add(getButtonRow(request,loadedIF));
    form.add(table);

    return form;
  }

  // update server status
  private Result update ( HttpServletRequest request ) {
    Result result = new Result(true); // assume success

    // parse parameters
    String dev = request.getParameter(PHYSICAL_DEVICE);

    // A blank device fails at once, before any other parameter is read.
    if ( isNullOrBlank(dev) ) {
      result.append("You must select a physical device to attach.");
      result.setFailed();
      return result;
    }

    String name = request.getParameter(LOGICAL_NAME);
    String enableChecksumsStr = request.getParameter(ENABLE_XSUMS);
    String isPartnerStr = request.getParameter(IS_PARTNER);
    boolean isPartner = false;

    // try to attach the interface only if this is an attach request,
    // not a modify request
    if ( isAttachOperation(request) ) {
      if ( isNullOrBlank(name) ) {
        // An omitted logical name falls back to the device name; for example, device "e0" with a
        // blank name attaches as "e0".
        name = dev;
      }
      isPartner = !isNullOrBlank(isPartnerStr);
      result = DAFSServer.attach ( name, dev, isPartner,
                                   new Credentials(request) );
    }

    return result;
  }

  private TableTag getNoAvailableDevicesMsg () {
    TableTag table = new TableTag();
    TableRowTag row = new TableRowTag();
    TableColumnTag col = new TableColumnTag();
    col.setVAlign("center");
    ImageTag img = new ImageTag();
    img.setSource("/na_admin/images/info.gif");
    col.add(img);
    row.add(col);
    col = new TableColumnTag();
    col.setVAlign("center");
    col.add("All DAFS devices are currently attached to the DAFS " +
            "service.");
    row.add(col);
    table.add(row);
    return table;
  }

  public BodyTag getBody ( HttpServletRequest request,
                           HttpServletResponse response ) {
    BodyTag body = super.getBody(request,response);

    // check for Update button
    if ( !isNullOrBlank(request.getParameter(UPDATE_BUTTON)) ) {
      FilerViewRightPaneServlet.addResult(body,update(request));
    }

    Tag center = new Tag("center");
    // A modify request always gets the form. An attach request gets it only while at least one
    // device is reported available; otherwise it gets the "all attached" message.
    if (isModifyOperation(request) ||
        DAFSServer.getAvailableDAFSDevices().size() > 0) {
      FormTag form = getForm(request);
      center.add(form);
    } else {
      center.add(getNoAvailableDevicesMsg());
    }
    body.add(center);

    return body;
  }
}
