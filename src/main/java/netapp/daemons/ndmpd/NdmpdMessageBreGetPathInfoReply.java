/*
 * Answers a path-info request: reads a path string, asks the data object for its attribute bits,
 * and replies with an error code and those bits.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageBreGetPathInfoReply extends NdmpdMessage
{

   private int errcode;
   private NdmpdData ndmpdData;
   private int pathAttributes;
   private String path;

   protected NdmpdMessageBreGetPathInfoReply(int newSequence, NdmpdData ndmpdData,
         NdmpdInput input, NdmpdOutput output)
   {

      super(newSequence);
      method = 542115079;
      name = "NDMP_BRE_GET_PATH_INFO";
      this.ndmpdData = ndmpdData;
      this.input = input;
      this.output = output;
   }

   protected void readBody() throws IOException
   {
      path = input.getString();
   }

   protected void execute() throws IOException
   {
      errcode = 0;

      pathAttributes = ndmpdData.getPathInfo(path);

      // A result of -1 becomes error 542115074 with attributes sent as 0, so the client never
      // receives -1 as a bit mask.
      if (pathAttributes == -1)
      {
         errcode = 542115074;
         pathAttributes = 0;
      }

      synchronized (output)
      {
         output.markStartRec();
         writeHeader();
         output.putLong(errcode);
         output.putLong(pathAttributes);
         output.markEndRec();
      }
   }

   protected void writeLog(NdmpDebug ndmpdDebug)
   {
      ndmpdDebug.println(30, "Path: " + path);
      // Printed in hex because the value is a bit mask.
      ndmpdDebug.println(30, "Path Attributes : 0x" + Integer.toHexString(pathAttributes));
      ndmpdDebug.println(30, "Error code: " + BreExtCons.ErrStrings(errcode));
   }
}
