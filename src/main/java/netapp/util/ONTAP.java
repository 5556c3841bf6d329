package netapp.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Vector;

/**
 * Static gateway to native appliance calls, plus helpers that run shell commands over rsh on the
 * loopback address. It cannot be instantiated.
 */
public final class ONTAP {

	private ONTAP() {}

    //
    // Security Manager check method
    //

    public static void system(String cmd) throws IllegalArgumentException {
	// The exec check runs before the native call, so an installed SecurityManager can veto the
	// command string. With no manager installed, nothing is checked.
	SecurityManager sm = System.getSecurityManager();
	if (sm != null) sm.checkExec(cmd);
	// The command goes in slot 0 of a two-element array, and slot 1 stays null.
	String[] cmds = new String[2];
	cmds[0] = cmd;
	cmd_exec(cmds, null, null, null);
    }

    public static void system(String[] cmds) throws IllegalArgumentException {
	SecurityManager sm = System.getSecurityManager();
	// Only cmds[0] is checked. An empty array throws ArrayIndexOutOfBoundsException before
	// anything runs.
	if (sm != null) sm.checkExec(cmds[0]);
	cmd_exec(cmds, null, null, null);
    }

    //----------------------------------------------------------------
    //
    // Add a capability to give output of system ops to anyone who asks
    //
    //----------------------------------------------------------------

    public static String systemGrab(String cmd, Credentials creds)throws IllegalArgumentException {
	// ACCESSTYPE_RSH is 2, the same value as SH_PRIV_ADMIN, so getPrivString maps it to "admin"
	// and the command runs after "priv set -q admin".
	return systemGrab(cmd, ACCESSTYPE_RSH, creds);
    }

    /**
     * Runs cmd through rsh on localHost port 514 and returns stderr, then stdout, each ending in a
     * newline. A connection failure comes back as text rather than an exception. An access value
     * that getPrivString does not know sends cmd without a priv prefix.
     */
    public static String systemGrab(String cmd, int access, Credentials creds)throws IllegalArgumentException {
        String tmp = cmd;
	String out = new String("");
	String privStr = getPrivString(access);
	if (null != privStr) {
	    // Example: access 4 with cmd "vol status" becomes "priv set -q advanced ; vol status".
	    tmp = new String( "priv set -q " +privStr + " ; " + cmd );
	}
	// Missing credentials fall back to root, after a LOG_ERR entry.
	if( null == creds ) { 
	    syslog(LOG_ERR, "Credentials are missing. Continuing with root credentials.");
	    creds = new RootCredentials();
	}



	Rcmd rsh = new Rcmd();
	try
	{
	    try
	    {
		rsh.connect(localHost, 514, creds.getUserName(), creds.getPassword(), tmp); 

	    } catch(IOException e) {
		return new String("remote command: " + tmp + " failed with exception: " + e.toString());
	    }

	    String soutData = new String("");
	    String serrData = new String("");

	    // Each readStdout chunk is appended. The loop ends only when a read throws, and that
	    // exception is treated as end of stream, not as a failure.
	    try 
	    {
		// collect stdout data
		while(true == true)
		{

		    byte[] b =  rsh.readStdout();
		    soutData = soutData + new String(b);
		}

	    } catch(IOException e)
	    {
		// collect stderr data
		try
		{
		    // Stderr is drained only after stdout has ended. Its closing IOException is the normal
		    // path to building the result.
		    while(true == true)
		    {
			byte[] b =  rsh.readStderr();
			serrData = serrData + new String(b);
		    }
		} catch (IOException e1)
		{ 
		    // Stderr comes first. An empty part is skipped, so a command with no output returns
		    // "".
		    if(serrData.length() > 0)
		    {
			out =  out + serrData;
			if (false == serrData.endsWith("\n"))
			{
			    out = out + "\n";
			}
		    }
		    if(soutData.length() > 0)
		    {
			out = out + soutData;
			if (false == soutData.endsWith("\n"))
			{
			    out = out + "\n";
			}
		    }
		}
	    }
	} finally
	{
	    // Ctrl-C (0x03) is sent before disconnecting so the remote side stops if still running.
	    // Errors here are swallowed so they never replace the value being returned.
	    if( rsh.isConnected() )
	    {
		// send Ctrl-C	
		byte[] ctrlc = { 0x03 };
		try
		{
		    rsh.writeStdin( ctrlc );
		    rsh.disconnect();
		} catch ( IOException ee) {}
	    }
	}

	return out;
    }

