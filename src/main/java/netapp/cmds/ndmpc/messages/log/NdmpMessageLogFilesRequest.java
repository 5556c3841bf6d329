/*
 * Reads a file name and then the base reply fields, and logs the name with the inherited error
 * code in a single debug entry.
 */
package netapp.cmds.ndmpc.messages.log;

import java.io.IOException;

import netapp.cmds.ndmpc.debuglog.NdmpDebugLog;
import netapp.cmds.ndmpc.messages.NdmpMessageDataReply;
import netapp.cmds.ndmpc.streams.NdmpInput;
import netapp.cmds.ndmpc.streams.NdmpOutput;

public class NdmpMessageLogFilesRequest extends NdmpMessageDataReply {

    public String name;

    public  NdmpMessageLogFilesRequest () { }

    public void	read (NdmpInput input) throws IOException {
	// The name must be read ahead of super.read, because that is its place in the stream layout.
	name = input.getString();
	super.read (input);
    }

    public void	write (NdmpOutput output) throws IOException { }

    public void	writeLog (NdmpDebugLog log) {
	log.println (50, "File Name: " + name + "\t Error code: "+errorcode);
    }

}
