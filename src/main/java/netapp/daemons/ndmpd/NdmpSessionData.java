/*
 * Groups five per-session counters and offsets into one object filled by its constructor. The
 * public fields can be changed in place.
 */
package netapp.daemons.ndmpd;

public class NdmpSessionData
{  
    public long bytesProcessed;
    public long bytesFlushed;
    public long bytesRemain;
    public int timeRemain;
    public long window_offset;

    public NdmpSessionData(long bytesProcessed, long bytesFlushed,
			   long bytesRemain, int timeRemain,
			   long window_offset)
    {
	this.bytesProcessed = bytesProcessed;
	this.bytesFlushed = bytesFlushed;
	this.bytesRemain = bytesRemain;
	this.timeRemain = timeRemain;
	this.window_offset = window_offset;
    }
}
