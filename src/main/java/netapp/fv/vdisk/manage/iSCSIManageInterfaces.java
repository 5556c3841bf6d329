package netapp.fv.vdisk.manage;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.html.DFMTableRowTag;
import netapp.fv.html.DFMTableTag;
import netapp.fv.servlets.FilerViewRightPaneServlet;
import netapp.fv.servlets.FilerViewServlet;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.FormTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.PreTag;
import netapp.servlets.html.ScriptTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.util.NaElement;
import netapp.util.Result;

/**
  Servlet to allow user to enable and disable the interface for iSCSI  target usage..
*/

public class iSCSIManageInterfaces extends FilerViewRightPaneServlet {

    //----------------------------------------------------
    //
    // Form Parameters
    //
    //----------------------------------------------------
    private static final String PARAM_INTERFACE_NAME = "InterfaceName";

    private static final String HELP_URL = "LUNs/iSCSI/iSNS/Fields/Enable_iSNS.htm";

    /**
     * Checkbox names are this prefix plus the interface name, e.g. "Interface-x". Stripping the
     * prefix's 10 characters gives back "x".
     */
    private static final String PARAM_INTERFACE_PREFIX = "Interface-";


    /**
     * Must match the name set on the form in getBody. The select-all tag finds the checkboxes
     * through it.
     */
    static final String FORM_NAME = "iscsiInterfaceForm";

    private static final String PARAM_DISABLE = "InterfaceDisable";
    private static final String DISABLE_BUTTON_NAME = "Disable";

    private static final String PARAM_ENABLE = "InterfaceEnable";
    private static final String ENABLE_BUTTON_NAME = "Enable";

    /**
     * Per-request state filled by getInfo.
     */
    Enumeration _interfaceEnum;
    Hashtable _interfaceHash;

    boolean _debug = false;

    /**
      Refresh iSCSI data from the filer
    */
    private void refreshState()
	throws IOException
    {
	_interfaceEnum = iSCSIInterface.getAllInterfaces();
    }

    /**
      Build the [Select All] button and common action buttons at the bottom of the page.
    */
    private void addButtons(Tag body) {

        Tag center = new Tag("center");
  	TableTag t = new TableTag();
	t.setBorder("0");
	t.setWidth("100%");
	t.setCellpadding("5");
        body.add(t);

	TableRowTag row = t.newRow();
	TableColumnTag col = row.newColumn();
        // Select-all acts on this form's checkboxes whose names start with PARAM_INTERFACE_PREFIX.
        col.add(FilerViewServlet.getSelectAllTag(FORM_NAME, PARAM_INTERFACE_PREFIX));

	col = row.newColumn();
	col.setAlign("right");
        InputTag enableButton = new InputTag("submit", PARAM_ENABLE);
        enableButton.setValue(ENABLE_BUTTON_NAME);
        enableButton.setConfirm("Enable Selected Interface(s)?");
        col.add(enableButton);

	col = row.newColumn();
	col.setAlign("right");
        InputTag disableButton = new InputTag("submit", PARAM_DISABLE);
        disableButton.setValue(DISABLE_BUTTON_NAME);
        disableButton.setConfirm("Disable Selected Interface(s)?");
        col.add(disableButton);

    }


    /**
     Construct the table showing the iSCSI interfaces and add it
     to the body.

     @param Tag body Tag to add the interfaces table to
    */
    private void buildInterfaceRows(Tag body)
        throws IOException
    {

        DFMTableRowTag row;
        DFMTableTag theTable = new DFMTableTag();

	body.add(theTable);

        theTable.setBorder("0");
        theTable.setWidth("100%");

	row = theTable.trHeader();


	row.th().add("&nbsp");
	row.th().add("Interface Name");
	row.th().add("Portal Group");
	row.th().add("Enabled for iSCSI");

        while( _interfaceEnum.hasMoreElements() ) {
	    NaElement current = (NaElement) _interfaceEnum.nextElement();
	    iSCSIInterface iface = new iSCSIInterface(current);
	    row = theTable.tr();

	    // The name built here is what getPrefixParameters and removePrefix later take apart.
	    row.td().add(
			iSCSIUtil.GetCheckBox((PARAM_INTERFACE_PREFIX + iface.name() ) ) );
	    row.td().add(iface.name());
	    row.td().add(iface.portalGroupName());
	    if (iface.isEnabled()) {
	        row.td().add("yes");
	    } else {
		row.td().add("no");
	    }
        }
    }

