package netapp.servlets.admin.obj;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletRequest;

import netapp.io.waflException;
import netapp.io.waflFile;
import netapp.servlets.admin.RebootThread;
import netapp.servlets.admin.UploadUtil;
import netapp.servlets.util.ApiObject;
import netapp.servlets.util.ApiServlet;
import netapp.util.Base64;
import netapp.util.EtcRc;
import netapp.util.Log;
import netapp.util.ONTAP;
import netapp.util.Pairs;
import netapp.util.UnZipIt;

/** Utility API actions: uploaded files, unpacking, installation, ONTAP commands and file access. */
public class util extends ApiObject {
    private static final String bootdir = "/etc/boot/";
    private static final String AUTHENTICATED_USER = "authenticatedUser";

    /** To invoke gc manually: /api/util/gc */
    public void gcAction() {
	// This only requests a collection from the JVM. The action reports success either way.
	Runtime.getRuntime().gc();
	success();
    }

    /** default 0 seconds delay
     * To invoke reboot: /api/util/reboot
     * with a delay: /api/util/reboot?delay=30
     */
    public void rebootAction() {
	// The thread is created before the delay is parsed. If the delay is invalid, the method
	// returns without starting it.
	RebootThread t = new RebootThread();
	Pairs vars = ApiServlet.parameterPairs(req);
	String delay = (String) vars.get("delay");
	int delayInt = 0;
	if (delay != null) {
	    try {
		delayInt = Integer.parseInt(delay);
	    } catch (NumberFormatException e) {
		error("4", "Unable to parse delay parameter: " + 
		    e.getMessage());
		return;
	    }
	}
	// A delay of zero or below is never passed on, so the thread keeps its own default delay.
	if (delayInt > 0) t.setDelay(delayInt); 
	t.start();
	success();
    }

    /** Download from boot partition to primary software area. */
    public void downloadAction() {
	try {
	    if (Log.isDebugging("apiservlet")) {
		ONTAP.syslog(6, 
		    "Api util.download is executing download");
	    }
	    // Any failure of the download command is swallowed, so this action always reports success.
	    ONTAP.system("download");
	}
	catch (Exception e) {
	    // errors are ignored
	}
	success();
    }

    /** List recently uploaded files.
     * To invoke listuploaded: /api/util/listuploaded
     */
    public void listuploadedAction() {
	UploadUtil u = new UploadUtil();
	// Files that no longer exist are skipped, but nfiles still counts them, so the indices can
	// have gaps. For example, with three uploads where the second is gone, nfiles=3 and only file0
	// and file2 are set.
	String files[] = u.filesUploaded();
	set("nfiles", (Integer.toString(files.length)));
	for (int i = 0; i < files.length; i++) {
	    File f = new File(u.incomingPathOf(files[i]));
	    if (f.exists()) {
		set("file"+i, files[i]);
		set("size"+i, Long.toString(f.length()));
	    }
	}
	success();
    }

    /** turn debugging for apiservlet on or off.
     *
     * e.g. /api/util/debug?enable=true
     */
    public void debugAction() {
	String enable = req.getParameter("enable");
	// A missing enable parameter turns debugging on. Any value except "true" turns it off.
	if (enable != null && !enable.equals("true")) {
	    ApiServlet.debug = false;
	} else {
	    ApiServlet.debug = true;
	}
	success();
    }

    /** ONTAP command execution, synchronous unless a delay is given.
     * To invoke: /api/util/ONTAP?cmd=testfirm,-1&e.g.delay=900&
     */
    public void ONTAPAction(){
	String cmd = req.getParameter("cmd");
	if (cmd == null 
			  || cmd.equals("")) {
	    error("2", "No cmd parameter");
	    return;
	}
	int delayInt = 0;
	try {
	    String delay = req.getParameter("delay");
	    // An unparseable delay falls back to 0, which runs the command synchronously. Any nonzero
	    // delay, even a negative one, goes to the background thread.
	    if (delay != null)     
		delayInt = Integer.parseInt(delay);
	} catch (NumberFormatException e) {
	    // ignore--delayInt set to 0
	}
	try {
	    if (Log.isDebugging("apiservlet")) {
		ONTAP.syslog(6, 
		    "Api util.ONTAP is executing cmd=" + cmd);
	    }
	    int flags = 4;
	    String output;
	    if (delayInt == 0) {
		output = ONTAP.systemGrab(cmd, flags, cred);
	    }
	    else {
		AsynchronousCommandThread act = 
		    new AsynchronousCommandThread(cmd, delayInt, cred);
		act.start();
		// The command has not run yet, so no output can be returned.
		output = ""; 
	    }
	    if (Log.isDebugging("apiservlet")) {
		ONTAP.syslog(6, 
		    "Api util.ONTAP output=" + output);
	    }
	    set("output", output);
	    success();
	}
	catch (IllegalArgumentException e) {
	    error("4", "Exception for cmd="+cmd+" msg="+e.getMessage());
	}
	catch (Exception e) {
	    if (ApiServlet.debug) 
		e.printStackTrace();
	    error("4", "Exception while executing cmd="+cmd+" msg="+
		e.getMessage()+" stacktrace="+
		Log.stacktrace(e));
	}
    }

