package netapp.util;

/**
 * Static helpers that build "snapmirror" console command lines and run them through
 * Utilities.doCmd or a CommandTask. Each returns an ApiStatus whose first field is a status code
 * string.
 */
public class SnapMirror{       
    private static final String SM_ENABLE_REGLOC   = "options.snapmirror.enable";
    private static final String SM_DISABLED        = "off";
    private static final String SM_COMMAND         = "snapmirror";
    private static final String SM_ON_COMMAND      = SM_COMMAND       + " on";
    private static final String SM_OFF_COMMAND     = SM_COMMAND       + " off";
    private static final String SM_STATUS_COMMAND  = SM_COMMAND       + " status";
    private static final String SM_STATUS_LAST_COMMAND 
                                                   = SM_STATUS_COMMAND + " -last";
    private static final String SM_ABORT_COMMAND   = SM_COMMAND       + " abort";
    private static final String SM_STORE_COMMAND   = SM_COMMAND       + " store";
    private static final String SM_STORE_SHORT_COMMAND  
                                                   = SM_STORE_COMMAND + " -short";
    private static final String SM_RETRIEVE_COMMAND= SM_COMMAND       + " retrieve";
    private static final String SM_RETRIEVE_HEADER_COMMAND
                                                   = SM_RETRIEVE_COMMAND +" -hdr";
    private static final String SM_CONTINUE_COMMAND= SM_COMMAND       + " continue";
    private static final String SM_INIT_COMMAND    = SM_COMMAND       + " initialize";
    private static final String SM_UPDATE_COMMAND  = SM_COMMAND       + " update";
    private static final String SM_BREAK_COMMAND   = SM_COMMAND       + " break";
    /**
     * Resync is always issued with -f.
     */
    private static final String SM_RESYNC_COMMAND  = SM_COMMAND       + " resync -f";
    private static final String SM_QUIESCE_COMMAND = SM_COMMAND       + " quiesce";
    private static final String SM_RESUME_COMMAND  = SM_COMMAND       + " resume";
   

    /**
     * Shared path for the per-volume commands. The codes are "2" for a missing destination, "3"
     * when SnapMirror is switched off, and "4" when the state can't be read or a spawn fails. A
     * spawned command gives "0", and any other command gives doCmd's own status. The operation
     * name is used only in messages.
     */
    private static ApiStatus runSnapmirrorCmd(String host, String dest,
                                      String command, String operation, 
                                      boolean spawn, Credentials credentials) {
        // Check if destination volume is specified
        if(Utilities.isNullOrBlank(dest)){
            return new ApiStatus("2",
                                 "No destination volume provided for "
                                 +operation +".");
        }
       
        // Check if Snapmirror is on
        try {
            // Only the value "off", in any case, counts as disabled, and any other value lets the
            // command run. Any exception from this lookup, including one from calling
            // equalsIgnoreCase on a null value, is reported as code "4".
            if( (Registry.get(SM_ENABLE_REGLOC)).equalsIgnoreCase(SM_DISABLED)){
                return new ApiStatus("3",
                                    "SnapMirror must be enabled to "
                                    +operation +".");
            }
        } catch(Exception e){
            return new ApiStatus("4", "Unable determine "
                                 +"SnapMirror state using "+SM_ENABLE_REGLOC);
        }
           
        // Assemble the command  
        String c = new StringBuffer().append(command).append(" ").toString();
        // With a host the target becomes "host:dest", e.g. "snapmirror update filer1:vol2".
        // Without one, only the volume follows the command. Both parts are trimmed.
        if( host != null ){
            c = new StringBuffer().append(c).append(host.trim()).
                append(":").toString();
        }
        c = new StringBuffer().append(c).append(dest.trim()).toString();
      
        // Execute command and return status
        if (spawn) {
            // Spawned commands return as soon as the task is created, so code "0" means only that
            // the task was started, not that the transfer completed.
            CommandTask tmp = new CommandTask(c, null, credentials);
           
            return tmp == null 
                        ? new ApiStatus("4", 
                                        "Unable to spawn "+operation+" command.")
                        : new ApiStatus("0", null);
        }
        else {
            // Abort, break and resume run synchronously, so their status is the command's own
            // result.
            return Utilities.doCmd(c, credentials);
        }
        
    }
    
    /**
     *  Enables/disables Snapmirror.
     *  @param doenable <code>true</code>: enable, <code>false</code>: disable
     *  ApiParms: none
     *  @return Status of operation.
     */
    public static ApiStatus setSnapMirrorEnable( boolean doenable, 
                                                 Credentials credentials ) {
        ApiStatus s;
        if(doenable){
            s = Utilities.doCmd( SM_ON_COMMAND, credentials);
        }
        else {
            s = Utilities.doCmd( SM_OFF_COMMAND, credentials);
        }
        return s; 
    }
    
    /**
     *  Aborts a mirror transfer.
     *  @param host   host filer name
     *  @param dest   destination volume
     *  ApiParms: none
     *  @return Status of operation.
     */
    public static ApiStatus abortTransfer( String host, String dest,
                                           Credentials credentials ) {
        return runSnapmirrorCmd(host, dest, SM_ABORT_COMMAND, "abort", false,
                                credentials);
    }
    
