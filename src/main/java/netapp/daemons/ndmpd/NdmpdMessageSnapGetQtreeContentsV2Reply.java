/*
 * Same exchange as the V1 handler, but readBody requires a non-empty volume path and also reads a
 * qtree name and a snapshot name. These reach the inherited execute through the protected fields,
 * with oldStyle false. The reply layout and logging are inherited unchanged.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

/**
 * Internal class for managing the NDMP_SNAP_GET_QTREE_CONTENTS_V2 command
 * and reply of the NDMP protocol.
 */

class NdmpdMessageSnapGetQtreeContentsV2Reply 
    extends NdmpdMessageSnapGetQtreeContentsV1Reply
{

    protected NdmpdMessageSnapGetQtreeContentsV2Reply(int rseq, 
					    SCManager scmanager,
					    NdmpdInput input, 
					    NdmpdOutput output)
    {
	super(rseq, scmanager, input, output);
        // Uses the same method code as V1; only the name and oldStyle differ.
        method = 542114080;
        name = "NDMP_SNAP_GET_QTREE_CONTENTS_V2";
        oldStyle = false;
    }

    protected void readBody()
        throws IOException
    {
	path = input.getString();
        if (path.equals(""))
        {
            // Unlike V1, an empty path is rejected with error 9 instead of becoming a null volume.
            errcode = 9;
            logString =
                "Volume must be specified as "     +
                "/vol/<volname>\n";
            logtype = 2;
        }
        else 
        {
            try
            {
                vol = NdmpExtUtil.parseVolPath(path, true);
            }
            catch (NdmpInternalException e)
            {
                errcode = 9;
                logString =
                    "Volume must be specified as " +
                    "/vol/<volname>\n";
                logtype = 2;
            }
        }
	// Always read the qtree and snapshot names, even after a volume error
	qtname = input.getString();
	// An empty string is turned into null, so the manager receives null when the client sent no
	// qtree or snapshot name.
	if (qtname.equals("")) qtname = null;
	snapname = input.getString();
	if (snapname.equals("")) snapname = null;
    }
}
