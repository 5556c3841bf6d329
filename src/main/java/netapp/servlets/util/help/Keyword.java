/*
 * Holds a query word and its normalized form, used to locate keyword files; main runs an all-words
 * search from the command line.
 */
package netapp.servlets.util.help;

import java.util.Enumeration;
import java.util.Vector;

/*
 A search keyword and its normalized
 (lowercase, letters and digits only) form.
*/

public class	Keyword
{
	private	String				_keyword;
	private String				_prettyKeyword;
	
	Keyword(String keyword)
	{
		_keyword 	= keyword;
		_prettyKeyword 	= prettyKeyword(_keyword);
	}
	
	String getKeyword()
	{
		return _keyword;
	}

	String getPretty()
	{
		return _prettyKeyword;
	}
	
	/**
	 * Lowercases, then keeps only letters and digits, so "Vol-Name 2" becomes "volname2".
	 */
	static String prettyKeyword(String keyword)
	{
		StringBuffer		buf;
		String				tmpStr;
		char				c;
		
		buf = new StringBuffer();
		// For each letter in the word
		tmpStr = keyword.toLowerCase();
		for ( int i = 0; i < tmpStr.length(); i++)
		{
			c = tmpStr.charAt(i);
			if (Character.isLetterOrDigit(c)) buf.append(c);
		}
		return buf.toString();
	}

	public static void main(String args[])
	{
		Vector			dict;
		Resource		dummy;

		// args[0] is the keyword directory and args[1] the space-separated query.
		dict = (new Search(args[0])).byKeywords(args[1], true);
		for (Enumeration e = dict.elements(); e.hasMoreElements(); )
		{
			dummy = (Resource)e.nextElement();
			System.out.println(dummy);
		}
	}
}
