/* ONTAP stand-in: the bodies of netapp.daemons.ndmpd.SMAbortThread's natives: SnapMirror is not licensed on this filer (see Ext). */
package ontap.natives;

public class SMAbortThread {
    public static Object smaborttransfer(Object self, String dstsys, String dstpath, int reltype, boolean no_restart, int rsequence) {
        return Ext.sm(self);
    }
}
