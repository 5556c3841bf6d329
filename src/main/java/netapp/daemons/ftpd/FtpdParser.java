/*
 * Parses one line from an FTP control connection at a time. parse splits the line into words and
 * looks up the first word in a static command table. Unimplemented commands are refused; for the
 * rest, the argument count and form are checked, the command is logged, and it is passed to
 * abstract handlers that a subclass supplies. State kept between lines (last_cmd, restart_point,
 * the PORT address and the transfer type) lets one command affect the next, as REST does for a
 * transfer and RNFR does for RNTO.
 */
package netapp.daemons.ftpd;

import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

//
// FtpdParser Class
//
// this class is the parser for FTP protocol.
//

abstract class FtpdParser extends Thread {
  // Structure of command table entries
  static final int CMD = 0;	/* verb (real command) */
  static final int ARGS = 1;	/* verb with args */
  static final int STR1 = 2;	/* string */
  static final int STR2 = 3;	/* string (other half) */
  static final int OSTR = 4;	/* optional string */
  static final int ZSTR1 = 5;	/* optional string */
  static final int ZSTR2 = 6;	/* optional string (other half) */
  static final int SITECMD = 7;	/* SITE command */
  static final int NSTR = 8;	/* no parameters */
  
  // Command codes (token values of the cmdtab entries)
  static final int USER = 0;
  static final int PASS = 1;
  static final int ACCT = 2;
  static final int SMNT = 3;
  static final int REIN = 4;
  static final int QUIT = 5;
  static final int PORT = 6;
  static final int PASV = 7;
  static final int TYPE = 8;
  static final int STRU = 9;
  static final int MODE = 10;
  static final int RETR = 11;
  static final int STOR = 12;
  static final int APPE = 13;
  static final int MLFL = 14;
  static final int MAIL = 15;
  static final int MSND = 16;
  static final int MSOM = 17;
  static final int MSAM = 18;
  static final int MRSQ = 19;
  static final int MRCP = 20;
  static final int ALLO = 21;
  static final int REST = 22;
  static final int RNFR = 23;
  static final int RNTO = 24;
  static final int ABOR = 25;
  static final int DELE = 26;
  static final int CWD = 27;
  static final int LIST = 28;
  static final int NLST = 29;
  static final int SITE = 30;
  static final int SYST = 31;
  static final int STAT = 32;
  static final int HELP = 33;
  static final int NOOP = 34;
  static final int MKD = 35;
  static final int RMD = 36;
  static final int PWD = 37;
  static final int CDUP = 38;
  static final int STOU = 39;
  static final int SIZE = 40;
  static final int MDTM = 41;
  
