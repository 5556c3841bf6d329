/*
 * Base type for help-search results: holds a label, a resource name and a score, and builds a link
 * that opens the subclass URL in a popup window; subclasses set the label and extend getURL.
 */
package netapp.servlets.util.help;

import netapp.util.UTF8;

/*
 Store/encapsulate resources available to 
 help searches
*/

public class	Resource
{
	protected static final	String	WINDOW_NAME = "helpQueryWindow";

	private	static final	String	ADMIN_ROOT = "na_admin";
	private static final	String	HELP_TYPE_STRING = "fvhelp";
	private static final	String	MAN_TYPE_STRING = "man";
	
	protected	String				_whatAmI;
	protected	String				_resource;
	protected	int					_score;

	//Constructor sets default values for generic object
	public Resource()
	{
		_whatAmI = "Generic Resource";
		_resource = "";
		_score = 0;
	}

	void setScore(int score)
	{
		_score = score;
	}
	
	public int getScore()
	{
		return _score;
	}

	public String getType()
	{
		return _whatAmI;
	}
	
	void setResource(String resource)
	{
		_resource = resource;
	}

	/**
	 * Maps an entry's type string to a subclass; any other value yields null, which the search
	 * skips, and a null type throws.
	 */
	static Resource createResource(String whatAmI)
	{
		Resource ret = null;
		if ( whatAmI.equals(HELP_TYPE_STRING)) ret = new HelpResource();
		else if (whatAmI.equals(MAN_TYPE_STRING)) ret = new ManResource();
		return ret;
	}

	public	String	getURL()
	{
		return "/na_admin/";
	}

	public	String	getLink()
	{
		// Opens the resource that is _resource in the window
		// named "helpQueryWindow"
		
		String	url, href, ret;
		
		// The href does nothing; onClick opens getURL() in the window named by WINDOW_NAME, so
		// later clicks reuse that window.
		url = "javascript:;";
		href = "javascript:window.open('" + getURL() + "','" + WINDOW_NAME + "','" +
		       "status=yes,menubar=yes,scrollbars=yes,toolbar=yes,resizable=yes');";
		ret = "<a href='" + url + "'" + "onClick=\"" + href + "\"" + ">" 
			+ UTF8.UnicodetoSGML(_resource) + "</a>";
		return ret;
	}
	
	public	String	toString()
	{
		return "(" + _score + ") " + _whatAmI + ": " + _resource;
	}
}
