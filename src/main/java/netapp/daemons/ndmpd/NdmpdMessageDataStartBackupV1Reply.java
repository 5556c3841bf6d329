package netapp.daemons.ndmpd;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * This class provides the handlers for the NDMP_DATA_START_BACKUP
 * reply message.
 */
class NdmpdMessageDataStartBackupV1Reply extends NdmpdMessage
{
    protected NdmpdData       ndmpdData; // handle to the NDMP session
    protected NdmpdMover      ndmpdMover;// handle to the mover data
    protected String          butype;
    protected int             len;
    protected Properties      pval;   // environment variables
    protected int             errcode;// request error code
    protected Throwable       throwable;
    protected String          logMessage = null;

    protected NdmpdRestartInfo   restartInfo;

   /**
    * The constructor.
    *
    * @param seq    the sequence number
    * @param s      session data
    * @param m      mover data
    * @param in     input data stream 
    * @param out    output data stream
    */
    protected NdmpdMessageDataStartBackupV1Reply(int seq, NdmpdData s, 
                                         NdmpdMover m, NdmpdInput in, 
                                         NdmpdOutput out)
    {
        super(seq);
        method = 0x401;
        name = "NDMP_DATA_START_BACKUP_V1";
        ndmpdData = s;
        ndmpdMover = m;
        input = in;
        output = out;
    }

   /**
    * This method reads the message body.
    */
    protected void readBody() throws IOException
    {
        // The body is butype, then a count, then that many name/value string pairs. A repeated
        // name keeps its last value, and a count of zero or less reads no pairs.
        butype = input.getString();
        len = input.getLong();
        pval = new Properties();
        for (int i = 0; i < len; i++) {
            pval.put(input.getString(), input.getString());
        }
        // Built while parsing, so the dump id comes from the session at read time, not at execute.
        createRestartInfo();
    }

    /**
     * Builds restart data for a fresh start. No restart is requested and every offset starts at 0.
     * Only a dump id of -1 marks the dump as not restartable.
     */
    protected void createRestartInfo()
    {
        restartInfo = new NdmpdRestartInfo();

        // The dump is restartable unless the dump id is -1
        //
        restartInfo.restartable = (ndmpdData.getDumpId() != -1);

        restartInfo.restartDump = false;
        restartInfo.dumpId = ndmpdData.getDumpId();
        restartInfo.inodeNumber = 0L;
        restartInfo.inodeStartByteOffset = 0L;
        restartInfo.dataStartByteOffset = 0L;
    }

   /**
    * Confirms that the current MOVER record size is appropriate
    * for the BU type in use.
    *
    * @return  0 if record size is acceptable,
    *          19 otherwise.
    */
    protected int checkRecordSize()
    {
        int rsize = ndmpdMover.getRecordSize();

        // Ensure record size is okay for BU type
        //
        if (butype.equals("dump") 
            && rsize > 256 * 1024)
        {
            logMessage = "Record size of " + rsize + " is invalid for "
                         + "butype of " + butype + ".\n";
            return 19;
        }
        if (butype.equals("smtape") 
            && rsize != 240 * 1024 
            && ndmpdData.getDataConnectionType() != 1)
        {
            logMessage = "Record size of " + rsize + " is invalid for "
                         + "butype of " + butype + ".\n";
            return 19;
        }
        else
        {
            return 0;
        }
    }

   /**
    * This method checks a user specified environment.
    *
    * @return the error status
    */
    protected int checkEnv(Properties pval)
    {
        long basedate;
        long baseDateVersion;
        int  retErr = 0;

        if (pval.containsKey("BASE_DATE")) {
            String s = (String)pval.get("BASE_DATE");

            if (s.equals(""))
            {
                // An empty base date is replaced by 0
                //
                pval.put("BASE_DATE", "0");
                return retErr;
            }
            else if (s.equals("-1"))
            {
                // A base date of -1 is left as is
                //
                return retErr;
            }

            // Check to see if number of incrementals exceeds maximum
            //
            try
            {
                basedate = Long.parseLong(s);
            }
            catch (NumberFormatException e)
            {
                // A value that is not a decimal long is rejected without setting logMessage.
                return 9;
            }

            // The upper 32 bits must be from 0 to 9. So 12884901888 (3 << 32) passes, while
            // 42949672960 (10 << 32) or any negative value is rejected.
            baseDateVersion = (basedate >> 32);

            if (baseDateVersion < 0 || baseDateVersion > 9)
            {
                logMessage = "DUMP: ERROR: More than nine incremental dumps attempted.\n";
                retErr = 9;
            }
        }
        return retErr;
    }

   /**
    * This method returns the last log message, or null if there is none.
    */
    protected String getLogString()
    {
        return logMessage;
    }

   /**
    * This method executes the message.
    */
    protected void execute() throws IOException
    {
        OutputStream os;

        errcode = 0;
        // Both the data side and the mover must be in state 0 before anything is changed.
        if ((ndmpdData.getState() != 0)
            || (ndmpdMover.getState() != 0))
        {
            errcode = 19;
        }
        else
        {
            // The type is set to 0 before checkRecordSize runs, so the smtape exemption for type 1
            // does not apply in this handler.
            ndmpdData.setDataConnectionType(0);
            ndmpdMover.setMode(1);                             
            ndmpdMover.setDataConnectionType(0); 
        }

        if (errcode == 0)
        {
            errcode = checkEnv(pval);
        }
        if (errcode == 0)
        {
            errcode = checkRecordSize();
        }

        if (errcode == 0)
        {
            try
            {
                ndmpdData.loadDumplet(butype);
                os = ndmpdMover.getMoveletOutputStream();
                System.out.println("DataOutputStream:::" + os);
    
                // Without a mover output stream there is nowhere to write the backup. In that case
                // errcode 6 is returned and the states stay unchanged.
                if (os != null)
                {
                    ndmpdData.setState(1);
                    if (ndmpdData.getDataConnectionType() == 0) 
                    {
                        // The mover passes through state 1 to state 2. This branch always runs
                        // here because the type was set to 0 above.
                        ndmpdMover.setState(1);
                        ndmpdMover.setState(2);
                    }
                    ndmpdData.setOperation(1);
    
                    // State and operation are set before the dumplet starts, so they are already
                    // in place when it begins.
                    ndmpdData.startBackupDumplet(pval, os, restartInfo);
                    errcode = 0;
                }
                else
                {
                    errcode = 6;
                }
            }
            catch (Exception e)
            {
                 throwable = e;
                 errcode = 9;
            }
            catch (LinkageError e)
            {
                 throwable = e;
                 errcode = 9;
            }
        }
        
        synchronized (output)
        {
            output.markStartRec();
            writeHeader();
            output.putLong(errcode);
            output.markEndRec();
        }
    }

   /**
    * This method writes the message-specific log messages to the log.
    *
    * @param debug   the debug object
    */
    protected void writeLog(NdmpDebug debug)
    {
        debug.println(30, "Backup type: " + butype);
        debug.println(30, "Number of environment variables: " + len);
        debug.println(30, "Error code: " + NdmpCons.ErrStrings[errcode]);
        if (throwable != null)
        {
            debug.println(50, throwable, "Exception: ");
        }

        // pval is set only by readBody, so this relies on the body having been read.
        Enumeration e = pval.keys();
        String name;
        while (e.hasMoreElements())
        {
            name = (String)e.nextElement();
            debug.println(50, "Key: " + name + ", Value: " + (String)pval.get(name));
        }
    }
}