    public static String systemGrab(String[] cmds, int access, Credentials creds)throws IllegalArgumentException {
	// quotizeCommand joins the array into one command line.
	String cmd = Utilities.quotizeCommand(cmds);
	return systemGrab( cmd, access, creds);

    }

    public static Result systemGrab(Vector cmd, Credentials creds) throws IllegalArgumentException
    {
	return systemGrab(cmd, ACCESSTYPE_RSH, creds);
    }

    public static Result systemGrab(Vector cmd, int accessType, Credentials creds) throws IllegalArgumentException
    {
	String cmdStr = Utilities.quotizeCommand(cmd);
	// Add 'result -l' to command to get result code
	String biggercmdStr  = cmdStr + " ; result -l";
	String result = systemGrab(biggercmdStr, accessType, creds);
	try {
	    // split it out
	    int markerStart = result.lastIndexOf(RESULT_PREFIX);
	    if(markerStart < 0) 
	    {
		throw new Exception("failed to find " +  RESULT_PREFIX);
	    }
	    int markerEnd = result.length();
	    String markerStr = result.substring(markerStart, markerEnd);
	    String output = result.substring(0,markerStart);
	    int equalsIndex = markerStr.indexOf("=");
	    if( equalsIndex < 0) 
	    {
		throw new Exception("failed to find =");
	    }
	    // Everything after '=' is trimmed and parsed, so "result=3\n" yields 3. Non-numeric text
	    // throws NumberFormatException, which is caught below.
	    String resultCodeString = markerStr.substring(equalsIndex + 1, markerStr.length()).trim();
	    int resultCode = Integer.parseInt(resultCodeString);
	    Result r = new Result( resultCode, output);
	    return r;
	} catch(Exception e) { 
	    // Any failure to find or parse the code yields a failed Result holding the command, the
	    // raw output and the reason.
	    Result r = new Result(false, "no command result code detected" +
			    "\n" + "command: " + biggercmdStr + "\n" +
			    "result: " + result + 
			    "error: " + e.getMessage() );
	    return r;
	}
    }


    //---------------------------------------------------------------

    public static void system(String[] cmds, InputStream stdin, OutputStream stdout, OutputStream stderr, int access) throws IllegalArgumentException {
	// Same exec check as system(String[]); the native call also gets the streams and an access
	// level.
	SecurityManager sm = System.getSecurityManager();
	if (sm != null) sm.checkExec(cmds[0]);
	cmd_exec_priv(cmds, stdin, stdout, stderr, access);
    }

    // -
    // Kills the current console setup
    // -
    public static native void killConsoleSetup();

    // -
    // Sends a string out to the current console
    // -
    public static native void sendConsoleString(String str);
    //
    // Set current time in milliseconds since the epoch 
	//

    public static void setCurrentTimeMillis(long time) {
	// Setting the clock needs SecurityPermission "time", while both adjust methods need "skew".
	SecurityManager sm = System.getSecurityManager();
	if (sm != null) sm.checkSecurityAccess("time");
	setCurrentTimeMillis0(time);
    }

    private static native void setCurrentTimeMillis0(long time);

	//
	// Adjust the system time in milliseconds
	//

	public static void adjustTimeMillis(long time)
	{
		SecurityManager sm = System.getSecurityManager();
		if (sm != null) sm.checkSecurityAccess("skew");
		adjustTimeMillis0(time);
	}

