/*
 * Serves one accepted socket per thread. Each request is read as lines up to an empty line and
 * wrapped in a fixed DOCTYPE prologue and netapp root epilogue. It is then passed to
 * XMLrequest_com_e.stringRequest as user root, and the response is written followed by a blank
 * line. Any exception ends the loop, after which the native teardown gets the peer address and the
 * socket is closed.
 */
package netapp.netcache;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;

import netapp.servlets.admin.XMLrequest_com_e;
import netapp.util.Log;

public class ComE extends Thread
{
    Socket so;
    BufferedReader in;
    BufferedWriter out;
    String user;
    String peer_addr;

    static boolean logged_no_dtd = false;

    static String standard_prologue = new String(
	"<!DOCTYPE netapp SYSTEM \"file:/etc/netapp_com-e.dtd\">" +
	"<netapp version=\"1.1\" \txmlns=\"http://www.netapp.com/netcache/com-e\">");
    static String standard_epilogue = new String("</netapp>");

    public ComE(Socket so)
    {
	setName("COM-E Server");
	this.so = so;
    }

    public static final void invoke(Socket so)
    {
	try {
	    new ComE(so).start();
	} catch(Throwable t) {
	    Log.exception(t, "in ComE.invoke");

	    try {
		so.close();
	    } catch(Exception t2) {
	    }
        }
    }
    
    public void run()
    {
	try {
	    user = "root";
	    peer_addr = so.getInetAddress().toString() + ":" + Integer.toString(so.getPort());
	    in = new BufferedReader(new InputStreamReader(so.getInputStream()));
	    out = new BufferedWriter(new OutputStreamWriter(so.getOutputStream()));

	    while(true) {
		String req = readRequest();
		req = standard_prologue + req + standard_epilogue;
		String resp = XMLrequest_com_e.stringRequest(user,
							     peer_addr,
							     req);
		out.write(resp, 0, resp.length());
		out.newLine();
		out.newLine();
		out.flush();
	    }
	} catch(Exception e) {
	} finally {
	    ComE.teardown0(peer_addr);
	    try {
		so.close();
	    } catch(Exception e) {
	    }
	}
    }

    String readRequest() throws Exception
    {
	String req = new String();

	while(true) {
	    String line = in.readLine();
	    // Lines are joined without separators; at end of stream readLine returns null, and the
	    // resulting exception ends the loop in run.
	    if(line.length() == 0) {
		break;
	    }
	    req += line;
	}

	return req;
    }

    private static native void teardown0(String peer_addr);
}
