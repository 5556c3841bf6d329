/*
 * Writes NDMP messages as XDR values through a record-marking stream, with each put method passing
 * straight through. Callers bracket a message with markStartRec and markEndRec. Each instance also
 * issues its own message sequence numbers.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;
import java.io.OutputStream;

import netapp.onc.rpc.XDRRMOutputStream;

public class NdmpdOutput
{
  private XDRRMOutputStream output;
  private int sequence;
  private final int NDMP_HEADERSIZE = 24;
  private NdmpDebug debugLog;

  protected NdmpdOutput(NdmpDebug pdebugLog, OutputStream pout)
  {
    this.debugLog = pdebugLog;
    this.output = new XDRRMOutputStream(pout);
    this.sequence = 0;
  }

  /** The output of a session with no debug log: ndmpcopy's (netapp.cmds.ndmpc.streams.NdmpOutput). */
  protected NdmpdOutput(OutputStream pout)
  {
    this(null, pout);
  }

  public void close() throws IOException
  {
    this.output.close();
  }

  /**
   * Increments before returning, so the first number issued is 1 and each call returns the next
   * one.
   */
  public int getSequenceNumber()
  {
    this.sequence++;
    return this.sequence;
  }

  public void markStartRec() throws IOException
  {
    this.output.markStartRec();
  }

  public void markEndRec() throws IOException
  {
    this.output.markEndRec();
  }

  public void putByte(byte data) throws IOException
  {
    this.output.putByte(data);
  }

  public void putShort(short data) throws IOException
  {
    this.output.putShort(data);
  }

  public void putLong(int data) throws IOException
  {
    this.output.putLong(data);
  }

  public void putHyper(long data) throws IOException
  {
    this.output.putHyper(data);
  }

  public void putString(String data) throws IOException
  {
    this.output.putString(data);
  }

  public void putBytes(byte[] data) throws IOException
  {
    this.output.putBytes(data);
  }

  public void putBytes(byte[] data, int len) throws IOException
  {
    this.output.putBytes(data, len);
  }

  public void putFixedLenBytes(byte[] data, int len) throws IOException
  {
    this.output.putFixedLenBytes(data, len);
  }

  public void putBool(boolean data) throws IOException
  {
    this.output.putBool(data);
  }

}
