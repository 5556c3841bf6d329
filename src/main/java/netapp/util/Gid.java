package netapp.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;

import netapp.io.waflException;

/* Is a utility class that provides the gid equivalent of names from
 * /etc/group.
 * XXX: Can one typically mix NIS groups with a local /etc/group?
 */
public class Gid 
{
	static String groupFile = "/etc/group";
	Hashtable m_hash = null;
	static String sep = ":";


	public static void main(String[] args)
	{
		try 
		{
			Gid gid = new Gid();
			// Prints gids 0 to 23, or null for any gid missing from the file.
			for (int i = 0; i < 24; i++)
			{
				System.out.println("gid="+i+" name="+gid.toGroupname(i));
			}
		}
		catch (Exception e) 
		{
		  System.err.println("Exception in Gid.main, msg="+e.getMessage());
		}
	}

	/* Lookup gid in /etc/group. If it's found return the name
	 * if not return null
	 */
	public String toGroupname(int gid)
	    throws IOException
	{
		// The file is read on the first lookup and the table is kept for this object's lifetime,
		// so later edits to the file are not seen.
		if (null == m_hash)
		{
		    m_hash = new Hashtable();
		    BufferedReader reader = new BufferedReader(new FileReader(groupFile));
		    String line;
		    String token,name,gidString;
		   
		    while ((line = reader.readLine()) != null)
		    {                               
			// Separators come back as tokens so an empty field shows up as a lone ":" and the
			// fields after it stay in place. "wheel:x:0:" and "wheel::0:" both give name "wheel"
			// and gid "0".
			StringTokenizer tok = new StringTokenizer(line, sep, true);
			// Get group name
			name = null;
			if (tok.hasMoreTokens()) name = tok.nextToken();
			// Skip the separator after the name
			if (tok.hasMoreTokens()) tok.nextToken();
			// Get group password, or the next separator if it is empty
			token = null;
			if (tok.hasMoreTokens()) token = tok.nextToken();
			if (!sep.equals(token))
			{
			  // Skip the separator after the password
			  if (tok.hasMoreTokens()) tok.nextToken();
			}
			// Get our gid
			gidString = null; 
			if (tok.hasMoreTokens()) gidString = tok.nextToken();
			// Add to our internal hash. If this is a duplicate, keep
			// the first.
			if (null != gidString && null!= name)
			{
			  // Keys are the gid text as written in the file, and lookup uses Integer.toString, so
			  // "007" in the file never matches 7.
			  if (null == m_hash.get(gidString))
				m_hash.put(gidString, name);
			}
		   }
		   reader.close();
		}

		Object o = m_hash.get(Integer.toString(gid));
		if ( o != null )
		{
			return (String)o;
		}
		return null;
	}

	public int getIdByName(String name)
                throws IOException
	{
		int gid = -1;
		gid = getGidByName0(name);

		// The native call signals an unknown name with -1, which becomes a waflException.
		if (gid == -1)
			throw  new waflException("getIdByName");
		else
			return gid;
	}

	private native int getGidByName0(String name);
}
