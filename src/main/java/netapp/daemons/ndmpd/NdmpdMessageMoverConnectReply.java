/*
 * Handles the mover connect request. readBody decodes the mode, the connection type and the
 * address fields for that type, and execute must run after it. execute checks the mover state and,
 * from version 4, the window and tape settings. It then links the mover: a local connection (type
 * 0) pairs it with the data side, and a TCP connection opens an outbound socket to one of the
 * offered addresses and stores it on the mover. A failure leaves the mover's mode and type
 * untouched, and execute always sends back exactly one error code, which writeLog reports.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

class NdmpdMessageMoverConnectReply extends NdmpdMessage {

    private int mode;
    private int dataConnectionType;
    private int tcpIpAddr;
    private int tcpPort;
    private int fcLoopId;
    private byte[] ipcCommData;
    private int errcode;
    private Exception exception;
    private NdmpdData ndmpdData;
    private NdmpdMover ndmpdMover;
    private NdmpdTape ndmpdTape;
    /**
     * Addresses offered by the peer. Below version 4 this is a single entry built from the flat
     * address and port; from version 4 it is the full list read off the wire.
     */
    private NdmpTCPAddress[] ndmpTcpAddr;


    /**
     * Constructor.
     */
    protected NdmpdMessageMoverConnectReply(
	int sequence,
	NdmpdData ndmpdData, 
	NdmpdMover ndmpdMover, 
	NdmpdInput input, 
	NdmpdOutput output)
    {
	super(sequence);
	this.method = 2569;
	this.name = "NDMP_MOVER_CONNECT";
	this.ndmpdData = ndmpdData;
	this.ndmpdMover = ndmpdMover;
	this.input = input;
	this.output = output;
    }


    /**
     * Constructor that also takes the tape device.
     */
    protected NdmpdMessageMoverConnectReply(
	int sequence,
	NdmpdData ndmpdData, 
	NdmpdMover ndmpdMover, 
	NdmpdTape ndmpdTape, 
	NdmpdInput input, 
	NdmpdOutput output)
    {
	this(sequence, 
	     ndmpdData, 
	     ndmpdMover, 
	     input, 
	     output);

	this.ndmpdTape = ndmpdTape;

    }


    /**
     * Reads the mode and type, then only the fields that type carries: type 0 has none, 1 a TCP
     * address, 2 a loop id and 3 a byte block, and any other type reads nothing more.
     */
    protected void readBody() throws IOException {
	this.mode = input.getLong();
	this.dataConnectionType = input.getLong();

	switch (dataConnectionType) {
	case 0:
	    break;
	case 1:
	    if (version > 3) {
		// >= NDMP Version 4
		int length = (int)input.getLong();
		ndmpTcpAddr = new NdmpTCPAddress[length];
		for (int i = 0; i < length; i++) {
		    ndmpTcpAddr[i] = new NdmpTCPAddress();
		    ndmpTcpAddr[i].fillStructure(input); 
		}
		tcpIpAddr = ndmpTcpAddr[0].getIpAddr();
		tcpPort = ndmpTcpAddr[0].getPort();
	    } else {
		// < NDMP Version 4
		ndmpTcpAddr = new NdmpTCPAddress[1];
		ndmpTcpAddr[0] = new NdmpTCPAddress();
		tcpIpAddr = (int)input.getLong();
		tcpPort = (int)input.getLong();
		ndmpTcpAddr[0].setPort(tcpPort);
		ndmpTcpAddr[0].setIpAddr(tcpIpAddr);
	    }
	    break;
	case 2:
	    this.fcLoopId = (int)input.getLong();
	    break;
	case 3:
	    this.ipcCommData = input.getBytes();
	    break;
	}
    }


    protected void execute() throws IOException {
	this.errcode = 0;

	// The mover must be in state 0 in every version, while the window and tape checks below apply
	// only from version 4; the first failing check decides the code.
	if (ndmpdMover.getState() != 0) {
	    errcode = 19;
	} else if (version > 3) {
	    // Example with a record size of 10240 in mode 0: a window length of 20480 passes, 15000
	    // fails with 26, and a length of -1 skips the multiple check.
	    if (!ndmpdMover.getSetWindowFlag()) {
		errcode = 26;
	    } else if ((mode == 0) &&
		       (ndmpdMover.getWindowLen() != -1) &&
		       (ndmpdMover.getWindowLen() % ndmpdMover.getRecordSize() != 0)) {
		errcode = 26;
	    } else if ((mode == 1) &&
		       (ndmpdMover.getWindowOffset() != 0) &&
		       (ndmpdMover.getWindowOffset() % ndmpdMover.getRecordSize() != 0)) {
		errcode = 26;
	    } else if (ndmpdTape == null || !ndmpdTape.opened()) {
		errcode = 6;
	    } else if ((mode == 0) &&
		       (ndmpdTape.getTapeMode() == 0)) {
		errcode = 5;
	    }
	}

	if (errcode == 0) {
	    // The mode must be 0 or 1 even below version 4, where no earlier check looks at it.
	    if (mode != 0 &&
		mode != 1) {
		errcode = 9;
	    } else {
		switch (dataConnectionType) {

		case 0:
		    // Local connection: the data side must already be
		    // listening for the mover.
		    if (ndmpdData.getState() == 3) {
			ndmpdData.setState
			    (4);
			ndmpdMover.setState
			    (2);
		    } else {
			errcode = 19;
		    }
		    break;
		case 1:
		    // Try each offered address until one connects
			{
			boolean success = false;
				// The loop stops at the first address that connects; if all fail, errcode and
				// exception hold the last attempt's failure.
				for (int i=0 ; success==false && i < ndmpTcpAddr.length; i++) {
				String addr = ((ndmpTcpAddr[i].getIpAddr() >> 24) & 0xFF) + "." + 
					((ndmpTcpAddr[i].getIpAddr() >> 16) & 0xFF) + "." + 
					((ndmpTcpAddr[i].getIpAddr() >> 8) & 0xFF) + "." + 
					((ndmpTcpAddr[i].getIpAddr() >> 0) & 0xFF);
					try {
					int iterport=ndmpTcpAddr[i].getPort();
					Socket socket = new Socket(InetAddress.getByName(addr), iterport);
				try {
				// A tcpwinsize of -1 keeps the platform's buffer sizes. A rejected size is
				// rethrown as IOException, so the catch below treats it like a failed connect and
				// moves on to the next address.
				if (-1 != NdmpServer.tcpwinsize) {	
					socket.setReceiveBufferSize(NdmpServer.tcpwinsize);
					socket.setSendBufferSize(NdmpServer.tcpwinsize);
				}
				} catch (java.lang.IllegalArgumentException e) {
				throw new IOException ("Socket set receive window failed");
			} catch (SocketException e) {
			throw new IOException ("Socket set receive window failed");
							}
				// The mover records the socket's actual peer address and port, which writeLog
				// later prints.
				ndmpdMover.setTcpIpAddr(socket.getInetAddress());
				ndmpdMover.setTcpPort(socket.getPort());
				ndmpdMover.setSocket(socket);
				ndmpdMover.setState(2);
				errcode = 0;
				success=true;
			} catch (IOException e) {
						exception = e;
				errcode = 23;
			}
		    }
		    break;
			}
		case 2:
		    errcode = 9;
		    break;
		case 3:
		    errcode = 9;
		    break;
		default:
		    errcode = 9;
		}
	    }
	}
	
	// Only a successful connect commits mode and type to the mover, and only a TCP connection also
	// starts the mover thread.
	if (errcode == 0) {
	    ndmpdMover.setMode(mode);
	    ndmpdMover.setDataConnectionType(dataConnectionType);
	    if (dataConnectionType == 1) {
		ndmpdMover.loadMoverThread();
	    }
	} 

	// Holding the output lock keeps this reply record whole against other writers that lock the
	// same stream.
	synchronized(output) {
	    output.markStartRec();
	    writeHeader();
	    output.putLong(errcode);
	    output.markEndRec();
	}

    }


    protected void writeLog(NdmpDebug logger) {
	logger.println(30, "Mode: " + 
		       mode);
	logger.println(30, "Data connection type: " + 
		       dataConnectionType);
	if (dataConnectionType == 1) {
	    logger.println(30, "TCP Addr: " + 
			   NdmpUtil.getTcpIpAddrStr(ndmpdMover.getTcpIpAddr()));
	    logger.println(30, "TCP Port: " + 
			   ndmpdMover.getTcpPort());
	}
	logger.println(30, "Error code: " + 
		       NdmpCons.ErrStrings[errcode]);
		if (exception != null)
	    logger.println(50, exception, "IOException: ");
    }
}