  /**
   * lookup and helpcmd search this table in order. The X-prefixed names and trABOR share the token
   * of their main entry, so they reach the same switch case. The third value uses the
   * argument-form codes above (1 ARGS, 2 STR1, 4 OSTR, 5 ZSTR1, 7 SITECMD). The boolean decides
   * between dispatch and nack, and the row order sets the column-major layout in helplist.
   */
  static final CmdTab cmdtab[] = {
    //   str	  token	 argc desired implemented  help
    //   ---	  -----  ---- ------- -----------  ----
    new CmdTab("USER",  USER,   2,   true,	    "<sp> username"),
    new CmdTab("PASS",  PASS,   5,   true,	    "<sp> password"),
    new CmdTab("ACCT",  ACCT,   2,   false,    "(specify account)"),
    new CmdTab("SMNT",  SMNT,   1,   false,    "(structure mount)"),
    new CmdTab("REIN",  REIN,   1,   false,    "(reinitialize server state)"),
    new CmdTab("QUIT",  QUIT,   1,   true,     "(terminate service)"),
    new CmdTab("PORT",  PORT,   1,   true,     "<sp> b0, b1, b2, b3, b4"),
    new CmdTab("PASV",  PASV,   1,   true,     "(set server in passive mode)"),
    new CmdTab("TYPE",  TYPE,   1,   true,     "<sp> [ A | E | I | L ]"),
    new CmdTab("STRU",  STRU,   1,   true,     "(specify file structure)"),
    new CmdTab("MODE",  MODE,   1,   true,     "(specify transfer mode)"),
    new CmdTab("RETR",  RETR,   2,   true,     "<sp> file-name"),
    new CmdTab("STOR",  STOR,   2,   true,     "<sp> file-name"),
    new CmdTab("APPE",  APPE,   2,   true,     "<sp> file-name"),
    new CmdTab("MLFL",  MLFL,   4,   false,    "(mail file)"),
    new CmdTab("MAIL",  MAIL,   4,   false,    "(mail to user)"),
    new CmdTab("MSND",  MSND,   4,   false,    "(mail send to terminal)"),
    new CmdTab("MSOM",  MSOM,   4,   false,    "(mail send to terminal or mailbox)"),
    new CmdTab("MSAM",  MSAM,   4,   false,    "(mail send to terminal and mailbox)"),
    new CmdTab("MRSQ",  MRSQ,   4,   false,    "(mail recipient scheme question)"),
    new CmdTab("MRCP",  MRCP,   2,   false,    "(mail recipient)"),
    new CmdTab("ALLO",  ALLO,   1,   true,     "allocate storage (vacuously)"),
    new CmdTab("REST",  REST,   1,   true,     "(restart command)"),
    new CmdTab("RNFR",  RNFR,   2,   true,     "<sp> file-name"),
    new CmdTab("RNTO",  RNTO,   2,   true,     "<sp> file-name"),
    new CmdTab("ABOR",  ABOR,   1,   true,     "(abort operation)"),
    new CmdTab("trABOR",  ABOR,   1,   true,   "(abort operation)"),
    new CmdTab("DELE",  DELE,   2,   true,     "<sp> file-name"),
    new CmdTab("CWD",   CWD,    4,   true,     "[ <sp> directory-name ]"),
    new CmdTab("XCWD",  CWD,    4,   true,     "[ <sp> directory-name ]"),
    new CmdTab("LIST",  LIST,   4,   true,     "[ <sp> path-name ]"),
    new CmdTab("NLST",  NLST,   4,   true,     "[ <sp> path-name ]"),
    new CmdTab("SITE",  SITE,   7,   false,    "site-cmd [ <sp> arguments ]"),
    new CmdTab("SYST",  SYST,   1,   true,     "(get type of operating system)"),
    new CmdTab("STAT",  STAT,   4,   true,     "[ <sp> path-name ]"),
    new CmdTab("HELP",  HELP,   4,   true,     "[ <sp> <string> ]"),
    new CmdTab("NOOP",  NOOP,   1,   true,     ""),
    new CmdTab("MKD",   MKD,    2,   true,     "<sp> path-name"),
    new CmdTab("XMKD",  MKD,    2,   true,     "<sp> path-name"),
    new CmdTab("RMD",   RMD,    2,   true,     "<sp> path-name"),
    new CmdTab("XRMD",  RMD,    2,   true,     "<sp> path-name"),
    new CmdTab("PWD",   PWD,    1,   true,     "(return current directory)"),
    new CmdTab("XPWD",  PWD,    1,   true,     "(return current directory)"),
    new CmdTab("CDUP",  CDUP,   1,   true,     "(change to parent directory)"),
    new CmdTab("XCUP",  CDUP,   1,   true,     "(change to parent directory)"),
    new CmdTab("STOU",  STOU,   2,   true,     "<sp> file-name"),
    new CmdTab("SIZE",  SIZE,   4,   true,     "<sp> path-name"),
    new CmdTab("MDTM",  MDTM,   4,   true,     "<sp> path-name")
  };

