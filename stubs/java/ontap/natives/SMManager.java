/* ONTAP stand-in: the bodies of netapp.daemons.ndmpd.SMManager's natives: SnapMirror is not licensed on this filer (see Ext). */
package ontap.natives;

public class SMManager {
    public static Object smbreak(Object self, String volume, int phase) {
        return Ext.sm(self);
    }

    public static Object smrelease(Object self, String sidenm, String volume, int phase) {
        return Ext.sm(self);
    }

    public static Object smresume(Object self, String volume, int phase) {
        return Ext.sm(self);
    }

    public static Object qstatus(Object self) {
        return Ext.make(self, "SMStatus", Ext.SM_NOT_LICENSED);
    }

    public static long smsetupgetstatus(Object self, String volume, int flags, Object smr) {
        Ext.set(smr, "errcode", Ext.SM_NOT_LICENSED);
        return 0;
    }

    public static long smgetnextstatus(Object self, Object nss, long handle) {
        return 0;
    }

    public static void smcleanupgetstatus(Object self, long handle) {
    }

    public static Object smdest(Object self, String volume, int flags) {
        return Ext.sm(self);
    }

    public static void smsetupdest0(Object self, String volume, int flags, Object smr) {
    }

    public static void smgetnextdest0(Object self, Object smr, Object nss) {
    }

    public static void smcleanupdest0(Object self, long handle) {
    }

    public static Object smdefinerel(Object self, String src, String dst, String dstIP, String user, int port, int flags, int type, int mode, int limit, boolean glob, Object schedItem, Object syncItem) {
        return Ext.sm(self);
    }

    public static Object smdeleterel(Object self, String src, int flags) {
        return Ext.sm(self);
    }

    public static long smsetupgetrel(Object self, String src, int flags, Object smr) {
        Ext.set(smr, "errcode", Ext.SM_NOT_LICENSED);
        return 0;
    }

    public static long smgetnextrel(Object self, Object smsi, long handle) {
        return 0;
    }

    public static void smcleanupgetrel(Object self, long handle) {
    }

    public static long smsetupgetconn(Object self, String src, Object smr) {
        Ext.set(smr, "errcode", Ext.SM_NOT_LICENSED);
        return 0;
    }

    public static long smgetnextconn(Object self, Object nssc, long handle) {
        return 0;
    }

    public static void smcleanupgetconn(Object self, long handle) {
    }

    public static Object smgetinfo(Object self) {
        return Ext.sm(self);
    }

    public static Object smdefineconn(Object self, String hostname, int mode, Object ipaddr) {
        return Ext.sm(self);
    }

    public static Object smdeleteconn(Object self, String hostname) {
        return Ext.sm(self);
    }

    public static int checkPerm(Object self) {
        return Ext.SM_NOT_LICENSED;
    }
}
