package netapp.daemons.ndmpd;

import java.io.IOException;
import java.util.Enumeration;

/**
 * This Class implements handles the get info message from the source.
 */
class NdmpdMessageSMGetInfoReply
    extends NdmpdMessage 
{

    private int errcode = 0;
    private SMManager smmanager;
    private String sm_access;
    private int rseq;
	

    /*
     * Return a new NdmpdMessageSMGetInfoReply. 
     */
    protected NdmpdMessageSMGetInfoReply(int rseq, SMManager smmanager, 
	NdmpdInput input, NdmpdOutput output) 
    {
	super(rseq);
	method = 542114327;
	name = "NDMP_SM_GET_INFO";
	this.input = input;
	this.output = output;
	this.smmanager = smmanager;
	this.rseq = rseq;
    }

    /**
     * Reads the rest of the body of the message out of the stream.
     */
    protected void readBody() throws IOException {
    }

    /**
     * This method handles one unit of work based on the input 
     * parameters passed to it. It is called on by the server 
     * that processes each message
     */
    protected void execute() throws IOException {
		// A null result from SMManager is sent as error 542114307; otherwise the manager's own
		// error code is sent.
		SMReturnType type = smmanager.SMgetinfo(); 
		if (null == type)
		    errcode = 542114307;
		else
		    errcode = type.errcode;

		// Holding the output lock from markStartRec to markEndRec keeps this record from
		// interleaving with replies that other threads write to the same stream.
		synchronized (output) {
		    output.markStartRec();
		    writeHeader();
	    
		    output.putLong(errcode);
		    output.putLong(rseq);
		    if (0 == errcode) {
				if (null != type.si) {
				    // Each boolean goes out as a long, 1 for true and 0 for false, in the fixed
				    // order asm, rsm, enabled.
				    if (type.si.asm_licensed)
						output.putLong(1);
				    else
						output.putLong(0);
				    if (type.si.rsm_licensed)
						output.putLong(1);
				    else
						output.putLong(0);
				    if (type.si.sm_enabled)
						output.putLong(1);
				    else
						output.putLong(0);
				    output.putLong(type.si.major_version);
				    output.putLong(type.si.minor_version);
				    // these are the DMA_SMAPI_VF_* flags
				    // we support
				    output.putLong(3);
				    output.putLong(17);
				    output.putLong(18);
				    output.putLong(32);
					
				    // The address list is prefixed by its count; a null array is sent as a count
				    // of 0 with no entries.
				    if (null != type.si.data_addr) {
						output.putLong(type.si.data_addr.length);
						for (int i = 0; i < type.si.data_addr.length; i++) {
						    output.putLong(type.si.data_addr[i].ip_addr);
						    output.putLong(type.si.data_addr[i].port);
						    output.putString(type.si.data_addr[i].symaddr);
						    if (null != type.si.data_addr[i].sm_pval) {
								// Each address ends with its property count, then each key and its
								// value as two strings; no properties sends a single 0.
								Enumeration enumeration = type.si.data_addr[i].sm_pval.propertyNames();
								output.putLong(type.si.data_addr[i].sm_pval.size());
								while(enumeration.hasMoreElements()) {
									String s = (String)enumeration.nextElement();
									output.putString(s);
									output.putString(type.si.data_addr[i].sm_pval.getProperty(s));
								}
						    }
						    else
								output.putLong(0);
						}
				    } 
				    else
						output.putLong(0);
				}
		    }
		    else {
				// Any nonzero error code sends six zero longs after the sequence number in place
				// of the info fields.
				output.putLong(0);
				output.putLong(0);
				output.putLong(0);
				output.putLong(0);
				output.putLong(0);
				output.putLong(0);
		    }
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
