/*
 * Handles the mover listen request. readBody takes only the mode and connection type. execute
 * opens a listening server socket when TCP is asked for and installs an acceptor on the mover, or
 * on the data side in a version-2 special case. Checks run in order: version-4 window and tape,
 * then idle state and mode, and the first failing check sets the error code. The reply then tells
 * the peer where to connect, listing every known local address from version 4.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Vector;

class NdmpdMessageMoverListenReply extends NdmpdMessage {

    private int mode;
    private int dataConnectionType;
    private int errcode;
    private Exception exception;
    private NdmpdData ndmpdData;
    private NdmpdMover ndmpdMover;
    private NdmpdTape ndmpdTape;
    

    /**
     * Constructor.
     */
    protected NdmpdMessageMoverListenReply(
	int sequence, 
	NdmpdData ndmpdData, 
	NdmpdMover ndmpdMover, 
	NdmpdInput input, 
	NdmpdOutput output)
    {
	super(sequence);
	this.method = 2561;
	this.name = "NDMP_MOVER_LISTEN";
	this.ndmpdData = ndmpdData;
	this.ndmpdMover = ndmpdMover;
	this.input = input;
	this.output = output;
    }

    

    // Constructor that also takes the tape device.
     

    protected NdmpdMessageMoverListenReply(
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
    


    protected void readBody() throws IOException {
	this.mode = input.getLong();
	this.dataConnectionType = input.getLong();
    }


    protected void execute() throws IOException {

	ServerSocket listenSocket = null; ;
	NdmpdMoverSocketAcceptor socketAcceptor=null;
	NdmpdDataSocketAcceptor dataSocketAcceptor=null;
	this.errcode = 0;

	// Version-2 path: mode 2 with TCP on a mover in state 0 opens the listening socket for the
	// data side instead. The mover only gets its mode and the shared address, and its state stays
	// 0.
	if ((mode == 2) &&
	    (ndmpdMover.getState() == 0) &&
	    (version == 2) && (dataConnectionType==1)){
		try {
			// Port 0 lets the system pick a free port, and the chosen port is published to both
			// sides.
			listenSocket = new ServerSocket(0);
			ndmpdData.setTcpIpAddr(ndmpdData.getClientAddr());
			ndmpdData.setTcpPort(listenSocket.getLocalPort());
			ndmpdMover.setTcpIpAddr(ndmpdData.getClientAddr());
			ndmpdMover.setTcpPort(listenSocket.getLocalPort());
			dataSocketAcceptor = new NdmpdDataSocketAcceptor(listenSocket, ndmpdData);
			ndmpdData.setSocketAcceptor(dataSocketAcceptor);
			errcode = 0;
		} catch (IOException e) {
			exception = e;
			// On failure the type is reset to 0, so the reply carries no address.
			dataConnectionType = 0;
		if (socketAcceptor != null)
			socketAcceptor.cleanup();
		errcode = 7;
			}
            if (errcode == 0) {
		ndmpdData.setState(3);
		ndmpdData.setDataConnectionType(dataConnectionType);
		ndmpdMover.setMode(mode);
			}
		} else {
    		// These are the same version-4 checks as in connect: the window must be set, and its
    		// length (unless -1) in mode 0 or its offset (unless 0) in mode 1 must be a multiple
    		// of the record size. The tape must be open and, in mode 0, not in tape mode 0.
    		if (version > 3) {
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
			} else if ((ndmpdTape == null) || !ndmpdTape.opened()) {
		    	errcode = 6;
			} else if ((mode == 0) &&
			   (ndmpdTape.getTapeMode() == 0)) {
		    	errcode = 5;
			}
		}

		if (errcode == 0) {
	    	if ((ndmpdMover.getState() == 0) &&
		    	(mode == 0 ||
		     	mode == 1)) {
				switch (dataConnectionType) {
		
			// Type 0 opens nothing; only the state, mode and type below change.
			case 0:
		    	errcode = 0;
			break;
			case 1:
		    	try {
						// The acceptor takes the listening socket and is handed to the mover, and
						// the reply below advertises this socket's port.
						listenSocket = new ServerSocket(0);
						ndmpdMover.setTcpIpAddr(ndmpdData.getClientAddr());
						ndmpdMover.setTcpPort(listenSocket.getLocalPort());
						socketAcceptor = new NdmpdMoverSocketAcceptor(listenSocket, ndmpdMover);
						ndmpdMover.setSocketAcceptor(socketAcceptor);
						errcode = 0;
		    	} catch (IOException e) {
						exception = e;
						dataConnectionType = 0;
			if (socketAcceptor != null)
						socketAcceptor.cleanup();
			errcode = 7;	
					}
			break;
			// Types 2 and 3 are refused and reset to 0, so no address is sent. An unknown type
			// keeps its value, and the reply switch then writes nothing after it.
			case 2:
		   		errcode = 9;
		   		dataConnectionType = 0;
			break;
			case 3:
		    	errcode = 9;
		    	dataConnectionType = 0;
			break;
			default:
		    	errcode = 9;
		
			}
	
		if (errcode == 0) {
			// Success moves the mover from state 0 to state 1.
			ndmpdMover.setState(1);
			ndmpdMover.setMode(mode);
			ndmpdMover.setDataConnectionType(dataConnectionType);
		}

		} else {
			errcode = 19;
	    } 
	}
		}
	
	
synchronized(output) {
	    output.markStartRec();
	    writeHeader();
	    output.putLong(errcode);
	    output.putLong(dataConnectionType);
	    // The reply always echoes the connection type, possibly reset above, followed by the
	    // address fields for that type.
	    switch (dataConnectionType) {
	    case 0:
		break;
	    case 1:
		if (version > 3) {
		    // >= NDMP Version 4
		    String interfaceName = NdmpUtil.getPreferredDataConnection();
		    Vector addrList = null;
		    int preferredIpAddr = 0;;
		    NdmpTCPAddress[] tcpAddrList = null;
		    // With a preferred interface, its address leads the list; otherwise the mover's
		    // recorded address does. getIpAddrListWithout is given that leading address and its
		    // result fills the rest of the list, with a null result counted as empty.
		    if (interfaceName != null) {
			addrList = 
			   NdmpUtil.getIpAddrListWithout(
							 NdmpUtil.getIpFromInterface(interfaceName));
			preferredIpAddr = NdmpUtil.getIpFromInterface(interfaceName);
		    } else {
			addrList = NdmpUtil.getIpAddrListWithout(ndmpdMover.getTcpIpAddr());
								 }
		    if (addrList ==null)
			addrList = new Vector();

			// The count is the extra addresses plus the leading one, so with two extras the reply
			// says 3; every entry carries the same listening port.
			tcpAddrList = new NdmpTCPAddress[addrList.size() + 1];
			tcpAddrList[0] = new NdmpTCPAddress();
			if (interfaceName != null) {
			    tcpAddrList[0].setIpAddr(preferredIpAddr);
			} else {
			    tcpAddrList[0].setIpAddr(ndmpdMover.getTcpIpAddr());
			}
			tcpAddrList[0].setPort(ndmpdMover.getTcpPort());
			tcpAddrList[0].setAddrEnv(null);
			output.putLong(tcpAddrList.length);
			tcpAddrList[0].writeOutput(output);

			for (int i = 0; i < addrList.size(); i++) {
				tcpAddrList[i+1] = new NdmpTCPAddress();
				tcpAddrList[i+1].setIpAddr(((Integer)addrList.elementAt(i)).intValue());
				tcpAddrList[i+1].setPort(ndmpdMover.getTcpPort());
				tcpAddrList[i+1].setAddrEnv(null);
				tcpAddrList[i+1].writeOutput(output);
			}

		} else {
		    // < NDMP Version 4
		    // Use the preferred data connection's address if one is set
		    String interfaceName = NdmpUtil.getPreferredDataConnection();
		    // Below version 4 only one address is sent: the preferred interface's if one is set,
		    // else the mover's, followed by the listening port.
		    if (interfaceName != null) {
			output.putLong(NdmpUtil.getIpFromInterface(interfaceName));	    
		    } else {
			output.putLong(ndmpdMover.getTcpIpAddr());
		    }
		    output.putLong(ndmpdMover.getTcpPort());
		}
		break;
	    case 2:
		output.putLong(ndmpdMover.getFcLoopId());
		break;
	    case 3:
		output.putBytes(ndmpdMover.getIpcCommData());
		break;
	    }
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
