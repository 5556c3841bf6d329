package netapp.daemons.ndmpd;

import java.io.IOException;

/**
 * NDMP message that creates a snapshot of a specific snapshot path.
 *
 * input:
 * name                 type            description
 * ----                 ----            -----------
 * path                 text*           path to take the snap
 * snap_name            text*           given name for the snap
 *
 * reply:
 * error code           enum            NDMP_NO_ERR
 *
 */
class NdmpdMessageSnapCreateReply extends SnapCmdExtMsg {

	private int errcode = 0;
	private String volname;
	private String snapname;
	private String pathname;
	private String snappath;
	
	private SCManager scmanager;
	
	protected NdmpdMessageSnapCreateReply(int id, 
											SCManager scmanager,
											NdmpdInput input, 
											NdmpdOutput output ) {
		super( id );
		method = 542114048;
		name = "NDMP_SNAP_CREATE";
		this.input = input;
		this.output = output;
		this.scmanager = scmanager;
	}
	
	protected void readBody()
	throws IOException {

		try {
			pathname = input.getString();
			// The volume must be parsed first because parseSnapPath takes it as an argument.
			volname = parseVolPath(pathname, true);
						
			snappath = input.getString();
			snapname = parseSnapPath(volname, snappath);
		} catch (NdmpInternalException m) {
			// A parse error leaves errcode 9, so execute skips SCManager but still sends a reply
			// with that code.
			errcode = 9;
		}
	}
	
	protected void execute()
	throws IOException {

		if (0 == errcode) {
			try {
				errcode = this.scmanager.snapCreate(extversion, volname, snapname);
			} catch (Exception el) {
				// Any exception from snapCreate becomes one fixed extension error code in the
				// reply.
				errcode = 542114054;
			}			
		}
		
		// begin busy section.  Multiple threads can call this method.
		// So synchronize on the output queue.
		synchronized (output) {
			output.markStartRec();
			writeHeader();
			output.putLong(errcode);
			output.markEndRec();
		}
		// end busy section.
	}
	
	protected void writeLog( NdmpDebug debug ) {
		
		debug.println(50,"pathname: " + pathname);
		
		debug.println(50,"snapname: " + snappath);
		
		// This is used only in debugging
		debug.println(30,"Error code: " + SnapCmdExtCons.ErrStrings(errcode));
	}
}
