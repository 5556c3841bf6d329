/*
 * Discards every byte written to it; each write and flush does nothing.
 */
package netapp.daemons.ndmpd;

import java.io.OutputStream;

class NdmpdNullOutputStream extends OutputStream
{

  public void write(byte[] b)
  {
  }

  public void write(byte[] b, int i1, int i2)
  {
  }

  public void write(int i)
  {
  }

  public void flush()
  {
  }

}
