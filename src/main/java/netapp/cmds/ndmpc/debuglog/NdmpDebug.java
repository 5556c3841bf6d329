package netapp.cmds.ndmpc.debuglog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import netapp.cmds.ndmpc.util.NdmpPseudoStream;

/**
 ** 
 **  Class NdmpDebug creates a debug log message.
 **/
public class NdmpDebug implements NdmpDebugLog {

	// The default verbose level.

	protected int verbose = 50;

	// Pseudo stream handed in by the caller

	public NdmpPseudoStream out;

	// The log filename prefix

	protected static String logfilename = "ndmpcopy.";

	// number of days for which old logfiles are kept

	protected static int logoldestday = 15;

	// cached values of the current log filename and file handle.

	private static String curlogfilename = null;

	// The current logfile pointer

	private static PrintWriter curlogfile = null;

	// Mutex used to protect the shared logfile state

	private static Object fileMutex = new Object();

	// check if we want to call flush for the current logfile. If the prev
	// log message was sent very recently, do NOT call the flush for the
	// file. Currently, we are calling the flush atleast once every 1 second.

	private static long lastlog = 0;

	/** Minimum time interval after which we want to flush the logfile */

	private final static int timeout = 1000;

	// The current session ID

	private int sessionid;

	// Is the information in this object already cleaned up

	private boolean cleaned;

	/**
	 ** Constructor for NdmpDebug class.
	 **/

	protected NdmpDebug(String logDir, int sessionid, int verbose) {
		// The file is opened before verbose is set, so a failure while opening is filtered against
		// the default level 50 and is still written if a file is already open.
		getlogfile(logDir);
		this.sessionid = sessionid;
		this.cleaned = false;
		this.verbose = verbose;
	}

	/**
	 ** Constructor for NdmpDebug class. This constructor has an additional
	 ** parameter for the pseudo stream.
	 **/

	protected NdmpDebug(String logDir, int sessionid, int verbose, Object ps) {
		getlogfile(logDir);
		this.sessionid = sessionid;
		this.cleaned = false;
		this.verbose = verbose;
		this.out = (NdmpPseudoStream)ps;
	}

	/**
	 ** Finalize method for this class. This would be used to call cleanup.
	 **/

	protected void finalize() {
		this.cleanup();
	}

	/**
	 ** Releases resources held by this object; nothing to do here.
	 **/

	protected void cleanup() {
	}

	/**
	 ** From the given directory name and "today's" date get the correct logfile
	 ** name to write to. This will eventually creates a filename as
	 ** <dir>/ndmpcopy.<yyyymmdd>.
	 **
	 ** <p> Every time we call this method, we also remove any logfiles that
	 ** are older than the "logoldestday" var. This is to avoid from creating
	 ** too many of the old logfiles.
	 **/

	private String getNextFileName(String dir) {
		// A null dir or a path that is not a directory gives null, and the current log file stays
		// in use.
		if (dir == null)
			return null;
		Date curdate = new Date();

		int curday;
		SimpleDateFormat simpleDate;

		simpleDate = new SimpleDateFormat("yyyyMMdd");

		curday = Integer.parseInt(simpleDate.format(curdate));
		// The dir is joined to the file name by plain concatenation, so it must end with a
		// separator.
		String newlogfname = dir + logfilename + new Integer(curday).toString();
		File f = new File(dir);

		if (f.isDirectory() == false) {
			return null;
		}
		String[] filelist = f.list();
		int oldestday;

		// oldest day would be 'logoldestday' days whenever we call this

		oldestday = curday - logoldestday;

		// Move back into the previous month if the day went out of range

		if (oldestday % 100 > 31) {
			// For example, 20240105 - 15 = 20240090, whose day 90 is above 31, so 68 is taken off
			// to give 20240022.
			oldestday -= 68;
		}

		// Thanks to above, I might again need to do this.

		if (oldestday % 10000 < 100) {
			// A month of 00 moves back to December of the previous year: 20240022 - 8800 =
			// 20231222.
			oldestday -= 8800;
		}

		for (int i = 0; i < filelist.length; i++) {
			// Names that are too short, or whose 8 date characters do not parse as a number, throw
			// and are skipped by the catch.
			try {
				// If this is a NdmpCopy logfile
				if (filelist[i].substring(0, logfilename.length()).equals(
							logfilename) == false) {
					continue;
				}

				// Files dated before oldestday are deleted, and a failed delete is ignored.
				if (Integer.parseInt(filelist[i].substring(logfilename.length(),
								logfilename.length() + 8)) < oldestday) {
					File fobj = new File(dir + filelist[i]);
					fobj.delete();
				}
			} // try block ends
			catch (Exception ex) {}
		}
		return newlogfname;
	}

