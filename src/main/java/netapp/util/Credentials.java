package netapp.util;

import javax.servlet.http.HttpServletRequest;

/**
 * The user name and password that commands are run with on the filer.
 * From a servlet request they come from its Basic authorization header.
 */
public class Credentials {
    private String user;
    private String password;

    public Credentials(String user, String password) {
	this.user = user;
	this.password = password;
    }

    public Credentials(HttpServletRequest req) {
	this(null, null);
	String auth = req.getHeader("Authorization");
	if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6))
	    return;
	String s = new String(Base64.decode(auth.substring(6).trim()));
	int colon = s.indexOf(':');
	if (colon < 0) {
	    user = s;
	    password = "";
	} else {
	    user = s.substring(0, colon);
	    password = s.substring(colon + 1);
	}
    }

    public String getUserName() {
	return user;
    }

    public String getPassword() {
	return password;
    }
}
