package netapp.util;

import java.io.UnsupportedEncodingException;

/**
 * UTF8 contains a set of utilty routines for manipulating multibyte
 * characters in a Java String. Java internally expresses multibyte
 * characters as a pair of 16 bit values, but most external formats
 * such as X/Motif and HTML use ascii characters to express multibyte
 * strings. Often these ascii characters are inside quotes and can be
 * confused with html tag delimiters. 
 *
 * The algorithms for converting to and from SGML (actually HTML) are
 * hard coded to recognize the following character entities:
 * One or more decimal digits, and 
 * 'X' or 'x' then one or more decimal or hex digits.
 * 
 *
 */
public class UTF8 {
  
  public static final int UTF_C_MASK = 0x3f;
  public static final int UTF_2_MASK = 0x1f;
  public static final int UTF_3_MASK = 0x0f;
  
  /**
   * UTF8toUnicode expects a java String object of utf8 encodd byte codes
   * and returns it again with multibyte characters in unicode.
   */

  public static String UTF8toUnicode(String utf8) throws Exception {
    // Decodes a string whose chars carry raw UTF-8 byte values, one per char. Only one-, two- and
    // three-byte sequences are accepted, so every result fits in one char. A malformed byte throws
    // with its index.
    if (utf8 == null) return null;
    // getBytes() uses the platform default charset, so each char maps back to its byte value only
    // when that charset is single-byte.
    byte bytes[] = utf8.getBytes();
    char c;
    StringBuffer sb = new StringBuffer();
    int expect = 0;
    int value = 0;
    
    for (int i=0;i < bytes.length; i++) {
      c = (char) bytes[i];
      // sign conversion or else byte 0x8a turns into an undecodable codepoint
      if (bytes[i] < 0) c += 256;
      
        // treat each byte as unsigned
      if (expect > 0) {
        // Every byte after a lead byte must have the form 10xxxxxx.
        if ( (c & 0xc0) != 0x80 )
          throw new Exception("missing multibyte continuation at position "+ i);
        expect--;
        // Each continuation adds six payload bits. For example, 0xC3 0xA9 gives (0x03 << 6) | 0x29
        // = 0xE9.
        value = (value << 6) | (c & UTF8.UTF_C_MASK);
        if (expect == 0) {
          sb.append((char) value);
        }
      }
      else
        switch( c >> 4 ) {
          case 0:
          case 1:
          case 2:
          case 3:
          case 4:
          case 5:
          case 6:
          case 7:
            // A zero byte ends decoding, and everything after it is dropped without the
            // end-of-input check below.
            if (c == 0) return sb.toString();
            sb.append((char)c);
            break;
          case 12: /* 1100 */
          case 13: /* 1101 */
            expect = 1;
            value = c & UTF8.UTF_2_MASK;
            break;
          case 14: /* 1110 */
            expect = 2;
            // Four lead bits plus two six-bit continuations give at most 16 bits, so the char cast
            // loses nothing.
            value  = c & UTF8.UTF_3_MASK;
            break;
          // Stray continuation bytes (8-11) and four-byte leads (15) are rejected.
          case 8:
          case 9:
          case 10:
          case 11:
          case 15:
            // missing from UTF spec...
          default:
            throw new Exception("invalid byte at position " + i);
        }

    }
    // Input that ends partway through a sequence is rejected rather than truncated.
    if (expect > 0) throw new Exception("premature end of string");
    return sb.toString();
  }
  
  /*
   * converts unicode strings into UTF-8 encoding
   *
   */
  public static String UnicodetoUTF8(String input) {
    if (input == null) return null;
    try {
      // The UTF-8 bytes are read back with the default charset, which gives the byte-per-char form
      // UTF8toUnicode reads when that charset is single-byte.
      byte codes[] = input.getBytes("UTF8");
      return new String(codes);
    } catch (java.io.UnsupportedEncodingException uee) {
      // This shouldn't happen; if it does, log it to syslog and
      // return the string unchanged
      ONTAP.syslog(3, "Failed to convert Unicode string to UTF8: " + uee.getMessage());
      // On failure the input comes back unconverted.
      return input;
     
    }
  }
  
  
  /**
   * UTF8toSGML expects a java String object of utf8 encoded byte codes
   * and returns it again with multibyte characters encoded as SGML/HTML
   * character entities.  
   *
   */
  public static String UTF8toSGML(String utf8) 
    throws Exception {
      if (utf8 == null) return null;
      // Decoding first turns each multibyte sequence into one char, so it yields one entity
      // instead of one per byte. Decoding errors propagate.
      String tmp = UTF8toUnicode(utf8);
      return UnicodetoSGML(tmp);
    }
  
