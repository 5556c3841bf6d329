/* ONTAP stand-in: the bodies of netapp.daemons.ndmpd.SMThread's natives: SnapMirror is not licensed on this filer (see Ext). */
package ontap.natives;

public class SMThread {
    public static int smstartop(Object self, int operation, int sessionid, String[] envkeys, String[] envval) {
        return Ext.SM_NOT_LICENSED;
    }

    public static void smabort(Object self, String volname, String dstpath) {
    }

    public static Object smstatus(Object self, String srcsys, String srcpath, String dstsys, String dstpath) {
        return Ext.make(self, "SMStatus", Ext.SM_NOT_LICENSED);
    }

    public static int ndmpAbortSession(Object self, int sessid, int gennum, boolean abortflag) {
        return Ext.SM_NOT_LICENSED;
    }

    public static int smstartrel(Object self, int operation, int sessionid, String dstsys, String dstpath, String srcsys, String srcpath, int reltype, int throttle, String initialsmap, String lastsmapsrc, int rsequence) {
        return Ext.SM_NOT_LICENSED;
    }

    public static int smtransferupdate(Object self, int operation, int sessionid, String dstpath, String srcsys, String srcpath, int reltype, int throttle, String initialsmap, String lastsmapsrc, int rsequence) {
        return Ext.SM_NOT_LICENSED;
    }

    public static int smrestartrel(Object self, int operation, int sessionid, String dstpath, String srcsys, String srcpath, int reltype, int throttle, int rsequence) {
        return Ext.SM_NOT_LICENSED;
    }

    public static Object smquiescerel(Object self, int operation, int sessionid, String dstpath, int reltype) {
        return Ext.sm(self);
    }

    public static Object smmigraterel(Object self, int operation, int sessionid, String srcsys, String srcpath, String dstsys, String dstpath, int reltype, int throttle, boolean dryrun) {
        return Ext.sm(self);
    }
}
