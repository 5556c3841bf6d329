/*
 * Handles the snap recover request. readBody reads the snapshot path, the nlist entries and the
 * flags. It buffers the entries in chunks, has formatNlist check each chunk, and streams the
 * entries chosen for single file restore to the SCManager under a per-session nlist file.
 * formatNlist also decides whether the request is a volume recover (isVol), gathers the entries
 * recovered as a tree into treename (nc), and marks single file entries (sfsr). execute passes
 * these results to snapRecover and replies with the error code. Any error while reading sets
 * errcode, skips the remaining entries and deletes the nlist file, so execute sends only the
 * error.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

/**
 * This protocol extracts files and tree hierarchies from one or more specified directories 
 * of the snapshot file system to their corresponding original hierarchies of the source file system.
 *
 */
class NdmpdMessageSnapRecoverReply extends SnapCmdExtMsg {
     private int errcode = 0;
     private String volname;
     private String snapname;
     private String snappath;
     private int flags;
     private SCManager scmanager;
     private String logstring = null;
     private String treename;
     private boolean isVol = false;
     /**
      * Set once any entry is kept for single file restore. After that, checked chunks are sent to
      * the manager, and the number of entries sent is written as the nlist length.
      */
     private boolean sfsr = false;
     /**
      * Set once any entry is added to treename instead of the single file list. If neither this
      * nor sfsr is set, the nlist file is deleted after reading.
      */
     private boolean nc = false;
     private int len; //total nlist size
     /**
      * Names this session's nlist file. It is built in the constructor from the current thread,
      * which must be an Ndmpd, or the cast throws.
      */
     private String nlistID;
     /**
      * Read once in the constructor. When it is false, scr is never created and stays null, and
      * each use of scr in formatNlist sits inside the licensed branch.
      */
     private boolean SRLicensed;
     /**
      * Counts entries that the single file check turned down, both as total and as exception
      * files. It is handed to snapRecover.
      */
     private SnapCmdStats rRstStats = null;
     private SnapCmdReturnType scr = null;
     
     /**
      * Parallel arrays that hold one chunk of nlist entries, indexed together. newname and
      * othername are filled but never passed to the manager.
      */
     private String origFile[];
     private String destPath[]; 
     private String newname[];
     private String othername[];
     private long node[]; 
     private long offset[];

     private Throwable throwable = null;

     protected NdmpdMessageSnapRecoverReply(int num, SCManager ma, NdmpdInput i,
            NdmpdOutput o) {
        super(num);
        this.method = 542114050;
        this.name = "NDMP_SNAP_RECOVER";
        this.input = i;
        this.output = o;
        scmanager = ma;
        // The per-session suffix keeps concurrent sessions from sharing one nlist file.
        nlistID = "snapnlist-" + ((Ndmpd)Thread.currentThread()).getSessionID(); 
        this.treename = "";
        SRLicensed = scmanager.snapRestoreLicensed();
        if (SRLicensed) {
            scr = new SnapCmdReturnType();
        }
        rRstStats = new SnapCmdStats();
    }

    protected String getLogString() {
        return this.logstring;
    }

    /**
     * Validates the nlist entries from start to size, determines whether this is a
     * volume recover and which entries can be restored by single file restore.
     * Returns the number of entries to send.
     */
    
