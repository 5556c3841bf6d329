package netapp.util;

/** 
 * An interface intended to be implemented by the CIFS class, to provide 
 * functionality with respect to CIFS shared resources.
 */
public interface CIFSShares{
	/** 
	 * creates a share for the path, named by shareName, with Optional Parameters
	 * @param shareName 
	 * @param path
	 * @param params
	 * @param credentials
	 * @return ApiStatus
	 */
	public ApiStatus createShare(String shareName, String path, Pairs params, Credentials credentials);
	/** modifies the selected shareName share with optional parameters
	 * @param shareName 
	 * @param params
	 * @param credentials
	 */
	public ApiStatus modifyShare( String shareName, Pairs params, Credentials credentials );
	/** 
	 * deletes the selected shareName
	 * @param shareName
	 * @param credentials
	 */
	public ApiStatus deleteShare( String shareName, Credentials credentials );
	/**  
	 * 
	 * @param shareName
	 * @param userOrGroupName
	 * @param accessString
	 * @param isGroup
	 * @param credentials
	 */
	public ApiStatus modifyShareAccess( String shareName, 
									    String userOrGroupName,
										String accessString, 
										boolean isGroup, Credentials credentials );
	/** 
	 * 
	 * @param shareName
	 * @param userOrGroupName
	 * @param isGroup
	 * @param credentials
	 * @return ApiStatus
	 */
	public ApiStatus deleteShareAccess( String shareName, String userOrGroupName,
		boolean isGroup, Credentials credentials );
}
