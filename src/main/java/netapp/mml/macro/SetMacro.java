/*
 * Copies each attribute of the set tag into the parent name-value collection through
 * VariableMacro.setVariable, writing nothing to the output.
 */
package netapp.mml.macro;

import java.io.Writer;
import java.util.Enumeration;

import netapp.mml.Macro;
import netapp.mml.Parser;
import netapp.util.Credentials;
import netapp.util.NestedPairs;

/** SetMacro : set the values of variables in the parent name-value pair collection */
public class SetMacro extends Macro
{
    public SetMacro ()
    {
        super("set", false);
    }

    public void expand(Parser parser, NestedPairs pairs, Writer sbuf, netapp.util.Credentials authCred)
    {
        for (Enumeration e = pairs.getNamesNoRecursion(); e.hasMoreElements(); )
        {
            String name = (String) e.nextElement();
            // Names come only from this tag's own attributes, but each value is looked up with get
            // rather than getNoRecursion.
            String value = pairs.get(name);
            VariableMacro.setVariable(pairs.parent(), name, value);
        }
    }
}
