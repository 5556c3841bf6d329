package netapp.cmds.ndmpc.ndmpcopycmd;

import java.util.Properties;

import netapp.cmds.ndmpc.debuglog.NdmpDebug;

/**
  *
  * NdmpCopyCmdSyntax : Syntax for NdmpCopyCmd
  *  This module runs the syntax checks for NdmpCopyCmd and bails
  * out in case of fouls
  *
  * @see NdmpFilerInfo
  * @see NdmpCopyCmdArgs
  * @see NdmpCopyCmdParser
  *
  */
public class NdmpCopyCmdSyntax
{
    
    //list of valid authentication types
    private static String validAuthTypes[] =
    {
          "text",
          "md5"
    };
    /**
     * Top level function that returns the specified arguments
     * to the NdmpCopyCmd through the command line. The function
     * throws an NdmpCopyCmdException if there are any problems with
     * the specified syntax. This is a top-level method which calls
     * into the other syntax checking methods in this class.
     * 
     * @param cmdArg parser used to parse the command line arguments
     
     * @return a structure containing the top level arguments
     * specified by the user through the command line
     * 
     */
    public static NdmpCopyCmdArgs checkSyntax(NdmpCopyCmdParser cmdArg)
        throws NdmpCopyCmdException 
    {
        // Options must come before the two positional arguments. The first argument not starting
        // with '-' ends option parsing. Two-character options are global. Three-character options
        // name a filer ('s' or 'd'), then a setting ('a' or 't'). A repeated option overwrites the
        // earlier value. Returns null after printing help for -h, so callers must check for null.
        NdmpCopyCmdArgs cmdArgs;
        String argStr;
        String procName = "checkSyntax";
        String userName;
        String userPasswd;
        
        userName = null;
        userPasswd = null;
        
        cmdArgs = new NdmpCopyCmdArgs();
        
        //inspect all possible options 
       
        do
        {
            int filerID;
            
            //get the next argument from the command line
            argStr = cmdArg.getCurArg();
            
            //check if the argument is valid
            if(null == argStr || argStr.equals(""))
            {
                // Reached for an empty command line or an empty argument string.
                throw new NdmpCopyCmdException("Invalid syntax");
            }
            
            NdmpDebug.dbgPrintln(procName + ": saw arg :" + argStr);
            
            //check if this  a command line option
            if('-' != argStr.charAt(0))
            {
                //no more command line options
                break;
                
            }
            
            //check if only a '-' is present
            
            if(argStr.length() <  2)
            { //no options at all - bail out
                throw new NdmpCopyCmdException(
                    "Invalid option " + argStr
                );
            }
            
            if(2 == argStr.length())
            { 
                //single character option
                switch(argStr.charAt(1))
                {
                    //debug options
                    case 'd':
                        //debug mode level
                        cmdArgs.debugLevel = 50;
                        
                        break;
                    
                    //forced flag
                    case 'f':
                        cmdArgs.forced = true;
                        
                        break;
                    
                    //environment variables list
                    case 'e':
                    	 //environmet list
                        if(false == cmdArg.setNextArg())
                        {
                            throw new NdmpCopyCmdException(
                                    "Invalid syntax. Env variablelist expected");
                        }
                        
                        // The whole list is the next argument, as name=value pairs separated by
                        // commas. A later -e replaces an earlier list.
                        cmdArgs.envVar = checkEnvListSyntax(cmdArg);
                        break;
                    
                    //copy level option
                    case 'l':
                        String levelStr;
                        
                        if(false == cmdArg.setNextArg())
                        {
                            throw new NdmpCopyCmdException(
                                "Invalid syntax. Level number expected"                                );
                        }
                        
                        
                        //level number
                       levelStr = cmdArg.getCurArg();
                       
                       NdmpDebug.dbgPrintln(procName + ": saw level = " + levelStr);
                   
                       try
                       {
                           // Only parsed here; the 0 to 2 range is enforced in checkSemantics, so
                           // "-l 5" or "-l -1" pass this step.
                           cmdArgs.level = Integer.parseInt(levelStr);
                           
                       }
                       catch(NumberFormatException e)
                       {
                           throw new NdmpCopyCmdException(
                               "Invalid level number " + levelStr
                            );
                       }
                        // Without this flag, checkSemantics ignores level and uses 0.
                        cmdArgs.levelSpec = true;
                    	break;
                    case 'h':
                        printHelpMessage();
                        // -h stops parsing; any remaining arguments are not checked.
                        return null;
                    default:
                        throw new NdmpCopyCmdException(
                            "Invalid option " + argStr);
                        
                }
            }
            else if(3 == argStr.length()) 
            { //filer specific options
                
                
                //id of the filer to which this option applies
                
                switch(argStr.charAt(1))
                {
                    case 's':
                        filerID = NdmpCopyCmdArgs.srcFiler;
                        break;
                        
                    // In a three-character option, 'd' means the destination filer; the
                    // two-character "-d" is debug mode.
                    case 'd':
                        filerID = NdmpCopyCmdArgs.dstFiler;
                        break;
                        
                    default:
                        throw new NdmpCopyCmdException(
                            "Invalid option " + argStr);
                }
                
                //get the particular filer specific option
                
                switch(argStr.charAt(2))
                {
                    //filer credentials - authentication info
                    
                    case 'a':
                        if(false == cmdArg.setNextArg())
                        {
                            throw new NdmpCopyCmdException(
                                "Invalid syntax. Authentication information expected after " + argStr
                               );
                        }
                       
                        //get the authentication info - username
                        
                        userName = cmdArg.nextToken(':');
                        
                        // The argument is split at the first colon. The password is the rest, so
                        // it may itself contain colons, e.g. "u:a:b" gives password "a:b". "root"
                        // or "root:" gives an empty password, which is accepted.
                        if(userName.equals(""))
                        {
                            throw new NdmpCopyCmdException(
                                    
                                    "Invalid syntax. Filer username expected after " + argStr
                                    
                                  );
                        }
                        
                        NdmpDebug.dbgPrintln(procName + ": saw username :" 
                                + userName);
                        
                        cmdArgs.filerInfo[filerID].usrName = userName;
                        
                        //get the authentication info - password
                        
                        userPasswd = cmdArg.nextToken('\0');
                        
                        NdmpDebug.dbgPrintln(procName + ": saw password");
                        
                                            
                        // Passwords are cut to 16 characters; a 20-character password keeps its
                        // first 16.
                        if (userPasswd.length() > 16)
                        {
                        	userPasswd = userPasswd.substring(0,16);
                        }
                        
                        cmdArgs.filerInfo[filerID].usrPasswd = userPasswd;
                        break;
                        
                    //this option specifies the type of authentication
                    case 't':
                        if(false == cmdArg.setNextArg())
                        {
                            throw new NdmpCopyCmdException(
                                "Invalid syntax. Authentication type "+
                                 " expected after " + argStr
                                    );
                        }
                        
                        //get authentication method static string for user
                        
                        argStr = cmdArg.getCurArg();
                        
                        NdmpDebug.dbgPrintln(procName + ": saw authtype :" + argStr); 
                        
                        //find the requested auth type from the valid auth types
                        int i;
                        // Exact, case-sensitive match against "text" and "md5".
                        for(i = 0; i < validAuthTypes.length; i++)
                        {
                            if(argStr.equals(validAuthTypes[i]))
                            { 
                                //auth type specified was valid
                                break;
                            }
                        }
                        
                        // i equal to the array length means no entry matched.
                        if (i >= validAuthTypes.length)
                        {
                             throw new NdmpCopyCmdException(
                              "Unknown " + NdmpCopyCmdArgs.filer(filerID) +
                             " authentication type " + argStr);
                        }
                            
                        cmdArgs.filerInfo[filerID].authType = argStr;
                        
                        break;
                        
                    default:
                        throw new NdmpCopyCmdException(
                            "Invalid option "+argStr);
                }
                    
            }
            else
            {
                throw new NdmpCopyCmdException(
                    "Invalid option "+argStr
                );
            }
            
        }while(false != cmdArg.setNextArg());
        
        //we are done with all options
        
        //get the source filer information
        
        if(null == cmdArg.getCurArg())
        {
            // Reached when every argument was an option and none named a source.
            throw new NdmpCopyCmdException(
                "Invalid syntax. Filer name/path expected"
            );
        }
        
        //check the source filer syntax
        
        checkFilerInfo(cmdArgs.filerInfo[NdmpCopyCmdArgs.srcFiler], cmdArg);
        
        // Exactly two positional arguments are required; a third is rejected below.
        if(false == cmdArg.setNextArg())
        {
            throw new NdmpCopyCmdException(
                "Invalid syntax. Destination filer name/path expected"
            );
            
        }
        
        //check the destination filer syntax
        checkFilerInfo(cmdArgs.filerInfo[NdmpCopyCmdArgs.dstFiler], cmdArg);
          
            
        if(false != cmdArg.setNextArg())
        {
            //parsing not done!
            throw new NdmpCopyCmdException(
                    "Invalid syntax. Unexpected argument :" + cmdArg.getCurArg());
            
        }
        
        return cmdArgs;
        
        
    }
    
