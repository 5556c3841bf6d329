/*
 * Serves two kinds of request. With key and port, it writes the key text to a local stdin port
 * registered by an open TunnelSession and answers with a single newline. With action=connect, it
 * starts a TunnelSession that keeps this response open for telnet output.
 */
package netapp.servlets.admin;

import java.io.IOException;
import java.net.Socket;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.servlets.util.NetAppServlet;

public class TelnetTunnel extends NetAppServlet
{
    public String getServletInfo()
    {
        return "TelnetTunnel Servlet";
    }


    public void service(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException
    {
	String key = req.getParameter("key");
	String port = req.getParameter("port");

	if (key != null && port != null)
	{
	    try
	    {
		int portNum = Integer.parseInt(port);
		// Any failure, including a non-numeric port, is swallowed, and the newline reply is still
		// sent.
		if (!TunnelSession._ports.contains(new Integer(portNum)))
		    throw new IOException("not a telnet session's port");	// keys go only to a session's stdin
		Socket s = new Socket("127.0.0.1" , portNum);
		s.getOutputStream().write(key.getBytes());
		s.close();
	    }
	    catch (Exception e) {}
	    res.getOutputStream().write('\n');
	    res.getOutputStream().close();
	}
	else
	{
	    String action = req.getParameter("action");
	    if (action != null && action.equals("connect"))
	    {
		TunnelSession ts;
		try
		{
		   ts = new TunnelSession(req, res);
		   ts.acceptSessions();
		}
		catch (Exception e) { return; }
	    }
	}
    }

} // end of class TelnetTunnel
