/*
 * Runs one FTP control session on its own thread. The constructor reads connection limits from the
 * Registry and starts the thread. run then feeds each command line to the inherited parse, and the
 * handlers below implement login, transfers, listings and file commands. Login state is held in
 * logged_in, askpasswd, guest_homedir and permcheck: USER must come before PASS, and every file
 * command resolves its path through permcheck. Transfers get a data socket from dataconn, either
 * from the pasv listener or by connecting to the PORT address. While copying, they poll the
 * control reader for ABOR and STAT.
 */
package netapp.daemons.ftpd;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import netapp.io.waflException;
import netapp.io.waflFile;
import netapp.util.DirList;
import netapp.util.Login;
import netapp.util.Ls;
import netapp.util.ONTAP;
import netapp.util.Permcheck;
import netapp.util.Registry;

public class Ftpd extends FtpdParser
{
	/**
	 * True only between a successful PASS and logout or a new USER. While it is set, this session
	 * holds one ConnCnt slot, which run's finally block or user gives back.
	 */
	public  boolean		logged_in;

	private Socket			conn;
	/**
	 * Current data socket for a transfer or listing, null between transfers; the transfer paths
	 * close or clear it when they finish.
	 */
	private Socket			data;
	/**
	 * Listener opened by PASV. dataconn accepts one connection from it and then closes it, so each
	 * PASV serves a single transfer.
	 */
	private ServerSocket	pasv;
	private String			user;
	/**
	 * Set by user when a password may follow and cleared by pass on its first call, so each USER
	 * allows one PASS attempt.
	 */
	private boolean			askpasswd;
	/**
	 * Created by pass at login; directory and file commands go through it, and it is cleaned up
	 * when the login ends.
	 */
	private Permcheck		permcheck;
	/**
	 * Set by logout so the command loop in run stops before reading another line.
	 */
	private boolean			closed;
	private String			remotehostname;
	private String			conn_remoteIP;
	private BufferedReader	in;
	/**
	 * input_auth holds the configured style from options.ftpd.auth_style; auth is the style chosen
	 * for the current user, which in mixed mode depends on the form of the name.
	 */
	private int				input_auth, auth;
	/**
	 * When set from options.ftpd.3way.enable, PORT targets and passive data peers may differ from
	 * the control client's address.
	 */
	private boolean			anonenable, allow_3way = false;
	/**
	 * anonhomedir is the chroot for guest logins and anonname an extra accepted anonymous name;
	 * both are reread on every USER.
	 */
	private String			anonhomedir, anonname;
	/**
	 * timeout is the control socket's idle limit in seconds; tcp_window_size sizes the buffers of
	 * active-mode data sockets.
	 */
	private int				timeout, tcp_window_size;

	/**
	 * Byte intervals between ABOR checks: the binary loops check once per 1,000,000 bytes, the
	 * byte-wise ASCII and EBCDIC loops once per 10,000.
	 */
	static final long BIN_ABORT_PERIOD		= 1000000L;
	static final long ASCII_ABORT_PERIOD	= 10000L;
	/**
	 * Size of the copy buffers and of the buffered streams wrapped around files and sockets.
	 */
	static final int  BUFFER_SIZE			= 32768;

	/**
	 * Values for input_auth and auth; mixed appears only in input_auth, since user resolves it to
	 * UNIX or NTLM.
	 */
	final int AUTH_UNIX		= 0;
	final int AUTH_NTLM		= 1;
	final int AUTH_MIXED	= 2;
	/**
	 * Modes from options.ftpd.dir.restriction: none, homedir, or any other value, which pass
	 * treats as a directory path.
	 */
	final int DIR_NONE		= 0;
	final int DIR_HOMEDIR	= 1;
	final int DIR_SPECIAL	= 2;

	/**
	 * Reason text of the last transfer dropped because the control connection died; statcmd prints
	 * it once and clears it.
	 */
	private String transfer_stat;
	/**
	 * Path remembered by RNFR for the following RNTO.
	 */
	private String fromname;

	/**
	 * Reads three Registry options, rewrites malformed ones to their defaults, sets the shared
	 * ConnCnt limits and starts the session thread. If a Registry read throws, the constructor
	 * returns before start, so run never executes for this connection.
	 */
	public Ftpd(Logger cmdlogwriter, Logger xferlogwriter, int pid, Socket conn)
		throws IOException
	{
		String value;
		int max_connections = 400; // default
		int threshold = 75; // default

		// The session begins in ASCII type and non-print form, the FTP defaults.
		cmd_type = 'A';
		cmd_form = 'F';

		// Autoflush is on, so the println at the end of each reply sends it at once.
		out    = new PrintWriter(conn.getOutputStream(), true);
		config = new Ftpaccess();
		this.pid = pid;
		this.conn = conn;
		this.cmdlogwriter = cmdlogwriter;
		this.xferlogwriter = xferlogwriter;
		transfer_stat = null;
		// IP of the control peer. PORT targets and passive data peers are compared with it when
		// three-way transfers are off.
		conn_remoteIP = this.conn.getInetAddress().getHostAddress();

		try {
			boolean error;

			error = false;
			// The accepted range is 0 to 800. A missing, empty, non-numeric or out-of-range value
			// is replaced by 400, both here and in the Registry.
			value = Registry.get("options.ftpd.max_connections");

			if (value == null || value.length() <= 0) {
				error = true;
			}
			if (!error) {
				try {
					max_connections = Integer.parseInt(value);
					if ((max_connections < 0) || (max_connections > 800)) {
						throw new NumberFormatException();
					}
				} catch (NumberFormatException e) {
					error = true;
				}
			}
			if (error) {
				max_connections = 400;
				ONTAP.syslog(3,  "reset option ftpd.max_connections to default value: 400");
				Registry.set("options.ftpd.max_connections", new String("400"));
			}
		} catch (IOException e) {
			ONTAP.syslog(4, "Unexpected error getting default.options.ftpd.max_connections:" + e.getMessage());
			return;
		}

		ConnCnt.SetMaxConnection(max_connections);

		try {
			boolean error;

			error = false;
			value = Registry.get("options.ftpd.max_connections_threshold");

			if (value == null || value.length() <= 0) {
				error = true;
			}
			if (!error) {
				try {
					// The option is written as a percentage. Its last character is dropped before
					// parsing, so '80%' gives 80, and only 1 to 99 passes the range test.
					threshold = Integer.parseInt(value.substring(0, value.length() - 1));

					if ((threshold < 1) || (threshold > 99)) {
						throw new NumberFormatException();
					}
				} catch (NumberFormatException e) {
					error = true;
				}
			}
			if (error) {
				ONTAP.syslog(3, "reset option ftpd.max_connections_threshold to default value: 75%");
				Registry.set("options.ftpd.max_connections_threshold", new String("75%"));
			}
		} catch (IOException e) {
			ONTAP.syslog(4, "Unexpected error getting default.options.ftpd.max_connections_threshold:" + e.getMessage());
			return;
		}

		ConnCnt.SetMaxConnectionThreshold(threshold);

		try {
			// Three-way transfers are enabled only when the option reads exactly 'on'.
			value = Registry.get("options.ftpd.3way.enable");

			if (value.equals("on")) {
				allow_3way = true;
			}
		} catch (IOException e) {
			ONTAP.syslog(4, "Unexpected error getting options.ftpd.3way.enable:" + e.getMessage());
			return;
		}

		// The thread starts only after all options are read, so run sees the final allow_3way and
		// connection limits.
		start();
	}

