package netapp.servlets.admin;

/**
 * Where the admin servlets keep files on the filer.
 */
public class Parameters {
    /** Uploaded files (Upload, UploadUnpack). */
    public static String uploadDir = "/etc/http/up";

    /** Backups of the filer's configuration (obj/config). */
    public static String backupDir = "/etc/configs";

    /** The admin main menu. */
    public static String mainmenu = "/na_admin/";
}
