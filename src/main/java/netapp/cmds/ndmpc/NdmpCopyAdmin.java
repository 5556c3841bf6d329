/*
 * Runs one copy job from the command line: it checks the arguments' syntax and then their
 * semantics, numbers the run, attaches a debug log and two in-memory buffers to a shared
 * NdmpCopyData, and starts an NdmpCopyThread on it. The main thread then polls and drains both
 * buffers to standard output until the worker is done or an rsh interrupt is seen.
 */
package netapp.cmds.ndmpc;

import netapp.cmds.ndmpc.debuglog.NdmpDebugLogFactory;
import netapp.cmds.ndmpc.ndmpcopy.NdmpCopyData;
import netapp.cmds.ndmpc.ndmpcopy.NdmpCopyThread;
import netapp.cmds.ndmpc.ndmpcopycmd.NdmpCopyCmdArgs;
import netapp.cmds.ndmpc.ndmpcopycmd.NdmpCopyCmdException;
import netapp.cmds.ndmpc.ndmpcopycmd.NdmpCopyCmdParser;
import netapp.cmds.ndmpc.ndmpcopycmd.NdmpCopyCmdSemantics;
import netapp.cmds.ndmpc.ndmpcopycmd.NdmpCopyCmdSyntax;
import netapp.cmds.ndmpc.util.NdmpPseudoStream;
import netapp.util.ONTAP;

public class NdmpCopyAdmin
{
//
// Local members
//
    private static int		ndmpcopyID = 0;
    private static Object	copyMutex = new Object();


    public static void
    main(String[] args)
    {
	NdmpCopyData data = null;
	NdmpPseudoStream	buffer = null;
	NdmpPseudoStream	logbuf = null;
	NdmpCopyThread		nct = null;
	NdmpCopyCmdParser	cmdParser = null;
	NdmpCopyCmdArgs		cmdArgs = null;
	
	try {
	    buffer = new NdmpPseudoStream();
	    logbuf = new NdmpPseudoStream();

	    if (args.length < 1) {
		NdmpCopyCmdSyntax.printUsage();
		return;
	    }
	    cmdParser = new NdmpCopyCmdParser(args);
	    
	    try {
		cmdArgs = NdmpCopyCmdSyntax.checkSyntax(cmdParser);
		// A null result from the syntax check ends the run quietly, without usage text; a thrown
		// NdmpCopyCmdException prints its message and then the usage.
		if (null == cmdArgs)
		    return;
		cmdArgs = NdmpCopyCmdSemantics.checkSemantics(cmdArgs);
	    } catch (NdmpCopyCmdException e) {
		if (null != e)
		    System.out.println(e.getMessage());
		NdmpCopyCmdSyntax.printUsage();
		return;
	    }
	    
	    data = new NdmpCopyData(cmdArgs);
	    
	    synchronized (copyMutex) {
		// Post-increment then modulo keeps numbers in 0..9999: a counter at 9999 hands out 9999,
		// reaches 10000 and folds back to 0 for the next copy.
		data.copyID = ndmpcopyID++;
		ndmpcopyID %= 10000;
	    }
	    
	    data.debugLog = NdmpDebugLogFactory.createDebugLog("/etc/log/",
							       data.copyID,
							       data.cmdArgs.debugLevel,
							       logbuf);
	    data.out = buffer;
	    
	    data.debugLog.println(10,
				  "Starting ndmpcopy operation");
	    System.out.println("Ndmpcopy: Starting copy [ " + data.copyID + " ] ...");
	    
	    nct = new NdmpCopyThread(data);
	    if (null == nct) {
		data.debugLog.println(10,
				      "Error instantiating NdmpCopyThread");
		System.out.println("Ndmpcopy: Could not start");
		data.debugLog.flush();
		return;
	    }
	    
	    while (!ONTAP.checkRshInterrupted()) {
		System.out.flush();
		if (nct.isDone())
		    break;
		Thread.currentThread();
		Thread.yield();
		buffer.printToStream(System.out);
		logbuf.printToStream(System.out);
	    }
	    // After an interrupt the worker may still be running, so killIt is repeated until isDone
	    // is true, and the final drains pick up anything written meanwhile.
	    while (!nct.isDone()) {
		nct.killIt();
	    }
	    buffer.printToStream(System.out);
	    logbuf.printToStream(System.out);
	    data.debugLog.println(10, "Ndmpcopy done");
	    System.out.println("Ndmpcopy: Done");
	    
	} catch (Exception e) {
	    if (null != e && null != e.getMessage())
		data.debugLog.println(10, e,
				      "Unexpected exception. Ndmpcopy aborted");
	    else
		data.debugLog.println(10, "Ndmpcopy aborted");
	    System.out.println("Ndmpcopy: Aborted");
	}
	
	System.out.flush();
	data.debugLog.flush();
    }
}
