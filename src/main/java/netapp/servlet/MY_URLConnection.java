package netapp.servlet;

import java.net.URLConnection;

/**
 * Reaches URLConnection's guess of a file's MIME type from its name.
 */
abstract class MY_URLConnection extends URLConnection {
    private MY_URLConnection() {
        super(null);
    }

    static String get_type(String file) {
        return guessContentTypeFromName(file);
    }
}
