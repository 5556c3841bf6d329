package netapp.servlet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A rather simple implementation of a SSI parser to support the 'standard'
 * SSI calls found in the Apache specs.
 * <p>
 * As SSI commands are sent to this function -
 * generate the appropriate processing
 * <p>
 * Important Difference from Apache's specs: NONE of these functions return
 * an error message when they are incorrectly called. They just.. well. dont
 * produce any output is all.
 * <p>
 *
 */
public class SSIparser {
    ServletOutputStream out;
    HttpServletRequest req;
    HttpServletResponse res;

    String cur_dir = "/";
    String path;
    NetappRunner context;

    SimpleDateFormat Format;

    public SSIparser(NetappRunner context, HttpServletRequest req, HttpServletResponse res) {
        Format = new java.text.SimpleDateFormat("EEE MMM d H:m:s z yyyy");
        this.context = context;
        this.req = req;
        this.res = res;
    }

    /**
     * @param path Path to file to parse
     */
    public void parse(String path) {
        int pos = 0;
        BufferedReader buf = null;
        try {
            if ((pos = path.lastIndexOf((int) ('/'))) != -1)
                cur_dir = path.substring(0, pos);

            buf = new BufferedReader(new FileReader(path));
            int tag;
            String temp;

            this.path = path;

            out = res.getOutputStream();
            while ((temp = buf.readLine()) != null) {
                if ((tag = temp.indexOf("<!--#")) == -1) {
                    out.println(temp);
                    continue;
                }

                pos = 0;
                while (tag != -1) {
                    if (tag != pos)
                        out.print(temp.substring(pos, tag));

                    try {
                        parse_cmd(temp.substring(tag + 5));
                    } catch (Exception e) {
                        // a directive that fails produces no output; the page goes on
                    }
                    if ((pos = temp.indexOf("-->", tag)) == -1)
                        break;

                    pos += 3;
                    tag = temp.indexOf("<!--#", pos);
                }

                if (pos != -1 && pos < temp.length()) {
                    out.println(temp.substring(pos));
                }
            }
            return;
        } catch (Exception e) {
        } finally {
            if (buf != null) {
                try {
                    buf.close();
                } catch (IOException e) {
                }
            }
        }
        return;
    }

    private void parse_cmd(String cmd) throws java.io.IOException, javax.servlet.ServletException {
        int pos;
        if (cmd.startsWith("echo")) { // ECHO
            pos = cmd.indexOf("var=");
            if (pos == -1)
                return;
            do_echo(cmd.substring(pos + 5));
        } else if (cmd.startsWith("include")) { // INCLUDE
            // try the 'file'
            pos = cmd.indexOf("file=");
            if (pos != -1) {
                do_include(getFile(cmd.substring(pos + 6)));
            }

            // try the 'virtual'
            pos = cmd.indexOf("virtual=");
            if (pos != -1) {
                do_include(getVfile(cmd.substring(pos + 9)));
            }
        } else if (cmd.startsWith("fsize")) { // FSIZE
            // check for a 'file'
            pos = cmd.indexOf("file=");
            if (pos != -1) {
                do_size(getFile(cmd.substring(pos + 6)));
            }
            // .. or a 'virtual'
            pos = cmd.indexOf("virtual=");
            if (pos != -1) {
                do_size(getVfile(cmd.substring(pos + 9)));
            }
        } else if (cmd.startsWith("flastmod")) { // FLASTMOD
            // check for a 'file'
            pos = cmd.indexOf("file=");
            if (pos != -1) {
                do_mod(getFile(cmd.substring(pos + 6)));
            }
            // .. or a 'virtual'
            pos = cmd.indexOf("virtual=");
            if (pos != -1) {
                do_mod(getVfile(cmd.substring(pos + 9)));
            }
        } else if (cmd.startsWith("exec")) { // EXEC
            do_servlet(cmd);
        } else if (cmd.startsWith("config")) { // CONFIG
            do_config(cmd);
        } else {
            throw new ServletException("Bad SSI");
        }
    }

