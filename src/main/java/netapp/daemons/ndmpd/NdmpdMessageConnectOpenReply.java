/*
 * Negotiates the protocol version. readBody reads the requested version as a short. execute asks
 * the session to adopt it, uses the returned value as the error code and writes a reply carrying
 * that code.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

/** Implements CONNECT_OPEN request
 */
class NdmpdMessageConnectOpenReply extends NdmpdMessage
{
  private short requestversion;
  private Ndmpd session;
  private int errcode;
  private Exception exception;
  private NdmpdMessage msg;

  protected NdmpdMessageConnectOpenReply(int seq, Ndmpd session, NdmpdInput input, NdmpdOutput output)
  {
    super(seq);
    this.method = 2304;
    this.name = "NDMP_CONNECT_OPEN";
    this.session = session;
    this.input = input;
    this.output = output;
  }

  protected void readBody()
       throws IOException
  {
    requestversion = input.getShort();
  }

  protected void execute()
      throws IOException
  {
    // setVersion runs first, so the session version is applied even if the sequence check below
    // then fails.
    errcode = session.setVersion(requestversion);

    // version 4 requests must carry the expected sequence number
    if (requestversion == 4 && (replysequence != session.getServerSequenceCounter()) ) {
	errcode = 24;        
    }
    
    // The counter advances on every open, success or failure, and only after the comparison above.
    session.setServerSequenceCounter();

    synchronized (output) {
      output.markStartRec();
      writeHeader();
      output.putLong(errcode);
      output.markEndRec();
    }

  }

  protected void writeLog(NdmpDebug ndmpDebug)
  {
    ndmpDebug.println(30, "Request version: " + requestversion);
    ndmpDebug.println(30, "Error code: " + NdmpCons.ErrStrings[errcode]);
  }
}