    /** Unpack a file using UploadUtil. 
     * To invoke unpack: /api/util/unpack?file=/tmp/file51251 
     */
    public void unpackAction() {
	UploadUtil u = new UploadUtil();
	String file = req.getParameter("file");
	if (file == null) {
	    error("2", "No file parameter");
	    return;
	}
	String relativeDir = req.getParameter("relativedir");
	if (relativeDir == null) 
	    relativeDir = "/etc";
	String error = unpackit(u.incomingPathOf(file),outpairs, relativeDir);
	if (error != null) {
	    error(error);
	} else {
	    success();
	}
    }

    /**
     * Returns an error message, or null on success. Only on success is nfound written into
     * outpairs.
     */
    static String unpackit(String path,Pairs outpairs, String relativeDir) {
	int nfiles = 0;
	try {
	    Vector contents = UploadUtil.unzipit(
		path, null,relativeDir); // ignore contents for now
	    nfiles = contents.size();
	} catch (IOException e) {
	    return "IOException while unzipping path=" +
		path + " msg=" + e.getMessage();
	}
	// An archive that yields no entries is treated as a failure.
	if (nfiles == 0) {
	    return "No files found, perhaps the file is not a zip.";
	}
	outpairs.set("nfound", Integer.toString(nfiles));
	return null;
    }

    /** Restore symlinks after download fails during an upgrade */
    private void restoreSymlinks()
    {
	try {
	    // renameTo returns false instead of throwing when a file is missing. Architectures with no
	    // .old file are therefore skipped silently.
	    new File(bootdir+"netapp-x86.old").renameTo(
		new File(bootdir+"netapp-x86"));
	    new File(bootdir+"netapp-alpha.old").renameTo(
		new File(bootdir+"netapp-alpha"));
	    new File(bootdir+"netapp-mips.old").renameTo(
		new File(bootdir+"netapp-mips"));
	} catch (Exception ignore) {
	}
    }

    /** Creates a symlink to the new boot image in the uploaded software package.
     *
     * @param files  a vector of files in the uploaded software package
     */
    private boolean createBootSymlink(java.util.Vector files)
    {
	//
	// Search for the new bootfile in extracted files and issue a symlink to it
	// e.g. /etc/boot/netapp_<version>-alpha 
	//      gets a symlink from /etc/boot/netapp-alpha
	//
	String bootfile = null;
	String bootfile_pattern = "/etc/boot/netapp_";
	for (java.util.Enumeration e = files.elements(); e.hasMoreElements();)
	{
	    String file = (String)e.nextElement();
	    // If several entries match the prefix, the last one wins.
	    if (file.startsWith(bootfile_pattern))
	    {
		bootfile = file;
	    }
	}

	// Even when no boot file is found, this method returns true after restoring the old files. The
	// install goes on to run download.
	if (bootfile == null)
	{
	    //
	    // Unable to extract the new bootfile
	    //
	    restoreSymlinks();     // Move old bootfiles back into place
	} 
	else 
	{
	    // Exactly one suffix can match. Any other ending fails the upgrade.
	    String boot_suffix = null;
	    if (bootfile.endsWith("-x86") ) 
		boot_suffix = "-x86";
	    else if (bootfile.endsWith("-alpha") ) 
		boot_suffix = "-alpha";
	    else if (bootfile.endsWith("-mips") ) 
		boot_suffix = "-mips";
	    
	    if ( boot_suffix == null )
	    {
		// Error: unrecognized bootfile--fail upgrade
		String message = 
		    "Error while searching for new bootfile in the "
		    + "uploaded software package.  "
		    + "Reason: Unrecognized suffix on "
		    + bootfile;
		
		error( message );
		return false;
	    }
	    else
	    {
		// For example, "/etc/boot/netapp_X-alpha" gives the link "/etc/boot/netapp-alpha", whose
		// target is just the last path component, "netapp_X-alpha".
		String boot_symlink = "/etc/boot/netapp" + boot_suffix;
		waflFile f = new waflFile(boot_symlink);
		
		String link_target = 
		    bootfile.substring( bootfile.lastIndexOf("/") + 1 );
		
		try {
		    f.symlink(link_target);
		    
		    ONTAP.syslog(6,
				 "Updated symlink to the new boot image "
				 + bootfile );
		} catch(waflException e) {
		    String message = 
			"Erroring updating symlink to the new boot image "
			+ bootfile 
			+ ". "
			+ "Reason: " + e.getMessage();
		    error( message );
		    ONTAP.syslog(3, message);
		    return false;
		}
	    }
	}

	return true;
    }

