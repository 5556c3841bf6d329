package netapp.daemons.ndmpd;

/**
 * VFManager is a class for managing vFilers.  It uses native methods that
 * provide access to the native code that manages vFilers
 */
class VFManager {
	@SuppressWarnings("unused")
	private int sessionid;

	/**
	 * Constructs a vFiler manager (for vFiler services)
	 * @param sess	session id for the session initiating the vFiler request
	 */
	protected VFManager(int sess) {
		sessionid = sess;
	}

	/**
	 * Retrieves info about the vFiler name provided
	 * @param vfname	name of the vFiler to get info for
	 * @return	info about the vFiler specified (or an error mapping)
	 */
	protected VFInfo VFgetvfilerinfo(String vfname) {
		// Each VF* method passes its arguments unchanged to the lower-case native method of the
		// same name. Nothing is checked here, neither nulls nor array lengths.
		return vfgetvfilerinfo(vfname);
	}

	protected VFResInfo VFgetresourceinfo(String vfname) {
		return vfgetresourceinfo(vfname);
	}

	/**
	 * Sets vFiler replication info
	 */
	protected VFReturnType VFsetreplicaconfig(String vfiler, String ipadd, String remotevfiler, String ipspace, String[] netinterface, String[] ipaddr, String[] netmask, String[] st_path, String[] st_status_desc, String[] st_state, String[] st_flag, String vfcomment) {
		// Arguments reach native code by position. Swapping two String or String[] parameters
		// still compiles but hands the native side the wrong values.
		return vfsetreplicaconfig(vfiler, ipadd, remotevfiler, ipspace, netinterface, ipaddr, netmask, st_path, st_status_desc, st_state, st_flag, vfcomment);
	}

	protected VFReturnType VFdeletereplicaconfig(
			String vfname)
	{
		return vfdeletereplicaconfig(vfname);
	}

	protected VFReturnType VFreplicaactivate(
			String vfname)
	{
		return vfreplicaactivate(vfname);
	}

	protected VFReturnType VFreplicarestore(String vfiler, String farray, String remotevfiler, String ipspace, String[] netinterface, String[] ipaddr, String[] netmask, String[] pathname, String[] stspacesize) {
		return vfreplicarestore(vfiler, farray, remotevfiler, ipspace, netinterface, ipaddr, netmask, pathname, stspacesize);
	}

	/**
	 * These declarations must keep their names, class and package to stay bound to their native
	 * implementations.
	 */
	private native VFInfo vfgetvfilerinfo(String vfname);
	private native VFResInfo vfgetresourceinfo(String vfname);
	private native VFReturnType vfsetreplicaconfig(String vfiler, String ipadd, String remotevfiler, String ipspace, String[] netinterface, String[] ipaddr, String[] netmask, String[] st_path, String[] st_status_desc, String[] st_state, String[] st_flag, String vfcomment);
	private native VFReturnType vfdeletereplicaconfig(String vfname);
	private native VFReturnType vfreplicaactivate(String vfname);
	private native VFReturnType vfreplicarestore(String vfiler, String farray, String remotevfiler, String ipspace, String[] netinterface, String[] ipaddr, String[] netmask, String[] pathname, String[] stspacesize);
}
