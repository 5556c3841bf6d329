/*
 * Buffered, record-at-a-time reading from a backup device on behalf of an NDMP mover, with lazy
 * seeking and pauses at window edges, EOM and EOF. Every read and skip first goes through
 * checkReadLen. It waits until a read length has been granted, performs any seek requested through
 * setReadOffset, and pauses the mover until the target offset lies inside the current window. It
 * then trims the requested length to the grant and to the window end. Bytes are then served from
 * buf, which fill refills one record at a time, and position tracks the absolute stream offset
 * across all paths. Device errors go through abort, which halts the mover and notifies the server
 * at most once; EOM and EOF instead pause and retry the read. setRecordSize and setInputStream
 * must be called before reading, or the NullPointerException handlers abort the stream.
 */
package netapp.daemons.ndmpd;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import netapp.device.EOMException;

/** This class extends java.io.InputStream and overides methods in order to
 * provide buffering, seek operations, and recording the position.  In addition,
 * it calls for the ndmpd mover to pause at various important places, such as
 * when an EOM or EOF occurs.
 *
 * <p>Once close is called, the stream may not be reopened and the
 * MoveletInputStream object must be recreated.
 *
 * <p>Mark and reset are not supported.
 *
 * <p>A paused thread sleeps until the mover leaves the paused state or the
 * thread is interrupted.
 *
 * <p>This class will also call NdmpdServerIf.moverPaused,
 * NdmpdServerIf.moverPausedSeek, and NdmpdServerIf.moverHalted when
 * streamPaused or abort() is called, or a pause condition is encountered.
 */
class MoveletInputStream extends InputStream {

    private NdmpdMover ndmpdMover;
    private NdmpdTape ndmpdTape;
    private NdmpdServerIf ndmpdServerIf;
    private InputStream input;
    /**
     * Absolute byte offset of the next byte handed to the caller; it stays in step with pos inside
     * the buffered record.
     */
    private long position;
    private long windowOffset;
    /**
     * A negative length means the window has no upper end; the constructor leaves it at 0, so
     * every read pauses for a seek until a window is set.
     */
    private long windowLen;
    private long readOffset;
    private long readLen;
    /**
     * -1 means unlimited; 0 makes checkReadLen block until setReadLen grants more bytes.
     */
    private long bytesLeftToRead;
    private boolean seekRequired;
    private boolean abortflag;
    private String abortString;
    private int recordSize;

    /**
     * One tape record; count is the number of valid bytes in it and pos is the index of the next
     * byte to return.
     */
    protected byte[] buf;
    protected int count;
    protected int pos;


    /** Constructor.
     */
    protected MoveletInputStream(NdmpdMover ndmpdMover,
                                 NdmpdServerIf ndmpdServerIf,
                                 InputStream input) {
        this.ndmpdMover = ndmpdMover;
        this.ndmpdTape = null; 
        this.ndmpdServerIf = ndmpdServerIf;
        this.input = input;
        position = 0;
        readOffset = 0;
        readLen = 0;
        bytesLeftToRead = 0;
        count = pos = 0;
        buf = null;
        seekRequired = false;
        abortflag = false;
    }

    protected InputStream getInputStream() {
        return input;
    }

    protected InputStream getTapeInputStream() {
        if (ndmpdTape == null) return null;
        return ndmpdTape.getInputStream();
    }

    protected boolean getEomStatus() {
        return ndmpdTape.getEomStatus();
    }

    protected int getRecordSize() {
        return ndmpdMover.getRecordSize();
    }

    /**
     * The buffer is only replaced while it holds no data, so a size change never discards bytes
     * already read.
     */
    protected void setRecordSize(int size) {
        if (size > 0 && count == 0) {
            buf = new byte[size];
        }
    }

    protected void setInputStream(InputStream input, NdmpdTape ndmpdTape) {
        this.input = input;
        this.ndmpdTape = ndmpdTape;
    }

