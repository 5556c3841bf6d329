/*
 * Parses a restart-backup request, checks it against the current data and mover state, and
 * rebuilds the environment saved for that dump. readBody reads the fields in a fixed order: dump
 * id, data start offset, file-history type, a run of skipped stat records, inode number and inode
 * start offset. It then runs a chain of checks that set errcode, and calls restoreEnv, which
 * copies the saved environment into pval and userInputEnvVar. A later failure can overwrite an
 * earlier error code.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;
import java.util.Properties;

class NdmpdMessageBreRestartBackupReply extends NdmpdMessageDataStartBackupV4Reply {
    private int fhType;
    private int bitBucket;
    private int statCnt;
    /**
     * Number of 32-bit words in one stat record; reset to 12 before each record because the inner
     * loop counts it down to zero.
     */
    private int intsInStat = 12;

    /**
     * Context found in restoreEnv by the dump id that readBody stored in ndmpdData; its key and
     * value arrays supply the restored environment.
     */
    private NdmpdDumpContextInfo dumpContext;

    protected NdmpdMessageBreRestartBackupReply (int msgid, NdmpdData ndmp_data, NdmpdMover mover,
                                                 NdmpdInput i, NdmpdOutput o) {
        super(msgid, ndmp_data, mover, i, o);
        method = 542115076;
        name = "NDMP_BRE_RESTART_BACKUP";
    }

	//  Parses the request portion of the IPC message.
    protected void readBody () throws IOException {
        errcode = 0;
        restartInfo = new NdmpdRestartInfo();

		try {
		    // A non-numeric id sets errcode 9 and stores -1 instead, but parsing goes on so the
		    // rest of the fields are still read from the stream.
		    restartInfo.dumpId = Integer.parseInt(input.getString());
		} catch (NumberFormatException e) {
		    errcode = 9;
		    restartInfo.dumpId = -1;
		}

        // Java evaluates arguments left to right, so the first word read is the first argument to
        // NdmpCons.toLong.
        restartInfo.dataStartByteOffset = NdmpCons.toLong(input.getLong(), input.getLong());

		/* get the first file history entry */
        fhType = input.getLong();
        // Only file-history type 0 is accepted; any other type sets errcode 9, but reading
        // continues.
        if (fhType != 0) {
            errcode = 9;
        }

        /* read in the stat, must be ignored */
        statCnt = input.getLong();
        // Each stat record is read as 12 words and discarded, which keeps the stream aligned for
        // the inode fields; for example, statCnt 2 consumes 24 words, and zero or a negative count
        // consumes none.
        while (statCnt > 0)
        {
            intsInStat = 12;
            while (intsInStat > 0)
            {
                bitBucket = input.getLong();
                intsInStat--;
            }
            statCnt--;
        }

        restartInfo.inodeNumber = NdmpCons.toLong(input.getLong(), input.getLong());
        restartInfo.inodeStartByteOffset = NdmpCons.toLong(input.getLong(), input.getLong());

        restartInfo.restartable = true;
        restartInfo.restartDump = true;
        // The dump id must be stored here, before restoreEnv, because restoreEnv looks up the
        // context through ndmpdData.getDumpId().
        ndmpdData.setDumpId(restartInfo.dumpId);

        // In state 4 with connection type 0, the mover must already be preset; if it is not,
        // errcode becomes 26 and replaces any earlier 9.
        if ((ndmpdData.getState() == 4) && 
                (ndmpdData.getDataConnectionType() == 0) &&
                (ndmpdMover.getSetPresetMoverFlag() == false))
        {
            errcode = 26;
        }

        if (errcode == 0) {
            if ((ndmpdData.getState() == 4) &&
                    (ndmpdData.getDataConnectionType() == 0) &&
                    (ndmpdMover.getBytesMoved() != restartInfo.dataStartByteOffset))
            {
                errcode = 9;
            }
        }

        if (errcode == 0) {
            // A request whose inode offset equals its data offset is rejected with errcode 9.
            if (restartInfo.inodeStartByteOffset == restartInfo.dataStartByteOffset) {
                errcode = 9;
            }
        }

		//	Holds the restored environment
        pval = new Properties();
        userInputEnvVar = new Properties();
        restoreEnv();
        butype = "dump";
    }

    //	Restores the dump environment previously saved in the dump context area
    protected void restoreEnv () {
        // Restores only when a context exists and its dumpId matches the request. A missing
        // context and a mismatched one set different error codes, and either case sets len to 0.
        dumpContext = ndmpdData.getDumpContext(ndmpdData.getDumpId());
        if (dumpContext != null && dumpContext.dumpId == restartInfo.dumpId) {
            len = dumpContext.numEnvEntries;
            for (int i = 0; i < len; i++) {
                pval.put(dumpContext.arrayOfEnvKeys[i], dumpContext.arrayOfEnvData[i]);
                userInputEnvVar.put(dumpContext.arrayOfEnvKeys[i], "");
            }
        } else {
            if (dumpContext == null) {
                errcode = 542115074;
            } else {
                errcode = 542115072;
            }
            len = 0;
        }
    }

}
