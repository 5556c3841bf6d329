/*
 * Reads a version-2 start-backup request and runs it. readBody takes the connection type, an
 * optional TCP address and port, the backup type and the environment pairs, then builds the
 * restart info. execute checks the data and mover states and, for type 1, opens a TCP connection
 * to the requested peer. It then runs the environment and record-size checks, loads the named
 * backup module and starts it on the chosen stream. Last, it writes a reply record holding only
 * the header and an error code. readBody must run before execute and writeLog, which read the
 * fields it fills.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Handles NDMP_DATA_START_BACKUP for NDMP version 2.
 */


class NdmpdMessageDataStartBackupV2Reply extends NdmpdMessageDataStartBackupV1Reply {
    /**
     * Type 0 sends data through the mover and type 1 through a direct TCP connection. execute
     * rejects any other value with code 9.
     */
    protected int dataConnectionType;
    protected int tcpIpAddr;
    protected int tcpPort;

    protected NdmpdMessageDataStartBackupV2Reply(int i, NdmpdData ndmpddata, NdmpdMover ndmpdmover, NdmpdInput ndmpdinput, NdmpdOutput ndmpdoutput)
    {
        super(i, ndmpddata, ndmpdmover, ndmpdinput, ndmpdoutput);
        name = "NDMP_DATA_START_BACKUP_V2";
    }

    protected void readBody()
        throws IOException
    {
        // Type, address and port arrive as longs and are narrowed to int, so values outside the
        // int range wrap.
        dataConnectionType = (int)input.getLong();
        switch(dataConnectionType)
        {
        // Only type 1 carries an address and a port in the body. For any other type these fields
        // are not read here and keep their prior values.
        case 1: // '\001'
            tcpIpAddr = (int)input.getLong();
            tcpPort = (int)input.getLong();
            break;
        }
        butype = input.getString();
        // Reads len key/value pairs, key first. A repeated key overwrites the earlier value, so
        // pval may end up with fewer than len entries.
        len = input.getLong();
        pval = new Properties();
        for(int i = 0; (long)i < len; i++)
            pval.put(input.getString(), input.getString());

        // Runs last, after pval holds the full environment.
        createRestartInfo();
    }

    protected String getLogString()
    {
        return logMessage;
    }

    protected void execute()
        throws IOException
    {
        // Both are cleared so the reply and the log reflect this call alone.
        errcode = 0;
        throwable = null;
        // The data side must be in state 0, or code 19 is set. Every later step checks errcode ==
        // 0, so the first failure is what gets reported.
        if(ndmpdData.getState() != 0)
            errcode = 19;
        else
        switch(dataConnectionType)
        {
        case 0: // '\0'
            // A mover connection requires the mover to be in state 1.
            if(ndmpdMover.getState() != 1)
            {
                errcode = 19;
                break;
            }
            ndmpdData.setDataConnectionType(dataConnectionType);
            break;

        case 1: // '\001'
            String s = NdmpUtil.getTcpIpAddrStr(tcpIpAddr);
            Socket socket;
            try
            {
                // The int address becomes a string and is resolved. A failure to connect or to
                // size the buffers lands in the catch below, which sets code 7 and keeps the
                // exception for the log.
                socket = new Socket(InetAddress.getByName(s), tcpPort);
		try {
		    // A tcpwinsize of -1 keeps the socket's default buffers. Otherwise the same size is
		    // set for send and receive.
		    if (NdmpServer.tcpwinsize != -1) {
		        socket.setReceiveBufferSize(NdmpServer.tcpwinsize);
		        socket.setSendBufferSize(NdmpServer.tcpwinsize);
		    }
		} catch (IllegalArgumentException e) {
			// Buffer errors are rewrapped as IOException so the single outer catch handles them.
			throw new IOException("Socket set receive window failed");
		} catch (SocketException e) {
		    throw new IOException("Socket set receive window failed");
		}
                // ndmpdData is updated only once the socket is connected and sized.
                ndmpdData.setSocket(socket);
                ndmpdData.setDataConnectionType(dataConnectionType);
                ndmpdData.setTcpIpAddr(socket.getInetAddress());
                ndmpdData.setTcpPort(tcpPort);
            }
            catch(IOException ioexception)
            {
                throwable = ioexception;
                errcode = 7;
                break;
            }
            break;

        default:
            errcode = 9;
            break;
        }
        if(errcode == 0)
            errcode = checkEnv(pval);
        if(errcode == 0)
            errcode = checkRecordSize();
        if(errcode == 0)
            try
            {
                // Type 1 writes to the data connection's stream. Otherwise the mover's stream is
                // used, but only when the mover mode is 0; a null stream gives code 6.
                ndmpdData.loadDumplet(butype);
                OutputStream outputstream = null;
                switch(dataConnectionType)
                {
                case 1: // '\001'
                    outputstream = ndmpdData.getDataOutputStream();
                    break;

                default:
                    outputstream = ndmpdMover.getMoveletOutputStream();
                    if(ndmpdMover.getMode() != 0)
                        outputstream = null;
                    break;
                }
                if(outputstream != null)
                {
                    // States are set before the backup starts, and the mover moves to state 2 only
                    // for a mover connection.
                    ndmpdData.setState(1);
                    if(ndmpdData.getDataConnectionType() == 0)
                        ndmpdMover.setState(2);
                    ndmpdData.setOperation(1);
                    ndmpdData.startBackupDumplet(pval, outputstream, restartInfo);
                    errcode = 0;
                } else
                {
                    errcode = 6;
                }
            }
            catch(Exception exception)
            {
                throwable = exception;
                errcode = 9;
            }
            catch(LinkageError linkageerror)
            {
                throwable = linkageerror;
                errcode = 9;
            }
        // Locks on output so that the record's start, header, code and end go out together with no
        // other writer in between.
        synchronized(output)
        {
            output.markStartRec();
            writeHeader();
            output.putLong(errcode);
            output.markEndRec();
        }
    }

    protected void writeLog(NdmpDebug ndmpdebug)
    {
        ndmpdebug.println(30, "Data connection type: " + dataConnectionType);
        if(dataConnectionType == 1)
        {
            // The address is read back from ndmpdData, so it reflects what execute stored after
            // connecting.
            ndmpdebug.println(30, "TCP Addr: " + NdmpUtil.getTcpIpAddrStr(ndmpdData.getTcpIpAddr()));
            ndmpdebug.println(30, "TCP Port: " + ndmpdData.getTcpPort());
        }
        ndmpdebug.println(30, "Number of environment variables: " + len);
        ndmpdebug.println(30, "Backup type: " + butype);
        ndmpdebug.println(30, "Error code: " + NdmpCons.ErrStrings[errcode]);
        if(throwable != null)
            ndmpdebug.println(50, throwable, "Exception: ");
        // Properties enumerate in no fixed order, so the pairs can be logged in any order.
        Enumeration enumeration = pval.keys();
        while(enumeration.hasMoreElements()) 
        {
            String s = (String)enumeration.nextElement();
            ndmpdebug.println(50, "Key: " + s + ", Value: " + (String)pval.get(s));
        }
    }

}