    /** Upgrade wrapper for install. 
     *
     * To invoke upgrade: /api/util/upgrade?file=package.zip&relativedir=/etc&
     */
    public void upgradeAction() 
    {
	UploadUtil u = new UploadUtil();
	String path = null;
	String file=req.getParameter("file");
	if (file == null) 
	{
	    error("2", "No file parameter");
	    return;
	}

	String s = req.getParameter("relativedir");
	String relativeDir = "/etc";
	if (s != null) 
	    relativeDir = s;
	
	path = u.incomingPathOf(file);
	
	File upgrade=new File(path);
	if (!upgrade.exists()) 
	{
	    error("No such file: "+path);
	    return;
	}
	
	ONTAP.syslog(6,
		     "Upgrade using "+path+" is beginning.");
	
	//
	// Rename existing boot files
	//
	try 
	{
	    // The current boot names are moved aside before unzipping, so restoreSymlinks can move
	    // them back on any later failure. A missing file does not raise an exception here.
	    new File(bootdir+"netapp-x86").renameTo(
		new File(bootdir+"netapp-x86.old"));
	    new File(bootdir+"netapp-alpha").renameTo(
		new File(bootdir+"netapp-alpha.old"));
	    new File(bootdir+"netapp-mips").renameTo(
		new File(bootdir+"netapp-mips.old"));
	} 
	catch (Exception e) 
	{
	    error("Error installing boot files: "+e.getMessage());
	    return;
	}
	
	// unpack into the directory specified by relativedir parameter
	// (default /etc), then create/modify a symlink to the bootfile
	
	//
	// unzip entire upgrade file
	//
	java.util.Vector files = new java.util.Vector();
	try 
	{
	    files = UploadUtil.unzipit(path, null, relativeDir);
	} 
	catch (IOException e) 
	{
	    ONTAP.syslog(3,
		 "IOException while unzipping upgrade:" + e.getMessage());
	    error("IOException while unzipping: "+e.getMessage());
	    restoreSymlinks();
	    return;
	}
	
	// The unzip result may be null, and null counts as zero files.
	int nfiles = (files == null ? 0 : files.size());
	if (nfiles == 0) 
	{
	    error("No files found, perhaps the file is not a zip.");
	    restoreSymlinks();
	    return;
	}
	
	ONTAP.syslog(6,
	     "Upgrade has unpacked "+nfiles+" files.");
	
	//
	// Search for the new bootfile in extracted files and issue a symlink to it
	// e.g. /etc/boot/netapp_<version>-alpha
	// gets a symlink from /etc/boot/netapp-alpha
	//
	String bootfile = null;
	String bootfile_pattern = "/etc/boot/netapp_";
	for (java.util.Enumeration e = files.elements(); e.hasMoreElements();)
	{
	    String file1 = (String)e.nextElement();
	    if (file1.startsWith(bootfile_pattern))
	    {
		bootfile = file1;
	    }
	}
	
	// When no boot file is found, the old names are restored but the upgrade still reports success
	// with nfound.
	if (bootfile == null)
	{
	    // Unable to extract the new bootfile
	    //
	    restoreSymlinks();     // Move old bootfiles back into place
	} 
	else 
	{
	    String boot_suffix = null;
	    if (bootfile.endsWith("-x86") ) 
		boot_suffix = "-x86";
	    else if (bootfile.endsWith("-alpha") ) 
		boot_suffix = "-alpha";
	    else if (bootfile.endsWith("-mips") ) 
		boot_suffix = "-mips";
	    
	    if ( boot_suffix == null )
	    {
		// Error: unrecognized bootfile--fail upgrade
		String message =
		    "Unrecognized suffix on "
		    + bootfile;
		
		error( message );
		restoreSymlinks();
		return;
	    }
	    else
	    {
		String boot_symlink =
		    "/etc/boot/netapp" + boot_suffix;
		waflFile f = new waflFile(boot_symlink);
		
		String link_target = 
		    bootfile.substring(bootfile.lastIndexOf("/")+1);
		
		ONTAP.syslog(6, 
		    "Upgrade is updating symlink.");
		try {
		    f.symlink(link_target);
		} catch (waflException e) {
		    error("Symlink error: " + e.getMessage());
		    restoreSymlinks();
		    return; 
		}
	    }
	}
	set("nfound",Integer.toString(nfiles));
	success();
    }

