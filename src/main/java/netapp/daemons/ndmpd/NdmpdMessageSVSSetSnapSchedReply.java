package netapp.daemons.ndmpd;

import java.io.IOException;

/**
 * NdmpdMessageSVSSetSnapSchedReply.java
 *
 * This is some of the messages used as part of the SnapVault
 * extension to NDMP.  SnapVault is an application that uses
 * multiple NDMP servers in conjunction with the NDMP backup
 * engine.  One of the servers is designated the Primary,
 * and another the Secondary.  This message (NDMP_SVS_SET_SNAP_SCHED)
 * indicates which type of Snapshots will be created and
 * retained on the secondary server.
 * 
 */

/**
 * This class implements the NDMP_SVS_SET_SNAP_SCHED reply message
 *
 */
class NdmpdMessageSVSSetSnapSchedReply extends NdmpdMessage {
	/**
	 * error code return value
	 */
    private int             errcode = 0;
	/**
	 * number of snapshots retained
	 */
    private int             count;
	/**
	 * resume sequence number of transaction
	 */
    private int             rseq;
	/**
	 * path of the secondary volume
	 */
    private String          path;
	/**
	 * name of volume 
	 */
    private String          vol;
	/**
	 * name of snapset to create.
	 */
    private String          snapset;
	/**
	 *  day list for snapshot creation
	 */
    private String          day_list;
	/**
	 * hour list for snapshot creation
	 */
    private String          hour_list;
	/**
	 *  schedule string
	 */
    private String          sched;
	/**
	 * reference to the singleton SVSManager object  
	 */
    private SVSManager      svsmanager;
	/**
	 * log message to return
	 */
    private String          logString = null;
	/**
	 * autotransfer flag
	 */
    private int             autotrans;
	/**
	 * log message type.
	 */
    private int             logtype = 0;

    protected NdmpdMessageSVSSetSnapSchedReply(
	int rseq, 
	SVSManager svsman, NdmpdInput ip, NdmpdOutput op)
    {
        super(rseq);
        method = 542114566;
        name = "NDMP_SVS_SET_SNAP_SCHED";
        input = ip;
        output = op;
        svsmanager = svsman;
        this.rseq = rseq;
    }

    /**
	 *  Read the message body
	 */
    protected void readBody()
    throws IOException
    {
         // Field order on the wire: path, snapset, count, day list, hour list, autotrans.
         path = input.getString();
         try {
             // A bad path sets errcode 9 and a message. Reading still goes on, so every remaining
             // field of the body is consumed.
             vol = NdmpExtUtil.parseVolPath(path, true);
         } catch (NdmpInternalException ex) {
             errcode = 9;
	     logtype = 2;
             logString = "Volume must be specifed as /vol/<volname>\n";
         }
	 snapset = input.getString();
         count = input.getLong();
         day_list = input.getString();
         hour_list = input.getString();
         // sched is the count plus each non-empty list after an "@". E.g. count 3, day_list
         // "mon-fri", hour_list "8,12" gives "3@mon-fri@8,12". With both lists empty it is just
         // "3".
         sched = String.valueOf(count);
         if (null != day_list && !day_list.equalsIgnoreCase("")) {
                sched = sched + "@" + day_list;
          }
          if (null != hour_list && !hour_list.equalsIgnoreCase("")) {
                sched = sched + "@" + hour_list;
          }
	 autotrans = input.getLong();
    }
    /**
	 *  returns the log message 
	 *
	 */
    protected String getLogString(){
        return(logString);
    }
    /**
	 *  returns the log message type
	 *
	 */
    protected int getLogType(){
        return(logtype);
    }


    /**
	 * Set the snapshot schedule and send the reply.
 	 * This is where the work actually gets done.
	 *
	 */
    protected void execute()
    throws IOException
    {

	// These four snapset names are refused with 9 and a message. That message replaces any volume
	// message set in readBody.
	if (snapset.equals("hourly") || 
		snapset.equals("nightly") || 
		snapset.equals("weekly") || 
		snapset.equals("min")) {
            errcode = 9;
	    logtype = 2;
            logString = 	
		"Invalid schedule argument: unexpected character.\n";
	} else {
	    // An empty snapset also gives 9 but leaves logString as it was. A volume error from
	    // readBody keeps errcode at 9, because nothing here resets it.
	    if (snapset.equals("")) {
                errcode = 9;
	    }
	}
	// SVSsetsnapsched runs only when every check passed, including the volume parse in readBody.
	if (errcode == 0) {
	    SVReturnType  retval = 
                svsmanager.SVSsetsnapsched(
                   vol, snapset, sched, autotrans);
	    // A null result becomes 542114563. Otherwise the code, message and log type all come from
	    // the result, replacing any earlier values.
	    if (null == retval) {
	        errcode = 542114563;
	    } else {
	        errcode = retval.errcode;
	        logString = retval.logString;
	        logtype = retval.logtype;
	    }
	}

        synchronized(output)
        {
            output.markStartRec();
            writeHeader();

            output.putLong(errcode);
            output.putLong(rseq);

            output.markEndRec();
        }
    }

    /**
     * Write output to append to log file
     * 
     * @param debug a reference to the NdmpDebug class
     */
    protected void writeLog( NdmpDebug debug )
    {
        debug.println(30, "Snapsched: ");
        debug.println(30, "Error code: " +
               SnapVaultExtCons.ErrStrings(errcode));
        return;
    }

};
