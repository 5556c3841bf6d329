package netapp.daemons.ndmpd;

import java.io.IOException;

/**
  * Handles NDMP_SVS_MODIFY_RELATIONSHIP requests.
  */
class NdmpdMessageSVSModifyRelationshipReply extends NdmpdMessage
{
        private int errcode = 0;
        private String dstpath;
        private String srcsys;
        private String srcpath;
        private int throttle;
        private int trycnt;
        private int rseq;
        private int addrcnt;
        private SVSManager svsmanager;
        private String logString = null;
        private int logtype = 0;

        /**
          * Message Constructor for NdmpdMessageSVSModifyRelationshipReply.
          * @param rseq Request sequence number.
          * @param svsmanager The SnapVault shim instance.
          * @param input The input message.
          * @param output The output message.
          */
        protected NdmpdMessageSVSModifyRelationshipReply( int rseq,
                SVSManager svsmanager, NdmpdInput input, NdmpdOutput output )
        {
                super(rseq);
                method = 0x20500301;
                name = "NDMP_SVS_MODIFY_RELATIONSHIP";
                this.input = input;
                this.output = output;
                this.svsmanager = svsmanager;
                this.rseq = rseq;

        }

        protected void readBody() throws IOException {

            /* Read message from input stream */
            dstpath = input.getString();
            try
            {
                // Only validates the destination. The original dstpath string is what the manager
                // receives.
                NdmpExtUtil.parseVolPath(dstpath, false);
            }
            catch (NdmpInternalException e)
            {
                errcode = 9;
                logString =
                            "Path must be specifed as /vol/<volname>[/" +
                            "<qtreename>].\n";
                logtype = 2;
            }

            // Read even after a bad path so every field of the body is consumed.
            srcsys = input.getString();
            srcpath = input.getString();
            throttle = input.getLong();
            // -1 is the smallest accepted throttle, and trycnt below has the same bound. Each
            // failing check overwrites logString, so the last failure's message wins.
            if (throttle < -1)
            {
                logString = "Invalid throttle value: " + throttle + ".\n";
                errcode = 9;
                logtype = 2;
            }
            trycnt = input.getLong();
            if (trycnt < -1)
            {
                logString = "Invalid trycnt value: " + trycnt + ".\n";
                errcode = 9;
                logtype = 2;
            }
            addrcnt = input.getLong();
            // addrcnt must be exactly 0. Any other count is rejected.
            if (addrcnt != 0)
            {
                logString = "Invalid addrcnt value: " + addrcnt + ".\n";
                errcode = 9;
                logtype = 2;
            }
        }/* End of readBody() method */

        protected String getLogString() {
                return logString;
        }

        protected int getLogType() {
                return logtype;
        }

        /**
          * Processes the message.
          * The action is taken if a destination path was provided and 
          * successfully parsed.
          * Then a reply is built and posted in the output stream.
          */
        protected void execute() throws IOException {
            // Manager argument order is srcsys, srcpath, dstpath, unlike the wire order where
            // dstpath comes first.
            if (0 == errcode)
            {
                /* Call SVSmodifyrelationship if no parse error */
                SVReturnType tmp = svsmanager.SVSmodifyrelationship(
                        srcsys, srcpath, dstpath, throttle, trycnt);
                // A null result gives a fixed nonzero code with no log text.
                if (null == tmp)
                {
                        errcode = 0x20500303;
                }
                else
                {
                        errcode = tmp.errcode;
                        logString = tmp.logString;
                        logtype = tmp.logtype;

                }
            }

            synchronized(output)
            {
                // The reply carries only errcode and rseq.
                output.markStartRec();
                writeHeader();
                /* Write header to stream */

                output.putLong(errcode); /* Write error code to stream
                                                        */
                output.putLong(rseq); /* Write reply sequence to Stream
                     */
                output.markEndRec(); /* Complete the record
                     */
            }

        }

        protected void writeLog(NdmpDebug log) {
            log.println(30, "Source sys: " + srcsys);
            log.println(30, "Source path: " + srcpath);
            log.println(30, "Dest path: " + dstpath);
            log.println(30, "Throttle (kbs): " + throttle);
            log.println(30, "Try count: " + trycnt);
            log.println(30, "Address count: " + addrcnt);
            log.println(30, "Error code: " +
                            SnapVaultExtCons.ErrStrings(errcode));
        }
}
