/* ONTAP stand-in: the bodies of netapp.daemons.ndmpd.SVPManager's natives: SnapVault is not licensed on this filer (see Ext). */
package ontap.natives;

public class SVPManager {
    public static Object svpgetsnapsched(Object self, String volname, String srcfiler) {
        return Ext.make(self, "SVSnapInfoItem", Ext.SV_NOT_LICENSED, "SnapVault is not licensed.\n");
    }

    public static Object svpsetsnapsched(Object self, String srcfiler, String volname, String schedule) {
        return Ext.sv(self);
    }

    public static Object svpgetsnapstatus(Object self, String srcvol, String dstvol) {
        return Ext.make(self, "SVSnapInfoItem", Ext.SV_NOT_LICENSED, "SnapVault is not licensed.\n");
    }

    public static Object svpgetstatus(Object self, String srcfiler) {
        return Ext.with(self, "SVStatus", "status", Ext.SV_NOT_LICENSED);
    }

    public static long svpsetupgetstatus(Object self, String srcfiler, Object x) {
        Ext.set(x, "errcode", Ext.SV_NOT_LICENSED);
        return 0;
    }

    public static long svpgetnextstatus(Object self, Object svstatus, long handle) {
        return 0;
    }

    public static void svpcleanupgetstatus(Object self, long handle) {
    }

    public static Object svpdelsnapsched(Object self, String dstvolname, String dstfiler) {
        return Ext.sv(self);
    }

    public static Object svpgetinfo(Object self) {
        return Ext.make(self, "SVInfo", Ext.SV_NOT_LICENSED, "SnapVault is not licensed.\n");
    }

    public static int checkPerm(Object self, boolean create, boolean modify) {
        return Ext.SV_NOT_LICENSED;
    }
}
