/*
 * Handles the version-3 start-backup request, whose body carries no connection details. readBody
 * reads only the backup type and the environment pairs, then builds the restart info. execute
 * requires the data side to already be in state 4 and takes the connection type from ndmpdData. It
 * then follows the same path as version 2: environment and record-size checks, loading the backup
 * module, picking the data or mover stream, starting the backup and writing a header-plus-code
 * reply. The connection must therefore be set up on ndmpdData before this request executes.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Handles NDMP_DATA_START_BACKUP for NDMP version 3.
 */

class NdmpdMessageDataStartBackupV3Reply extends NdmpdMessageDataStartBackupV2Reply {

    protected NdmpdMessageDataStartBackupV3Reply(int i, NdmpdData ndmpddata, NdmpdMover ndmpdmover, NdmpdInput ndmpdinput, NdmpdOutput ndmpdoutput)
    {
        super(i, ndmpddata, ndmpdmover, ndmpdinput, ndmpdoutput);
        name = "NDMP_DATA_START_BACKUP_V3";
    }

    /**
     * Overrides the version-2 body: the connection type, address and port are absent from the
     * wire.
     */
    protected void readBody()
        throws IOException
    {
        butype = input.getString();
        len = input.getLong();
        pval = new Properties();
        for(int i = 0; (long)i < len; i++)
            pval.put(input.getString(), input.getString());

        createRestartInfo();
    }

    protected String getLogString()
    {
        return logMessage;
    }

    protected void execute()
        throws IOException
    {
        // Only errcode is reset here, so throwable keeps any value set earlier on this object.
        errcode = 0;
        // State 4 is required, or code 19 is set. The connection type is copied only when the
        // state check passes, since it decides which stream the switch below picks.
        if(ndmpdData.getState() != 4) {
		errcode = 19;
	} else {
		dataConnectionType =  ndmpdData.getDataConnectionType();
	}
        if(errcode == 0)
            errcode = checkEnv(pval);
        if(errcode == 0)
            errcode = checkRecordSize();
        if(errcode == 0)
            try
            {
                ndmpdData.loadDumplet(butype);
                OutputStream outputstream = null;
                // Type 1 uses the data connection's stream. Any other type uses the mover's
                // stream, and only while the mover mode is 0; otherwise the stream is null and
                // code 6 results.
                switch(dataConnectionType)
                {
                case 1: // '\001'
                    outputstream = ndmpdData.getDataOutputStream();
                    break;

                default:
                    outputstream = ndmpdMover.getMoveletOutputStream();
                    if(ndmpdMover.getMode() != 0)
                        outputstream = null;
                    break;
                }
                if(outputstream != null)
                {
                    // The mover is set to state 2 only when the stored connection type is 0.
                    ndmpdData.setState(1);
                    if(ndmpdData.getDataConnectionType() == 0)
                        ndmpdMover.setState(2);
                    ndmpdData.setOperation(1);
                    ndmpdData.startBackupDumplet(pval, outputstream, restartInfo);
                    errcode = 0;
                } else
                {
                    errcode = 6;
                }
            }
            catch(Exception exception)
            {
                throwable = exception;
                errcode = 9;
            }
            catch(LinkageError linkageerror)
            {
                throwable = linkageerror;
                errcode = 9;
            }
        // Locks on output so that the whole reply record is written without interleaving.
        synchronized(output)
        {
            output.markStartRec();
            writeHeader();
            output.putLong(errcode);
            output.markEndRec();
        }
    }

    /**
     * Unlike version 2, no connection details are logged, because this body carries none.
     */
    protected void writeLog(NdmpDebug ndmpdebug)
    {

        ndmpdebug.println(30, "Backup type: " + butype);
        ndmpdebug.println(30, "Number of environment variables: " + len);
        ndmpdebug.println(30, "Error code: " + NdmpCons.ErrStrings[errcode]);
        if(throwable != null)
            ndmpdebug.println(50, throwable, "Exception: ");
        Enumeration enumeration = pval.keys();
        while(enumeration.hasMoreElements())
        {
            String s = (String)enumeration.nextElement();
            ndmpdebug.println(50, "Key: " + s + ", Value: " + (String)pval.get(s));
        }
    }

}
