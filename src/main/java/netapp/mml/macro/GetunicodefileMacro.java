package netapp.mml.macro;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;

import netapp.mml.Macro;
import netapp.mml.Parser;
import netapp.util.Credentials;
import netapp.util.NestedPairs;
import netapp.util.UTF8;

/** 
 * GetunicodefileMacro: load a file in Unicode format and replace all unicode characters
 *                      with the corresponding SGML code.
 */
public class GetunicodefileMacro extends Macro
{
    final static private int BUFFER_SIZE = 1024;
    
    /**
     * Java accepts "Unicode" as a name for UTF-16, so a leading byte-order mark sets the byte
     * order and is not passed on as text.
     */
    final static private String inputEncoding
        = "Unicode";
    
    public GetunicodefileMacro ()
    {
        super("getunicodefile", false);
    }

    @Override public void expand(Parser parser, netapp.util.NestedPairs pairs, Writer sbuf, 
                                 netapp.util.Credentials cred) throws java.io.IOException
    {
        String fname = pairs.getNoRecursion("file");
        // With no file attribute the tag expands to nothing.
        if (null == fname) {
            sbuf.write("");
            return;
        }
        File file = new File(fname);
        
        // A file holding only the two-byte byte-order mark has no content
        if (file.length() == 2) {
            sbuf.write("");
            return;
        }

        // Read in the file, converting to SGML-encoded text on the fly.
        FileInputStream is = new FileInputStream(fname);
        try {
            InputStreamReader ir = new InputStreamReader(is, inputEncoding);
            char[] buf = new char[BUFFER_SIZE];
            int offset = 0;
            int len;
            // offset stays 0, so each read overwrites buf, and each chunk of up to BUFFER_SIZE
            // chars is encoded and written on its own.
            while ((len = ir.read(buf, offset, BUFFER_SIZE)) != -1) {
                String s = new String(buf, 0, len);
                sbuf.write( UTF8.UnicodetoSGML(s) );
            }
        } finally {
            // Closing the byte stream releases the file even when decoding or writing throws.
            is.close();
        }
    } 
}
