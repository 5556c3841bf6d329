/*
 * IOException subtype that Scsi and Tape opens throw on persistent-reservation conflicts.
 */
package netapp.device;

import java.io.IOException;

public class DeviceReservationConflictException extends IOException
{
    public DeviceReservationConflictException(String what)
    {
	super(what);
    }
}
