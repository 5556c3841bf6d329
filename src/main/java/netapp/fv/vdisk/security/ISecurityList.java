package netapp.fv.vdisk.security;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.html.DFMTableRowTag;
import netapp.fv.html.DFMTableTag;
import netapp.fv.servlets.FilerViewRightPaneServlet;
import netapp.servlets.html.AnchorTag;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.FormTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.Tag;
import netapp.util.Result;
import netapp.util.UTF8;

/**
 * The iSCSI initiators of the filer with their security: links to the Add and Modify
 * Initiator Security wizards, and Delete of the selected initiators' security.
 */
public class ISecurityList extends FilerViewRightPaneServlet {
    private static final String ADD_WIZARD = "netapp.fv.vdisk.security.AddSecurityWizard";
    private static final String MODIFY_WIZARD = "netapp.fv.vdisk.security.ModifySecurityWizard";
    private static final String PARAM_INITIATOR_PREFIX = "Initiator-";
    private static final String PARAM_DELETE = "Delete";

    /** The security an initiator can be given. */
    public static Collection getSecurityTypes() {
        return Arrays.asList(new String[] { BasePage.SECURITY_TYPE_NONE, BasePage.SECURITY_TYPE_DENY,
                                            BasePage.SECURITY_TYPE_CHAP });
    }

    public String getTitle() {
        return "Manage Initiator Security";
    }

    private Result delete(HttpServletRequest request) throws IOException {
        Result result = new Result();
        result.setOk();
        Enumeration names = getPrefixParameters(request, PARAM_INITIATOR_PREFIX).keys();
        if (!names.hasMoreElements()) {
            result.setFailed();
            result.append("No initiators selected for delete");
        }
        while (names.hasMoreElements()) {
            String name = ((String) names.nextElement()).substring(PARAM_INITIATOR_PREFIX.length());
            InitiatorSecurity initiator = InitiatorSecurity.getInitiatorByName(name);
            Result one = initiator == null ? new Result(1, "No initiator " + name) : initiator.unSet();
            if (one.getValue() != Result.OK_VALUE) {
                result.setFailed();
                result.append(one.getOutput());
            } else
                result.append("Security of " + name + " deleted");
        }
        return result;
    }

    public BodyTag getBody(HttpServletRequest request, HttpServletResponse response) {
        BodyTag body = super.getBody(request, response);
        try {
            if (!isNullOrBlank(request.getParameter(PARAM_DELETE)))
                addResult(body, delete(request));
            FormTag form = new FormTag(getResource());
            body.add(form);
            AnchorTag add = new AnchorTag(ADD_WIZARD);
            add.add("Add Initiator Security");
            form.add(add);
            DFMTableTag table = new DFMTableTag();
            table.setBorder("0");
            table.setWidth("100%");
            DFMTableRowTag row = table.trHeader();
            row.th().add("&nbsp;");
            row.th().add("Initiator");
            row.th().add("Security");
            row.th().add("User Name");
            row.th().add("Outbound User Name");
            row.th().add("Initiator Group");
            for (Iterator i = InitiatorSecurity.getInitiators().iterator(); i.hasNext();) {
                InitiatorSecurity initiator = (InitiatorSecurity) i.next();
                row = table.tr();
                row.td().add(new InputTag("checkbox", PARAM_INITIATOR_PREFIX + initiator.getName()));
                AnchorTag modify = new AnchorTag(MODIFY_WIZARD + "?" + BasePage.PARAM_OPERATION + "=" + BasePage.PARAM_OP_MOD
                                                 + "&" + BasePage.PARAM_INITIATORS + "=" + encode(initiator.getName()));
                modify.add(UTF8.UnicodetoSGML(initiator.getName()));
                row.td().add(modify);
                row.td().add(initiator.isSet() ? initiator.getAuthType() : "&nbsp;");
                row.td().add(isNullOrBlank(initiator.getUserName()) ? "&nbsp;" : UTF8.UnicodetoSGML(initiator.getUserName()));
                row.td().add(isNullOrBlank(initiator.getOutboundUserName()) ? "&nbsp;"
                             : UTF8.UnicodetoSGML(initiator.getOutboundUserName()));
                row.td().add(isNullOrBlank(initiator.getIGroup()) ? "&nbsp;" : UTF8.UnicodetoSGML(initiator.getIGroup()));
            }
            form.add(table);
            form.add(new Tag("hr"));
            InputTag delete = new InputTag("submit", PARAM_DELETE);
            delete.setValue(PARAM_DELETE);
            form.add(delete);
        } catch (IOException e) {
            Result result = new Result();
            result.setFailed();
            result.append(e.getMessage());
            addResult(body, result);
        }
        return body;
    }
}
