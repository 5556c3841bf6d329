package netapp.mml.macro;

import java.io.Writer;

import netapp.mml.Macro;
import netapp.mml.Parser;
import netapp.util.Credentials;
import netapp.util.NestedPairs;

public class ForeignMacro extends Macro {

    /**
     * Missing macro; expanding it produces no output.
     * @param name the macro name.
     */
    public ForeignMacro(String name) {
        // Stands in for a macro name with no definition, ignoring both its arguments and any
        // enclosed contents.
        super(name);
    }
    
    private String m_value;

    /**
     * Expand the macro.
     *
     * @param parser the parser calling the macro. Note that the
     * contents of the macro are in parser.m_contentsBuf between
     * parser.m_contentsBegin and parser.m_contentsEnd<p>
     *
     * @param pairs the arguments passed to the macro.<p>
     *
     * @param o the output of the macro.<p>
     *
     * @param c the credentials of the currently executing user.
     */
    public void expand(Parser parser, NestedPairs pairs, Writer o, Credentials c) {
    }
}
