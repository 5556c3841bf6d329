/* ONTAP stand-in: the bodies of netapp.daemons.ndmpd.SVPThread's natives: SnapVault is not licensed on this filer (see Ext). */
package ontap.natives;

public class SVPThread {
    public static int svpstartsnapcreate(Object self, int operation, int session_num, String volname, String snapname, int rseq) {
        return Ext.SV_NOT_LICENSED;
    }

    public static int svpstartrecoverbackup(Object self, int operation, int session_num, String srcsys, String srcpath, String dstpath, String snapname, int throttle, int method, int granularity, int rseq) {
        return Ext.SV_NOT_LICENSED;
    }

    public static Object svpstartreleaserel(Object self, String srcpath, String dstsys, String dstpath) {
        return Ext.sv(self);
    }

    public static Object svpstartaborttransfer(Object self, String dstsys, String dstpath, boolean no_restart, boolean abortOnly, boolean forceAbort) {
        return Ext.sv(self);
    }

    public static int ndmpAbortSession(Object self, int session_num, int generation_num, boolean abortflag) {
        return Ext.SV_NOT_LICENSED;
    }

    public static int checkPerm(Object self, boolean ro, boolean override) {
        return Ext.SV_NOT_LICENSED;
    }
}
