/*
 * Ends an NDMP session: killAction reads the required session parameter, builds an ndmpd kill
 * command from it, runs that command with the request's credentials, and reports the result.
 */
package netapp.servlets.admin.obj;

import java.util.Vector;

public class ndmp
        extends netapp.servlets.util.ApiObject {
    private static String NDMP_SESSION = "session";

    public void killAction() {
        addDebugOutput();
        addInputParametersToOutput();

        String session;
        try {
            session = getNonBlankParameter(NDMP_SESSION);
        } catch(netapp.servlets.util.RequiredParameterException e) {
            error("Invalid Parameter: session");
            return;
        }

        Vector cmd = new Vector();
        cmd.addElement("ndmpd");
        cmd.addElement("kill");
        cmd.addElement(session);

        // Any non-empty output from systemGrab is treated as an error message and passed to error,
        // while null or empty output counts as success.
        String err = netapp.util.ONTAP.systemGrab(netapp.util.Utilities.quotizeCommand(cmd),
                                                  cred);
        if (err == null || err.length() == 0) {
            success("Session terminated.");
        } else {
            error(err);
        }
    }
}
