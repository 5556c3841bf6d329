/*
 * Sends the server-side NDMP messages that report progress to the client: file-history entries,
 * log records, snapshot notices, and mover and data halt or pause notifications. Each sender
 * builds a request message on the shared output stream, executes it and writes it to the debug
 * log. The protocol version given to setVersion picks between older request messages and the
 * version 4 post forms, and the data and mover objects given to their setters supply the state
 * that aborted, finished, seek and the pause methods read or change. A mutex-guarded flag lets one
 * thread wait until another clears a pending file-history flush.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

/**
 * NdmpdServerIf sends notifications and log messages to the NDMP client.
 */

public class NdmpdServerIf extends NdmpdExtIf
{
    private NdmpdData ndmpdData;
    private NdmpdMover ndmpdMover;
    private NdmpdOutput output;
    /**
     * Defaults to 0 until setVersion is called; with 0, logMessage and the data-halt senders take
     * the pre-4 branch while moverHalted sends nothing.
     */
    private short      version;
    /**
     * Guards FHFlushPending, which the set and clear methods change and waitForFHFlushComplete
     * polls.
     */
    private Object FHFlushPendingMutex = new Object();
    private boolean FHFlushPending     = false;
    
    private NdmpDebug debugLog;
    
    public NdmpdServerIf(NdmpDebug debugLog, NdmpdOutput output)
    {
        super(debugLog,output);
        this.debugLog = debugLog;
        this.output = output;
    }
    
    protected void setNdmpdData(NdmpdData ndmpdData)
    {
        this.ndmpdData = ndmpdData;
    }
    
    protected void setNdmpdMover(NdmpdMover ndmpdMover)
    {
        this.ndmpdMover = ndmpdMover;
    }
    
    protected void setVersion(short version)
    {
        this.version = version;
    }
    
    /*
     * Helper function to reduce debugging code
     */
    void debugLog(int level, String msg, Throwable t) {
        // The throwable is passed to the log before the message, the reverse of this helper's
        // argument order.
        debugLog.println(level, t, msg);
    }
    
    /**
     * Each fhAdd overload sends one batch of entries per call; the array's element type selects
     * which request class encodes it.
     */
    public void fhAddPath(NdmpFhUnixPath[] paths) throws IOException
    {
        // send NDMP_FH_ADD_FILE Request
        NdmpdMessage msg = new NdmpdMessageFhAddUnixPathRequest(output,paths);
        msg.execute();
        msg.writeLog(debugLog);
    }
    
    public void fhAddPath(NdmpFhFile[] files) throws IOException
    {
        // send NDMP_FH_ADD_FILE Request
        NdmpdMessage msg = new NdmpdMessageFhAddFileRequest(output,files);
        msg.execute();
        msg.writeLog(debugLog);
    }
    
	public void fhAddDir(NdmpFhUnixDir[] dirs) throws IOException
	{
		// send NDMP_FH_ADD_DIR Request
		NdmpdMessage msg = new NdmpdMessageFhAddUnixDirRequest(output,dirs);
        msg.execute();
        msg.writeLog(debugLog);
	}
	
	public void fhAddDir(NdmpFhDir[] dirs) throws IOException
	{
		// send NDMP_FH_ADD_DIR Request
		NdmpdMessage msg = new NdmpdMessageFhAddDirRequest(output,dirs);
        msg.execute();
        msg.writeLog(debugLog);
	}
    
    public void fhAddNode(NdmpFhUnixNode[] nodes) throws IOException
    {
        // send NDMP_FH_ADD_NODE Request
        NdmpdMessage msg = new NdmpdMessageFhAddUnixNodeRequest (output,nodes);
        msg.execute();
        msg.writeLog(debugLog);
    }
    
    public void fhAddNode(NdmpFhNode[] nodes) throws IOException
    {
        // send NDMP_FH_ADD_NODE Request
        NdmpdMessage msg = new NdmpdMessageFhAddNodeRequest (output,nodes);
        msg.execute();
        msg.writeLog(debugLog);
    }
    
    public void setFHFlushPending()
    {
        synchronized (FHFlushPendingMutex)
        {
            FHFlushPending = true;
        }
    }
    
