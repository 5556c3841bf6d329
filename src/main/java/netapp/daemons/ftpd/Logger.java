package netapp.daemons.ftpd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Date;

import netapp.util.ONTAP;
import netapp.util.Registry;

/**
is a class responsible for handling the log file for ftpd.
*/

class Logger
{
    /**
       Default maximum size of a log file is 512K.
    */
    private long max_logfile_size = 512L*1024L;
    /**
     * Number of log files kept, counting the live one; the registry value must be 1 to 100.
     */
    private int num_logfile = 6;

    private PrintWriter p;          // file stream
    /**
     * Time in ms of the previous println(); it drives the one-second flush batching.
     */
    private long lastlog;           // last logging time
    /**
     * Bytes already flushed to the current file; log_size holds what is still buffered.
     */
    private long logfile_size;
    private int log_size;
    private String filename;

    private static final int timeout = 1000;        // batch timeout

    /** 
      Open a log file.
      */

    Logger(String path) { /* path of the log file */
	String num_logfile_str, max_logfile_size_str;
	int multiplier;
	long num_logfile_tmp;
	boolean bad_value;
	char unit; 		// unit of file
	filename = path;

	p = getlogfile(path);
	
	lastlog = 0;  // last time was the beginning of time

	/*
	  get log file max size from registry
	  */
	try {
	    bad_value = false;
	    multiplier = 1;
	    max_logfile_size_str = Registry.get("options.ftpd.log.filesize");
	    if (max_logfile_size_str == null ||
		max_logfile_size_str.length() <= 0) {
		bad_value = true;
	    }
	    else {
		// The last character picks the unit: g, m or k scales the number, and a trailing digit
		// means plain bytes. For example "2m" gives 2 * 0x100000 = 2097152.
		unit = max_logfile_size_str.charAt(max_logfile_size_str.length() -1);
		switch (unit) { 
		case 'g': case 'G': 
		    multiplier = 0x40000000;
		    break;
		case 'm': case 'M':
		    multiplier = 0x100000;
		    break;
		case 'k': case 'K':
		    multiplier = 0x400;
		    break;
		default:
		    if (Character.isDigit(unit) != true) {
			bad_value = true;
		    }
		}
	    }
	    if (bad_value == false) {
		// The suffix is stripped only when a unit letter was found; plain digits are parsed whole.
		if (multiplier != 1) {
		    max_logfile_size_str = max_logfile_size_str.substring(0, 
		        max_logfile_size_str.length() -1);
		}
		try {
		    max_logfile_size = Long.parseLong(max_logfile_size_str);
		    // The multiply is done in long, so "3g" gives 3221225472 without overflow.
		    max_logfile_size *= multiplier;
		    /* reset the size on invalid value */
		    if (max_logfile_size < 1024 ||
			(max_logfile_size / 4)>=1024 * 1024 * 1024) {
			throw new NumberFormatException();
		    }
		} catch (NumberFormatException e) {
		    bad_value = true;
		}
	    }
  	    /*
	      Default file size is 512K
	      */
	    if (bad_value == true) {
		max_logfile_size = 512 * 1024;
		System.err.println("reset options ftpd.log.filesize to: 512k");
		Registry.set("options.ftpd.log.filesize", new String("512k"));
	    }
	} catch (IOException e) {
	    ONTAP.syslog(ONTAP.LOG_WARNING,"Unexpected error getting options.ftpd.log.filesize:" + e.getMessage()); 
	}
	try {
	    bad_value = false;
	    num_logfile_str = Registry.get("options.ftpd.log.nfiles");
	    if (num_logfile_str == null || num_logfile_str.length() <= 0) {
		bad_value = true;
	    }
	    if (bad_value == false) {
		try {
		    num_logfile_tmp = Integer.parseInt
			(Registry.get("options.ftpd.log.nfiles"));
		    // Only 1 to 100 files are accepted; anything else becomes 6.
		    if (num_logfile_tmp > 100 || num_logfile_tmp <= 0) 
			throw new NumberFormatException();
		    num_logfile = (int)num_logfile_tmp;
		} catch (NumberFormatException e) {
		    bad_value = true;
		}
	    }
	    /*
	      Default number of files is 6
	      */
	    if (bad_value == true) {
		num_logfile = 6;
		System.err.println("reset options ftpd.log.nfiles to: 6");
		Registry.set("options.ftpd.log.nfiles", new String("6"));
	    }
	} catch (IOException e) {
	  ONTAP.syslog(ONTAP.LOG_WARNING,"Unexpected error getting default.options.ftpd.log.nfiles:" + e.getMessage()); 
	}
    }
    /**
     * Opens the log for append and records its current length. On an IOException it returns null,
     * and println() then logs nothing.
     */
    private PrintWriter getlogfile(String filename) {
	PrintWriter p = null;
	RandomAccessFile output;

	try {
	    output = new RandomAccessFile(filename, "rw");
	    logfile_size = output.length();
	    log_size = 0;
	    /* 
	      go to the end of file
	    */
	    output.seek(logfile_size);
	    p = new PrintWriter(new FileOutputStream(output.getFD()));
	} catch (IOException e) {
	}

	return p;
    }
    /**
      Update the log file. If number of files is 6, for example,
      this function moves files from 4 to 5, from 3 to 4, etc.,
      and the current file to 1.
      If there are some problems in log files, return false.
      */

    public boolean updatelogfile() {
	File f;
	RandomAccessFile output;

        try {
	    /*
	      move the old files
	      */
	    for (int i=num_logfile-2; i > 0; i--) {
		f = new File(filename +"." + i);
		if (f.exists() == true) {
		    f.renameTo(new File(filename +"." + (i+1)));
		}
	    }
	    // The writer is closed before the live file is renamed, so buffered lines end up in .1.
	    p.flush();
	    p.close();
	    p = null;

  	    /*
	      Forward log file
	      */
	    f = new File(filename);
	    f.renameTo(new File(filename +"." + 1));
	    
	    /*
	      Create a new log file
	      */
	    output = new RandomAccessFile(filename, "rw");
	    // The new file starts empty, so both counters restart at zero.
	    p = new PrintWriter(new FileOutputStream(output.getFD()));
	    logfile_size = 0;
	    log_size = 0;
	    return true;
	} catch (IOException e) {
	    return false;
	}
    }
    /*
      Write any pending data to the log file.
      */

    public synchronized void flush()
    {
        if (p != null) {
	    p.flush();
	    logfile_size += log_size;
	    log_size = 0;
	}
    }


    /**
      Log the entry into the file. The output does not get flushed
      immediately, it is batched until the timeout period expires.
      Return true if switch the file and false otherwise.
      */

    public synchronized boolean println(Date date, String s)
    {
	long tm = date.getTime();
	boolean f = false;
	if (p == null) {
	    return false;
	}

	// Rotation is checked before writing, so the line that would cross the limit goes into the
	// fresh file.
	if (log_size + s.length() + logfile_size >= max_logfile_size) {
  	    if (updatelogfile() == false)
		return false;
	    f = true;
	}

        p.println(s);
	// The extra 1 counts the newline; sizes are counted in characters.
	log_size += s.length() + 1;
	/*
	  Flush the file if the timer has expired (the rationale here is that
	  if someone dies, whatever they were last doing will be recorded). 
	  */

        if (tm > (lastlog + timeout)) { /* check if we need to flush */
	    p.flush();
	    logfile_size += log_size;
	    log_size = 0;
	}
	lastlog = tm;

	return f;
    }
    // end of class 
}
