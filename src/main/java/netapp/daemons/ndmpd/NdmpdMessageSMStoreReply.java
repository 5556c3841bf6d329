/*
 * Reads the path, volume geometry and tape-device strings of a store request and answers with the
 * error code and request sequence. The error code is never changed from 0 here, so the reply
 * carries 0.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageSMStoreReply extends NdmpdMessage{
  private int errcode = 0;
  private SMManager smmanager;
  private String path, vol_geometry, tapedevices;
  private int rseq;

  private String logString = null;
  private int logtype = 0;

  protected NdmpdMessageSMStoreReply(int seq, SMManager smm, NdmpdInput in, 
																		 NdmpdOutput out){
    super(seq);
    method = 542114317;
    name = "NDMP_SM_STORE";
    input = in;
    output = out;
    smmanager = smm;
    rseq = seq;
  }

  protected void readBody() throws IOException{
    // These three reads must stay in this order to match the request layout: path, volume
    // geometry, then tape devices.
    path = input.getString();
    vol_geometry = input.getString();
    tapedevices = input.getString();
  }
   
  protected void execute() throws IOException{
    // Writing under the shared output's lock keeps this reply record contiguous.
    synchronized(output){
      output.markStartRec();
      writeHeader();
      output.putLong(errcode);
      output.putLong(rseq);
      output.markEndRec();
    }
  }

  protected void writeLog(NdmpDebug dbg){
    dbg.println(30, "Error code: " + errcode);    
  }
}
