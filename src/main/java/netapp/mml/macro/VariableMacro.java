/*
 * Implements the variable macro: parse turns a reference, given either as a string read through a
 * Tokenizer or as a char range scanned directly, into entries in the macro's NestedPairs (name,
 * subscript, separator, iterop, operation, operands, numbered patterns, format). expand later
 * reads those entries back, picks one of four lookups depending on whether a subscript and an
 * iterop are present, and passes the result through transformValue. It then either writes the
 * value or stores it in the enclosing scope under the expanded "result" name. The lookup and
 * rendering helpers share the parser and pairs through the two fields that expand assigns at its
 * start, so they only work after expand has set them. Iterated lookups gather names by prefix and
 * can slice them by subscript. They render the names as keys, values, key=value pairs or a count,
 * applying a printf-style format to each item when one is given.
 */
package netapp.mml.macro;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

import netapp.mml.Macro;
import netapp.mml.MacroTable;
import netapp.mml.Parser;
import netapp.mml.StringParser;
import netapp.mml.Tokenizer;
import netapp.util.Credentials;
import netapp.util.NestedPairs;
import netapp.util.Pairs;
import netapp.util.SortableVector;

/**
 * VariableMacro expands $(...) variable references: plain, subscripted
 * and iterated lookups, optionally followed by an operation such as
 * arithmetic, a default value, a pattern selection or a format.
 */
public class VariableMacro extends Macro {
    /**
     * Parser of the current expand call; the rendering helpers hand it to FormatMacro.doPrintf and
     * transformValue uses it to expand operands.
     */
    private Parser	m_parser;
    /**
     * Pairs of the current expand call, read by every lookup and rendering helper; each expand
     * overwrites it, so the helpers see whichever call set it last.
     */
    private NestedPairs	m_pairs;

    public VariableMacro() {
	super("variable", false);
    }

    /*
     * set the variable in the nearest enclosing pairs that already
     * define it, otherwise in the given pairs
     */
    static public void setVariable(Pairs pairs, String name, String value) {
	// Kept so the variable falls back to the caller's own pairs when no level of the chain already
	// holds the name.
	Pairs startPairs = pairs;

	while (true) {
	    // A plain Pairs ends the walk: it is used only if get finds the name there, otherwise the
	    // start pairs are used.
	    if (!(pairs instanceof NestedPairs)) {
		if (null == pairs.get(name)) {
		    pairs = startPairs;
		}
		break;
	    }
	    NestedPairs npairs = (NestedPairs)pairs;
	    
	    // getNoRecursion checks this level alone, so the nearest level holding the name wins; e.g.
	    // if only the grandparent defines x, x is overwritten there and not shadowed in the child.
	    if (null != npairs.getNoRecursion(name)) {
		break;
	    }
	    // Reached the top without a match, so a new variable goes into the starting pairs.
	    if (null == npairs.parent()) {
		pairs = startPairs;
		break;
	    }
	    pairs = npairs.parent();
	}
	pairs.set(name, value);
    }
    
    /*
     * unless iterop ends in "Recurse", names are cut at their first '.'
     * and repeats are dropped - e.g., for { aa.ab.ac ba.aa ba.bb bb.aa },
     * getAllNames("") produces { aa ba bb }
     */
    private String truncateIfNecessary(Vector seen, String name, boolean recurse) {
	if (recurse) {
	    int dot = name.indexOf('.');
	    if (-1 != dot) {
		String head = name.substring(0, dot);
		// A dotted name whose head is already recorded is dropped, while a name without a dot is
		// recorded but not checked; sorting beforehand puts a bare name such as aa ahead of its
		// dotted children such as aa.ab.
		if (seen.contains(head)) {
		    return null;
		}
		name = head;
	    }
	    seen.addElement(name);
	}
	return name;
    }
    
