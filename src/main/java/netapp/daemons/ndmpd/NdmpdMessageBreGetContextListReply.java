/*
 * Lists dump contexts. It walks the dump table from id 0 along each entry's nextValidId link,
 * copies every entry whose dumpId is not -1, then writes them all in one record. Each context goes
 * out as a handle string, timestamp, status bit mask, butype "dump", environment key/value pairs
 * and backup results. If an entry is missing along the chain, error 542115074 is set and the walk
 * stops, but contexts copied before it are still sent. writeLog reads the array and count that
 * execute leaves behind, so it must run after execute.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageBreGetContextListReply extends NdmpdMessage
{

   private int errcode;
   private NdmpdData ndmpdData;
   private int dumpId;
   private NdmpdDumpContextInfo tempDumpContext;
   /**
    * Copies of the listed contexts, filled from index 0; at most 32 fit.
    */
   private NdmpdDumpContextInfo[] dumpContextAr;
   /**
    * entries is the number of filled slots; entry is the fill index during the walk and is reused
    * as the loop index when writing and logging.
    */
   private int entries;
   private int entry;
   /**
    * The table id to fetch next; -1 ends the walk.
    */
   private int nextValidId;
   private int numEnvEntries;
   /**
    * Recomputed for each context before it is sent or logged.
    */
   private int contextStatus;

   protected NdmpdMessageBreGetContextListReply(int newSequence, NdmpdData ndmpdData,
         NdmpdInput input, NdmpdOutput output)
   {

      super(newSequence);
      method = 542115078;
      name = "NDMP_BRE_GET_CONTEXT_LIST";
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
      dumpContextAr = new NdmpdDumpContextInfo[32];
      nextValidId = 0;
      entry = 0;
      // Loop through the dumpTable
      while (nextValidId != -1)
      {
         tempDumpContext = ndmpdData.getDumpContext(nextValidId);
         if (tempDumpContext != null)
            nextValidId = tempDumpContext.nextValidId;
         else
         {
            errcode = 542115074;
            nextValidId = -1;
         }
         // A free slot (dumpId -1) is not listed, yet its nextValidId was already taken above, so
         // the walk continues past it.
         if (tempDumpContext != null && tempDumpContext.dumpId != -1)
         {
            dumpContextAr[entry] = new NdmpdDumpContextInfo();
            dumpContextAr[entry].dumpId = tempDumpContext.dumpId;
            dumpContextAr[entry].backupResults = tempDumpContext.backupResults;
            dumpContextAr[entry].timestamp = tempDumpContext.timestamp;
            dumpContextAr[entry].busy = tempDumpContext.busy;
            dumpContextAr[entry].restartable = tempDumpContext.restartable;
            dumpContextAr[entry].nextValidId = tempDumpContext.nextValidId;
            numEnvEntries = tempDumpContext.numEnvEntries;
            dumpContextAr[entry].numEnvEntries = tempDumpContext.numEnvEntries;
            // New key and value arrays are made, so later changes to the table's arrays do not
            // alter this reply; the strings themselves are shared.
            dumpContextAr[entry].arrayOfEnvKeys = new String[numEnvEntries];
            dumpContextAr[entry].arrayOfEnvData = new String[numEnvEntries];
            for (int i = 0; i < numEnvEntries; i++)
            {
               dumpContextAr[entry].arrayOfEnvKeys[i] = new String();
               dumpContextAr[entry].arrayOfEnvKeys[i] = tempDumpContext.arrayOfEnvKeys[i];
               dumpContextAr[entry].arrayOfEnvData[i] = new String();
               dumpContextAr[entry].arrayOfEnvData[i] = tempDumpContext.arrayOfEnvData[i];
            }
            entry++;
         }
         // Updated on every pass, so it holds the copied count even when the walk stops on an
         // error.
         entries = entry;
      }

      synchronized (output)
      {
         output.markStartRec();
         writeHeader();
         output.putLong(errcode);
         output.putLong(entries);
         for (entry = 0; entry < entries; entry++)
         {
            output.putString(Integer.toString(dumpContextAr[entry].dumpId));
            output.putLong(dumpContextAr[entry].timestamp);
            // Bits: 0x01 if environment entries exist, 0x02 if backupResults is nonzero, 0x04 if
            // restartable, 0x08 if busy; for example, a busy context with 2 variables and no
            // results gives 0x09.
            contextStatus = 0;
            if (dumpContextAr[entry].numEnvEntries != 0)
            {
               contextStatus = contextStatus | 0x01;
            }
            if (dumpContextAr[entry].busy)
            {
               contextStatus = contextStatus | 0x08;
            }
            if (dumpContextAr[entry].backupResults != 0)
            {
               contextStatus = contextStatus | 0x02;
            }
            if (dumpContextAr[entry].restartable)
            {
               contextStatus = contextStatus | 0x04;
            }
            output.putLong(contextStatus);
            // Butype is always "dump".
            output.putString("dump");
            output.putLong(dumpContextAr[entry].numEnvEntries);
            for (int i = 0; i < dumpContextAr[entry].numEnvEntries; i++)
            {
               output.putString(dumpContextAr[entry].arrayOfEnvKeys[i]);
               output.putString(dumpContextAr[entry].arrayOfEnvData[i]);
            }
            output.putLong(dumpContextAr[entry].backupResults);
         }
         output.markEndRec();
      }
   }

   protected void writeLog(NdmpDebug ndmpdDebug)
   {
      ndmpdDebug.println(30, "Error code: " + BreExtCons.ErrStrings(errcode));
      ndmpdDebug.println(30, "Number of Contexts: " + entries);
      // Logs the same status bits as the reply, plus each context's nextValidId, which is not
      // sent; key/value pairs are logged only at level 50.
      for (entry = 0; entry < entries; entry++)
      {
         ndmpdDebug.println(30, "Context Handle: " + Integer.toString(dumpContextAr[entry].dumpId));
         ndmpdDebug.println(30, "Next Valid Context Handle: "
               + Integer.toString(dumpContextAr[entry].nextValidId));
         ndmpdDebug.println(30, "Timestamp: " + dumpContextAr[entry].timestamp);
         contextStatus = 0;
         if (dumpContextAr[entry].numEnvEntries != 0)
         {
            contextStatus = contextStatus | 0x01;
         }
         if (dumpContextAr[entry].busy)
         {
            contextStatus = contextStatus | 0x08;
         }
         if (dumpContextAr[entry].backupResults != 0)
         {
            contextStatus = contextStatus | 0x02;
         }
         if (dumpContextAr[entry].restartable)
         {
            contextStatus = contextStatus | 0x04;
         }
         ndmpdDebug.println(30, "Context Status: 0x" + Integer.toHexString(contextStatus));
         ndmpdDebug.println(30, "Butype is dump");
         ndmpdDebug.println(30, "Number of Environment Variables: "
               + dumpContextAr[entry].numEnvEntries);
         for (int i = 0; i < dumpContextAr[entry].numEnvEntries; i++)
         {
            ndmpdDebug.println(50, "Key: " + dumpContextAr[entry].arrayOfEnvKeys[i] + ", Value: "
                  + dumpContextAr[entry].arrayOfEnvData[i]);
         }
         ndmpdDebug.println(30, "Backup Results: " + dumpContextAr[entry].backupResults);
      }
   }
}
