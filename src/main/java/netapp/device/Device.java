package netapp.device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A device of the filer (a tape drive, a SCSI device): named attributes
 * and the streams to read and write it.
 */
public abstract class Device
{
    public abstract String[] setAttributeNames();

    public abstract String[] getAttributeNames();

    public abstract InputStream getInputStream() throws IOException;

    public abstract OutputStream getOutputStream() throws IOException;

    public abstract void setAttribute(String name, Object value) throws IOException;

    public abstract Object getAttribute(String name) throws IOException;

    public abstract void close() throws IOException;
}
