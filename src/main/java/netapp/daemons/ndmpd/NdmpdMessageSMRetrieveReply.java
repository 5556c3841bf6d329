/*
 * Reads the path and tape-device strings of a retrieve request and replies with one record holding
 * the error code and the request's sequence number. The error code starts at 0 and execute leaves
 * it unchanged, so the reply reports the initial value.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageSMRetrieveReply extends NdmpdMessage{
  private int errcode = 0;
  private SMManager smmanager;
  private String path, tapedevices;
  private int rseq;

  private String logString = null;
  private int logtype = 0;

  protected NdmpdMessageSMRetrieveReply(int seq, SMManager smm, NdmpdInput in,
																		NdmpdOutput out){
    super(seq);
    method = 542114319;
    name = "NDMP_SM_RETRIEVE";
    input = in;
    output = out;
    smmanager = smm;
    rseq = seq;
  }

  protected void readBody() throws IOException{
    // The fields are read in wire order, path first and then the tape devices, so swapping these
    // reads would misassign both strings.
    path = input.getString();
    tapedevices = input.getString();
  }
   
  protected void execute() throws IOException{
    // Locking the shared output keeps the start mark, header, two longs and end mark of this
    // record together when other messages write to the same stream.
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
