/*
 * Scans an inode file in a background thread and gathers file statistics: counts and KB totals
 * overall, in size and age buckets, and per user id, group id and tree id. configure reads option
 * pairs into bucket limits, an optional select expression, per-user and per-group switches and a
 * throttle, and it records the static clock that ages are measured from, so it must run before
 * start. run reads every inode, passes each used one that the select expression accepts to
 * processOneInode, and then sorts the id tables by KB. It always sets _done, but sets _success
 * only after a full pass. The print methods need the sorted vectors that only a successful run
 * builds, and each renders the results as colon-separated lines, padded columns or HTML.
 */
package netapp.cmds;

import java.io.EOFException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import netapp.util.InodeFile;
import netapp.util.Pairs;

class Scanner extends Thread {
    public static final int KB_BYTES = 1024;
    public static final int KB_PER_WAFL_BLOCK = 4;
    // one hour in seconds
    public static final int ONE_HOUR = 60*60;
    public static final int ONE_DAY = ONE_HOUR*24;
    /**
     * Column width used by pad in the readable output.
     */
    static final int WID = 20;

    /**
     * Scan start time in seconds, shared by every Scanner because it is static; each configure
     * call overwrites it, and until one runs it stays at -1.
     */
    static long now = -1;


    PrintWriter _out;
    /**
     * Each of these maps a Long id to the Buckets that holds that id's totals; processOneInode
     * fills them.
     */
    Hashtable uids;
    Hashtable gids;
    Hashtable tids;
    /**
     * The same Buckets sorted by descending total KB; they stay null until run finishes a full
     * pass, and the print methods read only these.
     */
    Vector vuids;
    Vector vgids;
    Vector vtids;

    /**
     * Overall buckets; its size_limit and age_limit also supply the row labels for every per-id
     * table that is printed.
     */
    Buckets all;

    boolean totals_per_user = false;
    boolean totals_per_group = false;

    long totalCount =0;
    long totalSize =0;
    double totalDoubleSize =0;
    long totalWaflBlocks =0;

    /**
     * Parsed select expression, or null when every used inode is counted.
     */
    ParseNode _select = null;

    /**
     * Counts every inode read, used or not; processOneInode uses it to print a zero-based inode
     * index.
     */
    int inodesRead;

    InodeFile _inodes;

    /**
     * Lets processOneInode warn only once about an unexpected agetype; the print methods warn on
     * every call.
     */
    boolean _warned = false;		/* for warning user about
					 * unexpected -type value */

    boolean _dynosize = false;
    boolean _qtreetable = false;

    String _vol;
    String _snapshot;

    /**
     * Set by the "throttle" option: after each throttleinodes-th inode read, the thread sleeps
     * throttlemilli ms; 0 inodes turns throttling off.
     */
    int throttleinodes = 0;
    int throttlemilli  = 0;

    boolean _done;			/* set true when done */
    boolean _success;			/* set true iff complete success */
    boolean _killme;			/* set true to kill me */
    
    public Scanner(InodeFile inodes, PrintWriter out, String vol, String snapshot ) {
	// Names the thread; the tables are created here so that processOneInode never finds them null.
	super("filestats scanner");
	_out = out;
	_vol = vol;
	_snapshot = snapshot;
	_inodes = inodes;
	_done = false;
	_success = false;
	_killme = false;

	uids = new Hashtable();
	gids = new Hashtable();
	tids = new Hashtable();
	all = new Buckets();
    }

