/*
 * Reads one NDMP message from the connection and builds the reply object that will handle it, for
 * protocol version 1. readMessage resets the input and decodes the header. It then picks a reply
 * through processPreAuthMsg until the data component reports that the client has authenticated,
 * and through processMessage after that, and finally has that reply decode its own body. Every
 * reply comes from a protected newNM...Reply factory, so a subclass for a later version overrides
 * only the factories that differ. The data, mover, tape and SCSI components and the debug log come
 * in through setters and are handed to the replies built afterwards.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

import netapp.onc.rpc.XDRRMException;

/**
 * Holds the connection streams, the session and the injected components that the reply factories
 * pass on to the message objects they create.
 */
class NdmpdReplyHandlerV1 {

	/**
	 * readHeader resets this before each message, and the chosen reply later reads its body from
	 * the same object.
	 */
	protected NdmpdInput input;

	protected NdmpdOutput output;

	protected Ndmpd session;

	/**
	 * Must be set before readMessage runs, because readMessage asks it whether the client has
	 * authenticated; data, connect, tape and config replies also receive it.
	 */
	protected NdmpdData ndmpdData;

	protected NdmpdMover ndmpdMover;

	protected NdmpdTape ndmpdTape;

	protected NdmpdScsi ndmpdScsi;
	
	protected NdmpDebug debugLog;

	/**
	 * Is 1 here and is overwritten by subclass constructors; it selects the log format in
	 * sendLogMessage and is passed to every reply before its body is decoded.
	 */
	protected short version;

	protected int sessionid;


	/**
	 * The component fields stay null until their setters run, and each factory passes whatever the
	 * fields hold at the moment it builds a reply.
	 */
	protected NdmpdReplyHandlerV1(NdmpdInput input, NdmpdOutput output,
			Ndmpd session, int sessionid) {
		this.input = input;
		this.output = output;
		this.session = session;
		this.version = 1;
		this.sessionid = sessionid;
	}


	/**
	 * Call this before readMessage; a reply built earlier keeps the reference it was given at
	 * construction.
	 */
	protected void setNdmpdData(NdmpdData ndmpdData) {
		this.ndmpdData = ndmpdData;
	}


	protected void setNdmpdMover(NdmpdMover ndmpdMover) {
		this.ndmpdMover = ndmpdMover;
	}


	protected void setNdmpdTape(NdmpdTape ndmpdTape) {
		this.ndmpdTape = ndmpdTape;
	}


	protected void setNdmpdScsi(NdmpdScsi ndmpdScsi) {
		this.ndmpdScsi = ndmpdScsi;
	}
	
	
	protected void setDebugLog(NdmpDebug debugLog) {
		this.debugLog = debugLog;
		return;
	}
	

	/**
	 * Versions 1 and 2 send a log request with only the text, version 3 adds the type and a zero,
	 * and version 4 posts with the type and three further zeros.
	 */
	protected void sendLogMessage(int type, String message) throws IOException {
		NdmpdMessage log = null;

		// Message format depends on protocol version
		switch (version) {
		case 1:
		case 2:
			log = new NdmpdMessageLogLogRequest(output, message);
			break;

		case 3:
			log = new NdmpdMessageLogMessageRequest(output, type, 0, message);
			break;
				
		case 4:
			log = new NdmpdMessageLogMessagePost(output, type, 0, message, 0, 0);
			break;
		}

		// Send message
		log.execute();		
		
		// Write message to log file
		log.writeLog(debugLog);

	}


	/**
	 * An XDR decoding failure becomes NdmpInternalException, so callers see one exception type for
	 * a malformed header, while I/O errors pass through unchanged.
	 */
	protected final NdmpdMessage readHeader() throws NdmpInternalException,
			IOException {
		NdmpdMessage message;

		message = new NdmpdMessage();
		// Reset input stream before reading the next message
		input.resetStream();
		// Read NDMP header
		try {
			message.readHeader(input);
		} catch (XDRRMException e) {
			throw new NdmpInternalException(
					"Error decoding header -- format incorrect");
		}
		return message;
	}


