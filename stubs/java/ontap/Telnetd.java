/*
 * ONTAP stand-in: the filer's telnet console on 127.0.0.1 (port: system property ontap.telnet.port,
 * default 23). It asks "login:" and "Password:", takes the filer's users (root with the filer's root
 * password, the others of its passwd file), then runs console lines through the console's dispatcher
 * until "logout" or ^D. As on the filer, one session at a time.
 */
package ontap;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class Telnetd extends Thread {
    private final ServerSocket server;
    private volatile boolean busy;

    public Telnetd(int port) throws IOException {
        super("telnetd");
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        setDaemon(true);
    }

    public void run() {
        while (true) {
            try {
                Socket so = server.accept();
                if (busy) {
                    so.getOutputStream().write("Too many users - try again later.\r\n".getBytes());
                    so.close();
                    continue;
                }
                busy = true;
                Thread t = new Thread(() -> {
                    try {
                        serve(so);
                    } finally {
                        busy = false;
                    }
                }, "telnet");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** A line the client typed (ended by CR or LF), or null at ^D or the end of the connection. */
    static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != 4 && c >= 0;) {
            if (c == '\r' || c == '\n') {
                if (b.size() > 0)
                    return b.toString("UTF-8");
            } else
                b.write(c);
        }
        return null;
    }

    void serve(Socket so) {
        try (so) {
            InputStream in = so.getInputStream();
            // the console's output, with the CR LF line ends of a terminal
            PrintStream out = new PrintStream(new FilterOutputStream(new BufferedOutputStream(so.getOutputStream())) {
                public void write(int c) throws IOException {
                    if (c == '\n')
                        super.write('\r');
                    super.write(c);
                }
            }, true);
            out.print("\nlogin: ");
            out.flush();
            // the line ends a terminal echoes after the name, and after the (unechoed) password
            String user = line(in);
            out.print("\nPassword: ");
            out.flush();
            String pw = line(in);
            out.print("\n");
            if (user == null || pw == null || !ontap.natives.Login.password(user, pw)) {
                busy = false;   // free before the client hears the end, so that it may come again at once
                out.print("Login incorrect\n");
                return;
            }
            Session s = new Session(in, out, out);
            while (true) {
                out.print(netapp.util.ONTAP.getHostName() + "> ");
                out.flush();
                String l = line(in);
                if (l == null || l.trim().equals("logout"))
                    break;
                Commands.line(l, s);
            }
            busy = false;
            out.print("\nConnection closed.\n");
            out.flush();
        } catch (IOException e) {
        }
    }
}
