/*
 * Replies to a create-context request: if no dump is active, allocates a dump table entry, binds
 * its id to the session, and answers with an error code and the id as a decimal string.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageBreCreateContextReply extends NdmpdMessage
{

   private int errcode;
   private NdmpdData ndmpdData;
   private int dumpId;

   protected NdmpdMessageBreCreateContextReply(int newSequence, NdmpdData ndmpdData,
         NdmpdInput input, NdmpdOutput output)
   {

      super(newSequence);
      method = 542115072;
      name = "NDMP_BRE_CREATE_CONTEXT";
      this.ndmpdData = ndmpdData;
      this.input = input;
      this.output = output;
   }

   protected void readBody() throws IOException
   {
      return;
   }

   protected void execute() throws IOException
   {

      errcode = 0;

      // When a dump id is already bound or the data state is 1, the reply is error 19 with handle
      // -1 and nothing is allocated.
      if (ndmpdData.getDumpId() != -1 || ndmpdData.getState() == 1)
      {
         // There is an active dump
         errcode = 19;
         dumpId = -1;
      }
      else
      {
         // No active dump
         dumpId = ndmpdData.allocDumptableEntry();
         // 32 means no free context slot
         if (dumpId == 32)
            errcode = 542115074;
         else
            ndmpdData.setDumpId(dumpId);
      }

      synchronized (output)
      {
         output.markStartRec();
         writeHeader();
         output.putLong(errcode);
         // The handle is sent as a string, so -1 goes out as "-1", and after a failed allocation
         // the 32 is sent as it is. Delete context parses this string back with Integer.parseInt.
         output.putString(Integer.toString(dumpId));
         output.markEndRec();
      }
   }

   protected void writeLog(NdmpDebug ndmpdDebug)
   {
      ndmpdDebug.println(30, "Context ID allocated: " + dumpId);
      ndmpdDebug.println(30, "Error code: " + BreExtCons.ErrStrings(errcode));
   }
}
