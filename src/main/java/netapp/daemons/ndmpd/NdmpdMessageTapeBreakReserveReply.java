/*
 * Breaks the reservation on a named tape device. readBody reads the device name, and execute
 * passes it to the NdmpdTape given through setDevice, so setDevice must be called before execute.
 * The reply holds the header and an error code, which is 0 on success.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageTapeBreakReserveReply extends NdmpdMessage {
    private NdmpdTape ndmpdTape;
    private int errcode;
    private String deviceName;

    protected NdmpdMessageTapeBreakReserveReply( int sequence,
					NdmpdInput input, NdmpdOutput output) {
        super(sequence);
        method = 0x2050FD01;
        name = "NDMP_BREAK_RESERVE";
	this.input = input;
	this.output = output;
    }

    /**
     * The constructor does not take the tape, so this setter is the only way the handler gets one.
     */
    protected void setDevice(NdmpdTape ndmpdTape) {
        this.ndmpdTape = ndmpdTape;
    }

    protected void readBody() throws IOException {
        deviceName = input.getString();
	}

    protected void execute() throws IOException {
            errcode = 0;
            try {
                ndmpdTape.breakReserve(deviceName);
            }
            catch (IOException e) {
                errcode = 0x2050FD01;
            }

        synchronized(output) {
	    output.markStartRec();
	    writeHeader();
            output.putLong(errcode);
	    output.markEndRec();
        }
	}

    protected void writeLog(NdmpDebug logger) {
	logger.println(50, "Device Name: " + deviceName);
	logger.println(30, "Error code: " + errcode);
	}
}
