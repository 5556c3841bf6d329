package netapp.util;

import java.io.IOException;
import java.util.Vector;

/** 
* 
* A way to call the filer command shell from java and extract output and return code.
* A class to make requests to the filer command shell and obtain their
* results. This class runs the command through rsh on the local host
* and extracts the result code and output of the command. It is up to
* the caller to determine if the command result code represents an error.
*
* The following example describes how to run a command
* constructed from its individual parts
* <pre>
*
*  {
*     Vector cmdv = new Vector();
*
*     // build the command
*     cmdv.addElement("set");
*     cmdv.addElement("-p");
*     cmdv.addElement("timezone");
*
*     cmdv.addElement(timezoneStr);
*
*     ONTAPCmd cmd = new ONTAPCmd();
*     cmd.execute( cmdv, new RootCredentials());
*  }
* </pre>
*
*/
public class ONTAPCmd
{

    /**
    * The constant for a successful result
    */
    public static final int RESULT_OK = 0;

    /**
    * The constant for a failed result
    */
    public static final int RESULT_FAILED = 1;

    /**
    * The constant for a failed result due to bad usage
    */
    public static final int RESULT_BAD_USAGE = 2;

    /**
    * The constant for bad argument to command
    */
    public static final int RESULT_BAD_ARG = 3;

    /**
    * The constant denoting that a command was not found
    */
    public static final int RESULT_CMD_NOT_FOUND = 127;

    /**
    * Indicates command did not execute yet and there is no result to report
    */
    public static final int RESULT_NOT_SET = 255;

    /**
    * The  string wrapping the result of the command. 
    */
    static final String RESULT_PREFIX = "result=";

    /**
     * After a run, stdout no longer holds the "result=" marker and, if non-empty, ends with a
     * newline.
     */
    protected String stdout;

    protected String stderr;

    /**
     * Stays RESULT_NOT_SET until a parsable "result=" line is seen.
     */
    protected int    cmdResult;

    private static boolean debug = false;

    /**
    * Creates a new instance of the ONTAPCmd class
    */
    public ONTAPCmd() {
        init();
    }

    /**
     * Run at the start of every string execute, so one instance can run several commands without
     * mixing their output.
     */
    private void init() {
        cmdResult = RESULT_NOT_SET;
        stdout = new String();
        stderr = new String();
    }

    /**
    * Executes the specified command and returns the result code.
    *
    * @param cmdCV          command vector to execute.
    * @param netAccessType  privilege level used in executing the command.
    * @param credentials    credentials for authentication.
    * @return the exit status of the command
    */
    public int execute(Vector cmdCV, int netAccessType,
                    Credentials credentials) {
        // make sure the command is valid
        if( null == cmdCV || 0 == cmdCV.size() )
        {
            // A null or empty vector reports 127 without connecting.
            cmdResult = RESULT_CMD_NOT_FOUND;
            return cmdResult;
        }
        // convert to a String and proceed
        String cmd = Utilities.quotizeCommand(cmdCV);

        return execute(cmd, netAccessType, credentials);
    }

    /**
    * Executes the specified command and returns the result code. Access
    * level used in executing this command is SH_PRIV_ADMIN.
    *
    * @param cmdCV          command vector to execute.
    * @param credentials    credentials for authentication.
    * @return the exit status of the command
    */
    public int execute(Vector cmdCV, Credentials credentials) {
        // ACCESSTYPE_RSH is 2, equal to SH_PRIV_ADMIN, which is why this runs at admin level.
        return execute( cmdCV, ONTAP.ACCESSTYPE_RSH, credentials);
    }

