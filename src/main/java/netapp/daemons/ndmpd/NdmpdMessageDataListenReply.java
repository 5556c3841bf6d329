/*
 * Handles a data-listen request: the body is only the connection type, and execute opens a server
 * socket on a free port for type 1, records the advertised address and port in the shared
 * NdmpdData and hands the socket to a NdmpdDataSocketAcceptor. On success the session moves to
 * state 3 and remembers the type. The reply always carries the error code and the type, plus, for
 * type 1, an address body whose shape depends on the version: every local address on the listening
 * port above version 3, a single address otherwise. A configured preferred interface, when
 * present, replaces the session address in the reply.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Vector;

/**
 * This class provides the NDMP_DATA_LISTEN reply message handlers.
 */
class NdmpdMessageDataListenReply extends NdmpdMessage
{
    private NdmpdData       ndmpdData;          // handle to the session data
    private int             dataConnectionType; // data connection type
    private int             errcode;            // request error code
    private Exception       exception;          // exception buffer
    private Vector          ipAddrList;

   /**
    * The constructor.
    *
    * @param seq    the sequence number
    * @param s      session data
    * @param in     input data stream
    * @param out    output data stream
    */
    protected NdmpdMessageDataListenReply(int seq, NdmpdData s, 
                                          NdmpdInput in, NdmpdOutput out)
    {
        super(seq);
        method = 0x409;
        name = "NDMP_DATA_LISTEN";
        ndmpdData = s;
        input = in;
        output = out;
    }

   /**
    * This method reads the message body.
    */
    protected void readBody() throws IOException
    {
        // Only the connection type is read; nothing else follows in the request body.
        dataConnectionType = input.getLong();
    }

