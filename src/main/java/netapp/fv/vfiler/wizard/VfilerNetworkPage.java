/*
 * Collects the IP space and IP addresses on the vfiler wizard's network step, then either creates
 * the vfiler or updates an existing one, using the name and storage paths that VfilerStoragePage
 * left in the session. getPageContent must call getInfo first, because the row builders read the
 * _isModifyOp, _ipSpaceName and _ipAddrs fields that getInfo fills. Both handleBack and handleNext
 * copy the posted fields into the session, so a later render restores what the user typed. A
 * successful submit records a summary and goes to SelectTasksPage; a failed one returns this page
 * with its errors.
 */
package netapp.fv.vfiler.wizard;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.ipspace.util.IPSpace;
import netapp.fv.macro.FormRow;
import netapp.fv.macro.FormTable;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.fv.vfiler.util.NICConfigInfo;
import netapp.fv.vfiler.util.NetworkResource;
import netapp.fv.vfiler.util.Vfiler;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.OptionTag;
import netapp.servlets.html.SelectTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.Tag;
import netapp.servlets.html.TextAreaTag;
import netapp.util.Result;
import netapp.util.ResultUnknownException;

public class VfilerNetworkPage extends BasePage {

    /**
     * Column width of the IP address textarea, passed to setColumns as a string.
     */
    private static final String IP_INPUT_SIZE = "17";

    /**
     * Set by getInfo on render and again by handleNext on submit; it picks between create and
     * modify, and so decides the button label, the IP space widget and the messages.
     */
    private boolean _isModifyOp;
    private String _ipSpaceName;
    private String _ipAddrs;

    //
    // Handle back event. Retrieve the input values and stuff them into the
    // session. Then return VfilerStoragePage so the user can enter qtree
    // path(s).
    //

    public WizardPage handleBack(WizardServlet servlet, HttpServletRequest request) {
        // Saved before leaving so that coming back to this page shows what was typed, since
        // getInfo takes the session value when the request has none.
        String ipSpaceName = trim(request.getParameter("ip_space_name"));
        String ipAddresses = trim(request.getParameter("ip_addresses"));

        servlet.setSessionParam("ip_space_name", ipSpaceName);
        servlet.setSessionParam("ip_addresses", ipAddresses);

        return new VfilerStoragePage();
    }

    //
    // Handle next event. Look for errors, if none then create or modify the
    // Vfiler. If error then reprint the page with error messages.
    //

    public WizardPage handleNext(WizardServlet servlet, HttpServletRequest request) {
        Result result;
        Set ipAddrSet; 
        String vfName, rp, ipSpaceName, ipAddrs, summary;
        Set addlPaths;

        // Errors from an earlier submit are dropped, so only this attempt's problems are shown.
        clearErrorList();

        ipSpaceName = trim(request.getParameter("ip_space_name"));
        ipAddrs = trim(request.getParameter("ip_addresses"));
        servlet.setSessionParam("ip_space_name", ipSpaceName);
        servlet.setSessionParam("ip_addresses", ipAddrs);

        // Name, root path and additional paths come from the session, where
        // VfilerStoragePage.handleNext wrote them before leading here.
        vfName = trim((String) servlet.getSessionParam("name"));
        rp = trim((String) servlet.getSessionParam("root_path"));
        addlPaths = setFromString(trim((String) servlet.getSessionParam("addl_paths")));

        ipAddrSet = setFromString(ipAddrs);
        // An empty set means the textarea held no addresses; the page is redisplayed with only
        // this error, and no create or modify is attempted.
        if (ipAddrSet.size() == 0) {
            addError("You must specify at least one IP address for the vfiler to use.");
            return this;
        }

        boolean isOK = true;
        _isModifyOp = isModifyOp(servlet, request);

        if (!_isModifyOp) {
            // Create path: a single call takes every input, including the IP space chosen in the
            // select list.
            result = Vfiler.create(vfName, rp, addlPaths, ipAddrSet, ipSpaceName);
            try {
                // isFailed may throw ResultUnknownException; that case is treated as a failure
                // with a generic message.
                if (result.isFailed()) {
                    addError("Vfiler creation failed: " + result.getOutput());
                    isOK = false;
                }
            }
            catch (ResultUnknownException e) {
                addError("Vfiler creation failed for an unknown reason.");
                isOK = false;
            }
        }
        else {
            // Modify path: the IP space is not passed on, because the modify form shows it only as
            // a hidden, fixed value.
            Vfiler vf = Vfiler.getVfiler(vfName);

            // Paths and addresses are updated in turn, and the address update still runs when the
            // path update failed, so both errors can be reported together.
            result = vf.setAddlPaths(addlPaths);
            try {
                if (result.isFailed()) {
                    addError(result.getOutput());
                    isOK = false;
                }
            }
            catch (ResultUnknownException e) {
                addError("Updating the vfiler's paths failed for an unknown reason.");
                isOK = false;
            }

            result = vf.setIPAddresses(ipAddrSet);
            try {
                if (result.isFailed()) {
                    addError(result.getOutput());
                    isOK = false;
                }
            }
            catch (ResultUnknownException e) {
                addError("Updating the vfiler's IP addresses failed for an unknown reason.");
                isOK = false;
            }
        }

        // isOK stays true only if none of the calls above failed or threw.
        if (isOK) {
            if (_isModifyOp) {
                summary = "Updated vfiler '" + vfName + "'.";
            }
            else {
                summary = "Created vfiler '" + vfName + "'.";
            }
            addResult(servlet, summary);

            return new SelectTasksPage();
        }
        else {
            // The closing hint is added after the specific errors, and its verb matches the
            // operation, e.g. "attempt to modify the vfiler again".
            String verb = (_isModifyOp ? "modify" : "create");
            String errMsg = "Please correct the problems reported, and " +
                            "then attempt to " + verb + " the vfiler again. If " +
                            "necessary, you may return to the previous " +
                            "page by using the Back button.";
            addError(errMsg);
            return this;
        }
    }

