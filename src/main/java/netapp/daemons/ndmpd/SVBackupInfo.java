/*
 * Holds backup-side and destination-side snapshot identifiers for one path, filled in after
 * construction through setBackupInfo.
 */
package netapp.daemons.ndmpd;

/**
 * <tt>SVBackupInfo</tt> defines support backup info methods
 */

class SVBackupInfo {

    protected String dstpath = null;

    /**
     * The backup_ fields describe the backup copy and the dst_ fields the destination copy;
     * nothing here checks or relates the two.
     */
    protected int backup_snapid;

    protected int backup_cpcnt;

    protected int backup_timeval;

    protected int backup_fsid;

    protected int backup_update_id;

    protected int dst_snapid;

    protected int dst_cpcnt;

    protected int dst_timeval;

    protected int dst_fsid;

    protected SVBackupInfo() {
    }

    protected void setBackupInfo(String p, int bsnapid, int bcpcnt,
            int btime, int bfsid, int backup_updid, int dsnapid, int dcpcnt,
            int dtime, int dfsid) {
        dstpath = p;
        backup_snapid = bsnapid;
        backup_cpcnt = bcpcnt;
        backup_timeval = btime;
        backup_fsid = bfsid;
        backup_update_id = backup_updid;
        dst_snapid = dsnapid;
        dst_cpcnt = dcpcnt;
        dst_timeval = dtime;
        dst_fsid = dfsid;
    }

    /**
     * With a void return type this is an ordinary method, not a constructor; it assigns the same
     * ten fields as setBackupInfo, in the same order.
     */
    protected void SVBackupInfo(String p, int bsnapid, int bcpcnt, int btime,
            int bfsid, int backup_updid, int dsnapid, int dcpcnt, int dtime,
            int dfsid) {
        dstpath = p;
        backup_snapid = bsnapid;
        backup_cpcnt = bcpcnt;
        backup_timeval = btime;
        backup_fsid = bfsid;
        backup_update_id = backup_updid;
        dst_snapid = dsnapid;
        dst_cpcnt = dcpcnt;
        dst_timeval = dtime;
        dst_fsid = dfsid;
    }

}