    /**
     * Collects the names under prefix, sorted and with the prefix stripped, and cuts them to their
     * first segment unless iterop ends in Recurse.
     */
    private Vector getAllNames(String prefix) {
	SortableVector	namesVector = m_pairs.getNamesVector(prefix);
	Vector names = new Vector();
	String iterop = m_pairs.getNoRecursion("iterop");
	boolean recurse = true;
	int prefixLength = prefix.length();

	namesVector.sort();
	if (null != iterop && iterop.endsWith("Recurse")) {
	    recurse = false;
	}
	Vector	seen = new Vector();
	for (Enumeration enumeration = namesVector.elements();
	     enumeration.hasMoreElements(); ) {
	    String name = (String)enumeration.nextElement();
	    // A name no longer than the prefix is kept whole instead of being cut down to an empty
	    // string.
	    if (name.length() > prefixLength) {
		name = name.substring(prefixLength);
	    }
	    
	    name = truncateIfNecessary(seen, name, recurse);
	    if (null != name) {
		names.addElement(name);
	    }
	}
	return names;
    }
    
    /**
     * Narrows the vector in place to the element chosen by the subscript: "*" keeps all, a number
     * keeps that index, unparsable text counts as 0, and an index past the end empties it; e.g. {
     * a b c } with "1" gives { b }, with "7" gives { } and with "x" gives { a }.
     */
    private static Vector sliceVector(Vector vector, String element) {
	if (!element.equals("*")) {
	    int ele;
	    try {
		ele = Integer.parseInt(element);
	    }
	    catch (NumberFormatException exc) {
		ele = 0;
	    }
	    if (ele >= vector.size()) {
		vector.removeAllElements();
	    }
	    else {
		Object object = vector.elementAt(ele);
		vector.removeAllElements();
		vector.addElement(object);
	    }
	}
	return vector;
    }
    
    /**
     * Keys are the names themselves, so this gives the same output as the plain name listing.
     */
    private void applyFormatToKeys(String format, String prefix, Vector names, Writer writer, Credentials cred)
	throws IOException
    {
	applyFormatToString(format, prefix, names, writer, cred);
    }
	
    /**
     * Writes the value of each prefix+name and skips names whose value is null; with no format the
     * values are space-separated, otherwise each one is printed through the format as arg1.
     */
    private void applyFormatToValues(String format, String prefix, Vector names, Writer writer, Credentials cred)
	throws IOException
    {
	// arg1 is set on a scope created here, not on m_pairs itself, while the format can still reach
	// the caller's variables through the parent link.
	NestedPairs fmtPairs = new NestedPairs(m_pairs);

	for (int ii = 0; ii < names.size(); ii++) {
	    String value = m_pairs.get(prefix + (String)names.elementAt(ii));
	    if (null != value) {
		if (null == format) {
		    if (0 != ii) {
			writer.write(" ");
		    }
		    writer.write(value);
		}
		else {
		    fmtPairs.set("arg1", value);
		    FormatMacro.doPrintf(m_parser, format, fmtPairs, writer, cred);
		}
	    }
	}
    }
    
    private void applyFormatToKeysAndValues(String format, String prefix, Vector names, Writer writer, Credentials cred)
	throws IOException
    {
	NestedPairs fmtPairs = new NestedPairs(m_pairs);

	for (int ii = 0; ii < names.size(); ii++) {
	    // Missing values default to "" so every name yields an entry; e.g. names { a b } with only
	    // a=1 set give "a=1 b=" when no format is set.
	    String value = m_pairs.get(prefix + (String)names.elementAt(ii), "");
	    if (null == format) {
		if (0 != ii) {
		    writer.write(" ");
		}
		writer.write((String)names.elementAt(ii));
		writer.write("=");
		writer.write(value);
	    }
	    else {
		// The format sees the key as arg1 and the value as arg2.
		fmtPairs.set("arg1", (String)names.elementAt(ii));
		fmtPairs.set("arg2", value);
		FormatMacro.doPrintf(m_parser, format, fmtPairs, writer, cred);
	    }
	}
    }
    