	/**
	 ** Create the log file object (if not already created). If already created,
	 ** then set the "append" flag and create the object. This is used for
	 ** writing the log files.
	 **/

	private void getlogfile(String dir) {
		String newfname = null;
		RandomAccessFile raf = null;

		// The writer and its file name are static, so all instances share one log file per day and
		// switch files only under fileMutex.
		synchronized (fileMutex) {
			try {
				newfname = getNextFileName(dir);
				if (newfname == null) {
					return;
				}

				// no need to alter anything if we are using the same file
				// Condition 'newfname' will not be "" or NULL this point.

				if (newfname.equals(curlogfilename))
					return;

				// Opened read-write and positioned at the end, so an existing file for the same
				// day is appended to.
				raf = new RandomAccessFile(newfname, "rw");

				// Note: To write at the end of the file, we need to SEEK
				// to the end. Since each message itself prints the date, we don't
				// really need the "a" flag.

				raf.seek(raf.length());
				PrintWriter pw = new PrintWriter(new FileOutputStream(
							raf.getFD()));
				if (null != pw) {
					this.curlogfilename = newfname;
					this.curlogfile = pw;
				}

			} catch (IOException e) {
				if (this.verbose >= 100)
					e.printStackTrace(System.out);
				// This goes to the previously opened file, if there is one; with none, it is
				// dropped.
				println(50,
					"Failed to create the log file " + newfname);
			}
		}
	}

	/**
	 ** This method forces the print to be actually written to the physical
	 ** file.
	 **/

	public void flush() {
		// call the flush on the file pointer directly so that we don't
		// need to call the flush in 'println' which is same as this method,
		// except that it checks for timeout and such.

		synchronized (fileMutex) {
			if (this.curlogfile != null)
				this.curlogfile.flush();
		}
	}

	/**
	 ** Print a message to the logfile with default level(0). Create a Date
	 ** prefix and then get the logfile and print the debug message to the file.
	 **/

	public void println(String msg) {
		println(0, msg);
	}

	/**
	 ** Print a message to the logfile with a given loglevel. Create a Date
	 ** prefix and then get the logfile and print the debug message to the file.
	 **/

	public void println(int level, String msg) {
		// print the message only when verbose >= to the passing level.

		if (level > verbose)
			return;
		Date date;

		// initialize the date objects and get the formatted date-time strings

		date = new Date();
		long now = date.getTime();
		DateFormat simpleDate = new SimpleDateFormat("MMM dd HH:mm:ss z");

		// create the log message

		String str = simpleDate.format(date) + " [ndmpc:" + sessionid
					+ "]: " + msg;

		synchronized (fileMutex) {
			// is an invalid file handle?

			if (this.curlogfile == null)
				return;

			// make sure we have a valid file pointer, then we can write

			this.curlogfile.println(str);

			// check if the timeout has expired, then we want to call the flush

			if (now > lastlog + timeout) {
				// Flushes only when more than 1000 ms have passed since the last flush. Messages
				// in between stay buffered until a later message or flush(), and lastlog is shared
				// by all instances.
				this.curlogfile.flush();
				lastlog = now;
			}
		}
	}

	/**
	 ** Print the exception/throwable message to the logfile with default
	 ** level(0). Just call the remaining two variants to take care of this.
	 **/

	public void println(Throwable t, String msg) {
		println(0, t, msg);
	}

	/**
	 ** Print the exception/throwable message to the logfile at the given level.
	 ** If t is 'null', then just call the print for 'msg'. If 't' is not null,
	 ** get the message from 't' and then also get the call stack and then print
	 ** this to the logfile.
	 **/

	public void println(int level, Throwable t, String msg) {
		// print the message only when verbose >= to the requested level.

		if (level > verbose) {
			return;
		}

		// call string based print, this does all our date related stuff etc

		println(msg);
		if (t == null) {
			return;
		}
		// Both msg above and this line are logged at level 0, so the requested level only gates
		// the entry as a whole.
		println(t.getMessage());
		// The stack trace is not flushed here; it waits for a later timed flush or flush().
		synchronized (fileMutex) {
			// is an invalid file handle?

			if (this.curlogfile == null) {
				return;
			}
			// print the call stack to the logfile

			t.printStackTrace(this.curlogfile);
		}
	}

	/**
	 ** Debug console helper; delegates to the two-argument variant.
	 **/

	public static void dbgPrintln(String msg) {
		dbgPrintln(msg, "");
	}

	/**
	 ** Debug console helper; only flushes standard output, the message
	 ** itself is not printed.
	 **/

	public static void dbgPrintln(String msg, String thrd) {
		String dbgstring = "ndmpcopy_DEBUG : ";
		System.out.flush();
	}
} // NdmpDebug class ends
