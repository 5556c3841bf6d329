package netapp.daemons.ndmpd;

import java.io.IOException;
import java.io.OutputStream;

import netapp.onc.rpc.XDRRMOutputStream;

class NdmpdOutput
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

  protected void close() throws IOException
  {
    this.output.close();
  }

  protected int getSequenceNumber()
  {
    this.sequence++;
    return this.sequence;
  }

  protected void markStartRec() throws IOException
  {
    this.output.markStartRec();
  }

  protected void markEndRec() throws IOException
  {
    this.output.markEndRec();
  }

  protected void putByte(byte data) throws IOException
  {
    this.output.putByte(data);
  }

  protected void putShort(short data) throws IOException
  {
    this.output.putShort(data);
  }

  protected void putLong(int data) throws IOException
  {
    this.output.putLong(data);
  }

  protected void putHyper(long data) throws IOException
  {
    this.output.putHyper(data);
  }

  protected void putString(String data) throws IOException
  {
    this.output.putString(data);
  }

  protected void putBytes(byte[] data) throws IOException
  {
    this.output.putBytes(data);
  }

  protected void putBytes(byte[] data, int len) throws IOException
  {
    this.output.putBytes(data, len);
  }

  protected void putFixedLenBytes(byte[] data, int len) throws IOException
  {
    this.output.putFixedLenBytes(data, len);
  }

  protected void putBool(boolean data) throws IOException
  {
    this.output.putBool(data);
  }

}