    /**
     * With no format the names are written space-separated; otherwise each one is printed through
     * the format with the name as arg1.
     */
    private void applyFormatToString(String format, String prefix, Vector names, Writer writer, Credentials cred)
	throws IOException
    {
	NestedPairs fmtPairs = new NestedPairs(m_pairs);
	
	for (int ii = 0; ii < names.size(); ii++) {
	    if (null == format) {
		if (0 != ii) {
		    writer.write(" ");
		}
		writer.write((String)names.elementAt(ii));
	    }
	    else {
		fmtPairs.set("arg1", (String)names.elementAt(ii));
		FormatMacro.doPrintf(m_parser, format, fmtPairs, writer, cred);
	    }
	}
    }

    /**
     * Renders the selected names according to iterop; startsWith lets the Recurse variants share
     * the plain renderers, and an iterop matching none of the four prefixes gives an empty string.
     */
    private String applyFormat(String prefix, Vector names, Credentials cred)
	throws IOException
    {
	String format = m_pairs.getNoRecursion("format");
	String iterop = m_pairs.getNoRecursion("iterop");
	StringWriter writer = new StringWriter();
	
	if (null == iterop) {
	    applyFormatToString(format, prefix, names, writer, cred);
	}
	else if (iterop.startsWith("keyvalues")) {
	    applyFormatToKeysAndValues(format, prefix, names, writer, cred);
	}
	else if (iterop.startsWith("keys")) {
	    applyFormatToKeys(format, prefix, names, writer, cred);
	}
	else if (iterop.startsWith("values")) {
	    applyFormatToValues(format, prefix, names, writer, cred);
	}
	else if (iterop.startsWith("count")) {
	    // count ignores any format and writes only how many names were selected, e.g. 3 for { aa
	    // ba bb }.
	    writer.write((new Integer(names.size())).toString());
	}
	writer.flush();
	return writer.toString();
    }
	    
    /**
     * Lists all names under prefix and slices them down to the subscripted one before rendering.
     */
    private String getSubscriptedIteratedValue(String prefix, String select, Credentials cred)
	throws IOException
    {
	return applyFormat(prefix, sliceVector(getAllNames(prefix), select), cred);
    }
    
    /**
     * Renders every name under prefix, with no slicing.
     */
    private String getIteratedValue(String prefix, Credentials cred)
	throws IOException
    {
	return applyFormat(prefix, getAllNames(prefix), cred);
    }

    /**
     * Splits the variable's value into pieces and selects one by subscript; a null or empty value
     * gives an empty string.
     */
    private String getSubscriptedValue(String name, String select, String separator, Credentials cred)
	throws IOException
    {
	String value = getValue(name);

	if (null != value && 0 < value.length()) {
	    Vector names = new Vector();
	    StringParser parser = new StringParser(value);

	    // Each advanceTo call reads one piece up to the separator, and nextChar then steps over
	    // the separator character, until the input runs out.
	    while (-1 != parser.peekChar()) {
		names.addElement(parser.advanceTo(separator));
		parser.nextChar();
	    }
	    // With no iterop in play, applyFormat renders the selected pieces as plain text or through
	    // the format; e.g. value "x,y,z" with separator "," and subscript "2" gives "z".
	    return applyFormat(name, sliceVector(names, select), cred);
	}
	return "";
    }
    
    private String getValue(String name) {
	return m_pairs.get(name);
    }
    