    /**
     * provided the parameter var will output the environment varible or server 
     * specific variable with the first parameter minus the var= match.
     */
    private void do_echo(String str) throws java.io.IOException {
        int pos = str.indexOf("\"");
        if (pos == -1)
            return;
        str = str.substring(0, pos);

        if (str.equals("AUTH_TYPE")) {
            if ((str = req.getAuthType()) != null) {
                out.print(escapeHtml(str));
            }
        } else if (str.equals("CONTENT_LENGTH")) {
            out.print(req.getContentLength());
        } else if (str.equals("CONTENT_TYPE")) {
            if ((str = req.getContentType()) != null) {
                out.print(escapeHtml(str));
            }
        } else if (str.equals("DOCUMENT_ROOT")) {
            out.print(escapeHtml(req.getRealPath("/")));
        } else if (str.equals("HTTP_ACCEPT")) {
            if ((str = req.getHeader("Accept")) != null) {
                out.print(escapeHtml(str));
            }
        } else if (str.equals("HTTP_COOKIE")) {
            if ((str = req.getHeader("Cookie")) != null) {
                out.print(escapeHtml(str));
            }
        } else if (str.equals("HTTP_FROM")) {
            if ((str = req.getHeader("From")) != null) {
                out.print(escapeHtml(str));
            }
        } else if (str.equals("HTTP_REFERER")) {
            if ((str = req.getHeader("Referer")) != null) {
                out.print(escapeHtml(str));
            }
        } else if (str.equals("HTTP_USER_AGENT")) {
            if ((str = req.getHeader("User-Agent")) != null) {
                out.print(escapeHtml(str));
            }
        } else if (str.equals("PATH_INFO")) {
            if ((str = req.getPathInfo()) != null) {
                out.print(escapeHtml(str));
            }
        } else if (str.equals("PATH_TRANSLATED")) {
            if ((str = req.getPathTranslated()) != null) {
                out.print(escapeHtml(str));
            }
        } else if (str.equals("QUERY_STRING")) {
            if ((str = req.getQueryString()) != null) {
                out.print(escapeHtml(str));
            }
        } else if (str.equals("REMOTE_ADDR")) {
            if ((str = req.getRemoteAddr()) != null) {
                out.print(escapeHtml(str));
            }
        } else if (str.equals("REMOTE_HOST")) {
            if ((str = req.getRemoteHost()) != null) {
                out.print(escapeHtml(str));
            }
        } else if (str.equals("REMOTE_USER")) {
            if ((str = req.getRemoteUser()) != null) {
                out.print(escapeHtml(str));
            }
        } else if (str.equals("REQUEST_METHOD")) {
            out.print(escapeHtml(req.getMethod()));
        } else if (str.equals("SCRIPT_NAME")) {
            out.print(escapeHtml(req.getServletPath()));
        } else if (str.equals("SERVER_NAME")) {
            out.print(escapeHtml(req.getServerName()));
        } else if (str.equals("SERVER_PORT")) {
            out.print(req.getServerPort());
        } else if (str.equals("SERVER_PROTOCOL")) {
            out.print(escapeHtml(req.getProtocol()));
        } else if (str.equals("SERVER_SOFTWARE")) {
            out.print(context.getServerInfo());
        } else if (str.equals("DOCUMENT_NAME")) {
            out.print(escapeHtml(path));
        } else if (str.equals("DOCUMENT_URL")) {
            out.print(escapeHtml(req.getScheme() + "://" + req.getServerName() + "/" + req.getPathInfo()));
        } else if (str.equals("QUERY_STRING_UNESCAPED")) {
            str = req.getQueryString();
            if (str != null) {
                out.print(escapeHtml(str));
            }
        } else if (str.equals("DATE_LOCAL")) {
            java.util.Date date = new java.util.Date();
            out.print(Format.format(date));
        } else if (str.equals("DATE_GMT")) {
            java.util.Date date = new java.util.Date();
            java.util.TimeZone tz = Format.getTimeZone();
            Format.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
            out.print(Format.format(date));
            Format.setTimeZone(tz);
        } else if (str.equals("LAST_MODIFIED")) {
            do_mod(path);
        }
    }

    // Encode text for inclusion in an HTML page
    private static String escapeHtml(String s) {
        if (s == null)
            return "null";
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     *  This will include the entire file as if it had been cat-ed out. 
     */
    private void do_include(String file) throws java.io.IOException {
        BufferedReader br = new BufferedReader(new FileReader(file));
        try {
            String str;
            while ((str = br.readLine()) != null) {
                out.println(str);
            }
        } finally {
            br.close();
        }
    }

    /**
     *  Include the file size of the document 
     */
    private void do_size(String file) throws java.io.IOException {
        File f = new File(file);
        out.print(f.length());
    }

    /**
     *  Include the last modified date
     * note the last modified date will NOT change on a newly created
     * file until it is closed.  
     */
    private void do_mod(String file) throws java.io.IOException {
        File f = new File(file);
        java.util.Date date = new java.util.Date(f.lastModified());
        out.print(date.toString());
    }

    private void do_config(String cmd) throws java.io.IOException {
    }

    /**
     * Execute this servlet as a SSI and include the output
     * Apache has a spec for adding parameters but none are supported here
     */
    private void do_servlet(String cmd) throws java.io.IOException {
        int pos = cmd.indexOf("servlet=\"");
        if (pos == (-1))
            return;
        pos += 9;
        int pos2 = cmd.indexOf('"', pos);
        if (pos2 == (-1))
            return;

        String name = cmd.substring(pos, pos2).trim();

        Servlet servlet = null;
        try {
            servlet = context.SSIservlet(name, null);
            servlet.service(req, res);
        } catch (Exception e) {
        }
    }

    // convert a string like: 'file="hello.html"' to a file path
    // the file will be located in the same directory as the one handling this
    // first command.

    private String getFile(String str) {
        int pos = str.indexOf('"');
        if (pos == (-1))
            return null;

        return cur_dir + "/" + str.substring(0, pos);
    }

    // Virtual files are located using the ServletPath argument
    // So just come up with the two pieces. The root and the virtual file name.
    // and let ServletContext do the work

    private String getVfile(String str) {
        int pos = str.indexOf('"');
        if (pos == (-1))
            return null;

        return req.getRealPath(str.substring(0, pos));
    }

}
