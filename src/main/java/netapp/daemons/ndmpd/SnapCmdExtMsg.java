/*
 * Extracts volume and snapshot names from filer paths of the form
 * /vol/<volume>/.snapshot/<snapshot>/..., throwing NdmpInternalException for anything else. Every
 * parser first normalises the path with formatPath, so the leading slash is optional and one
 * trailing slash is ignored.
 */
package netapp.daemons.ndmpd;

class SnapCmdExtMsg extends NdmpdMessage {

	/**
	 * Sets the message type.
	 *
	 * @param msgtype The message type for the message
	 */
	public SnapCmdExtMsg(int msgtype) {
		super(msgtype);
	}

  protected String parseSnapPath(String path) throws NdmpInternalException {
  	// Two passes: the volume name found by parseVolPath builds the snapshot prefix that the second
  	// overload then strips off.
  	return parseSnapPath(parseVolPath(path, false), path);
  }
  
  protected String parseSnapPath(String volName, String path) throws NdmpInternalException {
  	
  	String volPath = "/vol/" + volName + "/.snapshot/";
  	String pathIn = formatPath(path);
  	
  	if (pathIn.startsWith(volPath)) {
  		String snapName =pathIn.substring(volPath.length());
  		// Keeps only the first component after the prefix, e.g. vol/v0/.snapshot/nightly.0/dir/
  		// gives nightly.0; a bare /vol/v0/.snapshot fails because the prefix includes its trailing
  		// slash.
  		snapName = snapName.indexOf("/") == -1 ? snapName : snapName.substring(0, snapName.indexOf("/"));
  		return snapName;
  	} else {
  		throw new NdmpInternalException("Illegal arguments");
  	}
  }

  protected String parseVolPath(String path, boolean isVolume) throws NdmpInternalException {
  	String volName;
  	String pathIn = formatPath(path);
  	if (pathIn.startsWith("/vol/")) {
  		pathIn = pathIn.substring("/vol/".length());
  		// Perhaps this is only a volume
  		int nextPathComp = pathIn.indexOf("/");
  		if (nextPathComp == -1)
  			volName = pathIn.substring(0, pathIn.length());
  		else {
  			if (isVolume && nextPathComp != pathIn.length())
  				throw new NdmpInternalException("Illegal arguments");
  			else
  				volName = pathIn.substring(0, nextPathComp);
  		}
  		return volName;
  	} else {
  		throw new NdmpInternalException("Illegal arguments");
  	}
  }

  protected String formatPath(String path) {
  	
  	String pathIn = path;
  	if (!pathIn.startsWith("/"))
  		pathIn = "/" + pathIn;
  	
  	if (pathIn.endsWith("/"))
  		pathIn = pathIn.substring(0, pathIn.length() - 1);

  	return pathIn;
  }
}
