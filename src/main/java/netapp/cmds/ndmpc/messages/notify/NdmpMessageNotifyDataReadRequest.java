/*
 * Decodes a data read notification that carries a 64-bit offset and a 64-bit length, each built by
 * NdmpCons.toLong from two stream words, and logs both values.
 */
package netapp.cmds.ndmpc.messages.notify;

import java.io.IOException;

import netapp.cmds.ndmpc.debuglog.NdmpDebugLog;
import netapp.cmds.ndmpc.messages.NdmpMessageData;
import netapp.cmds.ndmpc.streams.NdmpInput;
import netapp.cmds.ndmpc.streams.NdmpOutput;
import netapp.cmds.ndmpc.util.NdmpCons;

public class NdmpMessageNotifyDataReadRequest extends NdmpMessageData {

    /**
     * Held as long because it is built from two 32-bit words, so values above 2^31 - 1 fit.
     */
    public long offset;
    public long length;

    public  NdmpMessageNotifyDataReadRequest () { }

    public void	read (NdmpInput input) throws IOException {
	// four words are consumed from the stream: high and low words of offset, then of length
	offset = NdmpCons.toLong(input.getLong(), input.getLong());
	length = NdmpCons.toLong(input.getLong(), input.getLong());
    }

    public void	write (NdmpOutput output) throws IOException { }

    public void writeLog (NdmpDebugLog log) {
	log.println ( 50, "Offset : " + offset + "\r\n" +
		      "\t Length : " + length );
    }

}