	/**
	 * Serves the control connection until logout sets closed, the stream ends, the idle timeout
	 * expires or an I/O error occurs. It then releases the login slot and the sockets.
	 */
	public void run()
	{
		String cmdstr;

		// Refuses the session with 421 before any greeting when ConnCnt reports the limit reached.
		// No slot is held at this point, since slots are taken only at login.
		if (ConnCnt.AtMaxConn()) {
			try {
				reply(421, "Connection closed: too many users.");
				conn.close();
			} catch (IOException e) {
				ONTAP.syslog(3, "Unexpected IOException while closing connection: " + e.getMessage());
			}
			return;
		}

		setName("FTP Server Thread");
		reply(220, "netapp ftp server");
		closed = false;

		// Resolved once; the transfer log entries use this name.
		remotehostname = conn.getInetAddress().getHostName();

		try {
			boolean done = false;
			int mult = 0;

			done = false;
			// The idle timeout carries a unit suffix: '15m' gives 15 × 60 = 900 seconds and '2h'
			// gives 7200. Zero is kept. Any other value outside 300 to 43200 seconds, a missing or
			// unknown suffix, or a bad number resets it to 900s.
			cmdstr = Registry.get("options.ftpd.idle_timeout");

			if (cmdstr != null && cmdstr.length() > 0) {
				switch (cmdstr.charAt(cmdstr.length() - 1)) {
				case 's':
				case 'S':
					mult = 1;
					break;
				case 'h':
				case 'H':
					mult = 3600;
					break;
				case 'm':
				case 'M':
					mult = 60;
					break;
				default:
					done = true;
					break;
				}
			} else {
				done = true;
			}
			if (!done) {
				try {
					timeout = Integer.parseInt(cmdstr.substring(0, cmdstr.length() - 1)) * mult;

					if (timeout != 0 && (timeout < 300 || timeout > 43200)) {
						throw new NumberFormatException();
					}
				} catch (NumberFormatException e) {
					done = true;
				}
			}
			if (done) {
				timeout = 900;
				ONTAP.syslog(3, "reset option ftpd.idle_timeout to: 900s");
				Registry.set("options.ftpd.idle_timeout", new String("900s"));
			}
		} catch (IOException e) {
			ONTAP.syslog(4, "Unexpected error getting options.ftpd.idle_timeout:" + e.getMessage());
		}

		try {
			// setSoTimeout takes milliseconds, and 0 means reads never time out, so a configured 0
			// disables the idle limit.
			conn.setSoTimeout(timeout * 1000);
			in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

			// Each line goes to parse. When parse reports PORT, the target is checked here against
			// conn_remoteIP, and a rejected target clears use_PORT_addr so that dataconn will not
			// connect to it.
			while (!closed && ((cmdstr = in.readLine()) != null)) {
				if (parse(cmdstr).equals("PORT")) {
					if (!allow_3way && !PORT_addr.equals(conn_remoteIP)) {
						reply(500, "Invalid PORT command.");
						use_PORT_addr = false;
					} else {
						reply(200, "PORT command successful");
					}
				}
			}
			cmdlogwriter.flush();
			xferlogwriter.flush();
		} catch (SocketException e) {
			// Socket closed by peer or shutdown.
		} catch (InterruptedIOException e) {
			// A read blocked past the socket timeout throws SocketTimeoutException, which is an
			// InterruptedIOException, so an idle client gets this 421 before the socket closes.
			reply(421, "Timeout (" + timeout + " seconds): closing control connection.");
		} catch (IOException e) {
			ONTAP.syslog(3, "Unexpected IOException while creating BufferedReader: " + e.getMessage());
			reply(421, "Server is busy, retry after 15 seconds. Closing control connection now.");
		} finally {
			try {
				// The slot and permcheck exist only after a successful login, so they are released
				// only when logged_in is set; this balances the increment in pass.
				if (logged_in) {
					ConnCnt.ConnCntDecrement();
					permcheck.cleanUp();
				}
				conn.close();
				conn = null;
				if (pasv != null) {
					pasv.close();
					pasv = null;
				}
			} catch (IOException e) {
				ONTAP.syslog(3, "Unexpected IOException while closing connection during the finalization: " + e.getMessage());
			}
		}
	}

	/**
	 * Guard for commands that need a login: it replies 530 and throws, so the throw unwinds out of
	 * the caller before any permcheck use.
	 */
	void check_login() throws ParseException
	{
		if (!logged_in) {
			reply(530, "Please login with USER and PASS.");
			throw(new ParseException("not logged in", 0));
		}
	}

	/**
	 * Turns a failed syntax test into a 500 reply that quotes params, plus a ParseException that
	 * ends processing of the command.
	 */
	void syntax(boolean b) throws ParseException
	{
		if (!b) {
			reply(500, "'" + params + "': Command not understood.");
			throw(new ParseException("ftp syntax error", 0));
		}
	}

	/**
	 * Throws unless f is a regular file, so RETR, SIZE and MDTM refuse directories and special
	 * files with the 550 their callers send.
	 */
	private void check_plain(waflFile f, String filename)
		throws IOException
	{
		if (f.isSpecial() || !f.isFile()) {
			throw(new IOException("not a plain file"));
		}
	}

	/**
	 * Suffix for the 150 reply, for example ' (1024 bytes)' for a 1024-byte file.
	 */
	private String connmsg(File f)
	{
		return " (" + f.length() + " bytes)";
	}

	/**
	 * Opens the data connection for one transfer and sends the 150 reply. It returns false only
	 * after a 425 or 426 reply has already gone out, so callers simply return. Passive mode is
	 * used unless a PORT address is pending.
	 */
	private boolean dataconn(String name, String msg)
	{
		boolean error = false;

		try {
			// Any socket left from an earlier transfer is closed first, so at most one data
			// connection exists.
			if (data != null) {
				data.close();
			}
			if (!use_PORT_addr) {
				if (pasv != null) {
					// accept waits in 5-second slices. Each timeout lets the loop confirm the
					// control connection is alive and answer STAT while the client has not yet
					// connected.
					pasv.setSoTimeout(5000);
					for (;;) {
						try {
							data = pasv.accept();
							// With three-way transfers off, a data peer whose address differs from
							// the control client is dropped and refused.
							if (!allow_3way && !data.getInetAddress().getHostAddress().equals(conn_remoteIP)) {
								data.close();
								data = null;
								reply(425, "Can't build data connection: Connection refused.");
								return false;
							}
						}
						catch (InterruptedIOException e) {
							// A dead control connection ends the wait with ConnException, which is
							// reported below as 426.
							if (ONTAP.IsSocketWedged(conn)) {
								pasv.close();
								pasv = null;
								throw(new ConnException("Control connection closed"));
							}
							String stat_fields;
							if ((stat_fields = checkStat()) != null) {
								if (stat_fields.charAt(0) == ' ') {
									statcmd();
								} else {
									statfile(stat_fields);
								}
							}
							continue;
						}
						break;
					}
					// The listener is closed after one accepted connection, so the client must
					// send PASV again for the next transfer.
					pasv.close();
					pasv = null;
				} else {
					reply(425, "Can't build data connection: Connection refused.");
					return false;
				}
			} else {
				// Active mode: the server connects out to the address and port taken from PORT.
				data = new Socket(PORT_addr, PORT_port);

				try {
					boolean done = true;
					String value;

					done = true;
					// The window size is parsed whole, with no unit suffix. Values from 1 to
					// 2,097,152 bytes are used, and anything else resets it to 32768.
					value = Registry.get("options.ftpd.tcp_window_size");

					if (value != null && value.length() > 0) {
						done = false;
					}
					if (!done) {
						try {
							tcp_window_size = Integer.parseInt(value.substring(0, value.length()));
							if ((tcp_window_size <= 0) || (tcp_window_size > (2 * 1024 * 1024))) {
								throw new NumberFormatException();
							}
						}
						catch (NumberFormatException e) {
							done = true;
						}
					}
					if (done) {
						tcp_window_size = 32768;
						ONTAP.syslog(3, "reset option ftpd.tcp_window_size to: 32768");
						Registry.set("options.ftpd.tcp_window_size", new String("32768"));
					}
				} catch (IOException e) {
					ONTAP.syslog(4, "Unexpected error getting default.options.ftpd.tcp_window_size:"
											 + e.getMessage());
					return false;
				}
				data.setSendBufferSize(tcp_window_size);
				data.setReceiveBufferSize(tcp_window_size);
				// PORT is one-shot: clearing the flag makes the next transfer use passive mode
				// unless a new PORT arrives.
				use_PORT_addr = false;
			}
		} catch (UnknownHostException e) {
			reply(425, e.getMessage() + ": Host error can't build data connection.");
			error = true;
		} catch (ConnException e) {
			reply(426, e.getMessage() + "; transfer aborted");
			error = true;
		} catch (IOException e) {
			reply(425, e.getMessage() + ": IO error can't build data connection.");
			error = true;
		} finally {
			// The error reply has already been sent, so returning false here skips the 150.
			if (error)
				return false;
		}
		// The mode name comes from cmd_type: 'A' is ASCII, 'E' is EBCDIC, and every other type is
		// reported as BINARY.
		reply(150, "Opening " +
			   ((cmd_type == 'A') ? "ASCII" : ((cmd_type == 'E') ? "EBCDIC" : "BINARY")) +
			   " mode data connection for " +
			   name + msg + ".");
		return true;
	}

	/**
	 * Writes one final reply line: the code, a space, the text and a CR. println then adds the
	 * line separator, which forms CRLF where that separator is a line feed.
	 */
	void reply(int num, String s)
	{
		out.print(num);
		out.println(" " + s + "\r");
	}

	/**
	 * Same as reply but with a hyphen after the code. This marks a line of a multi-line reply,
	 * which a later reply with the same code closes.
	 */
	void lreply(int num, String s)
	{
		out.print(num);
		out.println("-" + s + "\r");
	}

	/**
	 * Positive completion for a command, sent as 250 unless the two-argument form supplies another
	 * code.
	 */
	void ack(String c)
	{
		reply(250, c + " command successful.");
	}

