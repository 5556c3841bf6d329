/*
 * Plain mutable record of one file entry, filled through its public fields.
 */
package netapp.cmds.ndmpc.messages.data;

public class NdmpFileInfo {
	public String originalFilename;
	public String destinationPath;
	public String newFilename;
	public String otherFilename;
	public long node;
	public long fhInfo;

	public NdmpFileInfo() {
		super();
	}

	
}
