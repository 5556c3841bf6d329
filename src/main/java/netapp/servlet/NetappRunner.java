package netapp.servlet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;

import netapp.security.FilerSecurity;
import netapp.util.Log;
import netapp.util.ONTAP;

import sun.servlet.util.Pool;

/**
 * NetappRunner is the core of the servlet engine. A single servlet invocation
 * is represented by an instance of this class. This implementation supports 
 * loading and execution of servlets and provides an implementation of the 
 * ServletContext interface for the NetappHTTP package.
 *
 */
public class NetappRunner implements ServletContext, Runnable {

    // Constants beginning with HTTP_ represent HTTP status codes
    private static final int HTTP_OK = 200;
    private static final int HTTP_NOT_FOUND = 404;
    private static final int HTTP_SERVER_ERROR = 500;

    /**
     * Loaders are keyed by "realpath/servletname", so each servlet name in a directory gets its
     * own ServletLoader. The table is only touched from the static synchronized methods.
     */
    private static Hashtable loaders = new Hashtable();
    /**
     * Pooled requests and responses must be reset before being freed, and freed in a finally block
     * so a failing servlet still returns them.
     */
    private static Pool reqPool = new Pool("netapp.servlet.NetappRequest");
    private static Pool resPool = new Pool("netapp.servlet.NetappResponse");

    private ServletLoader loader;

    private static Properties servletProps = new Properties();
    private static String servletPropFile = "/etc/http/servlet.props";
    private static boolean secured;

    private Socket socket;
    private int client;
    private String uri;
    private String translated_path;
    private String method;
    private String protocol;

    private Vector header_names = new Vector();
    private Vector header_values = new Vector();

    // Does this url declare itself to be a Server Side Include file

    private boolean is_ssi = false;

    // Once created, each execution is assigned a place in its own threadgroup

    private ServletGroup group;

    // A list of finished thread groups waiting to be destroyed; destroying
    // a ThreadGroup fails while it still has live threads, so groups that
    // can't be destroyed yet are kept here for a later attempt.

    private static GroupList deadGroups;

    // These variables are used to provide some utility methods to extracted
    // servlets.

    private InetAddress connection; // InetAddress of server
    private String scheme = "http";
    private String port = "80";
    private String servlet_path;
    private String servlet_name;
    private String path_info = null;
    private String query_string = null;
    private String root_dir = "/";

    static {
        // Load the servlet properties file
        loadServletProps();
        // The static initializer renames whichever thread first loads this class.
        Thread.currentThread().setName("Servlet Engine");
        secured = false;
    }

    /**
     * Public entry point to the servlet engine. This method is invoked by the
     * NetappHTTP code in order to "load and run" a single servlet. It is
     * assumed that the client socket passed to this method has already had
     * its HTTP header read to the point the the first character of the 
     * servlet input is next on the InputStream. The remaining HTTP headers
     * are passed in the args array as name/value pairs.
     *
     * @param socket client socket from which servlet is to read
     * @param client remote client (used for remote address method and access log)
     * @param args list of server parameters
     */
    public static final void invoke(Socket socket, int client, String[] args) {
        // The runner is built before the try, so too few args throws straight to the caller. args
        // needs at least five entries.
        NetappRunner nr = new NetappRunner(socket, client, args);
        Thread empire = null;
        try {
            // Each servlet is run in a separate thread group so that
            // finished groups can be destroyed later.
            nr.group = new ServletGroup("Servlet" + count++);
            empire = new Thread(nr.group, nr, nr.servlet_name);
            empire.start();
            // check for a group which can be destroyed
            cleanGroups();
        } catch (Throwable e) {
            // If an exception is caught above, then Log it with a stack trace
            Log.exception(e, "in NetappRunner.invoke");
            // Report the failure to the client
            if (nr != null) {
                String error = e.getMessage();
                String stack = Log.stacktrace(e);

                nr.log("Can't start Servlet: " + error);
                try {
                    NetappResponse res = new NetappResponse();
                    res.init(nr);
                    res.sendError(HTTP_SERVER_ERROR, error, stack);
                } catch (Exception x) {
                }
            }
            try {
                socket.close();
            } catch (Exception c) {
            }
        }
    }