    protected int formatNlist(int size, int start) throws NdmpInternalException {
        // vol is the snapshot's volume name and stays null if the snapshot path can't be parsed.
        // Each entry's source and destination is compared against it.
        String vol = null, fsrcPath = "", errorstr = "", tmpPath;
        // arrindex is where the next kept single file entry is copied. It starts at start and
        // never passes index, so kept entries are packed at the front of the chunk.
        int arrindex = start, diffDest;
        
        try {
            vol = parseVolPath(snappath, false);
        } catch (Exception vre) {
        }         
        
        for (int index = start; index < size; index++) {
            diffDest = 0;
            // An empty original path means the whole volume. A destination, if one is given, must
            // parse as a volume path and name the snapshot's own volume.
            if ((null == origFile[index]) || origFile[index].equals("")){
                if ((null != destPath[index]) && !(destPath[index].equals(""))) {
                    fsrcPath = formatPath(destPath[index]);
                    try {
                        fsrcPath = parseVolPath(fsrcPath, true);
                        if (!fsrcPath.equals(vol)) {
                            errcode = 9;
                            errorstr = "dest_path value of " + destPath[index]
                                             + " must be same as the snapshot volume.\n";
                        }
                    } catch (Exception nve) {
                        errcode = 9;
                        errorstr = "original_path " +  origFile[index] +
                             "is a volume, but destination path " + 
                             destPath[index] + " is not a volume.\n";
                     }
                }
                isVol = true;
                // With the license, the empty source is replaced by the volume name, so a kept
                // volume entry carries that name.
                if (SRLicensed)
                    origFile[index] = vol;
            } else {
                // The source is first parsed with the true flag. The messages in this branch treat
                // an exception from that parse as "not a volume", and the catch below retries the
                // path as a path inside a volume.
                fsrcPath = formatPath(origFile[index]);
                try {
                    fsrcPath = parseVolPath(fsrcPath, true);
                    if(!fsrcPath.equals(vol)) {
                        errcode =  9;
                        errorstr = "original_path value of " + origFile[index]
                                   + " is invalid.\n";
                    }
                    if (0 == errcode &&
                        (null != destPath[index]) && !destPath[index].equals("")) {
                       fsrcPath = formatPath(destPath[index]);
                       try {
                           fsrcPath = parseVolPath(fsrcPath, true);
                           //both sf and df in volume mode
                           if(!fsrcPath.equals(vol)) {
                               errcode =  9;
                               errorstr = "dest_path value of " +
                                           destPath[index] + " must be same as the " +
                                          "snapshot volume.\n";
                           } 
                       } catch (Exception nve) {
                           errcode = 9;
                           errorstr = "original_path " + origFile[index] +
                             " is a volume, but destination path " + destPath[index] +
                                    " is a not a volume.\n";
                       }                       
                   }
                    isVol = true;
               } catch (Exception vre) {
                   // Here the source is a file or directory, and it must sit in the snapshot's
                   // volume.
                   try {
                      fsrcPath = parseVolPath(fsrcPath, false);
                      //original path is not a volume
                      if (!fsrcPath.equals(vol)) {
                          errcode = 9;
                          errorstr = "original_path value of " +  origFile[index]
                                  +   " is invalid.\n";
                      }
                      if (0 == errcode &&
                          (null != destPath[index]) && !destPath[index].equals("")) {
                         fsrcPath = formatPath(destPath[index]);
                         try {
                            // If the destination parses as a volume, a file can't be recovered
                            // onto it, so the error is set right after the parse succeeds.
                            fsrcPath = parseVolPath(fsrcPath, true);
                            errcode = 9;
                            errorstr = "original_path " + origFile[index] +
                                      " is a file, but destination path " +
                                      destPath[index] + " is a volume.\n";
                         } catch (Exception nve) {
                            try {
                               fsrcPath = parseVolPath(fsrcPath, false);
                               if (!fsrcPath.equals(vol)) {
                                  errcode = 9;
                                  errorstr = "dest_path value of " +
                                             destPath[index] + " must be in the " +
                                             "same vol as the snapshot " +
                                             "volume.\n";
                                }else {
                                   // A destination that differs from the source is rejected
                                   // without the license. With the license, diffDest marks the
                                   // entry for recovery at another location.
                                   tmpPath = formatPath(origFile[index]);
                                   if (!formatPath(destPath[index]).equals(tmpPath)) {
                                       if (!SRLicensed) {
                                          errcode = 9;
                                          errorstr = "dest_path " + destPath[index] +
                                                  " must be the same as the source path " +
                                                  origFile[index] + ".\n";
                                        } else {
                                          diffDest = 1;
                                       }                                       
                                   }
                                }                                 
                            } catch (Exception vre2) {
                               errcode = 9;
                               errorstr = "dest_path value of " +
                                            destPath[index] + " is invalid.\n";
                              }
                         }
                      }                       
                   } catch (Exception vre1) {
                       errcode = 9;
                       errorstr = "original_path value of " +  origFile[index]
                                   +   " is invalid.\n";
                   }
                 }
            }                            
            // The first path error ends the chunk with the collected message, and readBody's catch
            // turns it into the reply.
            if (0 != errcode) {
                throw new NdmpInternalException(errorstr);
            }
            
            //no node or offset info
            if (0 != node[index]) {
                errcode = 9;
                throw new NdmpInternalException("Node field must be zero.\n");
            }
            
            if (0 != offset[index]) {
                errcode = 9;
                throw new NdmpInternalException("Fh_info field must be zero.\n");
             }
           
            // isVol stays set once any entry sets it, so a volume entry is accepted only at
            // position 0 and every entry after it fails here. A volume recover must therefore be
            // the only entry.
            if (isVol && index > 0) {
                errcode = 9;
                throw new NdmpInternalException("Volume recover and file/directory " +
                                   		"recover operations cannot be mixed in one " +
                                    		"snap recover request.\n");
            }
            
            // For a file entry, treePath becomes the prefix "/vol/<volume>/" and substring removes
            // it. With volume v, "/vol/v/dir/f" becomes "dir/f".
            String treePath = fsrcPath;
            if (!isVol) {
                treePath = parseVolPath(formatPath(origFile[index]), false);
                treePath = "/vol/" +  treePath + '/';                  
            }
                
            // Without the license nothing goes single file. A file path is appended to treename
            // with one path per line, a volume entry adds nothing, and nc is set.
            if (!SRLicensed) {
                if (isVol) {
                     origFile[index] = "";
                } else {
                     origFile[index] = origFile[index].substring(treePath.length());
                     treename = treename + origFile[index] + "\n";
                }
                if (!nc) {
                    nc = true;
                }
            } else {
                if (isVol) {
                    // The single file check gets the path relative to the volume, or an empty path
                    // for a volume recover, and reports its result through scr.
                    scmanager.fileIsSFSRable("", snappath, scr);
                } else{
                    scmanager.fileIsSFSRable(origFile[index].substring(treePath.length()), snappath, scr);
                }                        
                if (0 != scr.errcode) {
                     // Only this code aborts the whole request, as a missing snapshot. Any other
                     // failure counts the entry as an exception and leaves it out of both lists.
                     if (scr.errcode ==  542114049) {
                          errcode = 9;                    
                          String msg = snappath + " does not exist.\n";
                          throw new NdmpInternalException(msg);
                     }
                     //count the file as an exception
                     rRstStats.total_files++;
                     rRstStats.exception_files++;
                 } else {
                     if (diffDest != 0) {
                         // For a different destination, the entry is kept only when scr.reason is
                         // 0 or 4. Any other reason rejects the whole request.
                         if ((4 == scr.reason) ||
                                 (0 == scr.reason) ){  
                                 //recover the selected file at another location
                                     origFile[arrindex] = origFile[index];
                                     destPath[arrindex] = destPath[index];
                                     arrindex ++;
                                     if (!sfsr) {
                                         sfsr = true;
                                     }
                         } else {
                             errcode = 9;
                             String msg = "dest_path " + destPath[index] +
                                           " must be the same as the source path " +
                                           origFile[index] + ".\n";
                             throw new NdmpInternalException(msg);
                         }
                     } else {
                         // Entries the check can't restore file by file fall back to the tree
                         // list, exactly as in the unlicensed path.
                         if (scr.sfsrAble()) {
                             origFile[arrindex] = origFile[index];
                             destPath[arrindex] = destPath[index];
                             arrindex ++;
                             if (!sfsr) {
                                 sfsr = true;
                             }
                         } else {
                             if (isVol) {
                                 origFile[index] = "";
                                 treename = treename + "";
                             } else {
                                 origFile[index] = origFile[index].substring(treePath.length());
                                 treename = treename + origFile[index] + "\n";
                             }
                             if (!nc) {
                                 nc = true;
                             }
                         }
                     }
                 }
            }                
        }
        // When single file entries exist and this is not a volume recover, the return value
        // shrinks to the packed count; otherwise the full size comes back. Example: with start 0
        // and 5120 checked entries of which 3000 were kept, it returns 3000.
        if (sfsr && !isVol) {
            size = arrindex;
        }
        return size;
    }
    
