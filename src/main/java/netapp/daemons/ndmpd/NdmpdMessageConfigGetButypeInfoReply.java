/*
 * Lists every registered backup type with its environment properties and attribute bits. execute
 * takes all handlers from ndmpdData and chooses the attribute query string by protocol version. It
 * then writes the whole reply under a lock on output: error code, type count, then for each type
 * its name, its environment pairs and its attribute integer. A failure for one type writes 0 for
 * the missing field, and the message and exception are kept for writeLog while errcode stays 0.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

//	A class created solely for the execution of requests of type:
//	NDMP_CONFIG_GET_BUTYPE_INFO
class NdmpdMessageConfigGetButypeInfoReply extends NdmpdMessage {

    private int errcode; 
    private NdmpdData ndmpdData;
    private String errstring;
    /**
     * Each exception is stored as both key and value, so the table works as a set for writeLog.
     */
    private Hashtable exceptions;

    protected NdmpdMessageConfigGetButypeInfoReply(int msgid,
                                  NdmpdData ndmp_data, NdmpdInput i, NdmpdOutput o) {
        super(msgid);
	    method = 260;
        name = "NDMP_CONFIG_GET_BUTYPE_INFO";

        ndmpdData = ndmp_data;
        input = i;
        output = o;
    }

    protected void readBody() throws IOException {
    }

    protected void execute() throws IOException {
        Hashtable bto;
        int cnt = 0;
        String butypename;
        Enumeration enu = null;
        Enumeration listofattrs;
        Object bt;
        Properties attrs;
        Object[] envparms = new Object [1];
        Object[] attrparms = new Object [1];

        errcode = 0;
        errstring = null;
        exceptions = new Hashtable();;
        bto = ndmpdData.findAllDumplets();
        // A null table from findAllDumplets leaves cnt at 0 and enu null; the loop then never
        // runs, so enu is never used.
        if (bto != null) {
            cnt = bto.size();
            enu = bto.keys();
        }
        envparms[0] = "environment";
        // Versions above 3 ask for "attributev4" and versions 3 and below ask for "attributev3";
        // for example, version 4 asks for "attributev4".
        if (version > 3) {
            attrparms[0] = "attributev4";
        } else {
            attrparms[0] = "attributev3";
        }

        synchronized (output) {
            output.markStartRec();

            writeHeader();

            output.putLong(errcode);
            // The count goes out before the entries, so the loop must write exactly cnt entries;
            // it takes its names from the key enumeration of the same table.
            output.putLong(cnt);
            for (int i = 0; i < cnt ; i++) {
                butypename = (String) enu.nextElement();
                bt = bto.get(butypename);
                output.putString(butypename);
                try {
                    attrs = (Properties) ndmpdData.callMethod(bt, "getBackupAttrs", 
                                                              envparms, null);
                    // A null Properties result is written as an empty environment: a count of 0
                    // and no pairs.
                    if (attrs != null) {
                        output.putLong(attrs.size());
                        listofattrs = attrs.propertyNames();
                    } else {
                        output.putLong(0);
                        listofattrs = null;
                    }
                    if (listofattrs != null) {
                        while (listofattrs.hasMoreElements()) {
                            String attrname = (String) listofattrs.nextElement();
                            output.putString(attrname);
                            output.putString(attrs.getProperty(attrname));
                        }
                    }
                }
                catch (Exception e) {
                    // The failure is recorded in errstring and exceptions, so writeLog can report
                    // it even though the reply goes out with errcode 0.
                    output.putLong(0);
                    errstring = errstring + 
                        "unable to load ENVIRONMENT for " + 
                        butypename + "\n";
                    exceptions.put(e, e);
                }

                /* 
                 * The attributes follow the environment as a separate field.
                 */
                    Integer attrInts;    // Used temporarily
                // The attribute integer always follows the environment field for each type. A null
                // result is written as 0, and a non-Integer result throws ClassCastException,
                // which the catch below turns into a 0.
                try {
                    attrInts = (Integer) ndmpdData.callMethod(bt, 
                                                              "getBackupAttrs", 
                                                              attrparms, null);
                    if (attrInts == null) { // no attributes
                        output.putLong(0) ;
                    } else {
                        output.putLong(attrInts.intValue());
                    }
                }
                catch (Exception e) {
                    output.putLong(0) ;
                    errstring = errstring + 
                        "unable to load ATTRIBUTE for " + 
                        butypename + "\n";
                    exceptions.put(e, e);
                }
            }                
            output.markEndRec();
        }
    }

    protected void writeLog(NdmpDebug out) {
        out.println(30,
                    "Error code: " + 
                    NdmpCons.ErrStrings[errcode]);
        if (errstring != null) {
            out.println(30,
                        "Errors: " + 
                        errstring);
        }
        // Exceptions are printed numbered from 0, in the table's key order.
        if (exceptions.size() > 0) {
            int cnt = 0;
            Enumeration enu = exceptions.keys();
            while (enu.hasMoreElements()) {
                out.println(50,
                            (Exception) enu.nextElement(),
                            "Exception " + cnt++ + ":");
            }
        }
    }
}
