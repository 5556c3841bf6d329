package netapp.cmds;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import netapp.util.InodeFile;
import netapp.util.Log;
import netapp.util.ONTAP;
import netapp.util.Pairs;
import netapp.util.Registry;
import netapp.util.Volume;

/**
 * See usage() for the options.
 */
public class FileStats
{
    /**
     *  Set by the -i / print option.
     */
    public static boolean printinodes = false;

    public static int debugcnt = -1;

    public static final int AGE_ATIME = 1;
    public static final int AGE_MTIME = 2;
    public static final int AGE_CTIME = 3;
    public static final int AGE_CRTIME = 4;
    public static int agetype = AGE_ATIME;

    public static String defaultStyle = "readable";
    public final static String defaultAges = "0,30D,60D,90D,120D";
    public final static String defaultSizes = "1K,10K,100K,1M,10M,100M,1G";
    public final static boolean debug = false;
    public static PrintWriter debugout = null;


    static public void main(String[] args)
    {
	OutputStream r = System.out;
        Pairs options = new Pairs();
        int idx = 0;
        Thread thread = Thread.currentThread();
        if (thread != null)
            thread.setName("filestats");

//
// Process any defaults in the options registry
//
        try {
            String throttle = Registry.get("options.filestats.throttle");
            if (throttle != null)
                options.set("throttle", throttle);
        } catch (IOException e) {
	    Log.exception(e, "FileStats unable to read registry.");
        }
        printinodes = false;
        agetype = AGE_ATIME;
	while (idx<args.length) {
	    String arg = args[idx];
	    ++idx;
	    if (arg.equals("-i") || arg.equals("print")) {
		printinodes = true;
		continue;
	    } else if (arg.equals("-q") || arg.equals("quotlike")) {
		options.set("quotlike", "on");
		continue;
	    } else if (arg.equals("-r") || arg.equals("qtree")) {
		options.set("qtree", "on");
		continue;
	    } else if (arg.equals("-u") || arg.equals("peruser")) {
		options.set("peruser", "on");
		continue;
	    } else if (arg.equals("-g") || arg.equals("pergroup")) {
		options.set("pergroup", "on");
		continue;
	    } else if (arg.equals("async")) {
		options.set("async", "on");
		continue;
	    }
	    if (idx >= args.length) {
		System.err.println("Missing argument for option: " + arg + "\n\n" +
			    usage());
		return;
	    }
	    if (arg.equals("-a") || arg.equals("ages")) {
		options.set("ages", args[idx++]);
		continue;

	    } else if (arg.equals("-e") || arg.equals("select") || arg.equals("expr")) {
		options.set("select", args[idx++]);
		continue;

	    } else if (arg.equals("-s") || arg.equals("snapshot") || arg.equals("snap")) {
		options.set("snapshot", args[idx++]);
		continue;

	    } else if (arg.equals("-z") || arg.equals("sizes")) {
		options.set("sizes", args[idx++]);
		continue;

	    } else if (arg.equals("-f") || arg.equals("file")) {
		options.set("file", args[idx++]);
		continue;

	    } else if (arg.equals("-t") || arg.equals("style")) {
                String style = args[idx++];
                if (style.equals("table") || style.equals("html") || style.equals("readable"))
                    options.set("style", style);
                else {
                    System.err.println("Unrecognized style (" + style + "), " +
                            "assuming " + defaultStyle);
                    options.set("style", defaultStyle);
                }
		continue;

	    } else if (arg.equals("-c") || arg.equals("count")) {
		String s = args[idx++];
		try {
		    debugcnt = Integer.parseInt(s);
		}
		catch (NumberFormatException e) {
		    System.err.println("Bad number: " + s);
		    debugcnt = -1;
		}
		continue;

	    } else if (arg.equals("-l") || arg.equals("throttle")) {
		options.set("throttle", args[idx++]);
		continue;

	    } else if (arg.equals("-g") || arg.equals("timetype")) {
		String a = args[idx++];
		if (a.equals("a"))
		    agetype = AGE_ATIME;
		else if (a.equals("m"))
		    agetype = AGE_MTIME;
		else if (a.equals("c"))
		    agetype = AGE_CTIME;
		else if (a.equals("cr"))
		    agetype = AGE_CRTIME;
		else {
		    System.err.println("FileStats: bad -g type (expects a, m, c, or cr)");
		    return;
		}
		continue;

	    } else if (arg.equals("-v") || arg.equals("vol") || arg.equals("volume")){
		options.set("vol", args[idx++]);
	    } else {
		System.err.println("Unrecognized option: " + arg + "\n\n" +
			    usage());
		return;
	    }
	}

	if (options.get("snapshot") == null)
	{
	    System.err.println("Missing required \"snapshot\" argument.\n\n" + usage());
	    return;
	}

	if (options.get("file") != null) 
	{
	    try {
		File logdir = new File("/etc/log");
		File outfile = new File(logdir, options.get("file"));
		if (!isInside(logdir, outfile))
		    throw new IOException("output file must be in /etc/log: " + options.get("file"));
		r = new BufferedOutputStream(
		    new FileOutputStream(outfile), 4096);
	    } catch (Exception e) {
		System.err.println("filestats: cannot create output stream:" + e.getMessage());
	    }
	}

        if (options.get("async") != null)
        {
            new ScannerBackground(options,r).runInBackground();
        }
        else
        {
            try
		{
		    scanThis(options,r);
		}
            catch (ScannerException e)
		{
		    System.err.println("filestats: " + e.getMessage());
		}
        }
    }

