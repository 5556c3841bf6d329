package netapp.cmds.ndmpc.ndmpcopycmd;

import java.util.Properties;

import netapp.cmds.ndmpc.debuglog.NdmpDebug;

/**
  *
  * NdmpCopyCmdArgs : Arguments defined for NdmpCopyCmd
  *  This class contains definition for the arguments specified
  * in NdmpCopyCmd.
  *
  * @see NdmpFilerInfo
  * @see NdmpCopyCmdParser
  *
  */
public class NdmpCopyCmdArgs
{
    //array defines source and destination filers
    public NdmpFilerInfo filerInfo[]; 
    
    //level to copy 
    public int level; 
    
    //debug level to be used
    public int debugLevel; 
    
    //forced dump option selected?
    public boolean forced; 
    
    //level specified by user?
    public boolean levelSpec; 
    
    //environment variables for use by dump/restore
    public Properties envVar; 
    
    //defines number used to refer to source filer
    public static final int srcFiler = 0;
    
    //defines number used to refer to destination filer
    public static final int dstFiler = 1;
    
    /**
     * Creates a new instance of NdmpCopyCmdArgs with default values
     * 
     * 
     */
    public NdmpCopyCmdArgs()
    {
        // Both slots are filled so callers can index srcFiler and dstFiler without null checks.
        // forced stays false and envVar stays null here; checkSemantics replaces a null envVar
        // with the default list.
        this.filerInfo = new NdmpFilerInfo[2];
        this.filerInfo[NdmpCopyCmdArgs.srcFiler] = new NdmpFilerInfo();
        this.filerInfo[NdmpCopyCmdArgs.dstFiler] = new NdmpFilerInfo();
        this.levelSpec = false;
        // Together with levelSpec false, this means "not given"; the semantic checks then force
        // level 0 whatever this field holds.
        this.level = 0;
        //default debug level
        this.debugLevel = 20;
    }
    
    /**
     * Creates a new instance of NdmpCopyCmdArgs with specified arguments
     * 
     * @param filerInfo information about source and destination filers
     * @param level dump level
     * @param debugLevel debug level selected by user up until now
     * @param envVar default value for environment variables for dump/restore
     * @param forced forced option specified by user for force copying system
     * files
     * @param levelSpec specifies if level is default or if it has been
     * specified by user
     */
    public NdmpCopyCmdArgs(NdmpFilerInfo filerInfo[],  
                int level, int debugLevel,
                boolean forced, Properties envVar , boolean levelSpec)
    {
        // The array and the Properties are stored as given, so the caller and this object share
        // them.
        this.filerInfo = filerInfo;
        this.level = level;
        this.debugLevel = debugLevel;
        this.levelSpec = levelSpec;
        this.forced = forced;
        this.envVar = envVar;
        
    }
    
    /**
     * Creates a new instance of NdmpCopyCmdArgs from another instance of
     * NdmpCopyCmdArgs
     * @param cmdArgs the object to be copied
     */
    public NdmpCopyCmdArgs(NdmpCopyCmdArgs cmdArgs)
    {
        // Shallow copy: filerInfo and envVar are shared with cmdArgs. A change made through either
        // instance is seen by the other.
        this.filerInfo = cmdArgs.filerInfo;
        this.level = cmdArgs.level;
        this.debugLevel = cmdArgs.debugLevel;
        this.envVar = cmdArgs.envVar;
        this.forced = cmdArgs.forced;
        this.levelSpec = cmdArgs.levelSpec;
    }
    
    /**
     * returns the string used to refer to filer
     * 
     * @param filerID numeric id used for  filer (0 is the source filer
     * and 1 is the destination filer
     * @return the string used to refer to filerID
     * 
     */
    public static final String filer(int filerID)
    {
        // Any id other than 0 or 1 gives "Unknown filer". The text is used in user-facing error
        // messages.
        if(!isValidFilerID(filerID))
            return new String("Unknown filer");
        else
            return filerID == NdmpCopyCmdArgs.srcFiler ? 
                        new String("source") :
                        new String("destination"); 
    }
    
    /**
     * checks if the passed in filerID refers to a valid filer
     * 
     * @return state of the check
     */
    public static final boolean isValidFilerID(int filerID)
    {
        // Only srcFiler (0) and dstFiler (1) are valid ids.
        if(NdmpCopyCmdArgs.srcFiler != filerID && 
                NdmpCopyCmdArgs.dstFiler != filerID)
        {
            return false;
        }
        return true;
    }
    
    /**
     * returns string naming the type of operation (dump or restore)
     * associated with the filer
     * 
     * @param filerID for which the string naming is required
     * @return the string naming the type of operation (dump or restore)
     * associated with the filer
     * 
     */
    public static final String filerType(int filerID)
    {
        // The source filer always runs the dump and the destination filer always runs the restore.
        if(!isValidFilerID(filerID))
            return new String("Unknown Filer");
        else
            return filerID == NdmpCopyCmdArgs.srcFiler ? 
                        new String("dump") :
                        new String("restore");
    }
    
    /**
     * returns a properties file populated with the default list of
     * environment variables
     * 
     * @return the default list of environment variables 
     * 
     */
    public static final Properties getDefaultEnvVarList()
    {
        // A new Properties object is built on every call, so callers may change it without
        // affecting one another. The default list holds only EXTRACT=N.
        Properties properties = new Properties();
        properties.put("EXTRACT", "N"); 
        
        return properties;
    }
    
    /**
     * prints all the arguments - for debug purposes only
     * 
     */
    public void dbgPrintCmdArgs()
    {
        String procName = "dbgPrintCmdArgs";
        
        // Both filerInfo slots must be non-null here.
        NdmpDebug.dbgPrintln(procName+": SOURCE FILER");
        filerInfo[NdmpCopyCmdArgs.srcFiler].printFilerInfo();
        NdmpDebug.dbgPrintln(procName+": DEST FILER");
        filerInfo[NdmpCopyCmdArgs.dstFiler].printFilerInfo();
        NdmpDebug.dbgPrintln(procName+": level = ", String.valueOf(level));
        NdmpDebug.dbgPrintln(procName+": debugLevel = ", String.valueOf(debugLevel));
        NdmpDebug.dbgPrintln(procName+": envVar = ", String.valueOf(envVar));
        NdmpDebug.dbgPrintln(procName+": forced = ", String.valueOf(forced));
        NdmpDebug.dbgPrintln(procName+": levelSpec = ", String.valueOf(levelSpec));
    }
}
