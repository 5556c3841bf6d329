/*
 * Wraps native LUN and initiator-group calls for one session. Each wrapper calls its native
 * counterpart and, when that returns null, builds a SANReturnType with errcode 64, so callers
 * always get a result object. The two create-from methods reject space_reserve 5 with errcode 1
 * before any native call. space_reserve reaches native code as its lun_type argument.
 */
package netapp.daemons.ndmpd;

import java.util.Properties;

//***************************************************************************
//
//class SANManager
//
//***************************************************************************

class SANManager {
	
	private int sessionid;
	private Properties  default_env;
	
	protected SANManager(int sessionid) {
		this.sessionid = sessionid;
		default_env = new Properties();
	}

	/**
	 * The order changes on the way down: the native call takes lun_path before file_path, and
	 * exists before space_reserve.
	 */
	protected SANReturnType LUNCreateFromFile(String file_path, 
			String  lun_path, int  space_reserve, 
			boolean   exists, String comment)
	{
		SANReturnType retval;

		// Checked first, so space_reserve 5 never reaches native code and the result carries
		// errcode 1.
		if (space_reserve == 5) {	
			retval = new SANReturnType();
			retval.errcode = 1;
			return retval;
		}

		retval = ndmp_lun_create_from_file(lun_path, file_path, 
												exists,
												space_reserve, 
												comment);
		if (retval == null) {
			retval = new SANReturnType();
			retval.errcode = 64;
		}
		return retval;
	}

	/**
	 * Same space_reserve 5 check as file creation; here space_reserve is passed before exists, as
	 * the native signature expects.
	 */
	protected SANReturnType LUNCreateFromSnapshot(String volume,
			String snapshot, int space_reserve, boolean exists,
			String comment)
	{
		SANReturnType retval; 

		if (space_reserve == 5) {	
			retval = new SANReturnType();
			retval.errcode = 1;
			return retval;
		}

		retval = ndmp_lun_create_from_snapshot(volume, snapshot, 
						space_reserve, 
					exists, comment);

		if (retval == null) {
			retval = new SANReturnType();
			retval.errcode = 64;
		}
		return retval;
	}

	/**
	 * Forwards lun_path, igroup_name and lun_id unchanged; a null native result becomes errcode
	 * 64.
	 */
	protected SANReturnType LUNMap(String lun_path, String igroup_name,
			int  lun_id)
	{
		SANReturnType retval; 
	
		retval = ndmp_lun_map(lun_path, igroup_name, lun_id);
		if (retval == null) {
			retval = new SANReturnType();
			retval.errcode = 64;
		}
		return retval;
	}

	/**
	 * Has no space_reserve check, unlike the two create-from methods; all arguments pass through
	 * in their given order.
	 */
	protected SANReturnType LUNCreateBySize(String   lun_path,
                                    long     size,
                                    int      space_reserve,
                                    boolean  exists, 
				    String  comment)
	{
		SANReturnType retval;

		retval = ndmp_lun_create_by_size(lun_path, size, 
						space_reserve, exists,
				comment);
		if (retval == null) {
			retval = new SANReturnType();
			retval.errcode = 64;
		}
		return retval;
	}

	/**
	 * Forwards lun_path to the native offline call; null becomes errcode 64.
	 */
	protected SANReturnType LUNOffline(String    lun_path)
	{
		SANReturnType retval;

		retval = ndmp_lun_offline(lun_path);                                     
		if (retval == null) {
			retval = new SANReturnType();
			retval.errcode = 64;
		}
		return retval;
	}                                            

	/**
	 * Forwards lun_path to the native online call; null becomes errcode 64.
	 */
	protected SANReturnType LUNOnline(String    lun_path)
	{
		SANReturnType retval;

		retval = ndmp_lun_online(lun_path);
		if (retval == null) {
			retval = new SANReturnType();
			retval.errcode = 64;
		}
		return retval;
	}

	/**
	 * Passes the name, both type codes and the comment through unchanged.
	 */
	protected SANReturnType IgroupCreate(String   igroup_name,
                                 int      os_type,
                                 int      protocol_type,
                                 String   comment)
	{
		SANReturnType retval;

		retval = ndmp_igroup_create(igroup_name, os_type, 
							protocol_type, comment);

		if (retval == null) {
			retval = new SANReturnType();
			retval.errcode = 64;
		}
	
		return retval;
	}

    /**
     * Passes igroup_name and node_name to native code in that order.
     */
    protected SANReturnType IgroupAdd(String igroup_name,
                                  String node_name)
	{
		SANReturnType retval;

		retval = ndmp_igroup_add(igroup_name, node_name);

		if (retval == null) {
			retval = new SANReturnType();
			retval.errcode = 64;
		}

		return retval;
	}
                                     
	/**
	 * Has no body, so calling it releases nothing.
	 */
	protected void cleanup()
	{
	
	}

    private native SANReturnType ndmp_lun_create_from_file(String lun_path,
                                     String  file_path,
                                     boolean   exists,
                                     int  lun_type,
                                     String  comment);

    private native SANReturnType ndmp_lun_create_from_snapshot(String volume,
                                        String snapshot,
                                        int  lun_type,	 
                                        boolean   exists,
                                        String  comment);

    private native SANReturnType ndmp_lun_map(String    lun_path,
                       String    igroup_name,
                       int       lun_id);

	private native SANReturnType ndmp_lun_create_by_size(String   lun_path,
                                    long     size,
                                    int      lun_type,
                                    boolean  exists, 
									String   comment);

    private native SANReturnType ndmp_lun_offline(String    lun_path);
                                              
	private native SANReturnType ndmp_lun_online(String    lun_path);

	private native SANReturnType ndmp_igroup_create(String   igroup_name,
                                 int      os_type,
                                 int      protocol_type,
                                 String   comment);
																                     
    private native SANReturnType ndmp_igroup_add(String igroup_name,
                                  String node_name);
}
