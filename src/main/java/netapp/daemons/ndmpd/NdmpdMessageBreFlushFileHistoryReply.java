/*
 * Handles a flush-file-history request for the dump bound to the session. It raises a
 * flush-pending flag on the server interface and asks the data object to flush. It then waits for
 * completion or clears the flag, and only after that sends the error code.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageBreFlushFileHistoryReply extends NdmpdMessage
{

   private int errcode;
   private NdmpdData ndmpdData;
   private int dumpId;
   private NdmpdServerIf ndmpdServerIf;
   private boolean dataToFlush = false;

   protected NdmpdMessageBreFlushFileHistoryReply(int newSequence, NdmpdData ndmpdData,
         NdmpdInput input, NdmpdOutput output)
   {

      super(newSequence);
      method = 542115074;
      name = "NDMP_BRE_FLUSH_FILE_HISTORY";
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

      dumpId = ndmpdData.getDumpId();
      // Error 19 when no dump id is bound (-1) or the data state is not 1; in that case the
      // pending flag is never touched.
      if (dumpId == -1 || ndmpdData.getState() != 1)
         errcode = 19;
      else
      {
         ndmpdServerIf = ndmpdData.getNdmpdServerIf();
         // The flag is raised before flushFileHistory runs, so it is already set while the flush
         // is in progress.
         ndmpdServerIf.setFHFlushPending();
         // Wait for the flush only if there was file history to flush
         dataToFlush = ndmpdData.flushFileHistory(dumpId);
         // If nothing was flushed, the flag is cleared instead of waiting; if something was, the
         // reply is written only after waitForFHFlushComplete returns.
         if (dataToFlush)
            ndmpdServerIf.waitForFHFlushComplete();
         else
            ndmpdServerIf.clearFHFlushPending();
      }

      synchronized (output)
      {
         output.markStartRec();
         writeHeader();
         output.putLong(errcode);
         output.markEndRec();
      }
   }

   protected void writeLog(NdmpDebug ndmpdDebug)
   {
      ndmpdDebug.println(30, "FH Data to Flush?: " + dataToFlush);
      ndmpdDebug.println(30, "Dump ID associated with session: " + dumpId);
      ndmpdDebug.println(30, "Error code: " + BreExtCons.ErrStrings(errcode));
   }
}