    /**
     * Runs at most once: later calls return at once, so the first reason and message are kept, and
     * a failed notification is ignored.
     */
    protected synchronized void abort(int reason, String str) {
        if (aborted()) return;
        ndmpdMover.setHaltReason(reason);
        abortString = str;
        if (ndmpdMover.setState(4 /* halted */)) {
            try { ndmpdServerIf.moverHalted(reason, abortString); }
            catch (IOException ex) { }
        }
        abortflag = true;
    }

    protected boolean aborted() {
        return abortflag;
    }

    /** Returns the current read position in the stream.
     */
    protected long getPosition() {
        return position;
    }

    /** Return the byte position as last set by a call to setReadOffset.
     */
    protected long getSeekPosition() {
        return readOffset;
    }

    protected long getBytesLeftToRead() {
        return bytesLeftToRead;
    }

    /**
     * -1 marks an unlimited read length, which is never decremented.
     */
    protected void decrementBytesLeftToRead(long count) {
        if (bytesLeftToRead != -1L) {
            bytesLeftToRead -= count;
        }
    }

    /** Set the current read position in the stream. To set the seek
     *  position of the stream, call setReadOffset.
     */
    protected void setPosition(long position) {
        this.position = position;
    }

    /** Set the byte offset of the current data window.
     */
    protected void setWindowOffset(long offset) {
        windowOffset = offset;
    }

    /** Set the length of the current data window.
     */
    protected void setWindowLen(long len) {
        windowLen = len;
    }

    protected long getWindowOffset() {
        return windowOffset;
    }

    protected long getWindowLen() {
        return windowLen;
    }

    protected void setBytesMoved(long count) {
        ndmpdMover.setBytesMoved(count);
    }

    /** Set the seekable location in the stream for reads.
     */
    protected void setReadOffset(long offset) {
        // Only records the target; the tape is repositioned by the next checkReadLen.
        seekRequired = true;
        readOffset = offset;
    }

    /** Set the amount of data to be read.
     */
    protected void setReadLen(long len) {
        readLen = len;
        bytesLeftToRead = len;
    }

    /** Notify NdmpdServerIf that the input end of stream has been paused.
     * @param reason Reason for the pause; this will be sent for the NDMP
     *               notify method.
     */
    protected void streamPaused(int reason) {
        streamPaused(reason, 0);
    }

    /**
     * A zero or negative result from the device leaves count at 0, which callers treat as end of
     * file.
     */
    private void fill() throws IOException {
        int n = input.read(buf, 0, buf.length);
        count = (n <= 0) ? 0 : n;
        pos = 0;
    }

    /**
     * Blocks the calling thread while the mover is paused, waking every two minutes to recheck the
     * state. An interrupt also ends the wait, because the InterruptedException falls into the
     * generic catch.
     */
    protected void streamPaused(int reason, long offset) {

        if (reason == 2 /* EOF */ && ndmpdTape != null &&
            ndmpdTape.getBlockno() == 0 &&
            ndmpdMover.getVersion() == 4 &&
            ndmpdTape.getFileno() != 0) {
            try {
                Integer bsf1 = (Integer) ndmpdTape.mtio("bsf",new Integer(1));
                bsf1.intValue();
            }
            catch (IOException ex) {
                /* for NDMP V4, step back over the filemark at the start of
                   a file; if the bsf fails, we simply proceed */
            }
        }

        try {
            // Registering this thread as the stream user lets the mover know which thread is
            // parked here; it is cleared again in the finally block.
            ndmpdMover.setStreamUser(Thread.currentThread());
            // Notification and waiting happen only when setState accepts the paused state;
            // otherwise the method returns without blocking.
            if (ndmpdMover.setState(3 /* paused */)) {
                if (reason == 3 /* seek */) {
                    ndmpdServerIf.moverPausedSeek(offset);
                } else {
                    ndmpdServerIf.moverPaused(reason);
                }
                ndmpdMover.setPauseReason(reason);
                while (ndmpdMover.getState()==3) {
                    Thread.sleep(120000 /* 2 minutes */); 
                }
            }
        } catch (IOException ex) {
            abort(7,
                "I/O error returned from NdmpdServerIf.\n");
        } catch (Exception ex) { }
        finally {
            // Clears any interrupt left over so the retried read does not fail straight away.
            ndmpdMover.setPauseReason(0);
            Thread.interrupted();
            ndmpdMover.setStreamUser(null);
        }
    }

