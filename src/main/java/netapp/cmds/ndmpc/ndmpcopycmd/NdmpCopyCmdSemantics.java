package netapp.cmds.ndmpc.ndmpcopycmd;

import java.util.Properties;

import netapp.util.ONTAP;

/**
  *
  * NdmpCopyCmdSemantics : Semantic for NdmpCopyCmd
  *  This module runs the semantic checks for NdmpCopyCmd and bails
  * out in case of fouls
  *
  * @see NdmpFilerInfo
  * @see NdmpCopyCmdArgs
  * @see NdmpCopyCmdSyntax
  *
  */
public class NdmpCopyCmdSemantics
{
    /**
     * These names are removed from any user list. LEVEL, FILESYSTEM and EXCLUDE_PATH are then set
     * from command-line options, so the user cannot override them with -e.
     */
    protected static String BlockedEnvVarList[] = 
    {   
        "HIST", 
        "DIRECT", 
        "BASE_DATE", 
        "DUMP_DATE", 
        "DMP_NAME", 
        "REPLICATE",
        "EXCLUDE_PATH", //controlled by the force option
        "FILESYSTEM",
        "LEVEL" //controled using a command-line option
    };
    
    /**
     * These paths are skipped unless -f is given. They are joined with newlines into EXCLUDE_PATH.
     */
    protected static String ExcludeFiles[] =
    {
        "/etc"
    };
    
    /**
     * Called to run semantic checks on all specified arguments
     * to NdmpCopyCmd. Returns the passed in structure after modifying
     * its content if needed.
     * 
     * @param cmdArgs the arguments specified to ndmpcopy through
     * the command line
     * 
     * @return a structure containing the same arguments passed in
     * possibly modified to remove any semantic conflicts
     * 
     */
    public static NdmpCopyCmdArgs checkSemantics(NdmpCopyCmdArgs cmdArgs)
        throws NdmpCopyCmdException 
        {
        //check if filer names are valid
        cmdArgs.filerInfo[NdmpCopyCmdArgs.srcFiler].filerName =
        checkFilerName(cmdArgs.filerInfo[NdmpCopyCmdArgs.srcFiler].filerName);
        
        // Both names must be resolved before the path check, because it compares them to detect a
        // copy within one filer. Env vars are filtered before the level, filesystem and exclude
        // steps, because those steps add names that are on the blocked list.
        cmdArgs.filerInfo[NdmpCopyCmdArgs.dstFiler].filerName =
        checkFilerName(cmdArgs.filerInfo[NdmpCopyCmdArgs.dstFiler].filerName);
        
        //check if paths are valid
        checkFilerPath(cmdArgs.filerInfo[NdmpCopyCmdArgs.srcFiler].filerName,
        cmdArgs.filerInfo[NdmpCopyCmdArgs.dstFiler].filerName,
        cmdArgs.filerInfo[NdmpCopyCmdArgs.srcFiler].pathName,
        cmdArgs.filerInfo[NdmpCopyCmdArgs.dstFiler].pathName);
        
        //check if env var are valid
        //this must be done before level
        cmdArgs.envVar = checkEnvVars(cmdArgs.envVar);
        
        //check if auth type is valid
        cmdArgs.filerInfo[NdmpCopyCmdArgs.srcFiler].authType = 
        checkAuthType(cmdArgs.filerInfo[NdmpCopyCmdArgs.srcFiler].authType);
        
        cmdArgs.filerInfo[NdmpCopyCmdArgs.dstFiler].authType = 
        checkAuthType(cmdArgs.filerInfo[NdmpCopyCmdArgs.dstFiler].authType);
        
        //populate level related information into env
        cmdArgs.envVar = checkLevel(cmdArgs.levelSpec, cmdArgs.level, cmdArgs.envVar);
        
        //populate filesystem related information into env
        cmdArgs.envVar = checkFileSystem(cmdArgs.envVar, 
                                         cmdArgs.filerInfo[NdmpCopyCmdArgs.srcFiler].pathName);
        
        //populate excludefiles env var for force flag
        cmdArgs.envVar = checkForcedOption(cmdArgs.forced, cmdArgs.envVar);
        
        //this must be done at the very end
        return checkFilerAuth(cmdArgs);
        
        
    }
    
