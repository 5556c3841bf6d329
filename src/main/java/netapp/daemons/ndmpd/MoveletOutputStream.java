package netapp.daemons.ndmpd;

import java.io.IOException;
import java.io.OutputStream;

import netapp.device.EOMException;

/** This class extends java.io.OutputStream and overides methods in order to
 *  provide buffering.  In addition, it calls for the ndmpd mover to pause at
 *  various important places, such as when an EOM occurs.
 *
 * <p>Once close is called, the stream may not be reopened and the
 * MoveletOutputStream object must be recreated.
 *
 * <p>Flush will only flush the internal buffer.
 *
 * <p>A paused thread sleeps until the mover leaves the paused state or the
 * thread is interrupted.
 *
 * <p>This class will also call NdmpdServerIf.moverPaused,
 * NdmpdServerIf.moverPausedSeek, and NdmpdServerIf.moverHalted when
 * streamPaused or abort() is called, or a pause condition is encountered.
 */
class MoveletOutputStream extends OutputStream {
      
    private NdmpdMover ndmpdMover;
    private NdmpdTape ndmpdTape;
    private NdmpdServerIf ndmpdServerIf;
    private OutputStream output;

    // record the amount of data written and the current position
    private long position;
    private long windowOffset;
    private long windowLen;

    private boolean abortflag;
    private String abortString;

    protected byte[] buf;
    protected int count;

    private void flushBuffer() throws IOException {
        if (count == 0) return;

        if ((count > 0) && (count != buf.length)) {
            for (int i=count; i<buf.length; i++)
                buf[i] = 0;
        }

        output.write(buf, 0, buf.length);
        position += (buf.length - count);   // the padding, once the record is written
        ndmpdMover.incrementBytesMoved(count);
        count = 0;
    }

    protected MoveletOutputStream(NdmpdMover ndmpdMover,
                                  NdmpdServerIf ndmpdServerIf,
                                  OutputStream output) {
        this.ndmpdMover = ndmpdMover;
        this.ndmpdTape = null; 
        this.ndmpdServerIf = ndmpdServerIf;
        this.output = output;
        position = 0;
        windowOffset = 0;
        windowLen = -1;
        abortflag = false;
        buf = null;
        count = 0;
    }
    
    protected OutputStream getOutputStream() {
        return output;
    }

    protected OutputStream getTapeOutputStream() {
        if (ndmpdTape == null) return null;
        return ndmpdTape.getOutputStream();
    }

    protected void setOutputStream(OutputStream output, NdmpdTape ndmpdTape) {
        this.output = output;
        this.ndmpdTape = ndmpdTape;
        if (count == 0 && ndmpdTape != null) 
            buf = new byte[ndmpdMover.getRecordSize()];
    }

    /** Abort mover activites
     * @param reason Reason for the abort; this will be sent for the NDMP
     *               notify method.
     * @param abortStr message describing the reason for the abort.
     */
    protected synchronized void abort(int reason, String abortStr) {
        if (aborted()) return;
        ndmpdMover.setHaltReason(reason);
        abortString = abortStr;
        if (ndmpdMover.setState(4 /* halted */)) {
            try { ndmpdServerIf.moverHalted(reason, abortString); }
            catch (IOException ex) { }
        }
        abortflag = true;
    }

    protected boolean aborted() {
        return abortflag;
    }

    /** Returns the number of bytes written so far, excluding the data still
     *  held in the buffer.
     */
    protected long getDataWritten() {
        return position-count;
    }

    /** Returns the current write position in the stream.
     */
    protected long getPosition() {
        return position; 
    }

    /** Set the current write position in the stream.
     */
    protected void setPosition(long pos) { 
        this.position = pos; 
    }

    /** Set the byte offset of the current data window.
     */
    protected void setWindowOffset(long offset) {
        windowOffset = offset;
    }

    protected long getWindowOffset() {
        return windowOffset;
    }

    /** Set the length of the current data window.
     */
    protected void setWindowLen(long len) {
        windowLen = len;
    }

    protected long getWindowLen() {
        return windowLen;
    }

    protected void setBytesMoved(long count) {
        ndmpdMover.setBytesMoved(count);
    }

    protected int getRecordSize() {
        return ndmpdMover.getRecordSize();
    }

    /** Set the record size.
     */
    protected void setRecordSize(int size) {
        if (count == 0 && size > 0) 
            buf = new byte[size];
    }

    /** Notify NdmpdServerIf that the output end of stream has been paused.
     * @param reason Reason for the pause; this will be sent for the NDMP
     *               notify method.
     */
    protected void streamPaused(int reason) {
        streamPaused(reason, 0);
    }

    protected void streamPaused(int reason, long offset) {
        Thread.currentThread();
        try {
            ndmpdMover.setStreamUser(Thread.currentThread());
            ndmpdMover.setState(3 /* paused */);
            if (reason == 3 /* seek */) {
                ndmpdServerIf.moverPausedSeek(offset);
            } else {
                ndmpdServerIf.moverPaused(reason);
            }
            ndmpdMover.setPauseReason(reason);
            while (ndmpdMover.getState()==3) {
                Thread.sleep(120000 /* 2 minutes */); 
            }
        } catch (IOException ex) {
            abort(7, 
                "I/O error returned from NdmpdServerIf.\n");
        } catch (Exception ex) { }
        finally {
            ndmpdMover.setPauseReason(0);
            Thread.interrupted();
        }
    }

    protected boolean windowOverflow(int w) {
        if (windowLen < 0) return false;
        return (w + position) > windowOffset + windowLen;
    }

