/*
 * Controls the NDMP server's lifecycle and answers console and SNMP queries about it. The
 * lifecycle methods init, start, stop and destroy change the static flags serverRunning and
 * destroyed on NdmpServer, then interrupt the current server thread when one exists. getProperty
 * and snmpGet only read server state and counters. main picks a branch by argument count and calls
 * static NdmpServer operations or JafUtil service calls, printing usage for anything it does not
 * recognise.
 */
package netapp.daemons.ndmpd;

import netapp.jaf.JafUtil;
import netapp.jaf.ServiceControl;

/**
 * This NDMPD service administrator class controls the NDMPD server
 * and handles the ndmpd console commands.
 */


public class NdmpAdmin extends ServiceControl 
    {
    private static void usage() 
	{
	System.out.println("usage:  ndmpd [on|off|status|probe [<session #>]|kill <session #>|killall|\n\tpassword [<username>]|version [?|<max_version>]]\n\twhere <max_version> is the highest ndmp version (in the range of 1 to 4) allowed by the filer.");
	}

	public synchronized boolean init (String args) 
	    {
	    // Both flags are reset before construction, so the server made here sees serverRunning
	    // false until start() sets it.
	    NdmpServer.serverRunning = false;
	    NdmpServer.destroyed = false;
	    new NdmpServer(); // create a server
	    return true;
	    }
	
	private static void versionUsage()
	    {
	    System.out
		.println("usage: ndmp version [<max_version>]\n\twhere <max_version> is the highest ndmp version (in the range of 1 to 4) allowed by the filer.");
	    }

	private static void passwordUsage() 
	    {
	    System.out.println("usage: ndmpd password [username]\n");
	    }

	/**
	 * Start ndmp service on the filer by setting NdmpServer serverRunning flag on.
	 */

	public synchronized void start() 
	    {
	    dump.ndmpOnOff(1);
	    NdmpServer.serverRunning = true;
	    NdmpServer.destroyed = false;
	    Thread serverThread = NdmpServer.getServerThread();
	    // A new server is built only when no thread is recorded or the recorded one has died; a
	    // live thread is kept and reused.
	    if (serverThread == null) 
		{
		new NdmpServer();
		} 
	    else if (!serverThread.isAlive()) 
		{
		new NdmpServer();
		}
	    // The thread is read again because new NdmpServer() above may have replaced it, so the
	    // interrupt reaches the current thread and not a dead one.
	    Thread t = NdmpServer.getServerThread();
	    if (t != null) t.interrupt();
	    }

	/**
	 * Stop ndmp service on a filer by setting NdmpServer serverRunning flag off.
	 */

	public synchronized void stop() 
	    {
	    dump.ndmpOnOff(0);
	    // Stopping only clears the flag and interrupts; the server thread itself is not ended
	    // here, and the null check covers the case where no server was ever created.
	    NdmpServer.serverRunning = false;
	    Thread serverThread = NdmpServer.getServerThread();
	    if (serverThread != null) serverThread.interrupt();
	    }

	/**
	 * Destroy NdmpServer.
	 */

	public synchronized void destroy() 
	    {
	    // Sessions are aborted before destroyed is set, and the thread is interrupted only after
	    // both steps.
	    NdmpServer.killall(); // abort all sessions
	    NdmpServer.destroyed = true;
	    Thread serverThread = NdmpServer.getServerThread();
	    if (serverThread != null) serverThread.interrupt();
	    }

	/**
	 * Returns "on" or "off" for the "enable" property, null for any other property.
	 */
	
	public String getProperty(final String propName) 
	    {
	    String propVal = null;
	    // A null propName throws NullPointerException here; for example, "enable" while
	    // serverRunning is true gives "on".
	    if (propName.equals("enable")) 
		{
		propVal = NdmpServer.serverRunning ? "on" : "off";
		}
	    return propVal;
	    }

	public static Object snmpGet(String[] key) 
	    {
	    if (key == null)
		return null;
	    // Only key[0] is read; an index outside "1" to "11" falls through to return null.
	    if (key[0] == null)
		return null;
	    // index is key[0]
	    else if (key[0].equals("1")) 
		{
		// 2 if the service is running, 1 otherwise
		boolean running = JafUtil.isServiceRunning("ndmpd");
		return new Integer(running ? 2 : 1);
		} 
	    else if (key[0].equals("2")) 
		{
		return new Integer(NdmpServer.getNumActiveSessions());
		} 
	    else if (key[0].equals("3")) 
		{
		return new Integer(NdmpServer.getNumActiveBackupSessions());
		} 
	    else if (key[0].equals("4")) 
		{
		return new Integer(NdmpServer.getNumActiveRestoreSessions());
		} 
	    else if (key[0].equals("5")) 
		{
		return new Integer(NdmpServer.getNumActiveTapeSessions());
		} 
	    else if (key[0].equals("6")) 
		{
		return new Integer(NdmpServer.getNumBackupsSucceeded());
		} 
	    else if (key[0].equals("7")) 
		{
		return new Integer(NdmpServer.getNumRestoresSucceeded());
		} 
	    else if (key[0].equals("8")) 
		{
		return new Integer(NdmpServer.getNumBackupsFailed());
		} 
	    else if (key[0].equals("9")) 
		{
		return new Integer(NdmpServer.getNumRestoresFailed());
		} 
	    else if (key[0].equals("10")) 
		{
		// Indices 10 and 11 return whatever the failure-reason getters return, not an Integer like
		// the other indices.
		return NdmpServer.getBackupFailureReason();
		} 
	    else if (key[0].equals("11")) 
		{
		return NdmpServer.getRestoreFailureReason();
		}
	    return null;
	}

	public static void main(final String[] args) 
	    {
	    // Zero arguments or more than two print usage; one argument is a bare command word, and
	    // two are a command plus its argument.
	    switch (args.length) 
		{
		case 0:
		    usage();
		    break;

		case 1:
		    if (args[0].equals("off")) 
			{
			JafUtil.stopService("ndmpd");
			} 
		    else if (args[0].equals("on")) 
			{
			JafUtil.startService("ndmpd");
			} 
		    else if (args[0].equals("status")) 
			{
			NdmpServer.probe(false);
			} 
		    else if (args[0].equals("probe")) 
			{
			NdmpServer.probe(true);
			} 
		    else if (args[0].equals("debug")) 
			{
			NdmpServer.debugstatus();
			} 
		    else if (args[0].equals("killall")) 
			{
			NdmpServer.killall();
			} 
		    else if (args[0].equals("killalljava")) 
			{ // hidden command
			NdmpServer.killallJava();
			} 
		    else if (args[0].equalsIgnoreCase("password")) 
			{
			passwordUsage();
			} 
		    else if (args[0].equals("logical_find")) {
			// Each call flips the flag, so running "logical_find" twice returns it to its first
			// value.
			NdmpServer.logical_find = (NdmpServer.logical_find ? false : true);
			System.out.println("logical find set to: "+NdmpServer.logical_find);
			} 
		    else if (args[0].equals("dumpthread")) 
			{
			dump.listThread();
			} 
		    else if (args[0].equals("version")) 
			{
			System.out.println("ndmpd highest version set to: "
					   + NdmpServer.getVersion());
			} 
		    else if (args[0].equals("tcpwinsize")) 
			{
			System.out.println("ndmpd tcpwinsize set to: "+NdmpServer.tcpwinsize);
		    } 
		    else if (args[0].equals("console_hang"))
			{
		    NdmpServer.console_hang = (NdmpServer.console_hang ? false : true);
			System.out.println("forced console hang usage set to: "+NdmpServer.console_hang);
		    } 
		    else 
			{
			usage();
			}
		    break;

		case 2:
		    // Only password takes the second argument as text; every other two-argument command
		    // first parses it as an integer.
		    if (args[0].equalsIgnoreCase("password")) 
			{
			NdmpServer.displayNdmpPassword(args[1]);
			} 
		    else 
			{
			try 
			    {
			    // "version ?" is checked before parsing, and the break leaves the switch so "?"
			    // never reaches parseInt.
			    if (args[1].equals("?") && args[0].equals("version")) 
				{
				versionUsage();
				break;
				}
			    // A non-numeric argument jumps to the catch; for example, "kill abc" prints usage
			    // while "debug abc" passes "abc" on.
			    int indx = Integer.parseInt(args[1]);
			    if (args[0].equals("probe")) 
				{
				NdmpServer.probe(indx);
				} 
			    else if (args[0].equals("kill")) 
				{
				NdmpServer.kill(indx);
				} 
			    else if (args[0].equals("hardkill")) 
				{
				NdmpServer.hkill(indx);
				} 
			    else if (args[0].equals("version")) 
				{
				NdmpServer.version(indx);
				} 
			    else if (args[0].equals("debug")) 
				{
				NdmpServer.debug(indx);
				} 
			    else if (args[0].equals("dumpthread")) 
				{
				dump.killThread(indx);
				} 
			    else if (args[0].equals("tcpwinsize")) 
				{
				// The parsed number is stored as given, and the one-argument "tcpwinsize" form
				// prints it back.
				NdmpServer.tcpwinsize = indx;
				} 
			    else 
				{
				usage();
				}
			    } 
			catch (NumberFormatException nfe) 
			    {
			    // debug is the only command that accepts a non-numeric second argument.
			    if (args[0].equals("debug")) 
				{
				NdmpServer.debug(args[1]);
				} 
			    else 
				{
				usage();
				}
			    }
			}
		    break;

		default:
		    usage();
		}
	 }
}