    /**
     * Returns the number of bytes the caller may take now, after waiting for a grant, completing
     * any pending seek and pausing until the position is inside the window. The result never
     * exceeds the grant or the bytes left in the window.
     */
    protected int checkReadLen(int len) throws IOException  {
        long offset = 0;

        if (aborted()) throw new IOException(abortString);

        // Sleeps in two-minute steps until another thread calls setReadLen; an interrupt only
        // shortens the current sleep.
        while (bytesLeftToRead == 0) {
            if (aborted()) throw new IOException(abortString);
            ndmpdMover.setStreamUser(Thread.currentThread());
            try { Thread.currentThread().sleep(120000 /* 2 minutes */); } 
            catch (InterruptedException ex) { Thread.interrupted(); };
        }
        ndmpdMover.setStreamUser(null);

        // Caps the request at the remaining grant; with -1 no cap applies.
        if (bytesLeftToRead > 0 && (new Integer(len)).longValue() > bytesLeftToRead)
            len = (new Long(bytesLeftToRead)).intValue();

        if (seekRequired) {
            // Rounds down to a record boundary: with 1024-byte records and readOffset 3000, offset
            // is 2048.
            offset = readOffset / buf.length * buf.length; 
            if (offset == position/buf.length*buf.length) {
                // The target lies in the record already buffered, so only pos moves: pos 476 at
                // position 1500 with target 1800 gives pos 776.
                if ((pos + (readOffset-position)) < count) {
                    pos = (int) (pos + (readOffset - position));
                    position = offset = readOffset;
                    seekRequired = false;
                    /* if we do a skip instead of a seek, this is all we need */
                }
                else {
                    // Same record but not fully buffered: the seek is dropped only if the stream
                    // is already at the target.
                    if (readOffset == position) seekRequired = false;
                }
            }
        } else
            offset = position;

        // Repeats the seek pause until the controller moves the window over the offset; the offset
        // stays fixed, so only a window change ends the loop.
        while (!(offset >= windowOffset
                    && (windowLen < 0 || offset < windowOffset+windowLen))) {
            if (aborted()) 
                throw new IOException(abortString);
            streamPaused(3 /* seek */, offset);
        }

        if (seekRequired) {
            if (offset != position) {
                if (ndmpdTape == null)  {
                    abort(3,"Null Tape device. Can't proceed.\n");
                    throw new IOException(abortString);
                }

                if (!ndmpdTape.opened()) {
                    abort(3,"Tape device not opened.  Cannot seek to: " + offset + "\n");
                    throw new IOException(abortString);
                }

                // The tape seeks whole records, so the resulting position must land exactly on the
                // rounded offset.
                position = ndmpdTape.seek(position, offset, buf.length);
                ndmpdMover.setRecordNumber((int)(position/buf.length));
                if (offset != position) {
                    abort (3,
                        "Unable to seek to location " + (new Long(offset)).toString()
                        + " on tape.\n");
                    throw new IOException(abortString);
                } 
                // The buffered record belongs to the old location and is discarded.
                count = 0;
                pos = 0;
            } 

            // The target is inside a record, so that record is read and the remainder is skipped
            // within the buffer.
            if (seekRequired && position != readOffset) {
                try {
                    fill();
                } catch (MediaException ex) {
                    if (ndmpdMover.getVersion() > 3) {
                        abort(5,
                            "MoveletInput: Media error while trying to read from tape.\n");
                    } else  {
                        abort(3,
                            "Error \"" + ex.getMessage()
                            + "\" while trying to read from tape.\n");
                    }
                    throw new IOException(abortString);
                } 
                catch (EOMException ex) {
                    // After an EOM pause the code goes on using whatever fill left in the buffer.
                    streamPaused(1 /* EOM */); 
                }
                catch (IOException ex) {
                    abort(3,
                        "Error \"" + ex.getMessage()
                        + "\" while trying to read from tape.\n");
                    throw new IOException(abortString);
                }

                // With readOffset 3000 and position 2048, pos becomes 952 and position becomes
                // 3000.
                pos = (new Long(readOffset-position)).intValue();
                if (pos >= count) {
                    abort(3,
                        "Unable to seek to middle of record because"
                        + " record was shorter than expected.\n");
                    throw new IOException(abortString);
                }
                position += pos;
                // note: this works because only the last record read can have
                // a count that isn't a multiple of the recordsize
            } 
            seekRequired = false;
        }
        // Stops the read at the window end: a window of 0 to 4096 at position 4000 turns a request
        // of 512 into 96.
        if (windowLen >= 0 && (new Integer(len)).longValue() > (windowOffset 
                + windowLen - position))
            len = (new Long(windowOffset + windowLen - position)).intValue(); 
        return len;
    }