    /** Install wrapper for software. 
     *
     * Parameters:
     *   file           uploaded software package (required)
     *   download=true  replace the boot image symlinks and run download
     *   reboot=true    reboot afterwards; rebootdelay and delayextract
     *                  ('|' separated file list) apply to the reboot
     *   productname, productversion  used in log and error messages
     *   relativedir    directory to unpack into (default /etc)
     *   cancel2        cancels the installation and removes the package
     *
     * e.g. /api/util/install?file=package.zip&download=true&
     */
    public void installAction()
    {
	// Input parameters are echoed first, so they appear in the output of error responses too.
	addInputParametersToOutput();
	String path = null;
	String file=req.getParameter("file");
	if (file == null) 
	{
	    error("2", "Missing required parameter: file");
	    return;
	}

	path = UploadUtil.incomingPathOf(file);

	// Only the presence of cancel2 matters, not its value. It is checked before any other work,
	// and it deletes the uploaded package.
	if ( null != req.getParameter("cancel2") ) 
	{
	    // User clicked cancel
	    installCleanup(path);
	    error("Installation is canceled by user.");
	    return;
	}
	
	String s = req.getParameter("download");
	// Only the exact value "true" enables download or reboot.
	boolean download = (s != null && s.equals("true"));      
	s = req.getParameter("reboot");
	boolean doReboot = (s != null && s.equals("true"));      
	
	// multiple products:
	String productname=req.getParameter("productname");
	if (productname == null) productname = "Unknown Product";
	String productversion=req.getParameter("productversion");
	if (productversion == null) productversion="";
	
	int deferredRebootDelay = 0; // no delay--the usual case
	Vector deferredList = new Vector();
	
	// rebootdelay and delayextract are read only when reboot=true. delayextract "a|b" yields
	// ["a","b"]. StringTokenizer skips empty tokens, so "a||b" yields the same list.
	if (doReboot) 
	{
	    // if rebootdelay and delayextract are present, then apply to reboot:
	    s = (String) req.getParameter("rebootdelay");
	    if (s != null) 
	    {
		try {
		    // An unparseable delay stays 0, which means no deferred delay.
		    deferredRebootDelay = Integer.parseInt(s);
		} catch (NumberFormatException e){
		    // ignore: deferredRebootDelay stays zero.
		}
	    }
	    s = req.getParameter("delayextract");
	    if (s != null) 
	    {
		StringTokenizer st = new StringTokenizer(s,"|");
		while (st.hasMoreTokens()) {
		    String fname = st.nextToken();
		    deferredList.addElement(fname);
		}
	    }
	}
	
	if (download || doReboot) 
	{
	    new RebootThread(-1).start(); 
	    ONTAP.system("uptime"); 
	}
	
	String relativeDir = req.getParameter("relativedir");
	if (relativeDir == null)
	    relativeDir = "/etc";
	
	File d = new File(relativeDir);
	// mkdirs returns false when the directory already exists. isDirectory is tested instead, so
	// both the existing and the newly created case pass.
	d.mkdirs();
	if (!d.isDirectory())
	{
	    error("Failed to create directory " + relativeDir);
	    return;
	}
	
	File f = new File(path);
	if ( ! f.exists() ) 
	{
	    error( "Failed to locate the uploaded software package " + 
		   path );
	    return;
	}
	
	ONTAP.syslog(6,
		     "Installation of " + productname + " "+ productversion + 
		     " is beginning.");
	
	//
	// Rename existing boot files
	//
	if ( download )
	{
	    // Renaming happens only for download. That is why every later restoreSymlinks call in this
	    // method is guarded by download.
	    try
	    {
		new File(bootdir+"netapp-x86").renameTo(
		    new File(bootdir+"netapp-x86.old"));
		new File(bootdir+"netapp-alpha").renameTo(
		    new File(bootdir+"netapp-alpha.old"));
		new File(bootdir+"netapp-mips").renameTo(
		    new File(bootdir+"netapp-mips.old"));
	    } 
	    catch (Exception e)
	    {
		installCleanup(path);
		error("Error renaming existing boot files. "
		      + "Reason: " + e.getMessage());
		return;
	    }
	}
    
	// unpack into the directory specified by relativedir parameter
	// (default /etc); files in deferredList are extracted at reboot
	
	//
	// unzip entire installation file
	//

	Vector files = new Vector();
	try 
	{
	    // Entries named in deferredList are handled at reboot. The reboot thread below receives
	    // the same list and the same "webinstall" tag.
	    files = UnZipIt.unzipit( path, true, relativeDir, deferredList, 
		"webinstall"); 
	} 
	catch(IOException e)
	{
	    String message =
		"Error while unzipping software package for " 
		+ productname + " " + productversion + "."
		+ " Reason: " + e.getMessage();

	    ONTAP.syslog(3, message);

	    installCleanup(path);
	    error( message );
	    if (download)
		restoreSymlinks();
	    return;
	}
	
	// A null result counts as zero files.
	int nfiles = (files == null ? 0 : files.size());
	if (nfiles == 0) 
	{
	    installCleanup(path);
	    error( "No files found, perhaps the uploaded file is not a zip.");
	    if (download)
		restoreSymlinks();
	    return;
	}
	
	if (download)
	{
	    // createBootSymlink has already reported its own error. Here the old names are restored
	    // and the package is deleted.
	    if ( createBootSymlink( files ) == false )
	    {
		restoreSymlinks();
		installCleanup(path);
		return;
	    }

	    try 
	    {
		ONTAP.syslog(6,
			     productname + " " + productversion 
			     + " installation is executing download.");
		ONTAP.system("download");
	    }
	    catch(Exception e) 
	    {
		String message =
		    "Error while executing download."
		    + " Reason: " + e.getMessage();
		ONTAP.syslog(3, message);
		installCleanup(path);
		error(message);
		return;
	    }
	}
    
	//
	// Remove the uploaded package
	//
	set("nfound", Integer.toString(nfiles));
	// The package is deleted before the reboot thread starts.
	installCleanup(path);
	

	if (doReboot) 
	{
	    RebootThread th = new RebootThread();
	    // An empty deferred list is not passed to the thread.
	    if (deferredList.size() > 0) 
		th.setFileList(deferredList,"webinstall");
	    
	    if (deferredRebootDelay > 0) 
		th.setDelay(deferredRebootDelay); 
	    
	    th.start();
	} 
	
	ONTAP.syslog(6,
		     productname + " " + productversion 
		     + " has been successfully installed.");
	
	success();
    }

