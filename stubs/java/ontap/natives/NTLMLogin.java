/*
 * ONTAP stand-in: the bodies of netapp.daemons.ftpd.NTLMLogin's natives. No domain controller
 * exists here: DOMAIN-backslash-user and user@domain log in as the filer's own user (see Login).
 */
package ontap.natives;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

public class NTLMLogin {
    private static final Map<Long, String> homes = new HashMap<>();
    private static long handles;

    public static synchronized long ftpd_ntlmbasic_negotiate(Object self, boolean anon, String username, String password,
                                                             InetAddress claddr) {
        String user = username.substring(username.indexOf('\\') + 1);
        if (user.indexOf('@') >= 0)
            user = user.substring(0, user.indexOf('@'));
        String[] pw = Login.passwd(user);
        if (!anon) {
            netapp.util.Login check;
            try {
                check = new netapp.util.Login(user, password, claddr);
            } catch (java.io.IOException e) {
                return 0;
            }
            pw = new String[] { user, "", "", "", "", check.home };
        }
        homes.put(++handles, pw == null ? null : pw[5]);
        return handles;
    }

    public static synchronized String ftpd_gethomeDir(Object self, long creds) {
        return homes.get(creds);
    }

    public static synchronized void ftpd_freeCIFSCred0(Object self, long cifscred) {
        homes.remove(cifscred);
    }
}
