/*
 * Replies to a server-info request with fixed values: no error, context attributes 7, restart
 * attributes 10, a maximum of 32 contexts and a restart block size of 1024. Nothing is read from
 * the request or from ndmpdData.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageBreGetServerInfoReply extends NdmpdMessage
{

   private int errcode;
   private NdmpdData ndmpdData;
   private int contextAttributes = 0;
   private int restartAttributes = 0;

   protected NdmpdMessageBreGetServerInfoReply(int newSequence, NdmpdData ndmpdData,
         NdmpdInput input, NdmpdOutput output)
   {

      super(newSequence);
      method = 542115077;
      name = "NDMP_BRE_GET_SERVER_INFO";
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
      // Both attribute fields are set here rather than kept from their initial values, so writeLog
      // prints 0 for them if it runs before execute.
      contextAttributes = 7;
      restartAttributes = 10;

      synchronized (output)
      {
         output.markStartRec();
         writeHeader();
         output.putLong(errcode);
         // Wire order is error, context attributes, restart attributes, maximum contexts, then
         // restart block size.
         output.putLong(contextAttributes);
         output.putLong(restartAttributes);
         // maximum contexts and restart block size
         output.putLong(32);
         output.putLong(1024);
         output.markEndRec();
      }
   }

   protected void writeLog(NdmpDebug ndmpdDebug)
   {
      ndmpdDebug.println(30, "Error code: " + BreExtCons.ErrStrings(errcode));
      ndmpdDebug.println(30, "Context Attributes: 0x" + Integer.toHexString(contextAttributes));
      ndmpdDebug.println(30, "Restart Attributes: 0x" + Integer.toHexString(restartAttributes));
      // These literals repeat the values written in execute and must be kept in step with them.
      ndmpdDebug.println(30, "Maximum Contexts: 32");
      ndmpdDebug.println(30, "Restart Block Size : 1024");
   }
}
