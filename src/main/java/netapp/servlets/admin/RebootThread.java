package netapp.servlets.admin;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import netapp.util.ONTAP;

/**
 * Waits, swaps files in, then reboots. Each list entry X is replaced by X.ext. A missing X.ext
 * stops the loop and skips the reboot, but files already swapped stay swapped.
 */
public class RebootThread extends Thread
{

    private int	    _delay;
    private Vector  _fileList;
    private String  _fileExt;

    public RebootThread() { this(5);}
    public RebootThread(int delay)
    {
	_delay = delay;
	_fileList = null;
	_fileExt = null;
    }

    public void setDelay(int delay) { _delay = delay;}
    public void setFileList(Vector fileList, String fileExt)
    {
	_fileList = fileList;
	_fileExt = fileExt;
    }

    public void run() {
        // A negative delay cancels everything, including the file swaps.
        if (_delay < 0)
            return;

    boolean failed = false;

    // wait the configured delay (in seconds) before rebooting
    try {
        // The delay is in seconds: the default 5 sleeps 5000 ms. An interrupt only ends the wait
        // early.
        Thread.currentThread().sleep(_delay * 1000);
    } catch (Exception e) {}

    if (_fileList != null) {
        Enumeration e = _fileList.elements();
        while (e.hasMoreElements()) {
            String core_file = (String) e.nextElement();
            String module_file = core_file + "." + _fileExt;

            File oldFile = new File(core_file);
            File newFile= new File(module_file);

	    // Make sure newFile exists before renaming. If it doesn't
	    // exist, report system error and abort the rebooting.
            if (!newFile.exists()) {
                ONTAP.syslog(3,
                    "Failed to locate system file " + module_file + ". "
                    + "Someone may have accidentally "
                    + "deleted it. Please re-install the "
                    + "software package. Reboot is aborted.");
                failed=true;
                break;
            }

            // renameTo onto an existing file can fail on some platforms, so the old file is
            // deleted first.
            if (oldFile.exists()) oldFile.delete();
            newFile.renameTo(oldFile);
        }
     }

    // Only do the system reboot if you got no errors above.
    if (!failed) {
        ONTAP.system ("reboot -t 0");
    }
    }
}
