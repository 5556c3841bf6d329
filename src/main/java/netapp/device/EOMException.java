package netapp.device;

import java.io.IOException;

public class EOMException extends IOException
{
    public EOMException(String what)
    {
	super(what);
    }
}
