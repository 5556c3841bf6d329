package netapp.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.UnknownHostException;
import java.util.zip.CRC32;

/** 
 *
 * upload has two main uses:
 *
 * The first use, as a Java class using AppUpload.upload(...),
 * to upload a file to a remote machine.
 *
 * Second use, as an application where its arguments give the 
 * file to upload, etc.  When used as an app, it writes it
 * output to stdout and does not actually throw an exception
 * to the caller, instead its error is in the output Pairs.
 *
 * As such, the times that "error" is mentioned in this comment
 * refer to the values of the Pairs structure that it returns,
 * having "status" and eventually "message".
 */

public class AppUpload 
{
	public	static	int	port = 80;
	public	static	boolean	debug = false;
	/**
	 * The encoded flag only chooses the output format of main.
	 */
	public	static	boolean	encoded = true;

	public	PrintStream	outStream;

    /** 
     * Calls realupload to do the real work.  It catches any
     * exception that realupload might throw and returns it
     * in the output Pairs.
     */

	public static Pairs upload (String host, String uid, String passwd, 
		String src, String dest)
	{
		// On any Exception, this empty Pairs gets status 5 and the message, so upload never throws
		// for those.
		Pairs p = new Pairs ();

		try {
			p = realupload (host, uid, passwd, src, dest);
		} catch (UnknownHostException e) {
			p.set ("status", AppApi.API_ERROR);
			p.set ("message", "No such host? msg=" + e.getMessage ());
		} catch (IOException e) {
			p.set ("status", AppApi.API_ERROR);
			p.set ("message", "AppUpload IOException: " + e.getMessage ());
		} catch (Exception e) {
			p.set ("status", AppApi.API_ERROR);
			p.set ("message", "AppUpload Exception: " + e.getMessage ());
		}

		return p;
	}

    /** 
     * This contains the actual implementation of the upload.
     *
     * The Upload Servlet must be available on your host.
     *
     *      host            is IP address or host name
     *      uid password    are user/password on that host
     *      sourcefilename  is full name on your machine (old file)
     *      uploadfilename  is full name on target machine (new file)
     */

	private static Pairs realupload (String host, String uid, String passwd, 
		String sourcefilename, String uploadfilename)
		throws UnknownHostException, IOException
	{
			String      inLine, method, auth,  binary, encoded, crcline, contentline;
			byte    b[];
			// This boundary line is sent before and after the file, and its length counts twice in
			// Content-Length.
			String  ENDSTR = "-----------------------------314159265358979323846264338327\r\n";
			java.net.Socket sock;
			java.io.File    sf;
			java.io.DataInputStream dataInputStream;    // used to read stream from client
			FileInputStream fi;
			PrintStream printStream;
			byte    fbuffer[];
			CRC32   crc;
			int     r, kal;
			long    flen;
			Pairs   p;
			String hdrLines, firstLine;		// accumulate HTTP header lines back from filer

		method = "/servlets/netapp.servlets.admin.Upload"; 
		binary = uid + ":" + passwd;

		b = new byte [binary.length()];
		binary.getBytes (0, b.length, b, 0);
		encoded = netapp.util.Base64.encode (b);
		auth = "Authorization: Basic " + encoded ;

		sf = new java.io.File (sourcefilename);
		// The file is checked before any connection is made, so a missing file fails without
		// network traffic.
		if (!sf.exists ()) 
			throw new IOException ("File " + sourcefilename + 
				" doesn't exist!");

		fbuffer = new byte [4096];

		fi = new FileInputStream (sf);
		crc = new CRC32 ();
		// The first pass only computes the CRC32. The file is read again to send it, because the
		// checksum must appear in the part header before the data.
		while ((r = fi.read (fbuffer, 0, fbuffer.length)) > 0)
			crc.update (fbuffer, 0, r);
		fi.close ();

		sock = new java.net.Socket ( host, port );

		printStream = new PrintStream (sock.getOutputStream());

		dataInputStream = new java.io.DataInputStream (sock.getInputStream ());

		// getValue gives the unsigned 32-bit CRC as a long, so it is printed as a non-negative
		// decimal.
		crcline =   "Content-Disposition: form-data; name=\""
			+ uploadfilename + "\"; filename=\"dummy\"; crc32=\""
			+ crc.getValue() + "\""
			+ "\r\n";

		method = "POST " + method + " HTTP/1.0";
		printStream.print (method + "\r\n");
		printStream.print (auth + "\r\n");

		flen = sf.length () ;
		// The declared length is the file size plus two boundary lines, the disposition line, and
		// 6. For example, a 1000-byte file with a 100-char disposition line gives 1000 +
		// 2*ENDSTR.length() + 106.
		flen += 2*ENDSTR.length() + crcline.length () + 6 ;
		contentline = "Content-Length: " + flen ;
		printStream.print (contentline + "\r\n");
		printStream.print ("\r\n");
		// The body order is boundary, disposition line, blank line, file bytes, boundary.
		printStream.print (ENDSTR);
		printStream.print (crcline);
		printStream.print ("\r\n");

		fi = new FileInputStream (sf);
		while ((kal = fi.read (fbuffer, 0, fbuffer.length)) > 0)
			printStream.write (fbuffer, 0, kal);
		fi.close ();

		printStream.print (ENDSTR);

		hdrLines = "";
		firstLine = null;
		while ((inLine = dataInputStream.readLine ()) != null) {
			if (inLine.equals (""))
				break;
				
			if (firstLine == null)
				firstLine = inLine;

			hdrLines = hdrLines + inLine + "\n";
		}
		if (firstLine == null)
			throw new IOException ("No lines received?");
		// This uses the same status-line rules as AppApi, so any reply other than 200 throws and
		// upload turns it into status 5.
		AppApi.handleFirstLine (firstLine, hdrLines);

		p = new Pairs ();
		while ((inLine = dataInputStream.readLine ()) != null) {
			if (debug)
				System.out.println ("line=" + inLine);
			p.addCGIEncodedValues (inLine);
		}

		return p;
	}

	public static void main (String args[]) 
	{
		String host, password, sourcefile, upload;
		Pairs result;
		String arg;
		int index = 0;

		String user = "root";

		// -u takes the next argument as the user name. Other unknown options are ignored.
		while (index < args.length && (arg = args [index]).startsWith ("-")) {
			index++;
			if (arg.equals ("-u"))
				user = args [index++];
			if (arg.equals ("-d"))
				debug = true;
			if (arg.equals ("-e"))
				encoded = false;
		}

		// Four positional arguments are needed: host, password, source file and target name.
		if (index >= args.length - 3) {
			System.err.println ("Usage: AppUpload {host} {password} {zip-filename} {target-filename}");
			System.exit (1);
		}

		host = args [index++];
		password = args [index++];

		sourcefile = args [index++];
		upload = args [index++];
		result = upload (host, user, password, sourcefile, upload);

		if (encoded)
			System.out.println (result.toEncodedString ());
		else
			System.out.println (result.toDecodedString ());
	}
}
