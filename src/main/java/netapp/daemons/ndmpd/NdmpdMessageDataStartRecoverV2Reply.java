/*
 * Handles the NDMPv2 form of the start-recover request. readBody first reads a data connection
 * type, followed by an address and port when the type is 1, and then parses the same environment,
 * nlist and butype body as version 1. execute keeps the record-size check and replaces the state
 * check with a choice by connection type. Type 0 needs the mover in state 1, type 1 connects a TCP
 * socket to the given address, and any other type gets error 9. The connection type then decides
 * whether recovery reads from the data socket or from the mover, and a reply carrying errcode is
 * always written.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * NDMPv2 form of the data start recover reply.<P>
 * @see NdmpdMessageDataStartRecoverV1Reply
 */
class NdmpdMessageDataStartRecoverV2Reply extends NdmpdMessageDataStartRecoverV1Reply {
    /**
     * Hides the inherited throwable, so this class's execute and writeLog use this field and not
     * the parent's.
     */
    protected Throwable throwable;
    protected int dataConnectionType;
    protected int tcpIpAddr;
    protected int tcpPort;


    /**
     * @see NdmpdMessageDataStartRecoverV1Reply
     */
    protected  NdmpdMessageDataStartRecoverV2Reply(int seq, NdmpdData d,
						   NdmpdMover m,
						   NdmpdInput in,
						   NdmpdOutput out){
	super(seq, d, m, in, out);
	name = "NDMP_DATA_START_RECOVER_V2";
    }