    /**
     * Needs names already resolved by checkFilerName; compareTo would fail on null. When source
     * and destination name the same filer, credentials given for one side are copied to the other.
     * If neither side has a username, the call fails.
     */
    protected static NdmpCopyCmdArgs checkFilerAuth(NdmpCopyCmdArgs cmdArgs)
        throws NdmpCopyCmdException 
    {
        //first check if auth info is needed or not
        
        cmdArgs.filerInfo[NdmpCopyCmdArgs.srcFiler] =
        checkAuthNeeded(cmdArgs.filerInfo[NdmpCopyCmdArgs.srcFiler]);
        
        cmdArgs.filerInfo[NdmpCopyCmdArgs.dstFiler] =
        checkAuthNeeded(cmdArgs.filerInfo[NdmpCopyCmdArgs.dstFiler]);
        
        //check if same filer for source and destination then one of the
        //filers need to have authentication info
        
        String srcFilerName, dstFilerName;
        NdmpFilerInfo srcFilerInfo, dstFilerInfo;
        
        srcFilerName = cmdArgs.filerInfo[NdmpCopyCmdArgs.srcFiler].filerName;
        dstFilerName = cmdArgs.filerInfo[NdmpCopyCmdArgs.dstFiler].filerName;
        
        srcFilerInfo = cmdArgs.filerInfo[NdmpCopyCmdArgs.srcFiler];
        dstFilerInfo = cmdArgs.filerInfo[NdmpCopyCmdArgs.dstFiler];
        
        // Exact, case-sensitive comparison, so "host" and "HOST" count as different filers.
        if(0 == srcFilerName.compareTo(dstFilerName))
        {
            //same filer
            
            //we have already handled null filer names
            //so user needs to have specified atleast the
            //username
            if(null == srcFilerInfo.usrName)
            {
                if(null == dstFilerInfo.usrName)
                {
                    // For the local host, checkAuthNeeded has already filled in root credentials.
                    // So this is reached only for a remote filer used on both sides with neither
                    // -sa nor -da.
                    throw new NdmpCopyCmdException(
                        "Invalid username specified");
                }
                
                //copy the username and password over to source
                srcFilerInfo.usrName = dstFilerInfo.usrName;
                srcFilerInfo.usrPasswd = dstFilerInfo.usrPasswd;
                
            }
            else if(null == dstFilerInfo.usrName)
            {
                //copy the username and password over to dest
                dstFilerInfo.usrName = srcFilerInfo.usrName;
                dstFilerInfo.usrPasswd = srcFilerInfo.usrPasswd;
            }
        }
        

        return cmdArgs;
    }
    
    /**
     * A null or empty name means the local host.
     */
    protected static String checkFilerName(String filerName)
    {
        if(null == filerName || filerName.equals(""))
        {
            //default to localhost
            filerName = ONTAP.getLocalHostName();
        }
        
        
        return filerName;
    }
    
    
    /**
     * Rejects empty paths and copying a path onto itself on the same filer. Paths are compared as
     * exact text, so "/vol/a" and "/vol/a/" differ.
     */
    protected static void checkFilerPath(String srcFilerName,
                                         String dstFilerName,
                                         String srcPath,
                                         String dstPath) 
        throws NdmpCopyCmdException
    {
        boolean samePath;

        if (null == srcPath || srcPath.equals(""))
        {
            throw new NdmpCopyCmdException("Invalid source path");
        }

        if (null == dstPath || dstPath.equals(""))
        {
            throw new NdmpCopyCmdException("Invalid destination path");
        }
        
        samePath = 0 == dstPath.compareTo(srcPath);
        
        if (null == srcFilerName) 
        { 
            throw new NdmpCopyCmdException("Invalid source filer name");
        }

        if (null == dstFilerName) 
        { 
            throw new NdmpCopyCmdException("Invalid destination filer name");
        }

        if(0 == srcFilerName.compareTo(dstFilerName))
        {
            //same filer name
            
            if(samePath)
            {
                throw new NdmpCopyCmdException("Same source and destination path");
            }
        }

        return;
    }