   /**
    * This method executes the message.
    */
    protected void execute() throws IOException
    {
        ServerSocket serverSocket;
        NdmpdDataSocketAcceptor sa = null;

        serverSocket = null;

        // A listen is refused with error 19 unless the data side is in state 0; the reply below
        // still echoes the requested type.
        if (ndmpdData.getState() != 0) 
        {
            errcode = 19;
        }
        else
        {
            switch (dataConnectionType)
            {
            // Type 0 needs no socket and succeeds straight away.
            case 0:
                errcode = 0;
                break;

            case 1:
                try
                {
                    // Listen on any available port
                    serverSocket = new ServerSocket(0);
                    // The session advertises the client address, not an address taken from the new
                    // server socket, together with the port the system chose.
                    ndmpdData.setTcpIpAddr(ndmpdData.getClientAddr());
                    ndmpdData.setTcpPort(serverSocket.getLocalPort());
                    // The acceptor is given the listening socket and the session, and is then
                    // stored in the session.
                    sa = new NdmpdDataSocketAcceptor(serverSocket, ndmpdData);
                    ndmpdData.setSocketAcceptor(sa);
                    errcode = 0;
                }
                catch (IOException ioe)
                {
                    exception = ioe;
                    // Resetting the type to 0 makes the reply carry no address body after error 7.
                    dataConnectionType = 0x00;
                    if (sa != null)
                    {
                        sa.cleanup();
                    }
                    errcode = 7;
                }
                break;

            case 2:
            case 3:

            default:
                errcode = 9;
            }

            // State 3 and the connection type are recorded only when errcode is 0.
            if (errcode == 0)
            {
                ndmpdData.setState(3);
                ndmpdData.setDataConnectionType(dataConnectionType);
            }
        }
        
        synchronized (output)
        {
            output.markStartRec();
            writeHeader();
            output.putLong(errcode);

            // The type is written even on error, and the switch below follows it, so a refused
            // type 1 still sends the session's current address.
            output.putLong(dataConnectionType);

            switch (dataConnectionType)
            {
            case 1:
            if (version > 3)
            {
               // Reply with the primary address first, followed by the
               // other local addresses, all on the listening port.
               //
               NdmpTCPAddress listenSockets[] = null;
               int primaryIpAddress = 0;
               Vector ipAddrs= null;
               // A preferred interface name, when configured, supplies the first address;
               // otherwise the session address does.
               String preferredAddress = NdmpUtil.getPreferredDataConnection ();
               if (preferredAddress != null)
               {
                  // The list leaves out the first address so it is not sent twice; with two other
                  // local addresses the reply holds three entries.
                  ipAddrs = NdmpUtil.getIpAddrListWithout(NdmpUtil.getIpFromInterface(preferredAddress));
                  primaryIpAddress = NdmpUtil.getIpFromInterface(preferredAddress);
               }
               else
               {
                  ipAddrs = NdmpUtil.getIpAddrListWithout(ndmpdData.getTcpIpAddr());
               }
               // A null list is treated as empty, which gives a one-entry reply.
               if (ipAddrs == null)
               {
                  ipAddrs = new Vector();
               }
               listenSockets = new NdmpTCPAddress[ipAddrs.size() + 1];
               listenSockets[0] = new NdmpTCPAddress();
               if (preferredAddress != null)
               {
                  listenSockets[0].setIpAddr(primaryIpAddress);
               }
               else
               {
                  listenSockets[0].setIpAddr(ndmpdData.getTcpIpAddr());
               }
               listenSockets[0].setPort(ndmpdData.getTcpPort());
               listenSockets[0].setAddrEnv(null);

               // The count goes out before the entries, so it comes from the array sized to the
               // list length plus one.
               output.putLong(listenSockets.length);
               //
               //Write output for first element.
               listenSockets[0].writeOutput(output);
               // Every further entry reuses the listening port, since a ServerSocket created with
               // only a port listens on all local addresses.
               for (int i=0; i < ipAddrs.size(); i++)
               {
                  listenSockets[i+1] = new NdmpTCPAddress();
                  // Entries in the list are Integer-boxed addresses.
                  listenSockets[i+1].setIpAddr(((Integer) ipAddrs.elementAt(i)).intValue());
                  listenSockets[i+1].setPort(ndmpdData.getTcpPort());
                  listenSockets[i+1].setAddrEnv(null);
                  //
                  //Write each remaining address with the same port.
                  //
                  listenSockets[i+1].writeOutput(output);
               }
            }
            else
            {
               // preferredAddress can't be InetAddress.  This is a preferredAddress
               // type of "String".
               //
               String preferredAddress = NdmpUtil.getPreferredDataConnection();
               // Up to version 3 the reply is one address and one port, with the same preference
               // rule as above.
               if (preferredAddress != null)
                  output.putLong(NdmpUtil.getIpFromInterface(preferredAddress));
               else
                  output.putLong(ndmpdData.getTcpIpAddr());
               output.putLong(ndmpdData.getTcpPort());
            }
            break;

            // Types 2 and 3 are answered with error 9 above, yet the reply still echoes the stored
            // FC loop ID or IPC data for them.
            case 2:
            output.putLong(ndmpdData.getFcLoopId());
            break;

            case 3:
            output.putBytes(ndmpdData.getIpcCommData());
            break;
            }

            output.markEndRec();
        }
    }

   /**
    * This method writes the message-specific log messages to the log.
    *
    * @param debug   the debug object
    */
    protected void writeLog(NdmpDebug debug)
    {
        debug.println(30, "Data connection type: " + dataConnectionType);
        if (dataConnectionType == 1) {
            // Logs the session address, which can differ from the preferred address sent in the
            // reply.
            debug.println(30, "TCP Addr: " + NdmpUtil.getTcpIpAddrStr(ndmpdData.getTcpIpAddr()));
            debug.println(30, "TCP Port: " + ndmpdData.getTcpPort());
        }
        debug.println(30, "Error code: " + NdmpCons.ErrStrings[errcode]);
        if (exception != null) {
            debug.println(50, exception, "IOException: ");
        }
    }
}
