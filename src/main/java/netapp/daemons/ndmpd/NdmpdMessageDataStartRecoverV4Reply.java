/*
 * Handles the version-4 start-recover request with the version-3 flow and stricter checks.
 * readBody also records each environment key in userInputEnvVar. After the nlist and butype are
 * read, it runs checkButype and then checkEnv, which marks each rejected variable "invalid".
 * formatNlist enforces the version-4 naming rules and throws NdmpInternalException on the first
 * bad entry, which readBody's handler turns into an error reply. writeLog tags the rejected
 * variables.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

class NdmpdMessageDataStartRecoverV4Reply extends NdmpdMessageDataStartRecoverV3Reply
{
	/**
	 * Maps each received environment key to "", and to "invalid" once checkEnv rejects it;
	 * writeLog reads it to tag log lines.
	 */
	private Properties userInputEnvVar;

	/**
	 * Runs the inherited check first and returns its code unchanged when nonzero; after that only
	 * the butype values dump and smtape pass, and any other value gives 9.
	 */
	protected int checkButype()
	{
		int ret = super.checkButype();
		if (0 != ret)
			return ret;

		if (!butype.equals("dump") && 
		    !butype.equals("smtape")) {
			logMessage = "butype_name must be either dump or smtape.\n";
			return 9;
		}

		return ret;
	}

	/**
	 * Validates and builds each destination. It must be nonempty, name and other_name may contain
	 * no slash, and an empty name requires an empty other_name. The flag named enhancedDAR comes
	 * from DIRECT through isItDAR, the same test readBody uses for itDAR. When that flag is false,
	 * the destination must end with the original name.
	 */
	protected void formatNlist(String [] oname, String [] dname, String [] pathname, String [] other_pathname, int len) throws NdmpInternalException
	{
		boolean enhancedDAR = isItDAR ((String)pval.get ("DIRECT"));
		for (int i = 0; i < len; i ++) {
			if (dname[i].equals("")) {
				errcode = 9;
				throw new NdmpInternalException("Destination path is a null string.\n");
			}

			if ((pathname[i].indexOf("/") != -1) || (other_pathname[i].indexOf("/") != -1)) {
				errcode = 9;
				throw new NdmpInternalException("Name or other_name contains a delimiter.\n");
			}

			if ((null == pathname[i]) || (pathname[i].equals(""))) {
				if ((null != other_pathname[i]) && (!other_pathname[i].equals(""))) {
					errcode = 9;
					throw new NdmpInternalException("If name field is a null string, other_name must be a null string.\n");
				}
			}

			// The name is appended after a slash, so "/vol/v1/dir" with name "f" gives
			// "/vol/v1/dir/f".
			if ((null != pathname[i]) && (!pathname[i].equals("")))
				dname[i] += "/" + pathname[i];
			checkNlist(i, oname);

			// A root original name "/" gets a trailing slash first so the suffix test can pass.
			// With an empty name, "/vol/v1" becomes "/vol/v1/", which ends with "/", provided
			// checkNlist has left oname[i] as "/".
			if (oname[i].equals("/") && !dname[i].endsWith("/") && !enhancedDAR) {
				dname[i] += "/";
			}

			if (!dname[i].endsWith(oname[i]) && !enhancedDAR) {
				errcode = 9;
				throw new NdmpInternalException("Destination path must end with original path.\n");
			}
		}
	}

	protected String getLogString()
	{
	    return logMessage;
	}

	/**
	 * Checks every environment variable and keeps going after a failure, so every bad one is
	 * marked invalid; it returns 9 if any check failed, else 0. butype must already be set, since
	 * the DATA_BLOCK_SIZE limits depend on it.
	 */
	protected int checkEnv(Properties pval)
	{
		int ret = 0;

		for (Enumeration e = pval.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			String value = (String) pval.get(key);

			// These keys, and any key with an empty value, pass without checks.
			if (key.equals("FILESYSTEM")
			|| value.equals("")
			|| key.equals("DUMP_DATE")
			|| key.equals("DMP_NAME") 
			|| key.equals("EXCLUDE")
			|| key.equals("ACL_START")
			|| key.equals("MULTI_SUBTREE_NAMES"))
				continue;

			if (key.equals("BASE_DATE")) {
				if (value.equals("-1")) 
					continue;

				long lValue = 0;
				try {
					lValue = Long.parseLong(value);
				} catch (NumberFormatException e1) {
					userInputEnvVar.put("BASE_DATE", "invalid");
					ret = 9;
					continue;
				}
			
				// The upper 32 bits carry the dump level
				long level = lValue >> 32;
				// The arithmetic shift keeps the sign, so any negative value other than the
				// accepted "-1" gives a negative level and fails. For example, 8589934592 (2 <<
				// 32) gives level 2 and passes, while 10 << 32 gives level 10 and fails.
				if (level < 0L || level > 9L) {
					logMessage = "DUMP: ERROR: More than nine incremental dumps attempted.\n";
					userInputEnvVar.put("BASE_DATE", "invalid");
					ret = 9;
				}
				continue;
			}

			if (key.equals("LEVEL")) {
				int iValue = -1;
				try {
					iValue = Integer.parseInt(value);
				} catch (NumberFormatException e1) {
					userInputEnvVar.put(key, "invalid");
					ret = 9;
					continue;
				}

				// LEVEL must parse as an int from 0 to 9.
				if (iValue < 0 || iValue > 9) {
					userInputEnvVar.put(key, "invalid");
					ret = 9;
				}
				continue;
			}
				
			if (key.equals("DATA_BLOCK_SIZE")) {
				int iValue = -1;
				try {
					iValue = Integer.parseInt(value);
				} catch (NumberFormatException e1) {
					userInputEnvVar.put(key, "invalid");
					ret = 9;
					continue;
				}

				// The block size must be positive, at most 64 for dump and exactly 240 for smtape;
				// 64 passes for dump and 128 fails.
				if ((0 >= iValue) ||
				    (butype.equals("dump") && (64 < iValue)) ||
				    (butype.equals("smtape") && (240 != iValue))) {
					userInputEnvVar.put(key, "invalid");
					ret = 9;
				}
				continue;
			}

			// Any other key must be accepted by isPreInitializedEnvVars.
			if (!isPreInitializedEnvVars(key, value)) {
			    logMessage = "DUMP: ERROR: Invalid environment variable.\n";
			    userInputEnvVar.put(key, "invalid");
			    ret = 9;
			}
		}

		return ret;
	}

	protected NdmpdMessageDataStartRecoverV4Reply(int seq, NdmpdData ndmpdData, NdmpdMover ndmpdMover, NdmpdInput input, NdmpdOutput output)
	{
		super(seq, ndmpdData, ndmpdMover, input, output);
		name = "NDMP_DATA_START_RECOVER_V4";
	}

	protected void readBody() throws IOException
	{
		pval = new Properties();
		// userInputEnvVar is rebuilt here with the same keys as pval, each starting at "".
		userInputEnvVar = new Properties();

		envVarCount = input.getLong();
		for (int i = 0; i < envVarCount; i ++) {
			String s = input.getString();
			pval.put(s, input.getString());
			userInputEnvVar.put(s, "");
		}

		len = input.getLong();

		boolean itDAR = isItDAR ((String)pval.get ("DIRECT"));
		boolean enhancedDAR = isOffsetGood((String)pval.get ("ENHANCED_DAR_ENABLED"));
		if (!enhancedDAR && itDAR)
			logMessage = "Directories and files with NT streams cannot be restored.\n";
		
		if (0 == len) {
			errcode = 9;
			logMessage = "Nlist of 0 entries.  No restore to perform.\n";
		}
		else if (len > 1000000) {
			discardNlist(0);
			errcode = 9;
			logMessage = "Maximum of 1000000 nlist entries supported.\n";
		}
		else {
			int i, totalLen = 0;
			boolean isZeroIno = false;
			i = 0;

			try {
				ndmpdData.ndmpOpenNlistMetaFile(nlistID);

				String [] nameStr0 = new String [10240];
				String [] nameStr1 = new String [10240];
				String [] nameStr2 = new String [10240];
				String [] nameStr3 = new String [10240];
				long [] inoVal = new long [10240];
				long [] dinoVal = new long [10240];

				int j = 0;
				for (i = 0; i < len; i ++) {
					nameStr0[j] = input.getString();
					nameStr1[j] = input.getString();
					nameStr2[j] = input.getString();
					nameStr3[j] = input.getString();
					inoVal[j] = NdmpCons.toLong(input.getLong(), input.getLong());
					if (0 == inoVal[j])
						isZeroIno = true;
					dinoVal[j] = NdmpCons.toLong(input.getLong(), input.getLong());

					// Without enhanced DAR, DAR entries with a zero offset are dropped
					if (!itDAR || enhancedDAR || 0L != dinoVal[j])
						j++;

					if (j == 10240) {
						formatNlist (nameStr0, nameStr1, nameStr2, nameStr3, j);
						totalLen += j;

						if (itDAR && isZeroIno && (100000 < totalLen)) {
							errcode = 9;
							throw new NdmpInternalException("Any nlist entries with inode of value 0 limits the max nlist entry to 100000 entries");
						}

						ndmpdData.ndmpSendNlistToC(j, nameStr0, nameStr1, inoVal, dinoVal);
						j = 0;
					}
				}

				if (0 != j) {
					totalLen += j;
					formatNlist (nameStr0, nameStr1, nameStr2, nameStr3, j);

					if (itDAR && isZeroIno && (100000 < totalLen)) {
						errcode = 9;
						throw new NdmpInternalException("Any nlist entries with inode of value 0 limits the max nlist entry to 100000 entries");
					}
					ndmpdData.ndmpSendNlistToC(j, nameStr0, nameStr1, inoVal, dinoVal);
				}

				if (0 == totalLen) {
					errcode = 9;
					logMessage = "Nlist of 0 entries.  No restore to perform.\n";
					ndmpdData.ndmpCloseNlistMetaFile (nlistID);
					ndmpdData.ndmpDeleteNlistMetaFile(nlistID);
				}
				else {
					ndmpdData.ndmpWriteNlistMetaFileLength(totalLen, isZeroIno);
					ndmpdData.ndmpCloseNlistMetaFile (nlistID);
				}
			} 
			catch (NdmpInternalException e) {
				logMessage = e.getMessage();
				if (0 == errcode)
					errcode = 7;
				// Skips the entries from index i onward so the stream reaches butype, then deletes
				// the partial meta file.
				discardNlist(i);
				try {
					ndmpdData.ndmpDeleteNlistMetaFile(nlistID);
				} catch (Exception err) { logMessage = "Deletion of nlist file failed.\n"; }
			}
			catch (Exception e) {
				logMessage = "Storing of nlist entries failed.\n";
				if (0 == errcode)
					errcode = 7;
				discardNlist(i);
				try {
					ndmpdData.ndmpDeleteNlistMetaFile(nlistID);
				} catch (Exception err) { logMessage = "Deletion of nlist file failed.\n"; }
			}
		}

		butype = input.getString();

		if (0 != errcode)
			return;

		// checkEnv runs only after checkButype passes, because its block-size rules compare butype
		// with dump and smtape.
		if (0 == (errcode = checkButype()))
			errcode = checkEnv(pval);
	}


	protected void writeLog(NdmpDebug debug)
	{
		debug.println(30, "Data connection type: " + dataConnectionType);
		if (dataConnectionType == 1) {
			debug.println(30, "TCP Addr: " + NdmpUtil.getTcpIpAddrStr(ndmpdData.getTcpIpAddr()));
			debug.println(30, "TCP Port: " + ndmpdData.getTcpPort());
		}
		debug.println(30, "Number of environment variables: " + envVarCount);
		debug.println(30, "Restore type: " + butype);
		debug.println(30, "Error code: " + NdmpCons.ErrStrings[errcode]);
		if (throwable != null) debug.println(50, throwable, "Exception: ");

		for (Enumeration e = pval.keys(); e.hasMoreElements();) {
			String k = (String)e.nextElement();
			// Rejected variables get a trailing " invalid" so the log shows which checks failed.
			if (userInputEnvVar.containsKey(k) &&
			    ((String) userInputEnvVar.get(k)).equals("invalid"))
				debug.println(50, "Key: " + k + ", Value: " + (String)pval.get(k) + " invalid");
			else
				debug.println(50, "Key: " + k + ", Value: " + (String)pval.get(k));
		}
	}
}
