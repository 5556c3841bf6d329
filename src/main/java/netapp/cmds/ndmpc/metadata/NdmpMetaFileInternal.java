/*
 * This is the type the factory's native createFile returns, and it adds nothing to NdmpMetaFile.
 */
package netapp.cmds.ndmpc.metadata;

/** NDMP NdmpMetaFileInternal.
  */
public interface NdmpMetaFileInternal extends NdmpMetaFile {
    public String filePath();
	public void closeFile( );
}
