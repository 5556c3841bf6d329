/*
 * Macro named continue whose expansion always throws MMLContinueException; ForMacro catches it to
 * skip the rest of the current pass and move to the next token.
 */
package netapp.mml.macro;

import java.io.Writer;

import netapp.mml.MMLContinueException;
import netapp.mml.Macro;
import netapp.mml.Parser;
import netapp.util.Credentials;
import netapp.util.NestedPairs;

public class ContinueMacro extends Macro {

    public ContinueMacro() {
        super("continue", false);
    }

    /**
     * This will cause an MMLContinueException to be thrown.
     */
    public void expand(Parser parser, NestedPairs pairs, Writer writer, Credentials credentials) throws MMLContinueException {
        // No output is written; the catching loop decides what runs next.
        throw new MMLContinueException();
    }
}
