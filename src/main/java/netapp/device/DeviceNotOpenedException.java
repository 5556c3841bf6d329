package netapp.device;

import java.io.IOException;

public class DeviceNotOpenedException extends IOException
{
    public DeviceNotOpenedException(String what)
    {
	super(what);
    }
}
