/*
 * Handles the connection-close request by calling session.cleanup(true); no body is read and no
 * reply record is written.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

/** Implements CONNECT_CLOSE request
 */
class NdmpdMessageConnectCloseReply extends NdmpdMessage
{
  private Ndmpd session;
  private int errcode;

  protected NdmpdMessageConnectCloseReply(int seq, Ndmpd session, NdmpdInput input, NdmpdOutput output)
  {
    super(seq);
    this.method = 2306;
    this.name = "NDMP_CONNECT_CLOSE";
    this.session = session;
    this.input = input;
    this.output = output;
  }

  protected void readBody()
      throws IOException
  {
  }

  protected void execute()
      throws IOException
  {
    session.cleanup(true);
  }

  protected void writeLog(NdmpDebug ndmpDebug)
  {
    // errcode is never assigned in this class, so this logs entry 0 of ErrStrings.
    ndmpDebug.println(30, "Error code: " + NdmpCons.ErrStrings[errcode]);
  }
}