    /*
     * look up the value (plain, subscripted and/or iterated), transform it,
     * then either store it in "result" or write it out
     */
    public void expand(Parser parser,
		       NestedPairs pairs,
		       Writer writer,
		       Credentials cred)
	 throws IOException
    {
	String	value = null;

	m_parser = parser;
	m_pairs = pairs;

	// Without a name entry there is nothing to look up, so nothing is written or stored.
	String name = m_pairs.getNoRecursion("name");
	if (null == name) {
	    return;
	}
	// The name may itself contain macros, so it is expanded before the lookup.
	name = m_parser.expandToString(name, pairs, cred);
	
	String subscript = m_pairs.getNoRecursion("subscript");
	// Any whitespace character separates pieces when the subscript named no separator.
	String separator = m_pairs.getNoRecursion("separator", " \t\r\n");
	String iterop = m_pairs.getNoRecursion("iterop");
	// Chooses plain, iterated (iterop only), subscripted (subscript only) or both; e.g. list*[0]
	// has both and yields the first name under list.
	if (null == subscript) {
	    if (null == iterop) {
		/*
		 * Optimize access to "contents" when possible. This
		 * optimization should only be applied when the requested
		 * value is coming from contents.
		 */
		if (name.equals("contents")
		    && parser.m_contentsBuf != null
		    && parser.m_contentsEnd != -1
		    && (parser.m_contentsEnd - parser.m_contentsBegin) > 0) {
		    // Takes the text straight from the parser's buffer range instead of the pairs, only
		    // when that range is set and non-empty.
		    value = new String(parser.m_contentsBuf, parser.m_contentsBegin,
				       parser.m_contentsEnd - parser.m_contentsBegin);
		} else {
		    value = getValue(name);
		}
	    }
	    else {
		value = getIteratedValue(name, cred);
	    }
	}
	else {
	    if (null == iterop) {
		value = getSubscriptedValue(name, subscript, separator, cred);
	    }
	    else {
		value = getSubscriptedIteratedValue(name, subscript, cred);
	    }
	}
	// transformValue never returns null, so both branches below receive a string.
	value = transformValue(name, value, writer, cred);
	String result = m_pairs.getNoRecursion("result");
	// A non-empty result name stores the value instead of writing it, in the parent scope rather
	// than this macro's own pairs, and there setVariable looks for an existing definition first.
	if (null != result && 0 < result.length()) {
	    result = m_parser.expandToString(result, m_pairs, cred);
	    setVariable(m_pairs.parent(), result, value);
	}
	else {
	    writer.write(value);
	}
    }

