/*
 * Answers an NDMP_SVS_GET_SNAP_STATUS request. readBody reads a volume path and a snapset name,
 * and execute checks that pair, asks the SVSManager for status entries and writes one reply
 * record. getLogString and getLogType hand out the resulting message and its type. readBody must
 * run first, since execute depends on the errcode, volname and snapsetname it fills in. Errors are
 * kept in errcode, so the reply is written even when a step fails.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

/**
  * Handles NDMP_SVS_GET_SNAP_STATUS requests.
  */
class NdmpdMessageSVSGetSnapStatusReply extends NdmpdMessage {
        /**
         * It has no initializer, so it starts at Java's default of 0, which execute reads as no
         * error.
         */
        private int errcode;
        private int rseq;
        private String volname;
        private String snapsetname;
        private String path;
        private SVSManager svsmanager;
        private String logString = null;
        private int logtype = 0;
        /**
         * Stays null when validation failed or the manager returned nothing, which makes the reply
         * send an entry count of zero.
         */
        private SVSnapInfoItem retval;

        /**
          * Message Constructor
          * @param rseq Request sequence number.
          * @param svsmanager The SnapVault shim instance.
          * @param input The input message.
          * @param output The output message.
          */
        protected NdmpdMessageSVSGetSnapStatusReply(int rseq, SVSManager svsmanager, NdmpdInput input, NdmpdOutput output) {
                super(rseq);
                method = 0x2050030B;
                name = "NDMP_SVS_GET_SNAP_STATUS";
                this.input = input;
                this.output = output;
                this.svsmanager = svsmanager;
                this.rseq = rseq;
        }

        protected void readBody() throws IOException {

                path = input.getString();

                // An empty path leaves volname null without touching errcode, so execute can still
                // run the query with no volume.
                if (path.equals("")) {
                        volname = null;
                }
                else {
                        try {
                                // A rejected path sets errcode 9 with logtype 2 and leaves volname
                                // null. The snapset name is still read so that the field is
                                // consumed.
                                volname = NdmpExtUtil.parseVolPath(path, true);
                        }
                        catch (NdmpInternalException e) {
                                errcode = 9;
                                logString =
                                "Volume must be specifed as /vol/<volname>\n";
                                logtype = 2;
                        }
                }

                snapsetname = input.getString();

                // An empty snapset name becomes null before it reaches the manager.
                if (snapsetname.equals("")) {
                        snapsetname = null;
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

                // This is checked only after a clean readBody: a snapset name without a volume
                // gets errcode 9. For example, path "" with name "daily" is rejected, while both
                // empty is allowed.
                if (errcode == 0) {
                        if (null == volname || volname.equals("")) {
                                if (null != snapsetname && !snapsetname.equals("")) {
                                errcode = 9;
                                logString = "A volume name must be specified " +
                                    "with a snap name.\n";
                                logtype = 2;
                                }
                        }
                }

                if (errcode == 0) {
                        /* Call SVSgetsnapstatus if no parse error */
                        retval = svsmanager.SVSgetsnapstatus(volname, snapsetname);
                        // A null result maps to errcode 0x20500303. Otherwise the manager's
                        // errcode, message and logtype are taken over unchanged.
                        if (null == retval) {
                                errcode = 0x20500303;
                        }
                        else {
                                errcode = ((SVReturnType) retval).errcode;
                                logString = ((SVReturnType) retval).logString;
                                logtype = retval.logtype;
                        }

                        // When the call fails without a message, a generic one at logtype 2 is
                        // filled in. This sits inside the errcode==0 block, so parse errors from
                        // readBody keep their own message.
                        if ((null == logString || logString.equals("")) && 0 != errcode) {
                                logString = "Failed to get snapvault snap schedule.\n";
                                logtype = 2;
                        }
                }

                // Locking output keeps this whole record contiguous for other writers that lock
                // the same output.
                synchronized (output) {
                        output.markStartRec();
                        writeHeader();

                        output.putLong(errcode);
                        output.putLong(rseq);

                        // Entries are written whenever a vol array exists, even with a nonzero
                        // errcode. snapset and status are indexed alongside vol, so they must be
                        // at least as long as vol. An empty vol array sets a no-entries message if
                        // none came back.
                        if (null != retval && null != retval.vol) {
                                if (0 == retval.vol.length) {
                                        if (logString == null || logString.equals("")) {
                                                logString = "There are no " +
                                                    "snapvault snap status " +
                                                    "entries.\n";
                                        }
                                }

                                // The entry count comes first, then each entry as vol, snapset and
                                // status.
                                output.putLong(retval.vol.length);
                                for (int i=0; i < retval.vol.length; i++){
                                        output.putString(retval.vol[i]);
                                        output.putString(retval.snapset[i]);
                                        output.putLong(retval.status[i]);
                                }
                        }
                        else {
                                // With no result, a zero count keeps the record shape of an empty
                                // list.
                                output.putLong(0);
                        }

                        output.markEndRec();
                }
        }

        /**
         * Logs the raw path, the snapset name and errcode translated through
         * SnapVaultExtCons.ErrStrings.
         */
        protected void writeLog(NdmpDebug log) {
                log.println(30, "Volume: " + path);
                log.println(30, "Snap set name: " + snapsetname);
                log.println(30, "Error code: " +
                                SnapVaultExtCons.ErrStrings(errcode));
        }
}
