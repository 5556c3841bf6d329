package netapp.daemons.ndmpd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import netapp.util.ONTAP;

/*
** Ndmpd debug output
*/

class NdmpDebug {
	/*******************************
	*******  Global variables ******
	*******************************/

	// Controls how much debug output will be printed.
	protected static int verbose = 0;
	// Controls whether we print log messages to the screen (stdout).
	protected static boolean screen = true;
	// Controls whether we dump stack traces of logged exceptions.
	protected static boolean stack = false;
	// Controls whether we print log messages to a file.
	protected static boolean file = true;
	// The name prefix of log file
	protected static String logfilename = "ndmpdlog.";
	// The oldest log file to keep, older file will be removed automatically.
	protected static int logoldestday = 8;

	// The name of current log file
	private static String curlogfilename = null;
	// Current log file
	private static PrintWriter curlogfile = null;


	/*******************************
	*******  Local variables *******
	*******************************/

	// Needed for syncronizing access to the debug output file.
	private static Object fileMutex = new Object();

	// The last time we printed a log to the file.
	private static long lastlog = 0;
	// Number of milliseconds to wait before flushing log file.
	private static final int timeout = 1000;

	// What sessionid we are printing from
	private int sessionid;
	private boolean cleaned;


	/*******************************
	***********  Methods **********
	*******************************/

	/**
	* Create a Debug object
	* @param logdir where to write log
	* @param inSessionID session id to use with this Debug object
	*/
	protected NdmpDebug(String logdir, int inSessionID)
	{
		// get current log file
		getlogfile(logdir);

		// getlogfile runs before this assignment.
		sessionid = inSessionID;
		cleaned = false;
	}

	/**
	* finalize NdmpDebug object
	*/
	protected void finalize()
	{
		// Cleanup also runs when the object is finalized.
		cleanup();
	}


	/**
	* cleanup NdmpDebug object
	*/
	protected void cleanup()
	{
	}

	/**
	 * Returns the name of today's log file (log prefix followed by the
	 * date as yyyyMMdd), and removes log files older than logoldestday days.
	 * Returns null if logpath is null or not a directory.
	 */
	private String getNextFileName (String logpath) {
		// Returns null early, so no directory listing or cleanup happens without a log path.
		if (logpath == null)
		return null;

		Date date = new Date();
		int today = Integer.parseInt (
		(new SimpleDateFormat ("yyyyMMdd")). format (date));

		// logpath is joined to the prefix without a separator, so it must end with one. Example:
		// prefix "ndmpdlog." gives names like "ndmpdlog.yyyyMMdd".
		String ret = logpath + logfilename + (new Integer (today)). toString ();

		File path = new File (logpath);
		if (!path.isDirectory ())
		return null;

		// Anything in the directory whose name starts with the prefix and an eight-digit date
		// below the cutoff is deleted.
		String[] oldfiles = path.list ();
		// Roughly step back over month and year boundaries
		int oldest = today - logoldestday;
		// The cutoff is a yyyyMMdd integer. A day of 05 minus 8 gives 97, which is over 31, so
		// subtracting 68 makes it day 29 of the previous month. If the month then reads 00,
		// subtracting 8800 makes it month 12 of the previous year. Example: a day 05 in month 01
		// gives xxxx0097, then xxxx0029, then the previous year's 1229.
		if (oldest % 100 > 31)
		oldest -= 68;
		if (oldest % 10000 < 100)
		oldest -= 8800;

		for (int i = 0; i < oldfiles.length; i ++) {
		try {
		// A name shorter than the prefix, or one without eight digits after it, throws here; the
		// catch below skips that file.
		if (oldfiles [i]. substring (0, logfilename. length ()). equals (logfilename) && Integer.parseInt (oldfiles [i].substring (logfilename.length(), logfilename.length() + 8)) < oldest) {
			(new File(logpath + oldfiles[i])).delete();
			}
		} catch (Exception e) {
			// the name format is wrong, do not handle it
		}
		}

		return ret;
	}

