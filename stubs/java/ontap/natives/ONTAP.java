/*
 * ONTAP stand-in: the bodies of netapp.util.ONTAP's natives.
 * The filer's log is /etc/messages (system property ontap.messages) and stderr;
 * console commands run through ontap.Commands; the cluster flags are the
 * registry's status.cf.* keys.
 */
package ontap.natives;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import ontap.Commands;
import ontap.Filer;
import ontap.Session;

public class ONTAP {
    private static final String[] LEVELS = { "emerg", "alert", "crit", "error", "warning", "notice", "info", "debug" };

    public static void syslog_(String sender, int level, String str) {
        String line = new SimpleDateFormat("EEE MMM d HH:mm:ss z").format(new Date()) + " ["
            + sender + ":" + LEVELS[level < 0 || level > 7 ? 6 : level] + "]: " + str;
        Filer.consoleErr.println(line);
        synchronized (LEVELS) {
            try (FileOutputStream out = new FileOutputStream(System.getProperty("ontap.messages", "/etc/messages"), true)) {
                out.write((line + "\n").getBytes("UTF-8"));
            } catch (IOException e) {
            }
        }
    }

    public static void cmd_exec(String[] cmds, InputStream stdin, OutputStream stdout, OutputStream stderr) {
        Commands.exec(cmds, stdin, stdout, stderr, 0);
    }

    public static void cmd_exec_priv(String[] cmds, InputStream stdin, OutputStream stdout, OutputStream stderr, int access) {
        Commands.exec(cmds, stdin, stdout, stderr, access);
    }

    /** The console's setup dialog, which a configured filer ends; the stand-in's console never runs one. */
    public static void killConsoleSetup() {
    }

    public static boolean checkRshInterrupted() {
        Session s = Session.current();
        return s != null && s.waitForInterrupt(0);
    }

    public static boolean waitForRshInterrupt(int pollTime) {
        Session s = Session.current();
        if (s != null)
            return s.waitForInterrupt(pollTime);
        try {
            Thread.sleep(pollTime);
        } catch (InterruptedException e) {
        }
        return false;
    }

    public static String getLocalHostName() {
        return Registry.getOrNull(netapp.util.ONTAP.REG_HOSTNAME_KEY);
    }

    public static String getHostid() {
        return getLocalHostName();
    }

    private static boolean flag(String key) {
        return "true".equals(Registry.getOrNull(key));
    }

    public static boolean isCf() {
        return flag("status.cf.enabled");
    }

    public static boolean isCfMaster() {
        return flag("status.cf.master");
    }

    public static boolean isCfSlave0() {
        return flag("status.cf.slave");
    }

    /** This JVM runs for the local host of the cluster (unless status.cf.localhost is false). */
    public static boolean isCfLocalHost() {
        return !"false".equals(Registry.getOrNull("status.cf.localhost"));
    }

    public static boolean isDebugKernel() {
        return false;
    }

    public static boolean isSimulator() {
        return false;
    }

    public static int GetApplianceType() {
        return 0;
    }

    public static void waitForBoot() {
    }

    public static String rootPasswd() {
        return Filer.rootPassword();
    }

    public static boolean cmpRootPw(String pw) {
        return Filer.rootPassword().equals(pw);
    }

    /** An EMS event: a line of the filer's log (not a native). */
    public static void ems(String event, String text) {
        syslog_(event, netapp.util.ONTAP.LOG_NOTICE, text);
    }

    /** The filer's clock is this machine's clock plus an offset, in microseconds. */
    static volatile long clockOffsetMicros;

    public static void adjustTimeMicros0(long time, String log) {
        clockOffsetMicros += time;
        ems("timed.adjust", "time adjusted by " + time + "us from " + log);
    }

    public static void adjustTimeMillis0(long time) {
        clockOffsetMicros += time * 1000;
    }

    /** Sets the filer's clock: the offset from this machine's clock. */
    public static void setCurrentTimeMillis0(long time) {
        clockOffsetMicros = time * 1000 - (HiResTimer.currentTimeMicros0() - clockOffsetMicros);
    }

