/*
 * Answers a qtree-contents request for one volume. readBody turns the request path into a volume
 * name. execute passes it to SCManager.SnapGetQtreeContents with null snapshot and qtree names and
 * oldStyle true, then serialises the returned nested volume, snapshot and qtree arrays into one
 * reply. Parse and manager failures are held in errcode, logString and logtype, which getLogString
 * and getLogType expose. The fields are protected so the V2 subclass can reuse execute and change
 * only how the request is read.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

/**
 * Internal class for managing the NDMP_SNAP_GET_QTREE_CONTENTS_V1 command
 * and reply of the NDMP protocol.
 */

class NdmpdMessageSnapGetQtreeContentsV1Reply extends NdmpdMessage
{
    protected int errcode;
    protected SCManager scmanager;
    protected int rseq;
    protected String logString;
    protected int logtype;
    
    /**
     * Passed to SnapGetQtreeContents; true here, while the V2 constructor sets it to false.
     */
    protected boolean oldStyle;
    protected String vol;
    protected String path;
    protected String qtname; 
    protected String snapname;

    protected NdmpdMessageSnapGetQtreeContentsV1Reply(int rseq, 
					    SCManager scmanager,
					    NdmpdInput input, 
					    NdmpdOutput output)
    {
	super(rseq);
        errcode = 0;
        logtype = 0;
	// V1 never reads these from the request, so the manager always receives null for both.
	qtname = null;
	snapname = null;
        method = 542114080;
        name = "NDMP_SNAP_GET_QTREE_CONTENTS_V1";
        this.input = input;
        this.output = output;
	this.scmanager = scmanager;
	// Kept so it can be echoed as the last value of the reply body, after the list.
	this.rseq = rseq;
	this.oldStyle = true;
    }

    protected String getLogString()
    {
        return logString;
    }

    protected int getLogType()
    {
        return logtype;
    }

    protected void readBody()
        throws IOException
    {
	path = input.getString();
        // An empty path is accepted here and yields a null vol, which is handed to the manager
        // unchanged; V2 rejects it instead.
        if (path.equals(""))
        {
            vol = null;
        }
        else
        {
            try
            {
                vol = NdmpExtUtil.parseVolPath(path, true);
            }
            catch (NdmpInternalException e)
            {
                // readBody returns normally, so execute still runs, skips the manager and sends an
                // error reply carrying this code.
                errcode = 9;
                logString =
                    "Volume must be specifed as " +
                    "/vol/<volname>\n";
                logtype = 2;
            }
        }
    }

    protected void execute()
        throws IOException
    {
        SnapCmdReturnType rettype = null;
        if (0 == errcode)
        {            
            // rettype is non-null whenever errcode is still 0 after this block, because a null
            // result sets errcode to 7; the success branch below relies on that.
            rettype = scmanager.SnapGetQtreeContents(vol, snapname, qtname, oldStyle);
            if (null != rettype)
            {
                errcode = rettype.errcode;
                logString = rettype.logString;
                logtype = rettype.logtype;
            } 
            else 
            {
                errcode = 7;
                logString = "Failed to get qtree contents.\n";
                logtype = 2;
            }   
        }
        
        synchronized(output)
        {
            output.markStartRec();

            writeHeader();

            output.putLong(errcode);	
	    // On any error the volume count is 0 and nothing else follows before rseq.
	    if (0 != errcode)
	    {
		output.putLong(0);
	    }
	    else
	    {
                // Layout: volume count; per volume its name and snapshot count; per snapshot its
                // name, date and qtree count; per qtree its name, contents, date and source. A
                // null array at any level is sent as count 0. Example: one volume with one
                // snapshot whose q_info is null gives counts 1, 1, 0.
                SnapListQ slq[] = (SnapListQ[]) rettype.slq;
		if (null != slq) 
		{
		    output.putLong(slq.length);
		    for (int i = 0; i < slq.length; i++)
		    {
			// With extversion above 2 the volume name gets a "/vol/" prefix, so "v0" is sent as
			// "/vol/v0"; lower versions send the bare name.
			if (extversion > 2)
			{
			    output.putString("/vol/" + slq[i].volname);
			}
			else
			{
			    output.putString(slq[i].volname);
			}
			SnapInfo info[] = (SnapInfo[]) slq[i].info;
			if (null != info) {
			    output.putLong(info.length);
			    for (int j = 0; j < info.length; j++) {
				output.putString(info[j].snapname);
				output.putLong(info[j].date);
				QtreeInfo[] q_info = (QtreeInfo[]) info[j].q_info;
				if (null != q_info)
				{
				    output.putLong(q_info.length);
				    for (int k = 0; k < q_info.length; k++)
				    {
					output.putString(q_info[k].name);
					output.putLong(q_info[k].contents);
					output.putLong(q_info[k].date);
					output.putString(q_info[k].source);
				    }
				}
				else
				{
				    output.putLong(0);
				}
			    }
			}
			else
			{
			    output.putLong(0);
			}
		    }
		}
		else 
		{
		    output.putLong(0);
		}
	    }
            // Written in both the success and the error layout, so the record always ends with the
            // request sequence number.
            output.putLong(rseq);
            output.markEndRec();
        }
    }

    protected void writeLog(NdmpDebug debug)
    {
	// Logs the raw request path, not the parsed volume name.
	debug.println(30, "Volume: " + path);
        debug.println(30, "Error code: " + 
                      SnapCmdExtCons.ErrStrings(errcode));
    }
}
