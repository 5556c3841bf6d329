package netapp.mml.macro;

import java.io.IOException;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import netapp.mml.Macro;
import netapp.mml.Parser;
import netapp.util.Credentials;
import netapp.util.NestedPairs;

/**
 * Scales a number into the largest unit the value reaches, e.g. 5,300,000 bytes becomes
 * "5.05&nbsp;MB" with the default three significant digits.
 */
public class ConvertMacro extends Macro {

    /**
     * Binary multiples for the byte table; E = 2^60 still fits in a long.
     */
    private final static long K = 1024L;
    private final static long M = 1024L * K;
    private final static long G = 1024L * M;
    private final static long T = 1024L * G;
    private final static long P = 1024L * T;
    private final static long E = 1024L * P;

    /**
     * Decimal multiples for the number table; quin = 10^18 still fits in a long, whose limit is
     * about 9.2 * 10^18.
     */
    private final static long k = 1000L;
    private final static long m = 1000L * k;
    private final static long g = 1000L * m;
    private final static long t = 1000L * g;
    private final static long quad = 1000L * t;
    private final static long quin = 1000L * quad;

    private final static int NO_MINIMUM = 0;

    /**
     * One table row: values at or above threshold are divided by divisor and shown with at least
     * minIntegerDigits digits before the point.
     */
    private class Conversion {
        public long threshold;
        public long divisor;
        public int minIntegerDigits;
        public String outputUnitsShort;
        public String outputUnitsLong;

        public Conversion(
            long threshold,
                long divisor,
                       int minIntegerDigits,
                       String outputUnitsShort,
                       String outputUnitsLong) {
            this.threshold = threshold;
            this.divisor = divisor;
            this.minIntegerDigits = minIntegerDigits;
            this.outputUnitsShort = outputUnitsShort;
            this.outputUnitsLong = outputUnitsLong;
        }

        public String toString() {
            return "<= " + threshold +
                " /= " + divisor +
                " becomes " + outputUnitsLong;
        }
    }

    // An exception just for this class.
    private static class NoSuchConversionException extends Exception {
        private final ConvertMacro macro;

        public NoSuchConversionException(ConvertMacro macro, String message) {
            super(message);
            this.macro = macro;
        }
    }

    public ConvertMacro() {
        super("convert", false);
    }

    /**
     * Rows must stay in ascending threshold order: findConversion scans from the end and takes the
     * first row the value reaches, and the threshold-0 row catches everything from 0 upward.
     */
    private Conversion[] byteTable = {
        // these compare numeric bytes values
        // threshold, divisor, minIntegerDigits,
        // output units, long output units
        new Conversion(     0L,           1L, NO_MINIMUM, "Bytes", "Bytes"),
        new Conversion(     1L * K,       1L * K, 1, "KB",   "KBytes"),
        new Conversion(    10L * K,       1L * K, 2, "KB",   "KBytes"),
        new Conversion(   100L * K,       1L * K, 3, "KB",   "KBytes"),
        new Conversion(     1L * M,       1L * M, 1, "MB",   "MBytes"),
        new Conversion(    10L * M,       1L * M, 2, "MB",   "MBytes"),
        new Conversion(   100L * M,       1L * M, 3, "MB",   "MBytes"),
        new Conversion(     1L * G,       1L * G, 1, "GB",   "GBytes"),
        new Conversion(    10L * G,       1L * G, 2, "GB",   "GBytes"),
        new Conversion(   100L * G,       1L * G, 3, "GB",   "GBytes"),
        new Conversion(     1L * T,       1L * T, 1, "TB",   "TBytes"),
        new Conversion(    10L * T,       1L * T, 2, "TB",   "TBytes"),
        new Conversion(   100L * T,       1L * T, 3, "TB",   "TBytes"),
        new Conversion(     1L * P,       1L * P, 1, "PB",   "PBytes"),
        new Conversion(    10L * P,       1L * P, 2, "PB",   "PBytes"),
        new Conversion(   100L * P,       1L * P, 3, "PB",   "PBytes"),
    };
    /**
     * The empty units in the first row make this the table chosen when input-units is empty, which
     * is its default in expand.
     */
    private Conversion[] numberTable = {
        // These compare non-byte-oriented numbers which otherwise have
        // basically the same structure as the byte values.
        // threshold, divisor, minIntegerDigits,
        // output units, long output units
        new Conversion(     0L,           1L,           NO_MINIMUM, "",      ""),
        new Conversion(     1L * k,       1L * k, 1, "k",     "thousand"),
        new Conversion(    10L * k,       1L * k, 2, "k",     "thousand"),
        new Conversion(   100L * k,       1L * k, 3, "k",     "thousand"),
        new Conversion(     1L * m,       1L * m, 1, "m",     "million"),
        new Conversion(    10L * m,       1L * m, 2, "m",     "million"),
        new Conversion(   100L * m,       1L * m, 3, "m",     "million"),
        new Conversion(     1L * g,       1L * g, 1, "b",     "billion"),
        new Conversion(    10L * g,       1L * g, 2, "b",     "billion"),
        new Conversion(   100L * g,       1L * g, 3, "b",     "billion"),
        new Conversion(     1L * t,       1L * t, 1, "t",     "trillion"),
        new Conversion(    10L * t,       1L * t, 2, "t",     "trillion"),
        new Conversion(   100L * t,       1L * t, 3, "t",     "trillion"),
        new Conversion(     1L * quad,    1L * quad, 1, "quad",  "quadrillion"),
        new Conversion(    10L * quad,    1L * quad, 2, "quad",  "quadrillion"),
        new Conversion(   100L * quad,    1L * quad, 3, "quad",  "quadrillion"),
    };