	/**
	 * Before authentication, only host info, backup type attributes, connection type, auth type
	 * attributes, backup type info, server info and open, client auth and close on the connection
	 * get their normal factory. Any other method gets a not-authenticated reply, and the message
	 * type is not checked for the listed methods.
	 */
	protected final NdmpdMessage processPreAuthMsg(NdmpdMessage message)
			throws IOException {
		NdmpdMessage message_reply;

		int msgtype = message.getMsgtype();
		switch (message.getMethod()) {
		case 256:
			message_reply = this.newNMConfigGetHostInfoReply(message
					.getSequence());
			break;
		case 257:
			message_reply = this.newNMConfigGetButypeAttrReply(message
					.getSequence());
			break;
		case 258:
			message_reply = this.newNMConfigGetConnectionTypeReply(message
					.getSequence());
			break;
		case 259:
			message_reply = this.newNMConfigGetAuthTypeAttrReply(message
					.getSequence());
			break;
		case 260:
			message_reply = this.newNMConfigGetButypeInfoReply(message
					.getSequence());
			break;
		case 264:
			// Server info is built with auth false here and true in processMessage.
			message_reply = this.newNMConfigGetServerInfoReply(message
					.getSequence(), false);
			break;
		case 2304:
			message_reply = this.newNMConnectOpenReply(message.getSequence());
			break;
		case 2305:
			message_reply = this.newNMConnectClientAuthReply(message
					.getSequence());
			break;
		case 2306:
			message_reply = this.newNMConnectCloseReply(message.getSequence());
			break;
		default:
			// For example, message type 2 with 200000 bytes unread in the fragment throws and the
			// connection is closed. Message type 2 with 100 bytes unread, or an unlisted method in
			// a request, gets a not-authenticated reply.
			if (msgtype != 0 && msgtype != 1) {
				// Neither request nor reply: reject oversized unread fragments
				if (input.getFragUnread() > 102400) {
					throw new IOException(
							"Malformed NDMP Packet received on NDMP Port. Closing the connection.");
				}
			}
			message_reply = this.newNMNotAuthenticatedMessageReply(message
					.getSequence(), message.getMethod());
		} // end switch

		return message_reply;
	}


