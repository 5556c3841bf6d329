package netapp.netcache;

import java.io.File;

import netapp.io.waflException;

/**
 * Static class to handle administrator's requests 
 * (reboot, accessing objects and configuration, ...).
 *
 */
public class Request
{
    /**
     * Codes passed to configInit1 for the zero, preserve and refresh options.
     */
    private static final int CONFIG_ZERO = 0;
    private static final int CONFIG_PRESERVE = 1;
    private static final int CONFIG_REFRESH = 2;

    /**
     * Type of download (software or disk firmware).
     */
    public static final int ONTAP_SW = 1; 
    public static final int DISK_FW = 2; 

    /**
     * Set the value of a configuration option.
     * @param key The name of the configuration option to be set.
     * @param val The new value of the configuration option to be set.
     * @exception waflException The configuration option can't be set 
     * 			(the errno is included in the exception).
     */
    public static void set(String key, String val) throws Exception {
	int errno;

	// Each wrapper here turns a non-zero native result into a waflException carrying that errno.
	if ((errno = set0(key, val)) != 0)
	    throw new waflException(errno, "Cannot set key " + key);
    }

    /**
     * Lookup the value of a configuration option.
     * @param key The name of the configuration option to be looked up.
     * @return String The value of the configuration option.
     * @exception java.lang.Exception The configuration option is not found.
     */
    public static String show(String key) throws Exception {
	String val;

	// A null from the native lookup is reported with errno 2.
	if ((val = show0(key)) == null)
	    throw new waflException(2, "Cannot show key " + key);

	return val;
    }

    /**
     * Clear the value of a configuration option.
     * @param key The name of the configuration option to be cleared.
     * @exception java.lang.Exception The configuration can't be cleared 
     * 			(the errno is included in the exception).
     */
    public static void clear(String key) throws Exception {
	int errno;

	if ((errno = clear0(key)) != 0)
	    throw new waflException(errno, "Cannot clear key " + key);
    }

    /**
     * Copy and install a binary image from a remote host.
     * @param url The URL of the binary image to be downloaded (ONTAP software or DISK-FW endorsed rev).
     * @param type The type of download (1=ONTAP software or 2=DISK-FW endorsed rev).
     * @exception java.lang.Exception The download has failed.
     * @see netapp.netcache.Request#ONTAP_SW
     * @see netapp.netcache.Request#DISK_FW
     */
    public static void download(String url, int type) throws Exception {
	int errno;

	// last type specifies ONTAP software
	if ((errno = download0(url, type)) != 0)
	    throw new waflException(errno, "Cannot download " +
	      ((type == ONTAP_SW) ? "software" : "disk firmware") + " from: " + url);
    }

    /**
     * Add allowed new disk firmware.
     * @exception java.lang.Exception The firmware(s) cannot be installed.
     */
    public static void diskFwCommit() throws Exception {
	int errno;

	if ((errno = diskFwCommit0()) != 0)
	    throw new waflException(errno, "Cannot commit firmwares");
    }

    /**
     * Commit a binary software image from local disk.
     * @param image The name of the software image to be activated.
     * @exception java.lang.Exception The image cannot be activated.
     */
    public static void commit(String image) throws Exception {
	int errno;

	if ((errno = commit0(image)) != 0)
	    throw new waflException(errno, "Cannot commit software: " + image);
    }

    /**
     * List locally installed software images / disk firmwares.
     * @param type The type of entry to be listed (1=ONTAP software or 2=DISK-FW endorsed rev).
     * @return String[] The list of installed software (disk firmwares).
     * @exception java.lang.Exception The software (disk firmware) nodelist cannot be built.
     * @see netapp.netcache.Request#ONTAP_SW
     * @see netapp.netcache.Request#DISK_FW
     */
    public static String[] list(int type) throws Exception {
	// last type specifies ONTAP software
	java.io.File f = (type == ONTAP_SW) ? new java.io.File("/software") : new java.io.File("/etc/disk_fw");

	// Any type other than ONTAP_SW lists the disk firmware directory. File.list returns null when
	// the directory cannot be read.
	return f.list();
    }

    /**
     * Remove locally installed software (disk firmware).
     * @param image The name of the disk firmware to be removed (without the full path).
     * @exception java.lang.Exception The software (disk firmware) cannot be removed.
     */
    public static void remove(String image, int type) throws Exception {
	int errno;

	// The image name is appended to a fixed directory. A type matching neither constant does
	// nothing.
	if (type == ONTAP_SW && (errno = delete0("/software/" + image)) != 0)
	    throw new waflException(errno, "Cannot delete software: " + image);

	if (type == DISK_FW && (errno = delete0("/etc/disk_fw/" + image)) != 0)
	    throw new waflException(errno, "Cannot delete disk firmware: " + image);
    }

    /**
     * Reboot the box.
     * @exception java.lang.Exception The box cannot restart properly.
     */
    public static void reboot() throws Exception {
	int errno;

	if ((errno = reboot0()) != 0)
	    throw new waflException(errno, "Cannot reboot");
    }

    /**
     * Lookup the origin server for a given URL.
     * @param url The URL whose origin server must be retrieved.
     * @return String The origin server for the URL.
     * @exception java.lang.Exception The origin server cannot be found.
     */
    public static String origin(String url) throws Exception {
	String orig;

	// A null from the native lookup is reported with errno 2.
	if ((orig = origin0(url)) == null)
	    throw new waflException(2, "Cannot find origin for: " + url);

	return orig;
    }

