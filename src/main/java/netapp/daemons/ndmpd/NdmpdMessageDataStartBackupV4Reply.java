/*
 * Handles the version-4 start-backup request and moves environment validation into readBody.
 * readBody reads the backup type and the pairs. It validates every pair with its own checkEnv,
 * which notes each bad key in userInputEnvVar, and it accepts only the backup types dump and
 * smtape. The resulting errcode carries over into execute, which adds the record-size and state-4
 * checks before loading and starting the backup on the data or mover stream. writeLog then flags
 * each invalid key and prints the restart details.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Handles NDMP_DATA_START_BACKUP for NDMP version 4.
 */

class NdmpdMessageDataStartBackupV4Reply extends NdmpdMessageDataStartBackupV3Reply {
    /**
     * Holds each request key with the value "" or "invalid". Only checkEnv writes "invalid", and
     * writeLog reads it to mark bad pairs.
     */
    protected Properties userInputEnvVar;

    protected NdmpdMessageDataStartBackupV4Reply(int i, 
			NdmpdData ndmpddata, NdmpdMover ndmpdmover, NdmpdInput ndmpdinput, 
			NdmpdOutput ndmpdoutput) {
        super(i, ndmpddata, ndmpdmover, ndmpdinput, ndmpdoutput);
        name = "NDMP_DATA_START_BACKUP_V4";
    }

    protected void readBody() throws IOException {
        butype = input.getString();
        len = input.getLong();

        pval = new Properties();
        userInputEnvVar = new Properties();
        String key;
        for (int i = 0; (long)i < len; i++) {
            key = input.getString();
            pval.put(key, input.getString());
            userInputEnvVar.put(key, "");
        }

        // Validation happens while reading. execute does not reset errcode, so a failure here
        // skips all of its work and is sent in the reply.
        errcode = checkEnv(pval);
        if (errcode == 0) {
            // The backup type is checked only when the environment passed, so an env error takes
            // precedence over a bad type.
            if (!butype.equals("dump") && !butype.equals("smtape"))
                errcode = 9;
	}
	createRestartInfo();
    }

    /**
     * Checks every pair rather than stopping at the first failure, so each bad key is marked. Any
     * failure returns 9, and an empty BASE_DATE is rewritten to "0" in the caller's properties.
     */
    protected int checkEnv(Properties properties) {
        int ec = 0;
        for (Enumeration keys = properties.keys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            String value = (String) properties.get(key);

            if (key.equals("FILESYSTEM")) {
                if (!NdmpUtil.isPathNameValid(value)) {
                    userInputEnvVar.put(key, "invalid");
                    ec = 9;
                }
                continue;
            }

            if (key.equals("BASE_DATE")) {
                if (value.equals("")) {
                    properties.put("BASE_DATE", "0");
                    continue;
                }
                // The value -1 is passed over before the shift, since -1 >> 32 is -1, which would
                // fail the level range check.
                if (value.equals("-1"))
                    continue;
                long baseDate;
                try {
                    baseDate = Long.parseLong(value); 
                } catch (NumberFormatException e) {
                    userInputEnvVar.put("BASE_DATE", "invalid");
                    ec = 9;
                    continue;
                }
                // the upper 32 bits carry the base dump level
                long baseLevel = baseDate >> 32;
                if (!(baseLevel >= 0L && baseLevel <= 9L)) {
                    logMessage = "DUMP: ERROR: More than nine incremental dumps attempted.\n";
                    userInputEnvVar.put("BASE_DATE", "invalid");
                    ec = 9;
                }
                continue;
            }

            if (key.equals("LEVEL")) {
                int level = -1; 
                try {
                    level = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    userInputEnvVar.put(key, "invalid");
                    ec = 9;
                    continue;
                }
                // Only levels 0 through 9 are accepted, after a successful parse.
                if (!(level >=0 && level <= 9)) {
                    userInputEnvVar.put(key, "invalid");
                    ec = 9; 
                }
                continue;
            }

            if (key.equals("DATA_BLOCK_SIZE")) {
                int dataBlockSize = -1; 
                try {
                    dataBlockSize = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    userInputEnvVar.put(key, "invalid");
                    ec = 9;
                    continue;
                }
                // The size must be positive. For dump it must also be at most 64, and for smtape
                // exactly 240; for example, 128 fails with dump and 240 passes with smtape. Other
                // backup types need only a positive value.
                if (!((dataBlockSize > 0) && (dataBlockSize <= 64 || !butype.equals("dump")) && (dataBlockSize == 240 || !butype.equals("smtape")))) {
                    userInputEnvVar.put(key, "invalid");
                    ec = 9;
                }
                continue;
            }

            // Any other key passes only if its value is empty, its name is one of the listed keys,
            // or isPreInitializedEnvVars accepts the pair. Otherwise it is marked invalid and
            // logMessage is set.
            if (!(value.equals("") || key.equals("DUMP_DATE") || key.equals("DMP_NAME")
                        || key.equals("EXCLUDE") || key.equals("ACL_START")
                        || key.equals("MULTI_SUBTREE_NAMES")
                        || isPreInitializedEnvVars(key, value))) {
                logMessage = "DUMP: ERROR: Invalid environment variable.\n";
                userInputEnvVar.put(key, "invalid");
                ec = 9;
            }
        }

        return ec;
    }

