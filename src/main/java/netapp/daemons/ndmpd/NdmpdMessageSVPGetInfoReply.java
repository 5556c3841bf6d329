/*
 * Replies with snapvault information obtained from the SVPManager. The request has no body.
 * execute fetches an SVInfo and writes its error code, sequence, licensed and enabled flags and
 * version numbers, followed by fixed values whose count depends on extversion. writeLog reads
 * retval, so it must run after execute.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageSVPGetInfoReply extends NdmpdMessage{
    private int errcode;
    private int rseq;
    private SVInfo retval;
    private SVPManager svpmanager;

    protected NdmpdMessageSVPGetInfoReply(int seq, SVPManager svpm,
            NdmpdInput in,
            NdmpdOutput out){    
        super(seq);

        method = 542114827;
        name = "NDMP_SVP_GET_INFO";
        input = in;
        output = out;
        svpmanager = svpm;
        rseq = seq;
    }

    protected void readBody()
        throws IOException{
    }
   
    protected void execute()
        throws IOException{

        // retval is stored in a field because writeLog later reads its error code.
        retval = svpmanager.SVPgetinfo();

        synchronized(output){
            output.markStartRec();
            writeHeader();
            output.putLong(retval.errcode);
            output.putLong(rseq);
            // The two booleans are encoded as longs, 1 for true and 0 for false.
            output.putLong(retval.svp_licensed?1:0);
            output.putLong(retval.svp_enabled?1:0);
            output.putLong(retval.major_version);
            output.putLong(retval.minor_version);
            // Fixed values; their layout depends on the extension version.
            output.putLong(1);
            output.putLong(0);
            // Below version 4 each of the two groups writes two longs, otherwise three. After the
            // minor version, that makes 7 longs for versions below 4 and 9 for version 4 or
            // higher.
            if(extversion < 4){
                output.putLong(1);
                output.putLong(1);
            }else{
                output.putLong(2);
                output.putLong(17);
                output.putLong(24);
            }
            if(extversion < 4){
                output.putLong(1);
                output.putLong(1);
            }else{
                output.putLong(2);
                output.putLong(21);
                output.putLong(28);
            }
            // A trailing 0 closes the record before the end mark.
            output.putLong(0);
            output.markEndRec();
        }
    }

    protected void writeLog(NdmpDebug dbg){
        // This dereferences retval, so calling writeLog before execute would fail.
        dbg.println(30, "Error code: " + SnapVaultExtCons.ErrStrings(retval.errcode));
    }


}
