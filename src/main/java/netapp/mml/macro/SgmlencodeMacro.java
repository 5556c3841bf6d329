/*
 * Writes the value attribute after UTF8.UnicodetoSGML converts its characters to SGML codes.
 * Without a value the tag writes an empty string.
 */
package netapp.mml.macro;

import java.io.IOException;
import java.io.Writer;

import netapp.mml.Macro;
import netapp.mml.Parser;
import netapp.util.Credentials;
import netapp.util.NestedPairs;
import netapp.util.UTF8;

public class SgmlencodeMacro extends Macro
{
    public SgmlencodeMacro ()
    {
        super("sgmlencode", false);
    }
    
    public void expand(Parser parser, NestedPairs pairs, Writer sbuf, 
                       netapp.util.Credentials authCred) throws IOException
    {
        String value = pairs.getNoRecursion("value");
        if (null == value)
        {
            sbuf.write("");
        }
        else
        {
            sbuf.write(UTF8.UnicodetoSGML(value));
        }
    }
}
