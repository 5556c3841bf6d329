/*
 * Holds an integer native file descriptor for dump-date records and passes it to native methods
 * for each read, write, search and seek. Append and update both go through writeRecord. Append
 * first sets the record's offset to -1, and update refuses any record whose offset is negative.
 * closeFile and finalize close the descriptor and set it to 0, which finalize treats as already
 * closed.
 */
package netapp.cmds.ndmpc.metadata;

/** NDMP Dump Date File operations.
  */
public class NdmpMetaDDateFile implements NdmpMetaFileInternal {
	public int fd;
	public String path;

	protected NdmpMetaDDateFile( String filePath, int fileDescriptor ) {
		path = filePath;
		fd = fileDescriptor;
	}
	public NdmpMetaFRecord readRecord() {
		return fRead( fd );
	}
	public boolean writeRecord( NdmpMetaFRecord record ) {
		int retSize = 0;

		retSize = fWrite( fd, record);
		// A native write result above zero counts as success, and zero or a negative result gives
		// false.
		if ( retSize > 0 ) {
			return true;
		}
		return false;
	}
	public NdmpMetaFRecord findRecord( NdmpMetaFRecord recordPattern ) {
		return fFind( fd, recordPattern );
	}
	public NdmpMetaFRecord findMatchRecord( NdmpMetaFRecord recordPattern ) {
		return fFindMatch( fd, recordPattern );
	}
	public boolean deleteRecord( NdmpMetaFRecord record ) {
		return false;
	}
	public boolean appendRecord( NdmpMetaFRecord record ) {
		record.fileOffset = -1;
		return writeRecord( record );
	}
	public boolean updateRecord( NdmpMetaFRecord record ) {
		if ( 0 > record.fileOffset ) {
			return false;
		}
		return writeRecord( record );
	}
	public void closeFile( ) {
		fClose( fd );
		// Setting the descriptor to 0 keeps finalize from closing it a second time.
		fd = 0;
	}
	public void finalize( ) {
		if ( 0 != fd ) {
			fClose( fd );
		}
		fd = 0;
	}
    public long seekRecord( int flags ) {
		return fSeek( fd, flags );
	}
	public String filePath() {
		return path;
	}

	/*--------------- Native function prototypes ---------------*/
	protected native NdmpMetaFRecord fRead( int fileDescriptor );
	protected native int fWrite( int fileDescriptor, NdmpMetaFRecord record );
	protected native NdmpMetaFRecord fFind( int fileDescriptor, NdmpMetaFRecord record );
	protected native NdmpMetaFRecord fFindMatch( int fileDescriptor, NdmpMetaFRecord record );
	protected native void fClose( int fileDescriptor );
	protected native long fSeek( int fileDescriptor, int offset );
}
