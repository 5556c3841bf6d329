/*
 * Sends a reply that reads no body and always carries the same fixed error code, echoing the
 * request's sequence as the reply sequence and the method number the caller passed in.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdInvalidMessageSequenceReply extends NdmpdMessage
{
   private int errcode;

   protected NdmpdInvalidMessageSequenceReply(int newSequence, int newMethod, NdmpdOutput output)
   {
      super(newSequence);
      method = newMethod;
      name = "NDMP_INVALID_MESSAGE_SEQUENCE_NUMBER";
      this.output = output;
   }

   protected void readBody() throws IOException
   {}

   protected void execute() throws IOException
   {
      errcode = 24;
      // Holding the output lock from markStartRec to markEndRec keeps this record whole against
      // any other writer that synchronizes on the same output.
      synchronized (output)
      {
         output.markStartRec();
         writeHeader();
         output.putLong(errcode);
         output.markEndRec();
      }
   }

   protected void writeLog(NdmpDebug ndmpdDebug)
   {}
}
