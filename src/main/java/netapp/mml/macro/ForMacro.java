/*
 * Macro named for that repeats its body once for each token of in, split on any character of
 * separator, which defaults to a space. Each pass expands the body with a new NestedPairs built
 * from the caller's pairs, where index (default _) holds the token. If index2 is given, it holds
 * the matching token of in2, or an empty string once in2 runs out. MMLBreakException from the body
 * ends the loop, MMLContinueException moves on to the next token, and any other MMLException is
 * rethrown.
 */
package netapp.mml.macro;

import java.io.IOException;
import java.io.Writer;
import java.util.StringTokenizer;

import netapp.mml.MMLBreakException;
import netapp.mml.MMLContinueException;
import netapp.mml.MMLException;
import netapp.mml.Macro;
import netapp.mml.Parser;
import netapp.util.Credentials;
import netapp.util.NestedPairs;
import netapp.util.Pairs;

public class ForMacro extends Macro {

    public ForMacro() {
        super("for", true);
    }

    public void expand(Parser parser, NestedPairs pairs, Writer o, Credentials c)
        throws IOException, MMLException {

        // With no body or an empty body, no passes are made and nothing is written.
        if (-1 == parser.m_contentsEnd) return;
        if ((parser.m_contentsEnd - parser.m_contentsBegin) <= 0) return;

        String index=pairs.getNoRecursion("index", "_");
        String index2=pairs.getNoRecursion("index2");
        String in=pairs.getNoRecursion("in", "");
        String in2=pairs.getNoRecursion("in2", "");
        String separator=pairs.getNoRecursion("separator", " ");

        StringTokenizer intok= new StringTokenizer(in, separator);
        StringTokenizer intok2= new StringTokenizer(in2, separator);

        // The body bounds are copied before the loop because a nested expansion can reassign the
        // parser's contents fields, as DefinedMacro.expand does.
        char[] saveBody = parser.m_contentsBuf;
        int saveStart = parser.m_contentsBegin;
        int saveEnd = parser.m_contentsEnd;

        while(intok.hasMoreTokens()){
            String tmp= intok.nextToken();
            // Tokens are paired by position: in "a b c" with in2 "x" gives the pairs a-x, b-empty
            // and c-empty.
            String tmp2= intok2.hasMoreTokens()?intok2.nextToken():"";
            Pairs new_pairs= new NestedPairs(pairs);
            new_pairs.set(index, tmp);
            if(null!=index2){
                new_pairs.set(index2, tmp2);
            }

            try {
                parser.expand(saveBody, saveStart, saveEnd, new_pairs, o, c);
            }
            catch (MMLException e) {
                if (e instanceof MMLBreakException) {
                    break;
                }
                else if (e instanceof MMLContinueException) {
                    continue;
                }
                else {
                    throw e;
                }
            }
        }
    }
}
