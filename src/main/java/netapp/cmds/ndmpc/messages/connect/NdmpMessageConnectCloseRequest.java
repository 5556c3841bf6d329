package netapp.cmds.ndmpc.messages.connect;

import netapp.cmds.ndmpc.debuglog.NdmpDebugLog;
import netapp.cmds.ndmpc.messages.NdmpMessageData;
import netapp.cmds.ndmpc.streams.NdmpInput;
import netapp.cmds.ndmpc.streams.NdmpOutput;

/**
 * Close request with an empty body: read, write and writeLog all do nothing.
 */
public class NdmpMessageConnectCloseRequest extends NdmpMessageData {

	public NdmpMessageConnectCloseRequest() {
	}

	public void read(NdmpInput ndmpInputStream) {
	}

	public void write(NdmpOutput ndmpOutputStream) {

	}

	  /**
	   * Writes testing information about this message to the specified log
	   *
	   * @param debugLog The log the message information will be written to
	   */
	  public void writeLog(NdmpDebugLog debugLog)
	  {
	  }



}