	private static native void adjustTimeMillis0(long time);

	//
	// Adjust the system time in microseconds
	//

	public static void adjustTimeMicros(long time, String log)
	{
		SecurityManager sm = System.getSecurityManager();
		if (sm != null) sm.checkSecurityAccess("skew");
		adjustTimeMicros0(time, log);
	}

	private static native void adjustTimeMicros0(long time, String log);
	
	// Propagate RTC to CFE
	public static void syncToRtcIfCfSlave() {                 
        syncToRtcIfCfSlave0();                                   
	}
                                                                 
	private static native void syncToRtcIfCfSlave0();        

    //
    // Get host id
    //

    public static native String getHostid();

    //
    // Get file system id of given volume
    //

    public static native int getFSid(String volName);

    //
    // Compare given password with filer's root password
    //
    public static native boolean cmpRootPw(String pw);

    //
    // get filer's root password
    //
    public static native String rootPasswd();

    // Get the username and password from registry
    //
    public static native String getNaPwdFromRegistry(String username, int appType);
     
    public static native String ndmpMD5RegPassword(String username);

    public static native boolean cmpNonRootMd5Digest(byte[] res, byte[] pw, String userName);

    //
    // Check ndmp access
    //
    public static native boolean checkNdmpAccess(Socket so);

    //
    // Authenticate over in a secure application
    //

    public static native int naaAuthAppUser(String userName, String userPw, int appType);

    //
    // Generic network access check for apps
    //

    public static boolean checkNetworkAccess(Socket so, int type)
    {
	return checkNetworkAccess0( so, type );
    }

    public static native boolean checkNetworkAccess0(Socket so, int type);

    //
    // Compare 2 MD5 digests
    //

    public static native boolean cmpMd5Digest(byte[] res, byte[] pw);

    //
    // Result code constants
    //

    public static final int NAA_ADMIN_PERMISSION = 1023;	
    public static final int NAA_SUCCESS = 0;	
    public static final int NAA_USER_NOT_AUTHENTICATED = 1;	    
    public static final int NAA_NO_PERMISSION = 2;
    public static final int NAA_USER_EXISTS = 3;   //add user     
    public static final int NAA_INVALID_USERNAME = 4;    
    public static final int NAA_INVALID_PASSWD = 5;
    public static final int NAA_INVALID_USERINFO = 6;   //add user
    public static final int NAA_REGISTRY_OP_FAILED = 7;
    public static final int NAA_ROOT_DELETE_NOT_ALLOWED = 8;
    public static final int NAA_USER_DOES_NOT_EXIST = 9;
    public static final int NAA_INVALID_REG_ENTRY = 10;

    //
    // Remote access constants
    //

    public static final int ACCESSTYPE_UNKNOWN = 0;
    public static final int ACCESSTYPE_TELNET = 1;
    public static final int ACCESSTYPE_RSH = 2;
    public static final int ACCESSTYPE_HTTP = 3;
    public static final int ACCESSTYPE_SNMP = 4;
    public static final int ACCESSTYPE_SSL = 5;
    public static final int ACCESSTYPE_SSH = 6;

    public static final String localHost = "127.0.0.1";

    // Marker preceding the command result code in the output
    private static final String RESULT_PREFIX = "result=";

    // Privilege types - used for system command calls
    public static final int SH_PRIV_NONE = 1;
    public static final int SH_PRIV_ADMIN = 2;
    public static final int SH_PRIV_ADVANCED = 4;
    public static final int SH_PRIV_SERVICE = 8;
    public static final int SH_PRIV_DIAG = 16;
    public static final int SH_PRIV_TEST = 32;
    public static final int SH_PRIV_UNUSED = 64;

