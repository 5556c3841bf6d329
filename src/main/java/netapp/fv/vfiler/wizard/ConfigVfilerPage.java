package netapp.fv.vfiler.wizard;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.macro.FormRow;
import netapp.fv.macro.FormTable;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.fv.vfiler.util.Vfiler;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.SimpleInputTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.Tag;

/**
 * Wizard page for the administrative settings of a vfiler: admin host, root
 * password and allowed protocols.
 */

public class ConfigVfilerPage extends BasePage
{
    /**
     * Request parameter and session key names for the two password inputs. The form fields,
     * handleBack, handleNext and getInfo must all use the same names.
     */
    private static final String VF_ROOT_PASSWD1 = "vf_root1";
    private static final String VF_ROOT_PASSWD2 = "vf_root2";

    /**
     * Set by getInfo on each render. In modify mode the root password row is left off the form.
     */
    private boolean _isModifyOp;

    private String _adminHost;

    private String _rootPasswd1;

    private String _rootPasswd2;

    /**
     * Values of the checked protocol boxes. getProtocolsRow calls contains on this set, so getInfo
     * must assign it before any row is built.
     */
    private Set _protocols;

    /**
     * @param servlet
     * @param request
     * @return the previous page
     */
    public WizardPage handleBack(WizardServlet servlet,
                                 HttpServletRequest request)
    {
        // Back saves what was typed without validating it, so the entries are still there when the
        // user returns to this page.
        String adminHost = WizardPage.trim(request.getParameter("admin_host"));
        String rootPasswd1 =
            WizardPage.trim(request.getParameter(ConfigVfilerPage.VF_ROOT_PASSWD1));
        String rootPasswd2 =
            WizardPage.trim(request.getParameter(ConfigVfilerPage.VF_ROOT_PASSWD2));
        String[] protocols = request.getParameterValues("protocols");

        // "vf_root1" is the same key as VF_ROOT_PASSWD1.
        servlet.setSessionParam("admin_host", adminHost);
        servlet.setSessionParam("vf_root1", rootPasswd1);
        servlet.setSessionParam(ConfigVfilerPage.VF_ROOT_PASSWD2, rootPasswd2);
        // Unchecked boxes send nothing, so with no box checked the parameter is absent. Removing
        // the session entry makes getInfo fall back to the protocols the vfiler currently allows,
        // not to an older selection.
        if (protocols != null) {
            Set protocolSet = new HashSet(protocols.length);
            protocolSet.addAll(Arrays.asList(protocols));
            servlet.setSessionParam("protocols", protocolSet);
        } else
            servlet.removeSessionParam("protocols");

        List taskList = getTaskList(servlet);
        String currentTask = getCurrentTask(servlet);
        // Stepping back makes the task before this one current. With no earlier task the current
        // task becomes "", which SelectTasksPage treats as not yet started.
        String prevTask = getPrevTask(taskList, currentTask);
        if (prevTask == null)
            setCurrentTask(servlet, "");
        else
            setCurrentTask(servlet, prevTask);

        // Back always leads to the task selection page, not to the previous task's own page.
        return new SelectTasksPage();
    }

    /**
     * @param servlet
     * @param request
     * @return the next page, or this page if the passwords don't match
     */
    public WizardPage handleNext(WizardServlet servlet,
                                 HttpServletRequest request)
    {
        // Otherwise errors from an earlier submit would show again when the page is redisplayed.
        clearErrorList();

        // Slurp up the parameters and save them in the session
        String adminHost = WizardPage.trim(request.getParameter("admin_host"));
        String rootPasswd1 =
            WizardPage.trim(request.getParameter(ConfigVfilerPage.VF_ROOT_PASSWD1));
        String rootPasswd2 =
            WizardPage.trim(request.getParameter(ConfigVfilerPage.VF_ROOT_PASSWD2));
        String[] protocols = request.getParameterValues("protocols");

        // Values are stored before validation, so a redisplay after a mismatch still shows what
        // was entered.
        servlet.setSessionParam("admin_host", adminHost);
        servlet.setSessionParam("vf_root1", rootPasswd1);
        servlet.setSessionParam(ConfigVfilerPage.VF_ROOT_PASSWD2, rootPasswd2);
        if (protocols != null) {
            Set protocolSet = new HashSet(protocols.length);
            protocolSet.addAll(Arrays.asList(protocols));
            servlet.setSessionParam("protocols", protocolSet);
        } else
            servlet.removeSessionParam("protocols");

        // Only a matching pair is stored under "vf_root". On a mismatch (say "abc" and "abd") the
        // wizard stays on this page and getPageContent shows the error.
        if (rootPasswd1.equals(rootPasswd2))
            servlet.setSessionParam("vf_root", rootPasswd1);
        else {
            addError("The values that are entered for the root password must " + "be indentical.");
            return this;
        }
        return new ConfigVfilerDNSPage();
    }

