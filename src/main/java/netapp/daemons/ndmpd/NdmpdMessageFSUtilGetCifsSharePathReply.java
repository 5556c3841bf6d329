/*
 * Resolves a CIFS share name to its UNC path through fsumanager, then derives the volume path and
 * whether that volume is the root volume. The reply carries errcode followed by the volume path,
 * the root flag and the UNC path.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageFSUtilGetCifsSharePathReply extends NdmpdMessage
{
	private FSUManager fsumanager;
	private String cifsShare;
	private String cifsUNCPath;
	private String volPath; 
	private int errcode = 0;
	private int is_root;
	String logMessage = null;

	protected NdmpdMessageFSUtilGetCifsSharePathReply (int seq, FSUManager fsumanager, NdmpdInput input, NdmpdOutput output)
	{
		super(seq);
		method = 542115841;
		name = "NDMP_FSUTIL_GET_CIFS_SHARE_PATH";
		this.fsumanager = fsumanager;
		this.input = input;
		this.output = output;
	}   

	protected void readBody() throws IOException
	{
		cifsShare = input.getString();
	}

	protected String getLogString()
	{
		return logMessage;
	}

	protected void execute () throws IOException
	{	
		cifsUNCPath = fsumanager.fsUtilGetCifsUNCPath(cifsShare);

		// fsUtilGetCifsUNCPath reports failures as these strings, matched case-insensitively; any
		// other result is taken as the UNC path.
		if(cifsUNCPath.equalsIgnoreCase("null_share"))
			errcode = 542115841;
		else if(cifsUNCPath.equalsIgnoreCase("internal_error"))
			errcode = 542115840;
		else if(cifsUNCPath.equalsIgnoreCase("share_length_too_long"))
			errcode = 542115842;
		else if(cifsUNCPath.equalsIgnoreCase("path_not_found"))
			errcode = 542115843;

		if (errcode == 0) {
			try {
				// A volume that cannot be parsed, or a root volume that cannot be determined,
				// leaves errcode at 0 but sets is_root to 0 and a log message; a parse failure
				// also sends an empty volume path.
				String volume = NdmpUtil.parseVolPath(cifsUNCPath, false);
				String rootVol = NdmpUtil.getRootVol();
				volPath = "/vol/" + volume;

				if (null != rootVol) {
					if (volume.equals(rootVol))
						is_root = 1;
					else 
						is_root = 0;
				}				
				else {
					logMessage = "Could not determine whether or not " + volPath + " is a root volume.\n";
					is_root = 0;
				}
			} catch (NdmpInternalException e) { 
				volPath = "";
				is_root = 0;
				logMessage = "Could not parse volume from path.\n";
			}
		}

		synchronized (output) {
			output.markStartRec();
			writeHeader();
			output.putLong (errcode);
			// On error the same three fields are sent as empty strings and 0, so the reply layout
			// never changes.
			if ( errcode == 0) {
				output.putString (volPath);
				output.putLong (is_root);
				output.putString (cifsUNCPath);
			} else {
				output.putString ("");
				output.putLong (0);
				output.putString ("");
			}
			output.markEndRec();
		}
	}

	protected void writeLog(NdmpDebug debug)
	{
		debug.println(50, "volume path: " + volPath);
		debug.println(50, "cifs UNC  path: " + cifsUNCPath);
		debug.println(50, "Error code: " + FSUtilExtCons.ErrStrings(errcode));
	}
}
