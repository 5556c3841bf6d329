package netapp.daemons.ndmpd;

import java.io.IOException;

/**
 * NdmpdMessageSVSNotifyInitiateBackupRequest.java
 *
 * This is one of the messages used as part of the SnapVault
 * extension to NDMP.  SnapVault is an application that uses
 * multiple NDMP servers in conjunction with the NDMP backup
 * engine.  One of the servers is designated the Primary,
 * and another the Secondary.  This message is sent from the
 * primary to the secondary to initiate the replication process.
 * 
 */

/**
 * Initiate backup request (to secondary server)
 *
 */
class NdmpdMessageSVSNotifyInitiateBackupRequest extends NdmpdMessage {
	/**
	 *  reason code from enumerated type.
	 */
    private int     reasoncode = 0;
	/**
	 *  resume sequence number to use
	 */
    private int     rseq = 0;
    /**
     * sid and cpcnt are given to the constructor and only packed into nisd. They are not written
     * as separate fields.
     */
    private int     sid = 0;
    private int     cpcnt = 0;
	/**
	 *  time value
	 */
    private int     timeval = 0;
    private int     fsid;
	/**
	 *  update id, written at the end of the data block
	 */
    private int     update_id;
	/**
	 *  Ndmp extension version.
	 */
    private int     extversion;
	/**
	 *  reference to the singleton SVSManager object
	 */
    private SVSManager svsmanager;
	/**
	 *  constructor
	 */
    protected NdmpdMessageSVSNotifyInitiateBackupRequest(
		NdmpdOutput op, int reasoncode, int rseq, 
		int sid, int cpcnt,int timeval,
		int fsid , int update_id)
    {
        // The method code and name are fixed. Unlike the create-snap request, fsid comes from the
        // caller here rather than from the thread.
        method = 542114696;
        name = "NDMP_SVS_NOTIFY_INITIATE_BACKUP";

        this.reasoncode = reasoncode;
        this.rseq       = rseq;
        this.sid        = sid;
        this.cpcnt      = cpcnt;
        this.timeval    = timeval;
        this.fsid       = fsid;
        this.update_id = update_id;

        output = op;
    }

    protected void readBody()
    throws IOException
    {
        return;
    }

    /**
*   Send the request out.
*
 * @throws     java.io.IOException     if I/O error
*/
    protected void execute()
    throws IOException
    {
        // This block is 68 bytes, four more than the create-snap block, to hold update_id at the
        // end. Bytes 20 to 63 stay zero from array initialisation.
        byte[] nisd = new byte[68];
 
        // The cast needs the caller to be an SVSThread, or it throws ClassCastException.
        extversion  = ((SVSThread)Thread.currentThread()).getExtVersion();

        nisd[0] = (byte)0x00;
        nisd[1] = (byte)0x00;
        nisd[2] = (byte)0x00;
        // 0x44 is 68, the same as nisd.length. If the array size changes, this must change too.
        nisd[3] = (byte)0x44;

        /*
         * the first word was already written as
         * the length value above. 
*/
        nisd[4] =  (byte)((cpcnt      >> 24) & 0xff);
        nisd[5] =  (byte)((cpcnt      >> 16) & 0xff);
        nisd[6] =  (byte)((cpcnt      >> 8)  & 0xff);
        nisd[7] =  (byte)((cpcnt      >> 0)  & 0xff);
        nisd[8] =  (byte)((sid        >> 24) & 0xff);
        nisd[9] =  (byte)((sid        >> 16) & 0xff);
        nisd[10] = (byte)((sid        >> 8)  & 0xff);
        nisd[11] = (byte)((sid        >> 0)  & 0xff);
        nisd[12] = (byte)((timeval    >> 24) & 0xff);
        nisd[13] = (byte)((timeval    >> 16) & 0xff);
        nisd[14] = (byte)((timeval    >> 8)  & 0xff);
        nisd[15] = (byte)((timeval    >> 0)  & 0xff);
        nisd[16] = (byte)((fsid       >> 24) & 0xff);
        nisd[17] = (byte)((fsid       >> 16) & 0xff);
        nisd[18] = (byte)((fsid       >> 8)  & 0xff);
        nisd[19] = (byte)((fsid       >> 0)  & 0xff);
        // update_id takes the last four bytes, offsets 64 to 67, after the zero gap.
        nisd[64] = (byte)((update_id  >> 24) & 0xff);
        nisd[65] = (byte)((update_id  >> 16) & 0xff);
        nisd[66] = (byte)((update_id  >> 8)  & 0xff);
        nisd[67] = (byte)((update_id  >> 0 ) & 0xff);

        // The whole record is written under the output lock, so no other sender's bytes land
        // inside it.
        synchronized(output)
        {
            output.markStartRec();
            writeHeader();
            // Unlike the create-snap request, timeval is not written as a separate field. It
            // travels only inside nisd.
            output.putLong(reasoncode);
            output.putLong(rseq);
            output.putFixedLenBytes(nisd,nisd.length);
            output.markEndRec();
        }
    }

    /**
     * Write output to append to log file
     * @param debug a reference to the NdmpDebug singleton debugging log object
     */
    protected void writeLog( NdmpDebug debug )
    {
        debug.println(20,"Message " + name + " sent");
        printHeader(debug);

        debug.println(30, "Reason : " + reasoncode);
        debug.println(30, "SnapId : " + sid);
        debug.println(30, "Cpcnt  : " + cpcnt);
        debug.println(30, "Timeval: " + timeval);
        debug.println(30, "fsid   : " + fsid);
        debug.println(30, "update_id: " + update_id);
        return;
    }

};
