/* ONTAP stand-in: the bodies of netapp.daemons.ndmpd.QThread's natives: SnapMirror is not licensed on this filer (see Ext). */
package ontap.natives;

public class QThread {
    public static Object smquiesce(Object self, String volname) {
        return Ext.sm(self);
    }

    public static void smabortQuiesce(Object self, String volname) {
    }
}
