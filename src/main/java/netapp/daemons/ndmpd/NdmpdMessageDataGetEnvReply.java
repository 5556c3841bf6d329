package netapp.daemons.ndmpd;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * This class provides the NDMP_DATA_GET_ENV reply message handlers.
 */
class NdmpdMessageDataGetEnvReply extends NdmpdMessage
{
    private NdmpdData       ndmpdData;          // handle to the session data
    private int             errcode;            // request error code
    private Properties      pval;               // environment variables

   /**
    * The constructor.
    *
    * @param seq    the sequence number
    * @param s      session data
    * @param in     input data stream
    * @param out    output data stream
    */
    protected NdmpdMessageDataGetEnvReply(int seq, NdmpdData s, 
                                          NdmpdInput in, NdmpdOutput out)
    {
        super(seq);
        method = 0x404;
        name = "NDMP_DATA_GET_ENV";
        ndmpdData = s;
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
        String name;
        String value;

        // Kept in a field so that writeLog lists the same environment that was sent.
        pval = ndmpdData.getEnv();
        errcode = 0;

        synchronized (output)
        {
            output.markStartRec();
            writeHeader();
            output.putLong(errcode);

            // A missing environment is sent as an empty list rather than failing the request.
            if (pval != null)
            {
                Enumeration e = pval.propertyNames();
                // The count goes out before the pairs, and each name is followed at once by its
                // value. The count must equal the number of pairs written.
                output.putLong(pval.size());
                for (; e.hasMoreElements(); )
                {
                   name = (String)e.nextElement();
                   output.putString(name);
                   value = pval.getProperty(name);
                   output.putString(value);
                }
            }
            else
            {
                output.putLong(0);
            }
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
        if (pval != null)
        {
            Enumeration e = pval.keys();
            String name;
            while(e.hasMoreElements()) {
                name = (String)e.nextElement();
                debug.println(50, "Key: " 
                              + name + ", Value: " + (String)pval.get(name));
            }
        }
    }
}
