/* ONTAP stand-in: the bodies of netapp.daemons.ndmpd.SANManager's natives: SAN (LUNs and igroups: FCP or iSCSI) is not licensed on this filer (see Ext). */
package ontap.natives;

public class SANManager {
    public static Object ndmp_lun_create_from_file(Object self, String lun_path, String file_path, boolean exists, int lun_type, String comment) {
        return Ext.with(self, "SANReturnType", "errcode", Ext.SAN_NOT_IMPLEMENTED);
    }

    public static Object ndmp_lun_create_from_snapshot(Object self, String volume, String snapshot, int lun_type, boolean exists, String comment) {
        return Ext.with(self, "SANReturnType", "errcode", Ext.SAN_NOT_IMPLEMENTED);
    }

    public static Object ndmp_lun_map(Object self, String lun_path, String igroup_name, int lun_id) {
        return Ext.with(self, "SANReturnType", "errcode", Ext.SAN_NOT_IMPLEMENTED);
    }

    public static Object ndmp_lun_create_by_size(Object self, String lun_path, long size, int lun_type, boolean exists, String comment) {
        return Ext.with(self, "SANReturnType", "errcode", Ext.SAN_NOT_IMPLEMENTED);
    }

    public static Object ndmp_lun_offline(Object self, String lun_path) {
        return Ext.with(self, "SANReturnType", "errcode", Ext.SAN_NOT_IMPLEMENTED);
    }

    public static Object ndmp_lun_online(Object self, String lun_path) {
        return Ext.with(self, "SANReturnType", "errcode", Ext.SAN_NOT_IMPLEMENTED);
    }

    public static Object ndmp_igroup_create(Object self, String igroup_name, int os_type, int protocol_type, String comment) {
        return Ext.with(self, "SANReturnType", "errcode", Ext.SAN_NOT_IMPLEMENTED);
    }

    public static Object ndmp_igroup_add(Object self, String igroup_name, String node_name) {
        return Ext.with(self, "SANReturnType", "errcode", Ext.SAN_NOT_IMPLEMENTED);
    }
}
