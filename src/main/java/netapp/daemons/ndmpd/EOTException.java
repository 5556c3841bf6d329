/*
 * A distinct IOException subtype, which lets callers catch this condition separately from
 * EIOException and other I/O failures.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

public class EOTException
    extends IOException
{
    public EOTException(String message)
    {
        super(message);
    }
}
