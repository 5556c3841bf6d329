package netapp.cmds.ndmpc.metadata;

/** Creates the NDMP file Object.
  */
public class NdmpMetaFileFactory extends Thread {
	/**
	 * Shared open file, guarded by factoryMutexDD. Each record operation opens it, uses it and
	 * closes it before releasing the lock.
	 */
	public  static  NdmpMetaFile metaFile = null;
	public  static  final Object factoryMutexDD = new Object();
		public  static final int DDATE_FILE = 0x1;
	
	/**
	 * Starts a sleeping daemon thread when the class loads; being a daemon, it does not keep the
	 * JVM alive.
	 */
	protected NdmpMetaFileFactory() {
		super( "ndmpmetafilefactory" );
		setDaemon( true );
		start();
	}
	// Single instance per JVM.
	private static NdmpMetaFileFactory myFactory = new NdmpMetaFileFactory();

	/**	Opens the file
		@return    NdmpMetaFile
	*/
	static public NdmpMetaFile openFile() {
		// Returns without locking when a file is already open; the check is repeated under the
		// lock.
		if ( null != metaFile ) {
			return metaFile;
		}
		synchronized ( factoryMutexDD ) {
			if ( null == metaFile ) {
				metaFile = createFile();
				// Should be closed by the caller
			}
			else {
				return metaFile;
			}
		}
		return metaFile;
	}
	/**	Delete Opened file 
	*/
	static public void deleteFile() {

		if ( null == metaFile ) {
			return;
		}
		synchronized ( factoryMutexDD ) {
			if ( null == metaFile ) {
				return;
			}
			metaFile.closeFile();
			// The file is closed before deletion, and its path is read before metaFile is cleared.
			deleteFile(metaFile.filePath());
			metaFile = null;
		}
	}
	/**	Close the Opened file
	*/
	static public void closeFile() {

		if ( null == metaFile ) {
			return;
		}
		synchronized ( factoryMutexDD ) {
			if ( null == metaFile ) {
				return;
			}
			metaFile.closeFile();
			metaFile = null;
		}
	}
	/**	Appends Record in file.
		@return    boolean - True or False
	*/
	static public boolean appendRecord( int fileType, NdmpMetaFRecord record ) {
		boolean retVal = false;

		synchronized ( factoryMutexDD ) {
			// Only DDATE_FILE is handled; any other type returns false.
			if ( DDATE_FILE != fileType ) {
				return retVal;
			}
			// openFile takes the same monitor again; Java monitors are reentrant, so this does not
			// deadlock.
			metaFile = openFile();
			if ( null == metaFile ) {
				return retVal;
			}
			retVal = metaFile.appendRecord( record );
			metaFile.closeFile();
			metaFile = null;
		}
		return retVal;
	}
	/**	Updates Record in file.
		Match the record value to find the exact Record.
		@return    boolean - True or False
	*/
	static public boolean updateRecord( int fileType, NdmpMetaFRecord record ) {
		boolean retVal = false;
		NdmpMetaFRecord tmp = null;

		if ( DDATE_FILE != fileType ) {
			return retVal;
		}
		synchronized ( factoryMutexDD ) {
			metaFile = openFile();
			if ( null == metaFile ) {
				return retVal;
			}
			tmp = metaFile.findMatchRecord(record);
			/* ignoring the difference in timestamp */
			if (( null != tmp ) && ( 0 <= tmp.fileOffset ) && tmp.isEqual(record)) {
				// Reuses the stored offset so the write replaces the matching record instead of
				// adding one.
				record.fileOffset = tmp.fileOffset;
				retVal = metaFile.updateRecord( record );
			}
			else {
				retVal = metaFile.appendRecord( record );
			}
			metaFile.closeFile();
			metaFile = null;
		}
		return retVal;
	}
	/*	Search the Record in file.
		Match values set in the record, used to find the
		record. Returns the first record found.
		@return    NdmpMetaFile Object.
	*/
	static public NdmpMetaFRecord findRecord( int fileType, NdmpMetaFRecord record ) {
		NdmpMetaFRecord retValue = null;

		if ( DDATE_FILE != fileType ) {
			return retValue;
		}
		synchronized ( factoryMutexDD ) {
			metaFile = openFile();
			if ( null == metaFile ) {
				return retValue;
			}
			retValue = metaFile.findRecord( record );
			metaFile.closeFile();
			metaFile = null;
		}
		return retValue;
	}

	static public native  NdmpMetaFileInternal createFile();
	static public native  void deleteFile( String dumpPath );

	// Keeps the thread alive, sleeping forever.
	public void run() {
		// Interrupts are swallowed and the loop has no exit, so the thread runs for the life of
		// the JVM.
		int timeWait = 1000 * 1000; // 1000 secs
		while ( true ) {
		try {
				sleep( timeWait );
			} catch ( Exception ex ) {
			}
	   }
	}
}
