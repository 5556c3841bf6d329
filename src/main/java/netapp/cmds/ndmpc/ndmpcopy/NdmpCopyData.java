package netapp.cmds.ndmpc.ndmpcopy;

import netapp.cmds.ndmpc.debuglog.NdmpDebugLog;
import netapp.cmds.ndmpc.messagereader.NdmpMessageQueueOut;
import netapp.cmds.ndmpc.ndmpcopycmd.NdmpCopyCmdArgs;
import netapp.cmds.ndmpc.util.NdmpPseudoStream;

/**
 * For passing references around between all the players.
 */
public class NdmpCopyData {

	/**
	 * for passing the command-line arguments.
	 */
	public NdmpCopyCmdArgs cmdArgs;

	/**
	 * The debug log.
	 */
	public NdmpDebugLog debugLog;

	/**
	 * The NDMP protocol version.
	 */
	public int version;
	
	/**
	 * The copy ID for this Ndmpcopy instance, allowing separate
	 * identification of each NdmpCopy instance.
	 */
	public int copyID;

	/**
	* The dump name for this Ndmpcopy instance.
	*/
	public String dumpName;
	
	/**
	 * the stdout stream.
	 */
	public NdmpPseudoStream out;

	/**
	 * A msg queue, for inserting notifications from the background 
	 * message processor.
	 */
	public NdmpMessageQueueOut msgQueue;

	/**
	 * Current status about the filers being accessed.
	 */
	public NdmpFilerData[] filerData;
	
	/**
	 * Create an empty one.
	 */
	public NdmpCopyData() {
	}

	/**
	 * Constructor for passing in a command instance.
	 */
	public NdmpCopyData(NdmpCopyCmdArgs ca) {
		// -1 marks the version as unset; debugLog is null, copyID 0 and filerData null.
		this.cmdArgs = ca;
		debugLog = null;
		version = -1;
	}

	/**
	 * Constructor for passing in a command instance, a log and a version.
	 */
	public NdmpCopyData(NdmpCopyCmdArgs ca, NdmpDebugLog dl, int vers) {
		// copyID stays 0 and filerData null.
		this.cmdArgs = ca;
		debugLog = dl;
		version = vers;
	}

	/**
	 * Constructor for passing in a command instance, a log, a version and a copy ID.
	 */
	public NdmpCopyData(NdmpCopyCmdArgs ca, NdmpDebugLog dl, int vers, int cID) {
		
		// filerData is left null.
		this.cmdArgs = ca;
		debugLog = dl;
		version = vers;
		copyID = cID;
	}

	
	/**
	 * Constructor for passing in a command instance, a log, a version, a copy ID and filer data.
	 */
	public NdmpCopyData(NdmpCopyCmdArgs ca, NdmpDebugLog dl, int vers, int cID, NdmpFilerData[] fd) {
		
		// The array is stored as given, not copied, so later changes by the caller show here.
		this.cmdArgs = ca;
		debugLog = dl;
		version = vers;
		copyID = cID;
		filerData = fd;
	}
}
