/*
 * Handles SecureAdmin administration: it reads install and setup flags from the registry and turns
 * SSL and SSH options on or off. It validates SSH key sizes and SSL certificate fields, and runs
 * secureadmin setup and addcert commands through ONTAP.systemGrab with the caller's credentials.
 * Most actions first check that SecureAdmin is installed and set "nosgml". Before every error they
 * remove any "message" pair from outpairs. SSH and SSL setup each come as a pair of actions: the
 * first only validates the input, and the second repeats the checks and runs the command. Any
 * non-empty output from such a command is reported as the error.
 */
package netapp.servlets.admin.obj;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import netapp.servlets.util.ApiObject;
import netapp.servlets.util.RequiredParameterException;
import netapp.util.ONTAP;
import netapp.util.Registry;

public class secureadmin extends ApiObject {

    /**
     * Runs the "secureadmin registry" command and discards its output. stateAction and
     * sshenableAction call it before reading the tmp.* setup keys.
     */
    void refreshSecureAdminStatus() {
        ONTAP.systemGrab("secureadmin registry", cred);
    }

    // Null-safe comparison of two string values
    private static boolean differs(String first, String second) {
        // Two nulls count as equal; null against "on" differs, and so does "on" against null.
        return first == null ? second != null : !first.equals(second);
    }

    /**
     * True only when the value is exactly "configured"; a missing key or a read failure both count
     * as not configured.
     */
    boolean isSslConfigured() {
        try {
            String setup = Registry.get("tmp.secureadmin.ssl_setup");
            if (setup != null && setup.equals("configured")) return true;
        } catch (IOException ioexception) {
            return false;
        }
        return false;
    }

    boolean isSshConfigured() {
        try {
            String setup = Registry.get("tmp.secureadmin.ssh_setup");
            if (setup != null && setup.equals("configured")) return true;
        } catch (IOException ioexception) {
            return false;
        }
        return false;
    }

    /**
     * Any non-null value, even an empty one, counts as installed.
     */
    boolean isSecureAdminInstalled() {
        try {
            String installed = Registry.get("tmp.installed.secureadmin");
            if (installed != null) return true;
        } catch (IOException ioexception) {
            return false;
        }
        return false;
    }

    /**
     * Compares each requested on/off value with the current status.process.* value and writes the
     * matching options.*.enable key only when the two differ. The SSH values are checked only when
     * SSH has been set up.
     */
    public void stateAction() {
        set("nosgml", "true");
        if (!isSecureAdminInstalled()) {
            outpairs.remove("message");
            error("SecureAdmin not installed");
            return;
        }
        refreshSecureAdminStatus();
        try {
            if (isSslConfigured()) {
                String sslOnOff = getParameter("ssl_onoff");
                if (differs(Registry.get("status.process.ssl"), sslOnOff)) Registry.set("options.ssl.enable", sslOnOff);
            }
            if (isSshConfigured()) {
                String ssh1OnOff = getParameter("ssh1_onoff");
                if (differs(Registry.get("status.process.ssh1"), ssh1OnOff)) Registry.set("options.ssh1.enable", ssh1OnOff);
                String ssh2OnOff = getParameter("ssh2_onoff");
                if (differs(Registry.get("status.process.ssh2"), ssh2OnOff)) Registry.set("options.ssh2.enable", ssh2OnOff);
            }
        } catch (IOException ioexception) {
            outpairs.remove("message");
            error("Caught exception thrown by the registry: " + ioexception.getMessage());
            return;
        }
        success();
    }

    /**
     * Only validates the input and runs no command. For example, a host key of 1024 and a server
     * key of 768 differ by 256 and pass, while 1024 and 960 differ by 64 and fail. The SSH v2 host
     * key is range-checked but not compared.
     */
    public void sshsetupAction() {
        if (!isSecureAdminInstalled()) {
            outpairs.remove("message");
            error("SecureAdmin not installed");
            return;
        }
        addInputParametersToOutput();
        set("nosgml", "true");
        int hostKeySizeV1 = getHostKeySizeForSSH1();
        // A result of 0 means sshCheckKey has already reported the error. Valid sizes are at least
        // 384, so 0 cannot be mistaken for a real size.
        if (hostKeySizeV1 == 0) return;
        int serverKeySizeV1 = getServerKeySizeForSSH1();
        if (serverKeySizeV1 == 0) return;
        if (getHostKeySizeForSSH2() == 0) return;
        if (Math.abs(serverKeySizeV1 - hostKeySizeV1) < 128) {
            outpairs.remove("message");
            error("The key strength of the server key and the host key must differ by at least 128 bits");
            return;
        }
        success();
    }

