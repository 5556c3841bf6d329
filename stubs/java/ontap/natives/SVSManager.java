/* ONTAP stand-in: the bodies of netapp.daemons.ndmpd.SVSManager's natives: SnapVault is not licensed on this filer (see Ext). */
package ontap.natives;

public class SVSManager {
    public static Object svsmodifyrelationship(Object self, String srcsys, String srcpath, String dstpath, int kbs, int tries) {
        return Ext.sv(self);
    }

    public static Object svsgetsnapsched(Object self, String vol_name, String snap_name) {
        return Ext.make(self, "SVSnapInfoItem", Ext.SV_NOT_LICENSED, "SnapVault is not licensed.\n");
    }

    public static Object svssetsnapsched(Object self, String vol_name, String snap_name, String sched, int count) {
        return Ext.sv(self);
    }

    public static Object svsdelsnapsched(Object self, String vol_name, String snap_name) {
        return Ext.sv(self);
    }

    public static Object svsgetstatus(Object self, String dstpath) {
        return Ext.with(self, "SVStatus", "status", Ext.SV_NOT_LICENSED);
    }

    public static long svssetupgetstatus(Object self, String dstpath, Object rv) {
        Ext.set(rv, "errcode", Ext.SV_NOT_LICENSED);
        return 0;
    }

    public static long svsgetnextstatus(Object self, Object status, long index) {
        return 0;
    }

    public static void svscleanupgetstatus(Object self, long index) {
    }

    public static Object svsgetsnapstatus(Object self, String volname, String snapname) {
        return Ext.make(self, "SVSnapInfoItem", Ext.SV_NOT_LICENSED, "SnapVault is not licensed.\n");
    }

    public static Object svsgetclntstatus(Object self, String volname) {
        return Ext.make(self, "SVClientInfoItem", Ext.SV_NOT_LICENSED, "SnapVault is not licensed.\n");
    }

    public static Object svsgetinfo(Object self) {
        return Ext.sv(self);
    }

    public static int svsexpirebackup(Object self, String dstpath, byte[] env) {
        return Ext.SV_NOT_LICENSED;
    }

    public static long svssetupgetbackupinfo(Object self, String dstpath, byte[] env, Object svbi) {
        Ext.set(svbi, "errcode", Ext.SV_NOT_LICENSED);
        return 0;
    }

    public static long svssetupgetbackupsnaplist(Object self, String volpath, Object svbi) {
        Ext.set(svbi, "errcode", Ext.SV_NOT_LICENSED);
        return 0;
    }

    public static long svssetupgetbackupsnapinfo(Object self, String volpath, byte[] env, Object svbi) {
        Ext.set(svbi, "errcode", Ext.SV_NOT_LICENSED);
        return 0;
    }

    public static long svssetupgetlastbackup(Object self, String dstpath, Object svbi) {
        Ext.set(svbi, "errcode", Ext.SV_NOT_LICENSED);
        return 0;
    }

    public static long svsgetnextbackupinfo(Object self, Object status, long index) {
        return 0;
    }

    public static void svscleanupbackupinfo(Object self, long index) {
    }

    public static int checkPerm(Object self, boolean read, boolean write) {
        return Ext.SV_NOT_LICENSED;
    }
}
