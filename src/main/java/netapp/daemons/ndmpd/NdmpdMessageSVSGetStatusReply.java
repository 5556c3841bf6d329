/*
 * Answers an NDMP_SVS_GET_STATUS request. readBody reads one path and checks it with
 * NdmpExtUtil.parseVolPath, and execute passes the path to SVSManager.SVSgetstatus. execute then
 * writes a reply record with errcode, the sequence number and a list of status entries, each
 * naming a source and destination system and path. The layout of each entry depends on extversion.
 * Above 2, each entry also carries a base snapshot name, a 64-byte block of packed integers and
 * details of the current and last transfer. Errors travel in errcode instead of being thrown, and
 * the entry list is sent only when errcode ends as 0.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

/**
  * Handles NDMP_SVS_GET_STATUS requests.
  * The action is taken if the message was read successfully.
  * Then a reply is built and posted in the output stream.
  */
class NdmpdMessageSVSGetStatusReply extends NdmpdMessage
{
        /**
         * Null until execute calls the manager. It stays null when readBody failed or the manager
         * returned nothing.
         */
        private SVReturnType srt = null;
        private SVSManager svsmanager;
        private String vol;
        private String path;
        private int rseq;
        /**
         * Zero means success so far. readBody sets 9 on a bad path, and execute replaces it with
         * the manager's result or 0x20500303.
         */
        private int errcode = 0;
        private String logString = null;
        private int logtype = 0;

        /**
          * Message Constructor
          * @param rseq Request sequence number.
          * @param svsmanager The SnapVault shim instance.
          * @param input Reference to the input stream.
          * @param output Reference to the output stream.
          */
        protected NdmpdMessageSVSGetStatusReply( int rseq,
                SVSManager svsmanager, NdmpdInput input, NdmpdOutput output )
        {
                super(rseq);
                method = 0x2050030A;
                name = "NDMP_SVS_GET_STATUS";
                this.rseq = rseq;
                this.input = input;
                this.output = output;
                this.svsmanager = svsmanager;
        }

        /**
          * Reads the body of an NDMP_SVS_GET_STATUS request.
          * @throws IOException
          */
        protected void readBody() throws IOException
        {
                path = input.getString();

                // An empty path is turned into null while errcode stays 0, so execute still calls
                // SVSgetstatus with null.
                if (path.equals(""))
                {
                    path = null;
                }
                else
                {
                   try
                   {
                        // A path that parseVolPath rejects sets errcode 9 and logtype 2. execute
                        // then skips the manager call and sends an empty list.
                        vol = NdmpExtUtil.parseVolPath(path, false);
                   }
                    catch (NdmpInternalException e)
                    {
                        errcode = 9;
                        logString =
                            "Path must be specifed as /vol/<volname>" +
                            "[/<qtreename>].\n";
                        logtype = 2;
                    }
                }
        }

        protected String getLogString() {
                return logString;
        }

        protected int getLogType() {
                return logtype;
        }

