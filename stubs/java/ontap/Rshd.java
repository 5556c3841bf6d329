/*
 * ONTAP stand-in: the filer's rsh service on 127.0.0.1 (port: system property
 * ontap.rsh.port, default 514), speaking the BSD rsh protocol as netapp.util.Rcmd does.
 * The remote user is "user:password"; root with the filer's root password, or with an
 * empty one (the filer trusts itself, as its hosts.equiv does), may run commands.
 * A Ctrl-C (byte 3) on stdin interrupts the command's session.
 */
package ontap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class Rshd extends Thread {
    private final ServerSocket server;

    public Rshd(int port) throws IOException {
        super("rshd");
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        setDaemon(true);
    }

    public void run() {
        while (true) {
            try {
                Socket so = server.accept();
                Thread t = new Thread(() -> serve(so), "rsh");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    static String field(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) > 0)
            b.write(c);
        if (c < 0)
            throw new IOException("rsh: connection closed");
        return b.toString("UTF-8");
    }

    void serve(Socket so) {
        Socket errSo = null;
        try {
            InputStream in = so.getInputStream();
            OutputStream out = so.getOutputStream();
            String port = field(in);
            if (!port.isEmpty() && Integer.parseInt(port) != 0)
                errSo = new Socket(so.getInetAddress(), Integer.parseInt(port));
            field(in);
            String remuser = field(in);
            String command = field(in);
            int colon = remuser.indexOf(':');
            String user = colon < 0 ? remuser : remuser.substring(0, colon);
            String pw = colon < 0 ? "" : remuser.substring(colon + 1);
            if (!user.equals("root") || !(pw.isEmpty() || pw.equals(Filer.rootPassword()))) {
                out.write(1);
                out.write("Permission denied.\n".getBytes());
                return;
            }
            out.write(0);
            PrintStream po = new PrintStream(out, true);
            Session s = new Session(in, po, errSo == null ? po : new PrintStream(errSo.getOutputStream(), true));
            Thread ctrlc = new Thread(() -> {
                try {
                    int c;
                    while ((c = in.read()) >= 0)
                        if (c == 3)
                            s.interrupt();
                } catch (IOException e) {
                }
            }, "rsh-stdin");
            ctrlc.setDaemon(true);
            ctrlc.start();
            Commands.line(command, s);
        } catch (Exception e) {
            netapp.util.ONTAP.syslog(netapp.util.ONTAP.LOG_ERR, "rshd: " + e);
        } finally {
            try {
                if (errSo != null)
                    errSo.close();
                so.close();
            } catch (IOException e) {
            }
        }
    }
}
