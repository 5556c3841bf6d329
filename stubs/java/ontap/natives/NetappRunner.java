/*
 * ONTAP stand-in: the bodies of netapp.servlet.NetappRunner's natives.
 * The access log is /etc/log/httpd.log (system property ontap.http.log).
 */
package ontap.natives;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NetappRunner {
    public static String getRealPath0(Object self, String root_dir, String name) {
        return new File(root_dir, name).toPath().normalize().toString();
    }

    private static Object field(Object self, String name) throws Exception {
        Field f = self.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(self);
    }

    public static void accessLog(Object self, int status) {
        try {
            int a = (Integer) field(self, "client");
            log(((a >> 24) & 0xff) + "." + ((a >> 16) & 0xff) + "." + ((a >> 8) & 0xff) + "." + (a & 0xff),
                field(self, "method") + " " + field(self, "uri") + " " + field(self, "protocol"), status);
        } catch (Exception e) {
        }
    }

    /** One line of the httpd's access log, in the common log format (not a native). */
    public static synchronized void log(String client, String request, int status) {
        String line = client + " - - [" + new SimpleDateFormat("dd/MMM/yyyy:HH:mm:ss Z").format(new Date()) + "] \""
            + request + "\" " + status + " -\n";
        try (FileOutputStream out = new FileOutputStream(System.getProperty("ontap.http.log", "/etc/log/httpd.log"), true)) {
            out.write(line.getBytes("UTF-8"));
        } catch (IOException e) {
        }
    }

    public static void setConsoleEncoding(Object self) {
    }
}