    /*
     * apply "operation" to the value: div, mul, add, sub (or their
     * :=/ :=* :=+ :=- forms), :- (default), :+ (alternate),
     * := (pattern selection) and :? (yes/no choice)
     */
    public String transformValue(String name,
				 String value,
				 Writer writer,
				 Credentials cred)
	 throws IOException
    {
	String operation = m_pairs.getNoRecursion("operation");
	String operand = m_pairs.getNoRecursion("operand");
	double op1Double=0.0, op2Double=0.0;
	int op1Int=0, op2Int=0;
	
	// Without an operation the value passes through unchanged, except that null becomes an empty
	// string; :~ is not handled here and also passes through.
	if (null != operation) {
	    try {
		// An unparsable side stays 0, so adding 1 to "abc" gives "1".
		op1Double = (new Double(value)).doubleValue();
	    }
	    catch (Exception exc) {
	    }
	    
	    try {
		op1Int = (new Integer(value)).intValue();
	    }
	    catch (Exception exc) {
	    }
	    
	    if (null != operand) {
		operand = m_parser.expandToString(operand, m_pairs, cred);
		
		try {
		    op2Double = (new Double(operand)).doubleValue();
		}
		catch (Exception exc) {
		}
		
		try {
		    op2Int = (new Integer(operand)).intValue();
		}
		catch (Exception exc) {
		}
	    }
	    // decimal arithmetic when either side is a decimal number
	    boolean decimal = (null != operand && 0 < operand.indexOf(".")) || (null != value && 0 < value.indexOf("."));
	    // A '.' counts only after the first character, so ".5" takes the integer path and parses
	    // to 0; e.g. 7 div 2 gives "3", but 7.0 div 2 gives "3.5".
	    if (operation.equals(":=/") || operation.equals("div")) {
		if (decimal) {
		    // A zero divisor leaves the first operand unchanged, so 7 div 0 gives "7".
		    if (0 != op2Double) {
			op1Double /= op2Double;
		    }
		    value = (new Double(op1Double)).toString();
		}
		else {
		    if (0 != op2Int) {
			op1Int /= op2Int;
		    }
		    value = (new Integer(op1Int)).toString();
		}
	    }
	    else if (operation.equals(":=*") || operation.equals("mul")) {
		if (decimal) {
		    value = (new Double(op1Double * op2Double)).toString();
		}
		else {
		    // Integer results wrap on overflow, as Java int arithmetic does.
		    value = (new Integer(op1Int * op2Int)).toString();
		}
	    }
	    else if (operation.equals(":=+") || operation.equals("add")) {
		if (decimal) {
		    value = (new Double(op1Double + op2Double)).toString();
		}
		else {
		    	value = (new Integer(op1Int + op2Int)).toString();
		}
	    }
	    else if (operation.equals(":=-") || operation.equals("sub")) {
		if (decimal) {
		    value = (new Double(op1Double - op2Double)).toString();
		}
		else {
		    	value = (new Integer(op1Int - op2Int)).toString();
		}
	    }
	    else if (operation.equals(":-")) {
		// :- substitutes the expanded operand only when the value is null or empty.
		if (null == value || 0 == value.length()) {
		    value = m_parser.expandToString(operand, m_pairs, cred);
		}
	    }
	    else if (operation.equals(":+")) {
		// :+ is the reverse: an empty value stays empty and a non-empty one is replaced by the
		// expanded operand.
		if (null == value || 0 == value.length()) {
		    	value = ""; 
		}
		else {
		    	value = m_parser.expandToString(operand, m_pairs, cred);
		}
	    }
	    else if (operation.equals(":=")) {
		// Tries pattern1, pattern2 and so on until one is missing; the first pattern that is empty
		// or equals the original value selects its operand, and no match gives ""; e.g. with
		// patterns a, b, "" and operands 1, 2, 3, value b gives "2" and value z gives "3".
		String	origValue = value;
		int 	ii = 1;
		
		value = "";
		for (;;) {
		    String pattern = m_pairs.getNoRecursion("pattern" + Integer.toString(ii));
		    if (null == pattern) {
			break;
		    }
		    // Patterns are expanded before the comparison, but the looked-up value is compared as
		    // it stands.
		    pattern = m_parser.expandToString(pattern, m_pairs, cred);
		    operand = m_pairs.getNoRecursion("operand" + Integer.toString(ii));
		    if (0 == pattern.length()
			|| (null != origValue && pattern.equals(origValue))) 
			{
			    value = m_parser.expandToString(operand, m_pairs, cred);
			    break;
			}
		    ii++;
		}
	    }
	    else if (operation.equals(":?")) {
		String yesOperand = m_pairs.getNoRecursion("yes-operand");
		String noOperand = m_pairs.getNoRecursion("no-operand");
		
		// :? picks no-operand for a null or empty value and yes-operand otherwise.
		if (null == value || 0 == value.length()) {
		    value = m_parser.expandToString(noOperand, m_pairs, cred);
		}
		else {
		    value = m_parser.expandToString(yesOperand, m_pairs, cred);
		}
	    }
	}
	if (null == value) {
	    value = "";
	}
	return value;
    }

    public static void parseStringForSubscript(Parser parser,
					       String name,
					       NestedPairs pairs,
					       Credentials cred)
    {
	/*
	 * "name[subscript]" is split into name and expanded subscript;
	 * a leading non-digit in the subscript is taken as the separator
	 */
	int subBeginPos = name.lastIndexOf('[');
	// Only a trailing bracket pair counts, taken from the last '['; e.g. "list[,2]" sets name
	// "list", separator "," and subscript "2", while "list[2]" leaves separator unset so the
	// default applies.
	if (name.endsWith("]") && -1 != subBeginPos) {
	    pairs.set("name", name.substring(0, subBeginPos));

	    String subscript = name.substring(subBeginPos + 1, name.length() - 1);
	    // Expanded before its first character is checked, so the subscript may itself contain
	    // macros.
	    subscript = parser.expandToString(subscript, pairs, cred);
	    if (0 < subscript.length() && "0123456789".indexOf(subscript.charAt(0)) < 0) {
		pairs.set("separator", subscript.substring(0, 1));
		subscript = subscript.substring(1);
	    }
	    pairs.set("subscript", subscript);
	}
    }
    
