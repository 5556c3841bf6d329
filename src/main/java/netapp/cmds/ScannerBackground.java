package netapp.cmds;

import java.io.OutputStream;

import netapp.util.Pairs;

//
// Runs a FileStats scan on its own thread
//
class ScannerBackground implements Runnable
{
  /**
   * Arguments and output stream for FileStats.scanThis, which are handed over unchanged.
   */
  private Pairs scanargs;
  private OutputStream os;

  public
  ScannerBackground(Pairs scanargs, OutputStream os)
  {
    this.scanargs = scanargs;
    this.os = os;
  }

  public void
  runInBackground()
  {
    // Returns at once. Scan errors are only printed on this thread and never reach the caller.
    Thread t = new Thread(this,
        "ScannerBackground");
    t.start();
  }

  public void
  run()
  {
    try {
      // Start the scan, writing its results to os
      FileStats.scanThis(scanargs,
          os);

    } catch (ScannerException e) {
      System.err.println("filestats: " + e.getMessage());
    } catch (Exception e) {
      System.err.println("Scanner Background exception: " +
          e.getMessage());
      e.printStackTrace();
    }
  }
}