    public boolean configure(Pairs pairs) {
	String tmp;

	// "quotlike=on" and a sizes value of "*" both switch size counting to add_size_dyno.
	if ((tmp=pairs.get("quotlike")) != null) {
	    if (tmp.equals("on")) {
		_dynosize = true;
            }
        }
	if ((tmp=pairs.get("qtree")) != null) {
	    if (tmp.equals("on")) {
		_qtreetable = true;
	    }
	}
	// Sizes and ages have defaults, so both bucket sets are configured even when the options are
	// absent.
	if ((tmp=pairs.get("sizes")) == null) {
	    tmp = new String("1K,10K,100K,1M,10M,100M,1G");
	}
	if (tmp != null) {
	    boolean ok;
	    if (tmp.equals("*")) {
		_dynosize = true;
		ok = all.setsizes("");
	    } else {
		ok = all.setsizes(tmp);
	    }
	    if (!ok) {
		_out.println("Unable to interpret sizes ("+tmp+")");
		return false;

	    }
	}

	// The key only has to be present: any value, even "off", turns on printing of each counted
	// inode.
	if ((tmp=pairs.get("printinodes")) != null) {
	    FileStats.printinodes = true;
	}

	if ((tmp=pairs.get("ages")) == null) {
	    tmp = new String("0,30D,60D,90D,120D");
	}
	if (tmp != null) {
	    if (!all.setages(tmp)) {
		_out.println("Unable to interpret ages ("+tmp+")");
		return false;
	    }
	}
	// An empty select string means no filter; a parse that returns null or throws makes configure
	// fail.
	if ((tmp=pairs.get("select")) != null) {
	    if (! tmp.equals("")) {
		Parser parser;
		Tokenizer tokenizer;
		
		try {
		    tokenizer = new Tokenizer(tmp);
		    parser = new Parser(tokenizer);
		    
		    _select = parser.parse();
		    if (_select == null) {
			_out.println("Unable to interpret select expression! ("+tmp+")");
			return false;
		    }
		} catch (Exception e) {
		    _out.println("Error in parsing select expression!");
		    return false;
		}
	    }
	}
	if ((tmp = pairs.get("peruser")) != null) {
	    if (tmp.equals("on")) {
		totals_per_user = true;
	    }
	}
	if ((tmp = pairs.get("pergroup")) != null) {
	    if (tmp.equals("on")) {
		totals_per_group = true;
	    }
	}

	// The format is "inodes:millis"; for example "500:10" sleeps 10 ms after every 500th inode
	// read. If either part is not an integer, neither value changes and only a message goes to
	// stderr, so configure still succeeds; "500" alone gives a 0 ms sleep.
	if ((tmp = pairs.get("throttle")) != null) {
	    String throttle = tmp;
	    StringTokenizer st = new StringTokenizer(throttle, ":");
	    int i, m;
	    int errors;
	    
	    i = m = 0;
	    errors = 0;
	    
	    if (st.hasMoreTokens()) {
		String tt = st.nextToken();
		try {
		    i = Integer.parseInt(tt);
		} catch (NumberFormatException e) {
		    errors++;
		}
	    }
	    if (st.hasMoreTokens()) {
		String tt = st.nextToken();
		try {
		    m = Integer.parseInt(tt);
		} catch (NumberFormatException e) {
		    errors++;
		}
	    }
	    if (errors != 0) {
		System.err.println("Bad throttle value: "+throttle);
	    } else {
		throttleinodes = i;
		throttlemilli  = m;
	    }
	}
	
	    
	// Done last and only on success, so ages measure from the end of configuration.
	Date d = new Date();
	// convert ms to seconds
	now = d.getTime()/1000;

	return true;
    }

    /**
     * StringTokenizer skips empty tokens, so "1K,,10K" counts as 2 and "" as 0.
     */
    public static int countem(String str) {
	String s = str;
	String sep = ",";
	StringTokenizer st = new StringTokenizer(s, sep);
	int c;
	for (c = 0; st.hasMoreTokens(); c++) {
	    st.nextToken();
	}
	return c;

    }

    public boolean isDone() {
	return _done;
    }

    public boolean succeeded() {
	return _success;
    }

    /**
     * Only a flag; run checks it after each used inode it processes, so a stop waits for the next
     * used inode or the end of the file.
     */
    public void goAway() {
	_killme = true;
    }

