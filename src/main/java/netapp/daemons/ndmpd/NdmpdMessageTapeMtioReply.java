/*
 * Performs a tape motion request on the open tape and replies with an error code and a residual
 * count. readBody reads an operation code and a count. execute maps the code to an mtio operation
 * name, passes no count for rewind and offline, and treats code 7 as a readiness check only. Above
 * version 3 it also clears the close-failed flag, refuses to move a tape that is not ready, and
 * writes a pending implicit file mark before other motions. It also reports failed space
 * operations as success and steps back over part of the move.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageTapeMtioReply extends NdmpdMessage  {
    private NdmpdTape ndmpdTape;
    private int tapeOp;
    private int count;
    private int errcode;
    private int residCount = 0;
    private boolean eomStatus = false;
    private boolean implicitFileMarkFlag = false;
    private Exception exception;

    protected NdmpdMessageTapeMtioReply(int sequence,
                                 NdmpdTape ndmpdTape,
				 NdmpdInput input, NdmpdOutput output ) {
	super(sequence);
        method = 0x303;
        name = "NDMP_TAPE_MTIO";
	this.ndmpdTape = ndmpdTape;
	this.input = input;
	this.output = output;
    }

    protected void readBody() throws IOException {
        tapeOp = (int) input.getLong();
        count = (int) input.getLong();
    }

    protected void execute() throws IOException {

	// As with the CDB handler, any MTIO request above version 3 clears a pending close failure.
	if (version > 3) {
	    ndmpdTape.setTapeCloseFailedFlag(false);
	}

	    if (!ndmpdTape.opened()) {
            errcode = 6;
        }
        else {
	    try {
                String op = new String();
                Integer countArg = new Integer(count);

                errcode = 0;

		// Above version 3, a tape that is not ready fails with code 10 before the operation is
		// decoded, so the switch is skipped.
		if (version > 3 && !ndmpdTape.getTURStatus() ) {
		    errcode = 10;
		}
		else {
                switch (tapeOp) {
                    case 0:            //Forward space over EOF markers
                        op = "fsf";
                        break;

                    case 1:            //Backward space over EOF markers
                        op = "bsf";
                        break;

                    case 2:            // Forward space over records
                        op = "fsr";
                        break;

                    case 3:            //Backward space over records
                        op = "bsr";
                        break;

                    case 4:            // Rewind the tape
                        op = "rewind";
                        countArg = null;
                        break;

                    case 5:            //Write an EOF marker
                        op = "eof";
			// An explicit file mark takes the place of a pending implicit one, so the flag is
			// cleared even when a write-protected tape then refuses the write with code 11.
			if (version > 3) {
			    ndmpdTape.setImplicitFileMarkFlag(false);
			    if (ndmpdTape.isWriteProtected())
				errcode = 11;
			}
                        break;

		    case 6:	           // Rewind and unload
			op = "offline";
			countArg = null;
			break;

		    case 7:
			// Code 7 only reports readiness; it never reaches mtio because of the tapeOp != 7 test
			// below.
			op = "tur";
			if (!ndmpdTape.getTURStatus() ) {
			    errcode = 10;
			    }
			break;

		    default:
                        errcode = 9;
                        op = null;     // unknown operation
                }
		}

                // MTIO OPERATION
                if ((errcode == 0) &&(tapeOp != 7)) {
		    implicitFileMarkFlag = ndmpdTape.getImplicitFileMarkFlag();
		    eomStatus = ndmpdTape.getEomStatus();
		    // When a file mark is owed and the tape is not at end of medium, one eof is written
		    // first and the flag is cleared. The main operation's result then overwrites the
		    // residual from that write.
		    if (  (version > 3)
		       && (implicitFileMarkFlag == true)
		       && (tapeOp != 5)
		       && (eomStatus != true)) {
			residCount = ((Integer) ndmpdTape.mtio(
							"eof", new Integer(1))).intValue();
			ndmpdTape.setImplicitFileMarkFlag(false);
	            }
		    residCount = ((Integer) ndmpdTape.mtio(op, countArg)).intValue();
		    // At end of medium, the pending mark is dropped after the operation instead of being
		    // written.
		    if (eomStatus == true)
			ndmpdTape.setImplicitFileMarkFlag(false);
		}
            }
            catch (IOException e) {
		errcode = 7;
                // At end of medium a failure counts as success when the residual differs from the
                // request. For count 5 and residual 2 the reply is code 0 with residual 0, while a
                // residual of 5 gives code 7 and residual 5.
                if (ndmpdTape.getEomStatus() && (ndmpdTape.getResidual() != count)) {
                    errcode = 0;
		    exception = null;
                    residCount = 0;
                } 
                else {
                    residCount = ndmpdTape.getResidual();
                    exception = e;
                }

		// Above version 3 these cases override the result above, so each failed fsf, bsf, fsr or
		// bsr reports 0 with the device residual.
		if (version > 3) {
		    switch (tapeOp) {
			case 0:
			    /*
			     *   It is normal for a tape FSF to fail when we hit
			     *   the end of the tape (blank tape).  We do not map
			     *   this error to an NDMP error.
			     */
			    errcode = 0;
			    residCount = ndmpdTape.getResidual();
			    break;
			case 1:
			    /*
			     *   It is normal for a tape BSF to fail when we hit
			     *   the beginning of the tape (BOT).  We do not map
			     *   this error to an NDMP error.
			     */
			    errcode = 0;
			    residCount = ndmpdTape.getResidual();
			    break;
			case 2:
			    /*
			     * See MTIO_FSF.
			     */
			    errcode = 0;
			    residCount = ndmpdTape.getResidual();
			    // Unless the failure was a BlankTapeException, one bsf is issued when the file
			    // number is not 0, and its errors are ignored. exception is null when the
			    // end-of-medium branch cleared it, which also leads to the bsf.
			    if (!(exception instanceof BlankTapeException)) {
				if (ndmpdTape.getFileno() != 0) {
				    try {
					Integer cntArg = new Integer(1);
					((Integer) ndmpdTape.mtio(
							"bsf", cntArg)).intValue();
				    }
				    catch (IOException ioe) {
				    }
				}
			    }
			    break;
			case 3:
			    /*
			     * See MTIO_BSF.
			     */
			    errcode = 0;
			    residCount = ndmpdTape.getResidual();
			    // Unless the failure was a BOTException, one fsf is issued with no file number
			    // check, and its errors are ignored.
			    if (!(exception instanceof BOTException)) {
				try {
				    Integer cntArg = new Integer(1);
				    ((Integer) ndmpdTape.mtio(
							"fsf", cntArg)).intValue();
				}
				catch (IOException ioe) {
				}
			    }
			    break;
		        default:
			    break;
		    }
		}
            }
	}
        synchronized(output) {
	    output.markStartRec();
	    writeHeader();
            output.putLong(errcode);
            output.putLong(residCount);
	    output.markEndRec();
        }
    }

    protected void writeLog(NdmpDebug logger) {
	logger.println(30, "Operation: " + tapeOp);
	logger.println(30, "Count: " + count);
	logger.println(30, "Error code: " + NdmpCons.ErrStrings[errcode]);
	logger.println(30, "Residual count: " + residCount);
	// These two flags reflect the tape only when a motion ran; otherwise they print their initial
	// false.
	logger.println(30, "EomStatus: " + eomStatus);
	logger.println(30, "ImplicitFileMarkFlag: " + implicitFileMarkFlag);
	if (exception != null)
	    logger.println(50, exception, "IOException: ");
    }
}
