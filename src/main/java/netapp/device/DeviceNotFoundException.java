package netapp.device;

import java.io.IOException;

public class DeviceNotFoundException extends IOException
{
    public DeviceNotFoundException(String what)
    {
	super(what);
    }
}