    public void run() {
	// Get the work done
	try {
	    inodesRead = 0;

	    // i counts only the used inodes that were processed
	    for (int i = 0; FileStats.debugcnt < 0 || i < FileStats.debugcnt; ) {

		// Get this little inode into our hands	   
		try {
		    // EOFException is the normal end of the loop; any other read error ends the scan with
		    // _success still false, but the finally block still sets _done.
		    _inodes.readNext();
		} catch (EOFException e) {
		    // normal end of file
		    break;
		} catch (IOException e) {
		    _out.println("Exception reading inode file, msg=" +
				       e.getMessage());
		    return;
		}

		inodesRead ++;

		// throttling code: sleep if this is the appropriate time.
		if ((throttleinodes > 0) &&
		    ((inodesRead % throttleinodes) == 0)) {
		    try {
			sleep(throttlemilli);
		    } catch (Exception e) {
			_out.println("Sleeping interrupted.\n");
		    }
		}

		if (!_inodes.currentIsUsed()) {
		    continue;
		}

		// We got a used inode. Process it!
		try {
		    // A ScannerException, such as a select expression with the wrong type, is passed on to
		    // the outer catch, which reports it and ends the scan.
		    processOneInode(_inodes);
		} catch (ScannerException e) {
		    throw e;
		}
		i++;

		// Killed: stop without summarizing
		if (_killme) {
		    return;
		}
	    }

	    // We aren't really done yet
	    all.cumulate();
	    
	    // Sorting sets each Buckets' key, which the print methods then convert and display.
	    vuids = sortTotals(uids);
	    vgids = sortTotals(gids);
	    vtids = sortTotals(tids);
	    _success = true;
	} catch (Exception e) {
	    // Report whatever got us here.
	    _out.println("filestats: unexpected exception - " +
			       e.getMessage());
	} finally {
	    // Cross the finish line
	    _done = true;
	}
    }

    /**
     * Colon-separated output, one record per line; TOTAL_KB comes from the block count, so 10
     * blocks give 40.
     */
    void printResultsTable() {
	_out.println("VOL:"+_vol+":"+_snapshot);
	_out.println("INODES:"+inodesRead);
	_out.println("COUNTED_INODES:"+totalCount);
	_out.println("TOTAL_BYTES:"+totalSize);
	_out.println("TOTAL_KB:"+
			   totalWaflBlocks*KB_PER_WAFL_BLOCK);
	
	if (all.size_limit != null) {
	    printSizesTable("SIZE", all);
	}
	if (all.age_limit != null) {
	    printAgesTable("AGE", all);
	}
	
	printTotalsTable("UID", vuids, new UidConverter());
	printTotalsTable("GID", vgids, new GidConverter());
	if (_qtreetable) {
	    printTotalsTable("TID", vtids, new TidConverter());
	}
	
	if (totals_per_user) {
	    Enumeration e = vuids.elements();
	    KeyConverter k = new UidConverter();
	    while (e.hasMoreElements()) {
		Buckets v = (Buckets)e.nextElement();
		// The per-id buckets are cumulated here, at print time, not in run.
		v.cumulate();
		String uname = k.convert(v.key, false);
		// Shows the numeric id, followed by the converted name in parentheses when convert(key,
		// false) returns one.
		String uid = Long.toString(v.key) + (uname == null ? "" :
						 (" ("+uname+")"));
		printAgesTable("PERUIDAGE:" + uid, v);
		printSizesTable("PERUIDSIZE:" + uid, v);
	    }
	}
	if (totals_per_group) {
	    Enumeration e = vgids.elements();
	    KeyConverter k = new GidConverter();
	    while (e.hasMoreElements()) {
		Buckets v = (Buckets)e.nextElement();
		v.cumulate();
		String gname = k.convert(v.key, false);
		String gid = Long.toString(v.key) + (gname == null ? "" :
						 (" ("+gname+")"));
		printAgesTable("PERGIDAGE:" + gid, v);
		printSizesTable("PERGIDSIZE:" + gid, v);
	    }
	}
	
    }