    protected void readBody() throws IOException {
        int index = 0;
        try {
             this.snappath = input.getString();
             // A bad snapshot path only sets errcode. The length, entries and flags are still
             // read, so the whole body is consumed.
             this.snapname = parseSnapPath(snappath);
        } catch(NdmpInternalException nie) {
             errcode = 9;
        }
        len = input.getLong();
        if (0 == len) {
             errcode = 9;
             logstring = "nlist must have atleast one entry.\n";
        } else if (len > 1000000){
             discardNlist(0);
             errcode = 9;
             logstring = "Maximum of 1000000 nlist entries supported.\n";
        } else {
             // Entries are buffered 5120 at a time. size is the fill count, start is the first
             // slot not yet checked, and ttl_nlist is the number of entries sent to the manager.
             int data_size = 5120, 
                 size = 0, 
                 ttl_nlist = 0, 
                 start = 0;
             try { 
                         scmanager.openNlistMetaFile(nlistID);   
                         this.origFile = new String[data_size];
                         this.destPath = new String[data_size];
                         this.newname = new String[data_size];
                         this.othername =  new String[data_size];
                         this.node = new long[data_size];
                         this.offset = new long[data_size];
                         
                         for (index = 0; index < len; index++) {
                             //extracting...
                             origFile[size] = input.getString();
                             destPath[size] = input.getString();
                             newname[size] =  input.getString();
                             othername[size] = input.getString();
                             // Each node and offset arrives as two getLong words, which
                             // NdmpCons.toLong joins into one long.
                             node[size] = NdmpCons.toLong(input.getLong(), input.getLong());
                             offset[size] = NdmpCons.toLong(input.getLong(), input.getLong());
                             size++;
                             if (size == data_size) {
                                 // A full buffer is checked right away. If entries were packed
                                 // down, start and size move to the packed count and reading
                                 // refills the rest, so checked entries are not checked again.
                                 // Example: 5120 read and 3000 kept gives start = size = 3000, and
                                 // the next 2120 reads fill the buffer.
                                 start = size = formatNlist(size, start);
                                 // A buffer still full after the check is sent, but only if single
                                 // file entries exist, and is then reused from slot 0.
                                 if (size == data_size) {
                                       if (sfsr) {
                                           scmanager.sendNlistToC(size, origFile, destPath, node, offset);
                                           ttl_nlist += size;
                                       }
                                       start = size = 0;
                                 }
                             }
                         }
                         // The last partial buffer is checked and sent the same way. A check that
                         // returns 0 sends nothing.
                         if ((size != 0) && ((size = formatNlist(size, start)) != 0)) {
                             if (sfsr) {
                                 ttl_nlist += size;
                                 scmanager.sendNlistToC(size, origFile, destPath, node, offset);
                             }
                         }
                         if (sfsr)  {
                             scmanager.writeNlistMetaFileLength(ttl_nlist);
                         } else {
                             // With no single file entries, one entry is written instead: source
                             // "/" and destination the snapshot path cut at ".snapshot". For
                             // example, "/vol/v/.snapshot/s" gives "/vol/v/".
                             this.origFile[0] = "/";
                             this.destPath[0] = snappath.substring(0, snappath.indexOf(".snapshot"));
                             this.othername[0] = this.newname[0] = "";                                     
                             this.node[0] = this.offset[0] = 0;                             
                             scmanager.sendNlistToC(1, origFile, destPath, node, offset);
                             scmanager.writeNlistMetaFileLength(1);
                         }
                         // The buffers are released once their contents have been sent.
                         this.othername = this.newname = this.destPath = this.origFile = null;
                         this.offset = this.node = null;
                         scmanager.closeNlistMetaFile(nlistID);   
                         // When no entry uses either recovery path, the nlist file is removed
                         // here, and a deletion failure is ignored.
                         if (!sfsr && !nc) {
                             try {
                                 scmanager.deleteNlistMetaFile(nlistID);
                             } catch (Exception de) {                       
                             }
                         }
             } catch (NdmpInternalException vre) {
                 this.throwable = vre;
		 logstring = vre.getMessage();
                 // Code 7 is used only when no earlier step set an error code, so a path error's
                 // code 9 is kept.
                 if (0 == errcode) {
                         errcode = 7;
                 }
                 // Skips the entries after the one being read when the error struck, so the flags
                 // read below still lines up. After a check failure at the end of reading, nothing
                 // is left to skip.
                 discardNlist(index + 1);
                 try {
                        // If deleting the file also fails, that message replaces the exception's
                        // text in the log string.
                        scmanager.deleteNlistMetaFile(nlistID);
	         } catch (Exception de) {  
                        logstring = "Deletion of nlist file failed.\n";
                 }
             } catch (Exception e) {    
                 this.throwable = e;
                 logstring = "Storing of nlist entries failed.\n";
                 if (0 == errcode) {
                     errcode = 7;
                 }
                 discardNlist(index + 1);
                 try {
                     scmanager.deleteNlistMetaFile(nlistID);
                 } catch (Exception de) {    
                     logstring = "Deletion of nlist file failed.\n";
                 }
             }
       }

       // Flags come after the whole nlist, so they are read on every path through the method,
       // including the error paths.
       this.flags = input.getLong();
       //only 0 and 4 (full recursive recovery of the tree) are accepted
       if (0 != flags && 4 != flags) {
           logstring = "Only full recursive recovery supported.\n";
           errcode = 9;
       } 
  }
            