	/**
	 * Only request messages (type 0) produce a reply. A reply message (type 1) throws
	 * NdmpInternalException. Any other type throws IOException if more than 102400 bytes remain
	 * unread in the fragment, and NdmpInternalException otherwise.
	 */
	protected NdmpdMessage processMessage(NdmpdMessage message)
			throws NdmpInternalException, IOException {
		NdmpdMessage message_reply;

		int msgtype = message.getMsgtype();

		if (msgtype == 0) { // request message

			/*
			 * Create the reply via the appropriate newNM**...() method
			 * according to the method id that was specified in the request.
			 */
			switch (message.getMethod()) {

			case 256:
				message_reply = this.newNMConfigGetHostInfoReply(message
						.getSequence());
				break;
			case 257:
				message_reply = this.newNMConfigGetButypeAttrReply(message
						.getSequence());
				break;
			case 258:
				message_reply = this.newNMConfigGetConnectionTypeReply(message
						.getSequence());
				break;
			case 259:
				message_reply = this.newNMConfigGetAuthTypeAttrReply(message
						.getSequence());
				break;
			case 260:
				message_reply = this.newNMConfigGetButypeInfoReply(message
						.getSequence());
				break;
			case 261:
				message_reply = this.newNMConfigGetFsInfoReply(message
						.getSequence());
				break;
			case 262:
				message_reply = this.newNMConfigGetTapeInfoReply(message
						.getSequence());
				break;
			case 263:
				message_reply = this.newNMConfigGetScsiInfoReply(message
						.getSequence());
				break;
			case 264:
				message_reply = this.newNMConfigGetServerInfoReply(message
						.getSequence(), true);
				break;
			case 265:
				message_reply = this.newNMConfigSetExtListReply(message
						.getSequence());
				break;
			case 266:
				message_reply = this.newNMConfigGetExtListReply(message
						.getSequence());
				break;
			case 512:
				message_reply = this.newNMScsiOpenReply(message.getSequence());
				break;
			case 513:
				message_reply = this
						.newNMScsiCloseReply(message.getSequence());
				break;
			case 514:
				message_reply = this.newNMScsiGetStateReply(message
						.getSequence());
				break;
			case 515:
				message_reply = this.newNMScsiSetTargetReply(message
						.getSequence());
				break;
			case 516:
				message_reply = this.newNMScsiResetDeviceReply(message
						.getSequence());
				break;
			case 517:
				message_reply = this.newNMScsiResetBusReply(message
						.getSequence());
				break;
			case 518:
				message_reply = this.newNMScsiExecuteCdbReply(message
						.getSequence());
				break;
			case 768:
				message_reply = this.newNMTapeOpenReply(message.getSequence());
				break;
			case 769:
				message_reply = this
						.newNMTapeCloseReply(message.getSequence());
				break;
			case 770:
				message_reply = this.newNMTapeGetStateReply(message
						.getSequence());
				break;
			case 771:
				message_reply = this.newNMTapeMtioReply(message.getSequence());
				break;
			case 772:
				message_reply = this.newNMTapeWriteReply(message.getSequence());
				break;
			case 773:
				message_reply = this.newNMTapeReadReply(message.getSequence());
				break;
			case 774:
				message_reply = this.newNMTapeSetRecordSizeReply(message
						.getSequence());
				break;
			case 775:
				message_reply = this.newNMTapeExecuteCdbReply(message
						.getSequence());
				break;
			case 1024:
				message_reply = this.newNMDataGetStateReply(message
						.getSequence());
				break;
			case 1025:
				message_reply = this.newNMDataStartBackupReply(message
						.getSequence());
				break;
			case 1026:
				message_reply = this.newNMDataStartRecoverReply(message
						.getSequence());
				break;
			case 1027:
				message_reply = this.newNMDataAbortReply(message.getSequence());
				break;
			case 1028:
				message_reply = this.newNMDataGetEnvReply(message.getSequence());
				break;
			case 1029:
				message_reply = this.newNMDataResvd1Reply(message.getSequence());
				break;
			case 1030:
				message_reply = this.newNMDataResvd2Reply(message.getSequence());
				break;
			case 1031:
				message_reply = this.newNMDataStopReply(message.getSequence());
				break;
			case 1032:
				message_reply = this
						.newNMDataContinueReply(message.getSequence());
				break;
			case 1033:
				message_reply = this.newNMDataListenReply(message.getSequence());
				break;
			case 1034:
				message_reply = this
						.newNMDataConnectReply(message.getSequence());
				break;
			// Opening the connection again after authentication gets an illegal-state reply
			// instead of a connect-open reply.
			case 2304:
				message_reply = this.newNMIllegalStateMessageReply(message
						.getSequence(), message.getMethod());
				break;
			case 2305:
				message_reply = this.newNMConnectClientAuthReply(message
						.getSequence());
				break;
			case 2306:
				message_reply = this
						.newNMConnectCloseReply(message.getSequence());
				break;
			case 2307:
				message_reply = this.newNMConnectServerAuthReply(message
						.getSequence());
				break;
			case 2560:
				message_reply = this.newNMMoverGetStateReply(message
						.getSequence());
				break;
			case 2561:
				message_reply = this
						.newNMMoverListenReply(message.getSequence());
				break;
			case 2562:
				message_reply = this.newNMMoverContinueReply(message
						.getSequence());
				break;
			case 2563:
				message_reply = this
						.newNMMoverAbortReply(message.getSequence());
				break;
			case 2564:
				message_reply = this.newNMMoverStopReply(message.getSequence());
				break;
			case 2565:
				message_reply = this.newNMMoverSetWindowReply(message
						.getSequence());
				break;
			case 2566:
				message_reply = this.newNMMoverReadReply(message.getSequence());
				break;
			case 2567:
				message_reply = this
						.newNMMoverCloseReply(message.getSequence());
				break;
			case 2568:
				message_reply = this
						.newNMMoverSetRecordSizeReply(message.getSequence());
				break;
			case 2569:
				message_reply = this.newNMMoverConnectReply(message
						.getSequence());
				break;
			// An unknown code yields an invalid-header reply instead of an exception, so
			// readMessage still returns a reply.
			default:
				// unknown method code
				message_reply = this.newNMInvalidHeaderMessageReply(message
						.getSequence(), message.getMethod());
			}

		} else { // not a request message
			switch (msgtype) {
			case 1:
				throw new NdmpInternalException(
						"Unexpected reply message received for method 0x"
								+ Integer.toHexString(message.getMethod()));
			default: // neither reply nor request message
				if (input.getFragUnread() > 102400) {
					throw new IOException(
							"Malformed NDMP Packet received on NDMP Port.");
				}
				throw new NdmpInternalException(
						"Received neither request nor reply message for method 0x"
								+ Integer.toHexString(message.getMethod()));
			}
		} // end if-else
		return message_reply;
	}


