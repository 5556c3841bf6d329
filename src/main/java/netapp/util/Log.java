package netapp.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

public class Log
{
    public final static String DEBUG_KEY_PREFIX = "state.debug";

    public static void exception(Throwable e, String msg)
    {        
        // The stack trace is included only when state.debug.exceptions is "true".
        exception(e,msg,isDebugging("exceptions"));
    }
    
    /*
     * Writes an error message with a stack trace to the messages file.
     * @param   e        An exception  
     * @param   msg      Description of the function or algorithm where the error occurred.        
     * @see    exception(Throwable e, String msg, boolean stacktraceOn)
     */
    public static void error(Throwable e, String msg)
    {
        exception(e,msg,true);
    }

    /*
     * Writes the exception to the messages file.
     * @param   e             The exception we catched.
     * @param   msg           Description of the function or algorithm where the error occurred.
     * @param   stacktraceOn  If true, insert a stack trace to the messages log. 
     */
    public static void exception(Throwable e, String msg, boolean stacktraceOn)
    {
        if (stacktraceOn) {
            String traceback = stacktrace(e);
            
            ONTAP.syslog(3, "Exception: " + msg + " msg=" + e.getMessage() + " e=" + e + " stacktrace="
                    + traceback);
        } else {
            ONTAP.syslog(3, "Exception: " + msg + " msg=" + e.getMessage() + " e=" + e);
        }
    }

    public static void debug(String msg)
    {
        debug(null, msg);
    }

    public static void debug(String feature, String msg)
    {
        if (isDebugging(feature))
            ONTAP.syslog(5, msg);
    }

    /**
     * For example, the feature "nfs" reads state.debug.nfs, and a null feature reads state.debug
     * itself. A missing key defaults to "false", and only the exact lowercase "true" enables
     * output.
     */
    public static boolean isDebugging(String feature)
    {
        String key = DEBUG_KEY_PREFIX;
        if (feature != null)
            key = key + '.' + feature;
        String val = Registry.getAndLogError(key, "false");
        return val.equals("true");
    }

    public static String stacktrace(Throwable e)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintWriter pw = new PrintWriter(baos);
        e.printStackTrace(pw);
        // A PrintWriter over a stream buffers its output, so without this flush the captured trace
        // can be empty or cut short.
        pw.flush();
        String traceback = baos.toString();
        return traceback;
    }
}