    /**
     * Loops until one byte is returned: EOM and EOF pause the mover and then retry, and other
     * device errors abort and rethrow.
     */
    public int read() throws IOException {
        int c = 0;
        int len = 1;
        boolean read = false;
        
        while (read!=true) {

            if (aborted())
                throw new IOException(abortString);

            try {
                len = checkReadLen(len);

                if (pos >= count) {
                    fill();
                    if (pos >= count)
                        throw new EOFException();
                }

                // len is the value returned by checkReadLen, and position advances by it before
                // the byte is taken from buf.
                position += len;
                decrementBytesLeftToRead(len);
                c = buf[pos++] & 0xff;
                read = true;

            } catch (EOMException ex) {
                streamPaused(1 /* EOM */);
            } catch (EOFException ex) {
                streamPaused(2 /* EOF */);
            } catch (MediaException ex) {
                if (ndmpdMover.getVersion() > 3) {
                    abort(5, 
                        "MoveletInput: Media error reading from backup device.\n");
                } else {
                    abort(3, 
                        "MoveletInput: Media error reading from backup device.\n");
                }
                throw ex;
            } catch (IOException ex) {
                abort(3, 
                    "MoveletInput: error reading from backup device.\n");
                throw ex;
            } catch (NullPointerException ex) {
                abort(3, 
                    "MoveletInput: backup device not opened and/or record size not set.  Maybe use 63KB?\n");
                throw new IOException(abortString);
            }
        }

        if (aborted())
            throw new IOException(abortString);

        return c;
    }
    
    public int read(byte bufferout[]) throws IOException {
        return read(bufferout, 0, bufferout.length);
    }

    /**
     * The parameter count hides the field, so this.count is the number of valid buffered bytes. A
     * call may return fewer bytes than asked; it never returns -1, because end of file pauses and
     * retries.
     */
    public int read(byte bufferout[], int dstart, int count) throws IOException {
        int avail;
        int len = count;
        int c = 0;
        boolean read = false;

        while (read!=true) {

            if (aborted())
                throw new IOException(abortString);

            try {
                len = checkReadLen(len);

                // When the buffer holds no more than the request, only the buffered bytes are
                // returned: pos 1000 and count 1024 give 24 bytes for a request of 100.
                if ((avail = this.count - pos) <= len) {
                    if (avail > 0) {
                        System.arraycopy(buf, pos, bufferout, dstart, avail);
                        c = avail;
                        pos  = this.count;
                    } else if (len >= buf.length) {
                        c = input.read(bufferout, dstart, buf.length);
                        if (c <= 0) 
                            throw new EOFException();
                    } else {
                        fill();
                        if ((avail = this.count - pos) <= 0)
                            throw new EOFException();
                        c = (avail < len) ? avail : len;
                        System.arraycopy(buf, pos, bufferout, dstart, c);
                        pos += c;
                    }
                } else {
                    c = (avail < len) ? avail : len;
                    System.arraycopy(buf, pos, bufferout, dstart, c);
                    pos += c;
                }
                position += c;
                decrementBytesLeftToRead(c);
                read = true;

            } catch (EOMException ex) {
                streamPaused(1 /* EOM */);
            } catch (EOFException ex) {
                streamPaused(2 /* EOF */);
            } catch (MediaException ex) {
                if (ndmpdMover.getVersion() > 3) {
                    abort(5, 
                        "MoveletInput: Media error reading from backup device.\n");
                } else {
                    abort(3, 
                        "MoveletInput: Media error reading from backup device.\n");
                }
                throw ex;
            } catch (IOException ex) {
                abort(3, 
                    "MoveletInput: error reading from backup device.\n");
                throw ex;
            } catch (NullPointerException ex) {
                abort(3, 
                    "MoveletInput: backup device not opened and/or record size not set.  Maybe use 63KB?\n");
                throw new IOException(abortString);
            }
        }

        if (aborted())
            throw new IOException(abortString);

        return c;
    }

