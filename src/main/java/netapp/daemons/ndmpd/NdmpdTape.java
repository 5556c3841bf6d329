/*
 * Wraps one tape device for the NDMP mover and keeps the mover's streams in step with it. open
 * turns the mode into device flags, takes the device's streams and passes them to the mover
 * through setMoveletStreams; cleanup closes them and passes the mover nulls. Status getters read
 * named device attributes and fall back to a fixed value when the device is closed or the read
 * fails. The cleaned flag blocks a second close until the next open.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import netapp.device.ScsiCcb;
import netapp.device.Tape;

class NdmpdTape {

    private Tape            device         = null;
    private InputStream     tapeinput      = null;
    /**
     * Null after a read-only open, so the mover then gets no output stream.
     */
    private OutputStream    tapeoutput     = null;
    private String          devicename     = "";
    /*
     * Tape mode can be read = 0, write = 1, raw = 2.
     * Raw mode opens the device with flag 2 and is then kept as mode 1.
     */
    private int             tapeMode;
    private NdmpdMover      ndmpdMover;
    private boolean         cleaned;
    private boolean         implicitFileMarkFlag;
    private boolean         tapeCloseFailedFlag;
    private boolean         closeTapeWithoutFilemarkFlag;
    
    /**
     * Registers the still-null streams at once, so the mover has no tape streams until open
     * succeeds.
     */
    protected NdmpdTape(NdmpdMover ndmpdMover) {
        this.ndmpdMover = ndmpdMover;
        setMoveletStreams();
        cleaned = false;
        implicitFileMarkFlag = false;
        tapeCloseFailedFlag = false;
    }

    protected void finalize() {
        cleanup(true);
    }

    protected boolean opened() {
        return device != null;
    }

    /**
     * Returns at once if a device is already open, ignoring the new name and mode. Mode 0 sets
     * flag 1 and gets no output stream; mode 2 sets flag 2, gets both streams and is stored as
     * mode 1.
     */
    protected void open(String devicename, int tapeMode) 
    	throws IOException {
		int flags = 0;

		if (this.device != null)
	   		return;	// already open

		// read mode opens the device read-only
		if (tapeMode == 0)
	    	flags |= 1;
		if (tapeMode == 2) {
	    	flags |= 2;
	    	tapeMode = 1;
		}
		// The name "null" opens no device: output goes to a null stream, tapeinput is left as it
		// was, and device stays null, so opened() is false.
		if (devicename.equals("null")) {
	    	this.devicename = devicename;
	    	this.tapeoutput = new NdmpdNullOutputStream();
	    	this.setMoveletStreams();
	    	this.tapeMode = tapeMode;
	    	this.cleaned = false;
	    	return;
		}
		this.device = new Tape(devicename, flags);
		this.devicename = devicename;
		this.tapeinput = device.getInputStream();
		if ((flags & 1) == 0) {
	    	this.tapeoutput = device.getOutputStream();
		} else {
	    	this.tapeoutput = null;
		}
		this.setMoveletStreams();
		this.tapeMode = tapeMode;
		this.cleaned = false;
	}

    protected void breakReserve(String devicename)
    	throws IOException {
		if (this.device != null)
	    	throw new IOException("Device already open. Use tape close " +
		    	"to cleanly close the tape device.");
		Tape.breakReserve(devicename);
    }

    protected InputStream getInputStream() {
	return tapeinput;
    }

    protected OutputStream getOutputStream() {
	return tapeoutput;
    }

    /**
     * Bits: 8 when not rewinding, 0x10 write-protected, 0x20 any media errors, 0x40 unload; a
     * non-rewind write-protected tape gives 0x18. Any failed read returns 0 and drops bits already
     * set.
     */
    protected int getFlags() {
	int flags = 0;

	if (device == null)
	    return 0;

	try {
	    if (!((Boolean) device.getAttribute("rewind")).booleanValue())
		flags |= 8;

	    if (((Boolean) device.getAttribute("write_protected")).
		booleanValue())
		flags |= 0x10;

	    if (((Boolean) device.getAttribute("unload")).booleanValue())
		flags |= 0x40;

	    if (((Integer) device.getAttribute("media_error")).intValue() > 0)
		flags |= 0x20;

	} catch (IOException e) { 
	    return 0;
	}

	return flags;
    }

    protected boolean getTURStatus() {
	
	boolean online = false;

	if (device == null)
	    return false;

	try {
	    if (((Boolean) device.getAttribute("online")).booleanValue())
		online = true;
	} catch (IOException e) { 
	    online = false;
	}

	return online;
    }

    protected boolean isWriteProtected() {
	int flags = 0;
	boolean wp = false;

	if (device == null)
	    return false;

	try {
	    wp = ((Boolean) device.getAttribute("write_protected")).
		booleanValue();
	} catch (IOException e) { 
	    wp = false;
	}
	
	return wp;
    }

    /**
     * A closed device or failed read also gives 0, the same as file zero; the block and residual
     * getters below behave alike.
     */
    protected int getFileno() {

	if (device == null)
	    return 0;

	try {
	    return ((Integer) device.getAttribute("file_no")).intValue();
	} catch (IOException e) { 
	    return 0;
	}
    }

    protected int getBlockno() {

	if (device == null)
	    return 0;

	try {
	    return ((Integer) device.getAttribute("block_no")).intValue();
	} catch (IOException e) { 
	    return 0;
	}
    }

    protected int getResidual() {

	if (device == null)
	    return 0;

	try {
	    return ((Integer) device.getAttribute("residual")).intValue();
	} catch (IOException e) { 
	    return 0;
	}
    }

    protected boolean getEomStatus() {
	
	if (device == null)
	    return false;

	try {
	    return ((Boolean) device.getAttribute("eom")).booleanValue();
	} catch (IOException e) { 
	    return false;
	}
    }

    /**
     * Unlike the other getters, a closed device or failed read yields true here.
     */
    protected boolean isReservationSupported() {

	if (device == null)
	    return true;

	try {
	    return ((Boolean) device.getAttribute("reservationSupport")).
		booleanValue();
	} catch (IOException e) { 
	    return true;
	}
    }

    protected int getTapeMode() {
	return tapeMode;
    }

    protected boolean getImplicitFileMarkFlag() {
	return implicitFileMarkFlag;
    }

    protected void setImplicitFileMarkFlag(boolean implicitFileMarkFlag) {
	this.implicitFileMarkFlag = implicitFileMarkFlag;
    }

    protected boolean getCloseTapeWithoutFilemarkFlag() {
	return closeTapeWithoutFilemarkFlag;
    }

    protected void setCloseTapeWithoutFilemarkFlag(
    	boolean closeTapeWithoutFilemarkFlag) {
	this.closeTapeWithoutFilemarkFlag = closeTapeWithoutFilemarkFlag;
    }

    protected boolean getTapeCloseFailedFlag() {
	return tapeCloseFailedFlag;
    }

    protected void setTapeCloseFailedFlag(boolean tapeCloseFailedFlag) {
	this.tapeCloseFailedFlag = tapeCloseFailedFlag;
    }

    /**
     * Passes each stream with this tape as owner, or a null pair when the field is null, so the
     * mover follows the current fields.
     */
    protected void setMoveletStreams() {
	if (this.tapeinput != null) {
	    ndmpdMover.setMoveletInputStream(this.tapeinput, this);
	}
	else
	    ndmpdMover.setMoveletInputStream(null,null);

	if (this.tapeoutput != null)
	    ndmpdMover.setMoveletOutputStream(this.tapeoutput, this);
	else
	    ndmpdMover.setMoveletOutputStream(null,null);
    }

    protected void setMover(NdmpdMover ndmpdMover) {
	this.ndmpdMover = ndmpdMover;
    }

    /**
     * startblock is the first full block at or after offset and endblock the block holding resid;
     * it spaces over the records between them, fsr when startblock is not above endblock, else
     * bsr. Example: offset 1000, resid 4096, blocksize 1024 give 1 and 4, fsr over 3, returning
     * 4096.
     */
    protected long seek(long offset, long resid, int blocksize) {

	long startblock, endblock, fullblocks;
	long iomax = 2147483647;
	long icnt;
	int  residual = 0;
	Object io = null;
	String command;

	if (!opened() || blocksize == 0)
	    return offset;

	/*
	 * Device is already positioned to offset
	 */
	if (offset == resid)
	    return offset;
	    
	/* converting offset to number of blocks */
	if ((offset % blocksize) != 0) {
		startblock = (offset/blocksize) + 1;
	} else {
		startblock = offset/blocksize;
	}

    /* converting resid to number of blocks */
	endblock = resid/blocksize;
		
	// space forward or backward
	if (startblock <= endblock)
	    command = "fsr";
	else 
	    command = "bsr";

	fullblocks = 0;
	
    if (startblock > endblock) {
		fullblocks = (startblock - endblock);
    } else {
		fullblocks = (endblock - startblock);
    }
	
	if (fullblocks < 0)
	    fullblocks = fullblocks * -1;

	// space in chunks of at most iomax blocks, the remainder last
	icnt = (int)(fullblocks / iomax);
	io = new Integer(Integer.MAX_VALUE);

	for (;;) {

		if (icnt == 0) {
        io = new Integer((int)(fullblocks % iomax));
	    }

	    try {
		device.setAttribute(command, io);
	    } catch (IOException e) {
		
		/*
		 * Cover the case where fewer blocks were spaced
		 * over than requested.
		 */
		try {
		    // The residual gives the records not moved: fsr lowers endblock by it, bsr raises it,
		    // and spacing stops. fsr with residual 1 from endblock 4 returns 3072 at blocksize
		    // 1024. An unreadable residual returns offset.
		    residual = ((Integer) device.getAttribute("residual")).
									intValue();
		} catch (IOException ioe) {
		    return offset;
		}

		/* convert residual to blocks */
		long notMoved;
		if (residual < 0)
		    notMoved = -residual;
		else
		    notMoved = residual;

		if (command.equals("fsr"))
		    endblock -= notMoved;
		else
		    endblock += notMoved;
		break;
	    }

	    if (--icnt < 0)
		break;
	}

	return endblock * blocksize;
    }

    /**
     * Returns the residual read right after the operation; device exceptions propagate. An "eof"
     * command also sets the flag that cleanup forwards to the device.
     */
    protected Object mtio(String command, Object value)
	throws IOException {

	if (command.equals("eof"))
		setCloseTapeWithoutFilemarkFlag(true);

	device.setAttribute(command, value);
	return device.getAttribute("residual");
    }

    protected void execute(ScsiCcb scsiCcb)
	throws IOException {

	if (!opened())
	    throw new IOException("Tape device not opened");

	device.setAttribute("execute", scsiCcb);

    }

    /**
     * The filemark flag is forwarded before the closeDevice check, so on protocol versions above 3
     * it reaches the device even when the device stays open. Repeat calls do nothing until open
     * clears cleaned.
     */
    protected void cleanup(boolean closeDevice) {

    if (ndmpdMover.getVersion() > 3 && closeTapeWithoutFilemarkFlag ) {
		device.setCloseTapeWithoutFilemarkFlag(closeTapeWithoutFilemarkFlag);
    }

    if (closeDevice == false)
		return;
    
	if (cleaned)
	    return;

	if (this.device == null)
	    return;

	// Each close has its own try, so one failure cannot skip the rest, and each finally clears the
	// field anyway.
	try {
	    if (this.tapeinput != null)
		this.tapeinput.close();
	} catch (Exception e) {
	} finally {
	    this.tapeinput = null;
	}

	try {
	    if (this.tapeoutput != null)
		this.tapeoutput.close();
	} catch (Exception e) {
	} finally {
	    this.tapeoutput = null;
	}

	try {
	    if (this.device != null)
		this.device.close();
	} catch (Exception e) {
	} finally {
	    this.device = null;
	}
    // Clearing state and re-registering the now-null streams detaches the mover from the closed
    // device.
    implicitFileMarkFlag = false;
    closeTapeWithoutFilemarkFlag = false;
	this.devicename = "";
	this.setMoveletStreams();
	this.cleaned = true;
    }

    /**
     * The long form shows "Read only" for a closed device or mode 0, and an empty mode for values
     * besides 0 and 1.
     */
    protected void probe(boolean verbosity) {
	if (verbosity == false) {
	    System.out.println("  tape device:    " + 
		(this.device == null ? "not open" : this.devicename));
	    return;
	}

	System.out.println("  tape.device:            " + 
	    (this.device == null ? "not open" : this.devicename));
	System.out.println("  tape.mode:              " +
	    (this.device == null ? "Read only" :
		(this.tapeMode == 0 ? "Read only" :
		 	(this.tapeMode == 1 ? "Read/Write" : "")
		)
	    )
	);

    }

    protected String getDeviceName() {
	return this.devicename;
    }
}
