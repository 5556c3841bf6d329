package netapp.servlets.html;

public class SelectTag extends Tag
{
	public SelectTag( String name )
	{
		super( "select" );
		_needsEndTag = true;
		setAttribute( "name", name );
	}

	public void addOption( String value )
	{
		addOption( value, value, false );
	}

	public void addOption( String value, boolean selected )
	{
		addOption( value, value, selected );
	}

	public void addOption( String value, String label )
	{
		addOption( value, label, false );
	}

	public void addOption( String value, String label, boolean selected )
	{
		OptionTag option = new OptionTag( value, selected );
		option.add( label );
		add( option );
	}

	public void addSelectOption( String value, String current )
	{
		addOption( value, value.equals( current ) );
	}

	public void setMultiple()
	{
		setAttribute( "multiple" );
	}

	public void setSize( String size )
	{
		setAttribute( "size", size );
	}
}