	/**
	 * Returns a reply whose body has been decoded. If decoding the body fails with an XDR error or
	 * runs out of memory, it returns an invalid-body reply instead of throwing. Header errors and
	 * non-request message types still throw.
	 */
	protected NdmpdMessage readMessage() throws IOException,
			NdmpInternalException {
		NdmpdMessage message, message_reply;

		message = this.readHeader();

		// Process message header
		if (!this.ndmpdData.getAuthenticated())
			message_reply = this.processPreAuthMsg(message);
		else
			message_reply = this.processMessage(message);

		// Decode message body
		try {
			message_reply.setVersion(version);
			message_reply.readBody();
		} catch (XDRRMException e) {
			message_reply = this.newNMInvalidBodyMessageReply(message
					.getSequence(), message.getMethod(), e);
		} catch (OutOfMemoryError outOfMem) {
			// No XDR exception exists to report here, so null is passed to the invalid-body reply.
			message_reply = this.newNMInvalidBodyMessageReply(message
					.getSequence(), message.getMethod(), null);
		}

		return message_reply;
	}


	/*
	 * Functions for constructing reply objects
	 */
	protected NdmpdMessage newNMNotAuthenticatedMessageReply(int seq, int method) {
		return new NdmpdMessageNotAuthenticatedMessageReply(seq, method, output);
	}


	protected NdmpdMessage newNMIllegalStateMessageReply(int seq, int method) {
		return new NdmpdIllegalStateMessageReply(seq, method, output);
	}


	protected NdmpdMessage newNMInvalidHeaderMessageReply(int seq, int method) {
		return new NdmpdMessageInvalidHeaderMessageReply(seq, method, output);
	}


	protected NdmpdMessage newNMInvalidBodyMessageReply(int seq, int method,
			XDRRMException exception) {
		return new NdmpdMessageInvalidBodyMessageReply(seq, method, exception,
				output);
	}


	protected NdmpdMessage newNMConfigGetHostInfoReply(int seq) {
		return new NdmpdMessageConfigGetHostInfoV1Reply(seq, input, output);
	}


	protected NdmpdMessage newNMConfigGetButypeAttrReply(int seq) {
		return new NdmpdMessageConfigGetButypeAttrReply(seq, ndmpdData, input,
				output);
	}


	protected NdmpdMessage newNMConfigGetConnectionTypeReply(int seq) {
		// Version 1 lacks this method, so it gets an invalid-header reply with code 258;
		// NdmpdReplyHandlerV2 overrides this factory.
		return new NdmpdMessageInvalidHeaderMessageReply(seq, 258, output);
	}


	protected NdmpdMessage newNMConfigGetAuthTypeAttrReply(int seq) {
		// Version 1 lacks this method and answers with code 259; NdmpdReplyHandlerV2 overrides
		// this factory.
		return new NdmpdMessageInvalidHeaderMessageReply(seq, 259, output);
	}


	protected NdmpdMessage newNMConfigGetButypeInfoReply(int seq) {
		// This and the other config factories below answer with an invalid-header reply carrying
		// their own method code, and no subclass shown overrides them.
		return new NdmpdMessageInvalidHeaderMessageReply(seq, 260, output);
	}


	protected NdmpdMessage newNMConfigGetFsInfoReply(int seq) {
		return new NdmpdMessageInvalidHeaderMessageReply(seq, 261, output);
	}


	protected NdmpdMessage newNMConfigGetTapeInfoReply(int seq) {
		return new NdmpdMessageInvalidHeaderMessageReply(seq, 262, output);
	}


	protected NdmpdMessage newNMConfigGetScsiInfoReply(int seq) {
		return new NdmpdMessageInvalidHeaderMessageReply(seq, 263, output);
	}


