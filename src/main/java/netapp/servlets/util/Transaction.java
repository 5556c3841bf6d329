package netapp.servlets.util;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import netapp.util.Pairs;
import netapp.util.Registry;
import netapp.util.RegistryPairs;
import netapp.util.SortableVector;

/**
This is a transaction that holds state in the Registry.
It provides methods to access the state variables but for general operations,
the enumeration of all variables and their values is important.
The transaction is a pairs that acts as an accessor to the tree in the Registry.
Values are stored in the Registry under a key made of the transaction location,
the prefix and the cookie; lookups that miss fall back to the parent pairs,
and any enumerator returns the parent's names plus the Registry's.

@param parent is the Pairs from which the site variables (std) are loaded.
@param prefix is a string associated with the task to be performed.
Cookie is a string for associating a number of values to a state.
*/
public class Transaction extends RegistryPairs
{
	private	String		m_regKey, m_cookie, m_prefix;

	public String	cookie() { return m_cookie; }
	public	String	getTransactionLocation() { return "state.tmp."; }
	public String	prefix() { return m_prefix; }
	
	public Transaction(Pairs parent, String prefix, String cookie)
	{
		super(parent);
		// A null or empty cookie becomes the current time as a 17-digit string with millisecond
		// precision.
		if (null == cookie || 0 == cookie.length())
			m_cookie = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
		else
			m_cookie = cookie;
		m_prefix = prefix; 
		// the m_regKey consistutes the prefix used for all "get/set" access to the reg
		m_regKey = new StringBuffer().append(getTransactionLocation())
			.append(m_prefix).append(".").append(m_cookie).append(".").toString();
		// Stored through set, so the cookie is readable back with get("transactionCookie").
		this.set("transactionCookie", m_cookie);
	}
	public void removeAll(String transactionClass)
	{
		// Deletes every instance of the class under "state.tmp.<class>."; an IOException is
		// ignored.
		try { Registry.deleteTree(new StringBuffer().append(getTransactionLocation())
			.append(transactionClass).append(".").toString()); }
		catch (IOException eio) { return; }
	}

	public	void remove(String transactionClass, String instance) throws IOException
	{ Registry.delete(new StringBuffer().append(this.getTransactionLocation())
		.append(transactionClass).append(".").append(instance).toString()); }

	/**
	 * The transaction's own value wins; only a null lookup falls back to the parent, using the
	 * bare key.
	 */
	public String get(String k)
	{
		String x = super.get(new StringBuffer().append(m_regKey).append(k).toString());
		if (null == x && null != this.parent())
		  x = this.parent().get(k);
		return x;
	}
	public void set(String k, String v)
	{ super.set(new StringBuffer().append(m_regKey).append(k).toString(), v); }

	public Enumeration getNames(String k)
	{ return this.getNamesVector(k).elements(); }
	
	/**
	 * Parent names come first, then Registry names with m_regKey stripped, so both use bare keys;
	 * a name present in both appears twice.
	 */
	public SortableVector getNamesVector(String k)
	{
		SortableVector ret = (null != this.parent()) ? this.parent().getNamesVector(k) : new SortableVector();
		for (Enumeration e = super.getNamesVector(new StringBuffer().append(m_regKey).append(k).toString()).elements(); e.hasMoreElements();)
			ret.addElement(((String)e.nextElement()).substring(m_regKey.length()));
		return ret;
	}
	
	/**
	 * Commits the whole Registry rather than this transaction alone; an IOException is ignored.
	 */
	public void store()
	{
		try { Registry.commit(); }
		catch (java.io.IOException eio){ return; }
	}
}
