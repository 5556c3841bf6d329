package netapp.daemons.ndmpd;

import java.io.IOException;

/**
 * NDMP_SNAP_DIR_LIST message
 *
 * This message returns listing of a 'path' as in a POSIX
 * opendir(3) and readdir(3) call.
 *
 *
 * input:
 * name                 type            description
 * ----                 ----            -----------
 * pathname             text*           path name
 * flags                long            flags passed on to the listing
 * max_return           long            Max number of directory entries to return
 *
 * reply:
 * error                enum            error code
 * return entry count   long            number of returned directory entries 
 * per entry:                           name count and names,
 *                                      stat count and stat records,
 *                                      node, fh info
 * status               long            directory listing status
 */

class NdmpdMessageSnapDirListReply extends SnapCmdExtMsg {		

	private int errcode = 0;
	private String pathname;
	private int flags;
	
	// Count of the number of directory entries to return
	private int max_entries;
	
	private SCManager scmanager;
	private String logString = null;

	protected NdmpdMessageSnapDirListReply(int version, 
											int msgId,
											SCManager scmanager,
											NdmpdInput input, 
											NdmpdOutput output ) {
		super( msgId );
		// Version 1 and later versions use different method numbers for the same message.
		if (1 == version) {
			method = 542114061;
		} else {
			method = 542115844;		
		}
		name = "NDMP_SNAP_DIR_LIST";
		this.input = input;
		this.output = output;
		this.scmanager = scmanager;
	}

	protected String getLogString() {
		return logString;
	}

	protected void readBody()
	throws IOException {

		pathname = input.getString();
		flags = input.getLong();		
		max_entries = input.getLong();
		// Requests above 1024 entries are clamped to 1024. Negative values fail with errcode 9,
		// and 0 is accepted.
		if (max_entries > 1024) {
			max_entries = 1024;
		} else if (max_entries < 0) {
			logString = "Illegal value max_entries: " + max_entries + "\n";
			errcode = 9;
		}
	}
	
	protected void execute() throws IOException {

		int count = 0;
		NdmpFhFile[] files = null;		
		
		if (0 == errcode) {
			//create the return arguments
			files = new NdmpFhFile[max_entries];

			try {
				count = this.scmanager.dirList(pathname, flags, max_entries, files);
			} catch (IOException e) {
				// IOException and other failures get different error codes. Only the latter sets
				// logString.
				errcode = 542114051;
			} catch (Exception el) {
				logString = "Failed to get directory listing for path: " + pathname;
				errcode = 542114054;
			}
		}
		

		// begin busy section.  Multiple threads can call this method.
		// So synchronize on the output queue.	
		synchronized (output) {
			// The body is errcode, entry count, the entries, then status. On failure, count and
			// status are both written as 0, so the layout stays the same.
			output.markStartRec();
			writeHeader();

			// write message body
			// write the error code
			output.putLong(errcode);
			
			// if the directory listing from SCM succeeded,
			// write each of the entries.
			//

			if (0 ==  errcode && files != null) {
				// then put each file onto the output stream
				output.putLong(count);
				for (int fileIndex = 0; fileIndex < count; fileIndex++) {
									
					// output the primary name
					output.putLong(files[fileIndex].name_cnt);
					// These loops consume each entry's name and stat lists, advancing the pointers
					// and counting name_cnt and stat_cnt down to 0, so an entry cannot be written
					// twice.
					while (files[fileIndex].name_cnt > 0) {
						output.putLong(files[fileIndex].nfnptr.fs_type);
						output.putString(files[fileIndex].nfnptr.ndmp_path1);
						// Names of fs_type 1 carry a second path string.
						if (files[fileIndex].nfnptr.fs_type == 1) {
							output.putString(files[fileIndex].nfnptr.ndmp_path2);
						}
						files[fileIndex].nfnptr = files[fileIndex].nfnptr.next;						
						--files[fileIndex].name_cnt;
					}
					
					// output the stat structure
					output.putLong(files[fileIndex].stat_cnt);
					while (files[fileIndex].stat_cnt > 0) {
						output.putLong(files[fileIndex].nfsptr.invalid);
						output.putLong(files[fileIndex].nfsptr.fs_type);
						output.putLong(files[fileIndex].nfsptr.ftype);
						output.putLong(files[fileIndex].nfsptr.mtime);
						output.putLong(files[fileIndex].nfsptr.atime);
						output.putLong(files[fileIndex].nfsptr.ctime);						
						output.putLong(files[fileIndex].nfsptr.owner);
						output.putLong(files[fileIndex].nfsptr.group);						
						output.putLong(files[fileIndex].nfsptr.fattr);
					        
					        // 64-bit values go out as two longs, the getHighByte value first and
					        // then getLowByte. node and fh_info below follow the same rule.
					        output.putLong(NdmpCons.getHighByte(files[fileIndex].nfsptr.size)); 
					        output.putLong(NdmpCons.getLowByte(files[fileIndex].nfsptr.size));
					            
				                output.putLong(files[fileIndex].nfsptr.links);
						files[fileIndex].nfsptr = files[fileIndex].nfsptr.next;						
						--files[fileIndex].stat_cnt;
					}

					output.putLong(NdmpCons.getHighByte(files[fileIndex].node)); 
					output.putLong(NdmpCons.getLowByte(files[fileIndex].node));

					output.putLong(NdmpCons.getHighByte(files[fileIndex].fh_info)); 
					output.putLong(NdmpCons.getLowByte(files[fileIndex].fh_info));
					               
				}
				// The listing status comes after all entries.
				output.putLong(this.scmanager.dirListStatus());
			} else {
				// the listing failed or was not attempted.
				
				// enter length of zero.
				output.putLong(0);
				
				// and a zero status
				output.putLong(0);
			}
			output.markEndRec();
		}
		// end busy section.
	}
	
	protected void writeLog( NdmpDebug debug ) {
		debug.println(30,"pathname: " + pathname);
		debug.println(30,"flags: " + flags);	
		debug.println(30,"max_entries: " + max_entries);
		debug.println(30,"Error code: " + SnapCmdExtCons.ErrStrings(errcode));
	}
}