  /**
   * UnicodetoSGML expects a Java String object containing multibyte 
   * characters and returns it again with multibyte characters 
   * converted to SGML/HTML character entities.  
   *
   */
  public static String UnicodetoSGML(String uStr) {
    // Space, < > & " and every char of 128 or above become decimal entities; for example, 0xE9
    // becomes "&#233;" and ' ' becomes "&#32;". Everything else below 128 is copied as is, control
    // chars included.
    if (uStr == null) return null;
    char c;
    StringBuffer sb = new StringBuffer();
    for(int i=0; i < uStr.length(); i++) {
      switch (c = uStr.charAt(i)) {
        case ' ':
        case '<':
        case '>':
        case '&':
        case '"':
          sb.append("&#" + (int)c + ";");
          break;
        default:
          if (c < 128)  // 127 is control char
            sb.append(c);
          else
            sb.append("&#" + (int)c + ";");
      }
    }
    return sb.toString();
  }
  
  /**
   * SGMLtoUnicode expects a Java String object containing HTML escape
   * character sequences and returns it again with the HTML escapes
   * replaced by unicode characters.
   * 
   */
  private static final int SGML_NONE = 0;
  private static final int SGML_AMP  = 1;
  private static final int SGML_POUND = 2;
  private static final int SGML_BASE10 = 3;
  private static final int SGML_BASE10END = 4;
  
  /**
   * Decodes "&#ddd;" and "&#xhh;" and copies everything else unchanged, named entities included.
   * The state is NONE, then AMP after '&', POUND after "&#", BASE10 after "&#x" with no digit yet,
   * and BASE10END once a digit is seen. escStr holds the raw text of the pending escape so a
   * broken one is written out verbatim.
   */
  public static String SGMLtoUnicode(String sgml) {
    if (sgml == null) return null;
    StringBuffer sb = new StringBuffer();
    int state = SGML_NONE;
    
    char c;
    int base = 10;
    int codeVal=0;
    StringBuffer escStr = new StringBuffer();
    
    for(int i=0; i < sgml.length(); i++) {
      switch (c=sgml.charAt(i)) {
        case 'x':
        case 'X':
          // 'x' switches to base 16 only directly after "&#", so "&#1x" is not an escape.
          if (state == SGML_POUND)
            { base=16; codeVal = 0; escStr.append(c); state = SGML_BASE10;}
          else {
            // not escape, print string
            state = SGML_NONE; base = 10; codeVal = 0;
            sb.append(escStr);
            escStr.setLength(0);
            sb.append(c);
          }
          break;
        case '0':
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
          // Decimal digits after "&#x" are read in base 16, so "&#x41;" gives 4*16+1 = 65, 'A'.
          if (state == SGML_POUND || state == SGML_BASE10 || state == SGML_BASE10END) {
            state = SGML_BASE10END;
            codeVal = codeVal*base + (c - '0');
            escStr.append(c);
          }
          else { 
            // not escape, print string
            state = SGML_NONE; base = 10; codeVal = 0;
            sb.append(escStr);
            escStr.setLength(0);
            sb.append(c);
          }
          break;
        case 'A':
        case 'B':
        case 'C':
        case 'D':
        case 'E':
        case 'F':
        case 'a':
        case 'b':
        case 'c':
        case 'd':
        case 'e':
        case 'f':
          // hex digits only count after "&#x"
          if (base == 16 && (state == SGML_BASE10 || state == SGML_BASE10END)) {
            state = SGML_BASE10END;
            // With base 10 set, "&#1a;" is copied verbatim.
            codeVal *= base;
            if (c >= 'A' && c <= 'F')
              codeVal += (c - 'A' + 10);
            else if (c >= 'a' && c <= 'f')
              codeVal += (c - 'a' + 10);
            escStr.append(c);
          }
          else { 
            // not escape, print string
            state = SGML_NONE; base = 10; codeVal = 0;
            sb.append(escStr);
            escStr.setLength(0);
            sb.append(c);
          }
          break;
        case '#':
          // only if & comes before '#'
          if (state == SGML_AMP) 
            { state = SGML_POUND; base=10; codeVal = 0; escStr.append(c);}
          // shouldn't get here but just in case
          else {
            state = SGML_NONE; base = 10; codeVal = 0;
            sb.append(escStr);
            escStr.setLength(0);
            sb.append(c);
          }
          break;
        // A new '&' flushes any pending partial escape unchanged, so "&&#65;" gives "&A".
        case '&':
          state = SGML_AMP; 
          sb.append(escStr);
          escStr.setLength(0);
          escStr.append(c);
          break;
        case ';':
          // The escape completes only if a digit was read, so "&#;" and "&#x;" stay as text. Only
          // the low 16 bits survive the char cast, so "&#65601;" (0x10041) gives 'A'.
          if (state == SGML_BASE10END) {
            sb.append((char)codeVal);
            escStr.setLength(0);
            state = SGML_NONE; base = 10; codeVal = 0;
          } 
          else {
            // not escape, print string
            state = SGML_NONE; base = 10; codeVal = 0;
            sb.append(escStr);
            escStr.setLength(0);
            sb.append(c);
          }
          break;
        default:
          // assume no escape sequence if invalid char
          state = SGML_NONE; base = 10; codeVal = 0;
          sb.append(escStr);
          escStr.setLength(0);
          sb.append(c);
      }       
    }
    // An escape cut off by end of input is kept as text, so a trailing "&#65" stays "&#65".
    sb.append(escStr);
    return sb.toString();
  }
  