    private void installCleanup( String uploaded_file )
    {
	//
	// Delete uploaded software package
	//
	new File( uploaded_file ).delete();
    }

    /** Add or replace a line in the rc file using EtcRc.setLine.
     *
     * toadd   = records to add (required)
     * replace = regular expression to be replaced (required)
     * after   = passed to setLine (default empty)
     * before  = passed to setLine (default empty)
     * atend   = defaults to true
     * addit   = defaults to true
     *
     * Usage: /api/util/rcline?replace=securitycaps&toadd=(rc securitycaps)
     * or when closing newlines are present in toadd:
     * /api/util/rcline?replace=securitycaps
     * &toadd=(options%20ftpd)%0A(rc%20securitycaps)
     */
    public void rclineAction()
    {
	String toadd = req.getParameter("toadd");
	String replace = req.getParameter("replace");

	String after = req.getParameter("after");
	if (after == null) 
	    after = "";

	String before = req.getParameter("before");
	if (before == null) 
	    before = "";

	String s;
	s = (String) req.getParameter("atend");
	String addit = req.getParameter("addit");
	// atend and addit default to true when absent. Any value other than "true" makes them false.
	boolean doAddit = (addit == null || addit.equals("true")); 

	boolean atEnd= (s == null || s.equals("true"));
	
	// This check runs only after the optional parameters are read. Both toadd and replace must be
	// present, but either may be empty.
	if (toadd == null || replace == null) 
	{
	    error("2", 
		  "Missing one or more parameters, "+
		  "this api requires toadd and replace parameters.");
	    return;
	}
 
	try {
	    EtcRc.setLine(
		toadd, replace,after,before,atEnd,doAddit);
	} catch (Exception ex) {
	    error("Exception in EtcRc.setLine: "+ex.getMessage());
	    return;
	}
	success();
    }

