/*
 * Maps numeric user ids to login names by reading the colon-separated password file once, on the
 * first toUsername call, into a table keyed by the uid's decimal text; later calls only look in
 * that table. getIdByName goes the other way through a native lookup and turns its -1 result into
 * an IOException.
 */
package netapp.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;

/** Class to map uids to usernames */
public class Uid {
  static String passwdFile = "/etc/passwd";
  /**
   * Stays null until the first toUsername call, then holds uid text mapped to name; the file is
   * not read again.
   */
  Hashtable m_hash = null;
  static String sep = ":";
  
  public static void main (String[] args) {
    try {
      Uid uid = new Uid();
      for (int i = 0; i < 24; i++) {
        System.out.println("uid=" + i + " name=" + uid.toUsername(i));
      }
    }
    catch (Exception e) {
      System.err.println("Exception in Uid.main, msg=" + e.getMessage());  
    }
  }
  
  public String toUsername(int uid) throws IOException {
    if (m_hash == null) {
      m_hash = new Hashtable();
      String line;
      String name, passwd, comment;
      String uidStr;
      
      BufferedReader r = new BufferedReader(new FileReader(passwdFile));
      while ((line = r.readLine()) != null) {
        // delimiters are returned as tokens too
        StringTokenizer st = new StringTokenizer(line,sep,true);
        
        name = (st.hasMoreTokens() ? st.nextToken() : null);
        passwd = (st.hasMoreTokens() ? st.nextToken() : null);
        // The tokenizer returns each ':' as a token, so for "root:x:0:..." this gets name "root",
        // passwd ":" and uidStr "x"; the else branch then moves on to "0".
        uidStr = (st.hasMoreTokens() ? st.nextToken() : null);
        // an empty password field leaves two delimiters in a row
        if (sep.equals(uidStr)) {
          // For "root::0:..." the third token is ':', so only one more token is needed to reach
          // "0".
          comment = "";
          uidStr = (st.hasMoreTokens() ? st.nextToken() : null);         
        }
        else {
          comment = (st.hasMoreTokens() ? st.nextToken() : null);
          uidStr = (st.hasMoreTokens() ? st.nextToken() : null);
         
        }
       
        // Only the first line seen for a uid is stored, so later lines with the same uid do not
        // replace its name.
        if (uidStr != null && name != null && m_hash.get(uidStr) == null)
          m_hash.put(uidStr, name);
      }
      r.close();
      
    }
    
    // The key is the decimal text, so a uid with no line in the file gives null.
    Object o = m_hash.get(Integer.toString(uid));
    return (o != null) ? (String) o : null;
  }
  
  /* Returns the id corresponding to a particular name. */
    /* throws exception if no uid is found */
  public int getIdByName(String name) throws IOException {
     int r = -1;
      if ((r = getUidByName0(name)) == -1)
         throw new IOException("getIdByName");
      return r;
    }

  private native int getUidByName0(String name);
}
