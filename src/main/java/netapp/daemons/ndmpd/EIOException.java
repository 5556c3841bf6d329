/*
 * Gives this I/O error its own IOException subtype, so callers can catch it apart from other I/O
 * failures.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

public class EIOException
    extends IOException
{
    public EIOException(String message)
    {
        super(message);
    }
}
