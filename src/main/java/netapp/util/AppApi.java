package netapp.util;

import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;

/** 
 * This class is used for high-level Api access from an Application;
 * i.e. an Application wants to invoke various Base APIs without using
 * the java.net.URL class.
 *
 * It is usually instantiated with AppApi.invoke(...)
 **/

public class AppApi 
{
	/**
	 * The port is static and shared by every call in this JVM.
	 */
	public  static  int     port = 80;
	public  static  boolean debug = false;

	/**
	 * Status codes are strings because they are compared with the "status" value parsed from the
	 * reply text.
	 */
	public  static final String SUCCESS           = "0";
	public  static final String ENCODING_ERROR    = "1";
	public  static final String INVALID_ARGUMENT  = "2";
	public  static final String ACCESS_DENIED     = "3";
	public  static final String OBJECT_ERROR      = "4";
	public  static final String API_ERROR         = "5";
	public  static final String IN_PROGRESS       = "6";

    /** 
     * Invoke calls the realinvoke method (below) using it's default 
     * servlet name "admin"
     *
     *     host                 box we are to run on
     *     user/pass            username/password used to access admin servlet
     *     pairs                the values used to the "Api" param
     *
     * It does not throw an exception, it's result contains error
     */

	public static Pairs invoke (String host, String user, String pass, Pairs pairs)
	{
			return invoke (host, user, pass, pairs, "admin");
	}

    /** 
     * Invoke calls the realinvoke method (below) to do the work
     * but catches any exceptions, returning them in the form of
     * {"status":"5","message":"..."}
     *
     *     host                 box we are to run on
     *     user/pass            username/password used to access the servlet
     *     pairs                the values used to the "Api" param
     *     servletName          name of servlet to access (usually "admin")
     *
     * It does not throw an exception, it's result contains error,
     * and will be a Base API result returned by the Api servlet.
     */

	public static Pairs invoke (String host, String user, String pass, Pairs pairs, String servletName)
	{
		// If realinvoke throws, this empty Pairs carries status 5 and the exception text, so
		// callers check "status" rather than catching.
		Pairs p = new Pairs ();

		try {
			p = realinvoke (host, user, pass, pairs, servletName);
		} catch (IOException e) {
			p.set ("status", API_ERROR);
			p.set ("message", "IOException:" + e);
		} catch (Exception e) {
			// Generically catch all exceptions
			p.set ("status", API_ERROR);
			p.set ("message", "Exception:" + e);
		}

		return p;
	}

    /** 
     * realinvoke does the actual communication or signals
     * the caller of any exception that has occured (like
     * UnknownHost or IOException)
     *
     *     host                 box we are to run on
     *     user/pass            username/password used to access the servlet
     *     pairs                the values used to the "Api" param
     *     servletName          name of servlet to access (usually "admin")
     *
     * realinvoke will connect to the box and issue an http GET on the
     * Api servlet, parsing the returned lines into Pairs.
     */

	private static Pairs realinvoke (String host, String user, String pass, Pairs pairs, String servletName)
		throws IOException
	{
		String method, auth, binary, encoded, line, hdrLines, firstLine;
		byte [] b;
		java.net.Socket sock;
		java.io.PrintStream printStream;
		java.io.DataInputStream dataInputStream;
		Pairs p;
		
		method = "/servlets/netapp.servlets." + servletName + ".Api?" 
			+ pairs.toEncodedString () ;

		// A null password or "NOPASSWORD" sends an empty password, so the credential becomes
		// "user:".
		if (pass == null || pass.equals ("NOPASSWORD"))
			pass = "";
		binary = user + ":" + pass;

		// This getBytes keeps only the low 8 bits of each char, so the credential is sent
		// correctly only for Latin-1 text. For example, "root:" gives 5 bytes.
		b = new byte [binary.length()];
		binary.getBytes (0, b.length, b, 0);
		encoded = Base64.encode (b);
		auth = "Authorization: Basic " + encoded ;

		sock = new java.net.Socket (host, port);

		printStream = new java.io.PrintStream (sock.getOutputStream());

		dataInputStream = new java.io.DataInputStream (sock.getInputStream ());

		// The body loop below reads until end of stream, so it relies on an HTTP/1.0 server
		// closing the connection after the reply.
		method = "GET " + method + " HTTP/1.0";
		if (debug) {
			System.out.println ("method line = " + method);
			// The credential is masked so that debug output never shows it.
			System.out.println ("auth line = Authorization: Basic ****");
		}
		printStream.println (method);
		printStream.println (auth);
		// The empty line ends the request headers. Without it the server keeps waiting for more
		// headers.
		printStream.println ("");

		line = null;
		hdrLines = "";
		firstLine = null;
		// Headers run up to the first empty line. The first line gives the status, and all header
		// lines are kept for the error message.
		while ((line = dataInputStream.readLine ()) != null) {
			if (line.equals (""))
				break;
				
			if (firstLine == null)
				firstLine = line;

			hdrLines = hdrLines + line + "\n";
		}
		if (firstLine == null)
			throw new IOException ("No lines received?");
		handleFirstLine (firstLine, hdrLines);

		p = new Pairs ();
		line = null;
		// Each remaining body line is parsed as CGI-encoded pairs into the same Pairs.
		while ((line = dataInputStream.readLine ()) != null) {
			if (debug)
				System.out.println ("output line = " + line);
			p.addCGIEncodedValues (line);
		}

		return p;
	}

