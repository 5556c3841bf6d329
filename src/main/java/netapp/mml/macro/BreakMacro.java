/*
 * Macro named break whose expansion always throws MMLBreakException; ForMacro catches it to end
 * its loop before the remaining tokens.
 */
package netapp.mml.macro;

import java.io.Writer;

import netapp.mml.MMLBreakException;
import netapp.mml.Macro;
import netapp.mml.Parser;
import netapp.util.Credentials;
import netapp.util.NestedPairs;

public class BreakMacro extends Macro {

    public BreakMacro() {
        super("break", false);
    }

    /**
     * This will cause an MMLBreakException to be thrown.
     */
    public void expand(Parser parser, NestedPairs pairs, Writer writer, Credentials credentials) throws MMLBreakException {
        // Nothing is written first, so any output the pass already produced stays in place.
        throw new MMLBreakException();
    }
}
