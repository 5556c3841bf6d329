/*
 * Answers an NDMP_SVS_INITIATE_BACKUP request. readBody reads a destination path, source system,
 * source path, snapshot name and three counts, recording any validation failure in errcode.
 * execute forwards the values to SVSManager.SVSinitiatebackup and writes a reply holding only
 * errcode and the sequence number. readBody must run first, because execute acts on the fields and
 * errcode it leaves. The manager's int result becomes errcode directly, and an
 * NdmpInternalException from the call becomes 0x20500303.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

/**
  * Handles NDMP_SVS_INITIATE_BACKUP requests.
  */
class NdmpdMessageSVSInitiateBackupReply extends NdmpdMessage
{
        /**
         * Zero means every check passed. Any readBody check can set 9, and execute replaces it
         * with the manager's result.
         */
        private int errcode = 0;
        private String dstpath;
        private String srcsys;
        private String srcpath;
        private String primsnapname;
        private int throttle;
        private int trycnt;
        private int rseq;
        /**
         * Read from the request to consume that field. It appears in writeLog but is not passed to
         * the manager.
         */
        private int addrcnt;
        private SVSManager svsmanager;
        private String logString = null;
        private int logtype = 0;

        /**
          * Message Constructor.
          * @param rseq Request sequence number.
          * @param svsmanager The SnapVault shim instance.
          * @param input The input message.
          * @param output The output message.
          */
        protected NdmpdMessageSVSInitiateBackupReply( int rseq,
                SVSManager svsmanager, NdmpdInput input, NdmpdOutput output )
        {
                super(rseq);
                method = 0x20500313;
                name = "NDMP_SVS_INITIATE_BACKUP";
                this.input = input;
                this.output = output;
                this.svsmanager = svsmanager;
                this.rseq = rseq;

        }

        protected void readBody() throws IOException {

                /* Read message from input stream */

                dstpath = input.getString();
                // A path that parseVolPath rejects sets errcode 9, but reading continues so the
                // remaining fields are still consumed in order.
                try
                {
                        NdmpExtUtil.parseVolPath(dstpath, false);
                }
                catch (NdmpInternalException e)
                {
                        errcode = 9;
                        logString =
                        "Path must be specifed as /vol/<volname>[/<qtreename>]" +
                        ".\n";
                        logtype = 2;
                }

                srcsys = input.getString();
                srcpath = input.getString();
                primsnapname = input.getString();
                throttle = input.getLong();
                trycnt = input.getLong();
                addrcnt = input.getLong();

                /* Perform some error checking */
                if (dstpath.equals(""))
                {
                        // An empty destination ends as errcode 9 with this message whether or not
                        // parseVolPath already rejected it. A later failing check overwrites
                        // logString, so the last failing check decides the logged text.
                        errcode = 9;
                        logString = "destination path must be specifed.\n";
                        logtype = 2;
                }

                // Zero is accepted for throttle and trycnt, and only negatives fail. For example,
                // throttle -1 gives errcode 9 and replaces any earlier message.
                if (throttle < 0 || trycnt < 0)
                {
                        errcode = 9;
                        logString = "Throttle or try count has an illegal " +
                                    "value.\n";
                        logtype = 2;
                }

       }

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
            // The manager is called only if every check in readBody passed.
            if (errcode == 0)
            {
                /* Call SVSinitiatebackup if no parse error */
                try
                {
                       // rseq goes to the manager as well as into the reply. logString and logtype
                       // are not updated from this call.
                       errcode = svsmanager.SVSinitiatebackup(
                                    dstpath, srcsys, srcpath, primsnapname, 
                                    throttle, trycnt, rseq);
                }
                catch (NdmpInternalException e)
                {
                       errcode = 0x20500303;
                }
            }

            // The record carries nothing beyond errcode and rseq, so no entry count is written.
            synchronized(output)
            {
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

       /**
        * Logs every field read from the request, including addrcnt, and translates errcode through
        * SnapVaultExtCons.ErrStrings.
        */
       protected void writeLog(NdmpDebug log) {
                log.println(30, "Dest path: " + dstpath);
                log.println(30, "Source sys: " + srcsys);
                log.println(30, "Source path: " + srcpath);
                log.println(30, "Source Snap Name: " +
                             primsnapname);
                log.println(30, "Throttle (kbs): " + throttle);
                log.println(30, "Try count: " + trycnt);
                log.println(30, "Address count: " + addrcnt);
                log.println(30, "Error code: " +
                            SnapVaultExtCons.ErrStrings(errcode));

       }
}
