package netapp.servlets.util.help;

import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import netapp.util.Log;
import netapp.util.SortableVector;
import netapp.util.Sorter;

/*
 Loads keyword files and searches them for a query
*/
public class Search
{
	String _topDir;

	public Search(String wwwroot)
	{
		_topDir = wwwroot;
	}
	
	/**
	 * The file is _topDir plus the two-letter hash of the normalized keyword, so keywords with the
	 * same hash share a file. A missing or unreadable file is logged and gives an empty
	 * Properties.
	 */
	Properties loadKeyword( Keyword keyword )
	{
		// Do a file load into a properties file in memory
		Properties reg = new Properties();
		try {
			String hash = Hash.hash(keyword.getPretty());
			String location = _topDir + 
				java.io.File.separatorChar + hash;
			try (FileInputStream ins = 
					new FileInputStream(location)) {
				reg.load(ins);
			}
		} catch (Exception ex)
		{
			Log.error(ex, "in Properties.loadKeyword");
		}
		return reg;
	}
	
	Hashtable query(String targetKeyword)
	//Returns the list of all resources listed for
	//the string given
	{
		Keyword				keyword;
		String				scoreStr;
		Hashtable			retTab, keywords;
		String				entryKey;
		String				resourceName;
		String				resourceType;
		Resource			dummy;
		int					i;
		
		retTab = new Hashtable();

		keyword = new Keyword(targetKeyword);

		keywords = loadKeyword( keyword);

		// Check if the keyword exists
		if ( keywords.get(keyword.getPretty()) == null)
			return retTab;
		i = 0;
		// Entries must be numbered without gaps; the first missing index ends the scan.
		while (true)
		{
			entryKey = keyword.getPretty() + "." + i;
			resourceName = (String)keywords.get(entryKey);

			// Check if there is no name for this i, break
			if ( resourceName == null )
				break;
			scoreStr = (String)keywords.get(entryKey + ".score");
			resourceType = (String)keywords.get(entryKey +
				".type");
			// Skip entries of an unknown type
			dummy = Resource.createResource(resourceType);
			if (dummy == null) { i++; continue; }
			// A missing or non-numeric score throws NumberFormatException out of query.
			dummy.setScore(Integer.parseInt(scoreStr));
			dummy.setResource(resourceName);

			// Keyed by resource name, so a later entry with the same name replaces the earlier
			// one.
			retTab.put(resourceName, dummy);
			i++;
		}
		return retTab;
	}
	
	static Hashtable intersect(
		Hashtable	tab1,
		Hashtable	tab2)
	// This function returns the entries found in both parameter hashtables,
	// keeping the resource of the first table
	{
		Enumeration	aEnum;
		String		resourceName;
		Resource	src, dest;

		Hashtable retTab = new Hashtable();

		// Kept entries are tab1's Resource objects with tab1's scores.
		aEnum = tab1.keys();
		while (aEnum.hasMoreElements())
		{
			resourceName = (String)aEnum.nextElement();
			dest = (Resource)tab2.get(resourceName);

			// If this key is also in the 2nd table
			// keep it
			if ( dest != null )
			{
				src = (Resource)tab1.get(resourceName);
				int total = src.getScore() + dest.getScore();
				retTab.put(resourceName, src);
			}
		}
		return retTab;
	}
	
	/**
	 * Entries found in both tables keep tab2's Resource object, whose score is overwritten in
	 * place with the sum.
	 */
	static Hashtable union(
		Hashtable	tab1,
		Hashtable	tab2)
	// This function returns the union of the entries found in the two parameter hashtables
	// for the case where an entry exists in both tables the score returned is the sum of
	// the score of each table
	{
		Enumeration	aEnum;
		String		resourceName;
		Resource	src, dest;

		Hashtable retTab = new Hashtable();

		aEnum = tab1.keys();
		while (aEnum.hasMoreElements())
		{
			resourceName = (String)aEnum.nextElement();
			src = (Resource)tab1.get(resourceName);

			retTab.put(resourceName, src);
		}

		aEnum = tab2.keys();
		while (aEnum.hasMoreElements())
		{
			resourceName = (String)aEnum.nextElement();
			src = (Resource)tab2.get(resourceName);

			// If this key was also in the 1st table
			// add the score
			int total = src.getScore();
			dest = (Resource)retTab.get(resourceName);
			if (dest != null) total += dest.getScore();
			src.setScore(total);
			retTab.put(resourceName,src);
		}
		return retTab;
	}

	public Vector byKeywords(String keywords, boolean intersection)
	{
		// Splits on spaces only; a blank query returns an empty vector.
		StringTokenizer keyTok = new StringTokenizer(keywords, " ");
		String			keyword;
		boolean			first = true;
		Hashtable		querystore = new Hashtable();
		Hashtable		tmpTable;

		while ( keyTok.hasMoreElements() )
		{
			keyword = (String)keyTok.nextElement();

			tmpTable = query(keyword);

			// The first keyword's results seed the set without combining.
			if (first)
			{
				querystore = tmpTable;
				first = false;
				continue;
			}

			if (intersection)
			{
				querystore = intersect(querystore, tmpTable);
			} else
			{
				querystore = union(querystore, tmpTable);
			}
		}

		return sort(querystore);
	}

	SortableVector sort(Hashtable querystore)
	{
		// place the results in a vector
		SortableVector retResult = new SortableVector();
		Enumeration anEnum = querystore.keys();
		String	resourceName;
		
		while (anEnum.hasMoreElements())
		{
			resourceName = (String)anEnum.nextElement();
			retResult.addElement(querystore.get(resourceName));
		}

		// sort the array by score
		Sorter.Comparer comp = new ResourceCompare();
		// A sort failure is logged and the vector is returned in Hashtable order.
		try { retResult.sort(comp);
		} catch (java.lang.Exception e) { Log.error(e, "sorting help search result"); }
		return retResult;
	}
}