    /**
     * One line per id in descending KB order: type, converted id, count, KB.
     */
    private void printTotalsTable(String gtype, Vector v, KeyConverter k) {
	Enumeration e = v.elements();
	while (e.hasMoreElements()) {
	    Buckets c = (Buckets) e.nextElement();
	    _out.println(gtype + ":" +
			       k.convert(c.key) + ":" +
			       c.allbuckets.count + ":" +
			       c.allbuckets.total_kb);
	}
    }

    /**
     * Labels come from all.size_limit, so p.size_bucket needs at least as many entries; every row
     * except the last prints its limit, and the last prints MAX instead.
     */
    private void printSizesTable(String kind, Buckets p) {
	int i;
	// print each row
	for (i = 0; i < all.size_limit.length - 1; i++) {
	    Total t = p.size_bucket[i];
	    _out.println(kind + ":" +
			       all.size_limit[i] + ":" +
			       t.count + ":" +
			       t.total_kb);
	}
	// ... and the last row is special
	Total t = p.size_bucket[i];
	_out.println(kind + ":MAX:" +
			   t.count + ":" +
			   t.total_kb);
    }

    /**
     * The agetype switch is repeated in each age printer and in processOneInode; each copy falls
     * back to mtime.
     */
    private void printAgesTable(String kind, Buckets p) {
	int i;
	// print each row
	String what;
	switch(FileStats.agetype) {
	case 1:
	    what = "AGE(ATIME)";
	    break;
	case 2:
	    what = "AGE(MTIME)";
	    break;
	case 3:
	    what = "AGE(CTIME)";
	    break;
	case 4:
	    what = "AGE(CRTIME)";
	    break;
	default:
	    System.err.println("Unexpected value for agetype!? ("+
				     FileStats.agetype+
				     "), assuming mtime");
	    what = "AGE(MTIME)";
	    break;
	}
	for (i = 0; i < all.age_limit.length - 1; i++) {
	    Total t = p.age_bucket[i];
	    _out.println(kind + ":" + what + ":" +
			       all.age_limit[i] + ":" +
			       t.count + ":" +
			       t.total_kb);
	}
	// ... and the last row is special
	Total t = p.age_bucket[i];
	_out.println(kind + ":" + what + ":MAX:" +
			   t.count + ":" +
			   t.total_kb);
    }

    /**
     * Same content as printResultsTable, laid out in WID-wide padded columns.
     */
    void printResultsReadable() {
	_out.println("VOL=" + _vol + " SNAPSHOT=" + _snapshot);
	_out.println("INODES="+inodesRead+" COUNTED_INODES="+totalCount+
			   " TOTAL_BYTES="+totalSize+" TOTAL_KB="+
			   totalWaflBlocks*KB_PER_WAFL_BLOCK);
	if (all.size_limit != null) {
	    printSizesReadable(all);
	}
	if (all.age_limit != null) {
	    printAgesReadable(all);
	}
	_out.println("");
	_out.println(pad("UID", WID)+
			   pad("COUNT", WID)+pad("TOTAL KB", WID));
	printTotalsReadable(vuids, new UidConverter());
	_out.println("");
	_out.println(pad("GID", WID)+
			   pad("COUNT", WID)+pad("TOTAL KB", WID));
	printTotalsReadable(vgids, new GidConverter());
	if (_qtreetable) {
	    _out.println("");
	    _out.println(pad("TID", WID)+
			       pad("COUNT", WID)+pad("TOTAL KB", WID));
	    printTotalsReadable(vtids, new TidConverter());
	}
	if (totals_per_user) {
	    Enumeration e = vuids.elements();
	    KeyConverter k = new UidConverter();
	    while (e.hasMoreElements()) {
		Buckets v = (Buckets)e.nextElement();
		v.cumulate();
		String uname = k.convert(v.key, false);
		_out.println("\n====== UID "+v.key+
				   (uname == null ? "" : " ("+uname+")"));
		printAgesReadable(v);
		printSizesReadable(v);
	    }
	}
	if (totals_per_group) {
	    Enumeration e = vgids.elements();
	    KeyConverter k = new GidConverter();
	    while (e.hasMoreElements()) {
		Buckets v = (Buckets)e.nextElement();
		v.cumulate();
		String gname = k.convert(v.key, false);
		_out.println("\n====== GID "+v.key+
				   (gname == null ? "" : " ("+gname+")"));
		printAgesReadable(v);
		printSizesReadable(v);
	    }
	}
    }
    
