package netapp.cmds.ndmpc.metadata;

/** NDMP Dump Date Record operations.
  */
public class NdmpMetaDDateRecord extends NdmpMetaFRecord {
	public long    dumpDate;
	public String  dumpName;
	public int     dumpLevel;
	public int     pathSize;
	public byte[]  dumpPathHash;

	public NdmpMetaDDateRecord( ) {
	}
	/**
	 * pathSize is stored as given, not taken from pathHashId; a null name falls back to
	 * "ndmpcopy".
	 */
	public NdmpMetaDDateRecord( long nodeNumber, boolean validFlag,
			byte[] pathHashId, int level, long date, int pathSize, String name ) {
		super( nodeNumber, validFlag );
		dumpLevel = 	level;
		dumpDate =	date;
		this.pathSize =	pathSize;
		dumpPathHash =	pathHashId;
		dumpName = 	name;
		if ( null == dumpName ) {
			dumpName = new String( "ndmpcopy" ); // Some default value
		}
	}
	// Used when finding a particular Record.
	public NdmpMetaDDateRecord( int level, long date ) {
		super( -1, false );
		dumpLevel = 	level;
		dumpDate =	date;
		dumpName = 	new String( "ndmpcopy" ); // Some default value
	}
	// Used when finding a particular Record.
	public NdmpMetaDDateRecord( byte[] pathHashId ) {
		super( -1, false );
		dumpPathHash =	pathHashId;
		dumpLevel =	0;
		dumpDate =	0;
		dumpDate =	0;
		dumpName = 	new String( "ndmpcopy" ); // Some default value
	}
	/**
	 * Matches on dump level only; date, name and path hash are ignored. A record of another type
	 * throws ClassCastException.
	 */
	public boolean isEqual( NdmpMetaFRecord record ) {
		NdmpMetaDDateRecord ddateRecord = (NdmpMetaDDateRecord)record;
		
		if ( dumpLevel != ddateRecord.dumpLevel ) {
			return false;
		}
			
		return true;
	}
}