    /**
     * The name is read first and then any operation; the iterator suffix is stripped last, after
     * any subscript has been removed from the name.
     */
    public static void parseString(Parser parser,
				   String string,
				   NestedPairs pairs,
				   MacroTable table,
				   Credentials cred)
    {
	Tokenizer tokenizer = new Tokenizer(string, table);
	String name = tokenizer.advanceToEndOfVariable(":");
	String operation = "";
	
	pairs.set("name", name);
	parseStringForSubscript(parser, name, pairs, cred);
	
	switch (tokenizer.peekChar()) {
	case ':':
	    // The operation is the ':' plus one character, plus a third when that is one of * / - +,
	    // giving forms such as :- and :=+.
	    operation += (char)tokenizer.nextChar();
	    operation += (char)tokenizer.nextChar();
	    if (0 <= "*/-+".indexOf(tokenizer.peekChar())) {
		operation += (char)tokenizer.nextChar();
	    }
	    pairs.set("operation", operation);
	    if (operation.equals(":?")) {
		// For :? the text up to the next ':' is the yes-operand and whatever follows that ':' is
		// the no-operand, e.g. "x:?on:off".
		pairs.set("yes-operand", tokenizer.advanceToEndOfVariable(":"));
		if (':' == tokenizer.peekChar()) {
		    tokenizer.nextChar();
		    pairs.set("no-operand", tokenizer.advanceToEndOfVariable());
		}
	    }
	    else if (operation.equals(":=")) {
		int ii = 1;

	        // Reads "pattern?operand" items separated by ':'; e.g. "x:=a?1:b?2:?3" sets pattern1 a
	        // and operand1 1, pattern2 b and operand2 2, and an empty pattern3 with operand3 3,
	        // which then matches any value.
	        while (-1 != tokenizer.peekChar()) {
		    String opn = tokenizer.advanceToEndOfVariable("?");

		    if ('?' == tokenizer.peekChar()) {
			pairs.set("pattern" + Integer.toString(ii), opn);

			tokenizer.nextChar();
			opn = tokenizer.advanceToEndOfVariable(":");
			pairs.set("operand" + Integer.toString(ii), opn);
		    }
		    if (':' == tokenizer.peekChar()) {
			tokenizer.nextChar();
		    }
		    ii++;
		}
	    }
	    else if (operation.equals(":~")) {
		// For :~ the rest becomes the format used by the rendering helpers; for any other
		// operation it becomes the single operand.
		pairs.set("format", tokenizer.advanceTo(""));
	    }
	    else {
		pairs.set("operand", tokenizer.advanceTo(""));
	    }
	    break;
	default:	// no operation
	    break;
	}

	name = pairs.get("name");
	// Longer suffixes come first because each shorter one is a tail of a longer one ("+*=*" also
	// ends in "*=*", "=*" and "*"); e.g. "env+*=*" leaves name "env" with keyvaluesRecurse, and
	// "list#" leaves "list" with count.
	if (name.endsWith("+*=*")) {
	    name = name.substring(0, name.length() - 4);
	    pairs.set("iterop", "keyvaluesRecurse");
	}
	else if (name.endsWith("*=*")) {
	    name = name.substring(0, name.length() - 3);
	    pairs.set("iterop", "keyvalues");
	}
	else if (name.endsWith("+=*")) {
	    name = name.substring(0, name.length() - 3);
	    pairs.set("iterop", "valuesRecurse");
	}
	else if (name.endsWith("=*")) {
	    name = name.substring(0, name.length() - 2);
	    pairs.set("iterop", "values");
	}
	else if (name.endsWith("+*")) {
	    name = name.substring(0, name.length() - 2);
	    pairs.set("iterop", "keysRecurse");
	}
	else if (name.endsWith("*")) {
	    name = name.substring(0, name.length() - 1);
	    pairs.set("iterop", "keys");
	}
	else if (name.endsWith("+#")) {
	    name = name.substring(0, name.length() - 2);
	    pairs.set("iterop", "countRecurse");
	}
	else if (name.endsWith("#")) {
	    name = name.substring(0, name.length() - 1);
	    pairs.set("iterop", "count");
	}
	pairs.set("name", name);
    }

    /*
     * parse $(...)
     */
    public void parse(Parser parser,
		      String string,
		      NestedPairs pairs,
		      Credentials cred)
    {
	// Delegates to the text parser, using the parser's macro table.
	parseString(parser, string, pairs, parser.m_table, cred);
    }
    
