/*
 * Sends a data-read notification for a byte range. The 64-bit offset and length are each split by
 * NdmpCons into a high and a low part, and the high part is written first.
 */
package netapp.daemons.ndmpd;

class NdmpdMessageNotifyDataReadRequest extends NdmpdMessage {
	private long offset;
	private long length;
	
	protected NdmpdMessageNotifyDataReadRequest(NdmpdOutput nout, long off, long len) {
		method = 1285;
		name = "NDMP_NOTIFY_DATA_READ";
		offset = off;
		length = len;
		output = nout;
	}

	protected void readBody() throws java.io.IOException {
	}
	
	protected void execute() throws java.io.IOException {
		synchronized(output) {
			output.markStartRec();
			writeHeader();
			// The body is four wire values in the order offset high, offset low, length high,
			// length low.
			output.putLong(NdmpCons.getHighByte(offset));
			output.putLong(NdmpCons.getLowByte(offset));
			output.putLong(NdmpCons.getHighByte(length));
			output.putLong(NdmpCons.getLowByte(length));
			output.markEndRec();
		}
	}
	
	protected void writeLog(NdmpDebug debug) {
		debug.println(20, "Message " + name + " sent");
		printHeader(debug);
		debug.println(30, "Offset: " + offset);
		debug.println(30, "Length: " + length);
	}


}
