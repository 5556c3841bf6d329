/*
 * Holds the credentials for NDMP connect authentication: a user id, a password, an optional digest
 * and a numeric auth type. The checking constructors turn the name "text" into type 1 and "md5"
 * into type 2. They throw NdmpInvalidAuthException on a null argument or on any other name. The
 * no-argument constructor leaves every field at its default, for callers that fill the public
 * fields directly.
 */
package netapp.cmds.ndmpc.messages.connect;

public class NdmpAuthData {

	public String auth_id;
	public String auth_passwd;

	/** Authentication type */
	public int authtype;

	public byte[] auth_digest;

	public NdmpAuthData() {

	}

	public NdmpAuthData(String authType, String userId, String password)
			throws NdmpInvalidAuthException {
		if (     (null == userId)
			||   (null == password)
			||   (null == authType)
		) {
			throw new NdmpInvalidAuthException("Null data passed to NdmpAuthData "+authType+", "+userId+": "+password);
		}

		// compareTo is case-sensitive, so names such as "Text" or "MD5" fall through to the
		// unknown-type exception.
		if (0 == authType.compareTo("text")) {
			authtype = 1;
		} else if (0 == authType.compareTo("md5")) {
			authtype = 2;
		} else {
			throw new NdmpInvalidAuthException("Unknown auth type specified "+authType);
		}

		auth_passwd = password;
		auth_id = userId;
		auth_digest = null;
	}

	public NdmpAuthData(String authType, String userId, String password, byte[] digest)
			throws NdmpInvalidAuthException {
		if (     (null == userId)
			||   (null == password)
			||   (null == authType)
		) {
			throw new NdmpInvalidAuthException("Null data passwd to NdmpAuthData "+authType+", "+userId+": "+password);
		}

		if (0 == authType.compareTo("text")) {
			authtype = 1;
		} else if (0 == authType.compareTo("md5")) {
			authtype = 2;
		} else {
			throw new NdmpInvalidAuthException("Unknown auth type specified "+authType);
		}

		auth_passwd = password;
		auth_id = userId;
		auth_digest = null;

		// The digest is checked only after the strings and the type, so a null digest with an
		// unknown type reports the type error first.
		if (null == digest) {
			throw new NdmpInvalidAuthException("Null auth digest");
		}

		auth_digest=digest;
	}
}
