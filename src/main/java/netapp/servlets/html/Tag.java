/*
 * Models an HTML element as a name, a map of attributes keyed by name and an ordered list of child
 * strings and tags, rendered as begin tag, content and end tag. toString builds the markup in
 * memory, while print streams the same three parts and recurses into child tags through print.
 * Subclasses shape the output by overriding getBegin, getEnd, toString or hasContent. The
 * protected flags decide whether a begin or end tag appears and whether a childless element closes
 * itself.
 */
package netapp.servlets.html;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Tag
{
	/**
	 * Holds one name and an optional value. The value passes through its encoder at render time,
	 * and a null value renders the name alone, as in a bare boolean attribute.
	 */
	public static class Attribute
	{
		private String _name = null;

		private String _value = null;

		private StringEncoder _encoder = null;

		/**
		 * Shared by every attribute created with encode set to true, including those made through
		 * the two-argument constructor.
		 */
		private static StringEncoder _defaultEncoder = new SGMLEncoder();

		private Attribute()
		{}

		public Attribute( String name )
		{
			this( name, null, (StringEncoder)null );
		}

		public Attribute( String name, String value )
		{
			this( name, value, true );
		}

		/**
		 * Encoding is opt-in here: false leaves the encoder null, so the value is written
		 * verbatim.
		 */
		public Attribute( String name, String value, boolean encode )
		{
			this( name, value, (StringEncoder)null );

			if ( encode )
				setEncoder( _defaultEncoder );
		}

		public Attribute( String name, String value, StringEncoder encoder )
		{
			_name = name;
			_value = value;
			_encoder = encoder;
		}

		public void setName( String name )
		{
			_name = name;
		}

		public String getName()
		{
			return _name;
		}

		public void setValue( String value )
		{
			_value = value;
		}

		public String getValue()
		{
			return _value;
		}

		public String getEncodedValue()
		{
			StringEncoder encoder = _encoder;
			if ( encoder != null && _value != null )
				return encoder.encode( _value );
			else
				return _value;
		}

		public void setEncoder( StringEncoder encoder )
		{
			_encoder = encoder;
		}

		public StringEncoder getEncoder()
		{
			return _encoder;
		}

		public StringBuffer getStringBuffer()
		{
			StringBuffer b = new StringBuffer( _name );

			if ( _value != null )
				b.append( "=\"" ).append( getEncodedValue() ).append( "\"" );

			return b;
		}

		public String toString()
		{
			return getStringBuffer().toString();
		}
	}

	private String _name;

	/**
	 * Keyed by attribute name, so setting a name again replaces the old attribute, and the
	 * enumeration order in getBegin does not follow insertion order.
	 */
	private Hashtable _attributes = new Hashtable();

	protected boolean _hasBeginTag = true;

	protected boolean _hasEndTag = true;

	protected boolean _isComment = false;

	/**
	 * When false, a childless element with an end tag closes itself, e.g. <b /> instead of
	 * <b></b>.
	 */
	protected boolean _needsEndTag = false;

	protected Vector _children = new Vector();

	//===================================================================
	// Public Constants
	//===================================================================
	public static final String ATTR_ID = "id";

	public static final String ATTR_CLASS = "class";

	public static final String ATTR_STYLE = "style";

	//===================================================================
	// Public Methods
	//===================================================================

	public Tag( String name )
	{
		_name = name;
	}

	public String getBegin()
	{
		if ( !_hasBeginTag )
			return "";

		StringBuffer str = new StringBuffer();

		str.append( "<" );
		str.append( _name );

		Enumeration enumeration = _attributes.elements();
		while ( enumeration.hasMoreElements() )
		{
			Attribute a = (Attribute)enumeration.nextElement();
			str.append( " " ).append( a.getStringBuffer() );
		}

		// The tag self-closes only when the end tag is optional, the element has one, and there
		// are no children. getEnd applies the same test, so the begin and end output stay
		// consistent.
		if ( _needsEndTag == false ) // do we need an end tag?
		{
			if ( _hasEndTag == true ) // does the element have an end tag?
			{
				if ( hasContent() == false ) // no content?
					str.append( " /" ); // close the tag
			}
		}

		str.append( ">" );

		return str.toString();
	}

	public void setAttribute( String name )
	{
		Attribute a = new Attribute( name );
		_attributes.put( name, a );
	}

	/**
	 * Values set this way go through the shared default encoder.
	 */
	public void setAttribute( String name, String value )
	{
		setAttribute( name, value, true );
	}

	public void setAttribute( String name, String value, boolean encode )
	{
		Attribute a = new Attribute( name, value, encode );
		_attributes.put( name, a );
	}

	public void setAttribute( String name, String value, StringEncoder encoder )
	{
		Attribute a = new Attribute( name, value, encoder );
		_attributes.put( name, a );
	}

	public void setAttribute( Attribute a )
	{
		_attributes.put( a.getName(), a );
	}

	public void removeAttribute( String name )
	{
		_attributes.remove( name );
	}

	public String getAttribute( String name )
	{
		Attribute a = (Attribute)_attributes.get( name );

		String value = null;
		if ( a != null )
			value = a.getValue();

		return value;
	}

	public boolean isSet( String name )
	{
		return _attributes.containsKey( name );
	}

	public boolean hasContent()
	{
		return _children.size() != 0;
	}

	public String getContent()
	{
		StringBuffer str = new StringBuffer();

		for ( int i = 0; i < _children.size(); i++ )
		{
			Object obj = _children.elementAt( i );
			// Children are only ever added as a String or a Tag. Strings are appended verbatim,
			// without encoding.
			if ( obj instanceof String )
				str.append( (String)obj );
			else if ( obj instanceof Tag )
				str.append( ((Tag)obj).toString() );
		}

		return str.toString();
	}

	void printContent( OutputStream out )
	  throws IOException
	{

		for ( int i = 0; i < _children.size(); i++ )
		{
			Object obj = _children.elementAt( i );
			if ( obj instanceof String )
				out.write( ((String)obj).getBytes() );
			else if ( obj instanceof Tag )
				((Tag)obj).print( out );
		}
	}

	public String getEnd()
	{
		if ( _hasEndTag == false )
			return ""; // if we don't have an end tag...

		if ( _needsEndTag == false ) // if we don't need an end tag
		{
			if ( _hasEndTag == true ) // and we have one
			{
				if ( hasContent() == false ) // and we have no content
					return ""; // then we don't need an end tag...
			}
		}

		StringBuffer str = new StringBuffer();

		str.append( "</" );
		str.append( _name );
		str.append( ">" );

		return str.toString();
	}

	public void add( Tag tag )
	{
		_children.addElement( tag );
	}

	public void add( String data )
	{
		_children.addElement( data );
	}

	public void addNL()
	{
		add( "\n" );
	}

	public void clear()
	{
		_children.clear();
	}

	public String toString()
	{
		StringBuffer str = new StringBuffer();
		str.append( getBegin() );
		str.append( getContent() );
		str.append( getEnd() );
		return str.toString();
	}

	/**
	 * Because this writes getBegin, the content and getEnd directly, subclass overrides of
	 * toString, such as the trailing newline in TableTag, do not appear in the printed output.
	 */
	public void print( OutputStream out )
	  throws IOException
	{
		out.write( getBegin().getBytes() );
		printContent( out );
		out.write( getEnd().getBytes() );
	}

	//---------------------------------------------------------------
	// Helpers
	//---------------------------------------------------------------

	public void setId( String id )
	{
		// The id is stored without encoding, unlike most setters.
		setAttribute( ATTR_ID, id, false );
	}

	public void setClass( String className )
	{
		// Class and style values are written verbatim because the encoder is null.
		setAttribute( Tag.ATTR_CLASS, className, (StringEncoder)null );
	}

	public void setStyle( String style )
	{
		setAttribute( Tag.ATTR_STYLE, style, (StringEncoder)null );
	}
}