  /**
   * Holds the raw line with the command name still in it, stored before any check runs.
   */
  public String params; // command parameters of last command
  /**
   * Updated only after a command passes every check, so unimplemented or malformed commands leave
   * the previous value in place.
   */
  private int last_cmd; // token of the last command
  /**
   * Set by the PORT case: a dotted four-part host string and a port built from two decimal bytes.
   */
  public boolean use_PORT_addr; // use the address given by PORT?
  public String PORT_addr; // if so, saved port address
  public int PORT_port; // and saved port port
  /**
   * Set by TYPE to 'A', 'E', 'I' or 'L'; cmd_form is set to 'N' only for the A and E branches.
   */
  public char cmd_type; // type of read/write command
  public char cmd_form; // and "form"
  /**
   * Byte offset from REST; parse1 resets it to 0 unless the previous command was REST.
   */
  public long restart_point; // restart point
  public int timeout;
  public PrintWriter out;
  public Logger cmdlogwriter; // log writer for commands
  public Logger xferlogwriter; // log writer for transfers
  public int pid; // this daemon's pid
  public Ftpaccess config; // access configuration
  /**
   * A non-null value selects the anonymous-session logging flag in cmdlog instead of the real-user
   * one.
   */
  public String guest_homedir; // home directory of the 'guest' or 'ftp' user


  /**
   * Hooks implemented by the subclass; parse1 passes each argument check to syntax as a boolean
   * and calls check_login before commands that touch files.
   */
  abstract void check_login() throws ParseException;
  abstract void syntax(boolean c) throws ParseException;
  abstract void nack(String s);
  abstract void reply(int code, String f);
  abstract void lreply(int code, String f);
  abstract void logout(int code);
  abstract void user(String user);
  abstract void pass(String pass);
  abstract void passive();
  abstract void retrieve(String filename);
  abstract void store(String filename, boolean append, boolean unique);
  abstract void renamefrom(String oldfile);
  abstract void renameto(String newfile);
  abstract void delete(String filename);
  abstract void chdir(String path);
  abstract void list(String dirpath);
  abstract void nlst(String dirpath);
  abstract void statcmd();
  abstract void statfile(String filepath);
  abstract void makedir(String path);
  abstract void removedir(String filepath);
  abstract void pwd();
  abstract void sizecmd(String path);
  abstract void modtimecmd(String path);

  /**
   * Accepts only decimal digits, each checked through syntax, and builds the value left to right:
   * "123" gives 1, then 12, then 123. An empty string returns 0, and Java long arithmetic wraps
   * values too long for a long.
   */
  long getnum(String s) throws ParseException
  {
	long value = 0; 
	int	i;

	for (i = 0 ; i < s.length() ; i++) {
	  char c = s.charAt(i);
	  syntax(c >= '0' && c <= '9');
	  value = value * 10 + (long)(c - '0');
	}
  
	return value;
  }

  /**
   * Case-insensitive linear search, so "xpwd" finds the XPWD row; returns null for unknown names.
   */
  public CmdTab lookup(String s) {
    for (int i = 0; i < cmdtab.length; i++) {
      if (s.equalsIgnoreCase(cmdtab[i].name)) {
	return cmdtab[i];
      }
    }
    
    return null;
  }

  /**
   * A ParseException from parse1 is dropped here and the caller gets "", the same value most
   * successful commands return.
   */
  public String parse(String s)
  {
    String result = "";

    try {
      result = parse1(s);
    } catch(ParseException e) {
    }
	return result;
  }

  /**
   * Get the argument text following the command name
   * @param str	String from which to extract the argument
   * @return	everything after the first space in the string
   */
  private String getSingleArg(String str) {
	// Keeps inner spaces, so "RETR my file.txt" yields "my file.txt". With no space, indexOf gives
	// -1 and the whole string is returned.
	return str.substring(str.indexOf(' ')+1);
  }

