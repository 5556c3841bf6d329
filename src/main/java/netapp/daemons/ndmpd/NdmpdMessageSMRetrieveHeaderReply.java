/*
 * Reads a tape-device string for a retrieve-header request and answers with a record of error
 * code, sequence number and the vol_header string. execute makes no manager call, so the reply
 * always carries errcode 0 and the current value of vol_header. The record is written between
 * start and end marks while holding the output's lock, and writeLog prints only the error code.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageSMRetrieveHeaderReply extends NdmpdMessage {

    private int             errcode = 0;
    private SMManager       smmanager;
    private String          tapedevices, vol_header;
    private int             rseq;
    private String          logString = null;
    private int          logtype = 0;
    protected NdmpdMessageSMRetrieveHeaderReply(int rseq, SMManager smmanager,
                                                NdmpdInput in,
                                                NdmpdOutput out)
    {
        super(rseq);
        method = 542114321;
        name = "NDMP_SM_RETRIEVE_HEADER";
        input = in;
        output = out;
        this.smmanager = smmanager;
        this.rseq = rseq;
    }

    protected void readBody() throws IOException {
        tapedevices =  input.getString();
    }

   protected void execute() throws IOException {

       /* The whole reply must be written atomically */
       synchronized(output) {
            output.markStartRec();
            writeHeader();
            output.putLong(errcode);
            output.putLong(rseq);
            output.putString(vol_header);
            output.markEndRec();
        }
    }

    protected void writeLog(NdmpDebug debugObject) {
        debugObject.println(30,
                            "Error code: " + errcode);
    }

}
