/*
 * ONTAP stand-in: the body of netapp.daemons.ndmpd.NdmpUtil.gethdinfo, the filer's hardware model.
 */
package ontap.natives;

public class NdmpUtil {
    public static String gethdinfo() {
        return Registry.getOrNull("status.system.model");
    }
}
