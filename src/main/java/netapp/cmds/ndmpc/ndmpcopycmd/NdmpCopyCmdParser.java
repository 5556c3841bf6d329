package netapp.cmds.ndmpc.ndmpcopycmd;

import netapp.cmds.ndmpc.debuglog.NdmpDebug;

/**
  *
  * NdmpCopyCmdParser : Command line parser for NdmpCopyCmd
  *  This class provides a parser for the command line arguments passed
  * to NdmpCopyCmd. It provides methods useful in getting strings/characters
  * etc from the command line arguments. NdmpCopyCmdSyntax makes use of this
  * parser
  * 
  * @see NdmpCopyCmdSyntax
  *
  */
public class NdmpCopyCmdParser
{    
    //command line args that are to be parsed is stored in args member
    private String args[]; 
    
    //argument number that is currently be parsed 
    private int argIdx; 
    
    //position in the argument from where to start looking for tokens
    private int curPos; 
    
    /**
     * Creates a new instance of NdmpCopyCmdParser with 
     * the specified arguments that needs to be parsed 
     * for getting the tokens
     * 
     * @param args the arguments to parse
     * 
     */
    public NdmpCopyCmdParser (String args[])
    {
        // Parsing starts at the first argument, position 0. nextToken needs a current argument, so
        // it must not be called once the arguments are used up.
        this.args = args;
        curPos = 0;
        argIdx = 0;
    }
    
    /**
     * Extracts the next token thats present from the curPos
     * member until another occurrence of the specified delimited
     * is present in the current argument that is being parsed
     * 
     * @param delim the character to use as a delimiter
     * @return token thats present until next occurrence of the delim 
     * char from curPos
     * 
     */
    public String nextToken(char delim) throws NdmpCopyCmdException
    {
        // Returns the trimmed text from curPos up to the next delim, or to the end of the
        // argument, and consumes the delimiter. A delim of '\0' never matches, so it returns the
        // rest of the argument. For "user:pw": nextToken(':') gives "user" with curPos 5,
        // nextToken('\0') gives "pw", and a further call gives "". Callers treat "" as nothing
        // left, and a blank token also trims to "".
        int nxtPos, argLen;
        char strAry[];
        String tokenStr;
        String procName = "nextToken"; 
        
        tokenStr = "";
        
        nxtPos = curPos;
        
        //check if we are at the end
        
        NdmpDebug.dbgPrintln(procName + " : starting @ pos " + nxtPos + " in current arg :"+args[argIdx]);
        if(nxtPos >= args[argIdx].length())
        {
            NdmpDebug.dbgPrintln(procName + " : reached end of current arg : "+args[argIdx]);
            return tokenStr;
        }
        
        strAry = args[argIdx].toCharArray();
        
        for(nxtPos = curPos, argLen = strAry.length;nxtPos < argLen;nxtPos++)
        {
            if('\0' != delim && delim == strAry[nxtPos])
            {
                NdmpDebug.dbgPrintln(procName + " : matched delim "+delim+" in arg :"+args[argIdx]);
                break;
            }
        }
        
        // nxtPos is now either the delimiter's index or argLen. curPos steps past the delimiter
        // only when one was found.
        tokenStr = String.valueOf(strAry,curPos, nxtPos -  curPos);
	    
        tokenStr = tokenStr.trim();
       
        NdmpDebug.dbgPrintln(procName + " : return string :" + tokenStr);
        
        //check if there is still more content ahead in the arg
        
        if(nxtPos < argLen)
            curPos = nxtPos+1;
        
        else
            curPos = nxtPos;
       
        NdmpDebug.dbgPrintln(procName + " : leaving @ curPos : "+curPos +" in current arg :"+args[argIdx]);
        return tokenStr;
    }
    
    /**
     * Sets the curent argument to parse to the next argument 
     * in command line. If there no more command line arguments
     * it returns false
     * 
     * @return state of the advancing 
     * 
     */
    public boolean setNextArg() 
    {
        String procName = "setNextArg"; 
        
        // On the last argument this sets argIdx to args.length, so getCurArg returns null from
        // then on. It returns false and leaves curPos unchanged.
        if(argIdx >= args.length -1 || argIdx < 0)
        {
            argIdx = args.length;
            
            return false;
        }
        
        argIdx++;
        curPos = 0;
       
        NdmpDebug.dbgPrintln(procName + " : set current arg :" + args[argIdx]);
        
        return true;
    }
    
    /**
     * Returns the current argument that is being parsed
     * 
     * @return  current argument, null if there are no 
     * more arguments to process
     * 
     */
    public String getCurArg() 
    {
        String procName = "getCurArg";
        
        // null means every argument has been consumed.
        if(argIdx >= args.length || argIdx < 0)
        {
            return null;
        }
        
        NdmpDebug.dbgPrintln(procName + " : returning cur arg :" + args[argIdx]);
        
        return args[argIdx];
    }
    
}
