package netapp.cmds.ndmpc.metadata;

/** Base Class : All NDMP file operations.
  */
public interface NdmpMetaFile {


	/** This function read the record from the indicated 
	position in file, and returns the record.
									
	@return    The constructed NdmpMetaFRecord.
	*/
	NdmpMetaFRecord readRecord();

	/** This function write the record to the indicated 
	position in file.
									
	@param  record   contains values to be written.
   	@return    True or False.
	*/
	boolean writeRecord( NdmpMetaFRecord record );

	/** This function tries finding the record in file.
	Match values found in recordPattern. 
									
	@param  recordPattern  Contains valid values to be used while searching.
   	@return    Constructed NdmpMetaFRecord
	*/
	NdmpMetaFRecord findRecord( NdmpMetaFRecord recordPattern );
	/**
	 * Search whose matching rule is left to the implementation. The factory's updateRecord
	 * overwrites the result only when it has a non-negative offset and isEqual holds; otherwise it
	 * appends.
	 */
	NdmpMetaFRecord findMatchRecord( NdmpMetaFRecord recordPattern );

	/** This function tries deleting the indicated record in file.
									
	@param  record  Contains the record to delete.
   	@return    True or False.
	*/
	boolean deleteRecord( NdmpMetaFRecord record );

	/** This function set the position in the file.
	@param  whence  seek position.
   	@return    the result of the seek.
	*/
	long seekRecord( int whence );

	/** This function closes the file.
									
	@return    void
	*/
	void closeFile();

	/** This function appends the record in the file.
									
	@return    boolean
	*/
	boolean appendRecord( NdmpMetaFRecord record );

	/** This function updates the record in the file.
									
	@return    boolean
	*/
	boolean updateRecord( NdmpMetaFRecord record );

    /** @method filePath : used for getting the file Path/Name.
    @return file name.
    */
	public String filePath();

}
