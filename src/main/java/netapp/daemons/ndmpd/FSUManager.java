/*
 * Answers file-system utility queries for one session. Path conversions and WORM details come from
 * native methods, and license presence comes from the License class. The WORM query creates an
 * empty FSUWormInfo and lets the native code fill it in place.
 */
package netapp.daemons.ndmpd;

import netapp.util.License;

class FSUManager {

    /**
     * Fills the passed wormInfo in place; FSUtilgetworminfo discards the returned long.
     */
    private native long ndmpGetWormInfo(String path, netapp.daemons.ndmpd.FSUWormInfo wormInfo);
	private native String ndmpGetNfsCanonicalPath(String input);
	private native String ndmpGetCifsUNCpath(String input);
	private int sessionid;

    protected FSUManager(int sess_id) {
		sessionid=sess_id;
    }

    /**
     * Passes input straight to native code with no check of its own; fsUtilGetCifsUNCPath does the
     * same.
     */
    protected String fsUtilGetNfsCanonicalPath(String input) {
		     return ndmpGetNfsCanonicalPath(input);
	}

    protected String fsUtilGetCifsUNCPath(String input) {
		return ndmpGetCifsUNCpath(input);
	}
	

    /**
     * Builds one FSULicenseInfo per requested code, in the same order, matching codes against the
     * FSUtilExtCons license constants. A code with no case yields a false entry rather than an
     * error: the input [1, 9] gives {1, License.hasCIFS()} and then {9, false}.
     */
    protected FSULicenseInfo[]  FSUtilGetLicenses(int lic_arr[]){

                     int i;
                     FSULicenseInfo[] fs;
   
                     // Runs before the try, so a null lic_arr throws here instead of producing a
                     // null result.
                     fs=new FSULicenseInfo[lic_arr.length];

                     try {
                        for(i=0;i<lic_arr.length;i++){
                                 switch(lic_arr[i])
                                 {
                                          case   FSUtilExtCons.NDMP_LICENSE_NFS: 
                                                  fs[i]=new FSULicenseInfo(lic_arr[i],License.hasNFS() );
                                                  break;
                        
                                          case  FSUtilExtCons.NDMP_LICENSE_CIFS:
                                                   fs[i]=new FSULicenseInfo(lic_arr[i],License.hasCIFS() );
                                                  break;
                    

                                          case  FSUtilExtCons.NDMP_LICENSE_SNAPRESTORE:  
                                                          fs[i]=new FSULicenseInfo(lic_arr[i],License.hasSnapRestore() );
                                                  break;
                                                  
                                          case  FSUtilExtCons.NDMP_LICENSE_SNAPMIRROR :  
                                                         fs[i]=new FSULicenseInfo(lic_arr[i],License.hasSnapMirror() );
                                                  break;
                                                  
                                          case  FSUtilExtCons.NDMP_LICENSE_SV_SEC :  
                                                         fs[i]=new FSULicenseInfo(lic_arr[i],License.hasSvOntapSec() );
                                                  break;
                                                  
                                          case  FSUtilExtCons.NDMP_LICENSE_SV_PRI : 
                                                         fs[i]=new FSULicenseInfo(lic_arr[i],License.hasSvOntapPri() );
                                                  break;
       	                                          	
                                          case  FSUtilExtCons.NDMP_LICENSE_ISCSI :  
                                                         fs[i]=new FSULicenseInfo(lic_arr[i],License.hasISCSI() );
                                                  break;
                                                  
                                          case  FSUtilExtCons.NDMP_LICENSE_FCP : 
                                                         fs[i]=new FSULicenseInfo(lic_arr[i],License.hasFCP() );
                                                  break;
                                                  
                                         default:
                                                          fs[i]=new FSULicenseInfo(lic_arr[i],false);
                                                           break;
                                 }
                                 
                           }
 
                        }
                     catch ( Exception ex){
                                 // Any exception in the loop discards the whole array, so callers
                                 // get null rather than a partly filled result.
                                 fs=null;
                      }
                    return(fs);
          }	

   /**
    * The returned object keeps errcode 0 and a null logString unless the native call sets them.
    */
   protected FSUWormInfo FSUtilgetworminfo(String input) {
	FSUWormInfo wormInfo = new FSUWormInfo();

	ndmpGetWormInfo(input,wormInfo);
	return wormInfo;
  }

 
}