    public void sshsetup2Action() {
        if (!isSecureAdminInstalled()) {
            outpairs.remove("message");
            error("SecureAdmin not installed");
            return;
        }
        addInputParametersToOutput();
        set("nosgml", "true");
        int hostKeySizeV1 = getHostKeySizeForSSH1();
        if (hostKeySizeV1 == 0) return;
        int serverKeySizeV1 = getServerKeySizeForSSH1();
        if (serverKeySizeV1 == 0) return;
        int hostKeySizeV2 = getHostKeySizeForSSH2();
        if (hostKeySizeV2 == 0) return;
        // For sizes 1024, 768 and 2048, this builds "secureadmin setup -f -q ssh 1024 768 2048".
        String output = "secureadmin setup -f -q ssh " + hostKeySizeV1 + " " + serverKeySizeV1 + " " + hostKeySizeV2;
        output = ONTAP.systemGrab(output, cred);
        if (output != null && !output.equals("")) {
            outpairs.remove("message");
            error(output);
            return;
        }
        success();
    }

    int getHostKeySizeForSSH1() {
        return sshCheckKey(getParameter("host_keysize_v1"), "Host", "SSH v1");
    }

    int getServerKeySizeForSSH1() {
        return sshCheckKey(getParameter("server_keysize_v1"), "Server", "SSH v1");
    }

    int getHostKeySizeForSSH2() {
        return sshCheckKey(getParameter("host_keysize_v2"), "Host", "SSH v2");
    }

    /**
     * Parses and range-checks a key size; reports an error and returns 0 if it is invalid.
     */
    int sshCheckKey(String value, String keyName, String protocol) {
        int keySize = 0;
        // The accepted range is 384 to 2048 inclusive. A null or non-numeric value makes parseInt
        // throw, which the general catch reports as "must be an integer". For example, "4096"
        // fails as too big and "abc" fails as not an integer.
        try {
            keySize = Integer.parseInt(value);
            if (keySize > 2048) {
                outpairs.remove("message");
                error(keyName + " key strength for " + protocol + " must be smaller than " + "or equal to 2048 bits.");
                return 0;
            }
            if (keySize < 384) {
                outpairs.remove("message");
                error(keyName + " key strength for " + protocol + " must be bigger than " + "or equal to 384 bits.");
                return 0;
            }
        } catch (Exception exception) {
            outpairs.remove("message");
            error(keyName + " key strength for " + protocol + " must be an integer.");
            return 0;
        }
        return keySize;
    }

    /**
     * Checks that each of the six fields is non-blank, stopping at the first that is not; the
     * RequiredParameterException message is appended to the error. No command is run.
     */
    public void sslsetupAction() {
        if (!isSecureAdminInstalled()) {
            outpairs.remove("message");
            error("SecureAdmin not installed");
            return;
        }
        addInputParametersToOutput();
        set("nosgml", "true");
        try {
            getNonBlankParameter("strength");
            getNonBlankParameter("country");
            getNonBlankParameter("state");
            getNonBlankParameter("locality");
            getNonBlankParameter("organization");
            getNonBlankParameter("common");
        } catch (RequiredParameterException requiredparameterexception) {
            outpairs.remove("message");
            error("Missing a required parameter: " + requiredparameterexception.getMessage());
            return;
        }
        success();
    }

    public void sslsetup2Action() {
        if (!isSecureAdminInstalled()) {
            outpairs.remove("message");
            error("SecureAdmin not installed");
            return;
        }
        addInputParametersToOutput();
        set("nosgml", "true");
        // Index 5 holds the strength flag, which is "t" only for "strong" and "f" otherwise.
        // Indexes 6 to 12 hold country, state, locality, organization, unit, common name and
        // email. Unit and email stay "." when they are omitted or empty.
        String args[] = new String[13];
        set("hidebackbutton", "true");
        args[0] = "secureadmin";
        args[1] = "setup";
        args[2] = "-f";
        args[3] = "-q";
        args[4] = "ssl";
        args[5] = "f";
        args[10] = ".";
        args[12] = ".";
        try {
            String strength = getNonBlankParameter("strength");
            if (strength.equals("strong")) args[5] = "t";
            args[6] = getNonBlankParameter("country");
            args[7] = getNonBlankParameter("state");
            args[8] = getNonBlankParameter("locality");
            args[9] = getNonBlankParameter("organization");
            args[11] = getNonBlankParameter("common");
        } catch (RequiredParameterException requiredparameterexception) {
            outpairs.remove("message");
            error("Missing a required parameter: " + requiredparameterexception.getMessage());
            return;
        }
        String unit = getParameter("unit");
        String email = getParameter("email");
        if (unit != null && !unit.equals("")) args[10] = unit;
        if (email != null && !email.equals("")) args[12] = email;
        String output = ONTAP.systemGrab(args, 2, cred);
        if (output != null && !output.equals("")) {
            outpairs.remove("message");
            error(output);
            return;
        }
        success();
    }