  /**
   * Decimal-only form of SGMLtoUnicode. "&#x" is not recognized, and its 'x' falls to the default
   * branch.
   */
  private static String SGMLPoundtoUnicode(String sgml) {
    if (sgml == null) return null;
    StringBuffer sb = new StringBuffer();
    int state = SGML_NONE;
    
    char c;
    int codeVal=0;
    StringBuffer escStr = new StringBuffer();
    
    for(int i=0; i < sgml.length(); i++) {
      switch (c=sgml.charAt(i)) {
        case '0':
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
          if (state == SGML_POUND || state == SGML_BASE10) {
            state = SGML_BASE10;
            codeVal = codeVal*10 + (c - '0');
            escStr.append(c);
          }
          else { 
            // not escape, print string
            state = SGML_NONE; codeVal = 0;
            sb.append(escStr);
            escStr.setLength(0);
            sb.append(c);
          }
          break;
        case '#':
          // only if & comes before '#'
          if (state == SGML_AMP) 
            { state = SGML_POUND; codeVal = 0; escStr.append(c);}
          // shouldn't get here but just in case
          else {
            state = SGML_NONE; codeVal = 0;
            sb.append(escStr);
            escStr.setLength(0);
            sb.append(c);
          }
          break;
        case '&':
          state = SGML_AMP; 
          sb.append(escStr);
          escStr.setLength(0);
          escStr.append(c);
          break;
        case ';':
          if (state == SGML_BASE10) {
            sb.append((char)codeVal);
            escStr.setLength(0);
          } 
          else {
            // not escape, print string
            state = SGML_NONE; codeVal = 0;
            sb.append(escStr);
            escStr.setLength(0);
            sb.append(c);
          }
          break;
        default:
          state = SGML_NONE; codeVal = 0;
          sb.append(escStr);
          escStr.setLength(0);
          sb.append(c);
      }       
    }
    sb.append(escStr);
    return sb.toString();
  }
  
  /**
   * Expects the string to decode as the first argument.
   */
  public static void main(String args[]) {
    System.out.println("SGML to Unicode: "+ UTF8.SGMLtoUnicode(args[0]));
  }
  private static void testUTF8toUnicode(String label, byte bytes[]) {
  
    try {
      String orig = new String(bytes);
      System.out.println(label);
      String res = UTF8.UTF8toUnicode(orig);
      
     System.out.print("  result: ");
      
      for (int i=0; i < res.length(); i++) {
        char c = res.charAt(i);
        // Chars of 128 and above print as decimal entities so the output stays ASCII.
        if (c < 128) System.out.print(res.charAt(i));
        else System.out.print("&#"+ (int) c + ";");
      }
      System.out.println();
    } catch (Exception e) { System.out.println("  " + e.toString()); }
  }
  
  private static void testUTF8toSGML(String label, byte bytes[]) {
    
    try {
      String orig = new String(bytes);
      System.out.println(label);
      String res = UTF8.UTF8toSGML(orig);
      System.out.println("  result: " +res);
    } catch (Exception e) { System.out.println("  " + e.toString()); }
  }
  
  private static void testUnicodetoSGML(String  label, String orig) {
    
    try {
      System.out.println(label);
      String res = UTF8.UnicodetoSGML(orig);
      System.out.println("  result: " +res);
    } catch (Exception e) { System.out.println("  " + e.toString()); }
  }
  
  
}
