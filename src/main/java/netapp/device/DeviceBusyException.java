package netapp.device;

import java.io.IOException;

public class DeviceBusyException extends IOException
{
    public DeviceBusyException(String what)
    {
	super(what);
    }
}
