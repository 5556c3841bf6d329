/*
 * Replies to the server-authentication request. readBody reads the auth type and, for type 2 only,
 * a challenge byte array. execute maps the type to an error code, then writes that code, echoes
 * the type and adds the fixed id "root" with a credential field for types 1 and 2. The challenge
 * is used only by writeLog.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

/** Implements CONNECT_SERVER_AUTH request
 */
class NdmpdMessageConnectServerAuthReply extends NdmpdMessage
{
  private int auth;
  private byte[] challenge;
  private int errcode;

  protected NdmpdMessageConnectServerAuthReply(int seq, NdmpdInput input, NdmpdOutput output)
  {
    super(seq);
    this.method = 2307;
    this.name = "NDMP_CONNECT_SERVER_AUTH";
    this.input = input;
    this.output = output;
  }

  protected void readBody()
      throws IOException
  {
    auth = input.getLong();
    switch(auth) {
      case 2:
        challenge = input.getBytes();
        break;
      default:
        break;
    }
  }

  protected void execute()
      throws IOException
  {
    // Types 0, 1 and 2 all yield error code 1; any other type yields 9.
    switch (auth) {
      case 0:
        errcode = 1;
        break;
      case 1:
        errcode = 1;
        break;
      case 2:
        errcode = 1;
        break;
      default:
        errcode = 9;
        break;
    }
    String id = "";
    byte[] digest = null;
    synchronized(output) {
        output.markStartRec();
        writeHeader();
        output.putLong(errcode);
        output.putLong(auth);
        // The credential layout follows the type: type 1 writes the id and a string, type 2 writes
        // the id and a byte field, and other types write nothing after the type.
        switch (auth) {
          case 1:
            output.putString("root");
            output.putString(id);
            break;
          case 2:
            output.putString("root");
            output.putBytes(digest);
            break;
          default:
            break;
        }
        output.markEndRec();
    }

  }

  protected void writeLog(NdmpDebug ndmpDebug)
  {
    ndmpDebug.println(30, "Auth type: " + auth);
    if (challenge != null) {
      // Arrays use Object.toString, so this logs a type and hash, not the challenge bytes.
      ndmpDebug.println(30, "Challenge: " + challenge.toString());
    }
    ndmpDebug.println(30, "Error code: " + NdmpCons.ErrStrings[errcode]);
  }
}
