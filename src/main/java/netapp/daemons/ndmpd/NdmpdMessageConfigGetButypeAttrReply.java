/*
 * Reports the attribute bits of one named backup type. readBody reads the name, and execute loads
 * the matching handler through ndmpdData with a loader rooted at a fixed directory. It then calls
 * the handler's getBackupAttrs with "attribute" and writes the error code and the integer result.
 * Any failure during lookup or call leaves attrs at 0, sets errcode 9 and keeps the Throwable for
 * writeLog.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

import netapp.util.SimpleLoader;

//	A class created solely for the execution of requests of type:
//	NDMP_CONFIG_GET_BUTYPE_ATTR
class NdmpdMessageConfigGetButypeAttrReply extends NdmpdMessage {

    private String butypename; //request
    private int errcode;       //reply
    private int attrs;
    private NdmpdData ndmpdData;
    /**
     * Holds the failure caught in execute; it is null on success, which decides whether writeLog
     * prints it.
     */
    private Throwable throwable;

    protected NdmpdMessageConfigGetButypeAttrReply(int msgid, NdmpdData ndmp_data, 
                                 NdmpdInput i, NdmpdOutput o) {
        super(msgid);
	    method = 257;
        name = "NDMP_CONFIG_GET_BUTYPE_ATTR";

        ndmpdData = ndmp_data;
        input = i;
        output = o;
    }

    protected void readBody() throws IOException {
        butypename = input.getString();
    }

    protected void execute() throws IOException {
        Object butypelet;
        Object[] parms = new Object [1];
        SimpleLoader l = new SimpleLoader("/etc/java/ndmpd/");
        throwable = null;
        attrs = 0;
        try{
            butypelet = ndmpdData.findDumplet(butypename, l);
            parms[0] = "attribute";
            // The result is cast to Integer, so a null or non-Integer return throws, and the catch
            // below turns that into errcode 9.
            attrs =
                ((Integer) ndmpdData.callMethod(butypelet, "getBackupAttrs",
                                                parms, null)).intValue();
            errcode = 0;
        }
        catch (Exception e) {
            errcode = 9;
            throwable = e;
        }
        catch (LinkageError e) {
            // LinkageError is caught on its own because it is an Error, not an Exception, for
            // example a handler class that fails to link.
            errcode = 9;
            throwable = e;
        }
            
        
        // The lock on output keeps this record's writes, from markStartRec to markEndRec, apart
        // from other writers that lock the same output object.
        synchronized (output) {
            output.markStartRec();

            writeHeader();

            output.putLong(errcode);
            output.putLong(attrs);

            output.markEndRec();
        }
    }

    protected void writeLog(NdmpDebug out) {
        out.println(30,
                    "Requested dumplet: " + 
                    butypename);
        out.println(30,
                    "Error code: " + 
                    NdmpCons.ErrStrings[errcode]);
        if (throwable != null) {
            out.println(50,
                        throwable, "Exception: ");

        }
        out.println(30,
                    "Attributes: " + 
                    attrs);
    }
}
