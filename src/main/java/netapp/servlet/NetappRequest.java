package netapp.servlet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUtils;

import netapp.util.Credentials;
import netapp.util.NullEnumeration;

/**
 * The request of one servlet invocation, as the NetappRunner read it:
 * parameters from the query string and from a form POST body, the
 * headers, Basic authorization and cookies.
 */
public class NetappRequest implements HttpServletRequest {
    private NetappRunner sr;
    private Hashtable params;
    private BodyInputStream in;

    public NetappRequest() {
    }

    void init(NetappRunner sr_in) throws IOException {
        sr = sr_in;
        in = new BodyInputStream(sr.getInputStream(), getContentLength());
    }

    void reset() {
        sr = null;
        params = null;
        in = null;
    }

    /**
     * The body of the request; it ends after Content-Length bytes.
     */
    class BodyInputStream extends ServletInputStream {
        private InputStream is;
        private int left;

        BodyInputStream(InputStream is, int length) {
            this.is = is;
            this.left = length < 0 ? Integer.MAX_VALUE : length;
        }

        public int read() throws IOException {
            if (left <= 0)
                return -1;
            int c = is.read();
            if (c >= 0)
                left--;
            return c;
        }

        public int read(byte[] b, int off, int len) throws IOException {
            if (left <= 0)
                return -1;
            int n = is.read(b, off, Math.min(len, left));
            if (n > 0)
                left -= n;
            return n;
        }

        public int available() throws IOException {
            return Math.min(is.available(), left);
        }
    }

    /* -------------------- parameters ----------------- */

    private Hashtable params() {
        if (params == null) {
            String q = getQueryString();
            params = q == null ? new Hashtable() : HttpUtils.parseQueryString(q);
            String type = getContentType();
            if ("POST".equals(getMethod()) && type != null
                && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                Hashtable post = HttpUtils.parsePostData(getContentLength(), in);
                for (Enumeration e = post.keys(); e.hasMoreElements();) {
                    String name = (String) e.nextElement();
                    String[] more = (String[]) post.get(name);
                    String[] had = (String[]) params.get(name);
                    if (had != null) {
                        String[] both = new String[had.length + more.length];
                        System.arraycopy(had, 0, both, 0, had.length);
                        System.arraycopy(more, 0, both, had.length, more.length);
                        more = both;
                    }
                    params.put(name, more);
                }
            }
        }
        return params;
    }

    public String getParameter(String name) {
        String[] v = getParameterValues(name);
        return v == null ? null : v[0];
    }

    public Enumeration getParameterNames() {
        return params().keys();
    }

    public String[] getParameterValues(String name) {
        return (String[]) params().get(name);
    }

    /* -------------------- headers -------------------- */

    public String getHeader(String name) {
        return sr.getHeader(name);
    }

    public Enumeration getHeaderNames() {
        Vector names = new Vector();
        for (int i = 0; sr.getHeaderName(i) != null; i++)
            names.addElement(sr.getHeaderName(i));
        return names.elements();
    }

    public Enumeration getHeaders(String name) {
        Vector values = new Vector();
        for (int i = 0; sr.getHeaderName(i) != null; i++)
            if (sr.getHeaderName(i).equalsIgnoreCase(name))
                values.addElement(sr.getHeaderValue(i));
        return values.elements();
    }

    public int getIntHeader(String name) {
        String h = getHeader(name);
        return h == null ? -1 : Integer.parseInt(h.trim());
    }

    public long getDateHeader(String name) {
        String h = getHeader(name);
        if (h == null)
            return -1;
        try {
            return new Date(h).getTime();
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }

    public int getContentLength() {
        String h = getHeader("Content-Length");
        try {
            return h == null ? -1 : Integer.parseInt(h.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public String getContentType() {
        return getHeader("Content-Type");
    }

    public String getCharacterEncoding() {
        String type = getContentType();
        int i = type == null ? -1 : type.toLowerCase().indexOf("charset=");
        return i < 0 ? null : type.substring(i + 8).trim();
    }

    /* -------------------- authorization -------------- */

    public String getAuthType() {
        String auth = getHeader("Authorization");
        return auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6) ? "Basic" : null;
    }

    public String getRemoteUser() {
        return new Credentials(this).getUserName();
    }

    public Cookie[] getCookies() {
        Vector cookies = new Vector();
        for (Enumeration e = getHeaders("Cookie"); e.hasMoreElements();) {
            StringTokenizer st = new StringTokenizer((String) e.nextElement(), ";");
            while (st.hasMoreTokens()) {
                String c = st.nextToken().trim();
                int eq = c.indexOf('=');
                if (eq > 0) {
                    try {
                        cookies.addElement(new Cookie(c.substring(0, eq).trim(), c.substring(eq + 1).trim()));
                    } catch (IllegalArgumentException ex) {
                        // a name the Cookie class does not accept is skipped
                    }
                }
            }
        }
        Cookie[] a = new Cookie[cookies.size()];
        cookies.copyInto(a);
        return a;
    }

    /* -------------------- the request line ----------- */

    public String getMethod() {
        return sr.getMethod();
    }

    public String getRequestURI() {
        return sr.getRequestURI();
    }

    public String getProtocol() {
        return sr.getProtocol();
    }

    public String getScheme() {
        return sr.getScheme();
    }

    public String getServletPath() {
        return sr.getServletPath();
    }

    public String getPathInfo() {
        return sr.getPathInfo();
    }

    public String getPathTranslated() {
        return sr.getTranslatedPath();
    }

    public String getQueryString() {
        return sr.getQueryString();
    }

    public String getContextPath() {
        return "";
    }

    public String getRealPath(String path) {
        return sr.getRealPath(path);
    }

    public String getServerName() {
        return sr.getInetAddress().getHostName();
    }

    public int getServerPort() {
        return Integer.parseInt(sr.getPort());
    }

    public String getRemoteAddr() {
        int a = sr.getRemoteAddr();
        return ((a >> 24) & 0xff) + "." + ((a >> 16) & 0xff) + "." + ((a >> 8) & 0xff) + "." + (a & 0xff);
    }

    public String getRemoteHost() {
        return getRemoteAddr();
    }

    public boolean isSecure() {
        return "https".equals(getScheme());
    }

    /* -------------------- the body ------------------- */

    public ServletInputStream getInputStream() {
        return in;
    }

    public BufferedReader getReader() {
        return new BufferedReader(new InputStreamReader(in));
    }

    /* -------------------- not supported -------------- */

    public Object getAttribute(String name) {
        return null;
    }

    public Enumeration getAttributeNames() {
        return new NullEnumeration();
    }

    public void setAttribute(String name, Object o) {
    }

    public void removeAttribute(String name) {
    }

    public Locale getLocale() {
        return Locale.getDefault();
    }

    public Enumeration getLocales() {
        Vector v = new Vector();
        v.addElement(Locale.getDefault());
        return v.elements();
    }

    public RequestDispatcher getRequestDispatcher(String path) {
        return null;
    }

    public HttpSession getSession() {
        return null;
    }

    public HttpSession getSession(boolean create) {
        return null;
    }

    public String getRequestedSessionId() {
        return null;
    }

    public boolean isRequestedSessionIdValid() {
        return false;
    }

    public boolean isRequestedSessionIdFromCookie() {
        return false;
    }

    public boolean isRequestedSessionIdFromURL() {
        return false;
    }

    public boolean isRequestedSessionIdFromUrl() {
        return false;
    }

    public java.security.Principal getUserPrincipal() {
        return null;
    }

    public boolean isUserInRole(String role) {
        return false;
    }
}
