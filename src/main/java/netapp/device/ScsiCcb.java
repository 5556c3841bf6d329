package netapp.device;

/**
 * A SCSI command control block: the command, its data, and the status
 * and sense data it ends with.  The field names are the native side's.
 */
public class ScsiCcb
{
    /** 0 no data, 1 data in, 2 data out */
    public int flags;
    /** in seconds */
    public int timeout;
    public byte[] cdb;
    public int cdb_len;
    public byte[] data;
    public int data_len;
    public byte[] sense;
    public int sense_len;
    public byte status;
}