    /**
     * Generates the form for viewing/editing the admin host setting
     * 
     * @param servlet
     * @param request
     * @return the table row
     */
    public FormRow getAdminHostRow(WizardServlet servlet,
                                   HttpServletRequest request)
    {
        // Admin Host field
        FormRow row = new FormRow();
        row.setLabel("Administrative Host:");
        row.setDescription("Enter the IP address of the vfiler's " + "administrative host.");
        row.setHelpURL("MultiStore/Vfiler_Wizard/Fields/Administrative_Host.htm");
        // Filled from _adminHost, so getInfo must run first, as getPageContent does.
        row.add(new InputTag("text", "admin_host", _adminHost));
        return row;
    }

    /**
     * Generates the form for viewing/editing the password settings.
     * 
     * @param servlet
     * @param request
     * @return the table row
     */
    public FormRow getRootPasswordRow(WizardServlet servlet,
                                      HttpServletRequest request)
    {
        // Root password fields
        FormRow row = new FormRow();
        row.setLabel("Root Password:");
        row.setDescription("Enter and re-enter the password for the " + "vfiler's root user.");
        row.setHelpURL("MultiStore/Vfiler_Wizard/Fields/Root_Password.htm");
        Tag p = new Tag("p");
        Tag br = new Tag("br");
        // Both inputs are refilled from the request or the session, so after a mismatch the
        // earlier entries are shown again.
        p.add(new InputTag("password", ConfigVfilerPage.VF_ROOT_PASSWD1,
                           _rootPasswd1));
        p.add(br);
        p.add(new InputTag("password", ConfigVfilerPage.VF_ROOT_PASSWD2,
                           _rootPasswd2));
        p.add(br);
        row.add(p);
        return row;
    }

    /**
     * Generates the form for viewing/editing the list of protocols allowed for
     * the vfiler.
     * 
     * @param servlet
     * @param request
     * @return the table row
     */
    public FormRow getProtocolsRow(WizardServlet servlet,
                                   HttpServletRequest request)
    {
        // Protocols allowed field
        FormRow row = new FormRow();
        row.setLabel("Allowed Protocols:");
        row.setDescription("Check the protocols that will be allowed access "
                           + "to the vfiler.");
        row.setHelpURL("MultiStore/Vfiler_Wizard/Fields/Allowed_Protocols.htm");
        Tag p = new Tag("p");
        Tag br = new Tag("br");
        // Every box has the name "protocols". The request carries one value per checked box, which
        // handleNext and getInfo read with getParameterValues.
        SimpleInputTag checkbox = new InputTag("checkbox", "protocols", "rsh");
        checkbox.setChecked(_protocols.contains("rsh"));
        p.add(checkbox);
        p.add("&nbsp;rsh");
        p.add(br);
        checkbox = new InputTag("checkbox", "protocols", "cifs");
        checkbox.setChecked(_protocols.contains("cifs"));
        p.add(checkbox);
        p.add("&nbsp;cifs");
        p.add(br);
        checkbox = new InputTag("checkbox", "protocols", "nfs");
        checkbox.setChecked(_protocols.contains("nfs"));
        p.add(checkbox);
        p.add("&nbsp;nfs");
        p.add(br);
        checkbox = new InputTag("checkbox", "protocols", "iscsi");
        checkbox.setChecked(_protocols.contains("iscsi"));
        p.add(checkbox);
        p.add("&nbsp;iscsi");
        row.add(p);
        return row;
    }

    /**
     * @param servlet
     * @param request
     * @return the page title
     */
    public String getHeader(WizardServlet servlet, HttpServletRequest request)
    {
        String title = "Vfiler Wizard: Specify Administrative Information";
        return title;
    }