    /**
     *  Starts a mirror initialization.
     *  @param host   host filer name
     *  @param dest   destination volume
     *  ApiParms: none
     *  @return Status of operation.
     */
    public static ApiStatus initializeMirror( String host, String dest,
                                              Credentials credentials ) {
        return runSnapmirrorCmd(host, dest, SM_INIT_COMMAND, "initialize", 
                                true, credentials);
    }
    
    /**
     *  Starts a mirror update.
     *  @param host   host filer name
     *  @param dest   destination volume
     *  ApiParms: none
     *  @return Status of operation.
     */
    public static ApiStatus updateMirror( String host, String dest,
                                          Credentials credentials ) {
        return runSnapmirrorCmd(host, dest, SM_UPDATE_COMMAND, "update", 
                                true, credentials);
    }
    
    /**
     *  Breaks a mirror.
     *  @param unused Unused.
     *  @param dest   destination volume
     *  ApiParms: none
     *  @return Status of operation.
     */
    public static ApiStatus breakMirror( String unused, String dest,
                                         Credentials credentials ) {
        // The host is always null here, so break names only the destination volume and the first
        // argument is ignored.
        return runSnapmirrorCmd(null, dest, SM_BREAK_COMMAND, "break", false,
                                credentials);
    }
    
    /**
     *  Resyncs a mirror. Performs SnapMirror resync command using the
     *  provided information.
     *  @param host   host filer name
     *  @param dest   destination volume
     *  ApiParms: none
     *  @return Status of operation.
     */
    public static ApiStatus resyncMirror( String host, String dest, 
                                          Credentials credentials ) {       
        return runSnapmirrorCmd(host, dest, SM_RESYNC_COMMAND, "resync", true,
                                credentials);
    }    
    
    /**
     *  Quiesces a mirror.
     *  @param host   host filer name
     *  @param dest   destination volume
     *  ApiParms: none
     *  @return Status of operation.
     */
    public static ApiStatus quiesceMirror( String host, String dest,
                                           Credentials credentials ) {
        return runSnapmirrorCmd(host, dest, SM_QUIESCE_COMMAND, "quiesce",
                                true, credentials);
    }  
    
    /**
     *  Resumes a mirror update.
     *  @param host   host filer name
     *  @param dest   destination volume
     *  ApiParms: none
     *  @return Status of operation.
     */
    public static ApiStatus resumeMirror( String host, String dest,
                                          Credentials credentials ) {
        return runSnapmirrorCmd(host, dest, SM_RESUME_COMMAND, "resume", 
                                false, credentials);
    }    
   
    /** Starts a SnapMirror transfer to tape using the provided information.
     *  @param dest   destination volume
     *  @param media  media list
     *  @param byname <code>true</code>: use the -short option
     */
    public static ApiStatus startTapeTransfer( String dest, String media, 
                                      boolean byname, Credentials credentials ){
        // Check if destination volume is specified
        if(Utilities.isNullOrBlank(dest)){
            return new ApiStatus("2",
                                 "No destination volume provided for tape transfer");
        }
        
        // Check if media list is specified
        if(Utilities.isNullOrBlank(media)){
            return new ApiStatus("2",
                                 "No tape list provided for tape transfer");
        }

        // Assemble and run the command        
        String c = byname ? SM_STORE_SHORT_COMMAND : SM_STORE_COMMAND;
        c = new StringBuffer().append(c).append(" ").append(dest).append(
                    " ").append(media).toString();
        return Utilities.doCmd(c, credentials);
    }

    /** 
     *  Restores volumes from tapes using the provided information.
     *  @param dest   destination volume
     *  @param media  media list
     *  @param header <code>true</code>: use the -hdr option
     */
    public static ApiStatus retrieveFromTape( String dest, String media, 
                                          boolean header, Credentials credentials ){  
        // Check if destination volume is specified
        if(Utilities.isNullOrBlank(dest)){
            return new ApiStatus("2",
                                 "No destination volume provided for tape "
                                 +"retrieval");
        }
        // Check if media list is specified
        if(Utilities.isNullOrBlank(media)){
            return new ApiStatus("2",
                                 "No tape list provided for tape retrieval");
        }

        // Assemble and run the command        
        String c = header ? SM_RETRIEVE_HEADER_COMMAND :SM_RETRIEVE_COMMAND;
        c = new StringBuffer().append(c).append(" ").append(dest).append(
                   " ").append(media).toString();
        return Utilities.doCmd(c, credentials);
    }

    /** 
     *  Continues operation on restored volumes using the provided information.
     *  @param dest   destination volume
     */
    public static ApiStatus continueTapeTransfer( String dest, 
                                                  Credentials credentials ){
        // Check if destination volume is specified
        if(Utilities.isNullOrBlank(dest)){
            return new ApiStatus("2",
                                 "No destination volume provided for tape "
                                 +"transfer continuation");
        }
        // Assemble and run the command        
        String command = new StringBuffer().append(SM_CONTINUE_COMMAND).append(
                             " ").append(dest).toString();
  
        return Utilities.doCmd(command, credentials);
    }


}
