package netapp.util;

/** 
 * Highest level interface for the CIFS Service
 */
public interface CIFSControl{
	
	/**
	 * In CIFS, start waits for the command, while every shutdown below returns at once with a task
	 * ID.
	 */
	public ApiStatus startCIFS(Credentials cred);
	
	// Asynchronous shutdown:
	// returns a SUCCESS status carrying a task ID
	
	// shutdown without delay
	public ApiStatus shutdownCIFS( Credentials cred ); 
	
	// shutdown with timer
	public ApiStatus shutdownCIFS(int delay, Credentials cred);
	
	// shutdown with timer and an extra flag appended to the command
	public ApiStatus shutdownCIFS( int delay, String debugflag, Credentials cred );

	/** Aborts a previously called CIFSControl function which was specified to run 
	 *  for a certain amount of time (ex:  shutdownCIFS)
	 *  @param TaskId String
	 *  @return ApiStatus 
	 */
	public ApiStatus abortCIFSShutdown( String TaskId); 
}
