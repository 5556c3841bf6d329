package netapp.servlets.admin;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.util.Base64;
import netapp.util.TelnetClient;
import netapp.util.TelnetSession;

class TunnelSession implements TelnetClient
{
    ServletOutputStream _out = null;
    ServerSocket _server = null;
    Socket _socket = null;
    HttpServletRequest _req = null;
    HttpServletResponse _res = null;
    TelnetSession _telnetSession;
    static java.util.Set _ports = java.util.Collections.synchronizedSet(new java.util.HashSet());	// the open sessions' stdin ports

    public
    TunnelSession(HttpServletRequest req, HttpServletResponse res)
    {
	_req = req;
	_res = res;
    }

    public void
    writeTelnetStdout(String msg) throws IOException
    {
	    if (null != _out) {
		_out.write(msg.getBytes());
		_out.flush();
	    }
    }

    public void
    closeTelnetClient() throws IOException
    {
	if (_out != null) _out.close();
	if (_server != null) { _ports.remove(new Integer(_server.getLocalPort())); _server.close(); }
	if (_socket != null) _socket.close();
    }

    void
    acceptSessions()
    {
	TunnelSessionTimeout timeout = new TunnelSessionTimeout(this);

	try
	{
	    // Defaults apply when Authorization is absent or not Basic. A decoded "u:p" gives user u
	    // and password p, "u:" leaves the password empty, and no colon keeps both defaults.
	    String user = "root", pass = "";

	    // Get userid/password from request
	    String auth = _req.getHeader("Authorization");
	    if (null != auth && auth.startsWith("Basic ")) {
		int i;
		String str = auth.substring(6, auth.length());
		String userpass = new String(Base64.decode(str));
		i = userpass.indexOf(':');
		if (-1 != i) {
		    user = userpass.substring(0, i);
		    if (i + 1 < userpass.length())
			pass = userpass.substring(i + 1, userpass.length());
		}
	    }

	    // Set up stdout
	    _out = _res.getOutputStream();

	    // Set up telnet session
	    _telnetSession = TelnetSession.getInstance("127.0.0.1", 23, user, pass, this);

	    // Set up stdin
	    _server = new ServerSocket(0);
	    _ports.add(new Integer(_server.getLocalPort()));
	    // The client reads a "telnet port" line and then the port number line.
	    String line = "telnet port\n" + Integer.toString(_server.getLocalPort());
	    line = line + "\n";
	    _out.write(line.getBytes());
	    _out.flush();

	    // Start session timeout
	    timeout.start();

	    // Wait for client to connect
	    while ((_socket = _server.accept()) != null)
	    {
		timeout.reset();
		if (!_socket.getInetAddress().equals(InetAddress.getByName("127.0.0.1")))
		{
		    _socket.close();		// enforce localhost
		    continue;
		}

	        BufferedInputStream bis = new BufferedInputStream(_socket.getInputStream());

	        byte b[];
	        int len, cnt;

		// Get data from client and send it to the cmd server.
		while (true)
		{
		    // Reads whatever is buffered, but at least one byte, so read blocks until data or end
		    // of stream. A short read is trimmed to cnt bytes before forwarding.
		    if ((len = bis.available()) < 0)
			break;
		    if (len == 0)
			len = 1;
		    b = new byte[len];
		    if ((cnt = bis.read(b)) < 0)
			break;
		    if (cnt != len)
		    {
			byte bb[] = new byte[cnt];
	        	System.arraycopy(b, 0, bb, 0, cnt);
			b = bb;
		    }
                    _telnetSession.sendStdin(b);
		}
		// After end of stream the loop waits for the next connection.
		_socket.close();
	    }
	}
	catch (IOException e)
	{
	    // Closing _server makes accept throw, which ends the loop here and stops the timeout
	    // thread.
	    timeout.interrupt();
	}
    }
}
