/*
 * Answers a request for snapvault snapshot status. readBody reads an optional volume path and
 * snapshot set name, and execute checks them, calls SVPManager.SVPgetsnapstatus and writes a reply
 * of error code, sequence, count and then one (volume, set, status) triple per entry. The errcode
 * and logString set while reading or executing also feed getLogString and getLogType, so callers
 * see the message that was chosen.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

//
// NDMP message that returns the snapshot status.
//
class NdmpdMessageSVPGetSnapStatusReply extends NdmpdMessage {
    private int errcode = 0;
    private int rseq;
    private String volname;
    private String snapsetname, path;
    private SVPManager svpmanager;
    private String logString = null;
    private int logtype = 0;
    private SVSnapInfoItem retval;


    // Constructor
    protected NdmpdMessageSVPGetSnapStatusReply(int rseq, SVPManager svpmanager, NdmpdInput input, NdmpdOutput output) {
       super(rseq);
       method = 542114818;
       name = "NDMP_SVP_GET_SNAP_STATUS";

       this.input = input;
       this.output = output;

       this.svpmanager = svpmanager;
       this.rseq = rseq;
    }

    // Read the body of this message
    protected void readBody() throws IOException {
       path = input.getString();

       // Empty means no volume filter, and it reaches the manager as null.
       if(path.equals("")) {
         volname = null;
       } else {
          try {
            // A rejected path records code 9 and a level 2 message, so execute does not call the
            // manager.
            volname = NdmpExtUtil.parseVolPath(path, true);
          } catch (NdmpInternalException ne) {
             errcode = 9;
             logString = "Volume must be specifed as /vol/<volname>\n";
             logtype = 2;
          }
       }

       snapsetname = input.getString();

       if(snapsetname.equals("")) {
         snapsetname = null;		   
       }
    }

    protected String getLogString() {
      return logString;
    }

    protected int getLogType() {
      return logtype;
    }
		
    protected void execute() throws IOException {

      if(errcode == 0) {
        // A set name without a volume is refused. For example, path "" with set "s1" gives code 9.
        if((null == volname || volname.equals("")) && ((null != snapsetname) && (!snapsetname.equals("")))) {
             errcode = 9;
             logtype = 2;
             logString = "A volume name must be specified with a snap name.\n";
        }
      }
	 	  	 	
      // Only proceed if no errors
      if(errcode == 0) {
        retval = svpmanager.SVPgetsnapstatus(volname, snapsetname);

        if(null == retval) {
          // A null result has no code of its own, so the fixed code 542114563 is used and retval
          // stays null, which later forces a count of 0.
          errcode = 542114563;	
        } else {
          errcode = retval.errcode;
          logString = retval.logString;
          logtype = retval.logtype; 
        }

        // This supplies a default level 2 text only when the manager reported a nonzero code
        // without a message; any message the manager did supply is kept.
        if ( (null == logString || logString.equals("")) && 0 != errcode) {
          logString = "Failed to get snapvault snap schedule.\n";
          logtype = 2;
        }
      }
		
      synchronized(output) {
         output.markStartRec();
         writeHeader();
         output.putLong(errcode);	
         output.putLong(rseq);

	 
         if ((null != retval) && (null != retval.vol)) {
           // An empty list with no other message gets informational text at level 3. The errcode
           // already written is not changed.
           if(0 == retval.vol.length && (logString == null || logString.equals(""))) {
              logString = "There are no snapvault snap status entries.\n";
              logtype = 3;
           }

           output.putLong(retval.vol.length);	
           // vol, snapset and status are read at the same index, so status must cover every index
           // of vol.
           for(int i = 0; i < retval.vol.length; i++) {
              output.putString(retval.vol[i]);
              output.putString(retval.snapset[i]);
              output.putLong(retval.status[i]);
           }
         } else {
           // An error or a missing list still sends count 0, so the record shape does not change.
           output.putLong(0);	
         }

         output.markEndRec();
      }
   }

   // Write log file data
   protected void writeLog(NdmpDebug dbg) {

     dbg.println(30, "volume: " + path);
     dbg.println(30, "snapsetname: " + snapsetname);
     dbg.println(30, "Error code: " + SnapVaultExtCons.ErrStrings(errcode)); 
   }
}
