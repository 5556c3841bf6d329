/*
 * ONTAP stand-in: the filer's httpd (port: system property ontap.http.port, default 80,
 * on 127.0.0.1). It reads the request line and headers and hands /servlets/... and SSI
 * pages (*.shtml) to netapp.servlet.NetappRunner.invoke, as ONTAP does (/servlets/, /api and
 * /na_admin/ only with the Basic authorization of a filer user, else 401); /api is the
 * admin Api servlet; /na_admin/ is /etc/http/; other files are served from the http root
 * (options.httpd.rootdir).
 */
package ontap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import netapp.servlet.NetappRunner;

public class Httpd extends Thread {
    private final ServerSocket server;

    public Httpd(int port) throws IOException {
        super("httpd");
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        setDaemon(true);
    }

    public static String root() {
        String root = ontap.natives.Registry.getOrNull("options.httpd.rootdir");
        return root == null ? "/vol/vol0/home/http" : root;
    }

    public void run() {
        while (true) {
            try {
                Socket so = server.accept();
                Thread t = new Thread(() -> serve(so), "http");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n')
            if (c != '\r')
                b.write(c);
        if (c < 0 && b.size() == 0)
            return null;
        return b.toString("ISO-8859-1");
    }

    void serve(Socket so) {
        boolean handedOn = false;
        try {
            InputStream in = so.getInputStream();
            String request = line(in);
            if (request == null)
                return;
            Stats.httpRequests.incrementAndGet();
            String[] rl = request.split(" ");
            List<String> args = new ArrayList<>();
            String uri = rl.length > 1 ? rl[1] : "/";
            String path = uri.indexOf('?') < 0 ? uri : uri.substring(0, uri.indexOf('?'));
            if (path.equals("/api") || path.startsWith("/api/"))
                uri = "/servlets/netapp.servlets.admin.Api" + uri.substring(4);
            String root = root();
            args.add(root + (uri.startsWith("/servlets/") ? uri : path));
            args.add(root);
            args.add(rl[0]);
            args.add(uri);
            args.add(rl.length > 2 ? rl[2] : "HTTP/1.0");
            for (String h; (h = line(in)) != null && !h.isEmpty();) {
                int colon = h.indexOf(':');
                if (colon > 0) {
                    args.add(h.substring(0, colon).trim());
                    args.add(h.substring(colon + 1).trim());
                }
            }
            // the filer's admin pages ask for a filer user, as its httpd does
            if ((uri.startsWith("/servlets/") || path.startsWith("/na_admin/")) && !authorized(args)) {
                so.getOutputStream().write(("HTTP/1.0 401 Unauthorized\r\nWWW-Authenticate: Basic realm=\"Administrator\"\r\n"
                    + "Content-Type: text/html\r\n\r\n<html><body><h1>401 Unauthorized</h1></body></html>\n").getBytes());
                ontap.natives.NetappRunner.log(so.getInetAddress().getHostAddress(), request, 401);
            } else if (uri.startsWith("/servlets/") || path.endsWith(".shtml")) {
                byte[] a = so.getInetAddress().getAddress();
                int client = ((a[0] & 0xff) << 24) | ((a[1] & 0xff) << 16) | ((a[2] & 0xff) << 8) | (a[3] & 0xff);
                NetappRunner.invoke(so, client, args.toArray(new String[0]));
                handedOn = true;
            } else {
                // /na_admin is the filer's admin files, /etc/http
                boolean admin = path.startsWith("/na_admin/");
                File base = new File(admin ? "/etc/http" : root);
                int status = file(so.getOutputStream(), base, new File(base, admin ? path.substring(9) : path), rl[0]);
                ontap.natives.NetappRunner.log(so.getInetAddress().getHostAddress(), request, status);
            }
        } catch (Exception e) {
            netapp.util.ONTAP.syslog(netapp.util.ONTAP.LOG_ERR, "httpd: " + e);
        } finally {
            if (!handedOn) {
                try {
                    so.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /** Whether the request's Basic authorization names a filer user and the user's password. */
    static boolean authorized(List<String> args) {
        for (int i = 5; i + 1 < args.size(); i += 2)
            if (args.get(i).equalsIgnoreCase("Authorization") && args.get(i + 1).startsWith("Basic ")) {
                String up = new String(java.util.Base64.getDecoder().decode(args.get(i + 1).substring(6).trim()));
                int colon = up.indexOf(':');
                return colon > 0 && ontap.natives.Login.password(up.substring(0, colon), up.substring(colon + 1));
            }
        return false;
    }

    static int file(OutputStream out, File base, File f, String method) throws IOException {
        if (f.isDirectory())
            f = new File(f, "index.html");
        if (!f.isFile() || !f.getCanonicalPath().startsWith(base.getCanonicalPath())) {
            out.write(("HTTP/1.0 404 Not Found\r\nContent-Type: text/html\r\n\r\n"
                       + "<html><body><h1>404 Not Found</h1></body></html>\n").getBytes());
            return 404;
        }
        String type = URLConnection.guessContentTypeFromName(f.getName());
        out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + (type == null ? "text/plain" : type)
                   + "\r\nContent-Length: " + f.length() + "\r\nETag: \"" + f.lastModified() + "-" + f.length()
                   + "\"\r\n\r\n").getBytes());
        if (!method.equals("HEAD"))
            try (InputStream in = new FileInputStream(f)) {
                in.transferTo(out);
            }
        return 200;
    }
}