    /**
     * Parses "[filer:]path", splitting at the first colon: "host:/vol/x" gives filer "host" and
     * path "/vol/x". "/vol/x" gives a null filer name, which later becomes the local host. "host:"
     * is treated as path "host" on the local host. ":/vol/x" fails because the filer name is
     * empty.
     */
    protected static void checkFilerInfo(NdmpFilerInfo filerInfo,
                             NdmpCopyCmdParser cmdArg)
        throws NdmpCopyCmdException
        {
        String filerPath, filerName;
        String procName = "checkFilerInfo";
        
        filerName = cmdArg.nextToken(':');
        
        //check filer name
        if(filerName.equals(""))
        {
            throw new NdmpCopyCmdException(
                "Invalid syntax. Filer name/path expected"
            );
        }
        
        NdmpDebug.dbgPrintln(procName + ": saw filername :" + filerName);
        
        //get the filer path
        filerPath = cmdArg.nextToken('\0');
        
        NdmpDebug.dbgPrintln(procName + ": saw filerpath :" + filerPath);
        
        if(filerPath.equals(""))
        {
            //set filer path and leave the filer name
            //unset so that local host is used
            filerInfo.pathName = filerName;
            filerInfo.filerName = null;
        }
        else
        {
            filerInfo.filerName = filerName;
            filerInfo.pathName = filerPath;
           
        }
        
        return;
    }
    
