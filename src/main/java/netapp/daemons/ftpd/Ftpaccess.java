/*
 * Builds the FTP server's logging and timeout settings. The constructor sets defaults, reads
 * /etc/ftpaccess line by line, then clears every logging flag if the registry turns logging off.
 * Each line's first word is looked up case-insensitively in accesstab and dispatched through
 * parse. Only timeout changes a setting; every other command, known or unknown, yields a
 * ParseException that scan logs with its line number before going on. A missing file leaves the
 * defaults, and a read error keeps whatever was parsed before it.
 */
package netapp.daemons.ftpd;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.StringTokenizer;

import netapp.util.ONTAP;
import netapp.util.Registry;

/* ftpaccess file scanner */

class Ftpaccess 
{
	/*
	// these are all recognized commands in ftpaccess file
	// Most of them are not implemented
	*/

    static final int AUTOGROUP   =  0;
    static final int CLASS       =  1;
    static final int DENY        =  2;
    static final int GUESTGROUP  =  3;
    static final int LIMIT       =  4;
    static final int LOGINFAILS  =  5;
    static final int PRIVATE     =  6;
    static final int BANNER      =  7;
    static final int EMAIL       =  8;
    static final int MESSAGE     =  9;
    static final int README      = 10;
    static final int LOG         = 11;
    static final int ALIAS       = 12;
    static final int CDPATH      = 13;
    static final int COMPRESS    = 14;
    static final int TAR         = 15;
    static final int SHUTDOWN    = 16;
    static final int CHMOD       = 17;
    static final int DELETE      = 18;
    static final int OVERWRITE   = 19;
    static final int RENAME      = 20;
    static final int UMASK       = 21;
    static final int PASSWDCHECK = 22;
    static final int PATHFILTER  = 23;
    static final int UPLOAD      = 24;
    static final int TIMEOUT     = 25;

    /* ftpaccess command lookup table */
    static final AccessTab accesstab[] =
    {           
           new AccessTab("autogroup",     AUTOGROUP,   false),
           new AccessTab("class",         CLASS,       false),
           new AccessTab("deny",          DENY,        false),
           new AccessTab("guestgroup",    GUESTGROUP,  false),
           new AccessTab("limit",         LIMIT,       false),
           new AccessTab("loginfails",    LOGINFAILS,  false),
           new AccessTab("private",       PRIVATE,     false),
           new AccessTab("banner",        BANNER,      false),
           new AccessTab("email",         EMAIL,       false),
           new AccessTab("message",       MESSAGE,     false),
           new AccessTab("readme",        README,      false),
           new AccessTab("log",           LOG,         true),
           new AccessTab("alias",         ALIAS,       false),
           new AccessTab("cdpath",        CDPATH,      false),
           new AccessTab("compress",      COMPRESS,    false),
           new AccessTab("tar",           TAR,         false),
           new AccessTab("shutdown",      SHUTDOWN,    false),
           new AccessTab("chmod",         CHMOD,       false),
           new AccessTab("delete",        DELETE,      false),
           new AccessTab("overwrite",     OVERWRITE,   false),
           new AccessTab("rename",        RENAME,      false),
           new AccessTab("umask",         UMASK,       false),
           new AccessTab("passwd-check",  PASSWDCHECK, false),
           new AccessTab("path-filter",   PATHFILTER,  false),
           new AccessTab("upload",        UPLOAD,      false),
           new AccessTab("timeout",       TIMEOUT,     true),
    };

    /* these are the internal knobs on logging and timeout */
    public  boolean log_anon_commands;
    public  boolean log_real_commands;
    public  boolean log_outgoing_xfers;
    public  boolean log_incoming_xfers;
    public  boolean log_real_xfers;
    public  boolean log_anon_xfers;
    /**
     * Starts at 900 and changes only when a valid "timeout default" line is parsed.
     */
    public  int     default_timeout;

