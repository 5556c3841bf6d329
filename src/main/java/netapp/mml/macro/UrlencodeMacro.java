/*
 * Writes the value attribute URL-encoded, or an HTML comment when the value is missing.
 */
package netapp.mml.macro;

import java.io.IOException;
import java.io.Writer;
import java.net.URLEncoder;

import netapp.mml.Macro;
import netapp.mml.Parser;
import netapp.util.Credentials;
import netapp.util.NestedPairs;

public class UrlencodeMacro extends Macro
{

    public UrlencodeMacro ()
    {
        super("urlencode", false);
    }

    public void expand(Parser parser, netapp.util.NestedPairs pairs, Writer sbuf, 
                       netapp.util.Credentials authCred) throws java.io.IOException
    {
        String value = pairs.getNoRecursion("value");
        if (null == value)
        {
            sbuf.write("<!-- No value provided? -->");
        }
        else
        {      
            // The one-argument URLEncoder.encode uses the platform default charset, turning spaces
            // into '+' and other unsafe characters into %XX escapes.
            String encoded = java.net.URLEncoder.encode(value);
            sbuf.write(encoded);
        }
    } 
}