	void ack(int n, String c)
	{
		reply(n, c + " command successful.");
	}

	/**
	 * Fixed 502 reply for commands the server does not provide.
	 */
	void nack(String c)
	{
		reply(502, c + " command not implemented.");
	}

	/**
	 * Returns true when s matches a whole line of /etc/ftpusers; callers refuse such names. The
	 * match is exact, or ignores case when anycase is set. A missing or unreadable file yields
	 * false, so no one is refused.
	 */
	boolean checkuser(String s, boolean anycase)
	{
		boolean retval = false;

		try 
		{
			FileInputStream fd = new FileInputStream("/etc/ftpusers");
			BufferedReader ftpusers = new BufferedReader(new InputStreamReader(fd));
			String line;

			while ((line = ftpusers.readLine()) != null) {
				if (!anycase) {
					if (s.equals(line)) {
						retval = true;
						break;
					}
				} else {
					if (s.equalsIgnoreCase(line)) {
						retval = true;
						break;
					}
				}
			}
			fd.close();
		}
		catch (FileNotFoundException e) {
			retval = false;
		}
		catch (IOException e) {
			retval = false;
		}
		return retval;
	}

	boolean checkuser(String s1, String s2)
	{
		boolean retval = false;
		int i = -1;

		try 
		{
			FileInputStream fd = new FileInputStream("/etc/ftpusers");
			BufferedReader ftpusers = new BufferedReader(new InputStreamReader(fd));
			String line;

			while ((line = ftpusers.readLine()) != null) {
				if ((i = line.indexOf('\\')) != -1) {
					if (s1.equalsIgnoreCase(line.substring(0, i)) && (s2.equalsIgnoreCase(line.substring(i + 1)))) { 
						retval = true;
						break;
					}
				} else if ((i = line.indexOf('@')) != -1) {
					if (s1.equalsIgnoreCase(line.substring(i + 1)) && (s2.equalsIgnoreCase(line.substring(0, i)))) { 
						retval = true;
						break;
					}
				}
			}
			fd.close();
		}
		catch (FileNotFoundException e) {
			retval = false;
		}
		catch (IOException e) {
			retval = false;
		}
		return retval;
	}

	private String ftphomedir()
	{
		try {
			Login x = new Login("ftp", null, conn.getInetAddress());
			if (anonhomedir != null) {
				x.home = anonhomedir;
			}
			return x.home;
		}
		catch (IOException e) {
			return null;
		}
	}

	/**
	 * Handles USER. It drops any earlier named login, picks UNIX or NTLM authentication, and
	 * applies the anonymous and /etc/ftpusers rules. On acceptance it sets askpasswd and answers
	 * 331 so that pass can finish the login. A non-null guest_homedir marks a guest login.
	 */
	public void user(String s)
	{
		boolean anon = false;
		int i = -1;

		if (logged_in) {
			// A guest session cannot switch accounts. A named session gives up its ConnCnt slot,
			// its permcheck and its passive listener before the new name is processed.
			if (guest_homedir != null) {
				reply(530, "Can't change user from guest login.");
				return;
			} else {
				ConnCnt.ConnCntDecrement();
				permcheck.cleanUp();
				logged_in = false;
				permcheck = null;
				try {
					if (pasv != null) {
						pasv.close();
					}
				}
				catch (IOException e) {
				}
				pasv = null;
				askpasswd = false;
			}
		}

		user = s;
		guest_homedir = null;

		try {
			// An unrecognised auth_style value leaves input_auth unchanged, and for a new session
			// that value is 0, AUTH_UNIX.
			String opt = Registry.get("options.ftpd.auth_style");

			if (opt.equalsIgnoreCase("unix")) {
				input_auth = AUTH_UNIX;
			} else if (opt.equalsIgnoreCase("ntlm")) {
				input_auth = AUTH_NTLM;
			} else if (opt.equalsIgnoreCase("mixed")) {
				input_auth = AUTH_MIXED;
			}
		} catch (IOException e) {
			ONTAP.syslog(4, "Unexpected error getting options.ftpd.auth_style:" + e.getMessage());
			return;
		}

		// i is the index of the domain separator: the backslash if there is one, otherwise '@', or
		// -1 when the name has neither.
		if ((i = user.indexOf('\\')) == -1) {
			i = user.indexOf('@');
		}

		// In mixed mode the form of the name decides: 'CORP\bob' or 'bob@corp' uses NTLM, while a
		// bare 'bob' uses UNIX.
		if (input_auth == AUTH_UNIX) {
			auth = AUTH_UNIX;
		} else if (input_auth == AUTH_NTLM) {
			auth = AUTH_NTLM;
		} else if (i == -1) {
			auth = AUTH_UNIX;
		} else {
			auth = AUTH_NTLM;
		}

		try {
			String opt = Registry.get("options.ftpd.anonymous.enable");

			// Anonymous access needs a home directory. If anonymous access is enabled but no home
			// directory is configured, every USER is refused here, before the name is examined.
			if (opt.equals("on")) {
				anonenable = true;
				anonhomedir = Registry.get("options.ftpd.anonymous.home_dir");
				if (anonhomedir == null || anonhomedir.length() == 0) {
					reply(530, "Login incorrect: no home directory detected for anonymous user.");
					return;
				}
			} else {
				anonenable = false;
			}
			anonname = Registry.get("options.ftpd.anonymous.name");
		} catch (IOException e) {
			ONTAP.syslog(4, "Unexpected error getting options.ftpd.anonymous.:" + e.getMessage());
		}

		if (auth == AUTH_UNIX) {
			// The UNIX anonymous names are 'ftp' and anonname. They are refused when 'ftp' or the
			// given name is listed in /etc/ftpusers, or when anonymous access is off.
			if (user.equals("ftp") || user.equals(anonname)) {
				if (checkuser("ftp", false) || (checkuser(user, false)) || !anonenable) {
					reply(530, "Anonymous access denied.");
					return;
				} else {
					// The assignment also marks the session as a guest, so pass logs it in with an
					// empty password and confines it to this directory.
					if ((guest_homedir=anonhomedir) != null) {
						askpasswd = true;
						reply(331, "Guest login ok, send ident as password.");
						return;
					} else {
						reply(530, "User " + user + " unknown.");
						return;
					}
				}
			} else {
				// Ordinary UNIX names face only the /etc/ftpusers check here; pass verifies the
				// password.
				if (checkuser(user, false)) {
					reply(530, "User " + user + " access denied.");
				} else {
					reply(331, "Password required for " + user + ".");
					askpasswd = true;
				}
				return;
			}
		} else {
			// NTLM anonymous names come in three forms: a bare 'ftp' or anonname, 'DOMAIN\ftp' or
			// 'DOMAIN\anonname', and 'ftp@DOMAIN' or 'anonname@DOMAIN'. Matching /etc/ftpusers
			// entries refuse them.
			if (anonenable) {
				if ((i == -1 && user.equals(anonname)) || (user.equals("ftp"))) {
					if (checkuser("ftp", true) || checkuser(user, true)) {
						reply(530, "Anonymous access denied.");
						return;
					}
					anon = true;
				} else if (user.indexOf('\\') != -1 && ((user.substring(i + 1).equals(anonname)) || (user.substring(i + 1).equals("ftp")))) {
					if (checkuser(user.substring(0, i), "ftp") || checkuser(user.substring(0, i), anonname)) {
						reply(530, "Anonymous access denied.");
						return;
					}
					anon = true;
				} else if (user.indexOf('@') != -1 && ((user.substring(0, i).equals(anonname)) || (user.substring(0, i).equals("ftp")))) {
					if (checkuser(user.substring(i + 1), "ftp") || checkuser(user.substring(i + 1), anonname)) {
						reply(530, "Anonymous access denied.");
						return;
					}
					anon = true;
				} else {
					anon = false;
				}
			} else {
				// With anonymous access off, each anonymous form is refused outright.
				if ((i == -1 && (user.equals(anonname) || user.equals("ftp")))) {
					reply(530, "Anonymous access denied.");
					return;
				} else if (user.indexOf('\\') != -1 && ((user.substring(i + 1).equals(anonname)) || (user.substring(i + 1).equals("ftp")))) {
					reply(530, "Anonymous access denied.");
					return;
				} else if (user.indexOf('@') != -1 && ((user.substring(0, i).equals(anonname)) || (user.substring(0, i).equals("ftp")))) {
					reply(530, "Anonymous access denied.");
					return;
				} else {
					anon = false;
				}
			}

			// Guest NTLM logins still ask for an ident, which pass replaces with an empty
			// password.
			if (anon) {
				askpasswd = true;
				guest_homedir = anonhomedir;
				reply(331, "Guest login ok, send ident as password.");
				return;
			}

			if (i == -1) {
				if (checkuser(user, true)) {
					reply(530, "User " + user + " access denied.");
					return;
				}
				reply(331, "Password required for " + user + ".");
				askpasswd = true;
			} else if (((user.indexOf('\\') != -1) && checkuser(user.substring(0, i), user.substring(i + 1))) ||
					   ((user.indexOf('@') != -1) && checkuser(user.substring(i + 1), user.substring(0, i)))) {
				reply(530, "User " + user + " access denied.");
				return;
			} else {
				reply(331, "Password required for " + user + ".");
				askpasswd = true;
			}
		}
	}

