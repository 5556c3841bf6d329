package netapp.servlets.html;

import java.util.Enumeration;
import java.util.Hashtable;

public class FormTag extends Tag
{
	public FormTag( String action )
	{
		super( "form" );
		_needsEndTag = true;
		setAttribute( "method", "post" );
		setAction( action );
	}

	public void setAction( String action )
	{
		setAttribute( "action", action );
	}

	public void setName( String name )
	{
		setAttribute( "name", name );
	}

	public void setOnSubmit( String script )
	{
		setAttribute( "onsubmit", script );
	}

	public void addHidden( String name, String value )
	{
		addHidden( name, value, true );
	}

	public void addHidden( String name, String value, boolean encode )
	{
		InputTag input = new InputTag( "hidden", name );
		input.setValue( value, encode );
		add( input );
	}

	public void addHidden( Hashtable values )
	{
		Enumeration e = values.keys();
		while ( e.hasMoreElements() )
		{
			String name = (String)e.nextElement();
			addHidden( name, (String)values.get( name ) );
		}
	}
}