    /**
     * Fetches the information to be displayed in the form off the session or
     * the request.
     * 
     * @param servlet
     * @param request
     */
    private void getInfo(WizardServlet servlet, HttpServletRequest request)
    {
        _isModifyOp = isModifyOp(servlet, request);
        String vfName = servlet.getSessionParam("name");
        if (WizardPage.isNull(vfName))
            vfName = "";

        // These will be available if we are in modify mode
        String adminHost = "";
        Set protocols = new HashSet();
        // Only an existing vfiler supplies defaults. A new one starts with a blank admin host and
        // no protocols.
        if (!WizardPage.isNullOrBlank(vfName)) {
            Vfiler vf = Vfiler.getVfiler(vfName);

            if (vf != null) {
                adminHost = vf.getAdminHosts();
                if (vf.isNFSAllowed())
                    protocols.add("nfs");
                if (vf.isCIFSAllowed())
                    protocols.add("cifs");
                if (vf.isRSHAllowed())
                    protocols.add("rsh");
                if (vf.isISCSIAllowed())
                    protocols.add("iscsi");
            }
        }

        // Admin Host setting
        _adminHost = WizardPage.trim(request.getParameter("admin_host"));
        if (WizardPage.isNullOrBlank(_adminHost)) {
            // Form wasn't just submitted -- see if we have it's value in
            // the session
            _adminHost = servlet.getSessionParam("admin_host");
            if (WizardPage.isNull(_adminHost))
            // In modify mode we use the current admin host setting
                _adminHost = adminHost;
        }

        // Root password settings
        _rootPasswd1 =
            WizardPage.trim(request.getParameter(ConfigVfilerPage.VF_ROOT_PASSWD1));
        // Passwords fall back to the session and then to "", never to a value from the vfiler.
        if (WizardPage.isNullOrBlank(_rootPasswd1)) {
            // Form wasn't just submitted -- see if we have it's value in
            // the session
            _rootPasswd1 =
                servlet.getSessionParam(ConfigVfilerPage.VF_ROOT_PASSWD1);
            if (WizardPage.isNull(_rootPasswd1))
                _rootPasswd1 = "";
        }
        _rootPasswd2 =
            WizardPage.trim(request.getParameter(ConfigVfilerPage.VF_ROOT_PASSWD2));
        if (WizardPage.isNullOrBlank(_rootPasswd2)) {
            // Form wasn't just submitted -- see if we have it's value in
            // the session
            _rootPasswd2 =
                servlet.getSessionParam(ConfigVfilerPage.VF_ROOT_PASSWD2);
            if (WizardPage.isNull(_rootPasswd2))
                _rootPasswd2 = "";
        }

        // Protocols
        String[] protocols_param =
            request.getParameterValues("protocols");
        // Same precedence as the admin host: request, then session, then the vfiler's current
        // protocols. With no box checked the request has no parameter, so the session or the
        // vfiler decides.
        if (protocols_param == null) {
            protocols_param =
                servlet.getSessionParamValues("protocols");
            if (protocols_param == null) {
                // No value for the parameter in the request or the session,
                // fall back to the protocols currently allowed on the vfiler
                _protocols = protocols;
            } else
                _protocols =
                    new HashSet(Arrays.asList(protocols_param));
        } else
            _protocols =
                new HashSet(Arrays.asList(protocols_param));
    }

    /**
     * @param servlet
     * @param request
     * @return the page content
     */
    public List getPageContent(WizardServlet servlet,
                               HttpServletRequest request)
    {
        // getInfo fills the fields that the row builders read, so it must run first.
        getInfo(servlet, request);
        Vector out = new Vector();
        FormTable formTable = new FormTable();
        if (hasErrors()) {
            TableRowTag errorRow = new TableRowTag();
            Tag errorCol = new TableColumnTag();
            // The error cell spans both form columns.
            errorCol.setAttribute("colspan", "2");
            errorCol.add(getErrorList());
            errorRow.add(errorCol);
            formTable.add(errorRow);
        }

        formTable.add(getAdminHostRow(servlet, request));

        // Don't show root password stuff if we're in modify mode
        if (!_isModifyOp)
            formTable.add(getRootPasswordRow(servlet, request));

        formTable.add(getProtocolsRow(servlet, request));
        Tag center = new Tag("center");
        center.add(formTable);
        out.add(center);
        return out;
    }
}

// END ConfigVfilerPage
