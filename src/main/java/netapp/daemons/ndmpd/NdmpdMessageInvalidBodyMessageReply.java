package netapp.daemons.ndmpd;

/**
 * This class represents the reply to a request whose body could not be decoded.
 */
class NdmpdMessageInvalidBodyMessageReply extends NdmpdMessage {

   private netapp.onc.rpc.XDRRMException cause;

   protected NdmpdMessageInvalidBodyMessageReply (int xid, int requestMethod, netapp.onc.rpc.XDRRMException cause, NdmpdOutput output) {
      super(xid);
      method = requestMethod;
      name = "NDMP_XDR_DECODE";
      error = 18; // XDR decode error
      this.output = output;
      this.cause = cause;
   }

   protected void readBody () throws java.io.IOException {
      // the body could not be read
   }

   protected void writeLog (NdmpDebug log) {
      log.println(30, "XDR decode error: " + (cause == null ? "out of memory" : cause.getMessage()));
   }

   protected void execute () throws java.io.IOException {
      synchronized(output) {
        output.markStartRec();
        writeHeader();
        output.markEndRec();
      }
   }

}
