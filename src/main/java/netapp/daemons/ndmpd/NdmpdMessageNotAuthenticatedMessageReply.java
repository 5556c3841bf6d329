package netapp.daemons.ndmpd;

/**
 * This class represents the reply to a request made before the connection is authenticated.
 */
class NdmpdMessageNotAuthenticatedMessageReply extends NdmpdMessage {

   protected NdmpdMessageNotAuthenticatedMessageReply (int xid, int requestMethod, NdmpdOutput output) {
      super(xid);
      method = requestMethod;
      name = "NDMP_NOT_AUTHORIZED";
      error = 4; // not authorized error
      this.output = output;
   }

   protected void readBody () throws java.io.IOException {
      // no arguments to read
   }

   protected void writeLog (NdmpDebug log) {
      // no log output
   }

   protected void execute () throws java.io.IOException {
      synchronized(output) {
        output.markStartRec();
        writeHeader();
        output.markEndRec();
      }
   }

}
