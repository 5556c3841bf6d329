/*
 * Macro named define that saves the parser's current contents region as a DefinedMacro in
 * parser.m_table, under the lowercased name argument.
 */
package netapp.mml.macro;

import java.io.Writer;

import netapp.mml.Macro;
import netapp.mml.Parser;
import netapp.util.Credentials;
import netapp.util.NestedPairs;

public class DefineMacro extends Macro {

    public DefineMacro() {
        super("define", true);
    }

    public void expand(Parser parser, NestedPairs pairs, Writer o, Credentials c) {
        String name = pairs.getNoRecursion("name");
        // Without a name nothing is stored and nothing is written.
        if (null == name) {
            return;
        }

        // Keys are stored lowercase, so Foo and foo replace the same entry.
        String macroName = name.toLowerCase();

        parser.m_table.remove(macroName);      // clean out any old version.

        // The contents array is passed on, not copied, together with its begin and end offsets.
        parser.m_table.put(macroName,          // build the macro of the saved text.
                           new DefinedMacro(macroName,
                                            parser.m_contentsBuf,
                                            parser.m_contentsBegin,
                                            parser.m_contentsEnd));
    }
}
