package netapp.cmds.ndmpc.streams;

import java.io.InputStream;

import netapp.daemons.ndmpd.NdmpdInput;

/**
 * The NDMP input of an ndmpcopy connection: the same XDR record-marked wire format
 * as the NDMP server's input.
 */
public class NdmpInput extends NdmpdInput {
    public NdmpInput(InputStream input) {
        super(input);
    }
}
