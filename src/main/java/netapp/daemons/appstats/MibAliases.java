/*
 * Loads a file of name=value lines into a table once, at construction, and answers alias lookups
 * from it; a missing file throws IOException, a repeated name keeps its last value, and get
 * returns null for unknown names.
 */
package netapp.daemons.appstats;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Class to read a mib-aliases file
 *
 */

public class MibAliases {

  private Hashtable _t = new Hashtable();

  public MibAliases(String filename) throws IOException {

    File f = new File(filename);

    if (!f.exists()) {
      throw new IOException("MibAliases, can't find " + filename);
    }

    BufferedReader t =
      new BufferedReader(new InputStreamReader(new FileInputStream(f)));

    int n = 0;
    String line;
    while ((line = t.readLine()) != null) {
      // Splits on every "=", so "a=b=c" stores a→b and a line with no value is skipped.
      StringTokenizer st = new StringTokenizer(line, "=");
      String name =
	st.hasMoreTokens() ? (String) st.nextToken() : null;
      String value =
	st.hasMoreTokens() ? (String) st.nextToken() : null;

      if (value != null) {
	_t.put(name, value);
	n++;
      }
    }
  }

  public String get(String name) {
    return ((String) _t.get(name));
  }
}