    /** Write one byte.  The buffer is written out first when it is full, and
     * the stream pauses when the byte would pass the end of the window.
     */
    public void write(int b) throws IOException  {
        
        boolean written = false;

        while (written != true) {

            if (aborted())
                throw new IOException(abortString);

            try {
                if (count >= buf.length) {
                    flushBuffer();
                }

                if (windowOverflow(1)) {
                    streamPaused(5 /* end of window */, position);
                    continue;
                }
        
                buf[count++] = (byte)b;
                position += 1;
                written = true;

            } catch (EOMException ex) {
                streamPaused(1 /* EOM */);
            } catch (MediaException ex) {
                if (ndmpdMover.getVersion() > 3) {
                    abort(5, 
                        "MoveletOutput: Media error writing to backup device.\n");
                } else {
                    abort(3, 
                        "MoveletOutput: Media error writing to backup device.\n");
                }
                throw ex;
            } catch (IOException ex) {
                abort(3, 
                    "MoveletOutput: error writing to backup device.\n");
                throw ex;
            } catch (NullPointerException ex) {
                abort(3, 
                    "MoveletOutput: backup device not opened and/or record size not set.  Maybe use 63KB?\n");
                throw new IOException(abortString);
            }
        }

        if (aborted())
            throw new IOException(abortString);

    }
    
    public void write(byte bufferin[]) throws IOException {
        write(bufferin, 0, bufferin.length);
    }

    public void write(byte bufferin[], int sstart, int count) throws IOException {

        int clen;
        boolean written = false;

        while (written != true) {

            if (aborted())
                throw new IOException(abortString);

            try {
                if (this.count >= buf.length) {
                    flushBuffer();
                }

                while (count >= (buf.length-this.count)) {
                    if (aborted())
                        throw new IOException(abortString);
                    clen = (buf.length-this.count);
                    if (windowOverflow(clen)) {
                        streamPaused(5 /* end of window */, position);
                        continue;
                    }
                    if (this.count != 0) {
                        System.arraycopy(bufferin, sstart, buf, this.count, clen);
                        this.count += clen;
                        position += clen;
                        sstart = sstart + clen;
                        count  = count - clen;
                        flushBuffer();
                    } else {
                        output.write(bufferin, sstart, clen);
                        ndmpdMover.incrementBytesMoved(clen);
                        sstart = sstart + clen;
                        count  = count - clen;
                        position += clen;
                    }
                }

                if (count > 0) {
                    if (windowOverflow(count)) {
                        streamPaused(5 /* end of window */, position);
                        continue;
                    }
                    System.arraycopy(bufferin, sstart, buf, this.count, count);
                    this.count += count;
                    position += count;
                }
                written = true;

            } catch (EOMException ex) {
                streamPaused(1 /* EOM */);
            } catch (MediaException ex) {
                if (ndmpdMover.getVersion() > 3) {
                    abort(5, 
                        "MoveletOutput: Media error writing to backup device.\n");
                } else {
                    abort(3, 
                        "MoveletOutput: Media error writing to backup device.\n");
                }
                throw ex;
            } catch (IOException ex) {
                abort(3, 
                    "MoveletOutput: error writing to backup device.\n");
                throw ex;
            } catch (NullPointerException ex) {
                abort(3, 
                    "MoveletOutput: backup device not opened and/or record size not set.  Maybe use 63KB?\n");
                throw new IOException(abortString);
            }
        }

        if (aborted())
            throw new IOException(abortString);

    }

    public void flush() throws IOException  {
        boolean flushed = false;

        while (!flushed) {

            if (aborted())
                throw new IOException(abortString);

            try {
                flushBuffer();
                flushed = true;

            } catch (EOMException ex) {
                streamPaused(1 /* EOM */);
            } catch (MediaException ex) {
                if (ndmpdMover.getVersion() > 3) {
                    abort(5, 
                        "MoveletOutput: Media error writing to backup device.\n");
                } else {
                    abort(3, 
                        "MoveletOutput: Media error writing to backup device.\n");
                }
                throw ex;
            } catch (IOException ex) {
                abort(3, 
                    "MoveletOutput: error flushing to backup device.\n");
                throw ex;
            } catch (NullPointerException ex) {
                abort(3, 
                    "MoveletOutput: backup device not opened and/or record size not set.  Maybe use 63KB?\n");
                throw new IOException(abortString);
            }
        }
        if (aborted())
            throw new IOException(abortString);
    }

    public void close() throws IOException {
        close(1,
            "MoveletOutput: connection closed.\n");
    }

    public void close(int reason, String str) throws IOException {

        if (aborted())
            throw new IOException(abortString);

        try {
            flushBuffer();
            abort(reason, str);
        } catch (MediaException ex) {
                    if (ndmpdMover.getVersion() > 3) {
                        abort(5, 
                            "MoveletOutput: Media error writing to backup device.\n");
                    } else {
                        abort(3, 
                            "MoveletOutput: Media error writing to backup device.\n");
                    }
                    throw ex;
        } catch (IOException ex) {
            abort(3, 
                "MoveletOutput: error closing stream to backup device.\n");
            throw ex;
        } catch (NullPointerException ex) {
            abort(3, 
                "MoveletOutput: backup device not opened and/or record size not set.  Maybe use 63KB?\n");
            throw new IOException(abortString);
        }
    }

    protected String getTapeName()
    {
        if (ndmpdTape != null)
            return ndmpdTape.getDeviceName();
        else
            return "";
    }
}
