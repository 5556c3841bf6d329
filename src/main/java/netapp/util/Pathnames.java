/*
 * Fixed filesystem paths for the group, password, FTP user and FTP access files and the FTP
 * command and transfer logs.
 */
package netapp.util;

public class Pathnames {
    public static final String GROUP="/etc/group";
    public static final String PASSWD="/etc/passwd";
    public static final String FTPUSERS="/etc/ftpusers";
    public static final String FTPCMDLOG="/etc/log/ftp.cmd";
    public static final String FTPXFERLOG="/etc/log/ftp.xfer";
    public static final String FTPACCESS="/etc/ftpaccess";

    Pathnames() {
    }
}
