package netapp.daemons.ndmpd;

/**
 * This class represents the reply to a request whose body could not be decoded:
 * the header only, with the XDR decode error.
 */
class NdmpdMessageInvalidBodyMessageReply extends NdmpdIllegalStateMessageReply {

   private netapp.onc.rpc.XDRRMException cause;

   protected NdmpdMessageInvalidBodyMessageReply (int xid, int requestMethod, netapp.onc.rpc.XDRRMException cause, NdmpdOutput output) {
      super(xid, requestMethod, output);
      name = "NDMP_XDR_DECODE";
      error = 18;
      this.cause = cause;
   }

   protected void writeLog (NdmpDebug log) {
      log.println(30, "XDR decode error: " + (cause == null ? "out of memory" : cause.getMessage()));
   }
}
