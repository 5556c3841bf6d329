/*
 * Closes the tape device and replies with a single error code. execute checks, in order: a
 * close-failed flag left by an earlier attempt (above version 3), the mover state, whether the
 * tape is open, and, above version 3, a false getTURStatus while an implicit file mark is pending.
 * Only when every check passes does it call cleanup. Above version 3, each failed attempt sets the
 * close-failed flag, so the next close request runs cleanup and reports 0.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageTapeCloseReply extends NdmpdMessage {
    private NdmpdData ndmpdData;
    private NdmpdMover ndmpdMover;
    private NdmpdTape ndmpdTape;
    private int errcode;
    private Exception exception;

    protected NdmpdMessageTapeCloseReply( int sequence,
				NdmpdData ndmpdData,
				NdmpdMover ndmpdMover,
				NdmpdTape ndmpdTape,
				NdmpdInput input, NdmpdOutput output
				) {
        super(sequence);
        method = 0x301;
        name = "NDMP_TAPE_CLOSE";
        this.ndmpdData = ndmpdData;
        this.ndmpdMover = ndmpdMover;
        this.ndmpdTape = ndmpdTape;
	this.input = input;
	this.output = output;
    }

    protected void readBody() throws IOException {}

    protected void execute() throws IOException {
        boolean closeTape = true;

	check: {
	// This is the retry of an earlier failed close: cleanup runs, any exception is swallowed, and
	// the reply is 0.
	if ((version > 3) && (ndmpdTape.getTapeCloseFailedFlag())) {
	    errcode = 0;
	    ndmpdTape.setTapeCloseFailedFlag(false);
	    try {
		ndmpdTape.cleanup(closeTape);
	    } catch (Exception e) {
	    }
	    break check;
	}

	// Mover state 1 blocks the close only above version 3, with code 2. State 2 always blocks it,
	// with code 2 above version 3 and 19 otherwise.
	switch (ndmpdMover.getState()) {
            case 1:
		if (version > 3) {
		    errcode = 2;
		    break check;
		}
		break;
            case 2:
		if (version > 3) {
		    errcode = 2;
		    break check;
		}
		errcode = 19;
		break check;

	    default:
		break;
	}

	if (!ndmpdTape.opened()) {
            errcode = 6;
	    if (version > 3)
		ndmpdTape.setTapeCloseFailedFlag(true);
        }
	else if (  (version > 3)
		&& (!ndmpdTape.getTURStatus()) 
		&& (ndmpdTape.getImplicitFileMarkFlag())) {
	    errcode = 10;
	    ndmpdTape.setTapeCloseFailedFlag(true);
        }
	else {
            try {
		ndmpdTape.cleanup(closeTape);
		if (version > 3)
		    ndmpdTape.setTapeCloseFailedFlag(false);
                errcode = 0;
            }
            catch (Exception e) {
	        // The exception is kept so that writeLog can print it after the reply has gone out.
	        exception = e;
                errcode = 7;
		if (version > 3)
		    ndmpdTape.setTapeCloseFailedFlag(true);
            }

        }
	}
        synchronized(output) {
	    output.markStartRec();
	    writeHeader();
            output.putLong(errcode);
	    output.markEndRec();
        }
    }

    protected void writeLog(NdmpDebug logger) {
	logger.println(30, "Error code: " + NdmpCons.ErrStrings[errcode]);
	if (exception != null)
	    logger.println(50, exception, "IOException: ");
    }
}
