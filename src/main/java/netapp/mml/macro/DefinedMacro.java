package netapp.mml.macro;

import java.io.IOException;
import java.io.Writer;

import netapp.mml.MMLException;
import netapp.mml.Macro;
import netapp.mml.Parser;
import netapp.util.Credentials;
import netapp.util.NestedPairs;

/**
 * Replays text saved by DefineMacro; begin and end index into a buffer shared with the parser.
 */
public class DefinedMacro extends Macro {

    private char[] m_buf;
    private int    m_begin;
    private int    m_end;

    public DefinedMacro(String name, char[] buf, int begin, int end) {
        super(name, true); // Even if original isn't, this one will be.
        m_buf = buf;
        m_begin = begin;
        m_end = end;
    }

    public void expand(Parser parser, NestedPairs pairs, Writer o, Credentials c)
        throws IOException, MMLException {
        if ((-1 == m_end) || ((m_end - m_begin) <= 0)) return;  // error.

        // If we are a container, see if there are any new contents
        // to be set in our name scope, but then clean them out so that
        // they don't get inadvertently reinterpreted.
        //
        if (!((-1 == parser.m_contentsEnd) ||
            ((parser.m_contentsEnd - parser.m_contentsBegin) <= 0))) {
            // only expand the contents the first time
            String contentMacroData =
                parser.expandToString(parser.m_contentsBuf, parser.m_contentsBegin, parser.m_contentsEnd, pairs, c);
            // Later uses of the contents now see text already expanded, starting at index 0.
            parser.m_contentsBuf = contentMacroData.toCharArray();
            parser.m_contentsBegin = 0;
            parser.m_contentsEnd = contentMacroData.length();
        }
        // The body runs with the caller's pairs, so the call's arguments are visible inside it.
        parser.expand(m_buf, m_begin, m_end, pairs, o, c);
    }
}
