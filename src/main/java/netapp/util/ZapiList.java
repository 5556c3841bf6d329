/*
 * Registers three netcache handlers with Zapi under the names disk_fw_commit, file_read and
 * reboot, each with "administrator", "unnecessary" and an empty ZapiElement array.
 */
package netapp.util;

import netapp.netcache.ApiReboot;
import netapp.netcache.Apis;

/**
 * All known Zapi handlers.
 */
public class ZapiList {
    /**
     * Register all Zapi handlers.
     * @see Zapi#registerHandler
     */
    public static void registerAll() {
	// netcache
        Zapi.registerHandler("netcache", "disk_fw_commit",
	 new Apis(),
	 "administrator", "unnecessary", new ZapiElement[]{});
        // file_read gets its own new Apis instance rather than sharing the one given to
        // disk_fw_commit.
        Zapi.registerHandler("netcache", "file_read",
	 new Apis(),
	 "administrator", "unnecessary", new ZapiElement[]{});
        Zapi.registerHandler("netcache", "reboot",
	 new ApiReboot(),
	 "administrator", "unnecessary", new ZapiElement[]{});
    }
}
