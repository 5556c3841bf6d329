package netapp.mml.macro;

import java.io.IOException;
import java.io.Writer;
import java.util.Date;

import netapp.io.waflFile;
import netapp.mml.Macro;
import netapp.mml.Parser;
import netapp.util.Credentials;
import netapp.util.NestedPairs;

/** 
 * LastmodtimeMacro : write the last modification time of this file.
 */
public class LastmodtimeMacro extends Macro
{
    /**
     * Constructor
     */
    public LastmodtimeMacro ()
    {
        super("lastmodtime", false);
    }

    /**
     * Write the last modification time of this file.
     */
    public void expand(Parser parser, NestedPairs pairs, Writer sbuf, Credentials authCred) throws IOException
    {
        // The attribute here is "filename", not "file" as in the other file macros.
        String filename = pairs.getNoRecursion("filename");
        waflFile wf = new waflFile(filename);
        long lastchanged = wf.lastChanged();
        // Date takes milliseconds since the epoch.
        Date d = new Date(lastchanged);
        // Formatted in GMT whatever the server's time zone.
        sbuf.write(d.toGMTString());
    }
}
