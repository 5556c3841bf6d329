package netapp.daemons.ndmpd;

/**
 * NdmpdRestartInfo holds the restart information for backup processes.
 */
public class NdmpdRestartInfo
{
    /**
     * Plain holder with no checks; callers set and read the fields directly.
     */
    public boolean restartable;
    public boolean restartDump;
    public int   dumpId;
    public long inodeNumber;
    public long inodeStartByteOffset;
    public long dataStartByteOffset;
    
    
}