    public void parse(Parser parser,
		      char buf[],
		      int startpos,
		      int endpos,
		      NestedPairs pairs,
		      Credentials cred)
    {
	// Fills the same entries as parseString from buf[startpos, endpos) in three passes over the
	// characters: operation, subscript, then iterator suffix.
	int ii = startpos;
	int openbracket = -1;
	int nameStartPos = startpos;
	int nameEndPos = endpos;
	int subBeginPos = -1;
	int subEndPos = -1;

	//
	// part 1
	// split off ":op" and its operands; op is two characters,
	// optionally followed by one of '*', '/', '-' or '+'
	//
	for (;ii < endpos; ii++) {
	    // A ':' at the very start or right after '[' is not a split point, so a subscript such as
	    // [:2] can use ':' as its separator.
	    if (':'==buf[ii] && ii > startpos && '['!=buf[ii-1]) {
		nameEndPos = ii;
		ii++;
		break;
	    }
	}
	int opnameStartPos = -1;
	int opnameEndPos = -1;
	// opnameStartPos is the ':' itself; an operation is recorded only when at least one character
	// follows its letter, and an extra * / - + only when more text follows it too.
	if (ii < endpos) {
	    opnameStartPos = ii-1;
	}
	if (++ii < endpos) {
	    opnameEndPos = ii;
	}
	if (ii + 1 < endpos) {
	    switch (buf[ii]) {
	    case '*':
	    case '/':
	    case '-':
	    case '+':
		opnameEndPos = ii+1;
		ii++;
	    }
	}
	// ii now points at the first operand character.
	if (opnameEndPos != -1 && opnameEndPos - opnameStartPos > 0) {
	    pairs.set("operation",
		      new String(buf, opnameStartPos, opnameEndPos - opnameStartPos));
	    
	    if(opnameEndPos - opnameStartPos == 2 &&
	       ':' == buf[opnameStartPos] && '?' == buf[opnameStartPos + 1]) {
	        int ysOpnStartPos = ii;
		int noOpnStartPos = -1;

		// The first ':' splits the yes-operand from the no-operand, an empty part is left unset,
		// and with no ':' the whole rest is the yes-operand.
		for( ; ii < endpos; ii++) {
		  if (':' == buf[ii]) {
		      if (ysOpnStartPos < ii) {
			  pairs.set("yes-operand", new String(buf, ysOpnStartPos,
							      ii - ysOpnStartPos));
		      }

		      noOpnStartPos = ++ii;
		      if (noOpnStartPos < endpos) {
			  pairs.set("no-operand", new String(buf, noOpnStartPos,
							      endpos - noOpnStartPos));
		      }
		      break;
		  }
		}
		if (-1 == noOpnStartPos && ysOpnStartPos < endpos) {
		    pairs.set("yes-operand", new String(buf, ysOpnStartPos,
							endpos - ysOpnStartPos));
		}
	    }
	    else if (opnameEndPos - opnameStartPos == 2 &&
		     ':' == buf[opnameStartPos] && '=' == buf[opnameStartPos + 1]) {
		int patternNumber = 1;
	        int ysOpnStartPos = ii;

		// Each '?' ends a pattern; its operand runs to the next ':' outside {...} groups, so a ':'
		// inside braces does not split, and the next pattern starts after that ':'.
		for( ; ii < endpos; ii++) {
		  if ('?' == buf[ii] && ysOpnStartPos <= ii) {
		      String s = new String(buf, ysOpnStartPos,
					    ii - ysOpnStartPos);
		      pairs.set("pattern" + Integer.toString(patternNumber), s);
		      ii++;
		      int opnStartPos = ii;
		      while (ii < endpos) {
			  if (':' != buf[ii]) {
			      if ('{' == buf[ii]) {
				  ii++;
				  /* skip to the closing, unescaped '}' */
				  for (;ii < endpos
					   && ('}' != buf[ii]
					       || '\\' == buf[ii - 1]); ii++) {
				  }
			      }
			      ii++;
			      continue;
			  }
			  if (opnameStartPos <= ii) {
			      s = new String(buf, opnStartPos,
					     ii - opnStartPos);
			      pairs.set("operand" + Integer.toString(patternNumber), s);
			  }
			  break;
		      }
		      // An operand that runs to the end of the buffer is stored here, since the loop above
		      // stores one only when it reaches a ':'.
		      if (ii == endpos && opnameStartPos <= ii) {
			  s = new String(buf, opnStartPos, ii - opnStartPos);
			  pairs.set("operand" + Integer.toString(patternNumber), s);
		      }
		      // One past the ':'; the outer loop's own increment also lands ii there, on the next
		      // pattern's first character.
		      ysOpnStartPos = ii + 1;
		      patternNumber++;
		  }
		}
	    }
	    else if(opnameEndPos - opnameStartPos == 2 &&
	       ':' == buf[opnameStartPos] && '~' == buf[opnameStartPos + 1]) {
	      // An empty remainder after the operation sets nothing.
	      if (ii < endpos){
		  pairs.set("format", new String(buf, ii, endpos - ii));
	      }
	    }
	    else {
	      if (ii < endpos) {
		  pairs.set("operand", new String(buf, ii, endpos - ii));
	      }
	    }
	}

	//
	// part 2
	// accept subscripted names - i.e., "name[subscript]".
	// a leading non-digit in the subscript is taken as the separator;
	//   default is whitespace.
	//
	for (ii = nameEndPos -1; ii > startpos; ii--) {
	    switch (buf[ii]) {
	    case ']':
		subEndPos = ii;
		continue;
	    case '[':
		if (subEndPos != -1) {
		    nameEndPos = ii;

		    String subscript = parser.expandToString(buf, ii+1, subEndPos,
							     pairs, cred);
		    if (0 < subscript.length() && "0123456789".indexOf(subscript.charAt(0)) < 0) {
			pairs.set("separator",
				  subscript.substring(0, 1));
			subscript = subscript.substring(1);
		    }
		    pairs.set("subscript", subscript);
		}
		break;
	    default:
		continue;
	    }
	    break;
	}
	//
	// part 3
	// push iterator operator
	//
	switch (buf[nameEndPos-1]) {
	case '#':
	    // A lone "#" stays a name, and the "+#" form needs at least one character before the '+'.
	    if (nameEndPos-2 >= nameStartPos){
		if (nameEndPos-3 >= nameStartPos && buf[nameEndPos-2] == '+') {
		    pairs.set("iterop", "countRecurse");
		    nameEndPos-= 2;
		}
		else {
		    pairs.set("iterop", "count");
		    nameEndPos--;
		}
	    }
	    break;
	case '*':
	    // A '*' that stands alone or follows '=' or '+' may end a longer suffix, checked longest
	    // first, and a lone "*" matches none and stays the name; any other '*' is the plain keys
	    // suffix, so "a**" gives name "a*".
	    if(nameEndPos - 2 < nameStartPos
	       || buf[nameEndPos-2] == '=' || buf[nameEndPos-2] == '+') {
		/* longer suffixes: "+*=*", "*=*", "+=*", "=*" and "+*" */
		String iterop = new String(buf, nameStartPos, nameEndPos - nameStartPos);

		if (iterop.endsWith("+*=*")) {
		    pairs.set("iterop", "keyvaluesRecurse");
		    nameEndPos -= 4;
		}
		else if (iterop.endsWith("*=*")) {
		    pairs.set("iterop", "keyvalues");
		    nameEndPos -= 3;
		}
		else if (iterop.endsWith("+=*")) {
		    pairs.set("iterop", "valuesRecurse");
		    nameEndPos -= 3;
		}
		else if (iterop.endsWith("=*")) {
		    pairs.set("iterop", "values");
		    nameEndPos -= 2;
		}
		else if (iterop.endsWith("+*")) {
		    pairs.set("iterop", "keysRecurse");
		    nameEndPos -= 2;
		}
	    }
	    else {
		pairs.set("iterop", "keys");
		nameEndPos--;
	    }
	}

	pairs.set("name", new String(buf, nameStartPos, nameEndPos - nameStartPos));
    }
}