    /** Always succeeds; echoes the input parameters, the authenticated
     * user name from Basic authorization and the confirmMessage parameter.
     * e.g. /api/util/true?confirmMessage=xxxx&status=xxx
     */
    public void trueAction()
    {
	addInputParametersToOutput();
	String authenticatedUser = "";
	try {
	    // get authenticated user
	    String auth = req.getHeader("Authorization");
	    if ((auth != null) && auth.startsWith("Basic ")) {
		// The 6 skips the "Basic " prefix before decoding.
		String userpassEncoded = auth.substring(6,auth.length());
		String userpassDecoded =
		    new String(Base64.decode(userpassEncoded));
		// The decoded text is split at the first colon: "user:pa:ss" gives "user". Text with no
		// colon, or any decode failure, leaves the name empty.
		int n = userpassDecoded.indexOf(':');
		if (n != -1)
		    authenticatedUser = userpassDecoded.substring(0,n);
	    }
	} catch (Exception e) {
	}
	// With no usable Authorization header, this outputs an empty user name.
	outpairs.addCGIEncodedValues(
            AUTHENTICATED_USER+"="+authenticatedUser);
	Pairs pairs = parameterPairs();
	String cm = (String) pairs.get("confirmMessage");
	if (cm != null) {
	    outpairs.set("confirmMessage",cm);
	}
	success();
    }

    /** Return file contents as content parameter.
     *
     * To invoke rdfile: /api/util/rdfile?file=/etc/rc& 
     */
    public void rdfileAction()
    {
	String file = req.getParameter("file");
	if (file == null) 
	{
	    error("2", "Missing required parameter: file");
	    return;
	}  
	StringBuffer contents = new StringBuffer();
	InputStream in;
	try 
	{
	    in = new BufferedInputStream(
		new FileInputStream(file));
	} 
	catch (FileNotFoundException e) 
	{
	    error("4", "No such file: "+file);
	    return;
	}
	
	int c;
	try 
	{
	    // Each byte becomes one char in the range 0 to 255. No charset decoding is applied, unlike
	    // the default-encoding write in wrfile.
	    while ((c=in.read()) >= 0) 
		contents.append((char) c);
	} 
	catch (IOException e) 
	{
	    error("4", "IOException while reading file: "+file);
	    return;
	} 
	catch (OutOfMemoryError e) 
	{
	    error("4", "File is too big to edit: "+file);
	    return;
	} 
	finally
	{
	    // The finally block closes the stream on every path, including the early returns from the
	    // catches above.
	    try {
		in.close();
	    } catch (IOException ignore) {
	    }
	}
	outpairs.set("content", contents.toString());
	addInputParametersToOutput();
	success();
    }

    /** Write to a file, given content parameter.
     *
     * To invoke wrfile: /api/util/wrfile?file=/x&content=xxxx;
     *
     * content is written in the platform default encoding,
     * so multibyte characters are supported.
     */
    public void wrfileAction()
    {
	if (Log.isDebugging("apiservlet")) {
	    System.out.println("/util/wrfile Action, req.params = "+
		ApiServlet.parameterPairs(req));
	}
	String file = req.getParameter("file");
	if (file == null) 
	{
	    error("2", "Missing required parameter: file");
	    return;
	}  
	String content = req.getParameter("content");
	if (content == null) 
	{
	    error("2", "Missing required parameter: content");
	    return;
	}
	OutputStream out;
	try 
	{
	    out = new BufferedOutputStream(new FileOutputStream(file));
	} 
	catch (IOException e) 
	{
	    error("4", "Unable to write file: "+file+
		" msg="+e.getMessage());
	    return;
	}
	// getBytes uses the platform default charset, so a multibyte character becomes several bytes.
	byte[] contentBytes = content.getBytes();
	try 
	{
	    for (int i = 0; i < contentBytes.length; i++)
		out.write(contentBytes[i]);
	} 
	catch (IOException e) 
	{
	    error("4", "IOException while writing file: "+file+
		" msg="+e.getMessage());
	    return;
	}
	try 
	{
	    // Closing flushes the buffered bytes. A close failure is reported because the data may not
	    // have reached the file.
	    out.close();
	} 
	catch (IOException e) 
	{
	    error("4", "IOException while closing file: "+file+
		" msg="+e.getMessage());
	    return;
	}
	
	addInputParametersToOutput();
	success();
    }
}
