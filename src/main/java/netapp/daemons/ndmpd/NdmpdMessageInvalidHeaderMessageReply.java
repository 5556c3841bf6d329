package netapp.daemons.ndmpd;

/**
 * This class represents the reply to a request of an unknown method.
 */
class NdmpdMessageInvalidHeaderMessageReply extends NdmpdMessage {

   protected NdmpdMessageInvalidHeaderMessageReply (int xid, int requestMethod, NdmpdOutput output) {
      super(xid);
      method = requestMethod;
      name = "NDMP_NOT_SUPPORTED";
      error = 1; // not supported error
      this.output = output;
   }

   protected void readBody () throws java.io.IOException {
      // the body is left for the session to discard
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
