package netapp.cmds.ndmpc.streams;

import java.io.OutputStream;

import netapp.daemons.ndmpd.NdmpdOutput;

/**
 * The NDMP output of an ndmpcopy connection: the same XDR record-marked wire format as the
 * NDMP server's output, with the connection's sequence numbers (1, 2, ...).
 */
public class NdmpOutput extends NdmpdOutput {
    public NdmpOutput(OutputStream output) {
        super(output);
    }
}
