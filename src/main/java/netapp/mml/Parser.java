package netapp.mml;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import netapp.mml.macro.VariableMacro;
import netapp.util.Credentials;
import netapp.util.NestedPairs;
import netapp.util.Pairs;

/**
   A Parser implements a macro language for markup.

   <p>
   A Parser acts as a string reader which scans an input Reader sequentially
   and then copies the input from the input Reader into some output Writer. In
   doing so, the Parser looks both for Macro invocations contained in the input
   stream as well as <TT>[[<I>name</I>]]</TT> variable entities which are
   simply replaced with <TT><I>value</I></TT>.

   <p>
   Only that input stream is parsed which is both
   <ol>
   <li>macro invocations
   <li><TT>[</TT> quoted objects
   <li><TT>[[<I>name</I>]]</TT> variable references
   </ol>
   All other input is simply copied to the output Writer when encountered. The
   Parser is DTD-independent insofar as it does not need to know anything about
   the markup being processed! It merely comprehends Macro invocations.
   
 @see Macro
 **/

public class Parser {
  /**
   * The master macro definition table.
   **/
  public MacroTable m_table = new MacroTable();

  /**
   * Buffer and [begin, end) bounds of the contents of the macro now being expanded. They are null
   * and -1 when no macro is active.
   */
  public char[] m_contentsBuf = null;
  public int m_contentsBegin = -1;
  public int m_contentsEnd   = -1;

  // Useful for debugging: when true, throws a RuntimeException as
  // soon as a syntax error is encountered in the MML.
  public static boolean m_debug = false;

  /**
    This is a convenience method for expanding a string into another string.
    This is typically called from within a javaMacro.expand() method.
    Returns "" when the expansion fails.
  **/
  public String expandToString(String s, Pairs args, Credentials permit) {
    char cs[] = new char[s.length()];
    s.getChars(0, s.length(), cs, 0);
    return expandToString(cs, 0, cs.length, args, permit);
  }

  /**
   * The same as expandToString(String s, ...) except that the tokens are
   * passed in.
   **/
  public String expandToString(char[] it, int begin, int end,
			       Pairs args, Credentials permit) {
    try {
      StringWriter sw = new StringWriter();
      expand(it, begin, end, args, sw, permit);
      return sw.toString();
    } catch(IOException e1) {
    } catch(MMLException e2) {
    }
    // IOException and MMLException both end up here, so an empty result cannot be told apart from
    // a failed expansion.
    return "";
  }

  /**
   * Expands the characters from <code>begin</code> up to <code>end</code>
   * into <code>out</code>.
   **/
  public void expand(char[] it, int begin, int end,
		     Pairs args, Writer out, Credentials permit)
    throws IOException, MMLException
  {
    if (null == it) return;
    Tokenizer tok = new Tokenizer(it, begin, end, m_table);
    int token;

    // -10 marks the end of the input
    while(-10 != (token = tok.nextToken(0))) {
      switch(token) {
      case -11: // syntax error
	if (m_debug) {
	  throw new RuntimeException(
	    "Syntax error for content: " +
	    new String(it, tok.m_rawBegin, tok.m_rawEnd - tok.m_rawBegin));
	} else {
	  out.write("BAD MML:");
	  out.write(it, tok.m_rawBegin, tok.m_rawEnd - tok.m_rawBegin);
	}
	break;
      
      case -18: // comment
 	out.write(tok.m_commentBuf.toString());
	// The buffer is cleared once written, so the next comment token starts with a fresh one.
	tok.m_commentBuf = null;
	break;

      case -12: // constant text
	out.write(it, tok.m_rawBegin, tok.m_rawEnd - tok.m_rawBegin);
	break;

      case -15: // variable: [[ ]]
	{
	  // Wrapping args means assignments made by the variable stay local to this expansion and do
	  // not leak into the caller's pairs.
	  NestedPairs newPairs = new NestedPairs(args);
	  VariableMacro vm = new VariableMacro();
	  vm.parse(this, it, tok.m_strippedBegin, tok.m_strippedEnd,
		   newPairs, permit);
	  vm.expand(this, newPairs, out, permit);
	}
	break;
	
      case -17: { // java macro
	  // Note any args in tokens from the enclosing context.
	  NestedPairs newPairs = new NestedPairs(args);
	  
	  // Note any macro arg assignments in tokens extracted as the tag
	  parseNameValuePairs(it,
			      tok.m_attributesBegin,
			      tok.m_attributesEnd,
			      newPairs,
			      permit);
	  // Save any attrib context
	  char[] savedContentsBuf    = m_contentsBuf;
	  // The fields are saved before the call and restored after it, so a macro expanded inside
	  // another macro's contents sees its own window and the outer macro gets its own back. If
	  // expand() throws, the restore is skipped and the fields keep the inner values.
	  int    savedContentsBegin  = m_contentsBegin;
	  int    savedContentsEnd    = m_contentsEnd;
	  m_contentsBuf   = it;
	  m_contentsBegin = tok.m_strippedBegin;
	  m_contentsEnd   = tok.m_strippedEnd;
	  tok.m_macro.expand(this, newPairs, out, permit);
	  m_contentsBuf   = savedContentsBuf;
	  m_contentsBegin = savedContentsBegin;
	  m_contentsEnd   = savedContentsEnd;
	}
	break;
      }
    }
    // Flushed once the whole input is consumed, including after an empty input.
    out.flush();
  }