    public NetappRunner(Socket s, int client, String[] args) {
        this.client = client;
        socket = s;
        port = String.valueOf(s.getLocalPort());
        //  first two parameters of args are from url guaranteed
        translated_path = args[0]; // string translated from uri
        root_dir = args[1]; // server root dir
        // second two parameters of args are the header and first words 
        // from the http exchange and are _not_ separated by spaces.  
        // no further arguments are guaranteed
        method = args[2]; // GET, HEAD, POST 
        uri = args[3]; // original path sent by client 

        protocol = args[4]; // "HTTP/1.0", "HTTP/1.1"

        connection = s.getLocalAddress();

        // First do some connection parsing -

        // Translated path includes server root dir which we don't want
        String t_path = translated_path.substring(root_dir.length());
        // Only paths under /servlets go to a named servlet. Every other document is run through
        // SSIparser, with the full translated path as path_info.
        if (t_path.startsWith("/servlets")) {
            // Does t_path start with the servlets alias
            parse_uri(t_path);
            is_ssi = false;
        } else {
            // The translated path is the path to the document
            // The servlet will itself be the parser
            path_info = translated_path;
            servlet_path = "/etc/java";
            servlet_name = "netapp.servlet.SSIparser";
            is_ssi = true;
        }

        // add remaining args to headers
        for (int i = 5; i < args.length; i += 2) {
            header_names.addElement(args[i]);
            header_values.addElement(args[i + 1]);
        }
    }

    private int reverseAddr(int address) {
        int one = (address & 0xFF000000) >> 24;
        int two = (address & 0x00FF0000) >> 8;
        int three = (address & 0x0000FF00) << 8;
        int four = (address & 0x000000FF) << 24;
        return one + two + three + four;
    }

    /** 
     * run servlet from start, sending output out through connected socket
     */
    public void run() {
        // This runs on the servlet thread before any request handling starts.
        setConsoleEncoding();

        try {
            // Dispatch to the SSI parser or to a regular servlet
            if (is_ssi)
                SSIparse();
            else
                execute();
            // 200 is logged whenever the servlet returns normally, whatever status it actually
            // set.
            accessLog(HTTP_OK);
        } catch (NotFoundException e) {
            // Servlet could not be found
            try {
                String error = e.getMessage();
                String stack = Log.stacktrace(e);
                // Error responses are built outside the pool. A failure while sending one is
                // dropped so that logging and the socket close still happen.
                NetappResponse res = new NetappResponse();
                res.init(this);
                res.sendError(HTTP_NOT_FOUND, error, stack);
            } catch (Exception c) {
            }
            accessLog(HTTP_NOT_FOUND);
        } catch (Throwable e) {
            // Any other failure is reported as a server error
            try {
                String error = e.getMessage();
                String stack = Log.stacktrace(e);
                NetappResponse res = new NetappResponse();
                res.init(this);
                res.sendError(HTTP_SERVER_ERROR, error, stack);
            } catch (Exception c) {
            }
            accessLog(HTTP_SERVER_ERROR);
        } finally {
            // always close the client socket
            try {
                socket.close();
            } catch (Exception e) {
            }

            // The group is queued while this thread is still running in it. destroy() therefore
            // fails until the thread ends, and cleanGroups retries on later requests.
            addGroup(group);
        }
    }

    private static int count = 0;

    /**
     * Prepends to the list. addGroup shares the class lock with cleanGroups, so the list is never
     * changed mid-scan.
     */
    private synchronized static void addGroup(ServletGroup group) {
        GroupList tmp = new GroupList();
        tmp.group = group;
        tmp.next = deadGroups;
        deadGroups = tmp;
    }

    private synchronized static void cleanGroups() {
        // The whole list is detached first. Groups that can't be destroyed yet are pushed back
        // onto a fresh list.
        GroupList tmpHead = deadGroups, tmp;
        deadGroups = null;
        while (tmpHead != null) {
            ThreadGroup toBeDestroyed = tmpHead.group;
            try {
                toBeDestroyed.destroy();
                tmpHead = tmpHead.next;
            } catch (IllegalThreadStateException e) {
                // group can't be destroyed yet,
                // put it in the deadGroups list again
                tmp = tmpHead;
                tmpHead = tmpHead.next;
                // now we link the 'deadGroups' list to the new item
                tmp.next = deadGroups;
                // and we make this new item the first one in the list
                deadGroups = tmp;
            }
        }

    }

    /**
    * Load the servlet engine configuration properties.
    */
    public static void loadServletProps() {
        File f = new File(servletPropFile);
        try {
            // If the file is missing or unreadable, no properties are set. Every servlet name is
            // then loaded as a class name with no init args.
            servletProps.load(new FileInputStream(f));
        } catch (java.io.IOException e) {
        }
    }

