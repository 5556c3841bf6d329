package netapp.daemons.ndmpd;

/**
 * This class represents the reply to a request of an unknown method: the header
 * only, with the not supported error (its body is left for the session to discard).
 */
class NdmpdMessageInvalidHeaderMessageReply extends NdmpdIllegalStateMessageReply {

   protected NdmpdMessageInvalidHeaderMessageReply (int xid, int requestMethod, NdmpdOutput output) {
      super(xid, requestMethod, output);
      name = "NDMP_NOT_SUPPORTED";
      error = 1;
   }
}