    /** 
     * main is we are using this as an executable application
     *
     *     args[0]              host
     *     args[1]              password
     *     args[2]              api
     *     args[n]              other pairs needed for the api call...
     *
     * The api is either a plain api name or in "obj.action" form,
     * which is split into "obj" and "action" pairs.
     */

	public static void main (String args[])
	{
		String host, password, arg, api;
		Pairs pairs, result;
		boolean showitall = false;
		int index = 0;
		boolean encodeEachLine = true;
		String user = "root";
		String servletName = "admin";

		// Options must come before the positional arguments. -t and -u take the next argument,
		// unknown options are ignored, and -x also turns off -e.
		while (index < args.length && (arg = args [index]).startsWith ("-")) {
			index++;
			if (arg.equals ("-d"))
				debug = true;
			if (arg.equals ("-e"))
				encodeEachLine = false;
			if (arg.equals ("-t") && index < args.length)
				servletName = args [index++];
			if (arg.equals ("-x")) {
				encodeEachLine = false;
				showitall = true;
			}
			if (arg.equals ("-u") && index < args.length)
				user = args [index++];
		}

		// At least three positional arguments (host, password, api) are needed. With exactly two,
		// index 0 >= 0 and usage is printed.
		if (index >= args.length - 2) {
			System.err.println ("Usage: AppApi [-d] {host} {password} {api-name} [{otherpairvalues}]");
			System.exit (1);
		}

		host = args [index++];
		password = args [index++];
		pairs = new Pairs ();

		api = args [index++];
		// The name is split at the first dot only: "a.b.c" gives obj "a" and action "b.c".
		int xi = api.indexOf (".");
		if (xi < 0)
			pairs.set ("api", api);
		else {
			pairs.set ("obj", api.substring (0, xi));
			pairs.set ("action", api.substring (xi + 1));
		}

		for (; index < args.length; index++) {
			if (debug)
				System.out.println ("adding arg to pairs = " + args [index]);
			pairs.addCGIEncodedValues (args [index]);
		}

		if (debug)
			System.out.println ("input pairs = " + pairs);
		result = invoke (host, user, password, pairs, servletName);

		// There are three output modes: encoded (the default), name=value per line (-x), or
		// decoded (-e).
		if (encodeEachLine)
			System.out.println (result.toEncodedString ());
		else if (showitall) {
				for (Enumeration anEnum = result.getNames ();
						anEnum.hasMoreElements (); ) {
					String name = (String) anEnum.nextElement (); 
					String value = result.get (name);
					System.out.println (name + "=" + value);
				}
		} else
			System.out.println (result.toDecodedString ());
	}

	/**
	 * The line must have at least three whitespace-separated tokens, such as "HTTP/1.0 200 OK", or
	 * it is rejected. A non-numeric code becomes -1 and is rejected too. 401 gets its own message,
	 * and any other code except 200 throws with the headers attached.
	 */
	static void handleFirstLine (String line, String rest) throws IOException
	{
		StringTokenizer st;
		int code;
		String word1, word2, word3;
		
		st = new StringTokenizer (line);
		word1 = word2 = word3 = null;
		if (st.hasMoreTokens ())
			word1 = st.nextToken ();	// HTTP
		if (st.hasMoreTokens ())
			word2 = st.nextToken ();	// 200
		if (st.hasMoreTokens ())
			word3 = st.nextToken ();	// OK
		if (word3 == null)
			throw new IOException ("Unable to parse first line? (line=" + line + ")");
			
		try {
			code = Integer.parseInt (word2);
		} catch (Exception e) {
			code = -1;
		}
			
		if (code < 0)
			throw new IOException ("Bad code on first line? (line=" + line + ")");
			
		if (code == 401)
			throw new IOException ("Unauthorized, bad user/passwd");
		else if (code != 200)
			throw new IOException ("Error code (" + code + "), headerLines:" + rest);
	}

}