    private void SSIparse() throws Exception {
        NetappRequest req = (NetappRequest) reqPool.alloc();
        req.init(this);

        NetappResponse res = (NetappResponse) resPool.alloc();
        res.init(this);
        res.setStatus(HTTP_OK);
        res.setDateHeader("Date", System.currentTimeMillis());

        try {
            new SSIparser(this, req, res).parse(translated_path);
        } finally {
            // The response is finished before reset, so buffered output reaches the client. Both
            // objects are returned even when parsing throws.
            res.finish();
            req.reset();
            reqPool.free(req);
            res.reset();
            resPool.free(res);
        }
    }

    /**
     * The lookup and any replacement happen under the class lock, so two requests can't create two
     * loaders for one key. When a new version is available, the old servlet is unloaded and a
     * fresh loader replaces it.
     */
    private static synchronized ServletLoader getLoader(String path, String servletname) {
        String ldrname = path + "/" + servletname;
        ServletLoader loader = (ServletLoader) loaders.get(ldrname);
        if (loader == null) {
            // If there's no loader in the hashtable yet
            loader = new ServletLoader(ldrname);
            loaders.put(ldrname, loader);
        } else if (loader.newVersionAvailable(servletname)) {
            // Check to see if the file was changed

            loader.unloadServlet(servletname);
            loaders.remove(ldrname);
            loader = new ServletLoader(ldrname);
            loaders.put(ldrname, loader);
        }
        return loader;
    }

    private void execute() throws Exception, NotFoundException {
        String name = getServletName();

        // getServlet reads this loader field, so it must be set first.
        loader = getLoader(getRealPath(servlet_path), name);

        NetappRequest req = null;
        NetappResponse res = null;
        boolean locked = false;
        // load and init servlet
        Servlet servlet = getServlet(name);

        if (servlet == null) {
            // servlet wasn't found, or something

            throw new NotFoundException("servlet " + name + " not found");
        }

        try {
            // A SingleThreadModel servlet is serialized on its loader's busy flag. The loop
            // re-checks busy after each wakeup, and notify in the finally block wakes one waiter.
            if (servlet instanceof javax.servlet.SingleThreadModel) {
                // Only one thread may run a single-threaded servlet
                // from this loader at a time

                locked = true;
                synchronized (loader) {
                    while (loader.busy)
                        loader.wait();
                    loader.busy = true;
                }
            }

            req = (NetappRequest) reqPool.alloc();
            req.init(this);

            res = (NetappResponse) resPool.alloc();
            res.init(this);

            res.setStatus(HTTP_OK);
            res.setDateHeader("Date", System.currentTimeMillis());
            servlet.service(req, res);

        } finally {
            // Output is finished before the request is released. The busy flag is cleared last, so
            // the next waiter starts only after this response is done.
            if (res != null) {
                res.finish();
                res.reset();
                resPool.free(res);
            }

            if (req != null) {
                req.reset();
                reqPool.free(req);
            }

            if (locked) {
                synchronized (loader) {
                    loader.busy = false;
                    loader.notify();
                }
            }
        }
    }

    /**
     * Load a Servlet
     * @param servletName Name of servlet
     * @return reference to an instance of servlet, or null on error
     * @exception ServletException servlet initialization failed 
     */
    public synchronized Servlet getServlet(String servletName) throws ServletException {

        Servlet sl = null;

        // see if the servletName is a recognized alias from servlet.props

        String className =
            servletProps.getProperty("servlet." + servletName + ".code");
        String initargs =
            servletProps.getProperty(
                "servlet." + servletName + ".initArgs");
        if (className == null) {
            sl =
                loader.loadServlet(
                    servletName,
                    new NetappServletConfig(this, servletName, initargs));
        } else {
            sl =
                loader.loadServlet(
                    className,
                    new NetappServletConfig(this, className, initargs));
        }
        return sl;
    }

    /**
     * <p>Unload a Servlet
     * <p><b>Important Note</b>: No servlet will be unloaded until
     * NO Servlet in its namespace is being executed!
     * @param path path to servlet
     * @param servletname name of servlet to unload
     * @return success or failure code
     */
    public static synchronized boolean unloadServlet(String path, String servletname) {
        String ldrname = path + "/" + servletname;
        ServletLoader sl = (ServletLoader) loaders.get(ldrname);
        if (sl == null) {
            // servlet-class wasn't found
            return true;
        } else {
            // good enough, closing the namespace won't hurt
            sl.unloadServlet(servletname);
            loaders.remove(ldrname);
            return true;
        }
    }

