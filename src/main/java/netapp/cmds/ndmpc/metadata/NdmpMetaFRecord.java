package netapp.cmds.ndmpc.metadata;

/** Base Class : All File record should extend this class.
  */
public class NdmpMetaFRecord {
	/**
	 * Position of the record in the file; a negative value marks a record not yet stored or a
	 * search pattern.
	 */
	public long fileOffset;
	public boolean validFlag;

	public NdmpMetaFRecord() {
		validFlag =	false;
		fileOffset =	0;
	}
	public NdmpMetaFRecord( long nodeNumber, boolean validFlag ) {
		this.validFlag =	validFlag;
		fileOffset = 	nodeNumber;
	}
    // Intended to be used for search
    // and should be overriden if its different
	public boolean isEqual( NdmpMetaFRecord record ) {
		if ( validFlag == record.validFlag &&
		     fileOffset == record.fileOffset ) {
			return true;
		}
		return false;
	}
}