    /**
     * A null list is replaced by the defaults. Otherwise blocked names are removed in place, which
     * changes the caller's Properties object.
     */
    protected static Properties checkEnvVars(Properties propertyList) 
    {
        if (null == propertyList)
        { 
            //use the default
            propertyList = NdmpCopyCmdArgs.getDefaultEnvVarList();
        }
        
        //remove all of the blocked env vars
        
        for (int i = 0; i < BlockedEnvVarList.length; i++)
        {
            propertyList.remove(BlockedEnvVarList[i]);
        }
        
        return propertyList;
    }
    
    /**
     * An unspecified level always becomes 0, and only 0 to 2 are accepted. The level is stored as
     * text, e.g. level 1 puts LEVEL="1".
     */
    protected static Properties checkLevel(boolean levelSpec,
                                          int level,
                                          Properties propertyList) 
       throws NdmpCopyCmdException
    {
        if (false == levelSpec)
        {
        	level = 0;
        }
        
        if (level < 0 || level > 2)
        {
        	throw new NdmpCopyCmdException("Invalid  level " + level);
        }
        
        if (null == propertyList)
        { 
            propertyList = NdmpCopyCmdArgs.getDefaultEnvVarList();
        }
        
        propertyList.put("LEVEL", String.valueOf(level));
        
        return propertyList;  
    }


    /**
     * FILESYSTEM is the source path exactly as given.
     */
    protected static Properties checkFileSystem(Properties propertyList, 
                                                String srcPath) 
    {
        if (null == propertyList)
        { 
            propertyList = NdmpCopyCmdArgs.getDefaultEnvVarList();
        }
        
        propertyList.put("FILESYSTEM", srcPath);
        
        return propertyList;  
    }
    
    /**
     * A null type defaults to md5. The syntax check already limited explicit values to text or
     * md5.
     */
    protected static String checkAuthType(String authType)
        throws NdmpCopyCmdException 
    {
        if (null == authType)
        {
        	authType = new String("md5");
        }
         
        return authType;
    }
    
    /**
     * Without -f, EXCLUDE_PATH is set; with the single entry it is "/etc". With -f nothing is set,
     * and since checkEnvVars already removed EXCLUDE_PATH, nothing is excluded.
     */
    protected static Properties checkForcedOption(boolean forced, Properties propertyList) 
    {
        
        if (null == propertyList)
        { 
            propertyList = NdmpCopyCmdArgs.getDefaultEnvVarList();
        }        
        
        //if not forced, exclude all files in excludefiles array
        if (false == forced)
        {
            String excludeList = new String("");
            
            for(int i = 0; i < ExcludeFiles.length; i++)
            {
                if (0 != i)
                { 
                    excludeList = excludeList + "\n";
                }
                
                excludeList = excludeList + ExcludeFiles[i];
            }
                 
            propertyList.put("EXCLUDE_PATH", excludeList);
            
            return propertyList;            
        }

        return propertyList;
    }
    
    
    /**
     * A filer other than the local host always needs authentication. For the local host no
     * authentication is done. If no username was given, root with the password from
     * ONTAP.rootPasswd is filled in; a given username keeps its given password, even a null one.
     */
    protected static NdmpFilerInfo checkAuthNeeded(NdmpFilerInfo filerInfo)
    {
        String localHostName, rootPasswd;
        
        localHostName = ONTAP.getLocalHostName();
        
        if (filerInfo.filerName.compareTo(localHostName) != 0)
        {
        	filerInfo.authNeeded = true;
        }
        else
        {
            //no auth needed
            filerInfo.authNeeded = false;
            
            //keep the username if one was specified
            if (null != filerInfo.usrName)
            {
            	return filerInfo;
            }
            
            rootPasswd = ONTAP.rootPasswd();
            filerInfo.usrName  = new String("root");
            filerInfo.usrPasswd  = new String(rootPasswd);
            rootPasswd = null;
        }
        return filerInfo;
    }
    
}