    public void waitForFHFlushComplete()
    {
        // The flag is read under the mutex but the 500 ms sleep happens outside it, so the
        // clearing thread can take the lock; the loop ends only once the flag reads false, and an
        // interrupted sleep just continues polling.
        boolean done = false;
        while (!done)
        {
            synchronized (FHFlushPendingMutex)
            {
                if (FHFlushPending == false)
                {
                    done = true;
                }
            }
            if (done == false)
            {
                try
                {
                    // poll until the pending flag is cleared
                    Thread.sleep(500);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public void clearFHFlushPending()
    {
        synchronized (FHFlushPendingMutex)
        {
            FHFlushPending = false;
        }
    }
    
    public void logLog(String msg) throws IOException
    {
        // send NDMP_LOG_LOG message
        NdmpdMessage request = new NdmpdMessageLogLogRequest(output,msg);
        request.execute();
        request.writeLog(debugLog);
    }
    
    public void sendSnapshotNotification(String name, int timeMin,
    byte mode, int direction, int dumpLevel) throws IOException
    {
        // send NDMP_NOTIFY_BACKUP_SNAP_TAKEN message
        if(ndmpdData.getSnapshotNotificationEnabledStatus()){
            NdmpdMessage request = new NdmpdMessageNotifyBackupSnapTakenRequest(
                output, name, timeMin, mode, direction, dumpLevel);
            request.execute();
            request.writeLog(debugLog);
        }
    }
    
    public void sendSnapshotError() throws IOException
    {
        // Send Notification of Snapshot Error
        if(ndmpdData.getSnapshotNotificationEnabledStatus()){
            // The output-only constructor builds the snapshot notice used to report an error.
            NdmpdMessage request = new NdmpdMessageNotifyBackupSnapTakenRequest(
                output);
            request.execute();
            request.writeLog(debugLog);
        }
    }
    
    public void logDebug(int level, String msg) throws IOException
    {
        // send NDMP_LOG_DEBUG message
        NdmpdMessage request = new NdmpdMessageLogDebugRequest(output,level, msg);
        request.execute();
        request.writeLog(debugLog);
    }
    
    public void logMessage(int level, int code, String msg) throws IOException
    {
        NdmpdMessage request = null;
        // Versions below 4 use the log-message request; version 4 and above use the post form with
        // its two extra arguments fixed at 0.
        if(version < 4){
            // send NDMP_LOG_MESSAGE message
            request = new NdmpdMessageLogMessageRequest(output, level, code, msg);
            request.execute();
            request.writeLog(debugLog);
        }else{
            // For V4, use NMDP_LOG_MESSAGE_POST instead
            request = new NdmpdMessageLogMessagePost(output, level, code,
                msg, 0, 0);
            request.execute();
            request.writeLog(debugLog);
        }
    }
    
    public void fileRecovered(String filename, int err) throws IOException
    {
        // send NDMP_LOG_FILE message
        NdmpdMessage request = new NdmpdMessageLogFileRequest(output,
            filename, err);
        request.execute();
        request.writeLog(debugLog);
    }
    
    public void moverHalted(int reason, String msg) throws IOException
    {
        // Version 1 sends nothing, versions 2 and 3 send the halted request with the text, and
        // above 3 the halted post carries only the reason, so for any reason other than 1 the text
        // follows as a separate log post at level 0.
        if(version == 1){
            // do nothing
        }else{
            if(version == 2 || version == 3){
                // send NDMP_NOTIFY_MOVER_HALTED message
                NdmpdMessage request1 = new NdmpdMessageNotifyMoverHaltedRequest(
                    output, reason, msg);
                request1.execute();
                request1.writeLog(debugLog);
            }
            if(version > 3){
                // For V4, use NDMP_NOTIFY_MOVER_HALTED_POST instead
                NdmpdMessage request2 = new NdmpdMessageNotifyMoverHaltedPost(
                    output, reason);
                request2.execute();
                request2.writeLog(debugLog);
                if(reason != 1){
                    NdmpdMessage request3 =
                        new NdmpdMessageLogMessagePost(output,0,0,msg,0,0);
                    request3.execute();
                    request3.writeLog(debugLog);
                }
            }
        }
        
    }
    
    public void moverPaused(int reason) throws IOException
    {
        NdmpdMessage request = null;
        // Only exactly version 4 clears the mover's set-window flag before the pause is reported.
        if(version == 4){
            ndmpdMover.setSetWindowFlag(false);
        }
        // Version 1 has its own paused message; later versions send the mover-paused request with
        // a seek position of 0.
        if (version == 1) {
            // send NDMP_NOTIFY_PAUSED message
            request = new NdmpdMessageNotifyPausedRequest(output, reason);
        } else {
            // send NDMP_NOTIFY_MOVER_PAUSED message
            request = new NdmpdMessageNotifyMoverPausedRequest(output,
                reason, 0L);
        }
        request.execute();
        request.writeLog(debugLog);
    }
    
    public void moverPausedSeek(long seekPosition) throws IOException
    {
        if(version == 4){
            ndmpdMover.setSetWindowFlag(false);
        }
        if (version == 1) {
            // do nothing
            return;
        } else {
            // send NDMP_NOTIFY_MOVER_PAUSED message with the seek reason
            NdmpdMessage request = new NdmpdMessageNotifyMoverPausedRequest (
                output, 3, seekPosition);
            request.execute();
            request.writeLog(debugLog);
        }
    }
    
    public void seek( long offset, long length ) throws IOException {
        // For connection type 0 the mover is repositioned in-process instead of sending a message,
        // but only when it has no bytes left to read and is in state 2; otherwise the call does
        // nothing. Any other connection type asks the client with a data-read notification for the
        // offset and length.
        if ( ndmpdData.getDataConnectionType() == 0 ) {
            if ( (ndmpdMover.getBytesLeftToRead() <= 0)
            && (ndmpdMover.getState() == 2) ) {
                ndmpdMover.setReadOffset(offset);
                ndmpdMover.setReadLen(length);
                ndmpdMover.continueStreamUser();
            }
        } else {
            NdmpdMessage request =
                new NdmpdMessageNotifyDataReadRequest(output, offset, length);
            request.execute();
            request.writeLog(debugLog);
        }
    }
    
    public void dataAborted(int err, String msg) throws IOException
    {
        // send NDMP_NOTIFY_DATA_HALTED message
        NdmpdMessage request = null;
        // Version 4 and above split the report: the halted post carries only the error, and the
        // text follows as a log post at level 0.
        if(version < 4){
            request = new NdmpdMessageNotifyDataHaltedRequest(output, err, msg);
            request.execute();
            request.writeLog(debugLog);
        }else{
            request = new NdmpdMessageNotifyDataHaltedPost(output, err);
            request.execute();
            request.writeLog(debugLog);
            request = new NdmpdMessageLogMessagePost(output, 0, 0, msg, 0, 0);
            request.execute();
            request.writeLog(debugLog);
        }
    }
    
    public void aborted(int err, String msg) throws IOException
    {
        int newState;
        
        // Version 1 moves data to state 3 and resets the mover to state 0; later versions use data
        // state 2.
        if (version == 1) {
            newState = 3;
            ndmpdMover.setState(0);
        } else {
            newState = 2;
        }
        // The halt notice is sent only if setState accepts the change, but the socket, halt reason
        // and failure count are updated either way.
        if (ndmpdData.setState(newState)) {
            dataAborted(err, msg);
        }
        ndmpdData.setSocket(null);
        ndmpdData.setHaltReason(err);
        // Operation 1 counts as a backup and anything else as a restore, recorded as failed with
        // the message.
        if (ndmpdData.getOperation() == 1) {
            NdmpServer.incNumBackups(false, msg);
        } else {
            NdmpServer.incNumRestores(false, msg);
        }
    }
    
    public void finished(String msg) throws IOException
    {
        int newState;
        NdmpdMessage request = null;
        // Built first but sent only after the state change; the halt reports reason 1, the same
        // value stored as the halt reason below.
        if(version < 4){
            request =  new NdmpdMessageNotifyDataHaltedRequest (output,
                1, msg);
        }else{
            request =  new NdmpdMessageNotifyDataHaltedPost (output,
                1);
        }
        if (version == 1) {
            newState = 3;
            ndmpdMover.setState(0);
        } else {
            newState = 2;
        }
        // Unlike aborted, the socket is cleared only when the state change is accepted, while the
        // halt notice is sent in every case.
        if (ndmpdData.setState(newState)) {
            ndmpdData.setSocket(null);
        }
        
        // send NDMP_NOTIFY_DATA_HALTED message
        request.execute();
        request.writeLog(debugLog);
        
        ndmpdData.setHaltReason(1);
        // Successes are counted with no message.
        if (ndmpdData.getOperation() == 1) {
            NdmpServer.incNumBackups(true, null);
        } else {
            NdmpServer.incNumRestores(true, null);
        }
    }
}