    /**
    * Executes the specified command and returns the result code.
    *
    * @param cmd            command to execute.
    * @param netAccessType  privilege level used in executing the command.
    * @param credentials    credentials for authentication.
    * @return the exit status of the command
    */
    int execute(String cmd, int netAccessType,
                    Credentials credentials) {

            // Reset first, so no return path reports the previous command's output or code.
            init();
              // make sure the command is not empty
            if( null == cmd || 0 == cmd.length() )
            {
                cmdResult = RESULT_CMD_NOT_FOUND;
                return cmdResult;
            }
            String cmdPriv;
            // convert net access level to priv level
            String netPrivStr = ONTAP.getPrivString(netAccessType);
            // An unknown level runs cmd with no priv prefix.
            if( null != netPrivStr )
            {
                cmdPriv = "priv set -q " +netPrivStr + " ; " + cmd;
            }
            else
            {
                cmdPriv = cmd;
            }

            //Add 'result -l' to command to get result code
            String extCmdLine = cmdPriv + " ; " + "result -l";
    
            

            // Example: "hostname" at SH_PRIV_ADVANCED becomes "priv set -q advanced ; hostname ;
            // result -l".
            Rcmd rsh = new Rcmd();
            try
            {
                try
                {
                    // A null credentials argument throws NullPointerException here.
                    rsh.connect(ONTAP.localHost, 514, credentials.getUserName(), credentials.getPassword(), extCmdLine);

                } catch(IOException e) 
                {
                    // On a connect failure the message goes to stderr and the result is
                    // RESULT_FAILED; nothing is thrown.
                    stderr = new String("remote command: " + cmd + 
                        "failed with exception: " + e.toString());
                    cmdResult = ONTAPCmd.RESULT_FAILED;
                    return cmdResult;
                }

                String soutData = new String("");
                String serrData = new String("");

                // Stdout is read until readStdout throws, which signals end of stream; stderr is
                // then drained the same way.
                try 
                {
                    // collect stdout data
                    while(true == true)
                    {

                        byte[] b =  rsh.readStdout();
                        soutData = new String(b);
                        stdout = stdout + soutData;
                    }

                } catch(IOException e)
                {
                    // collect stderr data
                    try
                    {
                        while(true == true)
                        {
                            byte[] b =  rsh.readStderr();
                            serrData = new String(b);
                            stderr = stderr + serrData;
                        }
                    } catch ( IOException e1 )
                    {

                        //
                        // Output debugging info
                        //
                        if ( debug ) {
                            System.out.print( "raw stdout:" + stdout );
                            System.out.print( "raw stderr:" + stderr );
                        }

                        // Look for the result=
                        int index = stdout.lastIndexOf( RESULT_PREFIX );
                        // The last marker is taken, since command output may contain "result=".
                        // Example: "filer1\nresult=0\n" leaves stdout "filer1\n" and resultStr
                        // "0". Only one trailing "\n" is stripped, so trailing spaces or "\r" make
                        // parsing fail.
                        if ( -1 != index ) {
                            String resultStr = stdout.substring( index + RESULT_PREFIX.length(), stdout.length() );
                            stdout = stdout.substring( 0, index );
                            if ( resultStr.endsWith( "\n" ) ) {
                                resultStr = resultStr.substring( 0, resultStr.length() - 1 );
                            }
                            if ( debug ) {
                                System.out.print( "result:" + resultStr );
                            }
                            // An unparsable code leaves cmdResult at RESULT_NOT_SET, even though
                            // stdout has already been cut at the marker.
                            try {
                                cmdResult = Integer.parseInt( resultStr );
                            } catch ( NumberFormatException e2 ) {
                                // keep the result unset
                            }
                        }
                        // make sure non-empty output ends with a newline
                        if ( stdout.length() > 0 && false == stdout.endsWith( "\n" ) )
                        {
                            stdout = stdout + "\n";
                        }
                        if ( stderr.length() > 0 && false == stderr.endsWith( "\n" ) )
                        {
                            stderr = stderr + "\n";
                        }
                        //
                        // Output debugging info
                        //
                        if ( debug ) {
                            System.out.print( "trimmed stdout:" + stdout );
                            System.out.print( "trimmed stderr:" + stderr );
                        }
                    }
                }
            } finally
            {
                // Ctrl-C, then disconnect. Failures are ignored so cleanup never masks the
                // returned code.
                if( rsh.isConnected() )
                {
                    // send Ctrl-C
                    byte[] ctrlc = {0x03};
                    try
                    {
                        rsh.writeStdin( ctrlc );
                        rsh.disconnect();
                    } catch(IOException ioe )
                    {
                    }
                }
            }
            return cmdResult;
    }
    /**
    * Accessor to determine if the command result code was 0 (success)
    *
    * @return true if the command result code was 0  and false otherwise
    */
    public boolean isOk() { return RESULT_OK == cmdResult; }

