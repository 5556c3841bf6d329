/*
 * Expands one of two branches of an if tag's contents, chosen by a condition attribute. The
 * contents are first scanned for an else tag that is not inside a nested if, which splits them
 * into index ranges over the parser's shared contents buffer. The condition is then expanded to
 * text: a non-empty result expands the first range, and an empty or null result falls to the
 * second, with the same pairs and writer.
 */
package netapp.mml.macro;

import java.io.IOException;
import java.io.Writer;

import netapp.mml.MMLException;
import netapp.mml.Macro;
import netapp.mml.Parser;
import netapp.util.Credentials;
import netapp.util.NestedPairs;

public class IfMacro extends Macro
{
    /**
     * Index bounds of the two branches inside the parser's contents buffer; the else bounds stay
     * -1 when no unnested else tag is found.
     */
    private class Branches
    {
        public int m_ifBegin, m_ifEnd;
        public int m_elseBegin, m_elseEnd;
    
        public Branches (int ifBegin, int ifEnd, int elseBegin, int elseEnd)
        {
            m_ifBegin = ifBegin;
            m_ifEnd = ifEnd;
            m_elseBegin = elseBegin;
            m_elseEnd = elseEnd;
        }
    }
    
    public IfMacro ()
    {
        super("if", true);
    }

    public void expand(Parser parser, NestedPairs pairs, 
                       Writer sbuf, Credentials authCred)
         throws IOException, MMLException
    {
        // With no contents there are no branches to pick from, so the tag writes nothing.
        if (parser.m_contentsEnd == -1 || parser.m_contentsEnd - parser.m_contentsBegin <= 0)
        { 
            // The tag must have contents, or we won't know what to do?
            return;
        }

        String condition = pairs.getNoRecursion("condition");
        Branches branches = parseToUnnestedElse(parser);

        // The condition is itself expanded, so it may contain macros.
        String pass = parser.expandToString(condition, pairs, authCred);

        if (null == pass || 0 == pass.length())
        {
            if (branches.m_ifEnd != -1)
                parser.expand(parser.m_contentsBuf, branches.m_elseBegin, branches.m_elseEnd, pairs, sbuf, authCred);
        }
        else
        {
            parser.expand(parser.m_contentsBuf, branches.m_ifBegin, branches.m_ifEnd, pairs, sbuf, authCred);
        }
    }
    
    private Branches parseToUnnestedElse (Parser parser)
    {
        char [] buf = parser.m_contentsBuf;
        
        int pos = parser.m_contentsBegin + 3; // start far enough in to look back at "<if"
        int end = parser.m_contentsEnd;

        // conventions:
        // ifBegin, ifEnd bound the branch taken when the condition holds;
        // elseBegin, elseEnd bound the <else> branch, or are -1 if there is none.
        int ifBegin = parser.m_contentsBegin;
        int ifEnd = parser.m_contentsEnd;
        int elseBegin = -1;
        int elseEnd = -1;
        // Counts if tags opened but not yet closed since the scan began, so an else inside a
        // nested if is passed over.
        int depth = 0;

        while (pos < end) 
        {
            switch (buf[pos])
            {
            case ' ':
            case '\t':
            case '\n':
                // Whitespace right after "<if" marks an opening tag that has attributes, while a
                // bare "<if>" is caught by the '>' case.
                if (buf[pos - 1] == 'f' && buf[pos - 2] == 'i' && buf[pos - 3] == '<')
                { depth ++; }
                break;
            // Example: contents "A<else>B" starting at index 0 put the '>' at 6, so ifEnd=1 (the
            // '<'), elseBegin=7 and elseEnd=8. An "<else>" whose '>' is the last character does
            // not split the contents.
            case '>':
                if (buf[pos - 1] == 'f' && buf[pos - 2] == 'i')
                {
                    if (buf[pos - 3] == '<')
                    {
                        depth ++;
                    }
                    else if (buf[pos - 3] == '/' && buf[pos - 4] == '<')
                    {
                        depth --;
                    }
                }
                else if (buf[pos - 1] == 'e' && buf[pos - 2] == 's' && buf[pos - 3] == 'l'
                         && buf[pos - 4] == 'e' && buf[pos - 5] == '<' && depth <= 0
                         && pos + 1 < end)
                {
                    // found case of <else> 
                    ifEnd = pos - 5;
                    elseBegin = pos + 1;
                    elseEnd = end;
                }                    
            }
            pos ++;
        }
        
        return new Branches(ifBegin, ifEnd, elseBegin, elseEnd);
    }
}
