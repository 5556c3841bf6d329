package netapp.servlets.admin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletOutputStream;

/**
 * Backups of the filer's configuration files: a zip of the files with
 * their absolute names, in Parameters.backupDir, that a restore unzips
 * to "/".
 */
public class BackupConfig {
    /** The configuration files a backup holds (those that exist). */
    static final String[] CONFIG_FILES = {
        "/etc/registry", "/etc/rc", "/etc/hosts", "/etc/hosts.equiv", "/etc/exports", "/etc/quotas",
        "/etc/usermap.cfg", "/etc/nsswitch.conf"
    };

    /** The file name of name, without any directory a client may have put in it. */
    public static String spoofCheck(String name) {
        if (name == null)
            return null;
        name = name.replace('\\', '/');
        return name.substring(name.lastIndexOf('/') + 1);
    }

    public static String backupFilepath(String name) {
        return Parameters.backupDir + File.separator + spoofCheck(name);
    }

    /** A new backup's name, from the time it is made. */
    public static String newBackupName() {
        return "config-" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".zip";
    }

    /** Zips the configuration files into zipPath; each name goes to progress when there is one. */
    public static void doBackup(String zipPath, ServletOutputStream progress) throws IOException {
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath));
        try {
            byte[] buf = new byte[8192];
            for (int i = 0; i < CONFIG_FILES.length; i++) {
                File f = new File(CONFIG_FILES[i]);
                if (!f.isFile())
                    continue;
                zip.putNextEntry(new ZipEntry(CONFIG_FILES[i]));
                FileInputStream in = new FileInputStream(f);
                for (int n; (n = in.read(buf)) > 0; )
                    zip.write(buf, 0, n);
                in.close();
                zip.closeEntry();
                if (progress != null)
                    progress.println(CONFIG_FILES[i]);
            }
        } finally {
            zip.close();
        }
    }
}
