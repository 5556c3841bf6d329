/*
 * Holds the shared keys, fields and lookup logic for the pages of the initiator security wizard. A
 * page calls getInfo during a request to rebuild its fields, and each value is resolved first from
 * the wizard session, then from the current request, then from a fixed default. A value stored
 * once in the session therefore wins over later request values. The session operation, Add or
 * Modify, drives the header text and the Back navigation of subclasses.
 */
package netapp.fv.vdisk.security;

import java.io.IOException;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;

/**
 * Base page for wizard.  Contains utility methods and variables.
 */

public abstract class BasePage extends WizardPage {

    /**
     * Session key for the operation; its value is PARAM_OP_ADD or PARAM_OP_MOD and picks the
     * header text and the start page that Back returns to.
     */
    static final String PARAM_OPERATION = "initiatorOp";
    static final String PARAM_OP_ADD = "Add";
    static final String PARAM_OP_MOD = "Modify";
 
    static final String PARAM_INITIATORS = "initiators";
    /**
     * Key for the security type; getInfo falls back to SECURITY_TYPE_NONE, and on Back from
     * CommitPage only SECURITY_TYPE_CHAP leads to the CHAP pages.
     */
    static final String PARAM_SECURITY_TYPE = "secType";
    static final String SECURITY_TYPE_NONE = "none";
    static final String SECURITY_TYPE_DENY = "deny";
    static final String SECURITY_TYPE_CHAP = "CHAP";

    static final String PARAM_USER_NAME = "userName";
    static final String PARAM_PASSWORD = "password";
    /**
     * PASSWORD1 and PASSWORD2 name the two form fields compared on the CHAP page; only the
     * confirmed value is stored in the session under PASSWORD.
     */
    static final String PARAM_PASSWORD1 = "password1";
    static final String PARAM_PASSWORD2 = "password2";

    static final String PARAM_OUTBD_USER_NAME = "outbdUserName";
    static final String PARAM_OUTBD_PASSWORD = "outbdPassword";
    static final String PARAM_OUTBD_PASSWORD1 = "outbdPassword1";
    static final String PARAM_OUTBD_PASSWORD2 = "outbdPassword2";

    static final String LABEL_INITIATOR = "Initiator";

    static final String ISEC_HELP = "LUNs/iSCSI/Initiator_Sec/";
    static final String ISEC_HELP_FIELD = ISEC_HELP + "Fields/";

    /**
     * This variable is always filled in from InitiatorSecurity.getInitiators()
     */

    TreeSet _initiators;

    /**
     * These variables are assigned in getInfo() by
     * retrieving the session parameter, or if the
     * parameter is not there, by copying the request
     * parameter.  If _opType is still not found, we
     * assume we are on the first page.
     */

    String _opType;
    /**
     * Every getInfo call overwrites these fields, so their values are current only after getInfo
     * has run for the present request.
     */
    String _securityType;
    String _userName;
    String _password;
    String _outboundUserName;
    String _outboundPassword;
    String _opInitiators;

    /**
     *
     * FilerView overriden methods
     */ 

    public String getHeader(WizardServlet wiz,
                            HttpServletRequest req) {
        // Reads the operation from the session only, not the request, e.g. "Add" gives "Add
        // Initiator Security Wizard".
        String operation = wiz.getSessionParam(PARAM_OPERATION);
        return operation + " Initiator Security Wizard";
    }

    /**
     * Get all the accumulated information.
     */

    void getInfo(WizardServlet wiz,
                 HttpServletRequest req) throws IOException {
        // Do operation first since it will
        // be referenced later on

        _opType = wiz.getSessionParam(PARAM_OPERATION);
        // With no operation in the session yet, as on the first page, the value comes from the
        // request, and if that is blank too, Add is assumed; getInfo reads the session but never
        // writes it.
        if (isNullOrBlank(_opType)) {
            // First page
            _opType = req.getParameter(PARAM_OPERATION);
            if (isNullOrBlank(_opType)) {
                _opType = PARAM_OP_ADD; 
            }
        }

        _securityType = wiz.getSessionParam(PARAM_SECURITY_TYPE);
        if (isNullOrBlank(_securityType)) {
            _securityType = req.getParameter(PARAM_SECURITY_TYPE);
            if (isNullOrBlank(_securityType)) {
                // The "none" default means later comparisons, such as the CHAP check in
                // CommitPage, get a non-null type.
                _securityType = SECURITY_TYPE_NONE; 
            }
        }

        _opInitiators = wiz.getSessionParam(PARAM_INITIATORS);
        if (isNullOrBlank(_opInitiators)) {
            _opInitiators = req.getParameter(PARAM_INITIATORS);
            if (isNullOrBlank(_opInitiators)) {
                // Text fields default to the empty string rather than null, so form inputs and the
                // commit summary get "" from getInfo.
                _opInitiators = ""; 
            }
        }

        _userName = wiz.getSessionParam(PARAM_USER_NAME);
        if (isNullOrBlank(_userName)) {
            _userName = req.getParameter(PARAM_USER_NAME);
            if (isNullOrBlank(_userName)) {
                _userName = ""; 
            }
        }

        _password = wiz.getSessionParam(PARAM_PASSWORD);
        if (isNullOrBlank(_password)) {
            _password = req.getParameter(PARAM_PASSWORD);
            if (isNullOrBlank(_password)) {
                _password = ""; 
            }
        }

        _outboundUserName = wiz.getSessionParam(PARAM_OUTBD_USER_NAME);
        if (isNullOrBlank(_outboundUserName)) {
            _outboundUserName = req.getParameter(PARAM_OUTBD_USER_NAME);
            if (isNullOrBlank(_outboundUserName)) {
                _outboundUserName = ""; 
            }
        }

        _outboundPassword = wiz.getSessionParam(PARAM_OUTBD_PASSWORD);
        if (isNullOrBlank(_outboundPassword)) {
            _outboundPassword = req.getParameter(PARAM_OUTBD_PASSWORD);
            if (isNullOrBlank(_outboundPassword)) {
                _outboundPassword = ""; 
            }
        }

        // Reloaded on each call; an IOException raised in getInfo propagates to the calling page,
        // which turns it into an error message.
        _initiators = InitiatorSecurity.getInitiators();
    }
}
