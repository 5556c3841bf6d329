/*
 * Runs one store or retrieve transfer as a background thread that drives a native NDMP session and
 * reports its outcome to an NdmpdServerIf. store or retrieve records the operation code,
 * environment and stream, then starts the thread. run connects to a loopback socket and reads a
 * handshake that carries the native session and generation numbers. It then starts the native
 * session on either a movelet's tape stream or the caller's stream, and handles framed messages
 * until success, error or abort. The status getters poll the native session while the transfer
 * runs, and abort waits for run's cleanup to clear the abort flag.
 */
package netapp.daemons.ndmpd;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Properties;

import netapp.util.ONTAP;

/**
 * Each instance serves one transfer, since store and retrieve call start(); init must supply the
 * server interface first, because run and the status polls call it.
 */
public class SMTapeThread extends Thread {
	private NdmpdServerIf ndmpdServerIf;

	private static final int HEADERSIZE = 12;
	/**
	 * The handshake and every message in run must begin with this word; any other value ends the
	 * transfer with an error.
	 */
	private static final int VERIFY = 0xdeadbeef;

	private static final int DUMPPORT = 32243;

	private static final int NDMP_SESSION_NUM = 0;

	/**
	 * Message type codes read after the marker; NDMP_LOG_LOG and NDMP_SESSION_NUM also serve as
	 * the second and third handshake words.
	 */
	private static final int NDMP_DATA_ADD_ENV = 3;
	private static final int NDMP_LOG_LOG = 4;
	private static final int NDMP_SEND_SEEK = 5;
	private static final int NDMP_SEND_TAPE_CHANGE = 6;
	private static final int NDMP_SEND_FINISHED = 7;

	/**
	 * Progress counters cached from the latest native status poll or from the finish message; the
	 * getters fall back to these once polling stops.
	 */
	private long processed_bytes;
	private long flushed_bytes;
	private long remain_bytes;
	private int remain_time;
	private boolean abortFlag;
	private String errstring;
	private boolean success;
	private boolean timeout;

	/**
	 * They stay -1 and -2 until the handshake fills them, and a negative session number after the
	 * handshake stops the transfer.
	 */
	private int session_num;
	private int generation_num;

	private int environentries;
	private String environkey[];
	private String environval[];
	private int environkeylen[];
	private int environvallen[];

	private int recordSize;
	private long moverPosition;

	private MoveletInputStream moveletin = null;
	private MoveletOutputStream moveletout = null;
	private long windowOffset; // MoveletInputStream bytes to skip
	private long windowLen; // MoveletInputStream bytes to read
	private int local; // Mover is local to tape(copy)
	private int version;

	private boolean restartable = false;
	private boolean restartDump = false;
	private int dumpId = -1;
	private long inodeNum = 0;
	private long inodeStartByteOffset = 0;
	private long dataStartByteOffset = 0;
	private long bytesMoved = 0;

	private int operation;
	private Properties environ;
	private InputStream input;
	private OutputStream output;
	private String nlistFileID;

	SMTapeThread() {
		abortFlag = false;
		operation = 0;
		environ = null;
		input = null;
		output = null;
		remain_bytes = 0;
		processed_bytes = 0;
		remain_time = 0;
		session_num = -1;
		generation_num = -2;
	}

	void init(NdmpdServerIf ndmpdServerIf) {
		this.ndmpdServerIf = ndmpdServerIf;
	}

	/**
	 * Polls the native session only while the thread is alive with no abort, error or success. For
	 * a local mover it also pushes the position into the movelet: the flushed byte count for store
	 * (51), the mover window offset for retrieve (52).
	 */
	long bytesProcessed() {
		if (isAlive() && !abortFlag && errstring == null && !success) {
			ndmpGetStatusSession1();
			if (local == 1) {
				if (operation == 51
						&& moveletout != null) {
					moveletout.setPosition(flushed_bytes);
				} else if (operation == 52
						&& moveletin != null) {
					moveletin.setPosition(moverPosition);
				}
			}
		}
		return processed_bytes;
	}