	/**
	 * auth is ignored here, so the reply is the same before and after authentication.
	 */
	protected NdmpdMessage newNMConfigGetServerInfoReply(int seq, boolean auth) {
		return new NdmpdMessageInvalidHeaderMessageReply(seq, 264, output);
	}


	protected NdmpdMessage newNMConfigSetExtListReply(int seq) {
		return new NdmpdMessageInvalidHeaderMessageReply(seq, 265, output);
	}


	protected NdmpdMessage newNMConfigGetExtListReply(int seq) {
		return new NdmpdMessageInvalidHeaderMessageReply(seq, 266, output);
	}


	protected NdmpdMessage newNMScsiOpenReply(int seq) {
		return new NdmpdMessageScsiOpenReply(seq, ndmpdScsi, ndmpdTape, input,
				output);
	}


	protected NdmpdMessage newNMScsiCloseReply(int seq) {
		return new NdmpdMessageScsiCloseReply(seq, ndmpdScsi, input, output);
	}


	protected NdmpdMessage newNMScsiGetStateReply(int seq) {
		return new NdmpdMessageScsiGetStateReply(seq, ndmpdScsi, input, output);
	}


	protected NdmpdMessage newNMScsiSetTargetReply(int seq) {
		return new NdmpdMessageScsiSetTargetReply(seq, ndmpdScsi, input, output);
	}


	protected NdmpdMessage newNMScsiResetDeviceReply(int seq) {
		return new NdmpdMessageScsiResetDeviceReply(seq, ndmpdScsi, input,
				output);
	}


	protected NdmpdMessage newNMScsiResetBusReply(int seq) {
		return new NdmpdMessageScsiResetBusReply(seq, ndmpdScsi, input, output);
	}


	protected NdmpdMessage newNMScsiExecuteCdbReply(int seq) {
		return new NdmpdMessageScsiExecuteCdbReply(seq, ndmpdScsi, input,
				output);
	}


	protected NdmpdMessage newNMTapeOpenReply(int seq) {
		return new NdmpdMessageTapeOpenReply(seq, ndmpdTape, ndmpdScsi, input,
				output);
	}


	protected NdmpdMessage newNMTapeCloseReply(int seq) {
		// Closing the tape also involves the data and mover components, which are passed along
		// with the tape.
		return new NdmpdMessageTapeCloseReply(seq, ndmpdData, ndmpdMover,
				ndmpdTape, input, output);
	}


	protected NdmpdMessage newNMTapeGetStateReply(int seq) {
		return new NdmpdMessageTapeGetStateReply(seq, ndmpdMover, ndmpdTape,
				input, output);
	}


	protected NdmpdMessage newNMTapeMtioReply(int seq) {
		return new NdmpdMessageTapeMtioReply(seq, ndmpdTape, input, output);
	}


	protected NdmpdMessage newNMTapeWriteReply(int seq) {
		return new NdmpdMessageTapeWriteReply(seq, ndmpdTape, input, output);
	}


	protected NdmpdMessage newNMTapeReadReply(int seq) {
		return new NdmpdMessageTapeReadReply(seq, ndmpdTape, input, output);
	}


	protected NdmpdMessage newNMTapeSetRecordSizeReply(int seq) {
		// In version 1, tape set record size is served through the mover component; version 2
		// turns this into an invalid-header reply.
		return new NdmpdMessageTapeSetRecordSizeReply(seq, ndmpdMover, input,
				output);
	}


	protected NdmpdMessage newNMTapeExecuteCdbReply(int seq) {
		return new NdmpdMessageTapeExecuteCdbReply(seq, ndmpdTape, input,
				output);
	}


	protected NdmpdMessage newNMDataGetStateReply(int seq) {
		return new NdmpdMessageDataGetStateV1Reply(seq, ndmpdData, ndmpdMover,
				input, output);
	}


	protected NdmpdMessage newNMDataStartBackupReply(int seq) {
		return new NdmpdMessageDataStartBackupV1Reply(seq, ndmpdData,
				ndmpdMover, input, output);
	}


	protected NdmpdMessage newNMDataStartRecoverReply(int seq) {
		return new NdmpdMessageDataStartRecoverV1Reply(seq, ndmpdData,
				ndmpdMover, input, output);
	}