    /**
     * A call back to NetappRunner which allows SSIparser to load
     * a given servlet
     *
     * @param servletName the servlet to be loaded
     * @return a usable servlet object
     * @exception ServletException something went wrong
     *
     */
    Servlet SSIservlet(String servletName, String initargs) throws ServletException {
        // This replaces this runner's loader field with the loader for the included servlet's key.
        loader = getLoader(getRealPath(servlet_path), servletName);

        return loader.loadServlet(
            servletName,
            new NetappServletConfig(this, servletName, initargs));
    }

    //-------------------------------------------------------------------------
    // The following methods are here to be called from inside servlets
    //-------------------------------------------------------------------------

    /**
     * Gets HTTP request header for the specified field.  If the field is not
     * present the return value is <code>null</code>.
     * @param name Field name that you want to obtain.
     */
    public String getHeader(String name) {
        String h;
        // Header names match case-insensitively. With repeated headers, the first one wins.
        for (int i = 0; i < header_names.size(); i++) {
            h = (String) header_names.elementAt(i);
            if (h.equalsIgnoreCase(name))
                return (String) header_values.elementAt(i);
        }
        return null;
    }

    /**
     * Gets the name of the i-th HTTP request header, or null
     */
    String getHeaderName(int i) {
        return i < header_names.size() ? (String) header_names.elementAt(i) : null;
    }

    /**
     * Gets the value of the i-th HTTP request header
     */
    String getHeaderValue(int i) {
        // Unlike getHeaderName, an index out of range throws here instead of returning null.
        return (String) header_values.elementAt(i);
    }

    /**
     * Gets the input stream for the client
     */
    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    /**
     * Gets the output stream for the client 
     */
    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    /**
     * Returns method field
     * @return String method ("GET", "HEAD", "POST", etc)
     */
    public String getMethod() {
        return method;
    }

    /**
     * Returns an enumeration of servlets available to the running servlet
     */
    public Enumeration getServlets() {
        Hashtable servlets = new Hashtable();
        String istoday = getServletName();
        String ldrname = getRealPath(servlet_path);
        ServletLoader slr = getLoader(ldrname, istoday);

        return slr.getServlets();
    }

    /**
     * Returns an enumeration of servlet names available to the running servlet
     */
    public Enumeration getServletNames() {
        Hashtable servlets = new Hashtable();
        String istoday = getServletName();
        String ldrname = getRealPath(servlet_path);
        ServletLoader slr = getLoader(ldrname, istoday);

        return slr.getServletNames();
    }

    /**
     * Converts a URL to a pathname
     * @param path  Folder path instead of server root dir
     * @return Converted path
     */
    public String getRealPath(String path) {
        // With an empty root dir, the path is returned unchanged.
        if (root_dir.length() == 0) {
            return path;
        }
        return getRealPath0(root_dir, path);
    }

    /**
     * Gets MIME type of file given file name
     * @param file Name of file to get MIME type of
     */
    public String getMimeType(String file) {
        String type = MY_URLConnection.get_type(file);
        return type != null ? type : "text/plain";
    }

    /**
     * Gets server information
     */
    public String getServerInfo() {
        return System.getProperty("os.name") + " " + System.getProperty("os.version");
    }

    /**
     * Writes string into log file
     * @param s String to write
     */
    public void log(String s) {
        // Everything before the first ':' is cut, keeping the colon. For example, "Foo: bar" is
        // logged as ": bar". Plain messages use syslog level 7; exceptions use level 6.
        int index = s.indexOf(':');
        if (index != -1)
            s = s.substring(index);
        ONTAP.syslog(7, "(Servlet log) "+s);
    }

    /**
     * Writes an exception into log file
     * @param ex Exception to write
     * @param mesg Descriptive message to append
     */
    public void log(Exception ex, String mesg) {
        ByteArrayOutputStream cs = new ByteArrayOutputStream();
        PrintWriter pw = new PrintWriter(cs);
        ex.printStackTrace(pw);
        pw.flush();
        byte[] b = cs.toByteArray();
        // Decoded with the platform default charset.
        String s = new String(b);
        ONTAP.syslog(6, mesg + "\n" + s);
    }

    // Servlet attributes are not supported; always returns null.
    public Object getAttribute(String name) {
    	return null;
    }

    // The servlet API 2.2 additions: attributes, init parameters, other
    // contexts, dispatchers and resources are not supported.
    public Enumeration getAttributeNames() {
        return new netapp.util.NullEnumeration();
    }

    public void setAttribute(String name, Object object) {
    }

    public void removeAttribute(String name) {
    }

    public ServletContext getContext(String uripath) {
        return null;
    }

