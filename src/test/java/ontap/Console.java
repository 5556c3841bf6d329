package ontap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;

/** Test helper: console lines run in-process, or a whole stand-in filer in a process of its own. */
public class Console {
    /** Runs a console line on the booted filer; returns its output and errors. */
    public static String run(String line) throws Exception {
        Filer.boot();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        PrintStream p = new PrintStream(b, true);
        Session s = new Session(new ByteArrayInputStream(new byte[0]), p, p);
        Session prev = Session.current();
        try {
            Commands.line(line, s);
        } finally {
            Session.enter(prev);
        }
        return b.toString();
    }

    final Process p;
    final OutputStream in;
    final StringBuffer out = new StringBuffer();

    /** A filer process on its own registry, with no rsh, http and SNMP services. */
    public static Process start(File registry) throws Exception {
        return new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-agentpath:" + new File("target/libontap.so").getAbsolutePath(),
            "-Dontap.registry=" + registry, "-Dontap.messages=" + registry + ".messages",
            "-Dontap.rsh.port=0", "-Dontap.http.port=0", "-Dontap.snmp.port=0", "-Dontap.telnet.port=0",
            "-cp", System.getProperty("java.class.path"), "ontap.Filer").redirectErrorStream(true).start();
    }

    /** Such a filer, at its first prompt, typed at line by line. */
    public Console(File registry) throws Exception {
        p = start(registry);
        in = p.getOutputStream();
        Thread t = new Thread(() -> {
            try {
                for (int c; (c = p.getInputStream().read()) >= 0;)
                    out.append((char) c);
            } catch (Exception e) {
            }
        });
        t.setDaemon(true);
        t.start();
        long end = System.currentTimeMillis() + 20000;
        while (!out.toString().endsWith("filer> ") && System.currentTimeMillis() < end)
            Thread.sleep(20);
    }

    /** Types a line, then waits until the output ends with prompt; returns what the line printed. */
    public String type(String line, String prompt) throws Exception {
        int from = out.length();
        in.write((line + "\n").getBytes());
        in.flush();
        long end = System.currentTimeMillis() + 20000;
        while (!(out.length() > from && out.toString().endsWith(prompt)) && System.currentTimeMillis() < end)
            Thread.sleep(20);
        return out.substring(from, out.length() - (out.toString().endsWith(prompt) ? prompt.length() : 0));
    }

    public int halt() throws Exception {
        in.write("halt\n".getBytes());
        in.flush();
        return p.waitFor();
    }
}
