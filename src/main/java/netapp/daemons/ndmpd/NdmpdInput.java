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
public class NdmpdInput {
  private XDRRMInputStream input;
  private NdmpDebug       debugLog;

  protected NdmpdInput (NdmpDebug debugLog, InputStream input) {
    this.debugLog = debugLog;

    // Every read goes through this record-marked XDR reader.
    this.input = new XDRRMInputStream (input);
  }

  /** The input of a session with no debug log: ndmpcopy's (netapp.cmds.ndmpc.streams.NdmpInput). */
  protected NdmpdInput (InputStream input) {
    // The debug log stays null for this constructor.
    this (null, input);
  }

  public void close () throws IOException {
    input.close();
  }

  /*
   * Reset the underlying record stream.
   */
  public void resetStream () throws IOException {
    input.resetStream ();
  }

  public byte getByte () throws IOException {
    return input.getByte();
  }

  public short getShort () throws IOException {
    return input.getShort();
  }

  public int getLong () throws IOException {
    // Reads XDR's 32-bit integer, hence int. getHyper reads the 64-bit form.
    return input.getLong();
  }

  public long getHyper () throws IOException {
    return input.getHyper();
  }

  public String getString () throws IOException {
    return input.getString();
  }

  public byte[] getBytes () throws IOException {
     return input.getBytes();
  }

  public byte[] getBytes (int length) throws IOException {
    return input.getBytes(length);
  }

  public int getFragUnread () {
     return input.getFragUnread();
  }

}
