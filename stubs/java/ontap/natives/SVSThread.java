/* ONTAP stand-in: the bodies of netapp.daemons.ndmpd.SVSThread's natives: SnapVault is not licensed on this filer (see Ext). */
package ontap.natives;

public class SVSThread {
    public static int svsstartcreatesnap(Object self, int operation, int sessionNum, String volname, String snapsetname, int rseq) {
        return Ext.SV_NOT_LICENSED;
    }

    public static int svsstartcreaterel(Object self, int operation, int sessionNum, String secpath, String primsys, String primpath, int kbs, int tries, int rseq) {
        return Ext.SV_NOT_LICENSED;
    }

    public static int svsstartrestartrel(Object self, int operation, int sessionNum, String secpath, int rseq) {
        return Ext.SV_NOT_LICENSED;
    }

    public static Object svsstartdeleterel(Object self, String secpath) {
        return Ext.sv(self);
    }

    public static int svsstarttransferbackup(Object self, int operation, int sessionNum, String secpath, int kbs, String snapname) {
        return Ext.SV_NOT_LICENSED;
    }

    public static Object svsstartaborttransfer(Object self, String secsys, String secpath, boolean no_restart, boolean reset_fs_info) {
        return Ext.sv(self);
    }

    public static Object svsstartabortsnap(Object self, String volname, String snapsetname) {
        return Ext.sv(self);
    }

    public static Object svsstartreleaserel(Object self, String secpath, String primsys, String primpath) {
        return Ext.sv(self);
    }

    public static int ndmpAbortSession(Object self, int sessnum, int gen_number, boolean abort) {
        return Ext.SV_NOT_LICENSED;
    }

    public static int checkPerm(Object self, boolean req_file_scan_perm, boolean pass_thru) {
        return Ext.SV_NOT_LICENSED;
    }

    public static int svsstartinitiatebackup(Object self, int operation, int sessionNum, String secpath, String primsys, String primpath, String snapname, int kbs, int tries, int rseq) {
        return Ext.SV_NOT_LICENSED;
    }
}