  private String parse1(String s) throws ParseException
  {
	String retval = "";	/* return value from parse1 */

	// A null line becomes empty, which has zero tokens, so c stays null and syntax receives false.
	if(s == null)
	  s = "";

	// The tokenizer splits on whitespace by default; the PORT case changes its delimiters.
	params = s;	// save parameters
	StringTokenizer st = new StringTokenizer(s);
	int numtoks = st.countTokens();	/* number of tokens in command */
	CmdTab c = null;

	if(numtoks > 0)
	  c = lookup(st.nextToken());	/* opcode for command */
	// Every later dereference of c depends on this check passing.
	syntax(c != null);	/* any value means it's recog */
  
	/* if not implemented, say so and return */
	if(!c.implemented) {
	  // Returning before the switch leaves last_cmd untouched, so an ACCT sent between RNFR and
	  // RNTO does not break the rename pair.
	  nack(c.name);
	  return retval;
	}

	// From here numtoks counts arguments only, so "USER bob" gives 1.
	numtoks--;		/* # of tokens excluding cmd name */
  
	/* If it's not a restart command, clear restart_point */
	if(last_cmd != REST)
	  restart_point = 0;

	// restart_point survives only when the previous command was REST. With "REST 100" then "RETR
	// f", the transfer sees 100; any other command in between resets it to 0.
	switch (c.token) {
	case USER:
	  // Exactly one word is allowed, so user names with spaces are rejected.
	  syntax(numtoks == 1);
	  String user = st.nextToken();
	  cmdlog("USER " + user);
	  user(user);
	  break;

	case PASS:
	  cmdlog("PASS xxx");
	  // Passes the whole rest of the line, spaces included, or null when there is none; the log
	  // shows only a masked placeholder.
	  pass(numtoks == 0 ? null : getSingleArg(s));
	  break;

	case QUIT:
	  syntax(numtoks == 0);
	  cmdlog("QUIT");
	  reply(221, "Goodbye.");
	  // The 221 reply goes out before logout so the client receives it.
	  logout(0);
	  break;

	case PORT:
	  syntax(numtoks == 1);
	  cmdlog("PORT");
	  use_PORT_addr = true;
	  PORT_addr = "";

	  int i;
          
	  for (i = 0; i < 4; i++) {
	    // Passing " ," changes the tokenizer's delimiters for later calls too. For "PORT
	    // 192,168,1,2,4,1", the whitespace count was 2 (numtoks 1); this loop then takes "192" and
	    // expects 5 tokens left, then 4, 3 and 2.
	    String arg = st.nextToken(" ,");
	    // The remaining-token count must match exactly, so extra or missing fields fail at the
	    // first byte that is out of place.
	    syntax(st.countTokens() == 5 - i);
	    getnum(arg);
	    PORT_addr = PORT_addr + arg;
	    if (i < 3)
	      PORT_addr = PORT_addr + ".";	// be sure to separate with .
	  }
	  PORT_port = 0;
          
	  for (i = 0; i < 2; i++)
	    PORT_port = (PORT_port << 8) + (int)getnum(st.nextToken());
	  // This is the only case that returns a non-empty value, so the caller can tell that a PORT
	  // address was just stored.
	  retval = "PORT";
	  break;

	case PASV:
	  syntax(numtoks == 0);
	  cmdlog("PASV");
	  passive();
	  break;

	case TYPE:
	  // Allows a type letter plus an optional second word: a form for A and E, or a byte size for
	  // L.
	  syntax(numtoks == 1 || numtoks == 2);
	  String type = st.nextToken();
	  cmdlog("TYPE " + type);
	  String form;
   
	  if (type.equalsIgnoreCase("a")) {
	    cmd_type = 'A';
	    cmd_form = 'N';
	    // With a form word, only N is accepted with 200; T or C get 504, and anything else goes to
	    // syntax(false).
	    if (numtoks == 2) {
	      form = st.nextToken();
	      if (form.equalsIgnoreCase("n"))
		reply(200, "Type set to A.");
	      else if (form.equalsIgnoreCase("t") || form.equalsIgnoreCase("c"))
		reply(504, "Form must be N.");
	      else {
		syntax(false);
	      }
	    } else {
	      reply(200, "Type set to A.");
	    }
	  }
	  else if (type.equalsIgnoreCase("e")) {
	    cmd_type = 'E';
	    cmd_form = 'N';
	    if (numtoks == 2) {
	      form = st.nextToken();
	      if (form.equalsIgnoreCase("n"))
		reply(200, "Type set to E.");
	      else if (form.equalsIgnoreCase("t") || form.equalsIgnoreCase("c"))
		reply(504, "Form must be E.");
	      else {
		syntax(false);
	      }
	    } else {
	      reply(200, "Type set to E.");
	    }
	  }
	  else if (type.equalsIgnoreCase("i")) {
	    syntax(numtoks == 1);
	    cmd_type = 'I';
	    reply(200, "Type set to I.");
	  }
	  else if (type.equalsIgnoreCase("l")) {
	    cmd_type = 'L';   
	    // The byte size defaults to 8, so "TYPE L" and "TYPE L 8" both succeed, while "TYPE L 7"
	    // gets 504 but still sets cmd_type to 'L'.
	    long bytesize = 8;   // only valid value
	    if (numtoks == 2)
	      bytesize = getnum(st.nextToken());
	    if (bytesize == 8)
	      reply(200, "Type set to L (byte size 8).");
	    else
	      reply(504, "Byte size must be 8.");
	  }
	  else if (type.equalsIgnoreCase("l8")) {
	    // Handles the single-word form "L8", which the whitespace tokenizer does not split.
	    syntax(numtoks == 1);
	    cmd_type = 'L';
	    reply(200, "Type set to L (byte size 8).");
	  }
	  else {
	    syntax(false);
	  }
	  break;

	case STRU:
	  syntax(numtoks == 1);
	  String stru = st.nextToken();
	  cmdlog("STRU " + stru);
	  if (stru.equalsIgnoreCase("f")) {
	    reply(200, "STRU F ok.");
	  }
	  else if (stru.equalsIgnoreCase("r") || stru.equalsIgnoreCase("p")) {
	    reply(504, "Unimplemented STRU type.");
	  } else {
	    syntax(false);
	  }
	  break;

	case MODE:
	  syntax(numtoks == 1);
	  String mode = st.nextToken();
	  cmdlog("MODE " + mode);
	  if (mode.equalsIgnoreCase("s")) {
	    reply(200, "MODE S ok.");
	  }
	  else if (mode.equalsIgnoreCase("b") || mode.equalsIgnoreCase("c")) {
	    reply(504, "Unimplemented MODE type.");
	  } else {
	    syntax(false);
	  }
	  break;

	case ALLO:
	  // Accepts "ALLO n" or "ALLO n R m" (1 or 3 arguments) but only acknowledges it.
	  syntax(numtoks == 1 || numtoks == 3);
	  cmdlog("ALLO");
	  reply(202, "ALLO command ignored.");
	  break;

	case REST:
	  syntax(numtoks == 1);
	  // getnum rejects non-digits, so "REST -5" fails the syntax check and restart_point stays as
	  // it was.
	  restart_point = getnum(st.nextToken());
	  cmdlog("REST " + restart_point);
	  reply(350, "Restarting at " + restart_point +
		". Send STORE or RETRIEVE to initiate transfer.");
	  break;

	case RNTO:
	  syntax(numtoks >= 1);
	  {	// block
	    // A rename goes ahead only when the command just before was RNFR; otherwise the reply is
	    // 503 and renameto is never called.
	    String toarg = getSingleArg(s);
	    cmdlog("RNTO " + toarg);
	    if (last_cmd != RNFR)
	      reply(503, "Bad sequence of commands.");
	    else {
	      renameto(toarg);
	    }
	  }	// block
	  break;

	case ABOR:
	  syntax(numtoks == 0);
	  cmdlog("ABOR");
	  // ABOR and trABOR only get the 225 reply; no transfer state is changed here.
	  reply(225, "ABOR command ignored.");
	  break;

	case STAT:

	  // Server status (no argument) needs no login; a file status first calls check_login.
	  if (numtoks == 0) {
	    cmdlog("STAT");
	    statcmd();
	  } else {
	    check_login();
	    String statarg = getSingleArg(s);
	    cmdlog("STAT " + statarg);
	    statfile(statarg);
	  }
	  break;

	case DELE:
	  syntax(numtoks >= 1);
	  String file1 = getSingleArg(s);
	  check_login();
	  cmdlog("DELE " + file1);
	  delete(file1);
	  break;

	case CWD:

	  // With no argument, chdir receives null, and the subclass decides what that means.
	  String dir = 
	    (numtoks == 0) ? null : getSingleArg(s);

	  check_login();
	  if (numtoks == 0) {
	    cmdlog("CWD");
	  } else {
	    cmdlog("CWD " + dir);
	  }
	  chdir(dir);
	  break;

	case PWD:
	  syntax(numtoks == 0);
	  check_login();
	  cmdlog("PWD");
	  pwd();
	  break;

	case CDUP:
	  syntax(numtoks == 0);
	  check_login();
	  cmdlog("CDUP");
	  // Reuses chdir with the fixed parent path "..".
	  chdir("..");
	  break;

	case MKD:
	  syntax(numtoks >= 1);
	  String directory = getSingleArg(s);
	  check_login();
	  cmdlog("MKD " + directory);
	  makedir(directory);
	  break;

	case RMD:
	  syntax(numtoks >= 1);
	  String rmdir = getSingleArg(s);
	  check_login();
	  cmdlog("RMD " + rmdir);
	  removedir(rmdir);
	  break;

	case STOU:
	  syntax(numtoks >= 1);
	  // The third store flag asks for a unique name; APPE sets the second flag instead.
	  check_login();
	  String file3 = getSingleArg(s);
	  cmdlog("STOU " + file3);
	  store(file3, false, true);
	  break;

	case STOR:
	  syntax(numtoks >= 1);
	  String file = getSingleArg(s);
	  check_login();
	  cmdlog("STOR " + file);
	  store(file, false, false);
	  break;

	case APPE:
	  syntax(numtoks >= 1);
	  String file2 = getSingleArg(s);
	  check_login();
	  cmdlog("APPE " + file2);
	  store(file2, true, false);
	  break;

	case RETR:
	  syntax(numtoks >= 1);
	  String filename = getSingleArg(s);
	  check_login();
	  cmdlog("RETR " + filename);
	  retrieve(filename);
	  break;

	case SIZE:
	  syntax(numtoks >= 1);
	  check_login();
	  String size_file = getSingleArg(s);
	  cmdlog("SIZE " + size_file);
	  sizecmd(size_file);
	  break;

	case MDTM:
	  syntax(numtoks >= 1);
	  String mdtm_file = getSingleArg(s);
	  cmdlog("MDTM " + mdtm_file);
	  check_login();
	  modtimecmd(mdtm_file);
	  break;

	case RNFR:
	  syntax(numtoks >= 1);
	  check_login();
	  String fromarg = getSingleArg(s);
	  cmdlog("RNFR " + fromarg);
	  renamefrom(fromarg);
	  break;

	case LIST:

	  String dirpath = 
	    (numtoks == 0) ? "." : getSingleArg(s);

	  check_login();
	  if (numtoks == 0) {
	    cmdlog("LIST");
	  } else {
	    cmdlog("LIST " + dirpath);
	  }
	  // Any argument starting with '-' is treated as list flags and the whole argument is dropped,
	  // so "LIST -la /tmp" lists "." rather than /tmp.
	  if (dirpath.charAt(0) == '-')	//remove any flags.
	    dirpath = ".";
	  list(dirpath);
	  break;

	case NLST:
          
	  // NLST follows the same defaulting and flag-dropping rule as LIST.
	  String nlstpath = (numtoks == 0) ? "." : getSingleArg(s);
	  check_login();
	  if (numtoks == 0) {
	    cmdlog("NLST");
	  } else {
	    cmdlog("NLST " + nlstpath);
	  }
	  if (nlstpath.charAt(0) == '-')	//remove any flags.
	    nlstpath = ".";
	  nlst(nlstpath);
	  break;

	case SYST:		/* get operating system type */
	  syntax(numtoks == 0);
	  cmdlog("SYST");
	  // A fixed reply that does not depend on the host system.
	  String systype = "UNIX Type: L8 Version: 1.0";
	  reply(215, systype);
	  break;

	case HELP:
	  // With one word, that word is looked up through helpcmd; with none, the full table is
	  // printed.
	  syntax(numtoks <= 1);
	  if (numtoks == 0) {
	    cmdlog("HELP");
	    helplist();
	  } else {
	    String helptoken = st.nextToken();
	    cmdlog("HELP " + helptoken);
	    helpcmd(helptoken);
	  }
	  break;

	case NOOP:
	  cmdlog("NOOP");
	  reply(200, "NOOP command successful.");
	  break;

	default:
	  // Reached only by a token that is marked implemented in the table but has no case above.
	  syntax(false);
	  break;
	}

	// remember last command
	last_cmd = c.token;
	// Reaching this line means no check stopped the command, so last_cmd now holds its token.
	return retval;
  }

