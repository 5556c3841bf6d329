package netapp.daemons.ndmpd;

/**
 * This class represents the reply to a request made before the connection is
 * authenticated: the header only, with the not authorized error.
 */
class NdmpdMessageNotAuthenticatedMessageReply extends NdmpdIllegalStateMessageReply {

   protected NdmpdMessageNotAuthenticatedMessageReply (int xid, int requestMethod, NdmpdOutput output) {
      super(xid, requestMethod, output);
      name = "NDMP_NOT_AUTHORIZED";
      error = 4;
   }
}