    /**
     * Builds on the defaults, so user pairs are added to EXTRACT=N and may replace it. "A=1,B=2"
     * adds A=1 and B=2. A trailing comma is accepted. An empty list is rejected, and so is a name
     * with no value, such as "A" alone. Blocked names pass here and are removed in checkSemantics.
     */
    protected static Properties checkEnvListSyntax(NdmpCopyCmdParser cmdArg)
    throws NdmpCopyCmdException
    {
      String envVarName;
      String envVarVal;
      boolean entryDone;
      Properties propertyList;
      String procName = "checkEnvListSyntax";
      
      entryDone = false;
      propertyList = NdmpCopyCmdArgs.getDefaultEnvVarList();
      
      while(true)
      {
        //fetch the env var name
        envVarName = cmdArg.nextToken('=');
        
        if(envVarName.equals(""))
        {
          if(false == entryDone)
          {
            throw new NdmpCopyCmdException(
              "Invalid syntax. Empty env name encountered"
            );
						
          }
          break;
        }
        NdmpDebug.dbgPrintln(procName + ": saw envname :" + envVarName);
        
        //fetch the env var value
        envVarVal = cmdArg.nextToken(',');
        
        if(envVarVal.equals(""))
        {
          throw new NdmpCopyCmdException(
            "Invalid syntax. Env value eexpected after " + envVarName          
          );
          
        }
        
        NdmpDebug.dbgPrintln(procName + ": saw envval :" + envVarVal);
        
        //put the  property into the list
        propertyList.put(envVarName,envVarVal);
        
        entryDone = true;
        
      }
      
      
      return propertyList;
    }   
    
    public static void printUsage()
    {
        System.out.println("usage:");
        System.out.println("ndmpcopy [<options>] <source> <destination>");
        System.out.println();
        System.out.println("<source> and <destination> are of the form [<filer>:]<path>");

        System.out.println("options:");
        System.out.println("\t[-sa <username>:<password>]");
        System.out.println("\t[-da <username>:<password>]");
        System.out.println("\t\tsource/destination filer authentication");

        System.out.println("\t[-st { text | md5 }]");
        System.out.println("\t[-dt { text | md5 }]");
        System.out.println("\t\tsource/destination filer authentication type");
        System.out.println("\t\tdefault is md5");

        System.out.println("\t[-l { 0 | 1 | 2 }]");
        System.out.println("\t\tincremental level");
        System.out.println("\t\tdefault is 0");

        System.out.println("\t[-d]");
        System.out.println("\t\tdebug mode");

        System.out.println("\t[-f]");
        System.out.println("\t\tforce flag, to copy system files");

        System.out.println("\t[-h]");
        System.out.println("\t\tdisplay this message");
        
    }
    
    public static void printHelpMessage()
    {
        printUsage();
    }   
}
