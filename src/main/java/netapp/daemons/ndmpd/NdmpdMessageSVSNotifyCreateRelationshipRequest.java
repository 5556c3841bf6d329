package netapp.daemons.ndmpd;

import java.io.IOException;

/**
  * Sends an NDMP_SVS_NOTIFY_CREATE_REL notification.
  */
class NdmpdMessageSVSNotifyCreateRelationshipRequest extends NdmpdMessage
{
        private int reasoncode;
        private int rseq;

        /**
          * Message constructor.
          * @param output The outtput stream.
          * @param reasoncode The relationship creation failure reason.
          * @param rseq Request sequence number.
          */
        protected NdmpdMessageSVSNotifyCreateRelationshipRequest(
                NdmpdOutput output, int reasoncode, int rseq )
        {
                // This is an outbound notification built with the no-argument super constructor.
                // rseq is not passed to super and goes out only in the payload.
                super();
                method = 0x20500380;
                name = "NDMP_SVS_NOTIFY_CREATE_REL";

                this.reasoncode = reasoncode;
                this.output = output;
                this.rseq = rseq;
        }

        /**
         * Nothing is read for an outbound message. The method stays empty because it is still
         * invoked.
         */
        protected void readBody() throws IOException
        {
                /* There is no body, but method gets invoked */
        }

        /** 
          * Processes the message.
          * Then a reply is built and posted in the output stream.
          */
        protected void execute() throws IOException
        {
                synchronized (output)
                {
                        output.markStartRec(); /* Start a new rec marker      */
                        writeHeader();         /* Write header to stream       */

                        /***
                         * Write payload
                         */
                        output.putLong(reasoncode);
                        // Payload order is reasoncode then rseq, and the receiver must read them
                        // in that order.
                        output.putLong(rseq);

                        output.markEndRec(); /* Complete the record for stream*/
                }
        }

        protected void writeLog(NdmpDebug log) {
                // The summary and header are logged at level 20, and the reason at level 30.
                log.println(20, "Message " + name + " sent");
                printHeader(log);
                log.println(30, "Reason: " + reasoncode);
        }
}
