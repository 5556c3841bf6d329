package netapp.daemons.ndmpd;

import java.io.IOException;

/**
 * This class represents the specified ILLEGAL_STATE_MESSAGE reply.
 */
class NdmpdIllegalStateMessageReply extends NdmpdMessage {

   protected NdmpdIllegalStateMessageReply (int xid, int requestMethod,NdmpdOutput output) {
      // Reuses the request's xid and method so the client can match the reply, with error 19 in
      // the header.
      super(xid);
      method = requestMethod;
      name = "NDMP_ILLEGAL_STATE_MESSAGE";
      error = 19; // illegal state error
      this.output = output;
   }

   protected void readBody () throws java.io.IOException {
      // no arguments to read
   }

   protected void writeLog (NdmpDebug log) {
      // no log output
   }

   protected void execute () throws java.io.IOException {
      // Only a header is sent. Locking output keeps this record from interleaving with other
      // writers.
      synchronized(output) {
        output.markStartRec();
        writeHeader();
        output.markEndRec();
      }
   }

}