    //
    // Store a NICConfigInfo entry for each IP address in the session.
    //

    void addNICConfigInfo(WizardServlet servlet, Set ipAddrSet) {
        Iterator i;
        NICConfigInfo nicConfigInfo;
        // Each entry holds the NICConfigInfo's toString form rather than the object, built with
        // empty strings for its other two arguments.
        Set configInfoSet = new HashSet();
        String ipAddr;

        i = ipAddrSet.iterator();

        while (i.hasNext()) {
            ipAddr = (String) i.next();
            nicConfigInfo = new NICConfigInfo(ipAddr, "", "");
            configInfoSet.add(nicConfigInfo.toString());
        }

        // Replaces whatever set was stored under this key before.
        servlet.setSessionParam("nic_config_info", configInfoSet);
    }

    //
    // Return a FormRow composed of a textarea which the user can
    // use to specify the IP addresses of the vfiler.
    //

    public FormRow getIPAddressesRow(WizardServlet servlet, HttpServletRequest request) {
        FormRow row = new FormRow();
        row.setLabel("IP Addresses:");
        row.setDescription("Enter one or more IP addresses that are " +
                           "associated with the vfiler, separated " +
                           "by newlines.");
        row.setHelpURL("MultiStore/Vfiler_Wizard/Fields/IP_Addresses.htm");

        TextAreaTag box = new TextAreaTag("ip_addresses");
        // Holds the newline-separated text chosen by getInfo, so the user sees earlier input or
        // the vfiler's current addresses.
        box.add(_ipAddrs);
        box.setRows("6");
        box.setColumns(IP_INPUT_SIZE);

        row.add(box);
        return row;
    }

    //
    // Return a FormRow which contains all of the IP Spaces defined on this
    // box, and enable the user to select one. If this is a modify operation,
    // then the step is merely informative (the IP Space is not modifiable).
    //

