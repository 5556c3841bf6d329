/*
 * Represents one remote time server reached through an SNTP transport. send resolves the host name
 * on every call, records the resolved address in myAddr_, and then hands the message to the
 * transport. match and getAddr read that recorded address, so they only describe the target after
 * a send. Failures from resolution and sending are narrowed to the three exception types that send
 * declares.
 */
package netapp.daemons.timed;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;

import netapp.daemons.sntp.SntpEncoderException;
import netapp.daemons.sntp.SntpMessage;
import netapp.daemons.sntp.SntpXport;
import netapp.daemons.sntp.SntpXportException;

public class TimeDaemonTarget
{
	/**
	 * Supplies the transport type and local port shown by name and print.
	 */
	protected SntpXport xport_;
	protected String addr_;
	protected InetAddress myAddr_;
	protected int port_;
	protected TimeDaemonOption[] options_;


	/*
	 * Constructor
	 */
	public TimeDaemonTarget(
		SntpXport xport,
		String addr,
		int port,
		TimeDaemonOption[] options)
	{
		xport_   = xport;
		addr_    = addr;
		port_    = port;
		options_ = options;
	}
	public String addr()
	{
		return(addr_);
	}

	/**
	 * Send an SNTP message
	 * @exception SntpEncoderException
	 * @exception SntpXportException
	 * @exception TimedIgnoreHostException
	 */
	public void send(SntpMessage msg)
	throws SntpEncoderException, SntpXportException,
		TimedIgnoreHostException
	{
		// The pass-through catches come before IOException and Exception, so those types reach the
		// caller unchanged. Unresolvable hosts and every other failure are wrapped in
		// SntpXportException.
		try
		{
			InetAddress addr = getByName(addr_);
			// The address is stored before sending, so it is kept even when the transport send
			// then fails.
			myAddr_ = addr;
			xport_.send(msg, addr, port_);
		}
		catch (TimedIgnoreHostException e)
		{
			throw(e);
		}
		catch (UnknownHostException e)
		{
			throw(new SntpXportException("Unknown host"));
		}
		catch (SntpXportException e)
		{
			throw(e);
		}
		catch (SntpEncoderException e)
		{
			throw(e);
		}
		catch (IOException e)
		{
			throw(new SntpXportException("IOException :" + e));
		}
		catch (Exception e)
		{
			throw(new SntpXportException("Unknown exception: "
				+ e.toString()));
		}
	}

	public boolean match(InetAddress addr, int port)
	{
		// && short-circuits, so a port mismatch returns false even before any send. With a
		// matching port and no earlier send, myAddr_ is null and this throws NullPointerException.
		return(port == port_ && myAddr_.equals(addr));
	}

	public InetAddress getByName(String addr)
	throws UnknownHostException, TimedIgnoreHostException
	{
		// This body only resolves through InetAddress. If a TimedIgnoreHostException is raised,
		// send rethrows it unchanged.
		return(InetAddress.getByName(addr));
	}

	public InetAddress getAddr()
	{
		return(myAddr_);
	}

	public int getPort()
	{
		return(port_);
	}

	public String name()
	{
		// Produces text of the form type [localPort, addr, port], with the target port last.
		return(xport_.type()
			+ " ["
			+ xport_.getLocalPort()
			+ ", "
			+ addr_
			+ ", "
			+ port_
			+ "]");
	}

	public boolean isExternal()
	{
		// This class always reports true.
		return(true);
	}

        public void print(PrintStream out)
	{
	    out.println("Local transport: " + xport_.type() + ", port " + xport_.getLocalPort());

	    out.println("\tTarget: " + addr_ + ", port " + port_);
	}


}
