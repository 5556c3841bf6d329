/*
 * Keeps string name/value pairs in a Hashtable. The pairs are filled from an ampersand-separated
 * query string whose values are decoded from '+' and %XX escapes. They are written back as
 * name=value pairs joined by '&', with values optionally converted to UTF-8 and URL-encoded.
 * Hashtable order decides output order, and a repeated name keeps its last value.
 */
package netapp.util;

import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class Pairs {
    protected Hashtable table = new Hashtable();

    // Constructors
    public Pairs() {
	this(null);
    }

    public Pairs(String cgiString) {
        if (cgiString != null)
            addCGIEncodedValues(cgiString);
    }

    // Public methods

    public void addCGIEncodedValues(String string) {
        // Empty segments, like the one in "a&&b", are skipped; in "a=b=c" only "b" becomes the
        // value, and a segment with no '=' gets an empty value.
        StringTokenizer t1 = new StringTokenizer(string, "&");
        while (t1.hasMoreTokens()) {
            String tok = t1.nextToken();	
            StringTokenizer t2 = new StringTokenizer(tok, "=");

            String nameStr = (t2.hasMoreTokens() ? t2.nextToken() : null);
            if (nameStr == null)
                continue;
            String encodedValue = (t2.hasMoreTokens() ? t2.nextToken() : "");
            set(nameStr, decodeCGI(encodedValue));
        }
    }

    public void set(String name, String value) {
	table.put(name, value);
    }

    public String get(String name) {
	return (String) table.get(name);
    }

    public Enumeration getNames() { 
	return table.keys(); 
    }

    public Enumeration getNames(String substr) { 
        return getNamesVector(substr).elements();
    }

    public SortableVector getNamesVector() { 
        return getNamesVector("");
    }

    /**
     * Matches names that start with substr, so "" matches every name.
     */
    public SortableVector getNamesVector(String substr) { 
	SortableVector v = new SortableVector();
	Enumeration e = table.keys(); 
	while (e.hasMoreElements()) {
            String s = (String) e.nextElement();
            if (s.startsWith(substr))
                v.addElement(s);
        }
        return v;
    }

    public void remove(String elt) { table.remove(elt); }
    private void remove(Object elt) { table.remove(elt); }

    public String toEncodedString() {
        return toCgiString(true, false); // default to UTF-8 off
    }
    public String toEncodedString(boolean utf8) {
        return toCgiString(true, utf8);
    }

    public String toDecodedString() {
        return toCgiString(false);
    }

    public String toCgiString(boolean encode) {
        return toCgiString(encode, false);
    }

    public String toCgiString(boolean encode, boolean utf8) {
        String result = "";
        Enumeration keys = table.keys();
        boolean first = true;
        
        while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            String value = (String)table.get(key);
            // Only values are converted and encoded; names are written unchanged.
            if (utf8)
                value=UTF8.UnicodetoUTF8(value);
            if (encode)
                value = URLEncoder.encode(value);
            if (first) {
                result = key + "=" + value;
                first = false;
            }
            else
                result += "&" + key + "=" + value;
        }

        return result;
    }

    private String decodeCGI(String s) {
	StringBuffer new_s = new StringBuffer();
	int pos = 0;
	int nb_pc;

	// '+' becomes a space before escapes are read, so "%2B" still yields a literal '+'.
	s = s.replace('+', ' ');
	nb_pc = s.length();
	while (pos < nb_pc) {
	    char c;
	    c = s.charAt(pos++);
	    // A '%' with fewer than two characters after it is copied as is, so "x%4" stays "x%4".
	    if (c != '%' || pos + 1 >= nb_pc) {
		new_s.append(c);
	    } else {
		char hi = s.charAt(pos++);
		char lo = s.charAt(pos++);
		int a,b;

		a = hexval(hi);
		b = hexval(lo);

		// A bad hex digit counts as 0, so "%4G" decodes to 0x40, '@'.
		if (a < 0) {
		    System.err.println("Bad hex char: " + hi);
		    a = 0;
		}
		if (b < 0) {
		    System.err.println("Bad hex char: " + lo);
		    b = 0;
		}
		// Each escape yields one char from its byte value, e.g. "%41" gives 4<<4|1 = 65, 'A';
		// multi-byte sequences are not joined.
		new_s.append((char)((a << 4) | b));
	    }
	}
	return new_s.toString();
    }

    public String toString() {
        return toCgiString(true);
    }

    /**
     * Returns the digit's value 0-15 in either letter case, or -1.
     */
    private int hexval(char a) {
	String hex = "0123456789abcdef";
	String HEX = "0123456789ABCDEF";
	int i;

	i = hex.indexOf(a);
	if (i >= 0) return i;
	i = HEX.indexOf(a);
	if (i >= 0) return i;
	return -1;
    }
}