	/**
	 * Opens today's log file, or reopens it if it has been removed.
	 */
	private void getlogfile(String logpath) {
		String nextfilename = null;
		synchronized (fileMutex) {
			try {
				nextfilename = getNextFileName(logpath);
				// With file logging off, no file is opened, curlogfile stays null, and println
				// writes only to syslog or the screen.
				if (nextfilename == null || !file) {
					return;
				}

				if ((curlogfilename != null) &&
					(nextfilename.equals(curlogfilename)))
				{
					// This assumes that unless the log file is removed, it is
					// still open.  Otherwise, create a new log file.
					File existingfile = new File(curlogfilename);
					// The name is unchanged, so the file is reopened only if it was deleted while
					// open. Any error from closing the old writer is ignored.
					if (!existingfile.exists())
					{
						try
						{
							curlogfile.close();
						} catch (Exception pe) {
						}

						openLogfile(nextfilename);
					}
				}
				else
				{
					openLogfile(nextfilename);
				}
			} catch (IOException e) {
				if (verbose >= 100)
					e.printStackTrace(System.out);
				// Intrinsic locks are reentrant, so println can take fileMutex again on this
				// thread. This runs from the constructor before sessionid is set, so it logs
				// session 0.
				println(50, "Failed to create the log file " + nextfilename);
			}
		}
	}

	/**
	 * Open a new log file
	 *
	 * @param filename
	 * 				Name of the file to open
	 */
	private void openLogfile(String filename) throws IOException {
		PrintWriter logfile = null;

		RandomAccessFile newfile = new RandomAccessFile(filename, "rw");
		// Seeking to the end makes new lines append to an existing log for the same day.
		newfile.seek(newfile.length());

		// The stream shares the file descriptor and its position. There is no autoflush; data
		// reaches disk only through the timed flush in println or through flush().
		logfile = new PrintWriter(new FileOutputStream(newfile.getFD()));

		if (null != logfile) {
			// Save the new log file.
			curlogfilename = filename;
			curlogfile = logfile;
		}
	}

	/**
	 * Will cause any pending debug messages to be flushed. This can be useful
	 * if it is about to be expected that a block of messages will appear, and
	 * it is not desired to wait for the flush timer to come into effect that
	 * is set in this class to 1 second by default.
	 */
	protected void flush () {
		synchronized (fileMutex) {
			if (curlogfile != null)
				curlogfile.flush();
		}
	}

	/**
	 * Convenience method for print messages at debug level 0
	 * @param message         Debug message to print
	 */
	protected void println (String message) {
		println(0, message);
	}

	/**
	 * Prints debug messages to the screen (stdout) and to a file (logfile).
	 * @param p_level         Verbosity level for this message.
	 * @param message         Debug message to print
	 */
	protected void println (int p_level, String message) {
		// Only spit out log messages that are enabled.
		if (p_level > verbose)
		return;

		Date today = new Date ();
		long now = today. getTime ();
		// A new formatter is made on every call, so no SimpleDateFormat instance is shared between
		// threads.
		DateFormat df = new SimpleDateFormat ("MMM dd HH:mm:ss z");
		String line = df. format (today) + " [ndmpd:" + sessionid + "]: " + message;

		// If this is a syslog message, send to NetApp's syslog.
		if (p_level == 0) {
			// Level 0 messages go to syslog instead of the screen, but they are still written to
			// the file below.
			ONTAP.syslog (4, message);
		}
		// Log to the screen
		else if (screen && !Ndmpd.getTopLevelIOException())
		System.out. println (line);

		// Syncronize access to the debug log file, we can't presume that
		// a previous caller of this method has closed the user opened file.
		synchronized (fileMutex) {
			if (curlogfile == null)
			return;

			// write to the file & flush buffer if it's time
			curlogfile. println (line);
			// lastlog is static, so flushing is throttled across all sessions. A line written
			// within a second of the last flush stays buffered until a later line or flush().
			if (now > (lastlog + timeout)) {
				curlogfile. flush ();
				lastlog = now;
			}
		}
	}

	/**
	* Prints a message, and dumps the stack trace of an exception
	* (if it is not null).
	* @param t		Exception whose stack trace to print
	* @param message		Debug message to print with stack trace
	*/
	protected void println (Throwable t, String message) {
		println(0, t, message);
	}


	/**
	 * Prints a message, and dumps the stack trace of an exception
	 * (if it is not null).
	 * @param p_level
	 *                Verbosity level for this message.
	 * @param t
	 *                Exception whose stack trace to print
	 * @param message
	 *                Debug message to print with stack trace
	 */
	protected void println(int p_level, Throwable t, String message) {
		if (p_level > verbose)
			return;

		if (t == null) {
			// A null throwable is logged at level 0 whatever p_level was, so the message goes to
			// syslog.
			println(message);
			return;
		} else {
			// The exception message is appended with no separator. If the message is null, the
			// text "null" is appended.
			println(p_level, message + t.getMessage());
		}

		// Stack traces are printed only when stack is set.
		if (stack == false)
			return;

		if (screen) {
			t. printStackTrace (System.out);
		}

		synchronized (fileMutex) {
			if (curlogfile == null)
				return;

			// dump the stack trace
			t. printStackTrace (curlogfile);
		}
	}
}