    protected String getLogString() {
        return logMessage;
    }

    protected void execute() throws IOException {
        // throwable is cleared here, but errcode is kept from readBody.
        throwable = null;
        // The record size is checked before the data state, so a size error is reported even when
        // the state is also wrong.
        if (errcode == 0)
            errcode = checkRecordSize();
        if (errcode == 0) {
            if (ndmpdData.getState() != 4) {
                errcode = 19;
            } else {
                dataConnectionType =  ndmpdData.getDataConnectionType();
            }

            if (errcode == 0) {
                try {
                    ndmpdData.loadDumplet(butype);
                    OutputStream outputstream = null;
                    // Type 1 writes to the data connection's stream. Otherwise the mover's stream
                    // is used only while its mode is 0, and a null stream yields code 6.
                    switch (dataConnectionType) {
                    case 1: // '\001'
                        outputstream = ndmpdData.getDataOutputStream();
                        break;
                    default:
                        outputstream = ndmpdMover.getMoveletOutputStream();
                        if (ndmpdMover.getMode() != 0)
                            outputstream = null;
                        break;
                    }
                    if (outputstream != null) {
                        ndmpdData.setState(1); 
                        if (ndmpdData.getDataConnectionType() == 0) 
                            ndmpdMover.setState(2);
                        ndmpdData.setOperation(1);
                        ndmpdData.startBackupDumplet(pval, outputstream, restartInfo);
                        errcode = 0;
                    } else {
                        errcode = 6;
                    }
                } catch(Exception exception) {
                    throwable = exception;
                    errcode = 9;
                } catch(LinkageError linkageerror) {
                    throwable = linkageerror;
                    errcode = 9;
                }
            }
        }
                  

        // Locks on output so that the header and code go out as one record.
        synchronized (output) {
            output.markStartRec();
            writeHeader();
            output.putLong(errcode);
            output.markEndRec();
        }
    }

    protected void writeLog(NdmpDebug ndmpdebug) {
        if (butype.equals("dump") || butype.equals("smtape"))
            ndmpdebug.println(30, "Backup type: " + butype);
        else
            ndmpdebug.println(50, "Backup type: " + butype + " invalid");
        ndmpdebug.println(30, "Number of environment variables: " + len);
        // The error text comes from BreExtCons.ErrStrings rather than the NdmpCons table used by
        // the older versions.
        ndmpdebug.println(30, "Error code: " + BreExtCons.ErrStrings(errcode));
        if(throwable != null)
            ndmpdebug.println(50, throwable, "Exception: ");
        for (Enumeration e = pval.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            // A key is flagged only when checkEnv stored "invalid" for it.
            if (userInputEnvVar.containsKey(key) && 
                    ((String) userInputEnvVar.get(key)).equals("invalid")) {
                ndmpdebug.println(50, "Key: " + key + ", Value: " + (String) pval.get(key) + " invalid"); 
            } else {
                ndmpdebug.println(50, "Key: " + key + ", Value: " + (String) pval.get(key));
            }
        }

        ndmpdebug.println(30, "Dump is Restartable?: " + restartInfo.restartable);
        ndmpdebug.println(30, "Restarted Dump?: " + restartInfo.restartDump);
        ndmpdebug.println(30, "Restart Dump Id: " + restartInfo.dumpId);
        ndmpdebug.println(30, "Restart Inode Number: " + restartInfo.inodeNumber);
        ndmpdebug.println(30, "Restart Inode Start Byte Offset: " + restartInfo.inodeStartByteOffset);
        ndmpdebug.println(30, "Restart Data Start Byte Offset: " + restartInfo.dataStartByteOffset);
    }
}
