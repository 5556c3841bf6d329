/*
 * Reads a reason code word and then a text reason from the stream, and logs both together in one
 * debug entry split over two lines.
 */
package netapp.cmds.ndmpc.messages.notify;

import java.io.IOException;

import netapp.cmds.ndmpc.debuglog.NdmpDebugLog;
import netapp.cmds.ndmpc.messages.NdmpMessageData;
import netapp.cmds.ndmpc.streams.NdmpInput;
import netapp.cmds.ndmpc.streams.NdmpOutput;

public class NdmpMessageNotifyDataHaltedRequest extends NdmpMessageData {

    public int reasoncode;
    public String reasonString;

    public  NdmpMessageNotifyDataHaltedRequest () { }

    public void	read (NdmpInput input) throws IOException {
	// The read order has to follow the stream layout: the code word first, then the string.
	reasoncode = input.getLong();
	reasonString = input.getString();
    }

    public void	write (NdmpOutput output) throws IOException { }

    public void writeLog (NdmpDebugLog log) {
	log.println ( 50, "Data Halt reason: " + reasoncode + "\r\n" +
		      "\t Data Halt Text reason: " + reasonString);
    }

}
