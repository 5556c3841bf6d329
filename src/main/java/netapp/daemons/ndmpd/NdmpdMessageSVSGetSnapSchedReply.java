/*
 * Answers an NDMP_SVS_GET_SNAP_SCHED request. readBody reads a volume path and a snap name, and
 * execute checks that pair, asks the SVSManager for schedule entries and writes one reply record.
 * getLogString and getLogType expose the message text and type set along the way. readBody must
 * run before execute, because execute acts on the errcode, volname and snapname that readBody
 * leaves behind. Failures are carried in errcode instead of being thrown, so a reply record is
 * still written. That record lists entries only if the manager returned a vol array.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

/**
  * Handles NDMP_SVS_GET_SNAP_SCHED requests.
  */
class NdmpdMessageSVSGetSnapSchedReply extends NdmpdMessage {
        /**
         * Zero means no error so far. readBody and execute each overwrite it on failure, and its
         * final value is the first long written after the header.
         */
        private int errcode = 0;
        private int rseq;
        private String volname;
        private String path;
        private String snapname;
        private SVSManager svsmanager;
        private String logString = null;
        private int logtype = 0;
        /**
         * Result of SVSgetsnapsched. It stays null when an earlier check failed or the manager
         * returned nothing, and then the reply carries an entry count of zero.
         */
        private SVSnapInfoItem retval;

        /**
          * Message Constructor
          * @param rseq Request sequence number.
          * @param svsmanager The SnapVault shim instance.
          * @param input The input message.
          * @param output The output message.
          */
        protected NdmpdMessageSVSGetSnapSchedReply(int rseq, SVSManager svsmanager, NdmpdInput input, NdmpdOutput output) {
                super(rseq);
                method = 0x20500307;
                name = "NDMP_SVS_GET_SNAP_SCHED";
                this.input = input;
                this.output = output;
                this.svsmanager = svsmanager;
                this.rseq = rseq;
        }

        protected void readBody() throws IOException {
                path = input.getString();

                // An empty path means no volume was given: volname stays null while errcode stays
                // 0, which execute treats differently from a parse failure.
                if (path.equals("")) {
                        volname = null;
                }
                else {
                        try {
                                // A path that parseVolPath rejects leaves volname null and sets
                                // errcode 9 with logtype 2, so execute skips the manager call. The
                                // snap name is still read afterwards.
                                volname = NdmpExtUtil.parseVolPath(path, true);
                        }
                        catch (NdmpInternalException e) {
                                errcode = 9;
                                logtype = 2;
                                logString = "Volume must be specifed as /vol/<volname>\n";
                        }
                }

                snapname = input.getString();

                // An empty snap name becomes null, so an absent field reaches the manager as null
                // rather than as an empty string.
                if (snapname.equals("")) {
                        snapname = null;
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
          * The action is taken if no error occurred while reading the request.
          * Then a reply is built and posted in the output stream.
          */
        protected void execute() throws IOException {
                // This runs only when readBody succeeded, and rejects a snap name given without a
                // volume. For example, path "" with snapname "hourly" gets errcode 9. Path "" with
                // snapname "" passes and queries the manager with both arguments null.
                if (errcode == 0) {
                        if (null == volname || volname.equals("")) {
                                if (null != snapname && !snapname.equals("")) {
                                        errcode = 9;
                                        logString = "A volume name must be " +
                                            "specified with a snap name.\n";
                                        logtype = 2;
                                }
                        }
                }

                if (errcode == 0) {
                        /* Call SVSgetsnapsched if no parse error */
                        retval = svsmanager.SVSgetsnapsched(volname, snapname);
                        // A null result maps to errcode 0x20500303. Otherwise the manager's
                        // errcode, logString and logtype are adopted as they are, even when the
                        // errcode is nonzero.
                        if (null == retval) {
                                errcode = 0x20500303;
                        }
                        else {
                                errcode = ((SVReturnType) retval).errcode;
                                logString = ((SVReturnType) retval).logString;
                                logtype = retval.logtype;
                        }
                }

                // Locking output keeps the header, errcode, sequence number and entries together,
                // so other writers that lock the same output cannot interleave their records with
                // this one.
                synchronized (output) {
                        output.markStartRec();
                        writeHeader();

                        output.putLong(errcode);
                        output.putLong(rseq);

                        // Entries are sent whenever retval has a vol array, regardless of errcode.
                        // The arrays snapset, count, day_list, hour_list and autotrans are read at
                        // the same index i, so each must be at least as long as vol. An empty vol
                        // array sends count 0 and, if no message came back, sets a no-entries
                        // message for getLogString.
                        if (null != retval && null != retval.vol) {
                                if (0 == retval.vol.length) {
                                        if (logString == null || logString.equals("")) {
                                                logString = "There are no " +
                                                        "snapvault snap " +
                                                        "sched entries.\n";
                                        }
                                }

                                // The entry count comes first, then each entry as vol, snapset,
                                // count, day_list, hour_list and autotrans.
                                output.putLong(retval.vol.length);
                                for (int i=0; i < retval.vol.length; i++){
                                        output.putString(retval.vol[i]);
                                        output.putString(retval.snapset[i]);
                                        output.putLong(retval.count[i]);
                                        output.putString(retval.day_list[i]);
                                        output.putString(retval.hour_list[i]);
                                        output.putLong(retval.autotrans[i]);
                                }
                        }
                        else {
                                // With no result, a count of zero keeps the record in the same
                                // shape as an empty list.
                                output.putLong(0);
                        }

                        output.markEndRec();
                }
        }

        /**
         * Logs the raw path as received rather than the parsed volume name, and translates errcode
         * through SnapVaultExtCons.ErrStrings.
         */
        protected void writeLog(NdmpDebug log) {
                log.println(30, "volume: " + path);
                log.println(30, "snapname: " + snapname);
                log.println(30, "Error code: " +
                                SnapVaultExtCons.ErrStrings(errcode));
        }
}
