/*
 * Changes a user's password by running a passwd command at advanced privilege. changeAction checks
 * the request parameters and makes sure the two new passwords match, then changePassword quotes
 * the three values and builds the command line. Empty output from the command is reported as
 * success, and any other output is shown as the reason for the failure.
 */
package netapp.servlets.admin.obj;

public class password
        extends netapp.servlets.util.ApiObject {
    private static final String USER_NAME = "userName";
    private static final String OLD_PASSWORD = "oldPassword";
    private static final String PASSWORD1 = "password1";
    private static final String PASSWORD2 = "password2";

    /**
     * Builds a single command string, e.g. for user u, old o and new n it is priv set -q
     * advanced;passwd o n u, with each value first passed through quotize; returns the systemGrab
     * output.
     */
    String changePassword(String u, String op, String np) {
        StringBuffer cmd;

        u = netapp.util.Utilities.quotize(u);
        op = netapp.util.Utilities.quotize(op);
        np = netapp.util.Utilities.quotize(np);

        StringBuffer buf = new StringBuffer("priv set -q advanced");
        buf.append(";");
        buf.append("passwd ");

        buf.append(op);
        buf.append(" ");
        buf.append(np);
        buf.append(" ");
        buf.append(u);

        cmd = buf;

        String ret = netapp.util.ONTAP.systemGrab(cmd.toString(), cred);
        return ret;
    }

    public void changeAction() {
        addDebugOutput();
        addInputParametersToOutput();

        String userName, password1, password2, oldPassword;

        try {
            userName = getNonBlankParameter(USER_NAME);

            // Instead of using getNonBlankParameter we use getRequiredParameter
            // so we don't abort if the user just wants a blank password.
            password1 = getRequiredParameter(PASSWORD1);
            password2 = getRequiredParameter(PASSWORD2);
            oldPassword = getRequiredParameter(OLD_PASSWORD);
        } catch(netapp.servlets.util.RequiredParameterException e) {
            error("Missing a parameter: " + e.getMessage());
            return;
        }

        // The match check runs before any command is issued, so a mismatch changes nothing.
        if (!password1.equals(password2)) {
            error("The passwords you specified do not match");
            return;
        }

        String ret = changePassword(userName, oldPassword, password1);
        if (ret == null || ret.length() == 0) {
            success("Password changed.");
        } else {
            error("Password change failed.<br>" + ret);
        }
    }
}