	/**
	 * Finishes the login that user started. It builds an NTLM or UNIX login, creates permcheck
	 * with the chroot and restriction settings, and then takes a ConnCnt slot. Without a pending
	 * USER it answers 503.
	 */
	public void pass(String s)
	{
		if (!logged_in && askpasswd) 
		{
			// Cleared before any check, so a failed password needs a fresh USER.
			askpasswd = false;

			if (s == null) {
				s = "";
			}

			int dir_restrict = DIR_NONE;
			try {
				// 'none' and 'homedir' select those modes, and any other value is taken as a fixed
				// directory path. If the Registry read fails, the mode stays DIR_NONE.
				if (Registry.get("options.ftpd.dir.restriction").equalsIgnoreCase("none")) {
					dir_restrict = DIR_NONE;
				} else if (Registry.get("options.ftpd.dir.restriction").equalsIgnoreCase("homedir")) {
					dir_restrict = DIR_HOMEDIR;
				} else {
					dir_restrict = DIR_SPECIAL;
				}
			} catch (IOException e) {
				ONTAP.syslog(4, "Unexpected error getting options.ftpd.dir.restriction:" + e.getMessage());
			}

			String s1, s2;
			String chroot = "/";
			// Guests log in with an empty password, as 'ftp' under UNIX or under their own name
			// under NTLM, and are confined to guest_homedir. Named users log in with the typed
			// name and password, with '/' as the starting chroot.
			if (guest_homedir == null) {
				s1 = user;
				s2 = s;
			} else {
				if (auth == AUTH_UNIX) {
					s1 = "ftp";
				} else {
					s1 = user;
				}
				s2 = "";
				chroot = guest_homedir;
			}

			if (auth == AUTH_NTLM) {
				try {
					// The NTLM path passes guest_homedir and the DIR_SPECIAL test to NTLMLogin.
					// Permcheck then receives the guest and restriction flags but no chroot path.
					NTLMLogin login = new NTLMLogin(s1, s2, conn.getInetAddress(), guest_homedir, dir_restrict == DIR_SPECIAL);
					permcheck = new Permcheck(login, guest_homedir != null, dir_restrict != DIR_NONE);
				} catch (IOException e) {
					reply(530, chroot + ": " + e.getMessage() + ".");
					return;
				}
			} else {
				Login login;
				try {
					login = new Login(s1, s2, conn.getInetAddress());
				} catch (IOException e) {
					reply(530, e.getMessage() + ".");
					return;
				}
				try {
					// The home directory is replaced by guest_homedir for guests and by the
					// option's path under DIR_SPECIAL. An empty result refuses the login.
					if (guest_homedir != null) {
						login.home = guest_homedir;
					} else if (dir_restrict == DIR_SPECIAL) {
						login.home = Registry.get("options.ftpd.dir.restriction");
					}
				} catch (IOException e) {
					ONTAP.syslog(4, "Unexpected error getting options.ftpd.dir.restriction:" + e.getMessage());
				}
				if (login.home == null || login.home.length() == 0) {
					reply(530, "Login incorrect.");
					return;
				}

				// Restricted named users are chrooted to their home directory, which under
				// DIR_SPECIAL is the configured path.
				if (guest_homedir == null && dir_restrict != DIR_NONE) {
					chroot = login.home;
				}
				try {
					permcheck = new Permcheck(login, chroot, guest_homedir != null, dir_restrict != DIR_NONE);
				} catch (IOException e) {
					reply(530, chroot + ": " + e.getMessage() + ".");
					return;
				}
				try {
					// Only unrestricted named users are moved to their home directory here.
					if (guest_homedir == null && dir_restrict == DIR_NONE) {
						// account's default directory
						permcheck.chdir(login.home);
					}
				} catch (IOException e) {
					reply(530, login.home + ": " + e.getMessage() + ".");
					return;
				}
			}

			// logged_in is set before the increment, and it is reset with a 421 reply if ConnCnt
			// refuses the slot.
			logged_in = true;
			if (!ConnCnt.ConnCntIncrement()) {
				logged_in = false;
				reply(421, "Connection closed: too many users.");
			} else {
				if (guest_homedir != null) {
					reply(230, "Guest login ok, access restrictions apply.");
				} else {
					reply(230, "User " + user + " logged in.");
				}
			}
		}
		else
		{
			reply(503, "Login with USER first.");
		}
	}

	/**
	 * Closes the control socket and any passive listener and sets closed, which ends run's loop;
	 * run's finally block still releases the login slot.
	 */
	public void logout(int i)
	{
		try {
			conn.close();
			if (pasv != null) {
				pasv.close();
				pasv = null;
			}
		}
		catch (IOException e) {
		}
		closed = true;
	}

	/**
	 * Handles PASV. It replaces any earlier listener with one bound to a free port and reports the
	 * first four bytes of the control socket's local address, plus the port, as six decimal
	 * numbers.
	 */
	public void passive()
	{
		int i;

		try
		{
			if (pasv != null) {
				pasv.close();
				pasv = null;
			}
			pasv = new ServerSocket(0); // bind to any free port

			byte[] b = conn.getLocalAddress().getAddress();
			i = pasv.getLocalPort();
			// The port is split into its high and low bytes, so port 50000 is sent as 195,80
			// because 195 × 256 + 80 = 50000. The & 0xff turns the signed address bytes into 0 to
			// 255.
			reply(227, "Entering Passive Mode (" +
				   (b[0] & 0xff) + "," + (b[1] & 0xff) + "," +
				   (b[2] & 0xff) + "," + (b[3] & 0xff) + "," +
				   (i >> 8) + "," + (i & 0xff) + ")");
		}
		catch (IOException e)
		{
			reply(425, "Can't open passive connection.");
		}
	}