	protected NdmpdMessage newNMDataAbortReply(int seq) {
		return new NdmpdMessageDataAbortReply(seq, ndmpdData, ndmpdMover, input,
				output);
	}


	protected NdmpdMessage newNMDataGetEnvReply(int seq) {
		return new NdmpdMessageDataGetEnvReply(seq, ndmpdData, input, output);
	}


	protected NdmpdMessage newNMDataResvd1Reply(int seq) {
		// The two reserved data codes always get an invalid-header reply.
		return new NdmpdMessageInvalidHeaderMessageReply(seq, 1029, output);
	}


	protected NdmpdMessage newNMDataResvd2Reply(int seq) {
		return new NdmpdMessageInvalidHeaderMessageReply(seq, 1030, output);
	}


	protected NdmpdMessage newNMDataStopReply(int seq) {
		// Data stop is the only data reply that receives the session.
		return new NdmpdMessageDataStopReply(seq, session, ndmpdData, input,
				output);
	}


	protected NdmpdMessage newNMDataContinueReply(int seq) {
		return new NdmpdMessageDataContinueReply(seq, ndmpdMover, input, output);
	}


	protected NdmpdMessage newNMDataListenReply(int seq) {
		return new NdmpdMessageInvalidHeaderMessageReply(seq, 1033, output);
	}


	protected NdmpdMessage newNMDataConnectReply(int seq) {
		return new NdmpdMessageInvalidHeaderMessageReply(seq, 1034, output);
	}


	protected NdmpdMessage newNMConnectOpenReply(int seq) {
		return new NdmpdMessageConnectOpenReply(seq, session, input, output);
	}


	protected NdmpdMessage newNMConnectClientAuthReply(int seq) {
		return new NdmpdMessageConnectClientAuthReply(seq, ndmpdData, input,
				output);
	}


	protected NdmpdMessage newNMConnectCloseReply(int seq) {
		return new NdmpdMessageConnectCloseReply(seq, session, input, output);
	}


	protected NdmpdMessage newNMConnectServerAuthReply(int seq) {
		// Version 1 has no server authentication; NdmpdReplyHandlerV2 supplies a real reply.
		return new NdmpdMessageInvalidHeaderMessageReply(seq, 2307, output);
	}


	protected NdmpdMessage newNMMoverGetStateReply(int seq) {
		// Every mover method is answered as an invalid header in version 1. NdmpdReplyHandlerV2
		// overrides all of these except connect.
		return new NdmpdMessageInvalidHeaderMessageReply(seq, 2560, output);
	}


	protected NdmpdMessage newNMMoverListenReply(int seq) {
		return new NdmpdMessageInvalidHeaderMessageReply(seq, 2561, output);
	}


	protected NdmpdMessage newNMMoverContinueReply(int seq) {
		return new NdmpdMessageInvalidHeaderMessageReply(seq, 2562, output);
	}


	protected NdmpdMessage newNMMoverAbortReply(int seq) {
		return new NdmpdMessageInvalidHeaderMessageReply(seq, 2563, output);
	}


	protected NdmpdMessage newNMMoverStopReply(int seq) {
		return new NdmpdMessageInvalidHeaderMessageReply(seq, 2564, output);
	}


	protected NdmpdMessage newNMMoverSetWindowReply(int seq) {
		return new NdmpdMessageInvalidHeaderMessageReply(seq, 2565, output);
	}


	protected NdmpdMessage newNMMoverReadReply(int seq) {
		return new NdmpdMessageInvalidHeaderMessageReply(seq, 2566, output);
	}


	protected NdmpdMessage newNMMoverCloseReply(int seq) {
		return new NdmpdMessageInvalidHeaderMessageReply(seq, 2567, output);
	}


	protected NdmpdMessage newNMMoverSetRecordSizeReply(int seq) {
		return new NdmpdMessageInvalidHeaderMessageReply(seq, 2568, output);
	}


	protected NdmpdMessage newNMMoverConnectReply(int seq) {
		return new NdmpdMessageInvalidHeaderMessageReply(seq, 2569, output);
	}


	/**
	 * Does nothing in this class; a subclass may override it.
	 */
	protected void cleanup() {
		return;
	}

}
