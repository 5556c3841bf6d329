/*
 * Renders a form for the DFM link settings (enable flag, server, port, protocol) and stores them
 * in the registry; the public static helpers build a clickable DFM icon from those same registry
 * keys. getBody calls getInfo to fill the four instance fields from the request, the registry or
 * defaults. If Apply was submitted it then calls apply(), and finally it renders the form rows
 * from the same fields. apply validates and writes the keys one by one, stopping at the first
 * failure, so keys written before that failure keep their new values.
 */
package netapp.fv.dfm;

import java.io.IOException;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.macro.FormRow;
import netapp.fv.macro.FormTable;
import netapp.fv.servlets.FilerViewRightPaneServlet;
import netapp.fv.servlets.FilerViewServlet;
import netapp.fv.util.Host;
import netapp.servlets.html.AnchorTag;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.FormTag;
import netapp.servlets.html.ImageTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.SelectTag;
import netapp.servlets.html.Tag;
import netapp.util.Registry;
import netapp.util.Result;

public class Configure
    extends FilerViewRightPaneServlet
{

/**
 * Passed as the window.open target, so repeated clicks reuse one named browser window instead of
 * opening new ones.
 */
static public final String DFM_WINDOW_NAME = "dfmWindow";

/**
 * Both the protocol menu and the protocol check in apply use this list; its order is the order of
 * the menu options.
 */
static final String [] _protocols = { "HTTP", "HTTPS" };

// form constants
static final String FORM_NAME = "dfm-form";

/**
 * Form field names; getInfo reads each request parameter by these names, and the presence of
 * PARAM_APPLY marks a submission.
 */
static final String PARAM_APPLY = "Apply";
static final String PARAM_ENABLE = "enable";
static final String PARAM_SERVER = "server";
static final String PARAM_PORT = "port";
static final String PARAM_PROTOCOL = "protocol";

// label constants
static final String LABEL_DFM = "DataFabric Manager";
static final String LABEL_ENABLE = "DataFabric Manager Links:";
static final String LABEL_SERVER = "DataFabric Manager Server:";
static final String LABEL_PORT = "DataFabric Manager Port:";
static final String LABEL_PROTOCOL = "DataFabric Manager Protocol:";


// registry constants
static final String REG_DFM_ENABLE = "admin.dfm.enable";
/**
 * Registry keys that getInfo and getDFMLink read and apply writes.
 */
static final String REG_DFM_SERVER = "admin.dfm.server";
static final String REG_DFM_PORT = "admin.dfm.port";
static final String REG_DFM_PROTOCOL = "admin.dfm.protocol";

// default constants
static final String DEFAULT_PORT = "8080";
/**
 * getInfo uses these defaults only on a non-submitted request where the registry value is blank.
 */
static final String DEFAULT_PROTOCOL = "HTTP";

// image constants
static final String DFM_IMAGE_PATH = "/na_admin/images/dfm-link.gif";
static final String DFM_INACTIVE_IMAGE_PATH =
    "/na_admin/images/dfm-link-inactive.gif";
static final String DFM_IMAGE_WIDTH = "14";
static final String DFM_IMAGE_HEIGHT = "14";

/**
 * Used as the alt text and inside a single-quoted JavaScript alert string in getDFMLink.
 */
static final String DFM_DISABLED = "DFM links are disabled";

/**
 * After getInfo this is never null: it comes from the request, else the registry, else "off".
 */
String _enable;

/**
 * Form state from getInfo; on a submitted request a missing field stays null, because registry
 * fallbacks apply only to non-submitted requests.
 */
String _server;
String _port;
String _protocol;

public
String
getTitle()
{
    return "Configure DataFabric Manager";
}

static
String
getDFMURL (String protocol, String host, String port)
{
    String url = null;
    try
    {
        url =
            protocol +
            "://" +
            host +
            ":" +
            port;
    }
    catch (Exception ignore) {}
    return url;
}

/**
 * IOException serves as the single exit to the inactive icon: a disabled flag, a blank server,
 * port or protocol, and a registry read error all end in the catch block below.
 */
public static
AnchorTag
getDFMLink (String suffix)
{
    String server = null;
    String port = null;
    String protocol = null;
    try
    {
        // any missing setting falls through to the inactive link below
        if (! Configure.areDFMLinksEnabled())
            throw new IOException();
        server = Registry.get(REG_DFM_SERVER);
        port = Registry.get(REG_DFM_PORT);
        protocol = Registry.get(REG_DFM_PROTOCOL);
        if (FilerViewServlet.isNullOrBlank(server))
            throw new IOException();
        if (FilerViewServlet.isNullOrBlank(port))
            throw new IOException();
        if (FilerViewServlet.isNullOrBlank(protocol))
            throw new IOException();
    }
    catch (IOException ignore)
    {
        // The inactive icon links to "#" and only shows an alert, so it never opens a window.
        ImageTag img = new ImageTag(DFM_INACTIVE_IMAGE_PATH);
        img.setSize(DFM_IMAGE_WIDTH, DFM_IMAGE_HEIGHT);
        img.setAlign("absmiddle");
        img.setAlt(DFM_DISABLED);
        AnchorTag a = new AnchorTag("#");
        a.add(img);
        a.setOnClick
            ("alert('" +
             DFM_DISABLED +
             "');");
        return a;
    }

    // trim to eliminate trailing spaces that lead to bad urls.
    server = server.trim();
    protocol = protocol.trim();
    port = port.trim();
    // generate the hyperlink.
    ImageTag img = new ImageTag(DFM_IMAGE_PATH);
    img.setSize(DFM_IMAGE_WIDTH, DFM_IMAGE_HEIGHT);
    img.setAlign("absmiddle");
    img.setAlt("Launch DFM");
    AnchorTag a = new AnchorTag("#");
    a.add(img);
    String dfmUrl = getDFMURL(protocol, server, port);
    if (suffix != null)
        dfmUrl = (dfmUrl + suffix);
    a.setOnClick
        ("var w = window.open('" +
         dfmUrl +
         "','" +
         DFM_WINDOW_NAME + "'); w.focus();");
    return a;
}

public static
AnchorTag
getDFMLink ()
{
    return (getDFMLink (null /* no suffix */));
}

/**
 * Only the exact value "on" enables the links; null, any other value or a registry read error
 * returns false.
 */
public static
boolean
areDFMLinksEnabled ()
{
    try
    {
        String enable = Registry.get (REG_DFM_ENABLE);
        if (enable == null)
            return (false /* disabled */);
        else if ("on".equals(enable))
            return (true /* enabled */);
    }
    catch (IOException ignore) {}
    return (false /* disabled */);
}

//*************************************************************************

FormRow
getEnableRow()
{
    // Per HTML, an unchecked checkbox sends no parameter, so getInfo turns an unchecked submission
    // into "off".
    FormRow row = new FormRow();
    row.setLabel(LABEL_ENABLE);
    row.setDescription("Select to enable DataFabric Manager (DFM) hyperlinks in FilerView.");
    row.setHelpURL("DFM/Fields/Data_Fabric_Manager_Links.htm");
    InputTag it = new InputTag ("checkbox", PARAM_ENABLE);
    it.add("&nbsp;DFM");
    if (! FilerViewServlet.isNullOrBlank(_enable) && "on".equals(_enable))
        it.setChecked(true);
    row.add(it);
    return row;
}


FormRow getServerRow ()
{
    FormRow row = new FormRow();
    row.setLabel(LABEL_SERVER);
    row.setDescription("Enter the name or IP address of the DataFabric Manager Server: (for example <b><i>dfm.mydomain.com</i></b>).");
    row.setHelpURL("DFM/Fields/Data_Fabric_Manager_Server.htm");
    InputTag it = new InputTag ("text", PARAM_SERVER);
    it.setValue(_server);
    it.setSize(24);
    row.add(it);
    return row;
}


FormRow getProtocolRow ()
{
    FormRow row = new FormRow();
    row.setLabel(LABEL_PROTOCOL);
    row.setDescription("Select the protocol used to access the DataFabric Manager server.");
    row.setHelpURL("DFM/Fields/Data_Fabric_Manager_Protocol.htm");
    SelectTag menu = new SelectTag(PARAM_PROTOCOL);
    for (int i = 0; i < _protocols.length; ++i)
    {
        // The comparison is case-sensitive, so a stored "https" marks no option as selected.
        boolean selected = _protocols[i].equals(_protocol);
        menu.addOption(_protocols[i], selected);
    }
    row.add(menu);
    return row;
}


FormRow getPortRow ()
{
    FormRow row = new FormRow();
    row.setLabel(LABEL_PORT);
    row.setDescription("Enter the port used to access the DataFabric Manager server.");
    row.setHelpURL("DFM/Fields/Data_Fabric_Manager_Port.htm");
    InputTag it = new InputTag ("text", PARAM_PORT);
    it.setValue(_port);
    it.setSize(10);
    row.add(it);
    return row;
}


/**
 * Rows appear in the order enable, server, protocol, port inside a single FormTable.
 */
void addRows(Tag container)
{
    FormTable importTable = new FormTable();
    container.add(importTable);
    importTable.add(getEnableRow());
    importTable.add(getServerRow());
    importTable.add(getProtocolRow());
    importTable.add(getPortRow());
}


void
addButtons(Tag container)
{
    Tag buttonTag = new Tag ("center");
    InputTag apply = new InputTag ("submit", PARAM_APPLY);
    apply.setValue(PARAM_APPLY);
    buttonTag.add(apply);
    container.add(buttonTag);
}


/**
 * The port is checked before any write, so a bad port changes nothing. Later failures return
 * immediately, so the order enable, server, protocol, port decides which keys were already
 * written.
 */
Result
apply()
{
    Result result = new Result();
    result.setOk();

    // validate port number
    try
    {
        if (FilerViewServlet.isNullOrBlank(_port))
            throw new NumberFormatException();
        // Only the parse uses the trimmed value; the untrimmed _port is what gets stored, and
        // getDFMLink trims it on read.
        int port = Integer.parseInt(_port.trim());
        // The accepted range is 0 through 65535, e.g. "70000" takes the catch branch.
        if ((port < 0) || (port > 65535))
            throw new NumberFormatException();
    }
    catch (NumberFormatException ignore)
    {
        result.append
            (LABEL_PORT +
             " must be a number between 0 and 65535.");
        result.setFailed();
        return result;
    }

    // apply values
    try
    {
        Registry.set (REG_DFM_ENABLE, _enable);
    }
    catch (IOException ignore)
    {
        result.setFailed();
        result.append
            ("Could not set registry value '" +
             REG_DFM_ENABLE +
             "' to '" +
             _enable +
             "'");
        return result;
    }
    try
    {
        if (_server != null)
            _server = _server.trim();
        // The host name is checked only when enabling, so a blank server can be saved while links
        // are off. The IllegalArgumentException message becomes part of the error text.
        if (! FilerViewServlet.isNullOrBlank(_enable) && "on".equals(_enable))
            Host.checkName (_server);
        Registry.set (REG_DFM_SERVER, _server);
    }
    catch (IllegalArgumentException iae)
    {
        result.setFailed();
        result.append
            (LABEL_SERVER +
             " " +
             iae.getMessage());
        return result;
    }
    catch (IOException ignore)
    {
        result.setFailed();
        result.append
            ("Could not set registry value '" +
             REG_DFM_SERVER +
             "' to '" +
             _server +
             "'");
        return result;
    }
    // The check upper-cases the value but the original case is stored, so "https" passes and is
    // saved as "https". A null protocol skips the check and is written as is.
    if (_protocol != null && ! Arrays.asList(_protocols).contains(_protocol.toUpperCase()))
    {
        result.setFailed();
        result.append
            (LABEL_PROTOCOL +
             " must be one of the listed protocols.");
        return result;
    }
    try
    {
        Registry.set (REG_DFM_PROTOCOL, _protocol);
    }
    catch (IOException ignore)
    {
        result.setFailed();
        result.append
            ("Could not set registry value '" +
             REG_DFM_PROTOCOL +
             "' to '" +
             _protocol +
             "'");
        return result;
    }
    try
    {
        Registry.set (REG_DFM_PORT, _port);
    }
    catch (IOException ignore)
    {
        result.setFailed();
        result.append
            ("Could not set registry value '" +
             REG_DFM_PORT +
             "' to '" +
             _port +
             "'");
        return result;
    }

    // indicate success by returning ok result with additional
    // information
    final String msg =
        "The applied values will take effect after\n" +
        "refreshing the FilerView navigation tree\n" +
        "to the left.";
    result.append(msg);
    return result;
}


void
getInfo (HttpServletRequest request)
    throws IOException
{
    // Non-blank Apply means the fields come from the request alone; otherwise missing values fall
    // back to the registry and then to defaults.
    boolean applied =
        ! FilerViewServlet.isNullOrBlank (request.getParameter (PARAM_APPLY));

    _enable = request.getParameter (PARAM_ENABLE);
    _server = request.getParameter (PARAM_SERVER);
    _port = request.getParameter (PARAM_PORT);
    _protocol = request.getParameter (PARAM_PROTOCOL);

    // Example: a first visit with an empty registry yields enable "off", server null, port "8080"
    // and protocol "HTTP".
    if (! applied && _enable == null)
        _enable = Registry.get (REG_DFM_ENABLE);
    if (_enable == null)
        _enable = "off";

    // The server has no default, so it stays null when neither the request nor the registry has
    // one.
    if (! applied && _server == null)
        _server = Registry.get (REG_DFM_SERVER);

    if (! applied && FilerViewServlet.isNullOrBlank (_port))
        _port = Registry.get (REG_DFM_PORT);

    if (! applied && FilerViewServlet.isNullOrBlank (_port))
        _port = DEFAULT_PORT;

    if (! applied && FilerViewServlet.isNullOrBlank (_protocol))
        _protocol = Registry.get (REG_DFM_PROTOCOL);

    if (! applied && FilerViewServlet.isNullOrBlank (_protocol))
        _protocol = DEFAULT_PROTOCOL;
}


/*****************************************************************************/

public
BodyTag
getBody (HttpServletRequest request, HttpServletResponse response)
{
    // getInfo must run before apply and before rendering, because both read the fields it sets.
    BodyTag body = super.getBody (request, response);

    try
    {
        getInfo (request);
    }
    catch (IOException e)
    {
        body.add (FilerViewServlet.getErrorTag (e));
        return body;
    }

    // This test is a null check, unlike the blank check in getInfo; an empty Apply value triggers
    // apply with fields that were filled from the registry.
    if (request.getParameter (PARAM_APPLY) != null)
       addResult (body, apply());
    // The form is added before its rows, so the rows render after any result that addResult added
    // to the body.
    FormTag form = new FormTag (getResource());
    body.add (form);

    addRows(form);
    addButtons(form);

    return body;
}

}
