package netapp.util;

import java.io.IOException;

// Class to query/add licenses to the ONTAP OS.

public class License
{   
    // config key prefix for licensecodes in registry
    private static final String OPTION_PREFIX = "options.license";
    // value a licensecode has if unlicensed
    private static final String DISABLED_VALUE = "off";
    
    /* Feature strings to query if a certain feature is licensed */
    public static final String FEATURE_NFS = "nfs";
    public static final String FEATURE_CIFS = "cifs";
    public static final String FEATURE_HTTP = "http";
    public static final String FEATURE_CLUSTER = "cluster";
    public static final String FEATURE_FCP = "fcp";
    public static final String FEATURE_ISCSI = "iscsi";
    public static final String FEATURE_SNAPMIRROR = "snapmirror";
    public static final String FEATURE_DAFS = "dafs";
    public static final String FEATURE_MULTISTORE = "multistore";
    public static final String FEATURE_VLD = "vld";

    /**
     * These names are the last part of the registry key, for example options.license.raid_dp.
     */
    public static final String FEATURE_LOCAL_SYNCMIRROR = "syncmirror_local";
    public static final String FEATURE_DOUBLE_PARITY = "raid_dp";
    public static final String FEATURE_SNAPRESTORE = "snaprestore";
    public static final String FEATURE_SV_ONTAP_PRI = "sv_ontap_pri";
    public static final String FEATURE_SV_ONTAP_SEC = "sv_ontap_sec";

    /* licensed V-series gateways */
    public static final String FEATURE_GFILER_GATEWAY = "v-series";
    public static final String FEATURE_GFILER_HITACHI = "gateway_hitachi";

    // This method takes a featurename and a license code - BEWARE: no validation takes place.
    private static boolean addLicenseCode(String feature, String code)
    {
        try {
            // Any exception from the write is turned into a false result rather than thrown.
            Registry.set(OPTION_PREFIX + "." + feature, code);
        } catch (Exception e) {
            return false;
        }
        try {
            String current = getLicenseCode(feature);
            if (DISABLED_VALUE.equals(current))
                return false;
            if (code.equalsIgnoreCase(current))
                return true;
            
        } catch (IOException ie) {
        }
        return false;
        
    }
    
    private static String getLicenseCode(String feature) throws IOException
    {
        // For example, the feature "cifs" gives the key options.license.cifs. The result is null
        // if nothing has been stored.
        return Registry.get(OPTION_PREFIX + "." + feature);
    }
    
    static boolean isLicensed(String feature) throws IOException
    {
        String current = getLicenseCode(feature);
        // A code that was never set (null) and an explicit "off" both count as unlicensed. Any
        // other value counts as licensed; the code itself is not checked.
        if(current == null || DISABLED_VALUE.equals(current))
            return false;
        else 
            return true;
    }
    
    /*
     * Returns true if the NFS license has been added.
     */
    public static boolean hasNFS() throws IOException
    {
        return isLicensed(FEATURE_NFS);
    }
    
    /*
     * Returns true if the CIFS license has been added.
     */
    public static boolean hasCIFS() throws IOException
    {
        return isLicensed(FEATURE_CIFS);
    }
    
    /*
     * Returns true if the HTTP license has been added.
     */
    public static boolean hasHTTP() throws IOException
    {
        return isLicensed(FEATURE_HTTP);
    }
    
    /*
     * Returns true if the Cluster license has been added.
     */
    public static boolean hasCluster() throws IOException
    {
        return isLicensed(FEATURE_CLUSTER);
    }
    
    /*
     * Returns true if the FCP license has been added.
     */
    public static boolean hasFCP() throws IOException
    {
        return isLicensed(FEATURE_FCP);
    }

    /*
     * Returns true if the iSCSI license has been added.
     */
    public static boolean hasISCSI() throws IOException
    {
        return isLicensed(FEATURE_ISCSI);
    }

   
    /*
     * Returns true if the SnapMirror license has been added.
     */
    public static boolean hasSnapMirror() throws IOException
    {
        return isLicensed(FEATURE_SNAPMIRROR);
    }
    
    /*
     * Returns true if the DAFS license has been added.
     */
    public static boolean hasDAFS() throws IOException
    {
        return isLicensed(FEATURE_DAFS);
    }
    
    /*
     * Returns true if the MultiStore license has been added.
     */
    public static boolean hasMultiStore() throws IOException
    {
        return isLicensed(FEATURE_MULTISTORE);
    }
    
    /*
     * Returns true if the VLD license has been added.
     */
    public static boolean hasVLD() throws IOException
    {
        return isLicensed(FEATURE_VLD);
    }
    
    /*
     * Returns true if the Local SyncMirror license has been added.
     */
    public static boolean hasLocalSyncMirror() throws IOException
    {
        return isLicensed(FEATURE_LOCAL_SYNCMIRROR);
    }
    
    /*
     * Returns true if the SnapRestore license has been added.
     */
    public static boolean hasSnapRestore() throws IOException
    {
        return isLicensed(FEATURE_SNAPRESTORE);
    }
    
	/*
	 * Returns true if the sv_ontap_pri license has been added.
	 */
	public static boolean hasSvOntapPri() throws IOException
	{
		return isLicensed(FEATURE_SV_ONTAP_PRI);
	}

	/*
	 * Returns true if the sv_ontap_sec license has been added.
	 */
	public static boolean hasSvOntapSec() throws IOException
	{
		return isLicensed(FEATURE_SV_ONTAP_SEC);
	}

    
    /* Get the current licensecode for the CIFS license.
     * May return null if none has been specified yet.
     * @see netapp.util.License#getLicenseCode(String)
     */
    public static String getCIFSCode() throws IOException
    {
        // The literal "cifs" matches FEATURE_CIFS, so this reads the same key that hasCIFS checks.
        return getLicenseCode("cifs");
    }
    
    public static boolean hasGFilerLicense() throws IOException
    {
        // Either gateway license is enough. The second key is read only if the first is not
        // licensed, and an IOException from either read is passed on.
        return isLicensed(FEATURE_GFILER_GATEWAY) || isLicensed(FEATURE_GFILER_HITACHI);
    }

    
    /*
     * Add the specified code as a license for the CIFS feature.
     * Returns false if the license could not be added.
     */
    public static boolean addCIFS(String code) {
        // The code is stored as given, without any validation.
        return addLicenseCode("cifs", code);
    }
    
    public static final String UNNECESSARY = "unnecessary";
}
