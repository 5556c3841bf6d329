package netapp.daemons.ndmpd;

import java.io.IOException;

/**
 * NdmpdMessageSVSNotifyCreateSnapRequest.java
 *
 * This is one of the messages used as part of the SnapVault
 * extension to NDMP.  SnapVault is an application that uses
 * multiple NDMP servers in conjunction with the NDMP backup
 * engine.  One of the servers is designated the Primary,
 * and another the Secondary.  Each will increment its snapsot
 * count (cp count) after every consistency point.  The primary
 * notifies the secondary server via this message
 * (NDMP_SVS_NOTIFY_CREATE_SNAP) of this increment count.
 * The secondary server will increment its local cp count, 
 * and as well update its other server state.
 * 
 */

/**
 * Create snap request class
 *
 */
class NdmpdMessageSVSNotifyCreateSnapRequest extends NdmpdMessage {
	/**
	 * This is the reason code
	 */
    private int     reasoncode;
	/**
	 * The current resume sequence number 
	 */
    private int     rseq;
	/**
	 * The new snap id value
	 */
    private int     sid; 
    /** the new cp count value,
	 */
    private int     cpcnt;
	/**
	 * the ndmp extension version.
	 */
    private int     extversion;
	/**
	 * the reference to the singleton SVSManager object
	 */
    private SVSManager svsmanager;
	/**
	 * time value
	 */
    private int     timeval = 0;
	/**
	 * the local file system id
	 */
    private int     fsid;
	/**
	 * constructor
	 */
    protected NdmpdMessageSVSNotifyCreateSnapRequest(NdmpdOutput op,
                                                     int reasoncode, 
                                                     int rseq, 
                                                     int sid, 
                                                     int cpcnt, 
                                                     int timeval )
    {
        // The method code and name are fixed for this request. Each send builds a new instance
        // with the values taken from the constructor.
        method = 542114693;
        name = "NDMP_SVS_NOTIFY_CREATE_SNAP";

        this.reasoncode = reasoncode;
        this.rseq = rseq;
        this.sid = sid;
        this.cpcnt = cpcnt;
        this.timeval = timeval;
        output = op;
    }

    /**
	 * read body does nothing for this message 
 * @throws     java.io.IOException     if I/O error
	 */
    protected void readBody()
    throws IOException
    {
        // Nothing is parsed, because this request is only built and sent from here.
        return;
    }

    /**
	 * Send the request out.
	 *
	 * @throws	    java.io.IOException	if I/O error
	 */
    protected void execute()
    throws IOException
    {
         
        // This is a fixed 64-byte block. Java zeroes new arrays, so bytes 20 to 63 are always sent
        // as zeros.
        byte[] nisd = new byte[64];
 
        // Both values come from the calling thread, so execute must run on an SVSThread or the
        // cast throws ClassCastException. fsid stays 0 until this runs, and writeLog would show
        // that 0.
        fsid	    = ((SVSThread)Thread.currentThread()).getFsid();
        extversion  = ((SVSThread)Thread.currentThread()).getExtVersion();

        /*
         *  The first 4 bytes of this array tell the length
         *  of the array.  It is the only array written out
         *  and so this is written out explicitly.
         */

        nisd[0] = (byte)0x00;
        nisd[1] = (byte)0x00;
        nisd[2] = (byte)0x00;
        // 0x40 is 64, the same as nisd.length. If the block size changes, change both together.
        nisd[3] = (byte)0x40;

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

        /*
         * now write it all out
         */

        synchronized(output)
        {
            output.markStartRec();
            writeHeader();
            output.putLong(reasoncode);
            output.putLong(rseq);
            // timeval is sent twice: here as its own field, and again inside nisd at offsets 12 to
            // 15. After the header, the order is reasoncode, rseq, timeval, block.
            output.putLong(timeval);
            output.putFixedLenBytes(nisd,nisd.length);
            output.markEndRec();
        }
    }

    /**
     * Write output to append to log file
	 * 
	 * @param debug a reference to the NdmpDebug singleton object
     */
    protected void writeLog(NdmpDebug debug)
    {
        debug.println(20,"Message " + name + " sent");
        printHeader(debug);

        debug.println(30, "Reason : " + reasoncode);
        debug.println(30, "Timeval: " + timeval);
        debug.println(30, "SnapId : " + sid);
        debug.println(30, "Cpcnt  : " + cpcnt);
        debug.println(30, "fsid   : " + fsid);
        return;
    }


};