    private void printTotalsReadable(Vector v, KeyConverter k) {
	Enumeration e = v.elements();
	while (e.hasMoreElements()) {
	    Buckets c = (Buckets) e.nextElement();
	    _out.println(pad(k.convert(c.key), WID)+
			       pad(c.allbuckets.count, WID)+
			       pad(c.allbuckets.total_kb, WID));
	}
    }
    
    private void printAgesReadable(Buckets p) {
	int i;
	String what;
	switch(FileStats.agetype) {
	case 1:
	    what = "AGE(ATIME)";
	    break;
	case 2:
	    what = "AGE(MTIME)";
	    break;
	case 3:
	    what = "AGE(CTIME)";
	    break;
	case 4:
	    what = "AGE(CRTIME)";
	    break;
	default:
	    System.err.println("Unexpected value for agetype!? ("+
				     FileStats.agetype+
				     "), assuming mtime");
	    what = "AGE(MTIME)";
	    break;
	}
	_out.println("");
	_out.println(pad(what, WID)+
			   pad("CUMULATIVE COUNT", WID)+
			   pad("CUMULATIVE TOTAL KB", WID));
	// Unlike the table form, every limit is printed, including the last, which readableAge renders
	// as "MAX" when it is Long.MAX_VALUE.
	for (i = 0; i < all.age_limit.length; i++) {
	    Total t = p.age_bucket[i];
	    _out.println(pad(readableAge(all.age_limit[i]), WID)+
			       pad(t.count, WID)+
			       pad(t.total_kb, WID));
	}
    }

    private void printSizesReadable(Buckets p) {
	int i;
	_out.println("");
	_out.println(pad("FILE SIZE", WID)+
			   pad("CUMULATIVE COUNT", WID)+
			   pad("CUMULATIVE TOTAL KB", WID));
	// Every size limit is printed, the last one included.
	for (i = 0; i < all.size_limit.length; i++) {
	    Total t = p.size_bucket[i];
	    _out.println(pad(readableSize(all.size_limit[i]), WID)+
			       pad(t.count, WID)+
			       pad(t.total_kb, WID));
	}
    }


