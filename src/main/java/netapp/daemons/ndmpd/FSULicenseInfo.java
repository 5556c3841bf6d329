/*
 * Pairs a license code with whether that license is present.
 */
package netapp.daemons.ndmpd;

class FSULicenseInfo {
	boolean is_licensed;
	 int license;
	
	public FSULicenseInfo(int l,boolean is_l){
		license=l;
		is_licensed=is_l;
	}
}
