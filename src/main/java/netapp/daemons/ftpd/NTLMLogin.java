package netapp.daemons.ftpd;

import java.io.IOException;
import java.net.InetAddress;

import netapp.util.ONTAP;
import netapp.util.Registry;

public class NTLMLogin
{
    public String home;

    /*
      Opaque pointer to the CIFS credentials, freed by freeCIFSCred().
      */
    public long CIFS_Cred = 0;

    /*
      Native routine to check password/userid against NT 
      
      The result value is a opaque structure type that C returns, which
      includes the home directory if authentic.  
      */

    private native long ftpd_ntlmbasic_negotiate(boolean anynnone, String username, String password, 
					 InetAddress claddr);
    /* 
       Native function to get the user's home dir
    */
    private native String ftpd_gethomeDir(long creds);

    /* 
       Native function to free the structure from ntlmbasic_negotiate
    */
    private native void ftpd_freeCIFSCred0(long cifscred);

    /**
     * Negotiates credentials first; a zero handle means the login was refused. The home directory
     * comes from passedHome, or else from the restriction option when useRestriction is set, or
     * else from the credentials.
     */
    public NTLMLogin(String username, String password, InetAddress claddr, String passedHome, boolean useRestriction)
	throws IOException {
	int type = 0;

	try {
	    // Non-null passedHome is passed as the boolean argument.
	    CIFS_Cred = ftpd_ntlmbasic_negotiate(passedHome != null,
						 username, password, claddr);
	    
	    if (CIFS_Cred == 0) {  // login didn't happen
		throw new IOException("Login incorrect");
	    } else {
		/* if a home dir was passed in, use it */
		if (passedHome != null) {
		    this.home = passedHome;
		} 
		else if (useRestriction) {
		    try {
			home = Registry.get("options.ftpd.dir.restriction");
		    } catch(IOException e) {
			freeCIFSCred(); //destructor does this anyway
			ONTAP.syslog(ONTAP.LOG_WARNING,"Unexpected error getting options.ftpd.dir.restriction:" + e.getMessage()); 
			throw new IOException("Login incorrect");
		    }
		} 
		else {
		    this.home = ftpd_gethomeDir(CIFS_Cred);

		    /* without a home dir the login fails */
		    if (home == null) { 
			// Frees the handle now rather than waiting for finalize().
			freeCIFSCred(); //destructor does this anyway
			throw new IOException("Login incorrect - User has no home directory");
		    }
		}
	    }
	} catch (NumberFormatException e) {
	    throw new IOException("Login incorrect");
	}
    }


    /*
      This is called one place to free CIFS structures returned by ntlmbasic_negotiate
      */
    public void freeCIFSCred() {    
       // Both 0 and -1 mean there is nothing to free. Resetting to 0 makes a second call, such as
       // the one from finalize(), do nothing.
       if(CIFS_Cred != 0 && CIFS_Cred != -1) {
	   ftpd_freeCIFSCred0(CIFS_Cred);
	   CIFS_Cred = 0;
       } 
    }
    /*
      If this object is being destroyed, free CIFS memory
      */
    protected void finalize() throws Throwable {
	freeCIFSCred();
    }  
}