    public static final String SH_PRIV_NONE_STRING = "none";
    public static final String SH_PRIV_ADMIN_STRING = "admin";
    public static final String SH_PRIV_ADVANCED_STRING = "advanced";
    public static final String SH_PRIV_SERVICE_STRING = "service";
    public static final String SH_PRIV_DIAG_STRING = "diag";
    public static final String SH_PRIV_TEST_STRING = "test";
    public static final String SH_PRIV_UNUSED_STRING = "unused";

    /**
     * Alias for advanced, so getPrivString(SH_PRIV_SECRET) returns "advanced".
     */
    public static final int SH_PRIV_SECRET = SH_PRIV_ADVANCED;
    


    /**
     * Maps a single privilege bit to its "priv set" name. Combined bits, 0, or any other value
     * return null, meaning no priv prefix. ACCESSTYPE values 1, 2 and 4 coincide with NONE, ADMIN
     * and ADVANCED.
     */
    public static final String getPrivString(int access)
    {
	String priv = null;
	switch(access)
	{
	    case SH_PRIV_NONE:
		priv = SH_PRIV_NONE_STRING;
		break;
	    case SH_PRIV_ADMIN:
		priv = SH_PRIV_ADMIN_STRING;
		break;
	    case SH_PRIV_ADVANCED:
		priv = SH_PRIV_ADVANCED_STRING;
		break;
	    case SH_PRIV_SERVICE: 
		priv = SH_PRIV_SERVICE_STRING;
		break;
	    case SH_PRIV_DIAG:
		priv = SH_PRIV_DIAG_STRING;
		break;
	    case SH_PRIV_TEST:
		priv = SH_PRIV_TEST_STRING;
		break;
	    case SH_PRIV_UNUSED:
		priv = SH_PRIV_UNUSED_STRING;
		break;
	    default:
		priv = null;
		break;
	}

	return priv;
    }

    /**
     * Inverse of getPrivString, except that null, "none" and any unknown name all return
     * SH_PRIV_NONE.
     */
    public static final int getPrivValue(String priv)
    {
	if (SH_PRIV_ADMIN_STRING.equals(priv))
	    return SH_PRIV_ADMIN;
	if (SH_PRIV_ADVANCED_STRING.equals(priv))
	    return SH_PRIV_ADVANCED;
	if (SH_PRIV_SERVICE_STRING.equals(priv))
	    return SH_PRIV_SERVICE;
	if (SH_PRIV_DIAG_STRING.equals(priv))
	    return SH_PRIV_DIAG;
	if (SH_PRIV_TEST_STRING.equals(priv))
	    return SH_PRIV_TEST;
	if (SH_PRIV_UNUSED_STRING.equals(priv))
	    return SH_PRIV_UNUSED;
	else
	    return SH_PRIV_NONE;
    }



    private static native void cmd_exec(String[] cmds, InputStream stdin, OutputStream stdout, OutputStream stderr);
    private static native void cmd_exec_priv(String[] cmds, InputStream stdin, OutputStream stdout, OutputStream stderr, int access);


    // Syslog logging levels
    public static final int LOG_EMERG = 0;
    public static final int LOG_ALERT = 1;
    public static final int LOG_CRIT = 2;
    public static final int LOG_ERR = 3;
    public static final int LOG_WARNING = 4;
    public static final int LOG_NOTICE = 5;
    public static final int LOG_INFO = 6;
    public static final int LOG_DEBUG = 7;
    /**
     * LOG_INFO_2 is -1, outside the 0..7 range of the other levels.
     */
    public static final int LOG_INFO_2 = -1;

    public static final void syslog(int level, String str) 
    {
	// The calling thread's name is sent as the sender.
	syslog_(Thread.currentThread().getName(), level, str);
    }

    private static native void syslog_(String sender, int level, String str);

    public static final int APPL_UNKNOWN = 0;
    public static final int APPL_FILER = 1;
    public static final int APPL_NETCACHE = 2;