	/**
	 * Handles RETR. It opens and checks the file through permcheck, may lock it, and opens the
	 * data connection. It then streams the file in the current type while watching for ABOR and
	 * STAT, logs the transfer and replies 226.
	 */
	public void retrieve(String s)
	{
		waflFile file = null;
		String cmdstr;

		try
		{
			file = permcheck.open(s, 1, true);
			check_plain(file, s);
		}
		catch (IOException e)
		{
			reply(550, s + ": " + e.getMessage() + ".");
			return;
		}

		try {
			// The name is locked for the transfer only when options.ftpd.locking is 'delete'. A
			// lock failure is answered with 550 before any data connection opens.
			if (Registry.get("options.ftpd.locking").equalsIgnoreCase("delete")) {
				// lock file only in delete mode
				try {
					file.lockname();
				} catch (waflException e){
					reply(550, s + ": " + e.getMessage() + ".");
					return;
				}
			}
		} catch (IOException e) {
			ONTAP.syslog(4, "Unexpected error getting options.ftpd.locking:" + e.getMessage());
		}

		try
		{
			long t = (new Date()).getTime();
			long bytes = 0L;
			// last_bytes is the byte count at which the binary REST loop next checks for ABOR.
			long last_bytes = BIN_ABORT_PERIOD;

			if (!dataconn(s, connmsg(file))) {
				return;
			}

			// ASCII under UNIX authentication is converted by asciiGet. Under other authentication
			// the case has no break and continues into the binary path, so the file goes out
			// unconverted.
			switch (cmd_type) {
			case 'A':
				if (auth == AUTH_UNIX)
				{
					bytes = asciiGet(new FileInputStream(file), data.getOutputStream());
					break;
				}

			case 'L':
			case 'I':
				// Binary file transfer
				if (restart_point > 0)
				{
					// REST offset: the file is skipped to restart_point and the rest is sent in 32
					// KB reads. The control connection and STAT are checked after each read and
					// ABOR every 1,000,000 bytes; a skip that falls short is reported as 550.
					long skipped;
					DataOutputStream dbuf = new DataOutputStream(data.getOutputStream());
					FileInputStream fd = new FileInputStream(file);
					byte b[] = new byte[BUFFER_SIZE];
					int n;

					try {
						if ((skipped = fd.skip(restart_point)) != restart_point) {
							throw new IOException(s + ": only skipped " + skipped + " bytes");
						}
						while ((n=fd.read(b)) != -1) {
							dbuf.write(b, 0, n);
							bytes += n;
							if (bytes >= last_bytes)
							{
								last_bytes += BIN_ABORT_PERIOD;
								if (checkAbort()) {
									throw(new AbortException());
								}
							}

							if (ONTAP.IsSocketWedged(conn)) {
								throw(new ConnException("Control connection closed"));
							}

							if ((cmdstr = checkStat()) != null) {
								if (cmdstr.charAt(0) == ' ') {
									statcmd();
								} else {
									statfile(cmdstr);
								}
							}
						}
					}
					catch (IOException e) { 
						reply(550, e.getMessage() + ".");
						return;
					}
					catch (ConnException e)  { 
						transfer_stat = e.getMessage() + "; transfer aborted";
						reply(426, e.getMessage() + "; transfer aborted");
						return;
					}
					finally { 
						dbuf.close();
						fd.close();
					}
				}
				else
				{
					// Without REST the whole file is handed to FastSend. This thread then polls
					// every 200 ms for FastSend's done or ioerr flag, ABOR, a dead control
					// connection and STAT. bytes records the full file length.
					bytes += file.length();
					FastSend fs = new FastSend(data, file);
					// The socket moves to tmp and data is cleared, so the finally block does not
					// close the socket FastSend writes to. The abort and dead-control paths stop
					// it with shutdownOutput instead.
					Socket tmp = data;
					data = null;
					while (!fs.done && !fs.ioerr) {
						if (checkAbort()) {
							tmp.shutdownOutput();
							throw(new AbortException());
						}
						if (ONTAP.IsSocketWedged(conn)) {
							tmp.shutdownOutput();
							throw(new ConnException("Control connection closed"));
						}
						if ((cmdstr = checkStat()) != null) {
							if (cmdstr.charAt(0) == ' ') {
								statcmd();
							} else {
								statfile(cmdstr);
							}
						}
						// 200 milli seconds delay between check
						Thread.sleep(200);
					}

					if (fs.ioerr) {
						throw(new IOException("socket error"));
					}
				}
				break;

			// EBCDIC sends each byte translated, and EBCDICGet handles the restart offset itself.
			case 'E':
				bytes += EBCDICGet(new FileInputStream(file), data.getOutputStream());
				break;
			default:
				reply(550, "Unimplemented TYPE " + cmd_type + " in send_data");
				data = null;
				return;
			}

			// A final ABOR check catches an abort that arrived after the last in-loop check, so
			// the client gets 426 and 226 rather than 226 alone.
			if (checkAbort()) {
				throw(new AbortException());
			}

			long elapsed = (new Date()).getTime() - t;

			// Log fields: type a, e or b; direction o for outgoing; and a or r for a guest or
			// named user.
			if (config.log_outgoing_xfers) {
				xferlog(elapsed, remotehostname, bytes, file.getAbsolutePath(),
						cmd_type == ('A')?"a":(cmd_type == 'E'?"e":"b"),
						"o",
						guest_homedir != null?"a":"r",
						user);
			}
			reply(226, "Transfer complete.");
		}
		catch (FileNotFoundException e)
		{
			reply(551, s + ": No such file or directory.");
		}
		catch (ConnException e)
		{
			transfer_stat = e.getMessage() + "; transfer aborted";
			reply(426, e.getMessage() + "; transfer aborted");
		}
		catch (IOException e)
		{
			reply(426, "Data connection: " + e.getMessage());
		}
		catch (InterruptedException e)
		{
			reply(426, "Data connection: " + e.getMessage());
		}
		catch (AbortException e) 
		{ 
			cmdlog("ABOR");
			reply(426, "Transfer aborted. Data connection closed.");
			reply(226, "Abort successful.");
		}
		finally
		{
			// The lock is released and any data socket closed whatever the outcome; after a
			// FastSend transfer, data is already null here.
			file.unlockname();
			try {
				if (data != null)
					data.close();
				data = null;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Sends a text file in ASCII type, turning each LF into CRLF. It returns the number of file
	 * bytes read, not counting the added CRs, and closes both streams when done.
	 */
	public long asciiGet(InputStream dis, OutputStream dos)
			throws IOException, AbortException, ConnException
	{
		int c;
		long bytes = 0L;

		BufferedInputStream fd = new BufferedInputStream(dis, BUFFER_SIZE);
		BufferedOutputStream dbuf = new BufferedOutputStream(dos, BUFFER_SIZE);

		try
		{
			if (restart_point > 0)
			{
				// REST offsets count bytes on the wire, so each skipped LF counts twice. With
				// 'ab\ncd' and restart_point 4, 'a' and 'b' take positions 0 and 1 and the LF
				// takes 2 and 3, so sending resumes at 'c'.
				for (int i = 0; i < restart_point; i++)
					if ((c = fd.read()) == -1)
					{
						break;
					}
					else if (c == '\n')
					{
						i++;
					}
			}

			while ((c = fd.read()) != -1)
			{
				bytes++;
				if (c == '\n')
				{
					dbuf.write('\r');
				}
				dbuf.write(c);

				// Every 10,000 file bytes the control connection is polled for ABOR, for liveness
				// and for STAT, so a STAT is answered mid-transfer.
				if (bytes % ASCII_ABORT_PERIOD == 0L) {
					String cmdstr;

					if (checkAbort()) {
						throw(new AbortException());
					}
					if (ONTAP.IsSocketWedged(conn)) {
						throw(new ConnException("Control connection closed"));
					}
					if ((cmdstr = checkStat()) != null) {
						if (cmdstr.charAt(0) == ' ') {
							statcmd();
						} else {
							statfile(cmdstr);
						}
					}
				}
			}
		}
		finally
		{
			dbuf.close();
			fd.close();
		}
		return bytes;
	}

	/**
	 * Sends a file in EBCDIC type by translating each byte through Translate.ASCII_to_EBCDIC. REST
	 * skips restart_point bytes one for one, and the return value is the number of bytes sent.
	 */
	public long EBCDICGet(InputStream dis, OutputStream dos)
			throws IOException, AbortException, ConnException
	{
		int c;
		long bytes = 0L;
		BufferedInputStream fd = new BufferedInputStream(dis, BUFFER_SIZE);
		BufferedOutputStream dbuf = new BufferedOutputStream(dos, BUFFER_SIZE);

		try
		{
			if (restart_point > 0)
			{
				for (int i=0; i < restart_point; i++)
					if ((c = fd.read()) == -1)
						break;
			}

			while ((c = fd.read()) != -1)
			{
				bytes++;
				dbuf.write(Translate.ASCII_to_EBCDIC(c));

				if (bytes % ASCII_ABORT_PERIOD == 0L) {
					String cmdstr;

					if (checkAbort()) {
						throw(new AbortException());
					}
					if (ONTAP.IsSocketWedged(conn)) {
						throw(new ConnException("Control connection is closed"));
					}
					if ((cmdstr = checkStat()) != null) {
						if (cmdstr.charAt(0) == ' ') {
							statcmd();
						} else {
							statfile(cmdstr);
						}
					}
				}
			}
		}
		finally
		{
			dbuf.close();
			fd.close();
		}

		return bytes;
	}

	/**
	 * Peeks at the control connection without blocking. If a line is ready and contains ABOR in
	 * any case, it is consumed and true is returned. Otherwise the reader is reset so the command
	 * loop still sees the line.
	 */
	public boolean checkAbort() throws IOException {
		if (in.ready()) {
			String cmdstr;
			// The mark allows 85 characters. Reading a longer line invalidates the mark, and reset
			// then throws an IOException.
			in.mark(85);
			if (((cmdstr = in.readLine().toUpperCase()) != null) && (cmdstr.indexOf("ABOR") != -1)) {
				return true;
			}
			in.reset();
		}
		return false;
	}

	/**
	 * Same peek as checkAbort, but for STAT. It returns the trimmed text after STAT, or a single
	 * space when there is none, and null when no STAT line is waiting. 'STAT /vol' gives '/vol'
	 * and a bare 'STAT' gives ' ', and callers use that to choose statcmd or statfile.
	 */
	public String checkStat() throws IOException {
		if (in.ready()) {
			String cmdstr;
			int i;
			in.mark(85);

			cmdstr = in.readLine();
			cmdstr.trim();

			// The search ignores case, and the result starts at STAT wherever it appears in the
			// line.
			if ((i = cmdstr.toUpperCase().indexOf("STAT")) != -1) {
				cmdstr = cmdstr.substring(i);

				if (cmdstr.length() > 4) {
					return cmdstr.substring(4).trim();
				} else {
					return new String(" ");
				}
			}
			in.reset();
		}
		return null;
	}

	/**
	 * Receives an ASCII upload and drops the CR of each CRLF pair, so the file gets bare LFs; a CR
	 * followed by anything else is kept. Only the input stream is closed here, and dbuf is left to
	 * the caller.
	 */
	public long asciiPut(InputStream idis, BufferedOutputStream dbuf)
			throws IOException, AbortException, ConnException
	{
		byte c;
		long bytes = 0L;
		boolean done = true;

		BufferedInputStream dis = new BufferedInputStream(idis, BUFFER_SIZE);
		try
		{
			while (done)
			{
				int n;
				if ((n = dis.read()) == -1)
				{
					break;
				} 
				c = (byte) n;
				bytes++;

				// Input 'a\r\nb' writes 'a\nb'. Input '\r\r\n' writes '\r\n': the first CR is
				// followed by another CR, so it is written before the loop reaches the LF. A CR as
				// the very last byte ends the loop without being written.
				while (c == '\r')
				{
					if ((n = dis.read()) != -1)
					{
						c = (byte) n;
						if (c != '\n')
						{
							dbuf.write('\r');
							bytes++;
						}
					} else {
						done = false;
						break;
					}
				}

				if (done)
				{
					dbuf.write(c);
				}

				// A CRLF pair adds one to bytes. The ABOR, liveness and STAT checks run whenever
				// bytes is a multiple of 10,000 at this point.
				if (bytes % ASCII_ABORT_PERIOD == 0L) {
					String cmdstr;

					if (checkAbort()) {
						throw(new AbortException());
					}
					if (ONTAP.IsSocketWedged(conn)) {
						throw(new ConnException("Control connection closed"));
					}
					if ((cmdstr = checkStat()) != null) {
						if (cmdstr.charAt(0) == ' ') {
							statcmd();
						} else {
							statfile(cmdstr);
						}
					}
				}
			}
		} catch (EOFException e) {
		}
		finally
		{
			dis.close();
		}
		return bytes;
	}

	/**
	 * Receives an EBCDIC upload, translating each byte through Translate.EBCDIC_to_ASCII, and
	 * returns the byte count. Like asciiPut, it closes only its input.
	 */
	public long EBCDICPut(InputStream idis, BufferedOutputStream dbuf)
			throws IOException, AbortException, ConnException
	{
		long bytes = 0L;
		int c;
		BufferedInputStream dis = new BufferedInputStream(idis, BUFFER_SIZE);
		try
		{
			while ((c = dis.read()) != -1)
			{
				bytes++;
				dbuf.write(Translate.EBCDIC_to_ASCII(c));

				if (bytes % ASCII_ABORT_PERIOD == 0L) {
					String cmdstr;

					if (checkAbort()) {
						throw(new AbortException());
					}
					if (ONTAP.IsSocketWedged(conn)) {
						throw(new ConnException("Control connection closed"));
					}
					if ((cmdstr = checkStat()) != null) {
						if (cmdstr.charAt(0) == ' ') {
							statcmd();
						} else {
							statfile(cmdstr);
						}
					}
				}
			}
		} catch (EOFException e) {
		}
		finally
		{
			dis.close();
		}
		return bytes;
	}

	/**
	 * Handles uploads. append adds to an existing file, and unique picks an unused numbered name.
	 * It opens or creates the target through permcheck, copies the data connection into it in the
	 * current type, and replies 226, naming the file when unique is set.
	 */
	public void store(String s, boolean append, boolean unique)
	{
		waflFile file = null;
		BufferedOutputStream dbuf = null;
		RandomAccessFile raf = null;
		String cmdstr;

		// Resuming an upload with REST is refused before anything is opened.
		if (restart_point > 0)
		{
			reply(504, "restart (REST) with put (STOR) is not implemented");
			return;
		}

		if (unique) {
			// Unique names get a numeric suffix: the first of s.1 to s.99 whose stat fails with
			// 'No such file or directory' is used. With report.1 and report.2 present, the upload
			// goes to report.3; if all 99 are taken, 452 is sent.
			int i=1;
			while (i < 100) {
				try {
					permcheck.stat(s + "." + i);
				}
				catch (IOException e) {
					if (e.getMessage().startsWith("No such file or directory")) {
						break;
					} else {
						i++;
						continue;
					}
				}
				i++;
			}
			if (i == 100) {
				reply(452, "Unique file name cannot be created.");
				return;
			} else {
				s += ("." + i);
			}
		}

		if (append || (restart_point > 0)) {
			// check if the specified file is present
			try {
				// Append first tries to open an existing file. If that fails, the file is created,
				// so appending to a missing name acts like a plain upload.
				file = permcheck.open(s, 4 | 8, true);
			} catch (IOException e) {
				file = null;
			}
		}

		try {
			if (file == null) {
				// New files get mode 0644: read and write for the owner, read-only for everyone
				// else.
				file = permcheck.creat(s, 0644);
			}
		}
		catch (IOException e) {
			reply(553, s + ": " + e.getMessage() + ".");
			return;
		}

		try
		{
			long t = (new Date()).getTime();
			long bytes = 0L;
			long last_bytes = BIN_ABORT_PERIOD;

			// The data connection opens only after the target file is ready, so naming errors come
			// back as 553 without a 150.
			if (!dataconn(s, ""))
				return;

			// Plain uploads truncate the file, while append reopens it by path in append mode.
			if (!append && (restart_point <= 0)) {
				dbuf = new BufferedOutputStream(new FileOutputStream(file), BUFFER_SIZE);
			} else {
				dbuf = new BufferedOutputStream(new FileOutputStream(file.getPath(), true), BUFFER_SIZE);
			}

			int n;
			byte b[] = new byte[BUFFER_SIZE];
			switch (cmd_type)
			{
				case 'A':
					{
						int i = 0;
						if (restart_point > 0)
						{
							try {
								raf.close();
								dbuf.close();
								RandomAccessFile newfd = new RandomAccessFile(file, "rw");
								for (i=0; i < restart_point; i++) {
									if (newfd.read() == '\n') {
										i++;
									}
								}
								dbuf = new BufferedOutputStream(new FileOutputStream(newfd.getFD()), BUFFER_SIZE);
							} catch (EOFException e) {
								throw(new IOException(s + ": read end of file"));
							}
						}

						// ASCII under UNIX authentication goes through asciiPut; otherwise the
						// case continues into the binary copy below.
						if (auth == AUTH_UNIX)
						{
							bytes += asciiPut(data.getInputStream(), dbuf);
							break;
						}
					}

				// Binary file transfer
				case 'I':
				case 'L':
					// Binary copy in 32 KB reads. ABOR is checked every 1,000,000 bytes, and the
					// control connection and STAT after each read.
					DataInputStream dbuf1 = new DataInputStream(data.getInputStream());
					try {
						while ((n=dbuf1.read(b)) != -1) {
							dbuf.write(b, 0, n);
							bytes += n;
							if (bytes >= last_bytes)
							{
								last_bytes += BIN_ABORT_PERIOD;
								if (checkAbort()) {
									throw(new AbortException());
								}
							}

							if (ONTAP.IsSocketWedged(conn)) {
								throw(new ConnException("Control connection closed"));
							}
							if ((cmdstr = checkStat()) != null) {
								if (cmdstr.charAt(0) == ' ') {
									statcmd();
								} else {
									statfile(cmdstr);
								}
							}
						}
					} finally {
						dbuf1.close();
					}
				break;

				case 'E':
					if (restart_point > 0)
					{
						try {
							raf.close();
							dbuf.close();
							RandomAccessFile newfd = new RandomAccessFile(file, "rw");
							dbuf = new BufferedOutputStream(new FileOutputStream(newfd.getFD()), BUFFER_SIZE);
						} catch (EOFException e) {
							throw(new IOException(s + ": read end of file"));
						}
					}
					// EBCDIC uploads are translated by EBCDICPut.
					bytes += EBCDICPut(data.getInputStream(), dbuf);
				break;
				default:
					// Unknown types reach the IOException handler and are answered with 550.
					throw(new IOException("Unimplemented TYPE " + cmd_type + " in receive_data"));
			}

			// Final ABOR check after the last data has arrived.
			if (checkAbort()) {
				throw(new AbortException());
			}

			long     elapsed = (new Date()).getTime() - t;

			if (config.log_incoming_xfers) {
				xferlog(elapsed, remotehostname, bytes, file.getAbsolutePath(),
						cmd_type == ('A')?"a":(cmd_type == 'E'?"e":"b"),
						"i",
						guest_homedir != null?"a":"r",
						user);
			}

			if (unique) {
				reply(226, "Transfer complete (unique file name:" + s + ").");
			} else {
				reply(226, "Transfer complete.");
			}
		}
		catch (ConnException e)
		{
			transfer_stat = e.getMessage() + "; transfer aborted";
			reply(426, e.getMessage() + "; transfer aborted");
		}
		catch (IOException e)
		{
			reply(550, e.getMessage() + ".");
		}
		catch (AbortException e) 
		{ 
			cmdlog("ABOR");
			// The 426 and 226 lines go out in a single reply call, joined by CRLF.
			reply(426, "Connection Closed; transfer aborted.\r\n226 Abort successful.");
		}
		finally
		{
			try
			{
				// Closing dbuf flushes buffered file data. data is cleared so the next transfer
				// opens a new connection.
				if (dbuf != null)
					dbuf.close();
				if (data != null) 
					data.close();
			} catch (Exception e) {
			}
			data = null;
		}
	}

	/**
	 * Handles RNFR: it confirms the path exists through permcheck.stat, stores it for renameto and
	 * replies 350.
	 */
	public void renamefrom(String s)
	{
		try
		{
			permcheck.stat(s);
			fromname = s;
			reply(350, "File exists, ready for destination name");
		}
		catch (IOException e)
		{
			reply(550, s + ": " + e.getMessage() + ".");
		}
	}

	/**
	 * Handles RNTO by renaming the path saved by the preceding RNFR to s.
	 */
	public void renameto(String s)
	{
		try
		{
			permcheck.rename(fromname, s);
			ack("RNTO");
		}
		catch (IOException e)
		{
			reply(550, "rename " + fromname + " to " + s + ": " + e.getMessage() + ".");
		}
	}

	/**
	 * Handles DELE by unlinking through permcheck.
	 */
	public void delete(String s)
	{
		try
		{
			permcheck.unlink(s);
			ack("DELE");
		}
		catch (IOException e)
		{
			reply(550, s + ": " + e.getMessage() + ".");
		}
	}

	/**
	 * Writes a long listing for a wildcard path. A name from DirList whose parent is the previous
	 * name, as 'dir/x' after 'dir', is treated as that directory's contents. Plain matches are
	 * printed as lines. A matched directory with contents comes after them as a blank line, a
	 * 'dir:' header and its entries. Each line waits in lastprint until the next name shows
	 * whether it has contents.
	 */
	private void list0(PrintWriter out, String cpath)
	{
		String filename = "", lastprint, lastname;
		waflFile file, lastlink, link;
		DirList d;
		boolean eol;
		int i;
		List subdirs = new Vector();

		lastname = null;
		lastprint = null;
		lastlink = null;
		eol = false;
		try 
		{
			d = new DirList(permcheck, cpath, true, 1 | 2); 
			while (d.hasMoreElements())
			{
				filename = (String) d.nextElement();
				link = null;
				try {
					file = permcheck.stat(filename);
				} catch (IOException x) {
					continue;
				}

				// A directory that is really a symlink is shown as the link itself.
				if (file.isDirectory())
				{
					try {
						link = permcheck.symlink_stat(filename);
						if (link.isSymlink()) {
							file = link;
						} else {
							link = null;
						}
					} catch (IOException x) {
						link = null;
					}
				}

				if (lastname == null)
				{
					lastlink = link;
					if (filename.indexOf("/") != -1)
						lastprint = Ls.file_print(out, filename.substring(filename.lastIndexOf("/") + 1), file);
					else
						lastprint = Ls.file_print(out, filename, file);
					lastname = filename;
				}
				else if (filename.indexOf("/") != -1 && (filename.substring(0, filename.lastIndexOf("/")).equals(lastname)))
				{
					// Contents under a symlinked directory are skipped, and only the link's own
					// line is printed.
					if (lastlink != null)
					{
						if (lastprint != null)
						{
							out.println(lastprint + "\r");
							eol = true;
							lastprint = null;
						}
						continue;
					}

					// The first child of an entry turns that entry into a section: its pending
					// line is dropped, and a blank line and a 'name:' header are queued in
					// subdirs.
					if (lastprint != null) {
						subdirs.add("");
						if (lastname.indexOf("/") != -1) {
							subdirs.add(lastname.substring(lastname.lastIndexOf("/") + 1) + ":");
						} else {
							subdirs.add(lastname + ":");
						}
						lastprint = null;
					}
					subdirs.add(Ls.file_print(out, filename.substring(lastname.length() + 1), file));
				}
				else
				{
					// A new top-level name flushes the previous name's line.
					if (lastprint != null)
					{
						out.println(lastprint + "\r");
						eol = true;
					}
					lastlink = link;
					if (filename.indexOf("/") != -1)
						lastprint = Ls.file_print(out, filename.substring(filename.lastIndexOf("/") + 1), file);
					else
						lastprint = Ls.file_print(out, filename, file);
					lastname = filename;
				}
			} 
		} 
		catch (IOException e)
		{
			// On a DirList error, the pending line and the error text are written into the listing
			// itself, not sent as a reply code.
			if (lastprint != null)
			{
				out.println(lastprint + "\r");
			}
			out.println(filename + ": " + e.getMessage() + "." + "\r");
			return;
		}

		if (lastprint != null)
		{
			out.println(lastprint + "\r");
			eol = true;
		}

		// For 'a.txt', 'dir' and 'dir/x', this prints the a.txt line, then the queued blank line,
		// 'dir:' and x. When no top-level line was printed, starting at index 1 skips the leading
		// blank.
		if ((i = subdirs.size()) > 0)
			for (int j = (eol != true) ? 1 : 0; j < i; j++)
			{
				out.println(subdirs.get(j) + "\r");
			}
	}

	/**
	 * Handles LIST. It opens the data connection and writes a wildcard listing through list0, a
	 * directory through Ls.dir, or a single entry through Ls.file. It ends with 226 even on
	 * errors, which appear as a line in the listing.
	 */
	public void list(String filename)
	{
		PrintWriter dbuf = null;

		if (!dataconn("LIST", ""))
			return;

		try
		{
			DataOutputStream dos = new DataOutputStream(data.getOutputStream());
			dbuf = new PrintWriter(dos, false);
			waflFile file;

			// A '*', '[' or '?' anywhere in the argument selects wildcard listing.
			if (((filename.indexOf('*') != -1) || (filename.indexOf('[') != -1)) || (filename.indexOf('?') != -1)) {
				// Wildcards exist
				list0(dbuf, filename);
			} else {
				file = permcheck.stat(filename);
				waflFile link = permcheck.symlink_stat(filename);
				boolean symlink = link.isSymlink();

				// A symlink to a directory is listed as a single entry, not by its contents, and a
				// trailing slash is removed from its name first.
				if ((file.isDirectory()) && !symlink) {
					waflFile dir = permcheck.open(filename, 1 | 2, true);
					Ls.dir(dbuf, dir);
				} else {
					if (symlink && filename.endsWith("/")) {
						filename = filename.substring(0, filename.length()-1);
					}
					if (filename.indexOf("/") == -1) {
						// the file name local to the current directory
						waflFile cwdir = permcheck.open(".", 1 | 2, true);
					} else {
						// the file is present in other directory, open that directory
						waflFile otherdir = permcheck.open(filename.substring(0, filename.lastIndexOf("/") + 1), 1 | 2, true);
						filename = filename.substring(filename.lastIndexOf("/") + 1);
					}
					// For a symlink, the link's own attributes are shown rather than its target's.
					if (symlink) {
						Ls.file(dbuf, filename, link);
					} else {
						Ls.file(dbuf, filename, file);
					}
				}
			}
		}
		catch (IOException e)
		{
			if (dbuf != null)
			{
				dbuf.println(filename + ": " + e.getMessage() + "." + "\r");
			}
		}
		
		// Closing the writer closes the socket's output stream and with it the socket, so data
		// only needs clearing afterwards.
		if (dbuf != null)
			dbuf.close();
		reply(226, "Transfer complete.");
		data = null;
	}

	/**
	 * Writes the bare name of each directory entry, with any path removed, followed by s before
	 * the line separator.
	 */
	private void nlstdir(PrintWriter dbuf, waflFile dir, String s)
	{
		try 
		{
			DirList d = new DirList(dir);
			while (d.hasMoreElements())
			{
				String filename = (String) d.nextElement();
				if (filename.indexOf("/") != -1)
				{
					dbuf.println(filename.substring(filename.lastIndexOf("/") + 1) + s);
				}
				else
				{
					dbuf.println(filename + s);
				}
			}
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * Name-only counterpart of list0 for wildcard paths. Directory contents are grouped under a
	 * 'name:' header after the top-level names, and every queued line ends with eol.
	 */
	private void nlst0(PrintWriter out, String cpath, String eol)
	{
		String lastdir, lastname;
		int i;
		List subdirs = new Vector();

		lastname = null;
		lastdir = null;

		boolean eolprinted = false;
		try 
		{
			DirList d = new DirList(permcheck, cpath, true, 1);  
			while (d.hasMoreElements())
			{
				String filename = (String) d.nextElement();

				if (lastdir == null)
				{
					if (filename.indexOf("/") != -1)
						lastname = filename.substring(filename.lastIndexOf("/") + 1);
					else
						lastname = filename;
					lastdir = filename;
				}
				else if (filename.indexOf("/") != -1 && (filename.substring(0, filename.lastIndexOf("/")).equals(lastdir)))
				{
					if (lastname != null)
					{
						subdirs.add(eol);
						subdirs.add(lastname + ":" + eol);
						lastname = null;
					}
					subdirs.add(filename.substring(lastdir.length() + 1) + eol);
				}
				else
				{
					if (lastname != null)
					{
						out.println(lastname + eol);
						eolprinted = true;
					}
					if (filename.indexOf("/") != -1)
						lastname = filename.substring(filename.lastIndexOf("/") + 1);
					else
						lastname = filename;
					lastdir = filename;
				}
			} 
		} 
		catch (IOException e)
		{
			if (lastname != null)
			{
				out.println(lastname + eol);
			}
			out.println(e.getMessage() + eol);
			return;
		}
		if (lastname != null)
		{
			out.println(lastname + eol);
			eolprinted = true;
		}
		if ((i=subdirs.size()) > 0)
			for (int j = (eolprinted != true) ? 1 : 0; j < i; j++)
			{
				out.println(subdirs.get(j));
			}
	}

	/**
	 * Handles NLST. It writes one name per line, expanding wildcards or a directory's entries, and
	 * replies 226.
	 */
	public void nlst(String filename)
	{
		PrintWriter dbuf = null;
		String eol = "";

		if (!dataconn("LIST", ""))
			return;

		try 
		{
			DataOutputStream dos = new DataOutputStream(data.getOutputStream());
			dbuf = new PrintWriter(dos, false);
			// In ASCII type each line gets an extra CR before println's separator; other types get
			// the bare separator.
			eol = (cmd_type == 'A') ? "\r" : "";

			if (((filename.indexOf('*') != -1) || (filename.indexOf('[') != -1)) || (filename.indexOf('?') != -1)) {
				// Wildcards exist
				nlst0(dbuf, filename, eol);
			} else {
				waflFile file = permcheck.stat(filename);
				if (file.isDirectory()) {
					waflFile dir = permcheck.open(filename, 1, true);
					nlstdir(dbuf, dir, eol);
				} else {
					if (filename.indexOf("/") == -1) {
						// the file name local to the current directory
						waflFile cwdir = permcheck.open(".", 1, true);
						dbuf.println(filename + eol);
					} else {
						// the file is present in other directory, open that directory
						waflFile otherdir = permcheck.open(filename.substring(0, filename.lastIndexOf("/") + 1), 1, true);
						dbuf.println(filename.substring(filename.lastIndexOf("/") + 1) + eol);
					}
				}
			}
		}
		catch (IOException e)
		{
			if (dbuf != null)
			{
				dbuf.println(filename + ": " + e.getMessage() + "." + "\r");
			}
		}
		if (dbuf != null)
			dbuf.close();
		reply(226, "Transfer complete.");
		data = null;
	}

	public void statcmd()
	{
		lreply(211, "FTP server status: NetApp 1.0");
		// The reason for the last dropped transfer is shown once and then cleared.
		if (transfer_stat != null) {
			out.println(transfer_stat + '\r');
			transfer_stat = null;
		}
		if (logged_in) {
			if (guest_homedir != null) {
				out.println("     Logged in anonymously" + "\r");
			} else {
				out.println("     Logged in as " + user + "\r");
			}
		} else {
			if (askpasswd) {
				out.println("     Waiting for password" + "\r");
			} else {
				out.println("     Waiting for user name" + "\r");
			}
		}

		out.print("     TYPE: ");
		switch (cmd_type) {
		case 'I': 
			out.print("Image"); 
			break;
		case 'L': 
			out.print("Local 8"); 
			break;
		case 'A': 
			out.print("Ascii, FORM: Nonprint"); 
			break;
		case 'E':
			out.print("EBCDIC");
		}
		out.println("; STRUcture: File; transfer MODE: Stream\r");

		// The data connection state is reported in priority order: an open socket, then a passive
		// listener, then a pending PORT, else none.
		if (data != null) {
			out.println("     Data connection open" + "\r");
		} else if (pasv != null) {
			out.println("     in Passive mode" + "\r");
		} else if (use_PORT_addr) {
			out.println("     PORT" + "\r");
		} else {
			out.println("     No data connection" + "\r");
		}
		reply(211, "End of status");
	}

	/**
	 * Answers 'STAT path' by writing list0's listing straight onto the control connection between
	 * the 211 lines.
	 */
	public void statfile(String s)
	{
		lreply(211, "status of " + s);
		list0(out, s);
		reply(211, "End of Status");
	}

	/**
	 * Handles MKD through permcheck and answers 257.
	 */
	public void makedir(String s)
	{
		try
		{
			permcheck.mkdir(s);
			ack(257, "MKD");
		}
		catch (IOException e)
		{
			reply(550, s + ": " + e.getMessage() + ".");
		}
	}

	/**
	 * Handles RMD through permcheck.
	 */
	public void removedir(String s)
	{
		try
		{
			permcheck.rmdir(s);
			ack("RMD");
		}
		catch (IOException e)
		{
			reply(550, s + ": " + e.getMessage() + ".");
		}
	}

	/**
	 * Handles CWD through permcheck.
	 */
	public void chdir(String s)
	{
		try
		{
			permcheck.chdir(s);
			ack("CWD");
		}
		catch (IOException e)
		{
			reply(550, s + ": " + e.getMessage() + ".");
		}
	}

	/**
	 * Reports permcheck's current directory, quoted, in a 257 reply.
	 */
	public void pwd()
	{
		reply(257, "\"" + permcheck.cwd() + "\" is current directory.");
	}

	/**
	 * Handles SIZE. Binary types report the file length. ASCII reports the number of bytes
	 * asciiGet would send, found by reading the whole file.
	 */
	public void sizecmd(String s)
	{
		waflFile file;
		long size = 0L;

		try {
			file = permcheck.open(s, 1, true);
			check_plain(file, s);
		}
		catch (IOException e) {
			reply(550, s + ": " + e.getMessage() + ".");
			return;
		}
		switch (cmd_type) {
		case 'L':
		case 'I':
			size = file.length();
			break;
		case 'A':
			try {
				int c;
				BufferedInputStream fd = new BufferedInputStream(new FileInputStream(file));
				while ((c = fd.read()) != -1) {
					size++;
					// Each LF counts twice because it is sent as CRLF, so 'a\nb' gives 4.
					if (c == '\n') {
						size++;
					}
				}
				fd.close();
			} catch (FileNotFoundException e) {
				reply(550, s + ": No such file or directory.");
				return;
			} catch (IOException e) {
				reply(425, s + ": " + e.getMessage());
				return;
			}
			break;
		// EBCDIC and any other type get 504.
		default:
			reply(504, "SIZE not implemented for Type " + cmd_type  + ".");
			return;
		}
		reply(213, String.valueOf(size));
	}

	/**
	 * Handles MDTM for plain files, replying with the last-modified time as yyyyMMddHHmmss in UTC.
	 */
	public void modtimecmd(String s)
	{
		Date date;
		waflFile file;

		try
		{
			file = permcheck.stat(s);
			check_plain(file, s);

			date = new Date(file.lastModified());
		}
		catch (IOException e)
		{
			reply(550, s + ": " + e.getMessage() + ".");
			return;
		}
		SimpleDateFormat dfmt;
		dfmt = new SimpleDateFormat("yyyyMMddHHmmss");
		dfmt.setTimeZone(TimeZone.getTimeZone("UTC"));
		reply(213, dfmt.format(date));
	}

	/**
	 * Appends one transfer-log line, unless the config turns off logging for guest users or for
	 * named users, whichever applies. The fields are the current time, transfer seconds, host,
	 * byte count, path, type, direction, guest flag and user.
	 */
	public void xferlog(long txtime, String host, long nbytes, String filename, String type, String dir, String anon, String user) {
		if (guest_homedir != null) {
			if (!config.log_anon_xfers) {
				return;
			}
		} else if (!config.log_real_xfers) {
			return;
		}

		Date xfertime;
		xfertime = new Date();

		SimpleDateFormat dfmt;
		dfmt = new SimpleDateFormat("MMM dd HH:mm:ss zzz yyyy", Locale.getDefault());

		// Milliseconds are rounded to whole seconds, so 1499 ms gives 1 and 1500 ms gives 2. When
		// xferlogwriter.println returns true, cmdlogwriter's updatelogfile is called as well.
		if (xferlogwriter.println(xfertime, dfmt.format(xfertime) + " " + (txtime + 500)/1000 + " " + host + " " + nbytes + " " + filename + " " + type + " " + dir + " " + anon + " " + user)) {
			cmdlogwriter.updatelogfile();
		}
	}

}
