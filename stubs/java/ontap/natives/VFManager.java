/* ONTAP stand-in: the bodies of netapp.daemons.ndmpd.VFManager's natives: vFiler replication (MultiStore) is not licensed on this filer (see Ext). */
package ontap.natives;

public class VFManager {
    public static Object vfgetvfilerinfo(Object self, String vfname) {
        return Ext.make(self, "VFInfo", Ext.VFILER_NOT_LICENSED, 0, "MultiStore is not licensed.\n");
    }

    public static Object vfgetresourceinfo(Object self, String vfname) {
        return Ext.make(self, "VFResInfo", Ext.VFILER_NOT_LICENSED, 0, "MultiStore is not licensed.\n");
    }

    public static Object vfsetreplicaconfig(Object self, String vfiler, String ipadd, String remotevfiler, String ipspace, String[] netinterface, String[] ipaddr, String[] netmask, String[] st_path, String[] st_status_desc, String[] st_state, String[] st_flag, String vfcomment) {
        return Ext.make(self, "VFReturnType", Ext.VFILER_NOT_LICENSED, "MultiStore is not licensed.\n");
    }

    public static Object vfdeletereplicaconfig(Object self, String vfname) {
        return Ext.make(self, "VFReturnType", Ext.VFILER_NOT_LICENSED, "MultiStore is not licensed.\n");
    }

    public static Object vfreplicaactivate(Object self, String vfname) {
        return Ext.make(self, "VFReturnType", Ext.VFILER_NOT_LICENSED, "MultiStore is not licensed.\n");
    }

    public static Object vfreplicarestore(Object self, String vfiler, String farray, String remotevfiler, String ipspace, String[] netinterface, String[] ipaddr, String[] netmask, String[] pathname, String[] stspacesize) {
        return Ext.make(self, "VFReturnType", Ext.VFILER_NOT_LICENSED, "MultiStore is not licensed.\n");
    }
}
