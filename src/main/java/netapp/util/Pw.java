package netapp.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Unix password.
 */

public class Pw {
    Vector pw;
    Ent pwa[];

    Pw (String f) {
	FileInputStream in_file;

	pw=new Vector();
	try {
	    in_file=new FileInputStream(f);
	    BufferedReader in_strm = new BufferedReader(new InputStreamReader(in_file));
            String l;
            int line = 0;
	    while (((l=in_strm.readLine())!=null) && l.length() > 0) {
                try {
                    line++;

                    l = l.trim();
                    if (l.length() <= 0)
                        continue;
                    if (l.charAt(0) == '#')
                        continue;

                    StringTokenizer st = new StringTokenizer(l, ":", true);
                    String name = st.nextToken();
                    st.nextToken(); // separator
                    String s = st.nextToken();
                    if (!s.equals(":")) {
                        // non-empty password field; skip its separator
                        st.nextToken();
                    }
                    s = st.nextToken(); // numeric id
                    int id = Integer.parseInt(s, 10);
                    pw.addElement(new Ent(name, id));
                } catch(NoSuchElementException nsee) {
                    ONTAP.syslog(4, "'" + f +
                                 "' line " + line + " missing fields");
                } catch(NumberFormatException nfe) {
                    ONTAP.syslog(4, "'" + f + 
                                 "' line " +line+" numerical id field is not a number");
                }
	    }
	    in_file.close();
	} catch (IOException e) {
	    // Deliberately drop any IO error on the floor
	}
	pwa=Ent.sort(pw);
    }

    public String byid (int id) {
	return Ent.byid(pwa, id);
    }
};
