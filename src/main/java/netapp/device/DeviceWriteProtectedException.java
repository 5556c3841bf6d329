/*
 * IOException subtype that Tape's constructor throws for write-protected tapes opened writable.
 */
package netapp.device;

import java.io.IOException;

public class DeviceWriteProtectedException extends IOException
{
    public DeviceWriteProtectedException(String what)
    {
	super(what);
    }
}