    /**
     * Eject a specified URL from cache.
     * @param url The URL to be ejected from cache.
     * @exception java.lang.Exception The URL cannot be ejected from cache.
     */
    public static void eject(String url) throws Exception {
	int errno;

	if ((errno = eject0(url)) != 0)
	    throw new waflException(errno, "Cannot eject URL " + url);
    }

    /**
     * Retrieve a specified URL from cache or origin server.
     * @param url The URL to be retrieved.
     * @return String The full path of the file locally stored.
     */
    public static String object(String url) throws Exception {
	// The native result is returned unchecked, with no exception path.
	return object0(url);
    }

    /**
     * Flush cache contents: the content of the cache will be destroyed (all objects will be destroyed and ejected).
     * @exception java.lang.Exception The cache can't be flushed.
     */
    public static void cacheFlush() throws Exception {
	int errno;

	if ((errno = flush0()) != 0)
	    throw new waflException(errno, "Cannot flush cache contents");
    }

    /**
     * Flush dns contents: the content of the nslookup cache will be destroyed.
     * @exception java.lang.Exception The dns cache can't be flushed.
     */
    public static void dnsFlush() throws Exception {
	int errno;

	if ((errno = dnsflush0()) != 0)
	    throw new waflException(errno, "Cannot flush dns contents");
    }

    /**
     * Force the release of cache lock.
     * @exception java.lang.Exception The cache can't be unlocked.
     */
    public static void cacheUnlock() throws Exception {
	int errno;

	if ((errno = unlock0()) != 0)
	    throw new waflException(errno, "Cannot unlock cache contents");
    }

    /**
     * Modify the configuration of the box.
     * @param cmd An array of configuration commands (including the 'configure' keyword).
     * @return String[] Result from the configuration commands 
     * 			(a null array represents success).
     */
    public static synchronized String[] configure(String cmd[]) throws Exception {
	// Synchronized so concurrent configure calls never overlap in the native code. The other calls
	// are not serialized.
	return configure0(cmd);
    }

    /**
     * Force the initialization of the running configuration.
     * @param type: one of the composed string below:
     * 		zero -> remove everything from config
     * 		preserve -> preserve configuration
     * 		refresh -> refresh configuration
     * @exception java.lang.Exception The configuration cannot be initialized.
     */
    public static void configInit(String type) throws Exception {
	int errno;
	int y;

	// Any other string fails with errno 22 before the native call is made.
	if (type.equals("zero"))
	    y = CONFIG_ZERO;
	else if (type.equals("preserve"))
	    y = CONFIG_PRESERVE;
	else if (type.equals("refresh"))
	    y = CONFIG_REFRESH;
	else
	    throw new waflException(22, "Illegal option");

	if ((errno = configInit1(y)) != 0)
	    throw new waflException(errno, "Cannot initialize configuration");
    }

    /**
     * Clone box's configuration to another box.
     * @param dest The destination host for the cloning.
     * @exception java.lang.Exception The configuration cannot be cloned.
     */
    public static void clone(String dest) throws Exception {
	int errno;

	if ((errno = clone0(dest)) != 0)
	    throw new waflException(errno, "Cannot clone configuration");
    }

    /**
     * Reset all streaming-media stats.
     * @param opt The type string for general stats.
     * @exception java.lang.Exception The streaming stats can't be reset.
     */
    public static void streamingGeneral(String opt[], String option) throws Exception {
	int errno;
	int kind = 2;

	// Kind 2 selects general stats, so the client and server arguments are left empty.
	if ((errno = streamingStats0(opt, null, null, 0, kind, option)) != 0)
	    throw new waflException(errno, "General streaming stats");
    }

    /**
     * Reset client-based streaming-media stats.
     * @param opt The type string for client stats.
     * @param client The client string for client stats.
     * @exception java.lang.Exception The streaming stats can't be reset.
     */
    public static void streamingClient(String opt[], String client[], String option) throws Exception {
	int errno;
	int kind = 1;

	// Kind 1 selects client stats, so the server and port arguments are left empty.
	if ((errno = streamingStats0(opt, client, null, 0, kind, option)) != 0)
	    throw new waflException(errno, "Client streamiing stats");
    }

    /**
     * Reset server-based streaming-media stats.
     * @param opt The type string for server stats.
     * @param server The server string for server stats.
     * @param port The port string for server stats.
     * @exception java.lang.Exception The streaming stats can't be reset.
     */
    public static void streamingServer(String opt[], String server, int port, String option) throws Exception {
	int errno;
	int kind = 0;

	// Kind 0 selects server stats, so the client argument is null.
	if ((errno = streamingStats0(opt, null, server, port, kind, option)) != 0)
	    throw new waflException(errno, "Server streaming stats");
    }

    /**
     * The int-returning natives return 0 on success or an errno. The String natives return null on
     * failure where a wrapper checks for it.
     */
    private static native int set0(String key, String val);
    private static native String show0(String key);
    private static native int clear0(String key);
    private static native int download0(String url, int type);
    private static native int commit0(String image);
    private static native int diskFwCommit0();
    private static native int reboot0();
    private static native int delete0(String filepath);
    private static native String origin0(String url);
    private static native String [] configure0(String av[]);
    private static native int eject0(String url);
    private static native String object0(String url);
    private static native int flush0();
    private static native int dnsflush0();
    private static native int unlock0();
    private static native int streamingStats0(String opt[], String domain[], String server,
						int port, int kind, String opt_string);
    private static native int configInit0(boolean zero);
    private static native int configInit1(int y);
    private static native int clone0(String to);
}
