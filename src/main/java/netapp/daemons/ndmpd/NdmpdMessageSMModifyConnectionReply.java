package netapp.daemons.ndmpd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This Class handles the message to modify connection
 * information to the source or source client
 */
class NdmpdMessageSMModifyConnectionReply 
    extends NdmpdMessage 
{

    private int errcode = 0;
    private SMManager smmanager;
    private String srcsys, logString=null;
    private int cmode,logtype=0;
    private SmTcpAddr[] sta;
    private int rseq;
	
    /*
     * Return a new NdmpdMessageSMModifyConnectionReply. 
     */
    protected NdmpdMessageSMModifyConnectionReply(int rseq, 
	SMManager smmanager, NdmpdInput input, NdmpdOutput output) 
    {
	super(rseq);
	method = 542114336;
	name = "NDMP_SM_MODIFY_CONNECTION";
	this.input = input;
	this.output = output;
	this.smmanager = smmanager;
	this.rseq = rseq;	
    }

    /**
     * Reads the rest of the body of the message out of the stream.
     */
    protected void readBody() throws IOException  {
	srcsys = input.getString();
	// An invalid mode records error 9, but reading goes on, so the address pairs are still
	// consumed.
	cmode = input.getLong();

	// only source system (==0) and client system
	// (==1) are valid mode values
	if(0 != cmode && 1 != cmode) {
	    errcode = 9;
	    logString = "Invalid mode.\n";
	    logtype = 2;
	}

	int num_addr_pairs = input.getLong();
	// Counts outside 0 to 4 record error 9 and stop reading, which leaves sta null and the pairs
	// unread.
	if(num_addr_pairs < 0 || num_addr_pairs > 4) {
	    errcode = 9;
	    logString = "Only two address pairs are currently supported.\n";
	    logtype = 2;
	    return;
	}
	sta = new SmTcpAddr[num_addr_pairs];
	for (int i = 0; i < num_addr_pairs;i++) {
	    sta[i] = new SmTcpAddr();
	    sta[i].ip_addr = input.getLong();
	    sta[i].port = input.getLong();
	    sta[i].symaddr = input.getString();
	    sta[i].pval_entries = input.getLong();
	    // Keys and values alternate on the wire and are split into parallel arrays that share an
	    // index. With no entries, both arrays stay null.
	    if (sta[i].pval_entries > 0){
		List<String> keys = new ArrayList<String>();
		List<String> vals = new ArrayList<String>();
		for (int j = 0; j < sta[i].pval_entries;j++) {
		    keys.add(input.getString());
		    vals.add(input.getString());
		}
		sta[i].pval_keys = keys.toArray(new String[0]);
		sta[i].pval_vals = vals.toArray(new String[0]);
	    }
	}
    }
    /**
     * This method handles one unit of work based on the input 
     * parameters passed to it. It is called on by the server 
     * that processes each message
     */
    protected void execute() throws IOException {
	synchronized (output) {
	    output.markStartRec();
	    writeHeader();
	    // The reply carries only the error code and the sequence number.
	    output.putLong(errcode);
	    output.putLong(rseq);
	    output.markEndRec();
	}
    }
	
    /**
     * Writes the header information about this message to the
     * given stream only called when needed for debugging purposes.
     */
    protected void writeLog(NdmpDebug debug) {
	debug.println(30,
		      ("Error code: " + errcode));
    }
}
