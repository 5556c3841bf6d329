package netapp.daemons.ndmpd;

import java.io.IOException;

/**
 * This class provides the handlers for the NDMP_DATA_GET_STATE V1
 * reply message.
 */
class NdmpdMessageDataGetStateV1Reply extends NdmpdMessage
{
    private NdmpdData        ndmpdData;    // handle to the session data
    private NdmpdMover       ndmpdMover;   // handle to the mover object
    private int              errcode;      // request error code

   /**
    * The constructor.
    *
    * @param  seq  the sequence number
    * @param  s    session data
    * @param  m    mover data
    * @param  in   data input stream
    * @param  out  data output stream
    */
    protected NdmpdMessageDataGetStateV1Reply(int seq, NdmpdData s, 
                NdmpdMover m, NdmpdInput in, NdmpdOutput out)
    {
        super(seq);
        method = 0x400;
        name = "NDMP_DATA_GET_STATE_V1";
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
        int dataConnectionType;
        int data_state;

        dataConnectionType = ndmpdData.getDataConnectionType();
        errcode = 0;

        synchronized (output)
        {
            output.markStartRec();
            writeHeader();
            output.putLong(errcode);
            output.putLong(ndmpdData.getOperation());

            // While the mover is in state 4, data state 2 is reported in place of the data side's
            // own state.
            if (ndmpdMover.getState() == 4)
            {
                data_state = 2;
            }
            else
            {
                data_state = ndmpdData.getState();                
            }
            output.putLong(data_state);

            output.putLong(ndmpdData.getHaltReason());
            output.putLong(ndmpdMover.getPauseReason());

            // V1 message doesn't use the following fields
            output.putLong(0);
            output.putLong(0);

            long bytesProcessed = ndmpdData.getBytesProcessed();
            // Each 64-bit count takes two fields, with the getHighByte part first and the
            // getLowByte part second.
            output.putLong(NdmpCons.getHighByte(bytesProcessed));
            output.putLong(NdmpCons.getLowByte(bytesProcessed));

            long bytesRemain = ndmpdData.getBytesRemain();
            output.putLong(NdmpCons.getHighByte(bytesRemain));
            output.putLong(NdmpCons.getLowByte(bytesRemain));

            // Goes between the remaining-bytes pair and the four zero fields. Moving any field
            // shifts every later one for the peer.
            output.putLong(ndmpdData.getTimeRemain());

            // V1 message doesn't use the following fields
            output.putLong(0);
            output.putLong(0);
            output.putLong(0);
            output.putLong(0);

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
