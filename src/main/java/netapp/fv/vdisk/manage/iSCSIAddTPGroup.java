/*
 * Renders a form for creating an iSCSI target portal group and, when the Add button was submitted,
 * creates the group before drawing the form again. getBody calls getInfo first. getInfo copies the
 * name, tag and selected interfaces from the request into instance fields and fetches the
 * interface list again. createPortalGroup then reads those fields, and addInputRows walks the
 * fetched interface enumeration to fill the multi-select list. An enumeration can be walked only
 * once, so refreshState must run before each form is built. IOExceptions from the filer are shown
 * on the page as a failed Result.
 */
package netapp.fv.vdisk.manage;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.macro.FormRow;
import netapp.fv.macro.FormTable;
import netapp.fv.servlets.FilerViewRightPaneServlet;
import netapp.fv.servlets.FilerViewServlet;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.FormTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.OptionTag;
import netapp.servlets.html.PreTag;
import netapp.servlets.html.SelectTag;
import netapp.servlets.html.SimpleInputTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.util.NaElement;
import netapp.util.Result;

/**
  Servlet to allow user to create an iSCSI target portal group.
*/

public class iSCSIAddTPGroup extends FilerViewRightPaneServlet {

    //----------------------------------------------------
    //
    // Form Parameters
    //
    //----------------------------------------------------
    private static final String PARAM_CREATE = "Create";

    /**
     * This is the label shown on the submit button; the request carries it as the value of the
     * Create parameter, so any non-blank value counts as a press.
     */
    private static final String CREATE_BUTTON_NAME = "Add";

    private static final String PARAM_TPGROUP_NAME = "TPGroupName";
    private static final String LABEL_TPGROUP_NAME = "Portal Group Name: ";
    private static final String TPGROUP_NAME_DESCRIPTION = "Enter name of new portal group  ";
    private static final String NAME_HELP_URL = "LUNs/iSCSI/Port_grp/Add/Fields/Port_grp_name_add.htm";

    private static final String PARAM_TPGROUP_TAG = "TPGroupTag";
    private static final String LABEL_TPGROUP_TAG = "Portal Group Tag: ";
    /**
     * The range and the rule for a blank tag are only stated to the user here; getInfo turns a
     * blank tag into null and performs no range check.
     */
    private static final String TPGROUP_TAG_DESCRIPTION = "Enter value between 1 and 256 for the tag." +
        "<br>If left blank, the system will assign the tag value  ";
    private static final String TAG_HELP_URL = "LUNs/iSCSI/Port_grp/Add/Fields/Port_grp_tag_add.htm";


    private static final String LABEL_INTERFACE_SELECT = "Interfaces: ";
    private static final String LABEL_INTERFACE_DESCRIPTION = "Add interfaces to this portal group." +
	"<BR>If you add interfaces to this portal group," +
	"<BR>sessions using those interfaces will be" +
	"<BR>temporarily disconnected.";
    private static final String INTERFACE_HELP_URL = "LUNs/iSCSI/Port_grp/Add/Fields/Interfaces_add.htm";

    /**
     * Serves both as the name of the select list and as the key read back with getParameterValues,
     * so the two uses must stay equal.
     */
    private static final String INTERFACE_TAG = "InterfaceTag";

    //----------------------------------------------------
    //
    // Constants
    //
    //----------------------------------------------------

    //Dimensions of the text input boxes
    private static final int TEXT_FIELD_LEN = 32;
    /**
     * Four characters are enough for the largest allowed tag, 256.
     */
    private static final int TAG_FIELD_LEN = 4;

    /**
     * These instance fields carry one request's values from getInfo to createPortalGroup and
     * addInputRows.
     */
    private String _tpgroupName = null;
    private String _tpgroupTag = null;
    private Enumeration _interfaceEnum = null;
    private Enumeration _interfacesToAdd = null;

    /**
     * When true, getBody dumps the request parameters in a PRE block above the form.
     */
    private boolean _debug = false;


    /**
      Refresh iSCSI data from the filer
    */
    private void refreshState()
	throws IOException
    {
	// Replaces the enumeration with a fresh one, because getInterfaceTag leaves the previous one
	// exhausted.
	_interfaceEnum = iSCSIInterface.getAllInterfaces();
    }

    /**
     Button row at the bottom of the form.
    */
    private void addButtons(Tag body) {

	TableTag t = new TableTag();
	t.setBorder("0");
	t.setWidth("100%");
	t.setCellpadding("5");
	body.add(t);

	TableColumnTag col = t.newRow().newColumn();
	col.setAlign("center");

	// The button's name is PARAM_CREATE, and getInfo returns that parameter's value to show
	// whether the form was submitted by this button.
	InputTag inputTag = new InputTag("submit", PARAM_CREATE);
	inputTag.setValue(CREATE_BUTTON_NAME);
	inputTag.setConfirm("Add Portal Group?");
	col.add(inputTag);
    }

    /**
      Return a multiple-choice SelectTag containing all the interfaces on the filer.
    */
    private SelectTag getInterfaceTag()
	throws IOException
    {
	int size = 0;
	SelectTag st = new SelectTag(INTERFACE_TAG);

	// Consumes _interfaceEnum, so a second call without refreshState would produce an empty list.
	while( _interfaceEnum.hasMoreElements() ) {
	    iSCSIInterface iface = new iSCSIInterface((NaElement) _interfaceEnum.nextElement() );

	    OptionTag op = new OptionTag(iface.name() );
	    op.add(iface.name());
	    st.add(op);
	    st.addNL();
	    size++;
	}

	// The visible height equals the option count, so every interface shows without scrolling; with
	// 3 interfaces the size is "3", and with none it is "0".
	st.setSize(Integer.toString(size));
	st.setMultiple();
        st.addNL();

	return st;
    }

