package netapp.daemons.ndmpd;

import java.io.IOException;

/**
 * This class provides the NDMP_DATA_CONTINUE reply message handlers.
 */
class NdmpdMessageDataContinueReply extends NdmpdMessage
{
    private NdmpdMover      ndmpdMover;         // handle to the mover data
    private int             errcode;            // request error code

   /**
    * The constructor.
    *
    * @param seq  the sequence number
    * @param m    mover data
    * @param in   input data stream
    * @param out  output data stream
    */
    protected NdmpdMessageDataContinueReply(int seq, NdmpdMover m, 
                                            NdmpdInput in, NdmpdOutput out)
    {
        super(seq);
        method = 0x408;
        name = "NDMP_DATA_CONTINUE";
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
        // The state changes to 2 before continueStreamUser is called. Keep this order if the
        // resumed side reads the state.
        if (ndmpdMover.getState() == 3)
        {
            ndmpdMover.setState(2);
            ndmpdMover.continueStreamUser();
            errcode = 0;
        }
        else
        {
            errcode = 19;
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
        debug.println(30, "Error code: " + NdmpCons.ErrStrings[errcode]);
    }
}
