/*
 * Authenticates the client. readBody reads the auth type and, when NdmpServer allows it, the
 * credentials: an id and password for type 1, or an id and a 16-byte digest for type 2. execute
 * checks them against the root password or the per-id generated password and marks the session
 * data authenticated on success. It then optionally writes a syslog line and replies with the
 * error code. addlErrcode 31 marks a credential failure, which separates "password denied" from
 * "authtype denied" in the logs.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

import netapp.util.ONTAP;

/** Implements CONNECT_CLIENT_AUTH request
 */
class NdmpdMessageConnectClientAuthReply extends NdmpdMessage
{
  private NdmpdData ndmpdData;
  private int auth;
  private String id;
  private String passwd;
  private byte[] digest;
  private int errcode;
  private int addlErrcode;
  private String password;
  private boolean authAllowed = false;
  private int sessid;
  private int srcPort;
  private int dstPort;

  protected NdmpdMessageConnectClientAuthReply(int seq, NdmpdData ndmpdData, NdmpdInput input, NdmpdOutput output)
  {
    super(seq);
    this.method = 2305;
    this.name = "NDMP_CONNECT_CLIENT_AUTH";
    this.ndmpdData = ndmpdData;
    this.input = input;
    this.output = output;
  }

  protected void readBody()
      throws IOException
  {
    auth = input.getLong();
    // Both codes start as denial, and errcode is cleared only when the type is allowed.
    errcode = 4;
    addlErrcode = 4;
    
    authAllowed = NdmpServer.isAuthTypeAllowed(auth);

    if ( authAllowed )
      {
       errcode = 0;
       // Allowed types other than 1 and 2 read no credentials here.
       switch(auth) {
         case 1: // plain text
           id = input.getString();
           passwd = input.getString();
           break;
         case 2: // MD5 digest
           id = input.getString();
           digest = input.getBytes(16);
           // A null from getBytes becomes an empty array, so the digest comparison always receives
           // an array.
           if (digest == null) digest = new byte[0];
           break;
         default:
       }
    }
  }

  protected void execute()
      throws IOException
  {
    // For type 2, a null challenge is treated as a password failure before any digest check.
    byte[] challenge = ndmpdData.getChallenge();

    if ( authAllowed )
      {

    switch(auth)
    {
      case 1:
       int p1 = passwd.length();
       // substring(0, length) yields the whole string.
       password = passwd.substring(0,p1);
       // The root id is checked with ONTAP.cmpRootPw; every other id is compared to
       // NdmpServer.generatePassword(id).
       if (id.equals("root"))
       {
         if (ONTAP.cmpRootPw( password )) {
            ndmpdData.setAuthenticated(true);
	    errcode = 0;
         } else {
    	    errcode = 4;
      	    addlErrcode = 31;
         }
       } else {
           if ( password.compareTo( NdmpServer.generatePassword( id )) == 0 ) {
    	      ndmpdData.setAuthenticated(true);
	      errcode = 0;
           } else {
    	      errcode = 4;
      	      addlErrcode = 31;
           }
       }
      break;

      case 2:
       // This is the expected secret for a non-root id; the root check uses only the challenge and
       // the digest.
       String password = NdmpServer.generatePassword(id);
       if (challenge == null) {
    	   errcode = 4;
      	   addlErrcode = 31;
       } else if (id.equals("root"))
       {
        if( ONTAP.cmpMd5Digest(challenge, digest)) {
          ndmpdData.setAuthenticated(true);
	  errcode = 0;
        } else {
      	  errcode = 4;
      	  addlErrcode = 31;
         }
       } else {
        if( ONTAP.cmpNonRootMd5Digest(challenge, digest, password )) {
          ndmpdData.setAuthenticated(true);
	  errcode = 0;
        } else {
      	  errcode = 4;
      	  addlErrcode = 31;
        }
       }
      break;

      default:
    }
    } // end authAllowed

      if ( NdmpServer.isConnectLogOn() ) {
       // The current thread must be an Ndmpd, or the cast throws ClassCastException; the session
       // id and ports are kept for writeLog.
       sessid = (((Ndmpd)Thread.currentThread()).getSessionID());
       srcPort = (((Ndmpd)Thread.currentThread()).getSrcPort());
       dstPort = (((Ndmpd)Thread.currentThread()).getDstPort());
       // Code 0 logs "allowed", code 4 with 31 logs "password denied", other code 4 cases log
       // "authtype denied", and anything else logs "auth denied".
       switch ( errcode ) {
	  case 0:
          ONTAP.syslog(-1, "ndmpd(authtype+password) allowed for "
				 + NdmpServer.getConnectInfo(sessid, getVersion(), srcPort,dstPort) );
          break;
	  case 4:
	  if (addlErrcode == 31) {
             ONTAP.syslog(-1, "ndmpd password denied for "
				 + NdmpServer.getConnectInfo(sessid, getVersion(), srcPort,dstPort) );
          } else {
             ONTAP.syslog(-1, "ndmpd authtype denied for "
				 + NdmpServer.getConnectInfo(sessid, getVersion(), srcPort,dstPort) );
          }
          break;
	  default:
          ONTAP.syslog(-1, "ndmp auth denied for "
				 + NdmpServer.getConnectInfo(sessid, getVersion(), srcPort,dstPort) );
       }
      }

    synchronized (output) {
      output.markStartRec();
      writeHeader();
      // Only errcode goes on the wire; addlErrcode affects only the log text.
      output.putLong(errcode);
      output.markEndRec();
    }

  }

  protected void writeLog(NdmpDebug ndmpDebug)
  {
    ndmpDebug.println(30, "Auth Type: " + auth);
    ndmpDebug.println(30, "Error code: " + NdmpCons.ErrStrings[errcode]);
      // These lines reuse the session id and ports saved by execute, so they are set only if
      // execute ran with connect logging on.
      if ( NdmpServer.isConnectLogOn() ) {
       switch ( errcode ) {
	  case 0:
          ndmpDebug.println(30, "ndmpd(authtype+password) allowed for "
				 + NdmpServer.getConnectInfo(sessid, getVersion(), srcPort,dstPort) );
          break;
	  case 4:
	  if (addlErrcode == 31) {
             ndmpDebug.println(30, "ndmpd password denied for "
				 + NdmpServer.getConnectInfo(sessid, getVersion(), srcPort,dstPort) );
          } else {
             ndmpDebug.println(30, "ndmpd authtype denied for "
				 + NdmpServer.getConnectInfo(sessid, getVersion(), srcPort,dstPort) );
          }
          break;
	  default:
          ndmpDebug.println(30, "ndmpd auth denied for "
				 + NdmpServer.getConnectInfo(sessid, getVersion(), srcPort,dstPort) );
        }
      }
  }
}