    // print results in HTML
    void printResultsHTML() {
	// Same content as the other printers, written as HTML headings and tables.
	_out.println("<H1>File statistics summary</H1>");
	_out.println("<br>VOLUME="+_vol);
	_out.println("<br>SNAPSHOT="+_snapshot);
	_out.println("<br>INODES="+inodesRead);
	_out.println("<br>COUNTED_INODES="+totalCount);
	_out.println("<br>TOTAL_BYTES="+totalSize);
	_out.println("<br>TOTAL_KB="+
			   totalWaflBlocks*KB_PER_WAFL_BLOCK);
	if (all.size_limit != null) {
	    printSizesHTML(all);
	}
	if (all.age_limit != null) {
	    printAgesHTML(all);
	}

	_out.println("<p>");
	printTotalsHTML("UID", "COUNT", "TOTAL KB", vuids, new UidConverter());
	_out.println("<p>");
	printTotalsHTML("GID", "COUNT", "TOTAL KB", vgids, new GidConverter());
	if (_qtreetable) {
	    _out.println("<p>");
	    printTotalsHTML("TID", "COUNT", "TOTAL KB", vtids,
				  new TidConverter());
	}
	if (totals_per_user) {
	    Enumeration e = vuids.elements();
	    KeyConverter k = new UidConverter();
	    while (e.hasMoreElements()) {
		Buckets v = (Buckets)e.nextElement();
		v.cumulate();
		String uname = k.convert(v.key, false);
		_out.println("<p>====== UID "+v.key+
				   (uname == null ? "" : " ("+uname+")")+"<br>");
		printAgesHTML(v);
		printSizesHTML(v);
	    }
	}
	if (totals_per_group) {
	    Enumeration e = vgids.elements();
	    KeyConverter k = new GidConverter();
	    while (e.hasMoreElements()) {
		Buckets v = (Buckets)e.nextElement();
		v.cumulate();
		String gname = k.convert(v.key, false);
		_out.println("<p>====== GID "+v.key+
				   (gname == null ? "" : " ("+gname+")")+"<br>");
		printAgesHTML(v);
		printSizesHTML(v);
	    }
	}
    }
    
    private void printSizesHTML(Buckets p) {
	int i;
	_out.println("<p><table>");
	_out.println("<tr><td>FILE SIZE</td>"
			   +"<td>CUMULATIVE COUNT</td>"
			   +"<td>CUMULATIVE TOTAL KB</td></tr>");
	// The loop is bounded by all.size_limit, as in the other size printers.
	for (i = 0; i < all.size_limit.length; i++) {
	    Total t = p.size_bucket[i];
	    _out.println("<tr><td>"+readableSize(all.size_limit[i])+"</td>"
			       + "<td>"+t.count+"</td>"
			       + "<td>"+t.total_kb+"</td>"
			       + "</tr>");
	}
	_out.println("</table>");
    }

    private void printAgesHTML(Buckets p) {
	int i;
	_out.println("<p>");
	String what;
	switch(FileStats.agetype) {
	case 1:
	    what = "AGE(ATIME)";
	    break;
	case 2:
	    what = "AGE(MTIME)";
	    break;
	case 3:
	    what = "AGE(CTIME)";
	    break;
	case 4:
	    what = "AGE(CRTIME)";
	    break;
	default:
	    System.err.println("Unexpected value for agetype!? ("+
				     FileStats.agetype+
				     "), assuming mtime");
	    what = "AGE(MTIME)";
	    break;
	}
	_out.println("<p><table>");
	_out.println("<tr><td>"+what+"</td>"
			   +"<td>CUMULATIVE COUNT</td>"
			   +"<td>CUMULATIVE TOTAL KB</td></tr>");
	for (i = 0; i < all.age_limit.length; i++) {
	    Total t = p.age_bucket[i];
	    _out.println("<tr><td>"+readableAge(all.age_limit[i])+"</td>"
			       + "<td>"+t.count+"</td>"
			       + "<td>"+t.total_kb+"</td>"
			       + "</tr>");
	}
	_out.println("</table>");
    }

    /**
     * Uses the largest unit that fits and appends any remainder in bytes after a plus sign: 1536
     * gives "1K+512", 1048576 gives "1M", 500 gives "500".
     */
    private String readableSize(long size) {
	long quarterbucket = 0;
	long gb = 1024*1024*1024;
	long mb = 1024*1024;
	long kb = 1024;
	String tmp;
	if (size == Long.MAX_VALUE) {
	    tmp = "MAX";
	} else if (size >= gb) {
	    long n = size / gb;
	    quarterbucket = size % gb;
	    tmp = Long.toString(n) + "G";
	} else if (size >= mb) {
	    long n = size / mb;
	    quarterbucket = size % mb;
	    tmp = Long.toString(n) + "M";
	} else if (size >= kb) {
	    long n = size / kb;
	    quarterbucket = size % kb;
	    tmp = Long.toString(n) + "K";
	} else {
	    tmp = Long.toString(size);
	}

	if (quarterbucket != 0) {
	    tmp += "+"+Long.toString(quarterbucket);
	}
	return tmp;
    }