    private static boolean isInside(File dir, File f) throws IOException
    {
	String base = dir.getCanonicalPath();
	String path = f.getCanonicalPath();
	if (!base.endsWith(File.separator))
	    base = base + File.separator;
	return path.startsWith(base);
    }

    private static String usage()
    {
	return "Usage: filestats [option-flags] [option-name option-value] ...\n\nOption Flag     Meaning\n" +
	    "-----------     -------\n-g              generate additional age and size breakdowns per group\n" +
	    "-u              generate additional age and size breakdowns per user\n" +
	    "async           run asynchronously\n" +
	    "\nOption Name     Option Value\n-----------     ------------\n" +
	    "ages            list of ages (default is " + defaultAges + ")\n" +
	    "timetype        a (access, the default), m (modification),\n" + 
	    "                c (change), or cr (creation)\n" +
	    "sizes           list of sizes (default is " + defaultSizes + ")\n" +
	    "                If sizes is *, all unique files sizes will be used\n" +
	    "snapshot        snapshot name (REQUIRED)\n" +
	    "style           output style (readable, table, html)\n" +
	    "volume          volume name\n" +
	    "file            output file name in /etc/log\n" +
	    "\n";
    }
    public static void scanThis(Pairs options, OutputStream out)
	throws ScannerException
    {
	PrintWriter pw = new PrintWriter(out,true);
	InodeFile inf;

	/*
	    Read the snapshot name and volume name.
	*/
	String volume = options.get("vol");
	if (volume == null)
	{
	    volume = "vol0";
	}
	String snapshot = options.get("snapshot");
	if (snapshot == null)
	{
	    throw new ScannerException("Cannot configure scanner, no snapshot parameter provided");
	}
	if (!Volume.exists(volume))
	{
	    throw new ScannerException("No such volume - " + volume);
	}

	try
	{
	    inf = new InodeFile(volume,snapshot);
	}
	catch (FileNotFoundException e)
	{
	    throw new ScannerException("No such snapshot (" +
		snapshot + ") on volume " + volume);
	}

	Scanner scan = new Scanner(inf,pw,volume,snapshot);
	if (!scan.configure(options))
	{
	    throw new ScannerException("Cannot run, error in parameters");
	}
	scan.start();

	for (;;)
	{
	    boolean interrupted = ONTAP.waitForRshInterrupt(500);
	    if (interrupted)
	    {
		scan.goAway();
		throw new ScannerException("Interrupted");
	    }
	    if (scan.isDone())
	    {
		break;
	    }
	}

	if (!scan.succeeded())
	{
	    return;
	}

	String style = options.get("style");
	if (style == null)
	    style = defaultStyle;
	if (style != null && !style.equals("readable"))
	{
	    if (style.equals("table"))
	    {
		scan.printResultsTable();
	    }
	    else if (style.equals("html"))
	    {
		scan.printResultsHTML();
	    }
	    else 
	    {
                pw.println("Unrecognized style: " + style);
		scan.printResultsReadable();
	    }
	}
	else // "readable" :-)
	{
	    scan.printResultsReadable();
	}
    }
}