    /**
     * Same as the parent readBody, except that the data connection
     * type and, for TCP, the address and port are read first.<P>
     * @see NdmpdMessageDataStartRecoverV1Reply#readBody
     */
    protected void readBody() throws IOException {
	// Only type 1 carries an address and port. Any other value reads nothing extra here and is
	// rejected in execute with error 9.
	dataConnectionType = (int)input.getLong();
	switch(dataConnectionType){
	case 1:
	    // The address arrives as an int and is turned into a string by NdmpUtil.getTcpIpAddrStr
	    // when connecting.
	    tcpIpAddr = (int)input.getLong();
	    tcpPort = (int)input.getLong();
	    break;
	}
	pval = new Properties();
	envVarCount = (int)input.getLong(); // get # env var pairs

	for(int i = 0; i < envVarCount; i++) { // setup 'table'
	    pval.put(input.getString(), input.getString());
	}

	len = (int)input.getLong(); // get # nlist entries

        boolean isItDAR = isItDAR((String)pval.get("DIRECT"));
        boolean offsetIsGood = isOffsetGood((String)pval.get("ENHANCED_DAR_ENABLED"));
	if (!offsetIsGood && isItDAR) {
	    logMessage = "Directories and files with NT streams cannot be restored.\n";
	}

	if(0 == len){
	    errcode = 9;
	    logMessage = "Nlist of 0 entries.  No restore to perform.\n";
	} else if(len > 100000) {
	    discardNlist(0);
	    errcode = 9;
	    logMessage = "Maximum of 100000 nlist entries supported.\n";
	} else {
	    int c10kQueue = 0;
	    int nlistEntriesReceived = 0;
	    int nlistEntriesReadFromSocket = 0;
	    try {
		ndmpdData.ndmpOpenNlistMetaFile(nlistID);

		String origins[] = new String[10*1024];
		String destins[] = new String[10*1024];
		String nlistOrigins[] = new String[10*1024];
		String nlistDestins[] = new String[10 * 1024];
		long fhinfo[] = new long[10*1024];
		long inode[] = new long[10 * 1024];

		for(nlistEntriesReadFromSocket = 0; nlistEntriesReadFromSocket < len;
		    ) {
		    origins[c10kQueue] = input.getString();
		    destins[c10kQueue] = input.getString();
		    input.getShort(); // unsupported
		    inode[c10kQueue] = NdmpCons.toLong(input.getLong(), input.getLong());
		    // The count advances as soon as an entry is fully read, so a later exception makes
		    // discardNlist start after that entry.
		    nlistEntriesReadFromSocket++;

		    if (!isItDAR || offsetIsGood || 0 != inode[c10kQueue]) {
			c10kQueue++;
		    }

		    // Here nlistEntriesReceived is increased only after the batch is sent, so the DAR
		    // limit check sees the total from earlier batches.
		    if(c10kQueue == 10*1024){
			formatNlist(origins, c10kQueue);
			if(isItDAR && nlistEntriesReceived > 100000) {
			    errcode = 9;
			    throw new NdmpInternalException("Any nlist entries with inode of value 0 " +
							    "limits the max nlist entry to 100000 entries");
			}
			ndmpdData.ndmpSendNlistToC(c10kQueue, origins, destins, fhinfo, inode);
			nlistEntriesReceived += c10kQueue;
			c10kQueue = 0;
		    }
		}
		// The final partial batch is counted before its check, as in version 1.
		if(c10kQueue != 0){
		    nlistEntriesReceived += c10kQueue;
		    formatNlist(origins, c10kQueue);
		    if(isItDAR && nlistEntriesReceived > 100000) {
			errcode = 9;
			throw new NdmpInternalException("Any nlist entries with inode of value 0 " +
							"limits the max nlist entry to 100000 entries");
		    }
		    ndmpdData.ndmpSendNlistToC(c10kQueue, origins, destins, fhinfo, inode);
		}

		if(0 == nlistEntriesReceived) {
		    errcode = 9;
		    logMessage = "Nlist of 0 entries.  No restore to perform.\n";
		    ndmpdData.ndmpCloseNlistMetaFile(nlistID);
		    ndmpdData.ndmpDeleteNlistMetaFile(nlistID);
		} else {
		    ndmpdData.ndmpWriteNlistMetaFileLength(nlistEntriesReceived, true);
		    ndmpdData.ndmpCloseNlistMetaFile(nlistID);
		}
	    } catch(NdmpInternalException e) {
		logMessage = e.getMessage();
		if (0 == errcode) {
		    errcode = 7;
		}
		discardNlist(nlistEntriesReadFromSocket);
		try {
		    ndmpdData.ndmpDeleteNlistMetaFile(nlistID);
		} catch (Exception e1) {
		    String a = "Deletion of nlist file failed.\n";
		    logMessage = a;
		}
	    } catch(Exception e){
		String a = "Storing of nlist entries failed.\n";
		logMessage = a;
		if (0 == errcode) {
		    errcode = 7;
		}
		discardNlist(nlistEntriesReadFromSocket);
		try {
		    ndmpdData.ndmpDeleteNlistMetaFile(nlistID);
		} catch (Exception e1) {
		    logMessage = "Deletion of nlist file failed.\n";
		}
	    }
	}
	/*
	 * All nlist entries have been read off the stream at this point,
	 * either stored or discarded, so the recovery format can be read.
	 */
	butype = input.getString(); // get recovery format

	/*
	 * Errcode is needed in the execute method.
	 * It is important to read all the nlist entries off
	 * the socket before setting the errcode.
	 */
	if (NdmpCons.NDMP_NO_ERR != errcode) {
	    return;
	}
	// if no problems yet, check the recovery format
	if (NdmpCons.NDMP_NO_ERR == errcode) {
	    errcode = checkButype(); // check recovery format
	}
    }