    /**
     * Ages are in seconds: 2592000 gives "30D", 90000 gives "1D+3600", and anything under an hour
     * is a plain number.
     */
    private String readableAge(long age) {
	long quarterbucket = 0;
	String tmp;
	if (age == Long.MAX_VALUE) {
	    tmp = "MAX";
	} else if (age >= ONE_DAY) {
	    long n = age / ONE_DAY;
	    quarterbucket = age % ONE_DAY;
	    tmp = Long.toString(n) + "D";
	} else if (age >= ONE_HOUR) {
	    long n = age / ONE_HOUR;
	    quarterbucket = age % ONE_HOUR;
	    tmp = Long.toString(n) + "H";
	} else {
	    tmp = Long.toString(age);
	}
	if (quarterbucket != 0) {
	    tmp = tmp + "+" + Long.toString(quarterbucket);
	}
	return tmp;
    }


    // sort uids (or gids) from largest to smallest
    private Vector sortTotals(Hashtable tab){
	Vector v = new Vector();
	Enumeration e = tab.keys();
	while(e.hasMoreElements()){
	    Long k = (Long) e.nextElement();
	    Buckets t = (Buckets) tab.get(k);
	    // Stores the key in the Buckets itself, so the sorted vector can later be printed without
	    // the table.
	    t.key = k;
	    boolean assigned = false;
	    int pos = 0;
	    Enumeration ev = v.elements();
	    while(ev.hasMoreElements()){
		Buckets tcrt = (Buckets) ev.nextElement();
		if(t.allbuckets.total_kb > tcrt.allbuckets.total_kb){
		    v.insertElementAt(t, pos);
		    assigned = true;
		    break;
		}
		pos ++;
	    }
	    if (!assigned){
		v.addElement(t);
	    }
	}
	return v;
    }

    // print a list of uids or gids as an HTML table
    private void printTotalsHTML(String u, String c, String t,
				       Vector v, KeyConverter k) {

	_out.println("<table><tr><td>"+u+"</td>"
			   +"<td>"+c+"</td>"
			   +"<td>"+t+"</td></tr>");
	Enumeration e = v.elements();
	while(e.hasMoreElements()){
	    Buckets c1 = (Buckets) e.nextElement();
	    _out.println("<tr><td>"+k.convert(c1.key)+"</td>"
			       +"<td>"+c1.allbuckets.count+"</td>"
			       +"<td>"+c1.allbuckets.total_kb+"</td>"
			       +"</tr>");
	}
	_out.println("</table>");
    }

    private String pad(long o, int width) {
	return pad(Long.toString(o), width);
    }
    private String pad(Long o, int width) {
	return pad(o.toString(), width);
    }
    /**
     * Pads with spaces on the right up to width, so "UID" at 20 gets 17 spaces; longer strings are
     * returned whole, not cut.
     */
    private String pad(String o, int width) {
	StringBuffer padding = new StringBuffer();
	int i = o.length();
	while (i++ < width) {
	    padding.append(' ');
	}
	return (o + padding.toString());
    }