  public void cmdlog(String cmdstr)
  {
    // The flag checked depends on guest_homedir: anonymous sessions use log_anon_commands and real
    // users use log_real_commands.
    if (guest_homedir != null) {	
      if (! config.log_anon_commands)
	return;
    } else {			// real user
      if (! config.log_real_commands)
	return;
    }
	
    Date date = new Date();
    // A new formatter is built on each call with the default locale, and pid and the command text
    // are appended after the timestamp.
    String ctime=(new SimpleDateFormat("MMM dd HH:mm:ss zzz yyyy", Locale.getDefault())).format(date);
    ctime += " [" + pid + "]: " + cmdstr;

    // When the command logger's println returns true, the transfer logger is told to update its
    // log file too.
    if (cmdlogwriter.println(date, ctime)) {
      xferlogwriter.updatelogfile();
    }
    
  }
  
  void helplist()
  {
	final int SPACING = 8;  // spacing of names per column across screen
	// 76 / 8 gives 9 columns. With the 48 table entries, rows = (48 + 8) / 9 = 6.
	final int COLUMNS = 76 / SPACING;  // max columns of name[SPACING]'s across screen
	int rows = (cmdtab.length + COLUMNS - 1) / COLUMNS;  // rows down required
	int i, j;

	lreply(214, "The following commands are recognized"
	       + " (* =>'s unimplemented)"
	       );
	for (i = 0; i < rows; i++) {
	  String sline = "   ";
	  for (j = 0; j < COLUMNS; j++) {
	    // Entries run down the columns, so row 0 shows entries 0, 6, 12 … 42, and k = 48 onward is
	    // cut off by the break.
	    int k = j * rows + i;  // column major order
	    if (k >= cmdtab.length)
	      break;
	    CmdTab c = cmdtab[k];
	    int l = c.name.length();
	    sline = sline + c.name + (c.implemented ? " " : "*");
	    // Each cell is padded to 8 characters: "USER" plus its marker plus 3 spaces, or "CWD" plus
	    // its marker plus 4 spaces.
	    while (++l < SPACING)  // pad w/ spaces to next SPACING
	      sline = sline + " ";
	  }
	  out.println(sline + "\r");
	}

	reply(214, "Direct comments to support@ftpd.example");
  }

  void helpcmd(String tok)
  {
	int i = 0;

	// Same case-insensitive, in-order search as lookup, so an alias finds its own row and help
	// text.
	while (i < cmdtab.length) {
	  if (tok.equalsIgnoreCase(cmdtab[i].name))
	    break;
	  i++;
	}
	// The search runs off the end of the table only for a name that is not in it, which gets 502.
	if (i == cmdtab.length)
	  reply(502, "Unknown command " + tok + ".");
 	else if (cmdtab[i].implemented)
	  reply(214, "Syntax: " + cmdtab[i].name + "  " +cmdtab[i].help);
	else
	  reply(214, "Syntax: " + cmdtab[i].name + "  "
		+ cmdtab[i].help + "; unimplemented.");
  }
}