  /**
    This is a convenience method in which a char[] contents
    is read from the input stream, an empty MML Pairs is created,
    and the expand() method is invoked. When finished, the
    MML Pairs object is discarded.
  **/
  public void expand(Reader in, Writer out, Credentials permit)
    throws IOException, MMLException
  {
    expand(in, new NestedPairs((String[])null, null), out, permit);
  }

  /**
   * Reads <code>in</code> to the end and expands its contents.
   **/
  public void expand(Reader in, Pairs args, Writer out, Credentials permit)
    throws IOException, MMLException
  {
    StringBuffer sb = new StringBuffer();
    char[] cs = new char[64];
    try {
      // The loop ends at end of stream (-1) or on a zero-length read. Read errors are swallowed,
      // so whatever was read before the error is still expanded.
      for(int n; 0 < (n = in.read(cs, 0, cs.length)); sb.append(cs, 0, n));
    } catch(Exception e) {
    }
    char[] it = new char[sb.length()];
    sb.getChars(0, it.length, it, 0);
    expand(it, 0, it.length, args, out, permit);
  }

  /**
   * Parses as much as it can before coming to EOS.
   **/
  public void parseNameValuePairs(Pairs args,
				  StringParser strp,
				  Credentials permit)
  {
    String nl   = " \t\n";
	  
  PARSE_ARGS:
    for(;;) {
      // Skip all leading whitespace before arg name.
    BEGIN_ARG:
      for(;;) {
	if (0 <= nl.indexOf(strp.peekChar())) {
	  strp.nextChar();
	} else  break BEGIN_ARG;
      } // Skipped example: "ARG1 = value1 ARG2 = value2> ..."

      // peekChar() returns -1 at end of input, which ends parsing.
      if (-1 == strp.peekChar()) break PARSE_ARGS;

      // At this point we have an arg name str
      String name = expandToString(strp.advanceTo("="), args, permit);
      if ('=' == strp.peekChar()) strp.nextChar();
      int quoteChar = strp.peekChar();

  // This loop always runs exactly once; the break after set() leaves it.
  BEGIN_VALUE:
      for(;;) {
	String value;
	// A single- or a double-quoted string
	if ('"' == quoteChar ||
	    '\'' == quoteChar) {
	  StringBuffer sb = new StringBuffer();
	  strp.nextChar();
	ADVANCE_TO_NEXT_QUOTE:
	  for(;;) {
	    // Stops at a backslash or at the closing quote. A backslash followed by any other char is
	    // kept as both chars.
	    sb.append(strp.advanceTo("\\" + ((char)quoteChar)));
	    if ('\\' == strp.peekChar()) {
	      strp.nextChar();
	      int ch2 = strp.nextChar();
	      if (quoteChar == ch2) {
		// An escaped quote becomes the quote itself.
		sb.append((char)ch2);
	      } else {
		sb.append('\\');
		sb.append((char)ch2);
	      }
	    } else break ADVANCE_TO_NEXT_QUOTE;
	  }
	  // At end of input nextChar() returns -1, so a missing closing quote is tolerated.
	  strp.nextChar(); // skip the ending quote
	  value = sb.toString();
	}
	else {
	  // An unquoted string
	  value = strp.advanceTo(nl);
	}

	// Single-quoted values are taken literally. Double-quoted and unquoted values are
	// macro-expanded.
	if ('\'' != quoteChar) value = expandToString(value, args, permit);

	args.set(name, value);
	break BEGIN_VALUE;
      } // END_VALUE
    } // PARSE_ARGS
  }


