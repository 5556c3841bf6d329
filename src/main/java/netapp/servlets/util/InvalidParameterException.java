/*
 * `IOException` subtype thrown by `ApiObject.getCheckboxParameter` for values other than on/off.
 */
package netapp.servlets.util;

import java.io.IOException;

public class InvalidParameterException extends IOException
{
    public InvalidParameterException (String msg) {
        super(msg);
    }
}