    protected void execute() throws IOException {
	if(errcode == NdmpCons.NDMP_NO_ERR){
	    errcode = checkRecordSize();
	}
	if(errcode == NdmpCons.NDMP_NO_ERR){
	    // When data is not idle, the request passes only if the mover mode is 2, the data state is
	    // 4 and the type is TCP. No connection setup is done in that case.
	    if(ndmpdData.getState() != 0){
		if (ndmpdMover.getMode() != 2 ||
		    ndmpdData.getState() != 4 ||
		    dataConnectionType != 1){
		    errcode = 19;
		}
	    } else {
		switch(dataConnectionType){
		case 0:
		    // A local connection requires mover state 1, otherwise error 19.
		    if(ndmpdMover.getState() == 1){
			ndmpdData.setDataConnectionType(dataConnectionType);
		    }else{
			errcode = 19;
		    }
		    break;
		case 1:
		    String tcpIpAddrStr = NdmpUtil.getTcpIpAddrStr(tcpIpAddr);
		    try{
			Socket socket = new Socket(InetAddress.getByName(tcpIpAddrStr),
						   tcpPort);
			try {
			    // A tcpwinsize of -1 keeps the system buffer sizes.
			    if(NdmpServer.tcpwinsize != -1){
				socket.setReceiveBufferSize(NdmpServer.tcpwinsize);
				socket.setSendBufferSize(NdmpServer.tcpwinsize);
			    }
			} catch(IllegalArgumentException ie) {
			    // Buffer-size failures become IOException so that the catch below turns them into
			    // error 7.
			    throw new IOException("Socket set receive window failed");
			} catch(SocketException se) {
			    throw new IOException("Socket set receive window failed");
			}
			ndmpdData.setSocket(socket);
			ndmpdData.setDataConnectionType(dataConnectionType);
			// Records the address actually connected, which writeLog prints later.
			ndmpdData.setTcpIpAddr(socket.getInetAddress());
			ndmpdData.setTcpPort(tcpPort);
		    }catch(IOException e){
			throwable = e;
			errcode = 7;
		    }
		    break;
		default:
		    errcode = 9;
		}
	    }


	    if(errcode == NdmpCons.NDMP_NO_ERR){
		try{
		    ndmpdData.loadDumplet(butype);
		    InputStream dataInputStream = null;
		    switch(dataConnectionType){
		    case 1:
			// TCP reads from the socket stored by setSocket above.
			dataInputStream = ndmpdData.getDataInputStream();
			break;
		    default:
			dataInputStream = ndmpdMover.getMoveletInputStream();
			// The mover's stream is used only in mover mode 1, and otherwise a null stream gives
			// error 6.
			if (ndmpdMover.getMode() != 1) {
			    dataInputStream = null;
			}
			break;
		    }
		    if(dataInputStream != null){
			ndmpdData.setState(1);
			if(ndmpdData.getDataConnectionType() == 0) {
			    // Unlike version 1, the mover goes straight to state 2, since type 0 already
			    // required it in state 1.
			    ndmpdMover.setState(2);
			}
			ndmpdData.setOperation(2);
			ndmpdData.startRecoverDumplet(pval, dataInputStream, nlistID);
			errcode = NdmpCons.NDMP_NO_ERR;
		    } else {
			errcode = 6;
		    }
		} catch(Exception e) {
		    throwable = e;
		    errcode = 9;
		} catch(LinkageError e) {
		    throwable = e;
		    errcode = 9;
		}
	    }
	}
	// The reply is sent whatever the outcome, under the output lock.
	synchronized(output){
	    output.markStartRec();
	    writeHeader();
	    output.putLong(errcode);
	    output.markEndRec();
	}
    }

    protected void writeLog(NdmpDebug d) {
	d.println(30, "Data connection type: " + dataConnectionType);

	// The address and port come from ndmpdData, which is set only after a successful connect.
	if(dataConnectionType == 1){
	    d.println(30, "TCP Addr: " +
		      NdmpUtil.getTcpIpAddrStr(ndmpdData.getTcpIpAddr()));
	    d.println(30, "TCP Port: " + ndmpdData.getTcpPort());
	}

	d.println(30, "Number of environment variables: " + envVarCount);
	d.println(30, "Restore type: " + butype);
	d.println(30, "Error code: " + NdmpCons.ErrStrings[errcode]);

	if (null != throwable) {
	    d.println(50, throwable,  "IOException: ");
	}

	// Each environment pair is logged at level 50.
	for (Enumeration e = pval.keys(); e.hasMoreElements();) {
	    String key = (String) e.nextElement();
	    d.println(50, "Key: " + key + ", Value: " + (String)pval.get(key));
	}
    }
}
