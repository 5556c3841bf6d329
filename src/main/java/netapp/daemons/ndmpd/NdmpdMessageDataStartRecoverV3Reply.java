/*
 * Handles a version-3 start-recover request. readBody reads the environment variables into pval,
 * then the name list. It reshapes each entry's destination path and streams the entries in batches
 * of up to 10240 into a meta file through ndmpdData, then reads butype. A validation failure
 * leaves a nonzero errcode and a logMessage instead of stopping, so readBody still consumes the
 * rest of the request. execute checks record size and data state, picks the input stream and
 * starts the recover dumplet, and always writes a reply carrying errcode.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

class NdmpdMessageDataStartRecoverV3Reply extends NdmpdMessageDataStartRecoverV2Reply
{
	/**
	 * Rewrites dname[i] in place into the full destination for each of the first len entries, then
	 * runs checkNlist on that entry. readBody passes its batches as original name, destination,
	 * name and other name. For example, an empty destination with FILESYSTEM "/vol/v0", a null
	 * pathname and oname "a" first gives "/vol/v0/" and then "/vol/v0/a", since no second slash is
	 * added.
	 */
	protected void formatNlist(String [] oname, String [] dname, String [] pathname, String [] other_pathname, int len) throws NdmpInternalException
	{
		for (int i = 0; i < len; i ++) {
			if ((dname[i] == null) || (dname[i].equals(""))) {
				dname[i] = (String) pval.get("FILESYSTEM") + "/";
			}

			// A name is joined with a single slash, and the original name is appended only when
			// that name is empty, so "/vol/x" with name "dir" becomes "/vol/x/dir".
			if (pathname[i] != null) {
				if (!pathname[i].equals("") && (pathname[i].charAt(0) != '/') && !dname[i].endsWith("/"))
					dname[i] += "/";
				dname[i] += pathname[i];

				if (pathname[i].equals("")) {
					if (oname[i].equals("") || (oname[i].charAt(0) == '/') || dname[i].endsWith("/")) {
						dname[i] += oname[i];
					}
					else {
						dname[i] += "/" + oname[i];
					}
				}
			}
			else {
				if (oname[i].equals("") || (oname[i].charAt(0) == '/') || dname[i].endsWith("/")) {
					dname[i] += oname[i];
				}
				else {
					dname[i] += "/" + oname[i];
				}
			}

			checkNlist(i, oname);
		}
	}

	protected NdmpdMessageDataStartRecoverV3Reply(int seq, NdmpdData ndmpdData, NdmpdMover ndmpdMover, NdmpdInput input, NdmpdOutput output)
	{
		super(seq, ndmpdData, ndmpdMover, input, output);
		name = "NDMP_DATA_START_RECOVER_V3";
	}

	protected void readBody() throws IOException
	{
		pval = new Properties();

		// Each environment entry is a key string followed by a value string; a repeated key keeps
		// the last value.
		envVarCount = input.getLong();
		for (int i = 0; i < envVarCount; i ++) {
			pval.put(input.getString(), input.getString());
		}

		len = input.getLong();

		// itDAR and enhancedDAR decide below which entries are kept; any later error overwrites
		// the warning set here.
		boolean itDAR = isItDAR ((String)pval.get ("DIRECT"));
		boolean enhancedDAR = isOffsetGood((String)pval.get ("ENHANCED_DAR_ENABLED"));
		if (!enhancedDAR && itDAR)
			logMessage = "Directories and files with NT streams cannot be restored.\n";
		

		if (0 == len) {
			errcode = 9;
			logMessage = "Nlist of 0 entries.  No restore to perform.\n";
		}
		else if (len > 1000000) {
			// The entries must still be read off the stream so that input ends up positioned at
			// butype.
			discardNlist(0);
			errcode = 9;
			logMessage = "Maximum of 1000000 nlist entries supported.\n";
		}
		else {
			int i, nRead = 0, totalLen = 0;
			boolean isZeroIno = false;
			i = 0;

			try {
				ndmpdData.ndmpOpenNlistMetaFile(nlistID);

				// Entries are buffered in six parallel arrays of 10240 slots that share the index
				// j and are flushed whenever full, so memory stays bounded however long the list
				// is.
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
					// Each 64-bit inode and offset arrives as two longs that NdmpCons.toLong
					// combines.
					inoVal[j] = NdmpCons.toLong(input.getLong(), input.getLong());
					if (0 == inoVal[j])
						isZeroIno = true;
					dinoVal[j] = NdmpCons.toLong(input.getLong(), input.getLong());
					// nRead counts the entries already taken from the stream, so the error path
					// skips exactly the rest.
					nRead = i + 1;

					// Without enhanced DAR, DAR entries with a zero offset are dropped
					if (!itDAR || enhancedDAR || 0L != dinoVal[j])
						j++;

					// A full batch is formatted, counted, checked and sent before j returns to 0;
					// a dropped entry's slot is simply overwritten by the next entry.
					if (j == 10240) {
						formatNlist (nameStr0, nameStr1, nameStr2, nameStr3, j);
						totalLen += j;

						// With DAR and any zero inode seen, the running total may not exceed
						// 100000, and it is checked per batch: after nine full batches the total
						// is 92160, and the tenth brings it to 102400 and throws.
						if (itDAR && isZeroIno && (100000 < totalLen)) {
							errcode = 9;
							throw new NdmpInternalException("Any nlist entries with inode of value 0 limits the max nlist entry to 100000 entries");
						}

						ndmpdData.ndmpSendNlistToC(j, nameStr0, nameStr1, inoVal, dinoVal);
						j = 0;
					}
				}

				// Flushes the last partial batch with the same formatting and limit check.
				if (0 != j) {
					totalLen += j;
					formatNlist (nameStr0, nameStr1, nameStr2, nameStr3, j);

					if (itDAR && isZeroIno && (100000 < totalLen)) {
						errcode = 9;
						throw new NdmpInternalException("Any nlist entries with inode of value 0 limits the max nlist entry to 100000 entries");
					}
				
					ndmpdData.ndmpSendNlistToC(j, nameStr0, nameStr1, inoVal, dinoVal);
				}

				// If every entry was dropped there is nothing to restore, so the meta file is
				// closed and deleted and the request fails with 9.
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
				// An errcode already set before the throw (9) is kept; any other internal failure
				// reports 7. The unread entries are then skipped and the partial meta file is
				// deleted.
				if (0 == errcode)
					errcode = 7;
				discardNlist(nRead);
				try {
					ndmpdData.ndmpDeleteNlistMetaFile(nlistID);
				} catch (Exception err) { logMessage = "Deletion of nlist file failed.\n"; }
			}
			catch (Exception e) {
				logMessage = "Storing of nlist entries failed.\n";
				if (0 == errcode)
				errcode = 7;
				discardNlist(nRead);
				try {
					ndmpdData.ndmpDeleteNlistMetaFile(nlistID);
				} catch (Exception err) { logMessage = "Deletion of nlist file failed.\n"; }
			}
		}

		// butype follows the nlist in the request and is read even after an error, so the whole
		// message is consumed.
		butype = input.getString();

		if (0 != errcode)
		return;

		errcode = checkButype ();
	}


	/**
	 * Reads and drops entries startIndex to len-1 in the layout readBody uses, four strings and
	 * four longs each.
	 */
	protected void discardNlist(int startIndex) throws IOException
	{
		for (int i = startIndex; i < len; i ++) {
			input.getString();
			input.getString();
			input.getString();
			input.getString();
			input.getLong();
			input.getLong();
			input.getLong();
			input.getLong();
		}
	}


	protected void execute() throws IOException
	{
		// An error from readBody carries through, and each later check runs only while errcode is
		// still 0.
		if (errcode == 0)
			errcode = checkRecordSize();

		if (errcode == 0) {
			// Recovery may start only when the data service is in state 4; otherwise the error is
			// 19.
			if (ndmpdData.getState() != 4) {
				errcode = 19;
			}
			else {
				dataConnectionType = ndmpdData.getDataConnectionType();
			}

			if (errcode == 0) {
				try {
					ndmpdData.loadDumplet(butype);
					InputStream in = null;

					// Connection type 1 reads from the data service's own stream. Any other type
					// reads through the mover, which must be in mode 1; otherwise there is no
					// stream and the error is 6.
					switch (dataConnectionType) {
						case 1:
							in = ndmpdData.getDataInputStream(); 
							break;

						default:
							in = ndmpdMover.getMoveletInputStream();
							if (ndmpdMover.getMode() != 1)
								in = null;
					}

					if (in != null) {
						// The data state goes to 1, the mover goes to 2 for connection type 0, and
						// the operation goes to 2, all before the dumplet starts with pval and the
						// nlist id.
						ndmpdData.setState(1);
						if (ndmpdData.getDataConnectionType() == 0)
							ndmpdMover.setState(2);
						ndmpdData.setOperation(2);
						ndmpdData.startRecoverDumplet(pval, in, nlistID);
						errcode = 0;
					}
					else errcode = 6;
				} 
				catch (Exception e) { errcode = 9; throwable = e; } 
				catch (LinkageError e) { errcode = 9; throwable = e; }
			}
		}

		// Locking output keeps this reply record from interleaving with other records on the same
		// stream. The reply is sent whether or not recovery started.
		synchronized (output) {
			output.markStartRec();
			writeHeader();
			output.putLong(errcode);
			output.markEndRec();
		}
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
		// errcode indexes ErrStrings directly, so it must be a valid index.
		debug.println(30, "Error code: " + NdmpCons.ErrStrings[errcode]);
		if (throwable != null) debug.println(50, throwable, "Exception: ");

		for (Enumeration e = pval.keys(); e.hasMoreElements();) {
			String k = (String)e.nextElement();
			debug.println(50, "Key: " + k + ", Value: " + (String)pval.get(k));
		}
	}
}
