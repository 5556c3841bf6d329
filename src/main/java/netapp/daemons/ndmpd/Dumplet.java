/*
 * Acts as a test data mover: backup writes a fixed byte pattern to the output stream, and recover
 * reads it back and checks every byte. Both report the outcome through the NdmpdServerIf given to
 * init, so init must run before either, since iAborted and iFinished call that interface.
 * backup_wrapper unpacks its array arguments into an NdmpdRestartInfo before delegating to backup.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class Dumplet
{
  protected NdmpdServerIf ndmpIf;     // interface for reporting status

  protected Properties env;
  /**
   * Returned for the ENVIRONMENT key by getBackupAttrs. Nothing here assigns it, so it stays null
   * unless a subclass sets it.
   */
  protected Properties default_env = null;

  public static final int HALT_ABORTED = 2;
  public static final int HALT_INTERNAL_ERROR = 3;
  public static final int HALT_CONNECT_ERROR = 4;

  public static final String ATTRIBUTE = "attribute";
  public static final String ATTRIBUTE_V3 = "attributev3";
  public static final String ATTRIBUTE_V4 = "attributev4";
  public static final String ENVIRONMENT = "environment";

  long processed_bytes = 0;

  public void init(NdmpdServerIf ndmpIf)
  {
    this.ndmpIf = ndmpIf;
  }

  public void destroy()
  {
  }

  /**
   * Compares with key.equals, so a null key throws NullPointerException. ATTRIBUTE returns 63,
   * ATTRIBUTE_V3 returns 0, and ATTRIBUTE_V4 or any unknown key returns null.
   */
  public Object getBackupAttrs(String key)
  {
    if (key.equals(ATTRIBUTE)) {
      return new Integer(63);
    }

    if (key.equals(ATTRIBUTE_V3)) {
      return new Integer(0);
    }

    if (key.equals(ENVIRONMENT)) {
      return default_env;
    }

    return null;
  }

  public long bytesProcessed()
  {
    return processed_bytes;
  }

  public long bytesRemain()
  {
    return 0;
  }

  public int timeRemain()
  {
    return 0;
  }

  public final void backup_wrapper(Properties env,
					OutputStream writer,
                                        boolean[] direction_and_restartable,
                                        Integer restart_id,
                                        long[] seekpos)
  {
    NdmpdRestartInfo restartInfo = new NdmpdRestartInfo();
    // Needs at least two booleans and three seek positions; shorter arrays throw
    // ArrayIndexOutOfBoundsException before backup runs.
    restartInfo.restartable = direction_and_restartable[0];
    restartInfo.restartDump = direction_and_restartable[1];
    restartInfo.dumpId = restart_id;
    restartInfo.inodeNumber = seekpos[0];
    restartInfo.inodeStartByteOffset = seekpos[1];
    restartInfo.dataStartByteOffset = seekpos[2];

    backup(env, writer, restartInfo);
  }

  public void backup(Properties env,
					OutputStream writer,
					NdmpdRestartInfo restartInfo)
  {

    this.env = env;

    try
    {

      byte[] data = new byte[65536];
      for (int i= 0; i < 65536; i++)
      {
        // Each byte is (i mod 255) minus 128, which spans -128 to 126 and repeats every 255 bytes;
        // for example, i = 300 gives 45 - 128 = -83.
        data[i] = new Integer((i%255) - 128).byteValue();
      }

      // Write more than one block to the datastream
      writer.write(data);
      writer.write(data);
      // Test for blocks not divisible by 1024.
      writer.write(data, 0, 63000);
      // 63000 + 2536 = 65536, so this pair writes one full pattern block in two pieces.
      writer.write(data, 63000, 2536);

      // Test for blocks divisible by 1024.
      writer.write(data, 0, 65536-1024);
      // 64512 + 1024 = 65536 again. Across all six writes the stream carries four full 65536-byte
      // blocks, 262144 bytes in all, which is exactly what recover reads.
      writer.write(data, 65536-1024, 1024);

      // Set to a fixed number only after every write succeeds; if an exception occurs it keeps its
      // earlier value.
      processed_bytes = 258048;
      writer.close();
    }
    catch (Exception e)
    {
      // Any write or close failure ends the backup through iAborted, and iFinished is then
      // skipped.
      iAborted(HALT_INTERNAL_ERROR, e.getMessage());
      return;
    }

    iFinished("Success.\n");
  }

  public final void recover_wrapper(Properties env,
				InputStream reader,
				String extract_list)
  {
    recover(env, reader, extract_list);
  }

  public void recover(Properties env,
				InputStream reader,
				String extract_list)
  {
    // Sized to 4 * 65536 = 262144 bytes, the amount backup writes.
    byte[] data = new byte[65536*4];

    try
    {
      int offset = 0;
      int read = 0;
      processed_bytes = 0;

      // Fill our array with all the data from the reader.
      while (offset < data.length)
      {
        read = reader.read(data, offset, data.length - offset);
        System.out.println("Read " + read + " bytes");

        // A read that returns zero is treated like end of stream, so a short stream aborts the
        // recover with the message "EOF thrown".
        if (read <= 0)
          throw new IOException("EOF thrown");
        
        offset += read;
      }

      // Check all data against an array with the same value as defined in backup.
      for (int j = 0; j < 4; j++)
      {
        for (int i = 0; i < 65536; i++)
        {
          if (i % 1000 == 0)
          {
            System.out.println("Comparing byte: " + (i + (j*65536)));
          }
          // Every block restarts the pattern at i = 0, so index i within the block regenerates the
          // byte backup wrote there.
          if (data[i + (j*65536)] !=  new Integer((i%255) - 128).byteValue())
          { 
            System.out.println("Restore: Bytes don't match"); 
            // Stops at the first mismatching byte and does not report success.
            iAborted(HALT_INTERNAL_ERROR, "Bytes don't match");
            return;
          } 
        }
      }

      reader.close();
    }
    catch (Exception e)
    {
      iAborted(HALT_INTERNAL_ERROR, e.getMessage());
      return;
    }

    iFinished("Success.\n");
  }

  /**
   * Returns true without stopping anything in progress.
   */
  public boolean abort()
  {
    return true;
  }

  public boolean abort(Boolean context)
  {
    return true;
  }

  /**
   * An IOException from the interface is dropped, so the caller never learns that a status report
   * failed.
   */
  public void iAborted(int reason, String why)
  {
    try
    {
      ndmpIf.aborted(reason, why);
    }
    catch (IOException ie)
    {
    }
  }

  public void iFinished(String details)
  {
    try
    {
      ndmpIf.finished(details);
    }
    catch (IOException ie)
  {
    }
  }
}
