/*
 * Answers a tape state request with the tape position and the mover's record details, laid out by
 * protocol version. Values that are not tracked are sent as -1 above version 3 and as 0 otherwise.
 * When the tape is not open, only these defaults, flags 0 and error code 6 are sent. Version 1
 * adds the record number and size, and versions above 2 add protocol flags before the error code
 * and a reserved word at the end.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageTapeGetStateReply extends NdmpdMessage {
    private NdmpdMover ndmpdMover;
    private NdmpdTape ndmpdTape;
    private int errcode;

    protected NdmpdMessageTapeGetStateReply(int sequence,
                                NdmpdMover ndmpdMover,
				NdmpdTape ndmpdTape,
                                NdmpdInput input, NdmpdOutput output) {
	super(sequence);
	method = 0x302;
	name = "NDMP_TAPE_GET_STATE";
	this.ndmpdMover = ndmpdMover;
	this.ndmpdTape = ndmpdTape;
	this.input = input;
	this.output = output;
    }

    protected void readBody() throws IOException {}

    protected void execute() throws IOException {
	int fileno, blockno;
	int mover_address, expected_remote_window;
	int record_size, record_num;
	int data_written, seek_pos, bytes_left_to_read;
	int window_offset, window_length;
	int protocol_flags = 0;
	int reserved = 0;

	if (version > 3) {
	    fileno = blockno = -1;
	    mover_address = record_size = record_num = -1;
	    data_written = seek_pos = bytes_left_to_read = -1;
	    window_offset = window_length = -1;
	}
	else {
	    fileno = blockno = 0;
	    mover_address = record_size = record_num = 0;
	    data_written = seek_pos = bytes_left_to_read = 0;
	    window_offset = window_length = 0;
	}
	int flags = 0;

        if (!ndmpdTape.opened()) {
            errcode = 6;
	    flags = 0;
	}
	else {
	    // Only the flags, file number, block number and the mover's record number and size come
	    // from live state. seek_pos is forced to 0 and every other field keeps its default.
	    flags = ndmpdTape.getFlags();
	    fileno = ndmpdTape.getFileno();
	    record_num = ndmpdMover.getRecordNum();
	    record_size = ndmpdMover.getRecordSize();
	    blockno = ndmpdTape.getBlockno();
	    seek_pos = 0;
	    errcode = 0;
        }

	// The value is 0x32, and 0x40 is added only for version 3 and below, giving 0x72 at version 3.
	// Versions 1 and 2 do not send it.
	protocol_flags = 0x10 | 0x20 | 2;
	if (version <= 3)
	    protocol_flags |= 0x40;

        synchronized(output) {
	    output.markStartRec();
	    writeHeader();
	    if (version > 2)
		output.putLong(protocol_flags);
	    output.putLong(errcode);
	    output.putLong(flags);
	    output.putLong(fileno);
	    if (version == 1) {
		output.putLong(record_num);
		output.putLong(record_size);
	    }
	    output.putLong(data_written);
	    output.putLong(seek_pos);
	    output.putLong(blockno);
	    output.putLong(bytes_left_to_read);
	    output.putLong(window_offset);
	    output.putLong(window_length);
	    output.putLong(mover_address);
	    if (version > 2)
		output.putLong(reserved);
	    output.markEndRec();
        }
    }

    protected void writeLog(NdmpDebug logger) {
	logger.println(
	    30,"Error code: " + NdmpCons.ErrStrings[errcode]
	    );
    }
}
