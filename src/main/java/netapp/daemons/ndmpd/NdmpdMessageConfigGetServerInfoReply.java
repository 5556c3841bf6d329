/*
 * Answers the server-information request. readBody reads nothing, because the request has no body.
 * execute picks the identity strings, reads the configured authentication types from the registry
 * option and writes one reply record while holding the output lock. writeLog then reports the
 * error code and the three identity strings.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;
import java.util.StringTokenizer;

import netapp.util.Registry;

/** Implements CONFIG_GET_SERVER_INFO request
 */
class NdmpdMessageConfigGetServerInfoReply extends NdmpdMessage
{
  private int errcode;
  private String vendor = "";
  private String product = "";
  private String revision = "";
  private boolean auth;

  protected NdmpdMessageConfigGetServerInfoReply(int seq, NdmpdInput input, NdmpdOutput output, boolean auth)
  {
    super(seq);
    this.method = 264;
    this.name = "NDMP_CONFIG_GET_SERVER_INFO";
    this.input = input;
    this.output = output;
    this.auth = auth;
  }

  protected void readBody()
      throws IOException
  {
  }

  protected void execute()
      throws IOException
  {
    int m;
    int plaintext=0;
    int challenge=0;
    int type=0;
    errcode = 0;
    int[] types = NdmpCons.NDMP_AUTH_TYPES;

    // The identity strings are filled for protocol versions below 4, and for later versions only
    // when the auth flag passed to the constructor is true; otherwise all three stay empty.
    if ((version < 4) || (version > 3 && auth)) {
       vendor   = "Network Appliance";
       product  = "Network Appliance NDMP server " + NdmpUtil.getHardwareInfo();
       revision = "4.0";
    }
    
    String optionline="";
    try {
      // The option is a comma-separated list: type counts the tokens, and the two flags record
      // which known names appear, so "plaintext,challenge" gives type 2 with both flags set.
      optionline = Registry.get("options.ndmpd.authtype");
      StringTokenizer st = new StringTokenizer(optionline,",");
      while (st.hasMoreTokens()) {
        type++;
        String s = st.nextToken();
        if ( s.equals("challenge") ) {
          challenge=1;
        }
        if ( s.equals("plaintext") ) {
          plaintext=1;
        }
      }
    } catch( IOException ioe ) {
      // If the registry read fails, the reply behaves as if a single "challenge" token had been
      // configured.
      type=1;
      challenge=1;
    }

    synchronized (output) {
      output.markStartRec();
      writeHeader();
      output.putLong(errcode);
      output.putString(vendor);
      output.putString(product);
      output.putString(revision);

      // Any two tokens advertise every entry of NDMP_AUTH_TYPES; any other count advertises
      // exactly one type.
      if (type == 2) {
	      output.putLong(types.length);
	      for (m=0;m<types.length;m++) {
	        output.putLong(types[m]);
	      }
      } else {
	      output.putLong( 1 );         
        // Plaintext wins whenever it appears; challenge, unknown names and an empty option all
        // fall through to index 1.
        if (plaintext == 1) {
  	      output.putLong( types[0] );
        } else if (challenge == 1) {
  	      output.putLong( types[1] );
        } else {
  	      output.putLong( types[1] );
        }
      }

      output.markEndRec();
    }
  }

  protected void writeLog(NdmpDebug ndmpDebug)
  {
    ndmpDebug.println(30, "Error code: " + NdmpCons.ErrStrings[errcode]);
    ndmpDebug.println(30, "Vendor: " + vendor);
    ndmpDebug.println(30, "Product: " + product);
    ndmpDebug.println(30, "Revision: " + revision);
  }
}
