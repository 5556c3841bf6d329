package netapp.cmds.ndmpc.metadata;

/**		Exception for NDMP file operations.
 */
public class NdmpMetaFileException extends Exception {
 
	/**
	 * Carries only a message; no cause is chained.
	 */
	public NdmpMetaFileException( String error ) {
		super( error );
	}
 
}
