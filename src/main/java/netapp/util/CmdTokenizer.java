package netapp.util;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Splits a console command line into words as the filer's shell does:
 * on white space, with a "double-quoted" or 'single-quoted' string taken
 * as one word (a quote of the other kind inside it is a plain character,
 * as Utilities.quotize writes them).
 */
public class CmdTokenizer extends StringTokenizer {
    private Vector words = new Vector();
    private int next = 0;

    public CmdTokenizer(String line) {
	super(line);
	int i = 0, n = line.length();
	while (i < n) {
	    while (i < n && Character.isWhitespace(line.charAt(i)))
		i++;
	    if (i >= n)
		break;
	    StringBuffer word = new StringBuffer();
	    char quote = 0;
	    for (; i < n; i++) {
		char c = line.charAt(i);
		if (quote == 0 && (c == '"' || c == '\''))
		    quote = c;
		else if (c == quote)
		    quote = 0;
		else if (quote == 0 && Character.isWhitespace(c))
		    break;
		else
		    word.append(c);
	    }
	    words.addElement(word.toString());
	}
    }

    public boolean hasMoreTokens() {
	return next < words.size();
    }

    public String nextToken() {
	if (next >= words.size())
	    throw new NoSuchElementException();
	return (String) words.elementAt(next++);
    }

    public boolean hasMoreElements() {
	return hasMoreTokens();
    }

    public Object nextElement() {
	return nextToken();
    }

    public int countTokens() {
	return words.size() - next;
    }
}
