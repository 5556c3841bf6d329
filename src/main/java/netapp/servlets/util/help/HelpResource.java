/*
 * Help-page result whose URL appends "admin/fvhelp/C/" and the resource name to the base path.
 */
package netapp.servlets.util.help;

/**
A FilerView help page resource
*/
public class	HelpResource extends Resource
{
	public	HelpResource()
	{
		super();
		_whatAmI = "FilerView Help";
	}

	public	String	getURL()
	{
		return super.getURL() + "admin/fvhelp/C/" + _resource;
	}
}
