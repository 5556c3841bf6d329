package netapp.servlets.util.help;

/**
An ONTAP man page resource
*/
public class	ManResource extends Resource
{
	public	ManResource()
	{
		super();
		_whatAmI = "ONTAP Man Page";
	}

	public	String	getURL()
	{
		// With the base URL this gives "/na_admin/man/" + resource + ".html".
		return super.getURL() + "man/" + _resource + ".html";
	}
}