    public void sslinstallAction() {
        if (!isSecureAdminInstalled()) {
            outpairs.remove("message");
            error("SecureAdmin not installed");
            return;
        }
        // The certificate is written to this fixed path and passed to addcert. The file is then
        // deleted whatever the command's output, so it does not outlast the request.
        String certFile = "/etc/ssld/servercert-web.pem";
        addInputParametersToOutput();
        set("nosgml", "true");
        String certificate;
        try {
            certificate = getNonBlankParameter("certificate");
        } catch (RequiredParameterException requiredparameterexception) {
            outpairs.remove("message");
            error("The certificate cannot be blank");
            return;
        }
        try {
            BufferedWriter bufferedwriter = new BufferedWriter(new FileWriter(certFile));
            bufferedwriter.write(certificate, 0, certificate.length());
            bufferedwriter.close();
        } catch (IOException ioexception) {
            outpairs.remove("message");
            error("Error saving certificate to " + certFile);
            return;
        }
        String output = "secureadmin addcert -q ssl " + certFile;
        output = ONTAP.systemGrab(output, cred);
        File file = new File(certFile);
        file.delete();
        if (output != null && !output.equals("")) {
            outpairs.remove("message");
            error(output);
            return;
        }
        success();
    }

    /**
     * The order matters: turning SSL off and then on leaves it enabled. If the first write fails,
     * the second is skipped and the error is reported with code "4".
     */
    public void sslrestartAction() {
        if (!isSecureAdminInstalled()) {
            outpairs.remove("message");
            error("SecureAdmin not installed");
            return;
        }
        addInputParametersToOutput();
        set("nosgml", "true");
        try {
            Registry.set("options.ssl.enable", "off");
            Registry.set("options.ssl.enable", "on");
            success();
        } catch (IOException ioexception) {
            error("4", ioexception.getMessage());
        }
    }

    /**
     * Treats each parameter like a checkbox: any non-empty value means "on", while an absent or
     * empty one means "off". Unlike stateAction, it compares against options.*.enable and writes
     * only the options that differ. When SSH is not set up, nothing changes and success is sent
     * with an empty message.
     */
    public void sshenableAction() {
        String message = "";
        boolean ssh1Changed = false;
        boolean ssh2Changed = false;
        String ssh1State = "off";
        String ssh2State = "off";
        set("nosgml", "true");
        if (!isSecureAdminInstalled()) {
            outpairs.remove("message");
            error("SecureAdmin not installed");
            return;
        }
        refreshSecureAdminStatus();
        try {
            if (isSshConfigured()) {
                String ssh1Param = getParameter("ssh1_onoff");
                String ssh1Current = Registry.get("options.ssh1.enable");
                if (ssh1Param != null && !ssh1Param.equals("")) ssh1State = "on"; else ssh1State = "off";
                if (differs(ssh1Current, ssh1State)) {
                    Registry.set("options.ssh1.enable", ssh1State);
                    ssh1Changed = true;
                }
                String ssh2Param = getParameter("ssh2_onoff");
                String ssh2Current = Registry.get("options.ssh2.enable");
                if (ssh2Param != null && !ssh2Param.equals("")) ssh2State = "on"; else ssh2State = "off";
                if (differs(ssh2Current, ssh2State)) {
                    Registry.set("options.ssh2.enable", ssh2State);
                    ssh2Changed = true;
                }
            }
        } catch (IOException ioexception) {
            outpairs.remove("message");
            error("Caught exception thrown by the registry: " + ioexception.getMessage());
            return;
        }
        if (ssh1Changed || ssh2Changed) {
            message = message + "Successfully ";
            // For example, if only SSH v1 changed and it is now on, the message is "Successfully
            // enabled SSH v1."; if both changed to off, it is "Successfully disabled SSH v1 and
            // SSH v2."
            if (ssh1Changed && ssh2Changed) if (ssh1State.equals("on")) if (ssh2State.equals("on")) message = message + "enabled SSH v1 and SSH v2."; else message = message + "enabled SSH v1 and disabled SSH v2."; else if (ssh2State.equals("on")) message = message + "disabled SSH v1 and enabled SSH v2."; else message = message + "disabled SSH v1 and SSH v2."; else if (ssh1Changed) if (ssh1State.equals("on")) message = message + "enabled SSH v1."; else message = message + "disabled SSH v1."; else if (ssh2Changed) if (ssh2State.equals("on")) message = message + "enabled SSH v2."; else message = message + "disabled SSH v2.";
        }
        success(message);
    }
}
