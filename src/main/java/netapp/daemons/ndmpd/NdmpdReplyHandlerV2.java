/*
 * Extends the version 1 handler for protocol version 2 by overriding only the reply factories that
 * differ, while header reading, dispatch and the pre-authentication rules are inherited unchanged.
 * It adds real replies for connection type, auth type attributes, server auth and every mover
 * method except connect. It also uses version 2 replies for data state, backup and recover, and
 * turns tape set record size and data continue into invalid-header replies.
 */
package netapp.daemons.ndmpd;

class NdmpdReplyHandlerV2 extends NdmpdReplyHandlerV1 {

	public NdmpdReplyHandlerV2(NdmpdInput input, NdmpdOutput output,
			Ndmpd ndmpd, int session) {
		super(input, output, ndmpd, session);
		// This assignment runs after super, so sendLogMessage still uses the plain log request
		// format and readMessage gives 2 to every reply's setVersion.
		version = 2;
	}


	protected NdmpdMessage newNMConfigGetConnectionTypeReply(int seq) {
		return new NdmpdMessageConfigGetConnectionTypeReply(seq, input, output);
	}


	protected NdmpdMessage newNMConfigGetAuthTypeAttrReply(int seq) {
		return new NdmpdMessageConfigGetAuthTypeAttrReply(seq, ndmpdData,
				input, output);
	}


	protected NdmpdMessage newNMTapeSetRecordSizeReply(int seq) {
		// Version 2 answers code 774 as an invalid header, while mover set record size now gets a
		// real reply.
		return new NdmpdMessageInvalidHeaderMessageReply(seq, 774, output);
	}


	protected NdmpdMessage newNMDataGetStateReply(int seq) {
		return new NdmpdMessageDataGetStateV2Reply(seq, ndmpdData, ndmpdMover,
				input, output);
	}


	protected NdmpdMessage newNMDataStartBackupReply(int seq) {
		return new NdmpdMessageDataStartBackupV2Reply(seq, ndmpdData,
				ndmpdMover, input, output);
	}


	protected NdmpdMessage newNMDataStartRecoverReply(int seq) {
		return new NdmpdMessageDataStartRecoverV2Reply(seq, ndmpdData,
				ndmpdMover, input, output);
	}


	protected NdmpdMessage newNMDataContinueReply(int seq) {
		// Version 2 answers data continue, code 1032, as an invalid header, while mover continue
		// now gets a real reply.
		return new NdmpdMessageInvalidHeaderMessageReply(seq, 1032, output);
	}


	protected NdmpdMessage newNMConnectServerAuthReply(int seq) {
		return new NdmpdMessageConnectServerAuthReply(seq, input, output);
	}


	protected NdmpdMessage newNMMoverGetStateReply(int seq) {
		return new NdmpdMessageMoverGetStateReply(seq, ndmpdData, ndmpdMover,
				input, output);
	}


	protected NdmpdMessage newNMMoverListenReply(int seq) {
		return new NdmpdMessageMoverListenReply(seq, ndmpdData, ndmpdMover,
				input, output);
	}


	protected NdmpdMessage newNMMoverContinueReply(int seq) {
		return new NdmpdMessageMoverContinueReply(seq, ndmpdMover, input,
				output);
	}


	protected NdmpdMessage newNMMoverAbortReply(int seq) {
		return new NdmpdMessageMoverAbortReply(seq, ndmpdMover, ndmpdData,
				input, output);
	}


	protected NdmpdMessage newNMMoverStopReply(int seq) {
		// Mover stop is the only mover reply that receives the session.
		return new NdmpdMessageMoverStopReply(seq, session, ndmpdMover, input,
				output);
	}


	protected NdmpdMessage newNMMoverSetWindowReply(int seq) {
		return new NdmpdMessageMoverSetWindowReply(seq, ndmpdMover, ndmpdData,
				input, output);
	}


	protected NdmpdMessage newNMMoverReadReply(int seq) {
		return new NdmpdMessageMoverReadReply(seq, ndmpdMover, input, output);
	}


	protected NdmpdMessage newNMMoverCloseReply(int seq) {
		return new NdmpdMessageMoverCloseReply(seq, ndmpdMover, input, output);
	}


	protected NdmpdMessage newNMMoverSetRecordSizeReply(int seq) {
		return new NdmpdMessageMoverSetRecordSizeReply(seq, ndmpdMover, input,
				output);
	}

}