    /**
      Enable and disable
    */
    private Result updateInterfaces(String action)
    	throws IOException
    {
	Result result = new Result();
	result.setOk();

	iSCSIInterface iface;
	Enumeration interfaceEnum;

	// Each key loses its first PARAM_INTERFACE_PREFIX.length() characters, leaving the interface
	// name.
	interfaceEnum = iSCSIUtil.removePrefix(_interfaceHash, PARAM_INTERFACE_PREFIX.length());

	// With nothing checked the result is a failure and no interface is touched.
	if (interfaceEnum.hasMoreElements()) {
	    while (interfaceEnum.hasMoreElements()) {
		String currentInterfaceName = (String) interfaceEnum.nextElement();
		// Each selected interface is re-read from the filer by name, so the state check uses
		// current filer state rather than the listing shown earlier.
		iface = new iSCSIInterface(currentInterfaceName);
		// Any action other than PARAM_ENABLE is treated as disable. getInfo only passes enable or
		// disable here, since "none" never reaches this method.
		if (action.equals(PARAM_ENABLE)) {
		    // An interface already in the wanted state is only reported; no call is sent for it.
		    if (iface.isEnabled()) {
			result.append(new StringBuffer().append("Interface ").
				append(iface.name()).
				append(" is already enabled\n").toString());

		    } else {
			// An IOException here ends the loop. Interfaces changed before it stay changed, and
			// the messages built so far are not shown.
			iface.enableInterface();
			result.append(new StringBuffer().append("Interface ").
				append(iface.name()).
				append(" enabled\n").toString());
		    }
		} else {
		    if (!iface.isEnabled()) {
			result.append(new StringBuffer().append("Interface ").
				append(iface.name()).
				append(" is already disabled\n").toString());

		    } else {
			iface.disableInterface();
			result.append(new StringBuffer().append("Interface ").
				append(iface.name()).
				append(" disabled\n").toString());
		    }
		}
	    }
	} else {
	    // No interface checkboxes were selected.
	    result.setFailed();
	    result.append("No interfaces selected");
	}
	return result;
    }

    /**
     Refresh the interface list and check the parameters in the request
     to see which button was pushed.
     If Enable or Disable was pushed, the checked interface parameters
     are stored in _interfaceHash.

     @param HttpServletRequest request the current request

     @return String naming the button that was pressed, or "none"
    */
    private String getInfo(HttpServletRequest request)
	throws IOException
    {
	Object retval = null;
	refreshState();

	// Enable is checked first, so if both buttons arrive, enable wins.
	if( ! FilerViewServlet.isNullOrBlank( request.getParameter(PARAM_ENABLE) )) {
	    retval = new String( PARAM_ENABLE);
	    // they hit the enable button, so get the data
	    _interfaceHash =  getPrefixParameters( request, PARAM_INTERFACE_PREFIX);
	} else if( ! FilerViewServlet.isNullOrBlank( request.getParameter(PARAM_DISABLE) )) {
	    retval = new String( PARAM_DISABLE);
	    // they hit the disable button, so get the data
	    _interfaceHash =  getPrefixParameters( request, PARAM_INTERFACE_PREFIX);
	} else {
	    // User didn't hit a button - just entered the tab.
	    retval = new String("none");
	}

	return (String) retval;
    }

    /**
      Get the title of the servlet
    */
    public String getTitle(){
        return "Manage iSCSI Interfaces";
    }

    /**
      Make an additional script tag containing a function that will be used
      for select all / select none buttons.
    */
    public ScriptTag getScript(HttpServletRequest request, HttpServletResponse response) {
        ScriptTag script = super.getScript(request, response);

	script.addNL();

	// This will set all the checkboxes for parameters starting with the prefix
	// to checked.  Used for select all / select none buttons.
	script.add("function setChecked(theform,checked,prefix) {\n" +
                   "  for ( i = 0 ; i < theform.elements.length; i++ ) {\n" +
                   "    // if this element is a checkbox, and it begins\n" +
                   "    // with prefix (if prefix is given), set it to checked\n" +
                   "    if ( (theform.elements[i].type == \"checkbox\") &&\n" +
                   "         ((prefix == null) || (theform.elements[i].name.indexOf(prefix) == 0)) ) {\n" +
                   "      theform.elements[i].checked = checked;\n" +
                   "    }\n" +
                   "  }\n" +
                   "}\n" );


        script.addNL();
        return script;
    }

    /**
      Generate the BodyTag of the servlet page
    */
    public BodyTag getBody(HttpServletRequest request, HttpServletResponse response) {

	Result result = new Result();
	BodyTag body = super.getBody(request, response);

	if (_debug) {
	    body.add(new PreTag(FilerViewServlet.parameterDump(request).toString()));
	}

	try {
	    String actionPerformed = getInfo(request);

	    if( !actionPerformed.equals("none") ) {
		result = updateInterfaces(actionPerformed);
		addResult(body, result);
		// Re-reads the list so the table shows the states just changed.
		refreshState();
	    }

	    FormTag form = new FormTag( getResource() );
	    // Must equal FORM_NAME for the select-all tag to find this form.
	    form.setName(FORM_NAME);
	    body.add(form);

	    buildInterfaceRows(form);

	    Tag hr = new Tag("hr");
	    form.add(hr);

	    addButtons(form);
	} catch (IOException io_e) {
	    result.setFailed();
	    result.append(io_e.getMessage());
	    addResult(body, result);
	}

	return body;
    }
}
