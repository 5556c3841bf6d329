package netapp.daemons.ndmpd;

import java.io.IOException;

/**
 * This class provides the handlers for the NDMP_DATA_GET_STATE V2 and later
 * reply message
 */
class NdmpdMessageDataGetStateV2Reply extends NdmpdMessage
{
    private NdmpdData       ndmpdData;          // handle to the session data
    private NdmpdMover      ndmpdMover;         // handle to the mover data
    private int             errcode;            // request error code

   /**
    * The constructor.
    *
    * @param seq  the sequence number
    * @param s    session data
    * @param m    mover data
    * @param in   NDMPD input stream
    * @param out  NDMPD output stream
    */
    protected NdmpdMessageDataGetStateV2Reply(int seq, NdmpdData s, 
                NdmpdMover m, NdmpdInput in, NdmpdOutput out)
    {
        super(seq);
        method = 0x400;
        name = "NDMP_DATA_GET_STATE_V2";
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
        // reads no message body
    }

   /**
    * This method executes the message.
    */
    protected void execute() throws IOException
    {
        int dataConnectionType = 0;

        dataConnectionType = ndmpdData.getDataConnectionType();
        errcode = 0;

        synchronized (output)
        {
            output.markStartRec();
            writeHeader();
            // From version 3 on, an extra leading 0 comes before errcode.
            if (version > 2)
            {
                output.putLong(0);
            }
            output.putLong(errcode);
            output.putLong(ndmpdData.getOperation());
            output.putLong(ndmpdData.getState());
            output.putLong(ndmpdData.getHaltReason());

            long bytesProcessed = ndmpdData.getBytesProcessed();
            output.putLong(NdmpCons.getHighByte(bytesProcessed));
            output.putLong(NdmpCons.getLowByte(bytesProcessed));

            long bytesRemain = ndmpdData.getBytesRemain();
            output.putLong(NdmpCons.getHighByte(bytesRemain));
            output.putLong(NdmpCons.getLowByte(bytesRemain));

            output.putLong(ndmpdData.getTimeRemain());

            // The type decides which address body follows. Type 0 or an unknown type adds nothing
            // before the mover fields.
            output.putLong(dataConnectionType);
            switch (dataConnectionType)
            {
            case 1:
            if (version > 3)
            {
               // A one-element address list with an empty environment
               //
               output.putLong(1);
               output.putLong(ndmpdData.getTcpIpAddr());
               output.putLong(ndmpdData.getTcpPort());
               output.putLong(0);
            }
            else
            {
               // Versions before 4 send the bare stored address and port.
               output.putLong(ndmpdData.getTcpIpAddr());
               output.putLong(ndmpdData.getTcpPort());
            }
            break;

            case 2:
            output.putLong(ndmpdData.getFcLoopId());
            break;

            case 3:
            output.putBytes(ndmpdData.getIpcCommData());
            break;
            }

            // The mover's read offset and length close every reply, each written as a getHighByte
            // and getLowByte pair.
            output.putLong(NdmpCons.getHighByte(ndmpdMover.getReadOffset()));
            output.putLong(NdmpCons.getLowByte(ndmpdMover.getReadOffset()));
            output.putLong(NdmpCons.getHighByte(ndmpdMover.getReadLen()));
            output.putLong(NdmpCons.getLowByte(ndmpdMover.getReadLen()));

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
        debug.println(30, "Error code: " + NdmpCons.ErrStrings[errcode]);
    }
}