    void processOneInode(InodeFile inodes) throws
	ScannerException 
    {
	// Are we interested?
	if (_select != null) {
	    Value v = _select.evaluate(inodes);
	    // The select result must be a number, and nonzero means the inode is counted; any other
	    // type aborts the whole scan.
	    if (v.type != Value.NUMBER) {
		throw new ScannerException("Select expression is of the wrong type!");
	    } else {
		boolean interested;
		interested = (v.l != 0);
		if (!interested) {
		    return;
		}
	    }
	}

	long size = inodes.currentSize();
	long blkcnt = inodes.currentBlkcnt();
	
	if (FileStats.printinodes) {
	    // inodesRead was already bumped in run, so subtracting one gives the zero-based index of
	    // this inode.
	    _out.println("i=" + (inodesRead-1) + " " +
			       "tid=" + inodes.currentTid() + " " +
			       "type=" + inodes.currentType() + " " +
			       "perm=" + inodes.currentPerm() + " " +
			       "flags=" + inodes.currentFlags() + " " +
			       "nlink=" + inodes.currentNlink() + " " +
			       "uid=" + inodes.currentUid() + " " +
			       "gid=" + inodes.currentGid() + " " +
			       "size=" + size + " " + 
			       "blkcnt=" + blkcnt + " " + 
			       "gen=" + inodes.currentGen() + " " +
			       "atime=" + inodes.currentAtime_seconds() + " " + 
			       "mtime=" + inodes.currentMtime_seconds() + " " + 
			       "ctime=" + inodes.currentCtime_seconds() + " " + 
			       "crtime=" + inodes.currentCrtime_seconds() + " " +
			       "xinode=" + inodes.currentXinode());
	}
	totalCount ++;
	totalSize += size;
	totalDoubleSize += size;
	totalWaflBlocks += blkcnt;
	// KB comes from the block count, not from the byte size, so TOTAL_BYTES and TOTAL_KB can
	// differ; 3 blocks give 12 KB whatever the size.
	long size_kb = blkcnt*KB_PER_WAFL_BLOCK;

	// size buckets
	if (all.size_limit != null) {
	    if (_dynosize) {
		all.add_size_dyno(size, size_kb);
	    } else {
		all.add_size(size, size_kb);
	    }
	}
	// Stays -1 when no age limits are set, and that keeps per-user and per-group buckets from
	// being filled.
	long age = -1;
	// age buckets
	if(all.age_limit != null) {
	    long when;
	    switch (FileStats.agetype) {
	    case 1:
		when = inodes.currentAtime_seconds();
		break;
	    case 2:
		when = inodes.currentMtime_seconds();
		break;
	    case 3:
		when = inodes.currentCtime_seconds();
		break;
	    case 4:
		when = inodes.currentCrtime_seconds();
		break;
	    default:
		if (_warned == false) {
		    System.err.println("Unexpected value for agetype!? "+
					     "("+FileStats.agetype+
					     "), assuming mtime");
		    _warned = true;
		}
		when = inodes.currentMtime_seconds();		
		break;
	    }
	    // A timestamp later than now gives a negative age: it still goes into the overall age
	    // buckets, but the per-user and per-group checks below skip it.
	    age = now - when;
	    all.add_age(age, size_kb);
	}

	// per-UID totals
	Long i = new Long(inodes.currentUid());
	Buckets v = (Buckets) uids.get(i);
	if (v == null) {
	    v = new Buckets(all);
	    uids.put(i, v);
	}
	v.allbuckets.count++;
	v.allbuckets.total_kb += size_kb;
	if (totals_per_user && age >= 0) {
	    v.add_age(age, size_kb);
	    v.add_size(size, size_kb);
	}

	// per-GID totals
	i = new Long(inodes.currentGid());
	Buckets g = (Buckets) gids.get(i);
	if (g == null) {
	    g = new Buckets(all);
	    gids.put(i, g);
	}
	g.allbuckets.count++;
	g.allbuckets.total_kb += size_kb;
	if (totals_per_group && age >= 0) {
	    g.add_age(age, size_kb);
	    g.add_size(size, size_kb);
	}

	// per-qtree totals
	if (tids != null) {
	    i = new Long(inodes.currentTid());
	    Buckets t = (Buckets) tids.get(i);
	    if (t == null) {
		t = new Buckets(all);
		tids.put(i, t);
	    }
	    t.allbuckets.count++;
	    t.allbuckets.total_kb += size_kb;
	}
    }
}
