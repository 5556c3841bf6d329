/*
 * Handles a data-connect request: readBody decodes the connection type and, for type 1, one or
 * more TCP addresses, then execute checks the session and mover states, opens the data connection
 * and sends back a single error code. For type 1 it dials the addresses in order and stops at the
 * first socket that opens, storing that socket and its peer address and port in the shared
 * NdmpdData. Type 0 pairs the data side with the local mover by moving both into new states, while
 * types 2 and 3 are parsed but answered with error 9. readBody must run before execute, and
 * writeLog reads what execute left behind.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * This class provides the handlers for the NDMP_DATA_CONNECT
 * reply message.
 */
class NdmpdMessageDataConnectReply extends NdmpdMessage
{
    private NdmpdData       ndmpdData;          // handle to the session data
    private NdmpdMover      ndmpdMover;         // handle to the mover data
    private int             dataConnectionType; // data connection type
    private int             tcpIpAddr;          // TCP/IP address
    private int             tcpPort;            // TCP port
    private int             fcLoopId;           // FC loop ID
    private byte[]          ipcCommData;        // IPC comm data
    private int             errcode;            // request error code
    private Exception       exception;          // exception buffer
    /**
     * Addresses to try in order; for type 1 readBody builds this array in both protocol branches,
     * so execute can loop over it the same way.
     */
    private NdmpTCPAddress[] ndmpTcpAddr;
    private int noAddresses;

   /**
    * The constructor.
    *
    * @param seq  the sequence number
    * @param s    session data
    * @param m    mover data
    * @param in   NDMPD input stream
    * @param out  NDMPD output stream
    */
    protected NdmpdMessageDataConnectReply(int seq, NdmpdData s, NdmpdMover m, 
                                           NdmpdInput in, NdmpdOutput out)
    {
        super(seq);
        method = 0x40a;
        name = "NDMP_DATA_CONNECT";
        ndmpdData = s;
        ndmpdMover = m;
        input = in;
        output = out;
    }

   /**
    * This method reads the message body.
    */
    protected void readBody() throws IOException
    {
        // Type 0 has no further body; types 1, 2 and 3 each read their own fields below, and any
        // other value reads nothing more.
        dataConnectionType = input.getLong();

        switch (dataConnectionType)
        {
        case 1:
        // Versions above 3 send a counted list of addresses; older ones send exactly one address
        // and one port as two longs.
        if (version > 3)
        {
           // Read the list of addresses sent in the request
           //
           noAddresses = input.getLong();
           ndmpTcpAddr = new NdmpTCPAddress[noAddresses];
           for (int i = 0; i < noAddresses; i++)
           {
              ndmpTcpAddr[i] = new NdmpTCPAddress();
              ndmpTcpAddr[i].fillStructure(input);
           }
           // The first address is kept as the primary one
           //
           tcpIpAddr = ndmpTcpAddr[0].getIpAddr();
           tcpPort = ndmpTcpAddr[0].getPort();
        }
        else
        {
           // Wrapping the single address in an array lets execute use one loop for both protocol
           // branches.
           ndmpTcpAddr = new NdmpTCPAddress[1];
           ndmpTcpAddr[0] = new NdmpTCPAddress();
           tcpIpAddr = input.getLong();
           tcpPort = input.getLong();
           ndmpTcpAddr[0].setPort(tcpPort);
           ndmpTcpAddr[0].setIpAddr(tcpIpAddr);
        }
        break;

        // Stored but not acted on: execute answers types 2 and 3 with error 9.
        case 2:
        fcLoopId = input.getLong();
        break;

        case 3:
        ipcCommData = input.getBytes();
        break;
        }
    }

