package netapp.servlet;

import java.io.IOException;

import sun.servlet.http.HttpOutputStream;

/**
 * A servlet's output stream that sends each line to the client at once,
 * so that streaming servlets reach the client while they run.
 */
class FlushingOutputStream extends HttpOutputStream {
    public void write(int b) throws IOException {
        super.write(b);
        if (b == '\n')
            flush();
    }

    public void write(byte[] b, int off, int len) throws IOException {
        super.write(b, off, len);
        flush();
    }
}
