/*
 * Bundles one filer's streams, message reader and message factory; the copy thread keeps the
 * source at index 0 and the destination at index 1, and cleanup nulls the reader and streams.
 */
package netapp.cmds.ndmpc.ndmpcopy;

import netapp.cmds.ndmpc.messagereader.NdmpMessageReader;
import netapp.cmds.ndmpc.messages.NdmpMessageFactory;
import netapp.cmds.ndmpc.streams.NdmpInput;
import netapp.cmds.ndmpc.streams.NdmpOutput;

/**
 * Holds information about a filer for the purposes of the Ndmpcopy command.
 */
public class NdmpFilerData
    {
    public NdmpInput		input;
    public NdmpOutput		output;
    public NdmpMessageReader	msgReader;
    /**
     * Replaced with a factory for the negotiated version, and the reader is switched to it.
     */
    public NdmpMessageFactory	msgFactory;

    public NdmpFilerData(NdmpInput in, NdmpOutput out, NdmpMessageReader reader,
				NdmpMessageFactory factory)
        {
	input=in;
	output=out;
	msgReader=reader;
	msgFactory=factory;
	}
}