   /**
    * This method executes the message.
    */
    protected void execute() throws IOException
    {
        String host;
        Socket dataSocket;

        // Any connect is refused with error 19 unless the data side is in state 0.
        if (ndmpdData.getState() != 0)
        {
            errcode = 19;
        }
        else
        {
            switch (dataConnectionType)
            {
            case 0:
                // Type 0 needs the local mover in state 1; on success the data side moves to 4 and
                // the mover to 2, and errcode keeps its initial 0.
                if (ndmpdMover.getState() != 1)
                {
                    errcode = 19;
                }
                else
                {
                    ndmpdData.setState(4);
                    ndmpdMover.setState(2);
                }
                break;

            case 1:
                boolean gotValidAddr = false;
                int index;
                // Tries each address in turn and stops after the first that connects; if all fail,
                // errcode is 23 and exception holds the last failure.
                for (index=0; 
                     ((false == gotValidAddr) && (index < ndmpTcpAddr.length));
                     index++)
                {

                   // Rebuilds a dotted address from the int, high byte first, so 0x0A000005
                   // becomes 10.0.0.5.
                   host = ((ndmpTcpAddr[index].getIpAddr() >> 24) & 0xff)
                            + "."
                            + ((ndmpTcpAddr[index].getIpAddr() >> 16) & 0xff)
                            + "."
                            + ((ndmpTcpAddr[index].getIpAddr() >> 8) & 0xff)
                            + "."
                            + ((ndmpTcpAddr[index].getIpAddr()) & 0xff);
                   try
                   {
                      int port = ndmpTcpAddr[index].getPort();
                      dataSocket = new Socket(InetAddress.getByName(host), port);
                      try
                      {
                         // A tcpwinsize of -1 leaves the platform's buffer sizes as they are.
                         if (-1 != NdmpServer.tcpwinsize)
                         {
                            // Set the socket receive window size
                            //
                            dataSocket.setReceiveBufferSize(NdmpServer.tcpwinsize);
                            dataSocket.setSendBufferSize(NdmpServer.tcpwinsize);
                         }
                      }
                      catch (IllegalArgumentException e)
                      {
                         // Rethrown as IOException so the outer catch marks this address as failed
                         // and the loop moves on to the next one.
                         throw new IOException("Socket set receive window "
                                                + "failed");
                      }
                      catch (SocketException e)
                      {
                         throw new IOException("Socket set receive window "
                                               + "failed");
                      }

                      // Records the connected socket and its peer in the session, then moves the
                      // data side to state 4; writeLog later prints this stored address.
                      ndmpdData.setSocket(dataSocket);
                      ndmpdData.setTcpIpAddr(dataSocket.getInetAddress());
                      ndmpdData.setTcpPort(dataSocket.getPort());
                      ndmpdData.setState(4);
                      errcode = 0;
                      gotValidAddr = true;
                   }
                   catch (IOException ioe)
                   {
                      // Kept for writeLog; a later address that connects resets errcode to 0 but
                      // leaves this exception set.
                      exception = ioe;
                      errcode = 23;
                   }
                } // end of for() loop attempting multiple addresses
                break;

            // Types 2 and 3 fall through to the default and get error 9, like any unknown type.
            case 2:
            case 3:

            default:
                errcode = 9;
            }
        }

        // The connection type is saved in the session only on success.
        if (errcode == 0)
        {
            ndmpdData.setDataConnectionType(dataConnectionType);
        }

        // Holding the output lock keeps the header and error code together as one record when
        // other threads write to the same stream.
        synchronized (output)
        {
            output.markStartRec();
            writeHeader();
            output.putLong(errcode);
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
            // Prints the address stored in the session, which execute sets only when a connection
            // opened.
            debug.println(30, "TCP Addr: " + NdmpUtil.getTcpIpAddrStr(ndmpdData.getTcpIpAddr()));
            debug.println(30, "TCP Port: " + ndmpdData.getTcpPort());
        }
        // errcode indexes ErrStrings directly, so every code set above needs an entry there.
        debug.println(30, "Error code: " + NdmpCons.ErrStrings[errcode]);
        if (exception != null) {
            debug.println(50, exception, "IOException: ");
        }
    }
}
