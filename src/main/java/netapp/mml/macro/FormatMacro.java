/*
 * Macro named format that expands value through the parser and writes it formatted with a
 * DecimalFormat built from pattern. A value that does not parse as a number prints as 0. doPrintf
 * is a static helper that copies text and turns %% into %. It replaces each other spec ending in
 * d, f or s with the expanded argN pair, taken in order. doOnePrintf writes that value without
 * applying the spec to it.
 */
package netapp.mml.macro;

import java.io.IOException;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import netapp.mml.Macro;
import netapp.mml.Parser;
import netapp.mml.StringParser;
import netapp.util.Credentials;
import netapp.util.NestedPairs;

public class FormatMacro extends Macro {

    public FormatMacro() {
        super("format", false);
    }

    public void expand(Parser parser, NestedPairs pairs, Writer o, Credentials c)
        throws IOException {

        String pattern = pairs.getNoRecursion("pattern", "");
        pairs.getNoRecursion("type", "number");

        // Default the value to 0.
        String value = parser.expandToString(pairs.getNoRecursion("value", "0"), pairs, c);
        String result = "";

        NumberFormat fmt = new DecimalFormat(pattern);
        double val;
        try {
            // A parse failure of any kind, including NumberFormatException, leaves val at 0.
            val = (new Double(value)).doubleValue();
        }
        catch (Exception ex) {
            val = 0;
        }
        result += fmt.format(val);
        o.write(result);
    }
    
    private static void doOnePrintf(Parser parser, String pspec, String data,
                                    Writer o)
        throws IOException {
        o.write(data);
    }

    public static void doPrintf(Parser       parser,
                                String       data,
                                NestedPairs  pairs,
                                Writer       o,
                                Credentials  c)
    throws IOException {
        StringParser s = new StringParser(data);
        int pnum = 0;

        while (true) {
            String tmp = s.advanceTo("%");
            o.write(tmp);
            // does not absorb character
            if (-1 == s.peekChar()) {
                return;
            }
            s.nextChar();   // absorb the % delimiter
            // A doubled percent writes a single one: 50%% gives 50%.
            if ('%' == (char)s.peekChar()) {
                s.nextChar();
                o.write("%");
                continue;
            }
            // Arguments are numbered from 1, so the first spec reads arg1 and the second reads
            // arg2.
            pnum++;
            int termchar;
            // The spec runs up to the first d, f or s: %5.2f gives pspec 5.2 and termchar f.
            String pspec = s.advanceTo("dfs");  // does not absorb character
            termchar = s.nextChar();  // absorb terminator character
            String val = pairs.getNoRecursion("arg" + Integer.toString(pnum));
            val = parser.expandToString(val, pairs, c);
            doOnePrintf(parser, pspec + (char)termchar, val, o);
        }
    }
}
