/*
 * Inserts a named file into the output, finding it through a search path built from the
 * mml.searchPath value. The format attribute chooses the handling: plain copies the file verbatim,
 * and nv (or a name ending in .nv) loads its name-value pairs into the parent collection. Anything
 * else, mml by default, is expanded as markup with the parent pairs. A file that cannot be found
 * becomes an HTML comment in the output.
 */
package netapp.mml.macro;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import netapp.mml.MMLException;
import netapp.mml.Macro;
import netapp.mml.Parser;
import netapp.mml.SearchPath;
import netapp.mml.StringParser;
import netapp.util.Credentials;
import netapp.util.NestedPairs;
import netapp.util.Pairs;

public class IncludeMacro extends Macro
{
    public IncludeMacro ()
    {
        super("include", false);
    }

    public void expand(Parser parser, NestedPairs pairs, Writer sbuf, netapp.util.Credentials authCred) throws IOException, MMLException
    {
        String filename = pairs.getNoRecursion("file");
        String format = pairs.getNoRecursion("format");
        // Read with get rather than getNoRecursion, unlike the tag's own attributes.
        String searchPath = pairs.get("mml.searchPath");
        SearchPath path = new SearchPath(searchPath);

        // default format is MML
        if (null == format)
            format = "mml";
        
        if (null != filename)
        {
            Reader r = null;
            try
            {
                if (format.equals("plain"))
                {
                    r = new FileReader(path.findFile(filename));
                    copyFile(r, sbuf);
                }
                else
                {
                    r = path.findFileReader(filename);
                    if (filename.endsWith(".nv") || "nv".equals(format))
                    {
                        // The pairs go to the parent collection rather than to this tag's
                        // attributes.
                        includePairs(parser, pairs.parent(), r, authCred);
                    }
                    else
                    {
                        parser.expand(r, pairs.parent(), sbuf, authCred);
                    }
                }
            }
            catch (FileNotFoundException ex)
            {
                sbuf.write(new StringBuffer().append("<!-- File ").append(filename).append(" not found. -->").toString());
            }
            finally
            {
                // Closes the reader whether the copy or expansion finished or threw.
                if (null != r)
                    r.close();
            }
        }
    }

    private static void copyFile(Reader r, Writer w) throws IOException
    {
        char[] buf = new char[8192];
        BufferedReader in = new BufferedReader(r);
        // Copies in chunks of up to 8192 chars until read reports end of stream with -1.
        for (int nRead ; (nRead = in.read(buf, 0, buf.length)) > 0; )
            w.write(buf, 0, nRead);
    }
    
    public static void includePairs(Parser parser, Pairs pairs, Reader r, netapp.util.Credentials authCred)
    {
        StringParser parse = new StringParser(r);
        parser.parseNameValuePairs(pairs, parse, authCred);
    }
}