	long bytesRemain() {
		if (isAlive() && !abortFlag && errstring == null && !success) {
			ndmpGetStatusSession1();
		}
		return remain_bytes;
	}

	int timeRemain() {
		return remain_time;
	}

	/**
	 * Sets the flag, interrupts the thread, then checks every 500 ms until run's finally block
	 * clears the flag or the thread ends. It returns false if ONTAP.checkRshInterrupted reports
	 * true, or if a timeout was requested and the wait passes the limit.
	 */
	boolean abort() {
		long start = System.currentTimeMillis();
		abortFlag = true;
		interrupt();
		while (abortFlag && isAlive()) {
			if (timeout) {
				long curr = System.currentTimeMillis();
				// Whole seconds elapsed, so the wait gives up only from 31 seconds on.
				long interval = (System.currentTimeMillis() - start) / 1000;
				if (interval > 30) {
					return false;
				}
			}
			if (ONTAP.checkRshInterrupted()) {
				return false;
			}
			try {
				Thread.sleep(500);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// run clears the flag before it sends its finished or aborted callback, so that callback
		// may still be pending when this returns.
		return true;
	}

	boolean abort(boolean timeout) {
		this.timeout = timeout;
		return abort();
	}

	/**
	 * Operation 51 is the store path; run writes through the given stream and closes it when done.
	 */
	public void store(Properties env, OutputStream p) {
		operation = 51;
		environ = env;
		output = p;
		start();
	}

	/**
	 * Operation 52 is the retrieve path; run reads from the given stream and closes it when done.
	 */
	public void retrieve(Properties env, InputStream p, String file) {
		operation = 52;
		environ = env;
		input = p;
		nlistFileID = file;
		start();
	}

	/**
	 * Exceptions from the server callback are swallowed, so reporting cannot break run's cleanup.
	 */
	public void iAborted(int code, String string) {
		try {
			ndmpdServerIf.aborted(code, string);
		} catch (Exception e) {;
		}
	}

	public void iFinished(String string) {
		try {
			ndmpdServerIf.finished(string);
		} catch (Exception e) {;
		}
	}

	/**
	 * A null result is ignored and the old values are kept; moverPosition comes from the session's
	 * window offset.
	 */
	protected void updateSessionStatus(NdmpSessionData info) {
		if (null == info) {
			return;
		}
		processed_bytes = info.bytesProcessed;
		flushed_bytes = info.bytesFlushed;
		remain_bytes = info.bytesRemain;
		remain_time = info.timeRemain;
		moverPosition = info.window_offset;
	}

	/**
	 * Queries the native session by session_num; on failure it logs at level 50 and keeps the
	 * cached counters.
	 */
	protected void ndmpGetStatusSession1() {
		NdmpSessionData info = ndmpGetStatusSession(session_num);
		if (null == info) {
			ndmpdServerIf.debugLog(50,
					"Failed to get the session data", null);
		} else {
			updateSessionStatus(info);
		}
	}

	public void run() {
		Socket s = null;

		InputStream finput;
		OutputStream foutput;
		DataInputStream di;

		int type;
		int seq;
		int length;
		int done = 0;
		int errcode = 0;
		Object obj = null;

		try {
			// The handshake: the marker, the log type word, the session-number type word, then the
			// session and generation numbers. Any mismatch records an error, but the socket stays
			// open until the finally block.
			s = new Socket(InetAddress.getByName("127.0.0.1"), DUMPPORT);
			di = new DataInputStream(new BufferedInputStream(s
					.getInputStream(), 1024));
			errstring = null;
			success = false;

			if (di.readInt() != VERIFY) {
				errstring = "Error contacting smtape thread.\n";
			} else if (NDMP_LOG_LOG != di.readInt()) {
				errstring = "Error contacting smtape thread.\n";
			} else if (NDMP_SESSION_NUM != di.readInt()) {
				errstring = "Error contacting smtape thread.\n";
			} else {
				session_num = di.readInt();
				generation_num = di.readInt();
			}

			if (session_num < 0) {
				errstring = "No ndmp native thread available.\n";
			}

			byte data[] = new byte[1024];
			// NDMP_VERSION must be present and numeric; otherwise Integer.parseInt throws and the
			// transfer ends as a general exception.
			version = Integer.parseInt(environ.getProperty("NDMP_VERSION"));
			local = 0;
			moveletin = null;
			moveletout = null;
			// A Movelet stream means the mover is local to the tape. Its window, record size and
			// position are copied here, and its tape name is added to the environment before the
			// environment arrays are built.
			if (operation == 51) {
				if (output instanceof MoveletOutputStream) {
					local = 1;
					if (((MoveletOutputStream) output).getTapeOutputStream() == null) {
						errstring = "Tape device not opened.\n";
					} else {
						moveletout = (MoveletOutputStream) output;
						windowOffset = 0;
						windowLen = moveletout.getWindowLen();
						recordSize = moveletout.getRecordSize();
						moverPosition = moveletout.getPosition();
						environ.put("TAPE_NAME", moveletout.getTapeName());
					}
				}
			} else if (operation == 52) {
				if (input instanceof MoveletInputStream) {
					local = 1;
					if (((MoveletInputStream) input).getTapeInputStream() == null) {
						errstring = "Tape device not opened.\n";
					} else {
						moveletin = (MoveletInputStream) input;
						windowOffset = ((MoveletInputStream) moveletin)
								.getWindowOffset();
						windowLen = ((MoveletInputStream) moveletin)
								.getWindowLen();
						recordSize = ((MoveletInputStream) moveletin)
								.getRecordSize();
						moverPosition = ((MoveletInputStream) moveletin)
								.getPosition();
						environ.put("TAPE_NAME", ((MoveletInputStream) moveletin)
								.getTapeName());
					}
				}
			} else {
				throw new Exception("Unknown data operation");
			}

			if (local == 1 && recordSize <= 0 && errstring == null) {
				errstring = "Mover/Tape record size not set.  Must use 240KB.\n";
			}

			int i;
			// The properties are counted first and then walked a second time to fill the arrays.
			// Lengths are byte counts in the platform charset, so they can exceed the character
			// count.
			environentries = 0;
			for (Enumeration e = environ.propertyNames(); e.hasMoreElements(); e
					.nextElement()) {
				environentries++;
			}
			environkey = new String[environentries];
			environval = new String[environentries];
			environkeylen = new int[environentries];
			environvallen = new int[environentries];

			Enumeration e = environ.propertyNames();
			for (i = 0; i < environentries; i++) {
				environkey[i] = (String) e.nextElement();
				environkeylen[i] = environkey[i].getBytes().length;
				environval[i] = environ.getProperty(environkey[i]);
				environvallen[i] = environval[i].getBytes().length;
			}

			if (errstring == null) {
				finput = null;
				foutput = null;
				obj = null;
				// A local mover uses the movelet's tape stream; a remote one uses the caller's
				// stream, input if it is set and otherwise output.
				if (local == 1) {
					if (moveletin == null) {
						foutput = moveletout.getTapeOutputStream();
					} else {
						finput = moveletin.getTapeInputStream();
					}
				} else {
					if (input == null) {
						foutput = output;
					} else {
						finput = input;
					}
				}

				// Store passes the input stream if there is one, else the output; retrieve prefers
				// the output. A native start result of 0 means failure.
				obj = finput;
				if (finput == null && foutput == null) {
					errstring = "snapmirror has no stream to read/write!\n";
				} else if (51 == operation) {
					if (null == obj) {
						obj = foutput;
					}
					if (0 == ndmpStartSessionStore(obj)) {
						errstring = "Error starting the store session.\n";
					}
				} else if (52 == operation) {
					if (null != foutput) {
						obj = foutput;
					}
					if (0 == ndmpStartSessionRetrieve(obj)) {
						errstring = "Error starting the retrieve session.\n";
					}
				}
			}

			// Each pass reads one framed message: the marker, a sequence word, a type word, then a
			// payload that depends on the type.
			while (!abortFlag && errstring == null && !success) {
				if (di.readInt() != VERIFY) {
					errstring = "Dumplet data stream misaligned.\n";
					continue;
				}

				// Status is refreshed before each message so that local movelets track the native
				// byte counts as the transfer runs.
				ndmpGetStatusSession1();
				if (local == 1) {
					if (operation == 51) {
						moveletout.setPosition(flushed_bytes);
						moveletout.setBytesMoved(moveletout.getDataWritten());
					} else if (operation == 52) {
						moveletin.setPosition(moverPosition);
						moveletin.setBytesMoved(processed_bytes);
					}
				}
				seq = di.readInt();
				type = di.readInt();

				int valoffset;
				switch (type) {
				case NDMP_DATA_ADD_ENV:
					// The two words give the key's byte length and then the value's byte length.
					// With a 4-byte key and a 6-byte value, the buffer needs 10 bytes; the
					// 1024-byte buffer is reused and grows only when needed.
					length = di.readInt();
					valoffset = di.readInt();
					if (length + valoffset > data.length) {
						data = new byte[length + valoffset];
					}
					di.readFully(data, 0, length);
					di.readFully(data, length, valoffset);
					environ
							.put(new String(data, 0, length), new String(data,
									length, valoffset));
					break;

				case NDMP_LOG_LOG:
					// For log text the sequence word carries the text's length. Versions below 3
					// use logLog, later ones logMessage.
					length = seq;
					if (length > data.length) {
						data = new byte[length];
					}
					di.readFully(data, 0, length);
					if (version < 3) {
						ndmpdServerIf.logLog(new String(data, 0, length));
					} else {
						ndmpdServerIf.logMessage(0, 0, new String(data, 0,
								length));
					}
					break;

				case NDMP_SEND_SEEK:
					long offset;
					long rlen;
					long tapeoffset;

					// Three longs follow: the data offset, the length to read and the tape offset.
					// The server is told of the seek, and then the native session restarts on the
					// stream.
					offset = di.readLong();
					rlen = di.readLong();
					tapeoffset = di.readLong();
					ndmpdServerIf.seek(offset, rlen);
					if (local == 1) {
						if (operation == 52) {
							moveletin.setPosition(tapeoffset);
							moveletin.setReadOffset(offset);
							moveletin.setReadLen(rlen);
							moveletin.checkReadLen(1);
							if (moveletin.getTapeInputStream() == null) {
								errstring = "Tape device closed.\n";
							} else if (moveletin.aborted()) {
								abortFlag = true;
							} else {
								// The remaining window is measured from the new position. With
								// window offset 1000, length 5000 and position 3000, this gives
								// windowOffset 3000 and windowLen 5000 - 2000 = 3000.
								windowOffset = moveletin.getPosition();
								windowLen = moveletin.getWindowLen();
								windowLen -= (moveletin.getPosition() - moveletin
										.getWindowOffset());
								ndmpRestartSession(moveletin
										.getTapeInputStream(), null,
										session_num, operation);
							}
						} else {
							errstring = "Store should not be seeking.\n";
						}
					} else {
						windowOffset = offset;
						windowLen = rlen;
						ndmpRestartSession(input, null,
								session_num, operation);
					}
					break;

				case NDMP_SEND_TAPE_CHANGE:
					// A flag of 1 is passed to streamPaused as 5 and any other value as 1;
					// retrieve always passes 2.
					type = di.readInt();
					if (type == 1) {
						type = 5;
					} else
						type = 1;

					if (local != 1) {
						errstring = "Snapmirror requested a tape change for"
								+ "a remote mover!\n";
					} else {
						if (operation == 51) {
							moveletout.streamPaused(type);
							if (moveletout.aborted()) {
								abortFlag = true;
							} else if (moveletout.getTapeOutputStream() == null) {
								errstring = "Tape device closed.\n";
							} else {
								windowOffset = moveletout.getPosition();
								windowLen = moveletout.getWindowLen();
								windowLen -= (moveletout.getPosition() - moveletout
										.getWindowOffset());
								ndmpRestartSession(null,
										moveletout
												.getTapeOutputStream(),
										session_num, operation);
							}
						} else {
							moveletin.streamPaused(2);
							if (moveletin.aborted()) {
								abortFlag = true;
							} else if (moveletin.getTapeInputStream() == null) {
								errstring = "Tape device closed.\n";
							} else {
								windowOffset = moveletin.getPosition();
								windowLen = moveletin.getWindowLen();
								windowLen -= (moveletin.getPosition() - moveletin
										.getWindowOffset());
								ndmpRestartSession(moveletin
										.getTapeInputStream(), null,
										session_num, operation);
							}
						}
					}
					break;

				case NDMP_SEND_FINISHED:
					// A status of 1 means success and any other value is an error. done=1 is later
					// passed to the native abort call.
					length = di.readInt();
					if (length == 1) {
						success = true;
					} else {
						errstring = "Dumplet aborted.\n";
					}
					done = 1;
					// The final counters come from the message, because no poll follows once
					// success or an error ends the loop.
					processed_bytes = di.readLong();
					flushed_bytes = di.readLong();
					moverPosition = di.readLong();
					if (local == 1) {
						if (operation == 51) {
							moveletout.setPosition(flushed_bytes);
						} else if (operation == 52) {
							moveletin.setPosition(moverPosition);
						}
					}
				default:
					break;
				}

			}

			// An abort overrides any error text with code 2, while other errors get code 3.
			if (abortFlag) {
				errcode = 2;
				errstring = "Aborted by client.\n";
			} else if (success) {
				errstring = "Operation successful.\n";
			} else if (errstring != null) {
				errcode = 3;
			}

		} catch (UnknownHostException e) {
			errcode = 3;
			errstring = "Cannot connect to native thread.\n";
		} catch (Exception e) {
			// An exception raised while the abort flag is set, such as one caused by interrupt(),
			// is reported as a client abort.
			if (abortFlag) {
				errcode = 2;
				errstring = "Aborted by client.\n";
			} else {
				errcode = 3;
				errstring = "General Exception: " + e.getMessage();
				ndmpdServerIf.debugLog(10,
						"SMTapeThread Exception: ", e);
			}
		} catch (OutOfMemoryError e) {
			errcode = 3;
			errstring = "Out of memory error: " + e.getMessage();
			ndmpdServerIf.debugLog(10,
					"OutOfMemoryError: ", e);
		} finally {
			try {
				if (s != null) {
					s.close();
				}
			} catch (Exception e) {
			}
			// The socket is closed first. The native abort is then retried every 500 ms for as
			// long as it returns 1.
			while (1 == ndmpAbortSession(done, session_num, generation_num)) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
			}
			abortFlag = false;
			if (success) {
				iFinished("smtape successful.\n");
			} else {
				iAborted(errcode, errstring);
			}
			// The caller's stream is closed only after the server has been told the result.
			if (operation == 51) {
				try {
					output.close();
				} catch (Exception e) {
				}
			} else if (operation == 52) {
				try {
					input.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private native int ndmpStartSessionStore(Object param);

	private native int ndmpStartSessionRetrieve(Object param);

	private native void ndmpRestartSession(InputStream finput,
			OutputStream out, int session_num, int operation);

	private native int ndmpAbortSession(int done, int session_num,
			int generation_num);

	private native NdmpSessionData ndmpGetStatusSession(int session_num);

}