    public static void syncToRtcIfCfSlave0() {
        if (isCf() && isCfSlave0())
            ems("cf.rtc.sync", "clock synced to the real-time clock");
    }

    /** A control connection is wedged once it is closed. */
    public static boolean IsSocketWedged1(java.net.Socket so) {
        return so.isClosed();
    }

    /** NDMP from a host options ndmpd.access allows: "all", or a list holding its address. */
    public static boolean checkNdmpAccess(java.net.Socket so) {
        return access("ndmpd", so);
    }

    static boolean access(String service, java.net.Socket so) {
        String access = Registry.getOrNull("options." + service + ".access");
        return access == null || access.equals("all") || access.contains(so.getInetAddress().getHostAddress());
    }

    /** The options <service>.access of each ACCESSTYPE_* (UNKNOWN has none); SecureAdmin's SSL is the httpd's. */
    private static final String[] SERVICES = { null, "telnet", "rsh", "httpd.admin", "snmp", "httpd.admin", "ssh" };

    public static boolean checkNetworkAccess0(java.net.Socket so, int type) {
        return type <= 0 || type >= SERVICES.length || access(SERVICES[type], so);
    }

    /** An app user's password as the filer keeps it: root's, else the hash of its passwd line. */
    public static String getNaPwdFromRegistry(String username, int appType) {
        if (username.equals("root"))
            return Filer.rootPassword();
        String[] pw = Login.passwd(username);
        return pw == null ? null : Login.hash(pw);
    }

    public static int naaAuthAppUser(String userName, String userPw, int appType) {
        if (!userName.equals("root") && Login.passwd(userName) == null)
            return netapp.util.ONTAP.NAA_USER_DOES_NOT_EXIST;
        return Login.password(userName, userPw) ? netapp.util.ONTAP.NAA_SUCCESS : netapp.util.ONTAP.NAA_USER_NOT_AUTHENTICATED;
    }

    /** A MIB value as the SNMP agent serves it: the registry's snmp.<oid>. */
    public static String getSnmpValue(String oid) {
        return Registry.getOrNull("snmp." + (oid.startsWith(".") ? oid.substring(1) : oid));
    }

    public static void sendConsoleString(String str) {
        Filer.console.print(str);
        Filer.console.flush();
    }

    /** The NDMP password of a non-root user: 16 characters derived from the password the filer keeps for it. */
    public static String ndmpMD5RegPassword(String username) {
        String[] pw = Login.passwd(username);
        if (pw == null)
            return null;
        return hex(md5(("ndmp:" + username + ":" + Login.hash(pw)).getBytes())).substring(0, 16);
    }

    /** The NDMP MD5 digest: MD5 of | password | zeros | 64-byte challenge | zeros | password | in 128 bytes. */
    static byte[] ndmpDigest(byte[] challenge, String password) {
        byte[] pw = password.getBytes();
        byte[] m = new byte[128];
        System.arraycopy(pw, 0, m, 0, pw.length);
        System.arraycopy(pw, 0, m, 128 - pw.length, pw.length);
        System.arraycopy(challenge, 0, m, 64 - pw.length, 64);
        return md5(m);
    }

    static byte[] md5(byte[] b) {
        try {
            return java.security.MessageDigest.getInstance("MD5").digest(b);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format("%02x", x));
        return sb.toString();
    }

    public static boolean cmpMd5Digest(byte[] res, byte[] pw) {
        return java.util.Arrays.equals(ndmpDigest(res, ontap.Filer.rootPassword()), pw);
    }

    public static boolean cmpNonRootMd5Digest(byte[] res, byte[] pw, String password) {
        return password != null && java.util.Arrays.equals(ndmpDigest(res, password), pw);
    }

    /** A volume's file system id: the registry model's status.vols.<vol>.fsid. */
    public static int getFSid(String volName) {
        String id = Registry.getOrNull("status.vols." + volName + ".fsid");
        return id == null ? -1 : Integer.parseInt(id);
    }
}
