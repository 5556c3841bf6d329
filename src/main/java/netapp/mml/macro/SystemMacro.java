/*
 * Runs the cmd attribute through ONTAP.systemGrab with the caller's credentials and writes its
 * output. While writing, tabs are expanded to eight-column stops, and angle brackets become &lt;
 * and &gt; unless a nosgml attribute is present. A missing cmd yields an HTML comment instead.
 */
package netapp.mml.macro;

import java.io.IOException;
import java.io.Writer;

import netapp.mml.Macro;
import netapp.mml.Parser;
import netapp.util.Credentials;
import netapp.util.NestedPairs;
import netapp.util.ONTAP;

public class SystemMacro extends Macro
{
    public SystemMacro ()
    {
        super("system", false);
    }

    public void expand(Parser parser, NestedPairs pairs, 
                       Writer sbuf, netapp.util.Credentials authCred)
         throws IOException
    {
        String cmd = pairs.getNoRecursion("cmd");
        String nosgml = pairs.getNoRecursion("nosgml");
        
        if (null == cmd)
        {
            sbuf.write("<!-- No command provided? -->");
            return;
        }

        String result = ONTAP.systemGrab(cmd, 4, authCred);
        // The output is walked as bytes in the platform default charset, and each byte is written
        // as one character.
        byte [] chars = result.getBytes();
        
        int tabwidth = 8;
        // The 1-based output column, reset after each newline so tab stops are measured per line.
        int col = 1;
        for (int i = 0; i < chars.length; i ++)
        {
            switch ((char) chars[i])
            {
                case '\t':
                {
                    // fill the column to the next tab stop
                    int ntabs = tabwidth - (col - 1) % tabwidth;
                    for (int j = 0; j < ntabs; j ++)
                    {
                        sbuf.write(" ");
                        col ++;
                    }
                }
                break;
                
                case '<':
                {
                    // Only presence is tested, so nosgml with any value turns escaping off.
                    if (null == nosgml)
                        sbuf.write("&lt;");
                    else
                        sbuf.write(chars[i]);

                    col ++;
                }
                break;
                
                case '>':
                {
                    if (null == nosgml)
                        sbuf.write("&gt;");
                    else
                        sbuf.write(chars[i]);
            
                    col ++;
                }
                break;
                
                default:
                {
                    sbuf.write(chars[i]);
                    if ('\n' == (char) chars[i])
                        col = 1;
                    else
                        col ++;
                }
                break;
            }
        }
    }
    
    private String suball (String str, String fromstring, String tostring)
    {
        // If tostring contains fromstring, each pass would create a new match and the loop would
        // never end, so that case is logged and str comes back unchanged.
        if (tostring.indexOf(fromstring) >= 0)
        {
            ONTAP.syslog(4, 
                "SystemMacro.suball: substituting " +
                fromstring + " with " + tostring +
                " would cause infinite loop");
        }
        else
        {
            // Each pass searches again from the start: "a.b.c" with "." to "/" gives "a/b.c", then
            // "a/b/c", then no match.
            for (int nTimes = str.indexOf(fromstring);
                  nTimes >= 0;
                  nTimes = str.indexOf(fromstring))
            {
                str = str.substring(0, nTimes) +
                      tostring +
                      str.substring(nTimes + fromstring.length());
            }
        }
                                    
        return str;
    }

    private String tabexpand (String str, int tabwidth)
    {
        // find the -first- tab and the left margin
        // expand the tab to the right stop given the width of the left margin
        // search again for the next tab...

        int nTabPos = str.indexOf("\t");
        while (nTabPos >= 0)
        {
            // replace "\t" with blanks(tabwidth - (margin % tabwidth))
            // search again.
            int nTabStop = tabwidth - ((nTabPos - str.lastIndexOf("\n", nTabPos) - 1) % tabwidth);
            str = str.substring(0, nTabPos) + 
                  blanks(nTabStop) +
                  str.substring(nTabPos+1);
            nTabPos = str.indexOf("\t");
        }
        
        return str;
    }

    private String blanks (int nCount)
    {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < nCount; i++)
            s.append(" ");
        return s.toString();
    }
}