    protected void discardNlist(int index) throws IOException {
         // Reads and drops the entries from index up to len, each as four strings and four longs,
         // matching the layout readBody uses. A read failure stops the loop.
         while (index < this.len) {
             try {
                 input.getString();
                 input.getString();
                 input.getString();
                 input.getString();
                 input.getLong();
     	     input.getLong();
                 input.getLong();
                 input.getLong();
             } catch(Exception en) {
         	   break;
             }
             ++index;
         }
    }

    protected void execute() throws IOException {        
        if (0 == errcode){
            if (nc && !isVol) {
                // Cuts the trailing newline after the last treename path. This only happens when
                // nc is set, so treename holds at least one line.
                treename =  treename.substring(0, treename.lastIndexOf('\n'));
            }
            // The return value of snapRecover becomes the reply's error code.
            errcode = this.scmanager.snapRecover(rRstStats, snapname, snappath, treename, isVol, nlistID, nc, sfsr);
        }   
        
        synchronized (output) {
            output.markStartRec();
            writeHeader();
            output.putLong(errcode);
            output.markEndRec();
        }
    }

    protected void writeLog(NdmpDebug d) {        
        d.println(50, "snapname: " + snappath);
        if (null != this.throwable) {
            // The exception is kept only when reading the nlist failed.
            d.println(50, this.throwable, "Exception: ");
        }
        d.println(30, "Error code: " + SnapCmdExtCons.ErrStrings(errcode));
    }
}