  /**
   * Parses as much as it can before coming to EOS.
   **/
  public void parseNameValuePairs(char[] contentsBuf,
				  int contentsBegin, int contentsEnd,
				  Pairs args, Credentials permit)
  {
    int contentsIdx = contentsBegin;

    while (contentsIdx < contentsEnd) {
      // Skip all leading whitespace before beginning.
    SKIP_WS:
      while(contentsIdx < contentsEnd) {
	switch(contentsBuf[contentsIdx]) {
	case ' ': case '\t': case '\n':
	  contentsIdx++;
	  break;
	default:
	  break SKIP_WS;
	}
      }

      if (contentsIdx == contentsEnd) return;

      int nameBegin = contentsIdx;

      // Skip all chars through first '=' sign
      while(contentsIdx < contentsEnd && '=' != contentsBuf[contentsIdx])
	contentsIdx++;
      // Text with no '=' after it ends parsing and is dropped.
      if (contentsIdx == contentsEnd) return;
      // The post-increment steps past the '='.
      String name = expandToString(contentsBuf, nameBegin, contentsIdx++,
				   args, permit);

      int valueBegin = -1;
      int valueEnd   = -1;

      // We have a name.  We now identify if we (1) have a quoted or
      // unquoted value (2) determine the value bounds (3) determine if
      // we have an escaped quote in a quoted string value requiring
      // the construction of a substitute string buffer for the string
      // to be expanded later.
      char quoteChar = contentsBuf[contentsIdx];
	  
      boolean needToContrustStringBuffer = false;
      StringBuffer sb = new StringBuffer(64);
      int spos = -1;
      
      if ('"' == quoteChar || '\'' == quoteChar) {
	// A single- or a double-quoted string: find closing quote
	contentsIdx++;
	valueBegin = contentsIdx;
	spos = valueBegin;
	while(contentsIdx < contentsEnd) {
	  if (contentsBuf[contentsIdx] == quoteChar) {
	    // Detect escaped quotes and set
	    // needToContrustStringBuffer if need be.
	    if('\\' == contentsBuf[contentsIdx - 1]) {
	      needToContrustStringBuffer = true;
	      sb.append(contentsBuf, spos, (contentsIdx - 1) - spos);
	      sb.append((char)quoteChar);
	      spos = contentsIdx + 1;
	      contentsIdx++;
	      continue;
	    } else {
	      // Just note where the string ends
	      valueEnd = contentsIdx++;
	      break;
	    }
	  }
	  contentsIdx++;
	}
      } else {
	// An unquoted string: find value bounds
	valueBegin = contentsIdx;
      UNQUOTED:
	for(;;) {
	  if (contentsIdx == contentsEnd) break UNQUOTED;
	  if (' ' == contentsBuf[contentsIdx]
	      || '\t' == contentsBuf[contentsIdx]
	      || '\n' == contentsBuf[contentsIdx]) {
	    // The value ends at the first space, tab or newline, and that whitespace char is consumed.
	    valueEnd = contentsIdx++;
	    break UNQUOTED;
	  }
	  contentsIdx++;
	}
      }

      // Make sure to capture left-over characters.
      if (-1 == valueEnd) valueEnd = contentsEnd;

      String value;

      // Convert bounds and needToConstuctStringBuffer to a string
      if (valueEnd - valueBegin == 0) {
	// empty string
	  value = "";
      } else if (needToContrustStringBuffer) {
	// Appends the part after the last escaped quote.
	if (valueEnd > spos) {
	  sb.append(contentsBuf, spos, valueEnd - spos);
	}
	// As in the StringParser form, single-quoted values are not expanded.
	if ('\'' != quoteChar) {
	  char[] cs = new char[sb.length()];
	  sb.getChars(0, sb.length(), cs, 0);
	  value = expandToString(cs, 0, cs.length, args, permit);
	} else {
	  value = sb.toString();
	}
      } else {
	if ('\'' != quoteChar) {
	  value = expandToString(contentsBuf, valueBegin, valueEnd, args, permit);
	} else {
	  value = new String(contentsBuf, valueBegin, valueEnd - valueBegin);
	}
      }
      args.set(name, value);
    } // while
  } // parseNameValuePairs

} // class
