/*
 * Handles a delete-context request: reads the context handle string, parses it as an integer dump
 * id, asks the data object to delete that context, and maps the result to the reply's error code.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageBreDeleteContextReply extends NdmpdMessage
{

   private int errcode;
   private NdmpdData ndmpdData;
   private int dumpId;
   private String contextHandle;
   private int temperror;

   protected NdmpdMessageBreDeleteContextReply(int newSequence, NdmpdData ndmpdData,
         NdmpdInput input, NdmpdOutput output)
   {

      super(newSequence);
      method = 542115073;
      name = "NDMP_BRE_DELETE_CONTEXT";
      this.ndmpdData = ndmpdData;
      this.input = input;
      this.output = output;
   }

   protected void readBody() throws IOException
   {
      contextHandle = input.getString();
   }

   protected void execute() throws IOException
   {

      errcode = 0;

      // A handle that is not a decimal int, such as "abc" or null, makes parseInt throw
      // NumberFormatException; the reply then gets error 9 with dumpId -1 and no deletion is
      // tried.
      try
      {
         dumpId = Integer.parseInt(contextHandle);
      }
      catch (NumberFormatException e)
      {
         errcode = 9;
         dumpId = -1;
      }

      if (errcode == 0)
      {
         // Map the result of deleteDumpContext to a BRE error code
         temperror = ndmpdData.deleteDumpContext(dumpId);
         // Results 0, 1 and 2 map to 0 and two specific BRE codes; any other result, such as 3 or
         // -1, falls to 542115074.
         switch (temperror)
         {
            case 0 :
               errcode = 0;
               break;
            case 1 :
               errcode = 542115073;
               break;
            case 2 :
               errcode = 542115072;
               break;
            default :
               errcode = 542115074;
               break;
         }
      }

      // The reply carries only the error code and does not echo the handle.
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
      ndmpdDebug.println(30, "Context ID: " + dumpId);
      ndmpdDebug.println(30, "Error code: " + BreExtCons.ErrStrings(errcode));
   }
}