    /**
     * Counts only bytes already buffered, not data still on the device.
     */
    public int available() throws IOException  {
        if (aborted()) throw new IOException(abortString);
        return count - pos;
    }

    public void close() throws IOException {
        close(1, 
            "MoveletInput: connection closed.\n");
    }

    /**
     * Closing is an abort with the given reason, so the mover halts and a closed stream cannot be
     * read again.
     */
    public void close(int reason, String str)
        throws IOException  {

        if (aborted()) throw new IOException(abortString);
        try {
            if (input == null) throw new NullPointerException();

            // The abort comes first, so the mover is halted even if the filemark step below fails.
            abort(reason, str);
            if ((ndmpdTape.getBlockno() == 0) &&
                (ndmpdTape.getFileno() != 0) && (ndmpdMover.getVersion() == 4)) {
                try {
                    Integer bsf1 = (Integer) ndmpdTape.mtio("bsf",new Integer(1));
                    bsf1.intValue();
                }
                catch (IOException ex) {
                    /* for NDMP V4, step back over the filemark at the start of
                       a file; if the bsf fails, we simply proceed */
                }
            }
        } catch (NullPointerException ex) {
            abort(3,
                "MoveletInput: backup device not opened and/or record size not set.  Maybe use 63KB?\n");
            throw new IOException(abortString);
        }
    }

    public synchronized void mark(int readlimit) {
        // unsupported
    }

    /**
     * Buffered bytes are skipped without the waits and window checks in checkReadLen; anything
     * beyond the buffer goes through read and is subject to them.
     */
    public long skip(long amount) throws  IOException  {
        long skipBytes = amount;
        int aux, len;

        if (aborted()) throw new IOException(abortString);

        try {
            if (skipBytes <= 0) return 0;
            if ((len = count - pos) >= skipBytes) {
                pos += skipBytes;
                position += skipBytes;
                decrementBytesLeftToRead(skipBytes);
                return skipBytes;
            }

            pos += len;
            position += len;
            decrementBytesLeftToRead(len);
            skipBytes -= len;

            // The scratch array holds at most one record: with 100 bytes buffered, 1024-byte
            // records and an amount of 3000, it reads 1024, 1024 and then 852.
            aux = (int) Math.min(buf.length, skipBytes);
            byte[] b = new byte[aux];
            while (skipBytes > 0 && (len = read(b, 0, (int)
                        Math.min(aux, skipBytes))) >= 0) 
                skipBytes -= len;
        } catch (NullPointerException ex) {
            abort(3, 
                "MoveletInput: backup device not opened and/or record size not set.  Maybe use 63KB?\n");
            throw new IOException(abortString);
        }

        return (amount - skipBytes);
    }

    public synchronized void reset() throws IOException {
        // unsupported
    }

    public boolean markSupported() {
        return(false);
    }

    /**
     * Returns an empty string when no tape is attached.
     */
    protected String getTapeName() {
        if (ndmpdTape != null)
            return ndmpdTape.getDeviceName();
        else
            return "";
    }
}