    public String getInitParameter(String name) {
        return null;
    }

    public Enumeration getInitParameterNames() {
        return new netapp.util.NullEnumeration();
    }

    /**
     * Reports servlet API 2.2.
     */
    public int getMajorVersion() {
        return 2;
    }

    public int getMinorVersion() {
        return 2;
    }

    public javax.servlet.RequestDispatcher getNamedDispatcher(String name) {
        return null;
    }

    public javax.servlet.RequestDispatcher getRequestDispatcher(String path) {
        return null;
    }

    public java.net.URL getResource(String path) throws java.net.MalformedURLException {
        File f = new File(getRealPath(path));
        // Returns null when the file doesn't exist.
        return f.exists() ? f.toURI().toURL() : null;
    }

    public InputStream getResourceAsStream(String path) {
        try {
            return new FileInputStream(getRealPath(path));
        } catch (IOException e) {
            return null;
        }
    }

    public void log(String message, Throwable t) {
        ONTAP.syslog(6, message + "\n" + Log.stacktrace(t));
    }

    //-------------------------------------------------------------------------
    // The Following methods are used by the servlet package itself
    //-------------------------------------------------------------------------

    /**
    * Gets scheme field
    */
    String getScheme() {
        return scheme;
    }

    /**
     * Gets port field
     */
    String getPort() {
        return port;
    }

    /**
     * Gets additional path information
     */
    String getPathInfo() {
        return path_info;
    }

    /**
     * Gets translated path
     */
    String getTranslatedPath() {
        return translated_path;
    }

    /**
     * Gets the query string for this request
     */
    String getQueryString() {
        return query_string;
    }

    /**
     * Gets the request URI
     */
    String getRequestURI() {
        return uri;
    }

    /**
     * Gets the servlet path including the servlet name
     */
    String getServletPath() {
        return servlet_path + "/" + servlet_name;
    }

    /**
     * Gets the actual servlet name
     */
    String getServletName() {
        return servlet_name;
    }

    /**
     * Gets the protocol field
     */
    String getProtocol() {
        return protocol;
    }

    /**
     * Gets remote address
     */
    int getRemoteAddr() {
        return client;
    }

    /**
     * Gets the local address of the server connection
     */
    InetAddress getInetAddress() {
        return connection;
    }

    //-------------------------------------------------------------------------
    // Private methods used by the servlet package
    //-------------------------------------------------------------------------

    /**
     * Logs a HTTP request to the access log
     * @param status status code for the request
     */
    private native void accessLog(int status);

    /**
     * Converts a virtual path into a real path
     * @param root_dir the root directory
     * @param name the virtual directory path
     */
    private native String getRealPath0(String root_dir, String name);

    private synchronized native void setConsoleEncoding();

    private void parse_uri(String t_path) {
        int qpos;
        // Example: "/servlets/Foo/extra?x=1" gives query "x=1", servlet_path "/servlets", name
        // "Foo" and path_info "/extra". The query is split off first so a '/' inside it isn't
        // mistaken for path info.
        if ((qpos = t_path.indexOf("?")) != -1) {
            query_string = t_path.substring(qpos + 1);
            t_path = t_path.substring(0, qpos);
        }

        int i;
        // With no second '/', as in "/servlets", servlet_path stays null and the name can't match
        // any servlet.
        if ((i = t_path.indexOf("/", 1)) < 0) {
            servlet_name = "NoServletNameProvided";
            return;
        }
        servlet_path = t_path.substring(0, i);
        servlet_name = t_path.substring(servlet_path.length() + 1);

        // Check if servlet resides in sandbox
        if (servlet_name.startsWith("sandbox/")) {
            // NetappSecurity manager not set
            if (!secured) {
                try {
                    // The security manager is installed for the whole process on the first sandbox
                    // request, and it stays for all later requests. If installing it is refused,
                    // the name is set to one that doesn't exist, so the request ends as not found.
                    System.setSecurityManager(new FilerSecurity());
                    secured = true;
                } catch (SecurityException se) {
                    servlet_name = "BadSandbox";
                    // This servlet does not exist
                    return;
                }
            }

            servlet_path += "/sandbox";
            // 8 is the length of "sandbox/". For example, "sandbox/Bar/x" becomes "Bar/x" under
            // "/servlets/sandbox".
            servlet_name = servlet_name.substring(8);
        }

        int pathinfo;
        if ((pathinfo = servlet_name.indexOf("/")) != -1) {
            path_info = servlet_name.substring(pathinfo);
            servlet_name = servlet_name.substring(0, pathinfo);
        }
    }
}
