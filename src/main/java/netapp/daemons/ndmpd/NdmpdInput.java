package netapp.daemons.ndmpd;

import java.io.IOException;
import java.io.InputStream;

import netapp.onc.rpc.XDRRMInputStream;

/**
 * This class represents a wrapper for all the Ndmp input.
 *
 * It reads from an XDR record-marked stream and provides the methods
 * for reading Ndmp data types.
 */
class NdmpdInput {
  private XDRRMInputStream input;
  private NdmpDebug       debugLog;

  protected NdmpdInput (NdmpDebug debugLog, InputStream input) {
    this.debugLog = debugLog;

    this.input = new XDRRMInputStream (input);
  }

  protected void close () throws IOException {
    input.close();
  }

  /*
   * Reset the underlying record stream.
   */
  protected void resetStream () throws IOException {
    input.resetStream ();
  }

  protected byte getByte () throws IOException {
    return input.getByte();
  }

  protected short getShort () throws IOException {
    return input.getShort();
  }

  protected int getLong () throws IOException {
    return input.getLong();
  }

  protected long getHyper () throws IOException {
    return input.getHyper();
  }

  protected String getString () throws IOException {
    return input.getString();
  }

  protected byte[] getBytes () throws IOException {
     return input.getBytes();
  }

  protected byte[] getBytes (int length) throws IOException {
    return input.getBytes(length);
  }

  protected int getFragUnread () {
     return input.getFragUnread();
  }

}
