package netapp.mml;

import java.io.Reader;

/**
 * A <code>StringParser</code> is a non-destructive, forward-iterating
 * reader for <code>String</code>s. It extracts substrings up to the next
 * of a set of delimiter characters, optionally honouring nested pairs of
 * open/close characters.
 **/
public class StringParser {
  private char[] m_str;
  private int m_len;
  private int m_idx;

  private void init(char[] str, int len) {
    m_str = str;
    m_len = len;
    m_idx = 0;
  }

  public StringParser(String str) {
    init(str.toCharArray(), str.length());
  }
  
  /**
   * Construct a <code>StringParser</code> on the <code>String</code>
   * that would result from reading <code>r</code> to end-of-stream.
   **/
  public StringParser(Reader r) {
    StringBuffer sb = new StringBuffer();
    int n;
    int bufSize = 1024;
    char[] buf = new char[bufSize];
    try {
      while(0 < (n = r.read
		 (buf, 0, buf.length))) sb.append(buf, 0, n);
    }
    catch (Exception e) {;}
    // The 1024-char buffer is reused when the content fits. m_len bounds every read, so the unused
    // tail of the buffer is never seen. Read errors are swallowed and keep whatever was read
    // before them.
    if (bufSize < sb.length()) buf = new char[sb.length()];
    if (0 == sb.length()) {
      init(buf, 0);
    }
    else {
      sb.getChars(0, sb.length(), buf, 0);
      init(buf, sb.length());
    }
  }

  /**
   * @return the char before the current index, or -1 when there is none
   **/
  public int prevChar() {
    // Returns -1 at the start of the string.
    if (m_idx > 0 && m_len > 0) return (int)m_str[m_idx - 1];
    return -1;
  }

  /**
   * Returns the char at the current index and advances past it.
   * @return the char, or -1 at end of string
   **/
  public int nextChar() {
    if (m_idx < 0 || m_idx >= m_len) {
      // at end of string
    } else {
      m_idx++;
      return (int)m_str[m_idx - 1];
    }
    return -1;
  }

  /**
   * @return         [idx] or -1 at end of string
   **/
  public int peekChar() {
    if(m_idx < 0 || m_idx >= m_len) {
      return -1;
    } else {
      return (int)m_str[m_idx];
    }
  }
  
  /**
   * @return the first index i in [b, e) with it[i] == c, or e if none
   **/
  private static int indexOf(char c, char[] it, int b, int e) {
    int i;
    for(i = b; i < e; i++) if (c == it[i]) break;
    return i;
  }

  /**
   * @return the first index i in [b, e) where it[i] is one of the chars
   * in <code>eqClassIdIt</code>, or e if none
   **/
  private static int indexOf(char eqClassIdIt[], char it[], int b, int e) {
    int i;
SEARCH:
    for(i = b; i < e; i++) {
      for(int cid = 0; cid < eqClassIdIt.length; cid++)
        if (eqClassIdIt[cid] == it[i]) {
          // Leaves both loops, so i is the index of the match.
          break SEARCH;
        }
    }
    return i;
  }
  
  private int indexOf(char eqClassIdIt[]) {
    return indexOf(eqClassIdIt, m_str, m_idx, m_len);
  }    

  /**
   * Advances to the next occurrence of any of the given chars (or to the
   * end when none are given) and returns the text skipped over.
   **/
  private String advanceTo(char eqClassIds []) {
    int bgn = m_idx;
    // An empty delimiter set consumes the rest of the string.
    if (0 == eqClassIds.length) m_idx = m_len;
    else m_idx = indexOf(eqClassIds);
    return new String(m_str, bgn, m_idx - bgn);
  }

  /**
   * @return string beginning at current idx and ending just before
   * the first (next) occurrence of any char in <code>tokens</code>.
  **/
  public String advanceTo(String tokens) {
    return advanceTo(tokens.toCharArray());
  }

  /**
   * Parse <code>m_str</code> into a token with respect to a set of
   * termination chars and a set of nesting open/close pairs.
   * <code>nestedTokenIds</code> holds open chars at even and the
   * matching close chars at odd positions. Stops at a termination char
   * found outside all nesting, or at an unmatched close char.
   **/
  private String advanceToWithNesting(char terminationTokenIds[],
                                      char nestedTokenIds[])
  {
    // One nesting count per open/close pair.
    int bgn = m_idx;
    // One counter per open/close pair. With an odd-length pair string, the last char counts as an
    // open char with no matching close.
    int[] nestedCounts = new int[nestedTokenIds.length/2];
  RETRY_TERM:
    for(;;) {
      // Open and close chars are found only if they are also in the termination set; the public
      // overload always adds them.
      m_idx = indexOf(terminationTokenIds);
      if (m_idx == m_len) {
        break RETRY_TERM;
      } else { // may be nested...
        // which nesting position matches...?
        int tok = indexOf(m_str[m_idx], nestedTokenIds, 0, nestedTokenIds.length);
        // The char at m_idx is not an open or close char, so it is a plain terminator.
        if (nestedTokenIds.length == tok) { // a plain termination char
          boolean matchOutsideNesting = true;
          for(int k = 0; k < nestedCounts.length; k++) {
            if (0 != nestedCounts[k]) {
              matchOutsideNesting = false;
              break;
            }
          }
          
          if (matchOutsideNesting) { // done!
            break RETRY_TERM;
          }
          else { // inside nesting, keep going
            m_idx++;
          }
        }
        else if (0 == tok % 2) {  // open nested
          nestedCounts[tok / 2]++;
          m_idx++;
        } else {                  // a close nested token
          // An unmatched close char stops the scan and is not consumed.
          if (0 == nestedCounts[tok / 2]) {
            break RETRY_TERM;
          } else {
            nestedCounts[tok / 2]--;
            m_idx++;
          }
        }
      }
    }
    return new String(m_str, bgn, m_idx - bgn);
  }

  /**
   * @param termToks the termination chars
   * @param openVsCloseTtoks the even elements are open nest chars and the
   * odd elements the matching close chars
   * @return string beginning at current idx and ending just before
   * the first (next) non-nested termination or unmatched close char
   **/
  public String advanceToWithNesting(String termToks, String openVsCloseTtoks) {
    String t1 = termToks;
    String t2 = openVsCloseTtoks;
    // The open/close chars are appended to the terminators so that every one of them stops the
    // scan. advanceToWithNesting(",", "()") on "f(a,b),c" returns "f(a,b)".
    return advanceToWithNesting((t1 + t2).toCharArray(), t2.toCharArray());
  }

}