    /**
    * Accessor to the result code of the command.
    *
    * @return the result code of the command
    */
    public int getResultCode() { return cmdResult; }

    /**
    * Accessor to the combined stdout and stderr.
    *
    * @return the combined stdout and stderr
    */
    public String getOutput()
    {
        // Stderr comes before stdout, the same order as ONTAP.systemGrab.
        String ret = getStderr();
        ret = ret + getStdout();
        return ret;
    }

    /**
    * Accessor to the stdout.
    *
    * @return the stdout
    */
    public String getStdout()
    {
        // The field is protected and can be set to null directly, so null reads as "".
        if ( null == stdout ) {
            return new String();
        }
        return stdout;
    }

    /**
    * Accessor to the stderr.
    *
    * @return the stderr
    */
    public String getStderr()
    {
        if ( null == stderr ) {
            return new String();
        }
        return stderr;
    }

    public static void main(String[] argv)
    {
        // With no arguments the tests run. "debug on" only sets the flag and returns, so it never
        // affects a run in the same invocation.
        if ( argv.length == 0 ) {
            runTests();
            return;
        } else if ( argv[0].equals( "debug" ) ) {

            if ( argv.length > 1 && argv[1].equals( "on" ) )
                debug = true;
            else
                debug = false;

            return;
        }

    }

    /**
     * Live checks against the local shell; a mismatch is printed to stderr rather than failing the
     * run.
     */
    private static void runTests() {
        ONTAPCmd foo = new ONTAPCmd();
        System.out.println( "Executing command \'junk\'..." );
        foo.execute("junk", ONTAP.SH_PRIV_ADVANCED, new RootCredentials());
        if(RESULT_CMD_NOT_FOUND != foo.getResultCode())
        {
            System.err.println("***** Failed to detect that 'junk' is not a command");
        }
        else {
            System.out.print(foo.getOutput());
		}
        System.out.println( "Executing command \'hostname\'..." );
        if( 0 != foo.execute("hostname", ONTAP.SH_PRIV_ADVANCED, new RootCredentials()))
        {
            System.err.println("***** Failed to detect that 'hostname' is executed successfully");
        }
        else
        {
            System.out.print(foo.getOutput());
        }
        System.out.println( "Executing command \'help\'..." );
        // "help" is expected to print no result code, so RESULT_NOT_SET counts as a pass.
        if( RESULT_NOT_SET != foo.execute("help", ONTAP.SH_PRIV_ADVANCED, new RootCredentials()))
        {
            System.err.println("***** Failed to detect that 'help' does not return andy result code");
        }
        else
        {
            System.out.print(foo.getOutput());
        }

        // Each name is one vector element, and the expected message shows it should reach the
        // shell as a single argument.
        runVolStatus( "a b c d e" );
        runVolStatus( "\"''\"" );
        runVolStatus( "#####  #####" );
    }

    private static void runVolStatus( String vol ) {
        ONTAPCmd bar = new ONTAPCmd();
        Vector aTest = new Vector();

        System.out.println( "Executing vol status " + vol );
        System.out.println( "Expected: vol status: No volume named " + vol + " exists." );
        aTest.addElement( "vol" );
        aTest.addElement( "status" );
        aTest.addElement( vol );
        bar.execute( aTest, new RootCredentials() );
        System.out.print( "     Got: "  + bar.getOutput() );

    }
}