    Ftpaccess()
    {       
		/* init defaults */
		log_anon_commands  = true;
		log_real_commands  = true;
		log_outgoing_xfers = true; /* anon & real */
		log_incoming_xfers = true; /* anon & real */
		log_real_xfers     = true;
		log_anon_xfers     = true;
		default_timeout    = 900;       

		// Runs after the defaults are set so that a file value replaces them.
		scan("/etc/ftpaccess");

		/* handle log.enable option */
		try
		{       
		    /* If disabling logging. Disable all flags */
		    String le_value = Registry.get("options.ftpd.log.enable");      
		    // Only the exact, case-sensitive value off clears the flags; any other value keeps
		    // them as they are.
		    if (le_value.equals("off"))
		    {       
			log_anon_commands  = false;
			log_real_commands  = false;
			log_outgoing_xfers = false;
			log_incoming_xfers = false;
			log_real_xfers     = false;
			log_anon_xfers     = false;
		    } 
		}
		catch(IOException ex)
		{
		    // On a registry read failure the flags keep their earlier values and only a level-4
		    // syslog entry is written.
		    ONTAP.syslog(4, "Unexpected error getting options.ftpd.log.enable:" +ex.getMessage());
		} 
    }

	private AccessTab lookup(String tok)
	    throws ParseException
	{
		// Linear search; the first case-insensitive match wins, so "TIMEOUT" finds the timeout
		// entry.
		for( int i = 0; i < this.accesstab.length; i++ )
		{
			if( tok.equalsIgnoreCase(accesstab[i].name) )
			{
				return accesstab[i];
			}
		}
		/* no entry found, throw parse error */
		throw new ParseException (tok+": unknown command", 0);
	}

	private void scan(String fname)
	{
	    try
	    {
		FileInputStream fp = new FileInputStream(fname);
		BufferedReader in = new BufferedReader( new InputStreamReader(fp) );
		StringTokenizer st;
		String line, tok;
		int count;
		int linnum = 0;

		while((line = in.readLine()) != null)
		{
			st = new StringTokenizer(line);
	
			linnum++;
			// count includes the command word, so parse later receives count-1 arguments; "timeout
			// default 600" gives 3 here and 2 to parse.
			if((count = st.countTokens()) == 0) {
				continue;
			}
	
			// A first token starting with # marks the whole line as a comment, whether written as
			// "#timeout" or "# timeout".
			tok = st.nextToken();

			/* check for comments, or skip comments */
			if (tok.charAt(0) == '#')
			{
				continue;
			}

			try 
			{
				// A failure from lookup or parse is logged with the 1-based line number, and
				// scanning continues with the next line.
				parse(lookup(tok), count-1, st);
			}
			catch( ParseException ex )
			{
				ONTAP.syslog(3, "ftpaccess:" +linnum +": " +ex.getMessage());
			}
		}

	    }
	    catch(FileNotFoundException ex) 
	    {
		// no ftpaccess file, all set
	    }
	    catch(IOException ex) 
	    {
		// read error, keep what was parsed so far
	    }
	}

	private void parse_timeout(AccessTab at, int count, StringTokenizer st)
		throws ParseException
	{
		// n is stored only if parsing succeeds, because syntax(false, ...) always throws.
		int n=0;
		/*
		 * timeout default <seconds>	
		 * Only "default" is accepted; "timeout max" is rejected.
		 */
		syntax(count == 2, "usage: timeout max <number> | timeout default <number>");
		// Exactly two arguments pass the check above; "timeout 600" or any extra word fails before
		// a token is read.
		String s = st.nextToken();

		// "max" is rejected here like any other keyword.
		if( ! s.equalsIgnoreCase("default")) {
			syntax(false, "usage: timeout max <number> | timeout default <number>");
		}

		try {
			s = st.nextToken();
			// Any int that parses in base 10 is accepted; a value such as "10m" throws and is
			// reported as a bad number.
			n = Integer.parseInt(s, 10);
		} catch( NumberFormatException e ) {
			syntax(false, "bad number for timeout option");
		}
		default_timeout = n;
	}

	private void parse(AccessTab at, int count, StringTokenizer st)
		throws ParseException
	{
		// Only TIMEOUT is handled; every other entry, log included, is reported as not
		// implemented.
		switch(at.token)
		{               
		case TIMEOUT:
			parse_timeout(at, count, st);
			break;
		default:
			syntax(false, at.name +": command not implemented");
			break;
		}
	}

	private void syntax(boolean test, String msg)
	    throws ParseException
	{
		if( !test )
		{
			// The error offset is always 0; the position reaches the log only through scan's line
			// number.
			throw new ParseException (msg, 0);
		}
	}

}