    public FormRow getIPSpaceRow(WizardServlet servlet, HttpServletRequest request) {
        FormRow row = new FormRow();
        Tag ipSpaceField;
        Set ipSpaceSet;
        Iterator i;
        OptionTag option;
        String name;
        IPSpace space;

        row.setLabel("IP Space:");
        row.setDescription("Select the IP space for the vfiler.");
        row.setHelpURL("MultiStore/Vfiler_Wizard/Fields/IP_Space.htm");

        // On create this is a one-line select list; on modify it is a hidden input plus plain
        // text, so the value is still posted under ip_space_name but cannot be changed.
        if (!_isModifyOp) {
            ipSpaceField = new SelectTag("ip_space_name");
            ipSpaceField.setAttribute("size", "1");

            // default-ipspace always comes first, whether or not getIPSpaces returns it.
            option = new OptionTag("default-ipspace");
            option.add("default-ipspace");
            if (_ipSpaceName.equals("default-ipspace")) {
                option.setSelected();
            }

            ipSpaceField.add(option);

            ipSpaceSet = IPSpace.getIPSpaces(true);
            i = ipSpaceSet.iterator();

            while (i.hasNext()) {
                space = (IPSpace) i.next();
                name = space.getName();

                // Skipped because it was already added as the first option; without this check it
                // would appear twice.
                if (name.equals("default-ipspace")) {
                    continue;
                }

                option = new OptionTag(name);
                option.add(name);
                // The option matching the remembered value is preselected, so after a failed
                // submit the user's choice stays selected.
                if (_ipSpaceName.equals(name)) {
                    option.setSelected();
                }
                ipSpaceField.add(option);
            }

            row.add(ipSpaceField);
        }
        else {
            InputTag field = new InputTag("hidden", "ip_space_name", _ipSpaceName);
            row.add(field);
            row.add(_ipSpaceName);
        }

        return row;
    }

    //
    // Get the current/default values for the input fields.
    //

    private void getInfo(WizardServlet servlet, HttpServletRequest request) {
        Iterator i;
        NetworkResource nr;
        String ipAddr;
        Vfiler vf;

        // Each value is picked in order: request parameter, then session, then the existing
        // vfiler's settings, then the defaults below.
        _isModifyOp = isModifyOp(servlet, request);
        String vfilerName = (String) servlet.getSessionParam("name");
        if (isNull(vfilerName)) {
            vfilerName = "";
        }
        // Defaults used for a new vfiler, or when no vfiler is found under the session name.
        String ipSpaceName = "default-ipspace";
        String ipAddresses = "";

        if (!isNullOrBlank(vfilerName)) {
            vf = Vfiler.getVfiler(vfilerName);
            if (vf != null) {
                ipSpaceName = vf.getIPSpaceName();
                i = vf.getNetworkResources().iterator();
                while (i.hasNext()) {
                    nr = (NetworkResource) i.next();
                    ipAddr = nr.getIPAddress();
                    ipAddresses += ipAddr + "\n";
                }
            }
        }

        _ipSpaceName = trim(request.getParameter("ip_space_name"));
        // The request value is replaced when it is null or blank, but the session value is
        // replaced only when isNull holds for it.
        if (isNullOrBlank(_ipSpaceName)) {
            _ipSpaceName = (String) servlet.getSessionParam("ip_space_name");
            if (isNull(_ipSpaceName)) {
                _ipSpaceName = ipSpaceName;
            }
        }

        _ipAddrs = trim(request.getParameter("ip_addresses"));
        if (isNullOrBlank(_ipAddrs)) {
            _ipAddrs = (String) servlet.getSessionParam("ip_addresses");
            if (isNull(_ipAddrs)) {
                _ipAddrs = ipAddresses;
            }
        }

    }


    //
    // Return the header text.
    //

    public String getHeader(WizardServlet servlet, HttpServletRequest request) {
        return "Vfiler Wizard: Specify Network Information";
    }

    //
    // Build the HTML content for the page.
    //

    public List getPageContent(WizardServlet servlet, HttpServletRequest request) {
        TableColumnTag col;
        Tag panel;
        TableRowTag tr;
        FormTable table;
        Vector content = new Vector();

        // Must run first: it sets the fields that the button label and both row builders read.
        getInfo(servlet, request);

        // The Next button's label names the action that handleNext will take.
        if (_isModifyOp) {
            servlet.setNextButtonLabel(" Modify Vfiler > ");
        }
        else {
            servlet.setNextButtonLabel(" Create Vfiler > ");
        }

        table = new FormTable();

        // Errors left by a failed handleNext are shown in one full-width row above the form
        // fields.
        if (hasErrors()) {
            tr = new TableRowTag();
            col = new TableColumnTag();
            col.setAttribute("colspan", "2");
            col.add(getErrorList());

            tr.add(col);
            table.add(tr);
        }

        table.add(getIPSpaceRow(servlet, request));
        table.add(getIPAddressesRow(servlet, request));

        panel = new Tag("center");
        panel.add(table);

        content.add(panel);

        return content;
    }
}