    /**
     * Units compare case-insensitively against both the short and long names, so "kb" and "kbytes"
     * both match.
     */
    private static boolean tableMatches(Conversion[] table, String outputUnits) {
        for (int i = 0; i < table.length; ++i) {
            Conversion conv = table[i];
            if (outputUnits.equalsIgnoreCase(conv.outputUnitsShort) ||
                outputUnits.equalsIgnoreCase(conv.outputUnitsLong)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The byte table is tried first, so units named in both tables would resolve to bytes.
     */
    private Conversion[] findTable(String inputUnits) throws NoSuchConversionException {
        if (tableMatches(byteTable, inputUnits)) {
            return byteTable;
        }
        if (tableMatches(numberTable, inputUnits)) {
            return numberTable;
        }
        throw new NoSuchConversionException(this,
                                           "There is no conversion table " +
                                           "for input-units '" +
                                           inputUnits + "'");
    }

    // Given a value in a particular units, find the conversion table and
    // return the base-units value (that is, the non-scaled value).
    //
    private long normalize(double value, String inputUnits)
        throws NoSuchConversionException {

        Conversion[] table = findTable(inputUnits);
        for (int i = 0; i < table.length; ++i) {
            Conversion conv = table[i];
            if (inputUnits.equalsIgnoreCase(conv.outputUnitsShort) ||
                inputUnits.equalsIgnoreCase(conv.outputUnitsLong)) {
                // Uses the first row with these units, which carries the unit's divisor; 1.5 "KB"
                // gives 1536. The cast truncates toward zero and clamps values past the long
                // range.
                return (long)(value * conv.divisor);
            }
        }
        return (long)value;   // Really shouldn't get here
    }

    // Given some byte count and an input field  name and an optional
    // output unit field name, find the Conversion that gives the
    // maximum number of digits to the left of the decimal point, but
    // honors the specified output units.
    //
    private Conversion findConversion(long value, String inputUnits, String outputUnits)
        throws NoSuchConversionException {

        Conversion[] table = findTable(inputUnits);
        // Scans from the largest threshold down, so the first hit is the biggest unit the value
        // reaches. A negative value reaches no row, so with no output-units it ends in the
        // exception below.
        for (int i = (table.length - 1); i >= 0 ; --i) {
            Conversion conv = table[i];
            if ((null == outputUnits ||
                 (outputUnits.equalsIgnoreCase(conv.outputUnitsShort) ||
                  outputUnits.equalsIgnoreCase(conv.outputUnitsLong))) &&
                value >= conv.threshold) {
                return conv;
            }
        }

        // No conversion was above its threshold for the value.
        // Take the first conversion that matches the output-units instead.
        //
        if (null != outputUnits) {
            // For 500 bytes asked in MB this returns the 1 MB row, which prints 0.00 at three
            // significant digits.
            for (int i = 0; i < table.length; ++i) {
                Conversion conv = table[i];
                if (outputUnits.equalsIgnoreCase(conv.outputUnitsShort) ||
                    outputUnits.equalsIgnoreCase(conv.outputUnitsLong)) {
                    return conv;
                }
            }
        }

        // Still didn't find a good match. Give up.
        throw new NoSuchConversionException(this,
                                            "There is no conversion for " +
                                            "output-units '" +
                                            outputUnits + "'");
    }

    /**
     * A format pattern, when given, overrides significant digits and table minimums. Otherwise
     * digitsDiff = minIntegerDigits - significantDigits sets the fraction digits, using the
     * default locale's separators.
     */
    private static NumberFormat buildFormat(Conversion conversion,
                                            int           significantDigits,
                                            String        formatPattern) {

        if (null != formatPattern) {
            return (new DecimalFormat(formatPattern));
        }
        NumberFormat numFormat;
        int digitsDiff = conversion.minIntegerDigits - significantDigits;

        numFormat = NumberFormat.getNumberInstance();
        // The cases to worry about:

        // This handles the case where there is no minimum number of
        // integer digits, the case for bytes < 1024.
        if (0 == conversion.minIntegerDigits) {
            // No minimum digits and no fraction digits.
            numFormat.setMaximumFractionDigits(0);
        }
        // This handles the case where there are no fraction digits.
        // Even if we don't know what the minimum value is, it is at least
        // the number of digits we will display. Prepend 0's/blanks as needed.
        else if (0 == digitsDiff) {
            // Digits before the point already meet significantDigits, so the value is rounded to a
            // whole number, e.g. 123,456 at three digits shows 123.
            numFormat.setMaximumFractionDigits(0);
            numFormat.setMinimumIntegerDigits(significantDigits);
        }
        // Similar to the case above. The given number of integer digits
        // already implies that we have too many significant digits.
        else if (0 < digitsDiff) {
            // Also reached by the fallback row in expand, whose Integer.MAX_VALUE minimum always
            // makes digitsDiff positive, so the value prints as a whole number.
            numFormat.setMaximumFractionDigits(0);
            numFormat.setMinimumIntegerDigits(significantDigits);
        }
        else {
            // The remaining cases are handled by forcing the integer part
            // to a minimum size. This way, 1.3k and 21.3k give the same
            // length numbers.
            numFormat.setMinimumFractionDigits(- digitsDiff);
            // With three significant digits, 1,300 in the 1k row gives 1.30 and 21,300 in the 10k
            // row gives 21.3.
            numFormat.setMaximumFractionDigits(- digitsDiff);
            numFormat.setMinimumIntegerDigits(conversion.minIntegerDigits);

        }
        return numFormat;
    }

    private void writeOutputSeparator(String outputSeparator,
                                      String outputUnits,
                                      Writer o) throws IOException {

        // If no separator, use a non-breaking space by default if the
        // units string is longer than just 1 character. One character
        // is likely a suffix to the number itself (i.e., 'k' or 't').
        if (null == outputSeparator) {
            if (null != outputUnits && 1 < outputUnits.length()) {
                outputSeparator = "&nbsp;";
            }
            else {
                outputSeparator = "";
            }
        }
        // An explicit separator is written even when the units are empty, as they are for plain
        // numbers below 1,000.
        o.write(outputSeparator);
        o.write(outputUnits);
    }

    /**
     * Only null, empty, "no", "off" and "0" (any case) are false; any other text, "false"
     * included, counts as true.
     */
    private static boolean strAsBoolean(String value) {

        if (null == value) {
            return false;
        }
        if (0 == value.length()) {
            return false;
        }
        if (value.equalsIgnoreCase("no") ||
            value.equalsIgnoreCase("off") ||
            value.equalsIgnoreCase("0")) {
            return false;
        }
        return true;
    }

    public void expand(Parser parser, NestedPairs pairs, Writer o, Credentials c)
        throws IOException {

        String inputStr = pairs.getNoRecursion("input", "");
        String inputUnits = pairs.getNoRecursion("input-units", "");
        String significantDigitsStr = pairs.getNoRecursion("significant-digits", "3");
        String outputUnits = pairs.getNoRecursion("output-units");
        String hideOutputUnits = pairs.getNoRecursion("hide-output-units");
        String outputSeparatorStr = pairs.getNoRecursion("output-separator");
        String verboseStr = pairs.getNoRecursion("verbose");
        String debugStr = pairs.getNoRecursion("debug");
        String formatPattern = pairs.getNoRecursion("format");

        if (null == inputStr || 0 >= inputStr.length()) {  // error
            o.write("<!-- The convert macro requires an input parameter. -->");
            return;
        }

        double inputDbl;
        int significantDigits;

        // Get the input value as a double
        try {
            // Double.valueOf also accepts forms such as "1e6", "NaN" and "Infinity"; unparsable
            // input is echoed unchanged after an HTML comment.
            inputDbl = (Double.valueOf(inputStr)).doubleValue();
        } catch (NumberFormatException e) {
            o.write("<!-- Can't convert input '" + inputStr + "' to a number." +
                    " -->");
            o.write(inputStr);
            return;
        }

        // Not specified significantDigits or invalid value defaults to 3
        try {
            significantDigits = (Integer.valueOf(significantDigitsStr)).intValue();
        }
        catch (Exception e) {
            significantDigits = 3;
            o.write("<!-- Can't convert significant-digits '" +
                    significantDigitsStr +
                    "' to integer" +
                    "; using " + significantDigits + " instead. -->");
        }

        // Zero or negative counts become 1; the note is written before the number.
        if (0 >= significantDigits) {
            significantDigits = 1;
            o.write("<!-- The significant-digits '" +
                    significantDigitsStr +
                    "' must be positive" +
                    "; using " + significantDigits + " instead. -->");
        }

        long inputLong;
        Conversion conversion;

        try {
            // Normalizing first lets input in one unit convert to another, e.g. 2048 with
            // input-units KB gives "2.00&nbsp;MB". Output-units must come from the same table as
            // input-units.
            inputLong = normalize(inputDbl, inputUnits);
            conversion = findConversion(inputLong, inputUnits, outputUnits);
        }
        catch (NoSuchConversionException e) {
            // didn't find a good conversion but allow the process
            // to continue without crashing
            o.write("<!-- " + e.getMessage() + " -->");
            // use the simple case: just what they gave us
            inputLong = (long)inputDbl;
            // Fallback row: divisor 1 prints the truncated input as a whole number, labelled
            // "???".
            conversion = new Conversion(0L,  // threshold
                                        1L,  // divisor
                                        Integer.MAX_VALUE, // min int digits
                                        "???", "???");
        }

        NumberFormat numFormat =
            buildFormat(conversion, significantDigits, formatPattern);

        if (null != debugStr && 0 < debugStr.length()) {
            o.write("<!-- " +
                    inputDbl + ' ' + inputUnits +
                    " -->");
        }

        // Division is in double so fractions survive; inputLong itself was already truncated to
        // whole base units.
        o.write(numFormat.format(((double)inputLong)/conversion.divisor));
        if (!strAsBoolean(hideOutputUnits)) {
            String tmpOutputUnits;
            if (strAsBoolean(verboseStr)) {
                tmpOutputUnits = conversion.outputUnitsLong;
            } else {
                tmpOutputUnits = conversion.outputUnitsShort;
            }
            writeOutputSeparator(outputSeparatorStr, tmpOutputUnits, o);
        }
    }
}
