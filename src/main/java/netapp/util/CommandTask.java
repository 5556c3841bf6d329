/*
 * Runs one command per instance on its own thread, started from the constructor, and keeps each
 * instance in a shared static list so callers can find it later by its ID string. The thread calls
 * Utilities.doCmd, or doCmdAndCheckReturn when a return string is given, stores the status and
 * marks the task complete, or stopped on any exception or error. abortTask stops a task's thread
 * by ID, and deleteTask removes a task from the list only once it is no longer running.
 */
package netapp.util;

import java.util.Vector;

/**
 * The CommandTask executes the command passed to it on the 
 * remote command line in its own thread, so a caller does not
 * have to wait on one task before doing another.
 */
public class CommandTask implements java.lang.Runnable
{
	private static Vector taskList = new Vector( );
	private static long nextID = 0;

	private long myID;
	private Thread myThread;
	private String myCommand;
	private String myCommandReturnString;
	/**
	 * getStatus reports this status "4" until run stores the command's result.
	 */
	private ApiStatus cmdStatus = new ApiStatus("4", "Command not initiated" );

	private boolean isComplete = false;
	private boolean isStopped = false;
	private Credentials cred;

	public CommandTask (String command, String commandReturnString, Credentials cred) {
		this.cred = cred;
		myCommand = command;
		myCommandReturnString = commandReturnString;
		synchronized (CommandTask.class) {
			// IDs start at 0; the lock on the class gives concurrent constructors distinct IDs.
			myID = nextID ++ ;
		}
		taskList.addElement( this );
		myThread = new Thread( this );
		myThread.start( );
		// This task is already started, so if it has finished by now it is removed too, and
		// getTask will no longer find its ID.
		cleanUpList( ); // remove finished tasks on each addition
	}
	
	private static void cleanUpList() {
		synchronized (taskList) {
			// Walking backward keeps removals from shifting indexes still to be visited.
			for ( int i = taskList.size( ) - 1 ; i >= 0 ; i-- ) {
				if ( !( (CommandTask )taskList.elementAt( i ) ).isRunning( ) ) {
					taskList.removeElementAt( i );
				}
			}
		}
	}
	
	public static CommandTask getTask(String taskid) {
		if ((null==taskid) || (taskid.length()<=0)) 
			return null;
		synchronized (taskList) {
			for ( int i= 0 ; i < taskList.size( ) ; i++ ) {
				CommandTask cmtask = (CommandTask)taskList.elementAt( i );
				if (null!=cmtask) {
					if ( taskid.equalsIgnoreCase(cmtask.getID( ) ) ) {	  
						return cmtask;
					}
				}
			}
		} // end synchronized
		return null;
	}

	public static void abortTask(String taskid) {
		CommandTask tsk = getTask(taskid);
		if (null==tsk) return;
		tsk.abort();
	}
	
	public static ApiStatus deleteTask(String taskid) {
			CommandTask tsk = getTask(taskid);
			if (null==tsk) return new ApiStatus( "0" , "Task: " + taskid + " not found");
			// An unknown ID gets status "0", but a running task is refused with "4".
			if (tsk.isRunning()) return new ApiStatus( "4" , "Task: " + taskid + " is active, abort it before attempting deletion");
			taskList.removeElement(tsk);
			return new ApiStatus("0" , "Task: " + taskid + " deleted");
	}
	
	public String getID( ) {
			return Long.toString( myID );
	}
	
	public ApiStatus getStatus( ) {
			return cmdStatus;
	}
	
	public boolean isRunning( ) {
			return ! ( isComplete || isStopped );
	}
	
	public void abort( ) {
			if ( myThread == null ) return;
			try {
			// The thread dies with ThreadDeath, an Error, so run's Error branch sets isStopped and
			// an error status.
			myThread.stop( );
			} catch (Exception x) {
			} 
	}

	public void run() {
		try{
			if (null==myCommandReturnString) {
				cmdStatus = Utilities.doCmd(myCommand, cred);
			} else {
				cmdStatus = Utilities.doCmdAndCheckReturn(myCommand, myCommandReturnString, cred);
			}
			isComplete = true;
		} catch (Exception e) {
				cmdStatus = new ApiStatus( "4", "Exception: command " + myCommand + " incomplete");
				isStopped = true;
		} catch (Error e) { 
				cmdStatus = new ApiStatus( "4", "Error: Command " + myCommand + " incomplete");
				isStopped = true;
		} 
	}
}
