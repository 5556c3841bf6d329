package netapp.mml;

// --------------------
// Public Class Declaration
// --------------------

/**
 * This class parses through a source Mavel template and breaks it into 
 * individual tokens ({@link #TEXT text}, {@link #VARIABLE variables},
 * {@link #MACRO macros}, etc.).
 *
 * <p>To use the tokenizer, you would:</p>
 * <ol>
 * <li>create a Tokenizer, passing in the Mavel template source,</li>
 * <li>repeatedly call the {@link #nextToken} method until you hit the end of the input
 * (or an error),</li>
 * <li>use the values of {@link #rawValue} and/or{@link #strippedValue} as needed.</li>
 * </ol>
 *
 */
public class Tokenizer
	{
	// --------------------
	// Private Class Variable Declarations
	// --------------------
	/**
	 * Used to begin a MAVEL comment tag.
	 */
    private static final String beginComment = "<!--";
	/**
	 * Used to end a MAVEL comment tag.
	 */
    private static final String endComment = "-->";
    private static final String MML_PRESERVE_1 = "mml-preserve";
    private static final String MML_PRESERVE_2 = " mml-preserve";

	// --------------------
	// Public Class Variable Declarations
	// --------------------
	/**
	 * REturned as the next token when an EOF is encountered.
	 */
    public static final int EOF             = -10;
	/**
	 * Returned as the next token when an error is encountered.
	 */
    public static final int ERROR           = -11;
	/**
	 * A chunk of characters that hould be treated as regular output text.
	 */
    public static final int TEXT            = -12;
	/**
	 * The beginning tag of a macro or nested elements.
	 */
    public static final int BEGTAG          = -13;
	/**
	 * The closing tag of a macro or nested elements.
	 */
    public static final int ENDTAG			= -14;
	/**
	 * A Mavel variable (i.e. <code>${ ... }</code>)
	 */
    public static final int VARIABLE		= -15;
	/**
	 * A comment block (i.e. <code><!-- ... --></code>)
	 */
    public static final int COMMENT 		= -16;
	/**
	 * A macro construct.
	 */
    public static final int MACRO			= -17;
    /**
     * Returned for a comment opened by the mml-preserve marker. Its rewritten text is in
     * m_commentBuf.
     */
    public static final int COMMENT_PRESERVE	= -18;

	// --------------------
	// Public Instance Variable Declarations
	// --------------------
    public String rawValue;

    int  m_rawBegin = -1;
    int  m_rawEnd = -1;

    int  m_strippedBegin = -1;
    int  m_strippedEnd = -1;
	public String strippedValue;

    int  m_attributesBegin = -1;
    int  m_attributesEnd = -1;

    StringBuffer m_commentBuf;

    int  nameBegin = -1;
    int  nameEnd = -1;
	public String tagName;

	public String m_macroName;
	public Macro m_macro;

	// --------------------
	// Private Instance Variable Declarations
	// --------------------
    private char[] m_buf;
	private StringParser m_src;
    private MacroTable m_macros;
    private int m_pos;
    private int m_end;

	// --------------------
	// Constructor Declarations
	// --------------------
	public Tokenizer( String source, MacroTable macros) throws IllegalArgumentException
		{
		m_src = new StringParser ( source );
		m_macros = macros;
		}

	/**
	 * Tokenizes m_buf[offset, end) for nextToken(int). The string constructor serves nextToken()
	 * instead, and each method only works on the source its own constructor set.
	 */
	public Tokenizer(char[] buf, int offset, int end, MacroTable macros)
	{
		m_src = null;
		m_buf = buf;
		m_pos = offset;
		m_end = end;

		m_rawBegin = -1;
	    m_rawEnd = -1;

	    m_strippedBegin = -1;
	    m_strippedEnd = -1;

	    m_attributesBegin = -1;
	    m_attributesEnd = -1;

		m_macros = macros;
	}

	// --------------------
	// Public Instance Method Declarations
	// --------------------
	public int nextChar()
		{
		return m_src.nextChar();
		}
	
	public int peekChar()
		{
		return ( m_src.peekChar() );
		}
		
	public String advanceTo(String substring)
		{
		String result = m_src.advanceTo( substring );
		// A trailing backslash escapes the terminator just found. The backslash is kept, the
		// terminator is added literally and the scan resumes, so "a\>b>" scanned toward ">" gives
		// "a\>b".
		if(result != null && result.endsWith("\\"))
			{
				int next = m_src.nextChar();
				if(next != -1)
				{
					result = result + "" + ((char) next) + advanceTo(substring);
				}
			}
		return result;
		}
		
	public String advanceToEndOfVariable(String substring)
		{
		return m_src.advanceToWithNesting( substring, "{}[]" );
		}
	
	private String advanceToEndOfComment()
		{
		String ending = "-->";
		int index = 0;
		StringBuffer builder = new StringBuffer();
		
		while(true)
			{
				int next = nextChar();
				if(-1 == next)
					{
					break;
					}
				else if(next == ending.charAt(index))
					{
					index++;
					if(index == ending.length())
						{
						break;
						}
					}
				else if(index > 0)
					{
					// this is a little messy.  we pushback as much as we can
					// edge: "-->" scanning "Co-->"
					builder.append(ending.charAt(0));
					for(int checking=1; checking<=index; ++checking)
						{
						// Each pass tries a shorter suffix of the matched part plus the new char
						// as a fresh start of "-->". For example, the body "a--->" yields "a-",
						// because the last two dashes still begin the terminator.
						String substring = ending.substring(checking, index) + ((char) next);
						if(ending.startsWith(substring))
							{
							index = substring.length();
							next = -1;
							break;
							}
						else if(checking<index)
							{
							builder.append(ending.charAt(checking));
							}
					
						}
					
					if(next != -1)
						{
						index = 0;
						builder.append((char) next);
						}
					}
				else
					{
					builder.append((char) next);
					}
			}
			
		return builder.toString();
		}
		
	public String advanceToEndOfVariable()
		{
		return advanceToEndOfVariable("");
		}
		
	public String advanceToEndOfMacro(String substring)
		{
		StringBuffer buffer = new StringBuffer();
		// Stopping at '"' as well lets quoted attribute values contain '>'. The final '>' is left
		// unread for the caller.
		String stopper = substring + "\"";
		int doubleQuoteCount = 0;
			
		boolean keepGoing = true;
			
		while(keepGoing)
			{
			buffer.append(advanceTo(stopper));
			switch(peekChar())
				{
				case '"':
					{
					// a quote either opens or closes a quoted attribute value
					if(0<doubleQuoteCount)
						{
						doubleQuoteCount = 0;
						}
					else
						{
						++doubleQuoteCount;
						}
						
					buffer.append( (char) nextChar());
					}
					break;
						
					default:
						{
						if(0<doubleQuoteCount)
							{
							buffer.append( (char) nextChar());
							}
						else
							{
							keepGoing = false;
							}
						}
						break;
						
				case -1:
					keepGoing = false;
					break;
				}
			}
			
		return buffer.toString();
		}
		
	/**
	 * This function advances the tokenizer to the next chunk of
	 * non-VM source and returns the <code>token_type</code> for that
	 * chunk.
	 */
	public int nextToken( )
	        {
	        // These characters end a plain text run. A backslash before one of them emits it
	        // without the backslash.
	        String terminals = "\\$<";
			rawValue = null;
	        
	        int chr = nextChar();
	        
	        switch(chr)
                {
                case -1: 
                    {
                    return EOF;
                    }
	            
	            case '$': 
	                {
	                chr = nextChar();
					switch(chr)
						{
						case '{':
							strippedValue = advanceToEndOfVariable();
							rawValue = "${" + strippedValue + "}";
							// Reads the closing brace that rawValue re-adds, so the next token
							// starts after it.
							nextChar();
							return VARIABLE;
						}
	                // A '$' not followed by '{' is ordinary text up to the next '$' or '<'.
	                rawValue = "$" + ((char) chr) + advanceTo("$<");
	                return TEXT;
	                }
	            
	            case '<': 
	                {
					if('!' == peekChar())
						{
						nextChar();
						
						chr = nextChar();
						switch(chr)
							{
							case '-':
								chr = nextChar();
								switch(chr)
									{
									case '-':
										strippedValue = advanceToEndOfComment();
										rawValue = "<!--" + strippedValue + "-->";
											
										// need to nab any eols after a comment or you get blank rows
										// in the output
										if(0x0A == peekChar())
											{
											rawValue += (char) nextChar();
											}

										return COMMENT;
									}
								
								rawValue = "<!-" + ((char) chr);
								strippedValue = rawValue;
								return TEXT;
							}							
											
						rawValue = "<!" + ((char) chr);
						strippedValue = rawValue;
						return TEXT;
						}
						
					// A closing tag keeps its '/' in tagName and is cut only at whitespace or '>'.
					// An opening tag also stops at '/', so "<name/>" yields "name".
					if('/'==peekChar())
						{
						tagName = advanceTo(" \t\n>");
						}
					else
						{
						tagName = advanceTo(" \t\n/>");
						}
						
					if(0 == tagName.length())
						{
						rawValue = "<";
						strippedValue = rawValue;
	                    return TEXT;
						}
										
					// A tag whose name is not in the macro table is emitted as the text "<name".
					// The rest of the tag comes out in later tokens.
					if((tagName.startsWith("/") && !(m_macros.containsKey( tagName.substring(1))))
							|| (!tagName.startsWith("/") && (!m_macros.containsKey(tagName))))
						{
						rawValue = "<" + tagName;
						strippedValue = rawValue;
	                    tagName = null;
	                    return TEXT;
						}

					strippedValue = tagName + advanceToEndOfMacro(">");
									
					rawValue = "<" + strippedValue + ">";
						
					// Consumes the '>' that advanceToEndOfMacro stops before.
					nextChar();
						
					if(null == strippedValue || ! strippedValue.startsWith("/"))
						{
	                    return BEGTAG;
						}
					else
						{
						tagName = strippedValue.substring(1);
	                    return ENDTAG;
						}
	                }
	            
	            case '\\': 
	                    {
	                    chr = nextChar();
	                    if(terminals.indexOf(chr)>=0)
	                        {
	                        strippedValue = "" + ((char) chr);
	                        }
	                    else
	                        {
	                        strippedValue = "\\" + ((char) chr);
	                        }
	                        
	                    rawValue = strippedValue;
	                    return TEXT;
	                    }
	            
	            default:
                    {
    	            String rest = advanceTo(terminals);
    	            rawValue = rest == null ? null : ((char) chr) + rest;
                    strippedValue = rawValue;
                    // A null from advanceTo is treated as end of input.
                    return rawValue == null ? EOF : TEXT;
                    }
                }
	        }
	/**
	 * This function advances the tokenizer to the next chunk of
	 * non-VM source and returns the <code>token_type</code> for that
	 * chunk.
	 */
	 public int nextToken(int flags) {
	 	if(m_pos == m_end) {
	 		return EOF;
	 	}

	    // All ranges are half-open indices into m_buf and are reset to -1 (unset) on every call.
	    // The flags argument is not read.
	    m_rawBegin = m_pos;
	    m_rawEnd = -1;

	    m_strippedBegin = -1;
	    m_strippedEnd = -1;

	    m_attributesBegin = -1;
	    m_attributesEnd = -1;

	    // peek at next character to see what to do
	    switch (m_buf[m_pos++]) {
		case '<':
			return scanMacro();
		case '$':
			return scanVariable();
		case '\\':
			return scanEscape();
		default:
			return scanText();
		}
	}
			
	private int scanEscape() {
		if (m_pos == m_end) {
			m_rawEnd = m_pos;
		    return TEXT;
		}
		
	    switch (m_buf[m_pos]) {
		case '$':
		case '<':
		case '\\':
			// For \$, \< and \\ the raw range starts at the escaped character, dropping the
			// backslash. Any other pair is kept whole.
			m_rawBegin = m_pos;
			break;
		}
	    m_pos++;
	    m_rawEnd = m_pos;
	    return TEXT;
	}
	
	private int scanVariable() {
		if (m_pos == m_end) {
			m_rawEnd = m_pos;
		    return TEXT;
		}
		
		// On failure, the character after '$' is already consumed and becomes part of the text.
		if ('{' != m_buf[m_pos++]) {
			return scanText();
		}
			
	    m_strippedBegin = m_pos;
		
	    // everything is data until we get to the matching close
	    int nest = 0;
	    scan:
	    for (; m_pos < m_end; m_pos++) {
		    switch (m_buf[m_pos]) {
				case '}':
					if (nest > 0) {
						nest--;
						break;
					}
					// break out past the closing brace
					m_strippedEnd = m_pos++;
					break scan;
				case '{':
					nest++;
					break;
			}
	    }
	    
	    m_rawEnd = m_pos;
	    
	    // A "${" with no matching '}' yields ERROR, with the raw range covering the rest of the
	    // buffer.
	    if ((m_pos == m_end) && (m_strippedEnd == -1)) {
			return ERROR;
	    }
	    
	    return VARIABLE;
	}
	private int scanMacro() {
		if (m_pos == m_end) {
			m_rawEnd = m_pos;
		    return TEXT;
		}
	    
	    switch (m_buf[m_pos++]) {
			case '!': 
				return scanComment();
		    // "</" met outside a macro body is plain text.
		    case '/':
			    return scanText();
	    }

		// This is a macro!
		int macroend = 0;
		
	    // The switch above already consumed the first name character.
	    int nameBegin = m_pos - 1;
		int nameEnd = -1;
		
	    // scan name up to the first delimiter
	    for (; m_pos < m_end; m_pos++) {
		    switch (m_buf[m_pos]) {
				case '\t':
				case '\n':
				case ' ':
				case '/':
					break;
				case '>':
					// A name ended by '>' has no attributes, so the attribute scan is skipped and
					// m_attributesEnd stays -1.
					macroend = 1;
					break;
				default:
					continue;
			}
			nameEnd = m_pos++;
			break;
	    }
	    
	    if (nameEnd == -1) {
			m_rawEnd = m_pos;
		    return TEXT;
	    }
	    
	    int c = nameEnd - nameBegin;
		
		// empty name is plain text
		if (c == 0) {
			return scanText();
		}
			
	    String macroName = new String(m_buf, nameBegin, c);
	    Object macroLookup = m_macros.get(macroName);
	    
	    // is it really a macro?
	    if (macroLookup == null) {
			return scanText();
	    }
	    
	    // setup macro
		m_macro = (Macro) macroLookup;
	    m_attributesBegin = m_pos;
	    
		int quoted = 0;
		int selfClosed = 0;
	    
		// scan the attributes up to the closing '>', skipping quoted text
		if (macroend == 0) {
		    attributes:
		    while (m_pos < m_end) {
		    	switch (m_buf[m_pos++]) {
					case '"':
						quoted = quoted != 0 ? 0 : 1;
						break;
					case '>':
						// in quotes?
						if (quoted != 0) {
							break;
						}
			
						// "/>" marks a self-closed tag, and its '/' is excluded from the attribute
						// range.
						if (m_buf[m_pos - 2] == '/') {
						    selfClosed = 1;
				    		m_attributesEnd = m_pos - 2;
						} else {
				    		m_attributesEnd = m_pos - 1;
						}
						break attributes;
					default: 
						break;
				}
		    }
		    
		    // An unterminated tag becomes text running to the end of the buffer.
		    if (m_pos == m_end && m_attributesEnd == -1) {
		    	m_rawEnd = m_pos;
				return TEXT;		
		    }
		}
	    
	    m_macroName = m_macro.name();
	    m_rawEnd = m_pos;
	    
		// unless self-closed, the body runs up to the matching closing tag
		if (m_macro.needsTerminator() && selfClosed == 0) {
	    	m_strippedBegin = m_pos;
			return scanClosingMacro();
		}
			
	    return MACRO;
	}
	
	private int scanClosingMacro() {
		if (m_pos == m_end) {
	    	m_rawEnd = m_pos;
			return TEXT;
	    }
		
	    int depth = 0;
		// Closing and nested tags compare names ignoring case, while the opening tag was looked up
		// by its exact key.
		char match = m_macroName.charAt(0);
	    int matchCnt = m_macroName.length();
	    
	    for (; m_pos < m_end; m_pos++) {
	    	char a = m_buf[m_pos];
	    	
	    	// The length check keeps '/', the name and '>' inside the buffer. m_pos - 1 can always
	    	// be read because the opening '<' was already consumed.
	    	if (a == '/' && m_buf[m_pos - 1] == '<' && m_end > m_pos + matchCnt + 1) {
				m_pos++;
				// a closing tag with the macro's name
				if (m_buf[m_pos + matchCnt] == '>'
					&& new String(m_buf, m_pos, matchCnt).
					equalsIgnoreCase(m_macroName)) { 
				    if (depth == 0) {
				    	m_strippedEnd = m_pos - 2;
						m_pos += matchCnt + 1;
						m_rawEnd = m_pos;
						return MACRO;
				    } else {
				    	m_pos += matchCnt;
				    	depth--;
				    }
				}
	    	} else if (a == match && m_buf[m_pos - 1] == '<' && m_end > m_pos + matchCnt) {
				// a nested opening tag with the macro's name
				switch (m_buf[m_pos + matchCnt]) {
					case '\t':
					case '\n':
					case ' ':
					case '>':
						if (new String(m_buf, m_pos, matchCnt).
								equalsIgnoreCase(m_macroName)) { 
							depth++;
							m_pos += matchCnt;
						}
						break;
				}
			}
	    }
	    
	    // Without a matching closing tag, everything from the opening '<' to the end is returned
	    // as text.
	    m_rawEnd = m_pos;
	    
	    return TEXT;
	}
	
	/**
	 * Stops before '<', '$' or '\\' so each of them starts the next token. The first character was
	 * already consumed by nextToken.
	 */
	private int scanText() {
		if (m_pos == m_end) {
			m_rawEnd = m_pos;
		    return TEXT;
		}
		
	    for (; m_pos < m_end; m_pos++) {
	    	char a = m_buf[m_pos];
	    	switch (a) {
				case '<':
				case '$':
				case '\\':
		    	    m_rawEnd = m_pos;
				    return TEXT;
			}
	    }
	    
	    m_rawEnd = m_pos;
	    
	    return TEXT;
	}

	private int scanComment() {
		if (m_pos == m_end) {
			m_rawEnd = m_pos;
		    return TEXT;
		}
		
		if (m_buf[m_pos++] != '-') {
			return scanText();
		}
		
		if (m_pos == m_end) {
			m_rawEnd = m_pos;
		    return TEXT;
		}
				
		if (m_buf[m_pos++] != '-') {
			return scanText();
		}
		
		int commentPreserve = -1;
		
		// "<!--mml-preserve keep-->" fills m_commentBuf with "<!--keep-->". With the "
		// mml-preserve" form the buffer keeps the space after "<!--", giving "<!-- keep-->".
		if (matchMMLPreserve(MML_PRESERVE_1, m_buf, m_pos, m_end)) {
			m_commentBuf = new StringBuffer(1024);
			m_commentBuf.append(m_buf, m_rawBegin, m_pos - m_rawBegin);
			
			commentPreserve = m_pos + MML_PRESERVE_1.length();
		} else if (matchMMLPreserve(MML_PRESERVE_2, m_buf, m_pos, m_end)) {
			m_commentBuf = new StringBuffer(1024);
			m_commentBuf.append(m_buf, m_rawBegin, m_pos - m_rawBegin + 1);
			
			commentPreserve = m_pos + MML_PRESERVE_2.length();
		}
		
		// scan to -->
		while (m_pos < m_end) {
			// The opener's own dashes count, so "<!-->" already ends the comment. One LF after
			// "-->" is absorbed into the token.
			if (m_buf[m_pos] == '>' && m_buf[m_pos - 1] == '-' && m_buf[m_pos - 2] == '-') {
				m_pos++;
				if (m_pos < m_end && m_buf[m_pos] == 0x0A) {
					// swallow the newline following the comment
					m_pos++;
				}
				
			    m_rawEnd = m_pos;
			    break;
			}
			
			m_pos++;
		}
		
	    // An unterminated comment runs to the end of the buffer.
	    if (m_rawEnd == -1) {
	    	m_rawEnd = m_end;
	    }    
			
		if (commentPreserve != -1) {
			if (commentPreserve < m_rawEnd &&
				m_buf[commentPreserve] == ' ') {
				commentPreserve++;
			}
			
			m_commentBuf.append(m_buf, commentPreserve, m_rawEnd - commentPreserve);
		    return COMMENT_PRESERVE;
		}

	    return COMMENT;
	}
	
	private boolean matchMMLPreserve( String find, char [] buf, int i0, int i1) {
		// Returns false without reading when fewer than find.length() characters remain.
		if (i1 - i0 < find.length()) {
			return false;
		}
		
		for (int i = 0; i < find.length(); i++) {
			if (buf[i0 + i] != find.charAt(i)) {
				return false;
			}
		}
		
		return true;
	}	
}