    // returns the appliance class
    private static native int GetApplianceType();
    public static int getAppliance()
    {
	// The native value is shifted by one: native 0 reports APPL_FILER, 1 reports APPL_NETCACHE,
	// and only -1 gives APPL_UNKNOWN.
	return (GetApplianceType() + 1);
    }


        public static native void waitForBoot();

          

          // hostname from the registry
         public static String getHostName() throws IOException {
               return Registry.get(REG_HOSTNAME_KEY);
         }



         static final public String REG_HOSTNAME_KEY = "options.system.hostname";


	public static boolean IsSocketWedged(Socket so) 
	{
		// A null socket counts as wedged.
		return (so != null) ? IsSocketWedged1(so) : true;
	}

	public static native boolean IsSocketWedged1(Socket so);

    //
    // Is the kernel a debug kernel?
    //

        public static native boolean isDebugKernel();
        public static native boolean isSimulator();
        public static native boolean isCf();
        public static native boolean isCfMaster();
        public static boolean isCfSlave() {
          return isCfSlave0();
        }
        public static native boolean isCfLocalHost();


        private static native boolean isCfSlave0();
        public static native String getLocalHostName();
	
        //------------------------------------------------------------------------
        // Java byte array is Big Endian - need to know if native is big or little
        // endian for network port translation.
        //------------------------------------------------------------------------
        public static boolean isNativeBigEndian()
        {

           String endianStr = "big";
           String s = "sun.cpu.endian";
           // If the property is absent, little endian is assumed, so only the exact value "big"
           // returns true.
           String endianProp = System.getProperty(s, "little");
           if(endianProp.equals(endianStr))
           {
             return true;
           }
           return false;
        }

    public static native String getSnmpValue(String oid);

    public static native boolean checkRshInterrupted();

    public static native boolean waitForRshInterrupt(int pollTime);

  /**
   * Determine the installed version number from the output
   * of the "version" command. This is basically the number
   * between the first occurance of the word "Release" and
   * the first occurance of the text ": ". The words are
   * accompanied by leading/trailing spaces. The version btw
   * the two is trimmed to removed leading/trailing spaces
   *
   * @param cred credential to be used.
   * @return installed version number. if can't find it, returns NULL.
   */
  private static final String TOK_HEAD = " Release ";  // this keyword is accompanied by leading/trailing spaces
  private static final String TOK_TAIL = ": ";
  private static final int LEN_HEAD = TOK_HEAD.length();
  private static final int LEN_TAIL = TOK_TAIL.length();

  /**
   * Example: "X Release 1.2.3: info" returns "1.2.3". The result is null if either token is
   * missing, or if the first ": " in the whole output comes before the end of " Release ".
   */
  public static String getVersionNumber(Credentials cred) {

    String versionInfo = systemGrab("version", cred);

    int posHead, posTail;

    // find the position of " Release "
    posHead = versionInfo.indexOf(TOK_HEAD);

    if (posHead == -1) {
      // system error: can't find the token.
      return null;
    }

    // posHead now points at the first character after " Release ".
    posHead += LEN_HEAD;  // plus length of the token

    // find the position of ": "
    posTail = versionInfo.indexOf(TOK_TAIL);

    if (posTail == -1 || posHead >= posTail) {
      // system error: can't find the token(s).
      return null;
    }

    // return the trimmed result
    return versionInfo.substring(posHead, posTail).trim();
  }

  //------------------------------------------------------------------------
  // Testing utilities
  //------------------------------------------------------------------------

    public static void main(String[] args)
    {
    	// Manual check only; it sends a real command as root and prints the Result.
    	Vector cmds = new Vector();
    	cmds.add("lun");
    	cmds.add("create");
    	cmds.add("-s");
    	cmds.add("2m");
    	cmds.add("/vol/vol0");
    	Result res = systemGrab(cmds, new RootCredentials());
    	System.out.print(res);
    }

}