        protected void execute() throws IOException
        {
                // srt is assigned only here, so when readBody already set errcode it stays null.
                if (0 == errcode)
                {
                        /* Call SVSgetstatus if no error */
                        srt = svsmanager.SVSgetstatus(path);
                        // A null result maps to 0x20500303 with a fallback message at logtype 2.
                        // Otherwise the manager's errcode, message and logtype are adopted.
                        if (null == srt)
                        {
                                errcode = 0x20500303;
                                logString = "Failed attempting to get " +
                                    "status.\n";
                                logtype = 2;
                        }
                        else
                        {
                                errcode = srt.errcode;
                                logString = srt.logString;
                                logtype = srt.logtype;
                        }
                }

                // Locking output keeps the header, codes and every entry in one record for writers
                // that lock the same output.
                synchronized (output)
                {
                        output.markStartRec(); /* Start a new rec marker      */
                        writeHeader();         /* Write header to stream       */

                        output.putLong(errcode); /* Write error code to stream   */
                        output.putLong(rseq);  /* Write reply sequence to Stream*/

                        // Testing errcode first also guards srt. errcode is 0 here only when the
                        // manager returned a non-null srt whose own errcode is 0, so srt.svs is
                        // never read through a null srt. A nonzero errcode or a null svs sends a
                        // count of 0 instead.
                        if (0 == errcode && null != srt.svs)
                        {
                                /* Transmit the status entries */

                                output.putLong(srt.svs.length);
                                for(int i=0; i < srt.svs.length; i++)
                                {
                                        // Each of the four system and path strings is sent as ""
                                        // when null, so every entry carries four strings in fixed
                                        // positions.
                                        if (null != srt.svs[i].srcsys)
                                        {
                                                output.putString(srt.svs[i].srcsys);
                                        }
                                        else
                                        {
                                                output.putString("");
                                        }

                                        if (null != srt.svs[i].srcpath)
                                        {
                                                output.putString(srt.svs[i].srcpath);
                                        }
                                        else
                                        {
                                                output.putString("");
                                        }

                                        if (null != srt.svs[i].dstsys)
                                        {
                                                output.putString(srt.svs[i].dstsys);
                                        }
                                        else
                                        {
                                                output.putString("");
                                        }

                                        if (null != srt.svs[i].dstpath)
                                        {
                                                output.putString(srt.svs[i].dstpath);
                                        }
                                        else
                                        {
                                                output.putString("");
                                        }

                                        // state, lag and status follow as longs. bytes_transferred
                                        // is then split by NdmpCons.getHighByte and getLowByte
                                        // into two longs, high part first.
                                        output.putLong(srt.svs[i].state);
                                        output.putLong(srt.svs[i].lag);
                                        output.putLong(srt.svs[i].status);
                                        output.putLong(NdmpCons.getHighByte(srt.svs[i].bytes_transferred));
                                        output.putLong(NdmpCons.getLowByte(srt.svs[i].bytes_transferred));

                                        // With extversion 2 or less, each entry ends after the
                                        // transferred byte count. The fields below are sent only
                                        // to higher versions.
                                        if (extversion > 2)
                                        {
                                                // The 64-byte block starts with the value 64 as a
                                                // big-endian 4-byte integer. cpcnt, snapid, timeval
                                                // and fsid follow at offsets 4, 8, 12 and 16, and
                                                // bytes 20 to 63 keep the zeros from array creation.
                                                byte [] byteArr = new byte[64];

                                                // basesnap precedes the 64-byte block on the wire,
                                                // even though the block is built afterwards.
                                                output.putString(srt.svs[i].basesnap);

                                                byteArr[0] = 0;
                                                byteArr[1] = 0;
                                                byteArr[2] = 0;
                                                byteArr[3] = 64;

                                                // Each shift by 24, 16, 8 and 0 with mask 0xFF takes
                                                // one byte, most significant first. For example,
                                                // cpcnt 0x01020304 fills bytes 4 to 7 with 01 02 03
                                                // 04, and a negative value keeps its
                                                // two's-complement bytes.
                                                byteArr[4] = (byte)((srt.svs[i].cpcnt >> 24) & 0xFF);
                                                byteArr[5] = (byte)((srt.svs[i].cpcnt >> 16) & 0xFF);
                                                byteArr[6] = (byte)((srt.svs[i].cpcnt >> 8)  & 0xFF);
                                                byteArr[7] = (byte)(srt.svs[i].cpcnt         & 0xFF);

                                                byteArr[8]  = (byte)((srt.svs[i].snapid >> 24) & 0xFF);
                                                byteArr[9]  = (byte)((srt.svs[i].snapid >> 16) & 0xFF);
                                                byteArr[10] = (byte)((srt.svs[i].snapid >>  8) & 0xFF);
                                                byteArr[11] = (byte)(srt.svs[i].snapid         & 0xFF);

                                                byteArr[12] = (byte)((srt.svs[i].timeval >> 24) & 0xFF);
                                                byteArr[13] = (byte)((srt.svs[i].timeval >> 16) & 0xFF);
                                                byteArr[14] = (byte)((srt.svs[i].timeval >>  8) & 0xFF);
                                                byteArr[15] = (byte)(srt.svs[i].timeval         & 0xFF);

                                                byteArr[16] = (byte)((srt.svs[i].fsid >> 24) & 0xFF);
                                                byteArr[17] = (byte)((srt.svs[i].fsid >> 16) & 0xFF);
                                                byteArr[18] = (byte)((srt.svs[i].fsid >>  8) & 0xFF);
                                                byteArr[19] = (byte)(srt.svs[i].fsid         & 0xFF);

                                                // The array length, 64, is passed as the count, so
                                                // the zero tail is sent as well.
                                                output.putFixedLenBytes(byteArr, byteArr.length);

                                                output.putLong(srt.svs[i].mirror_timestamp);

                                                output.putString(srt.svs[i].curr_trans_type);
                                                output.putString(srt.svs[i].curr_trans_error);
                                                output.putLong(srt.svs[i].contents);

                                                output.putString(srt.svs[i].last_trans_type);
                                                // last_trans_size is split into high and low longs
                                                // in the same order as bytes_transferred, followed
                                                // by the duration.
                                                output.putLong(NdmpCons.getHighByte(srt.svs[i].last_trans_size));
                                                output.putLong(NdmpCons.getLowByte (srt.svs[i].last_trans_size));
                                                output.putLong(srt.svs[i].last_trans_duration);

                                                output.putString(srt.svs[i].last_trans_srcsys);
                                                // last_trans_srcpath is sent as "" when null, like
                                                // the four endpoint strings above.
                                                if (null != srt.svs[i].last_trans_srcpath)
                                                {
                                                        output.putString(srt.svs[i].last_trans_srcpath);
                                                }
                                                else
                                                {
                                                        output.putString("");
                                                }
                                        }
                                }/* End of for loop */

                        }
                        else
                        {
                                /* Error or no entries. Transmit an empty array */
                                output.putLong(0);
                        }

                        // Closes the record opened by markStartRec while the lock on output is
                        // still held.
                        output.markEndRec(); /* Complete the record for stream*/

                }/* End of synchronized */

        }/* End of execute() funtion */

        /**
          * Writes message log.
          *
          * @param log    Reference to the debug log.
          */
        protected void writeLog(NdmpDebug log) {
            // Logs the path as received, which is null when it was empty, and errcode as a raw
            // number.
            log.println(30, "volume: " + path);
            log.println(30, "Error code: " + errcode);
        }

}/* End of NdmpdMessageSVSGetStatusReply class */