    /**
     Add textfields and menus to the form.
    */
    private void addInputRows(Tag form)
        throws IOException
    {
	FormTable formTag = new FormTable();
	form.add(formTag);

        // New Group Name input
        FormRow row = new FormRow();
        row.setLabel(LABEL_TPGROUP_NAME);
        row.setDescription(TPGROUP_NAME_DESCRIPTION);
	row.setHelpURL(NAME_HELP_URL);

	// The null third argument is passed as the field's value, so the form is always drawn with
	// empty fields, even after a failed submit.
	SimpleInputTag input = new InputTag("text",
                                             PARAM_TPGROUP_NAME,
                                             null);
	input.setSize(TEXT_FIELD_LEN);
        row.add(input);

        formTag.add(row);

	// Group Tag input
        row = new FormRow();
        row.setLabel(LABEL_TPGROUP_TAG);
        row.setDescription(TPGROUP_TAG_DESCRIPTION);
	row.setHelpURL(TAG_HELP_URL);

	input = new InputTag("text",
			     PARAM_TPGROUP_TAG,
			     null);

	input.setSize(TAG_FIELD_LEN);
        row.add(input);

        formTag.add(row);

	row = new FormRow();
	row.setLabel(LABEL_INTERFACE_SELECT);
	row.setDescription(LABEL_INTERFACE_DESCRIPTION);
	row.setHelpURL(INTERFACE_HELP_URL);

	// Must come after getInfo has run refreshState, or the interface list is empty.
	row.add(getInterfaceTag());
	formTag.add(row);
    }

    private Result createPortalGroup() {
	Result res = new Result();
	res.setOk();
	try {
	    // A blank name fails the Result at once without contacting the filer.
	    if (FilerViewServlet.isNullOrBlank(_tpgroupName)) {
		res.setFailed();
		res.append("No name supplied for portal group");
	    } else {
		// A null tag is passed when the user left the field blank, so the filer picks the tag; the
		// interface enumeration comes from getInfo.
		iSCSITPGroupUtil.createTPGroup(_tpgroupName,_tpgroupTag,_interfacesToAdd);
		// The name is escaped because this message is written into the HTML page.
		res.append(new StringBuffer().append("Portal Group ").
			   append(htmlEscape(_tpgroupName)).
			   append(" created successfully").toString());
	    }
	}
	catch (IOException io_e) {
	    res.setFailed();
	    // The exception message becomes the only text of the failed Result.
	    res.append(io_e.getMessage());
	}
	return res;
    }

    /**
     * Replaces the five HTML-special characters with entities, so "a<b" becomes "a&lt;b"; it is
     * called only after the blank check, so s is non-null.
     */
    private static String htmlEscape(String s) {
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    switch (c) {
	    case '<': sb.append("&lt;"); break;
	    case '>': sb.append("&gt;"); break;
	    case '&': sb.append("&amp;"); break;
	    case '"': sb.append("&quot;"); break;
	    case '\'': sb.append("&#39;"); break;
	    default: sb.append(c);
	    }
	}
	return sb.toString();
    }

    /**
     * Joins with commas, so {"e0a","e0b"} gives "e0a,e0b", an empty array gives "", and null
     * (nothing selected) gives null.
     */
    private static String joinValues(String[] vals) {
	if (vals == null) {
	    return null;
	}
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < vals.length; i++) {
	    if (i > 0) {
		sb.append(",");
	    }
	    sb.append(vals[i]);
	}
	return sb.toString();
    }

    private String getInfo(HttpServletRequest request)
	throws IOException
    {

	String retval = request.getParameter(PARAM_CREATE);

	_tpgroupName = request.getParameter(PARAM_TPGROUP_NAME);
	_tpgroupTag = request.getParameter(PARAM_TPGROUP_TAG);

	if (FilerViewServlet.isNullOrBlank(_tpgroupTag) ||
	    _tpgroupTag.trim().equals("")) {
	    _tpgroupTag = null;
	}

	// The selected interface names are joined and then split again on commas; only the keys of the
	// result are kept for createTPGroup.
	_interfacesToAdd = tokensToHash(joinValues(request.getParameterValues(INTERFACE_TAG)),
	    ",").keys();

	// Runs on every request, so the form always lists the current interfaces.
	refreshState();

	return retval;
    }

    /**
      Get the title of the servlet
    */
    public String getTitle(){
        return "Add iSCSI Portal Group";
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
	    String createPressed = getInfo(request);

	    // see if the create button was clicked, and do it if it is
	    if(!FilerViewServlet.isNullOrBlank(createPressed) ) {
		result = createPortalGroup();
		addResult(body, result);
	    }

	    FormTag form = new FormTag( getResource() );

	    body.add(form);
	    addInputRows(form);
	    addButtons(form);

	} catch (IOException io_e) {
	    result.setFailed();
	    result.append(io_e.getMessage());
	    addResult(body, result);
	}
	return body;
    }
}
