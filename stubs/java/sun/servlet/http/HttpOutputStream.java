/*
 * Stand-in for JSDK 2.0's sun.servlet.http.HttpOutputStream (not on Maven Central):
 * a response body stream that tells its observer once, before the first body byte,
 * so that the status line and headers go out first (also when two threads of a servlet
 * write to it at once, as TelnetTunnel's do).
 */
package sun.servlet.http;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Observer;

import javax.servlet.ServletOutputStream;

public class HttpOutputStream extends ServletOutputStream {
    private OutputStream out;
    private Observer observer;
    private boolean notified;
    private int total;
    private int contentLength = -1;

    public void init(OutputStream os) throws IOException {
        out = new BufferedOutputStream(os);
    }

    /** Starts a new response. */
    public void next() {
        notified = false;
        total = 0;
        contentLength = -1;
    }

    public void setObserver(Observer o) {
        observer = o;
    }

    /** Back to the pool: forget the connection. */
    public void resets() {
        next();
        out = null;
        observer = null;
    }

    private void notifyObserver() {
        if (!notified) {
            notified = true;
            if (observer != null)
                observer.update(null, null);
        }
    }

    public synchronized void write(int b) throws IOException {
        notifyObserver();
        out.write(b);
        total++;
    }

    public synchronized void write(byte[] b, int off, int len) throws IOException {
        notifyObserver();
        out.write(b, off, len);
        total += len;
    }

    public synchronized void flush() throws IOException {
        if (out != null)
            out.flush();
    }

    /** The end of the response: the headers go out even with no body. */
    public synchronized void finish() throws IOException {
        notifyObserver();
        flush();
    }

    public void setContentLength(int len) {
        contentLength = len;
    }

    public int getTotal() {
        return total;
    }
}
