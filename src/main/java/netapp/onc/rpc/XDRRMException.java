package netapp.onc.rpc;

import java.io.IOException;

/**
 * A record marked XDR stream could not deliver what was asked of it:
 * the record is exhausted or a length is bad.
 */
public class XDRRMException extends IOException
{
    public XDRRMException (String msg)
    {
	super(msg);
    }
}
