package netapp.daemons.ndmpd;

import java.io.IOException;
import java.security.SecureRandom;

//	A class created solely for the execution of requests of type:
//	NDMP_CONFIG_GET_AUTH_TYPE_ATTR
class NdmpdMessageConfigGetAuthTypeAttrReply extends NdmpdMessage {

    private int authtype;  // request 
    private int errcode; // reply
    private byte[] challenge; // reply
    private NdmpdData ndmpdData;

    protected NdmpdMessageConfigGetAuthTypeAttrReply(int msgid, NdmpdData ndmp_data, 
                            NdmpdInput i, NdmpdOutput o) {
        super(msgid);
	    method = 259;
        name = "NDMP_CONFIG_GET_AUTH_TYPE_ATTR";

        ndmpdData = ndmp_data;
        input = i;
        output = o;
    }

    protected void readBody() throws IOException {
        authtype = input.getLong();
    }

    //	Check if the authentication type is valid.
    //	If it is a challenge type, create a challenge to return to the client.
    protected void execute() throws IOException {
        // Cleared so types 0, 1 and unknown types send no challenge bytes.
        challenge = null;
        switch (authtype) {
        case 0:
        case 1:
            errcode = 0;
            break;
        case 2:
            /* 
             * Reuse an existing challenge, otherwise create a new 64 byte one.
             */
            challenge = ndmpdData.getChallenge();
            if (challenge != null) {
                break;
            }
            challenge = new byte[64];
            errcode = 0;
            // The fresh 64 random bytes are stored on ndmpdData so later type 2 requests reuse
            // them.
            new SecureRandom().nextBytes(challenge);
            ndmpdData.setChallenge(challenge);
            break;
        default:
            errcode = 9;
            break;
        }
        synchronized (output) {
            output.markStartRec();

            writeHeader();

            output.putLong(errcode);
            output.putLong(authtype);
            // Challenge bytes are written only when one exists, so the reply length depends on the
            // auth type.
            if (challenge != null) {
                output.putFixedLenBytes(challenge, challenge.length);
            }

            output.markEndRec();
        }
    }

    protected void writeLog(NdmpDebug out) {
        out.println(30,
                    "Auth type: " + 
                    authtype);
        out.println(30,
                    "Error code: " + 
                    NdmpCons.ErrStrings[errcode]);
        if (challenge != null) {
            out.println(30,
                        "Challenge: " + 
                        challenge.toString());
        }

    }
}
