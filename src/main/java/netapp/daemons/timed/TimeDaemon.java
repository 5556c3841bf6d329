/*
 * Runs a single time-synchronisation daemon: main_ turns command-line flags into target and option
 * lists, a polling schedule and a random window, then builds the transports and targets and starts
 * one polling thread. Four transport slots are described by parallel static arrays (local port,
 * encoder, destination port), and every created transport gets the same set of clients, this
 * object among them. The upcall method stores trusted replies from the target being queried and
 * wakes the polling thread. That thread waits for boot, then each round queries targets in order,
 * adjusts the clock from the first target that answered, reports silent external targets and
 * sleeps until the next schedule boundary. The static daemon_ holds the one active instance, lock
 * serialises starting, shutdown and printing, and discard stops the thread and closes the
 * transports.
 */
package netapp.daemons.timed;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Serves as both the polling thread's Runnable and a transport client: its upcall is registered on
 * every transport, so replies arrive on transport threads while pollTargets runs on thread_.
 */
public class TimeDaemon implements java.lang.Runnable, 
				   netapp.daemons.sntp.SntpXportClient {

 //Parsing options ...
  protected static final int MODE_NONE = 0;
  /**
   * Parser states for main_: after -target, -option, -sched or -window the next word that does not
   * start with a dash is taken as that flag's value, and the state returns to MODE_NONE.
   */
  protected static final int MODE_TARGET = 1;
  protected static final int MODE_OPTION = 2;
  protected static final int MODE_SCHED = 3;
  protected static final int MODE_SLOP = 4;
  
  /**
   * Slot indices shared by portAddresses_, portEncoders_, destinationPortAddresses_ and xports_;
   * slots 0 and 1 listen on local ports, slots 2 and 3 send to remote ports.
   */
  protected static final int RFC868_SERVER_XPORT = 0;
  protected static final int SNTP_SERVER_XPORT = 1;

  protected static final int RFC868_CLIENT_XPORT = 2;
  protected static final int SNTP_CLIENT_XPORT = 3;
  
  public static final int POLL_TIMES = 3; 
  
  /**
   * Local port to bind for each slot; -1 marks the two client slots, which createTransports builds
   * without a fixed local port.
   */
  protected static final int[] portAddresses_ = {
    37,
    123,
    -1,
    -1,
  };

  /**
   * Encoder for each slot, so slots 0 and 2 speak RFC 868 and slots 1 and 3 speak SNTP.
   */
  protected static netapp.daemons.sntp.SntpEncoder[] portEncoders_ = {
    new netapp.daemons.sntp.JavaRfc868Encoder(),
    new netapp.daemons.sntp.JavaSntpEncoder(),
    new netapp.daemons.sntp.JavaRfc868Encoder(),
    new netapp.daemons.sntp.JavaSntpEncoder(),
  };

  /**
   * Remote port for each slot, read by xportIndexToPort; the server slots hold -1, so only indices
   * 2 and 3 yield a usable port.
   */
  protected static final int[] destinationPortAddresses_ = {
    -1,
    -1,
    37,
    123,
  };

  // Transport clients
  protected static final int XPRTCL_SERVER = 0;
  /**
   * Indices into xportClients_; the debug slot exists only when debugLevel_ is 2, otherwise the
   * array has NUM_XPRTCL - 1 entries.
   */
  protected static final int XPRTCL_CLIENT = 1;
  protected static final int XPRTCL_DEBUG = 2;
  protected static final int NUM_XPRTCL = 3;

  // States of operation
  protected static final int S_UPPER_ILLEGAL = 0;
  /**
   * upperState_ is POLLING only while queryTargetForTime runs, and upcall ignores replies in any
   * other state; DEAD is set at the end of discard so a second discard returns at once.
   */
  protected static final int S_UPPER_NOMINAL = 1;
  protected static final int S_UPPER_POLLING = 2;
  protected static final int S_UPPER_DEAD = 3;
  
  protected static final int S_LOWER_ILLEGAL = 0;
  /**
   * lowerState_ is set to POLLING before each send; upcall moves it to GOT_REPLY when it accepts a
   * reply and to DEAD when the daemon is discarding.
   */
  protected static final int S_LOWER_NOMINAL = 1;
  protected static final int S_LOWER_POLLING = 2;
  protected static final int S_LOWER_GOT_REPLY = 3;
  protected static final int S_LOWER_DEAD = 4;

  // Tracing
  protected static final int TRACE_COARSE = 1;
  /**
   * A trace message is emitted when traceLevel is at least its level, so TRACE_FINE shows every
   * message and level 0 shows none.
   */
  protected static final int TRACE_MEDIUM = 2;
  protected static final int TRACE_FINE = 3;
  
  // Option/target lists 
  protected static final int OPTION_TARGET = 0;
  /**
   * Passed to validateOptions to say whether the list came from -target or from -option.
   */
  protected static final int OPTION_GLOBAL = 1;

  // Timeouts
  protected static final int SERVER_TIMEOUT = 5000; // 5 seconds in millisec

  /**
   * Sizes infoArray_, so at most three replies are kept per target; queryTargetForTime sends up to
   * three times this many queries.
   */
  protected static final int SERVER_RETRIES = 3; 
  
  /**
   * Used both as a join timeout in milliseconds and as the number of yield rounds in the shutdown
   * wait loops.
   */
  protected static final int MAX_WAIT_TO_DIE = 100;

  // Schedules
  protected static final int MIN_SCHEDULE_INTERVAL = 1;	// one minute
  /**
   * Inclusive range, in minutes, accepted by customSchedule for -sched.
   */
  protected static final int MAX_SCHEDULE_INTERVAL = 1440; // one day
  protected static final int MIN_SLOP = 0;
  protected static final int DEFAULT_SCHEDULE_SLOP_MSEC = 0; // min slop interval

  protected static final int DEBUG_SCHEDULE_SLOP_MSEC = 0;
  
  protected static final int[] customIntervals = { // them minutes
    5,
    15,
    30,
  };

  protected static final int[] customSlop = {      // millisecs
    1 * 60 * 1000,
    2 * 60 * 1000,
    5 * 60 * 1000,
  };
  
  protected static final int MSECS_PER_SEC = 1000;
  protected static final int SECS_PER_MIN = 60;
  protected static final int MINS_PER_HOUR = 60;
  protected static final int HOURS_PER_DAY = 24;
  protected static final int MINS_PER_DAY =  HOURS_PER_DAY * MINS_PER_HOUR;

  /**
   * Static, so trace can be called from static code; the last -trace_* flag parsed sets it.
   */
  protected static int traceLevel = 0;

  // Targets and options
  protected java.util.Vector targetVector_ = new java.util.Vector();
  /**
   * Each element is a TimeDaemonOption[] from one -target or -option argument; element 0 of a
   * target array carries the host name.
   */
  protected java.util.Vector optionVector_ = new java.util.Vector();
  
  /**
   * The one active daemon; main_ refuses to start another while it is set, and clears it after
   * shutdown or a failed start.
   */
  protected  static TimeDaemon daemon_;
  
  // Threads
  public Thread thread_;
  /**
   * Static monitor held by main and printOptions, so a shutdown, a start and a printout never run
   * main_ or printOptionsGuts at the same time.
   */
  protected static Integer lock =  new Integer(0);

  // Xports and targets
  protected netapp.daemons.sntp.SntpXport[] xports_;
  protected int[] xportsPorts_; 
  /**
   * Clients added to every transport; slot XPRTCL_CLIENT is this object, so its upcall sees every
   * received message.
   */
  protected netapp.daemons.sntp.SntpXportClient[] xportClients_;
  /**
   * Built by setupTargets in command-line order, holding only the targets that could be created.
   */
  protected TimeDaemonTarget[] targets_;
  /**
   * The target being queried; upcall drops replies whose address and port do not match it.
   */
  protected TimeDaemonTarget activeTarget_;
  /**
   * Send time of the latest query, from the same timer as the receive time in upcall, and paired
   * with each reply in SntpClientInfo.
   */
  protected long activeOriginateTimestamp_;

  /**
   * Milliseconds sendQueryAndWaitForReply waits for a notify after each send.
   */
  protected int serverTimeout_ = SERVER_TIMEOUT;
  
  protected int upperState_ = S_UPPER_NOMINAL;
  protected int lowerState_ = S_LOWER_NOMINAL;
  protected boolean discarding_ = false;
  /**
   * Volatile because discard, on another thread, spins on it until run sets it after pollTargets
   * returns.
   */
  protected volatile boolean threadDone_ = false;
  protected String discardReason_;

  protected boolean verbose_ = false;
  /**
   * 1 for -debug, 2 for -debug_alot; at 2 createTransports also attaches a debug client printing
   * to System.out.
   */
  protected static int debugLevel_ = 0;

  // Schedule
  protected int schedule_;
  /**
   * schedule_ is in minutes between polls (default 60); scheduleSlopMsec_ is the random jitter
   * bound in milliseconds, filled from -window seconds times 1000.
   */
  protected long scheduleSlopMsec_; // millisec
  protected java.util.Random random_;

  /**
   * Replies for the current target; infoArrayIndex_ is the index of the last filled slot, -1 when
   * none is stored.
   */
  protected netapp.daemons.sntp.SntpClientInfo[] infoArray_;
  protected int infoArrayIndex_;

  // Number of replies received from non-external targets
  protected int clusterReplies_;

  // Main
  public static void main(String[] args) {
    // Holding lock for the whole of main_ means a -shutdown issued from another caller waits until
    // daemon_ has been fully assigned or cleared.
    synchronized(lock) {
      // Conjure up a thread, create an appropriate TimeDaemon
      // instance, and launch it.  Then exit as fast as we can.  There
      // is a race with shutdown here, so we impose a critical region.
      main_(args, new TimeDaemonFactory());
    }
  }


  /**
   * Parses args, handles -shutdown and settings on their own, refuses a second daemon, then
   * configures and launches a new one; every error path prints usage and returns without starting
   * anything.
   */
  public static void main_(String[] args, TimeDaemonFactory factory) {
    int option;

    if (args.length == 0) {
      usage(System.err);
      return;
    } else {
      // Joins all arguments with trailing spaces only for the coarse trace line.
      String targs = "";
      int i;
      
      for (i = 0; i < args.length; i++)
	targs = targs + args[i] + " ";
      trace(TRACE_COARSE,
	    "args: " + targs);
    }

    // -shutdown counts only as the sole argument; it discards the running daemon and clears
    // daemon_ so a later call can start a new one.
    if ((args.length == 1) && 
	(args[0].equals("-shutdown"))) {

      if (daemon_ == null) {
	trace(TRACE_COARSE,  "shutdown: null daemon");
	return;
      } else {
	daemon_.discard("Operator requested shutdown");
	daemon_ = null;
	return;
      }
    } else if ((args.length == 1) && 
	       (args[0].equals("settings"))) {
      if (daemon_ != null) {
	daemon_.printSettings();
      } else {
	System.err.println("ERROR: A time daemon is not active");
      }
      return;
    } else if (daemon_ != null) {
      System.err.println("ERROR: A time daemon is already active");
      return;
    }
    
    trace(TRACE_MEDIUM, "main: creating new timedaemon");
    // The factory chooses the instance; its constructor runs before parsing, so debugLevel_ set by
    // -debug below is not reset by it.
    TimeDaemon d =  factory.newDaemon();
    int argState = MODE_NONE;
    
    // Flags without values are refused while a value is pending, so "-sched -verbose" fails on
    // -verbose, while "-target h1" consumes h1 as the target.
    for (option = 0; option < args.length; option++) {
      if (args[option].equals("-target")) {
	argState = MODE_TARGET;
      } else if (args[option].equals("-option")) {
	argState = MODE_OPTION;
      } else if (args[option].equals("-verbose")) {
	if (argState != MODE_NONE) {
	  usage(System.err, args[option]);
	  return;
	}
	d.verbose_ = true;
      } else if (args[option].equals("-debug")) {
	if (argState != MODE_NONE) {
	  usage(System.err, args[option]);
	  return;
	}
	debugLevel_ = 1;
      } else if (args[option].equals("-debug_alot")) {
	if (argState != MODE_NONE) {
	  usage(System.err, args[option]);
	  return;
	}
	debugLevel_ = 2;
      } else if (args[option].equals("-trace_coarse")) {
	if (argState != MODE_NONE) {
	  usage(System.err, args[option]);
	  return;
	}
	setTraceLevel(TRACE_COARSE);
      } else if (args[option].equals("-trace_medium")) {
	if (argState != MODE_NONE) {
	  usage(System.err, args[option]);
	  return;
	}
	setTraceLevel(TRACE_MEDIUM);
      } else if (args[option].equals("-trace_fine")) {
	if (argState != MODE_NONE) {
	  usage(System.err, args[option]);
	  return;
	}
	setTraceLevel(TRACE_FINE);
      } else if (args[option].equals("-sched")) {
	if (argState != MODE_NONE) {
	  usage(System.err, args[option]);
	  return;
	}
	argState = MODE_SCHED;
      } else if (args[option].equals("-window")) {
	if (argState != MODE_NONE) {
	  usage(System.err, args[option]);
	  return;
	}
	argState = MODE_SLOP;
      } else if (args[option].charAt(0) == '-') {
	usage(System.err, args[option]);
	return;
      } else if (argState == MODE_NONE) {
	usage(System.err);
	return;
      } else {
	int result;
	
	switch (argState) {
	case MODE_NONE:
	  usage(System.err);
	  return;
	case MODE_TARGET:
	  if (!d.scanTarget(args[option])) {
	    usage(System.err, args[option]);
	    return;
	  }
	  argState = MODE_NONE;
	  break;
	case MODE_OPTION:
	  if (!d.scanOption(args[option])) {
	    usage(System.err, args[option]);
	    return;
	  }
	  argState = MODE_NONE;
	  break;
	// A bad or out-of-range schedule falls back to hourly (60 minutes) instead of aborting.
	case MODE_SCHED:
	  result = customSchedule(args[option]);
	  if (result < 0) {
	    System.err.println("ERROR: time daemon: bad custom schedule, defaulting to hourly");
	    d.schedule_ = hour_to_min(1);
	  } else {
	    d.schedule_ = result;
	  }
	  argState = MODE_NONE;
	  
	  break;
	// The value is seconds; "-window 30" gives scheduleSlopMsec_ = 30000, and a bad value gives 0,
	// which disables jitter.
	case MODE_SLOP:
	  result = parseSlop(args[option]);
	  if (result < 0) {
	    System.err.println("ERROR: time daemon: bad slop  defaulting to 0");
	    result =  DEFAULT_SCHEDULE_SLOP_MSEC;
	  }
	  d.scheduleSlopMsec_ = result * 1000;
	  argState = MODE_NONE;
	}
      }
    }
    
    // A flag left waiting for its value at the end, such as a final "-target", is rejected.
    if (argState != MODE_NONE) {
      usage(System.err, args[args.length - 1]);
      return;
    }

    
    trace(TRACE_MEDIUM, "*** starting daemon ");
    // Assigned before createTransports so that failure paths can call discard on it and then clear
    // it.
    daemon_ = d;
    
    if (!daemon_.createTransports()) {
      daemon_.discard("createTransports");
      daemon_ = null;
      trace(TRACE_FINE,  "*** Unable to create transports");
      return;
    }

    try {
      // The thread is named by myName and runs this object's run method.
      daemon_.thread_ = new Thread(daemon_, daemon_.myName());
      trace(TRACE_FINE,
	    "starting TimeDaemon thread " + daemon_.thread_.toString());
      daemon_.thread_.start();
    } catch (java.lang.IllegalThreadStateException e) {
      trace(TRACE_FINE, 
	    " *** Unable to launch thread: " + e.toString());
      daemon_.discard(e.toString());
      daemon_ = null;
    } catch (Exception e) {
      trace(TRACE_FINE, 
	    "Unknown error while launching thread: " + e.toString());
      daemon_.discard(e.toString());
      daemon_ = null;
    } 
    trace(TRACE_FINE,  "*** done starting daemon");
  }

  /**
   * Public entry for printing the active daemon's settings, serialised with main by lock.
   */
  public static void printOptions(String[] options) {
    synchronized(lock) {
      printOptionsGuts(options);
    }
  }
  
  private static void printOptionsGuts(String[] options) {
    /* Print options of the active timed daemon, if there exists one */
    if (daemon_ == null) {
      System.out.println("timed not on");
      return;
    }

    // No argument prints servers, protocol and schedule; exactly one keyword prints that section;
    // anything else prints the usage line.
    if (options.length == 0) {
      daemon_.printServers();
      daemon_.printProto();
      daemon_.printSched();
    } else if (options.length != 1) {
      daemon_.printOptionsUsage();
    } else if (options[0].equals("servers")) {
      daemon_.printServers();
    } else if (options[0].equals("proto")) {
      daemon_.printProto();
    } else if (options[0].equals("sched")) {
      daemon_.printSched();
    } else {
      daemon_.printOptionsUsage();
    }
  }


  /**
   * Resets the static debugLevel_ and sets an hourly schedule with no slop; the clock-seeded
   * Random supplies the jitter in getNextTimeout.
   */
  public TimeDaemon() {
    debugLevel_ = 0;
    schedule_ = hour_to_min(1);	// default
    scheduleSlopMsec_ = DEFAULT_SCHEDULE_SLOP_MSEC;
    random_ = new java.util.Random(System.currentTimeMillis());
  }

  /**
   * Returns false if a transport or client registration fails. Targets are set up only after
   * xports_ is filled, because each target is bound to the transport in its slot.
   */
  public boolean createTransports() {
    int num;
    int xport;
    
    num = portAddresses_.length;
    xports_ = new netapp.daemons.sntp.SntpXport[num];

    for (xport = 0; xport < num; xport++) {
      try {
	if (portAddresses_[xport] != -1) {
	  if (netapp.util.ONTAP.isCf()) {
	    xports_[xport] = new netapp.daemons.sntp.InetSntpXport(portEncoders_[xport],
								  portAddresses_[xport],
								  "127.0.0.1");
	  }
	} else { 
	  // Special port encoders -- we know where we are sending
	  // but we don't know what port we want to recv replies to
	  if (destinationPortAddresses_[xport] == 123) {
	    // The SNTP client slot is built with 123 as an extra argument, the RFC 868 client slot
	    // with only its encoder.
	    xports_[xport] = new netapp.daemons.sntp.InetSntpXport(portEncoders_[xport],
								   123);
								   
	  } else {
	    xports_[xport] = new netapp.daemons.sntp.InetSntpXport(portEncoders_[xport]);
	  }
	}
	// Null checks are needed because server slots may not exist.
	if (xports_[xport] != null) {
	  xports_[xport].setDebugLevel(debugLevel_);
	}
      } catch (netapp.daemons.sntp.SntpXportException e) {
	int closeport;
	// Discard transports created already // Discard backwards
	for (closeport = xport -1; closeport >= 0; closeport--) {
	  if (xports_[closeport] != null)
	    xports_[closeport].discard();
	  xports_[closeport] = null;
	}

	netapp.daemons.timed.TimeDaemonEMS.portInitException(e.toString());
	return false;
      }
    }
    // Only -debug_alot adds the debug client; -debug alone keeps two clients.
    if (debugLevel_ == 2) {
      xportClients_ = new netapp.daemons.sntp.SntpXportClient[NUM_XPRTCL];
      xportClients_[XPRTCL_SERVER] = new netapp.daemons.sntp.ServerXportClient();
      xportClients_[XPRTCL_CLIENT] = this;
      xportClients_[XPRTCL_DEBUG] = new netapp.daemons.sntp.DebugXportClient(System.out);
    } else {
      xportClients_ = new netapp.daemons.sntp.SntpXportClient[NUM_XPRTCL - 1];
      xportClients_[XPRTCL_SERVER] = new netapp.daemons.sntp.ServerXportClient();
      xportClients_[XPRTCL_CLIENT] = this;
    }
    
    setupTargets();
    try {
      int serv;
      int total;
      int clients;
      
      total = xports_.length;
      // Every existing transport gets every client, so this object receives upcalls from all of
      // them.
      for (xport = 0; xport < total; xport++) {
	clients = xportClients_.length;
	for (serv = 0; serv < clients; serv++) {
	  if (xports_[xport] != null) {
	    xports_[xport].addClient(xportClients_[serv]);
	  }
	}
      }
    } catch (netapp.daemons.sntp.SntpXportException e) {
      netapp.daemons.timed.TimeDaemonEMS.clientInitException(e.toString());
      return false;
    }

    // Now spawn a thread for each xport
    startTransports();
    return true;
  }

   // Spawn a thread for each xport
  public void startTransports() {
    int index;
    for (index = 0; index < xports_.length; index++) {
      trace(TRACE_FINE, "starting thread, xport[" + index + "]");
      // Null slots, such as server slots off a Cf system, are skipped.
      if (xports_[index] != null)
	xports_[index].startThread();
    }
  }

  public void run() {
    trace(TRACE_FINE, "Called run " + thread_);

    // Polling does not start until boot has finished; threadDone_ is set after pollTargets returns
    // so discard's wait loop can end.
    netapp.util.ONTAP.waitForBoot();
    // Daemon routine comes now
       pollTargets();
      threadDone_ = true;
    trace(TRACE_FINE, "End of run " + thread_);
  }

  
  public void discard() {
    discard("Unspecified reason");
  }

  /**
   * Ordering matters: discarding_ is set before the interrupt so the woken thread sees it; the
   * thread gets up to 100 ms to exit; then the transports are closed, and threadDone_ is polled
   * for up to 100 yield rounds.
   */
  public void discard(String reason) {
    
    trace(TRACE_FINE, "### In main:discard(" + reason + ")\n" +
	  "daemon_:" + (daemon_ == null? "null":"non-null") + "\n" +
	  "thread_ " + thread_);

    // Makes discard idempotent: once DEAD, later calls do nothing.
    if (upperState_ == S_UPPER_DEAD) {
      trace(TRACE_FINE, "we're already dead!");
      return;
    }

    discardReason_ = reason;
    discarding_ = true;
    trace(TRACE_FINE, "Set discarding_ to true");

    // make sure the thread exits quickly, if running
    // poke the thread if it's running
    if (thread_ != null) {
      trace(TRACE_FINE, "calling thread_.interrupt");
      thread_.interrupt();
      try {
	thread_.join(MAX_WAIT_TO_DIE);
      } catch (InterruptedException e) {}
    }
    
    // Now shut down transport subsystem, we don't need it anymore
    // We need to wait for threads to be dead ...
    trace(TRACE_FINE, "calling tearDownTransports");
    tearDownTransports();

    // thread_ is cleared before waiting, so print reports the thread as inactive from here on.
    if (thread_ != null) {
      // Wait a bounded number of rounds for the daemon thread to finish
      Thread t;
      int deadMan;
      trace(TRACE_FINE, "deleting thread " + thread_.toString());
      try {
	t = thread_;
	thread_ = null;
	
	Thread current = Thread.currentThread();
	deadMan = MAX_WAIT_TO_DIE;
	t.interrupt();
	// Each round yields and re-interrupts; with deadMan at 100 the loop runs at most 100 times,
	// and deadMan ends at -1 when it gives up.
	while (!threadDone_ && (deadMan-- > 0)) {
	  try {
	    Thread.yield();
	  } catch (Exception e) {}
	  t.interrupt();
	}
	trace(TRACE_FINE, "after threadDone_ poll; threadDone " +
	      threadDone_ +
	      "deadMan " + deadMan);
      } catch (Exception e) {
	trace(TRACE_FINE, "got except when interrupting thread");
      }
    }
    upperState_ = S_UPPER_DEAD;
    trace(TRACE_MEDIUM, "end of discard");
  }
  
  // Clean up the networking transports
  public void tearDownTransports() {
    int xport, total;
    
    trace(TRACE_MEDIUM, "in tearDownTransports()" );
    // Each slot is nulled before its transport is closed, so a repeated teardown skips it; an
    // exception on one transport is printed and the loop moves on to the next.
    total = xports_.length;
    
    for (xport = 0; xport < total; xport++) {
      trace(TRACE_FINE, "xports_[ " + xport + "]: " + xports_[xport]);
      
      try {
	netapp.daemons.sntp.SntpXport toClose;
	
	toClose = xports_[xport];
	
	xports_[xport] = null;
	
	if (toClose == null) 
	  continue;

	trace(TRACE_FINE, "calling resetClient");

	toClose.resetClient();

	trace(TRACE_FINE, "calling discard");

	int deadMan = MAX_WAIT_TO_DIE;
	Thread current = Thread.currentThread();
	toClose.discard();

	// discard is re-issued until done() reports true or 100 yield rounds have passed.
	while ((!toClose.done()) && (deadMan-- > 0)) {
	  try {
	    Thread.yield();
	  } catch (Exception e) {}
	  toClose.discard();
	}
	trace(TRACE_FINE, "after xport.done: xport[" + xport + "] " +  
	      	"xport.done() " +
	      	toClose.done() +
		" deadMan " +
		deadMan);
      } catch (netapp.daemons.sntp.SntpXportException e) {
	System.out.println("closing transports: caught " + 
			   " exception in discard: " + e.toString());
      }
    }

    trace(TRACE_MEDIUM, "end of tearDownTransports()" );
  }
  
  // This routine is called when a timestamp is received from a transport
  // It is the responsibility of this routine to put the
  // timestamp in the right place by figuring out what client
  // and then do the necessary conversions and storing in a
  // data structure (yet to be decided).  When processing is
  // done, the polling thread is notified.
  public void upcall(netapp.daemons.sntp.SntpXport xport, 
		     java.net.InetAddress addr,
		     int port, 
		     netapp.daemons.sntp.SntpMessage message) {
    long recvNanos;
    

    // During shutdown every message wakes the poller, so a wait in sendQueryAndWaitForReply ends
    // early.
    if (discarding_) {
      lowerState_ = S_LOWER_DEAD;
      synchronized(this) {
	notify();
      }
      trace(TRACE_FINE, "in upcall; called notify");
      return;
    }

    // Only mode 4 messages count as replies; anything else returns without notify, and the poller
    // keeps waiting until its timeout.
    if (message.mode != 4) {
      // we expect only {replies to our requests, server session input, ...}
      trace(TRACE_FINE, "in upcall; return w/o notify");
      return;
    }
    
    if (upperState_ != S_UPPER_POLLING) {
      trace(TRACE_FINE, "in upcall; return w/o notify, upperState_ " +
	    upperState_);
      return;
    }
    // Replies from any address or port other than the active target's are ignored.
    if (!activeTarget_.match(addr, port)) {
      return;
    }

    // Counted before the trust check, so untrusted replies from cluster targets are included.
    if (! activeTarget_.isExternal()) {
      clusterReplies_++;
    }

    // Untrusted replies are dropped without a notify, so that query waits out the full timeout.
    if (!timeTrusted(message)) {
      trace(TRACE_FINE, "in upcall; return w/o notify");
      return;
    }

    // When the index is already past the end, the poller is woken without storing anything.
    if (infoArrayIndex_ >= infoArray_.length) {
      trace(TRACE_FINE, "in upcall; index at end");
      if (lowerState_ != S_LOWER_GOT_REPLY) {
	trace(TRACE_COARSE, "reply array full but lowerState_ is " +
	      lowerState_ + "(upperState_ " +
	      upperState_);
      }
      lowerState_ = S_LOWER_GOT_REPLY;
      synchronized(this) {
	notify();
      }
      return;
    }
    
    // Receive time taken from the same timer as activeOriginateTimestamp_, so the two can be
    // compared.
    recvNanos = netapp.util.HiResTimer.currentTimeMicros();
    
    netapp.daemons.sntp.SntpClientInfo info;

    info = new  netapp.daemons.sntp.SntpClientInfo(message,
						   activeOriginateTimestamp_,
						   recvNanos);
    try {  
      // Prepare for the next one, if there is one
      int ii = infoArrayIndex_ + 1;
      infoArray_[ii] = info;
      infoArrayIndex_ = ii;
    } catch (Exception e) { }
    
    // Marking GOT_REPLY before notify lets pollTargets tell an answered last query from a
    // timed-out one.
    lowerState_ = S_LOWER_GOT_REPLY;
    synchronized(this) {
      notify();
    }
    trace(TRACE_MEDIUM, "in upcall; called notify at end");
  }

  /**
   * A leap indicator of 3 (both bits set) means the server's clock is unsynchronised in SNTP, so
   * such replies are rejected.
   */
  protected boolean timeTrusted(netapp.daemons.sntp.SntpMessage yup) {
    return (yup.leapIndicator != 0x3);
  }

  /**
   * Turns each -target option list into a TimeDaemonTarget on the matching client transport.
   * Failures are reported through TimeDaemonEMS and skipped without advancing index. The array is
   * trimmed at the end: with three targets and the middle one failing, targets_ ends with two
   * entries in their original order.
   */
  protected void setupTargets() {
    java.util.Enumeration list;
    
    targets_ = new TimeDaemonTarget[targetVector_.size()];
    list = targetVector_.elements();
    int index = 0;
    
    while (list.hasMoreElements()) {
      TimeDaemonOption[] options;
      int xportIndex;
      int port;
      boolean fail;
      
      fail = false;
      options = (TimeDaemonOption[]) (list.nextElement());

      // Code to figure out which transport to use
      if ((xportIndex = optionToXportIndex(options)) == -1) {
	fail = true;
	netapp.daemons.timed.TimeDaemonEMS.illegalTransportOption(options[0].name);
	continue;
      }

      if ((port = xportIndexToPort(xportIndex)) == -1) {
	fail = true;
	netapp.daemons.timed.TimeDaemonEMS.illegalPortOption(options[0].name);
	continue;
      }

      try {
	targets_[index] = optionToTarget(xports_[xportIndex], 
					 options[0].name, 
					 port, 
					 options);
      } catch (netapp.daemons.sntp.SntpXportException e) {
	fail = true;
	netapp.daemons.timed.TimeDaemonEMS.setupError(options[0].name, e.toString());
      } catch (Exception e) {
	fail = true;
	netapp.daemons.timed.TimeDaemonEMS.unknownSetupError(options[0].name, e.toString());
      }
      if (fail) continue;
      index++;
    }
    if (index < targets_.length) {
      TimeDaemonTarget[] trimmed = new TimeDaemonTarget[index];
      System.arraycopy(targets_, 0, trimmed, 0, index);
      targets_ = trimmed;
    }
  }

    protected void setupDaemon() {
  }

  // Thread main entry point ... 
  protected void pollTargets() {
    // Each round walks targets_ in order, gives each a fresh reply array and stops at the first
    // target whose query stored at least one reply; targets with none are skipped. The round then
    // adjusts the clock, reports silence and sleeps.
    do { // This thread keeps running until the daemon is discarded
      int xportIndex;
      boolean synched;
      int total;
      int externals;
      boolean haveExternalReply;
      
      if (discarding_ == true) {
	trace(TRACE_MEDIUM,
	      "Shutdown hd pollTargets, reason: " +
	      discardReason_ + "\n" +
	      "thread: " + thread_ + " discarding_ " +
	      discarding_);
	upperState_ = S_UPPER_NOMINAL;
	return;
      }
      externals = 0;
      haveExternalReply = false;
      total = targets_.length;
      synched = false;
      
      for (xportIndex = 0; xportIndex < total; xportIndex++) {
	upperState_ = S_UPPER_NOMINAL;
	// Reset per target so replies never carry over from one host to the next.
	infoArrayIndex_ = -1;
	infoArray_ = 
	  new netapp.daemons.sntp.SntpClientInfo[SERVER_RETRIES];
	
	activeTarget_ = targets_[xportIndex];
	trace(TRACE_MEDIUM, "Querying target " +
	      activeTarget_.name() +
	      " isExternal " + activeTarget_.isExternal());
	if (activeTarget_.isExternal()) {
	  externals++;
	}
	
	queryTargetForTime();
	if (discarding_) break;
	
	// OK, we've got results in the array infoArray_,
	// Let's take our best shot.
	if (infoArrayIndex_ == -1) {
	  continue; // next host
	}

	// POLLING here means the last query got no accepted reply; every reply stored for this target
	// is then dropped, and the loop still breaks, so no later target is tried in this round.
	if (lowerState_ == S_LOWER_POLLING) {
	  // Late replies ...
	  // either we brute force SntpClient.synchronize
	  // on them, merge late replies with good ones, or 
	  // we declare bankruptcy by  setting infoArrayIndex_ to -1
	  // Let's go for plan BK 
	  infoArrayIndex_ = -1;
	  trace(TRACE_MEDIUM,
		"late replies infoArrayIndex_ " + infoArrayIndex_);
	} else if (lowerState_ != S_LOWER_GOT_REPLY) {
	  netapp.daemons.timed.TimeDaemonEMS.badInfoState(infoArrayIndex_, lowerState_);
	}
	// Set even when the late-reply branch above cleared the replies, which suppresses the
	// not-responding report below.
	if (activeTarget_.isExternal()) {
	  trace(TRACE_MEDIUM,
		"have an external reply, infoArrayIndex_ " +
		infoArrayIndex_);
	  haveExternalReply = true;
	}
	break;
      }
      // Back to NOMINAL so upcalls arriving between rounds are ignored.
      upperState_ = S_UPPER_NOMINAL;
      
      if (discarding_) {
	trace(TRACE_MEDIUM,
	      "Shutdown after synch, reason: " +
	      discardReason_ + "\n" +
	      "thread: " + thread_ + " discarding_ " +
	      discarding_);
	return;
      }
      
      if (infoArrayIndex_ != -1) {
	trace(TRACE_MEDIUM,
	      "received " + infoArrayIndex_ +
	      "replies, adjusting time");
	// Clock adjustment uses all stored replies, the active target's address and port, and the
	// verbose and debug settings.
	netapp.daemons.sntp.SntpClient.adjTime(infoArray_, 
					       activeTarget_.addr(), 
					       activeTarget_.getAddr(), 
					       activeTarget_.getPort(),
					       System.out, verbose_,
					       debugLevel_);
	synched = true;
      }
      
      trace(TRACE_MEDIUM,
	    "haveExternalReply " +  haveExternalReply +
	    " numExternalTargets " + externals);
      
      
      // externals counts only external targets tried before the loop stopped. With none, and no
      // successful sync, the clock falls back to the RTC via syncToRtcIfCfSlave; one or more
      // silent externals raise a singular or plural event naming them.
      if (!haveExternalReply) {
	switch (externals) {
	case 0:
	  if (!synched) {
	    netapp.util.ONTAP.syncToRtcIfCfSlave();
	  }
	  break;
	case 1:
	  netapp.daemons.timed.TimeDaemonEMS.targetNotResponding(externalTargetsString());
	  break;
	default:
	  netapp.daemons.timed.TimeDaemonEMS.targetsNotResponding(externalTargetsString());
	  break;
	}
      }
      sleepPendingNextUpdate();
    } while (!discarding_);
  }

  private void queryTargetForTime() {
    int queryRetries;
    
    trace(TRACE_FINE, "queryTargetForTime()");
    upperState_ = S_UPPER_POLLING;
    // Up to SERVER_RETRIES * 3 = 9 sends, stopping early on shutdown or once infoArrayIndex_
    // reaches 2, i.e. three replies stored; at 5000 ms per wait a silent target costs about 45
    // seconds.
    for (queryRetries = 0; queryRetries < SERVER_RETRIES*3; queryRetries++) {
      if (discarding_) {
	trace(TRACE_MEDIUM, 
	      "exiting due to discarding_ in queryTargetForTime");
	return;
      }
      if (infoArrayIndex_ >= infoArray_.length-1) {
	// We got enough replies and we're done!
	trace(TRACE_MEDIUM, 
	      "exiting due to rcvd enought response in queryTargetForTime");
	return;
      }
      sendQueryAndWaitForReply();
    }
    trace(TRACE_FINE, "end of queryTargetForTime()" );
  }

   private void sendQueryAndWaitForReply() {
     netapp.daemons.sntp.SntpMessage query =  new netapp.daemons.sntp.SntpMessage();

     // The originate time is recorded before sending so upcall can pair any reply with it; the
     // transmit timestamp is set to the same value.
     activeOriginateTimestamp_ =  netapp.util.HiResTimer.currentTimeMicros();
     query.originateTimestamp =  netapp.daemons.sntp.SntpDate.convertToTimestamp(activeOriginateTimestamp_); 
     query.transmitTimestamp = query.originateTimestamp;
     try {
       // Set before send so a fast reply's GOT_REPLY is not overwritten afterwards.
       lowerState_ = S_LOWER_POLLING;
       activeTarget_.send(query);
       trace(TRACE_FINE, "before wait");
       synchronized(this) { 
         try {
           // Returns on a notify from upcall, an interrupt, or after serverTimeout_ milliseconds.
           wait(serverTimeout_);
         } catch (InterruptedException e) {
           // Interpret Interrupts as notifies;
         }
       }
       trace(TRACE_FINE, "after wait");
     } catch (netapp.daemons.sntp.SntpXportException e) {
       netapp.daemons.timed.TimeDaemonEMS.cannotConnect(activeTarget_.addr());
       return;
     } catch (netapp.daemons.sntp.SntpEncoderException e) {
       netapp.daemons.timed.TimeDaemonEMS.encodingException(activeTarget_.name(),
                                                            e.toString());
       return;
     } catch (netapp.daemons.timed.TimedIgnoreHostException e) {
       return;
     } catch (Exception e) {
       netapp.daemons.timed.TimeDaemonEMS.unknownException(activeTarget_.name(),
                                                           e.toString());
       return;
     }
     trace(TRACE_MEDIUM, "after waiting for reply" +
          	 " lowerState_ " + lowerState_ +
		 " upperState_ " + upperState_);
   }


  private void sleepPendingNextUpdate() {
    long ms, start;

    // On an interrupt that is not a shutdown, the elapsed time is subtracted and the rest is
    // slept: 60000 ms interrupted after 20000 ms sleeps about 40000 ms more. A zero or negative
    // timeout skips sleeping.
    ms = getNextTimeout();
    while (ms > 0 && !discarding_) {
      start = System.currentTimeMillis();
      try {
	Thread.sleep(ms);
	ms = 0;
      } catch (InterruptedException e) {
        // An interrupt during shutdown returns at once, logging the shutdown reason when verbose.
        if (upperState_ == S_UPPER_DEAD || discarding_) {
          if (this.verbose_) {
            netapp.daemons.timed.TimeDaemonEMS.shutdownReason(discardReason_);
          }
          return;
        }
	trace(TRACE_MEDIUM,
	      "sleepPendingNextUpdate: exception: " +
	      e.toString() + " thread " +
	      thread_);
	ms -= (System.currentTimeMillis() - start);
      }
    }
  }

  /**
   * Joins the addresses of external targets for the not-responding events; more than two use ", "
   * and "and " goes before an entry at the last index of targets_. External targets a, b, c at
   * indices 0 to 2 give "a, b, and c"; a and b at indices 0 and 1 of two targets give "a and b".
   */
  private String externalTargetsString() {
    int index;
    int length;
    int numExternals;
    String result = "";
    boolean first;
    
    length = targets_.length;
    first = true;
    numExternals = 0;

    for (index = 0; index < length; index++) {
      if (targets_[index].isExternal()) {
    	numExternals++;
      }
    }
    for (index = 0; index < length; index++) {
      TimeDaemonTarget curTarget;
      
      curTarget = targets_[index];
      if (curTarget.isExternal()) {
    	if (first) {
	  result = curTarget.addr();
	  first = false;
	} else {
	  if (numExternals > 2) {
    	    result += ", ";
	  } else {
	    result += " ";
	  }
	  if (index == length - 1 && index > 0) {
	    result += "and ";
	  }
	  result += curTarget.addr();
	}
      }
    }

    return result;
  }
  
  /**
   * Parses one -target value and appends its option array to targetVector_; returns false on a
   * parse failure or an empty or rejected list.
   */
  protected boolean scanTarget(String target) {
     TimeDaemonOption[] options;
    
    if ((options = stringToOption(target)) == null)
      return false;
    if (options.length == 0)
      return false;
    if (!validateOptions(OPTION_TARGET, options))
      return false;
    targetVector_.addElement(options);
    return true;
  }

  /**
   * Same as scanTarget, but for -option values, which go into optionVector_.
   */
  protected boolean scanOption(String option) {
    TimeDaemonOption[] options;
   
    if ((options = stringToOption(option))  == null)
      return false;
    if (options.length == 0)
      return false;
    if (!validateOptions(OPTION_GLOBAL, options))
      return false;
    optionVector_.addElement(options);
    return true;
  }

  /**
   * Splits on commas, then splits each part on one '='. For "host,sntp,timeout=5" it yields names
   * host, sntp and timeout, with value 5 on the last. Returns null for an empty field between
   * commas or at the start, more than one '=', or a part ending in '='.
   */
  protected TimeDaemonOption[] stringToOption(String s) {
    int result;
    int previous = 0;
    int count;
    int slength = s.length();
    java.util.Vector options =  new java.util.Vector();
    
    while ((result = s.indexOf(',', previous)) != -1) {
      if (previous == result)
	return null;
      options.addElement(s.substring(previous, result));
      previous = result + 1;
    }
    // No commas means the whole string is the single option; otherwise the text after the last
    // comma is added as the final part.
    if ((count = options.size()) == 0) {
      options.addElement(s);
      count = 1;
    } else {
      options.addElement(s.substring(previous, slength));
      count++;
    }
    TimeDaemonOption[] result_options = new  TimeDaemonOption[count];
    java.util.Enumeration option_strings = options.elements();
    int cur = 0;
    
    while (option_strings.hasMoreElements()) {
      TimeDaemonOption cur_option =  new TimeDaemonOption();
      int myIndex, lastIndex, length;
      String curString;
      
      curString = (String) option_strings.nextElement();
      myIndex = curString.indexOf('=');
      lastIndex = curString.lastIndexOf('=');
      length = curString.length();
      
      if (myIndex != lastIndex) {  //Bad syntax
	return null;
      } else if (myIndex == -1) { // unpartitioned value
	cur_option.name = curString;
      } else if (myIndex == length - 1) { // ends in equal sign
	return null;
      } else {
	cur_option.name = curString.substring(0, myIndex);
	cur_option.value = curString.substring(myIndex + 1, length);
      }
      
      result_options[cur] = cur_option;
      cur++;
    }
    return result_options;
  }

  
  /**
   * lookupOption skips element 0, so the host name never picks the transport. "rfc868" wins over
   * "sntp", giving slot 2, port 37; with neither, an error is printed and SNTP slot 3 is used.
   */
  protected int optionToXportIndex(TimeDaemonOption[] options) {
    // xports_[0]  -- rfc 868 server
    // xports_[1]  -- sntp server 
    // xports_[2]  -- rfc 868 client
    // xports_[3]  -- sntp client 
    if (lookupOption(options, "rfc868") != null) {
      return 2;
    } else if (lookupOption(options, "sntp") != null) {
      return  3;
    }
    
    System.err.println("timed internal error: no transport specified");
    return  3;
  }

  /**
   * Public factory for targets, called by setupTargets with the transport for the target's slot.
   */
  public  TimeDaemonTarget optionToTarget(netapp.daemons.sntp.SntpXport xport,
					     String  name, 
					     int port, 
					     TimeDaemonOption options[])
    throws netapp.daemons.sntp.SntpXportException {
    return new  TimeDaemonTarget(xport, name, port, options);
  }


  /**
   * Returns -1 for indices outside the array; inside it, server slots also give -1 from
   * destinationPortAddresses_.
   */
  protected int xportIndexToPort(int xportIndex){
    int length;

    length  = destinationPortAddresses_.length;
    if ((xportIndex < 0) || (xportIndex >= length)) {
      return -1;
    }
    return destinationPortAddresses_[xportIndex];
  }

  /**
   * Maps the two well-known port numbers to display names; any other number gives "unknown".
   */
  protected String portNumToName(int portNum) {
    switch(portNum) {
    case 37:
      return "rdate (rfc868)";
    case 123:
      return "sntp";
    default:
      return "unknown";
    }
  }
  
  /**
   * Linear, case-sensitive search from index 1, returning the first match or null.
   */
  public static TimeDaemonOption lookupOption(TimeDaemonOption[] options, String name) {
    int length;
    int index;
    
    length = options.length;
    for (index = 1; index < length; index++) {
      if (options[index].name.equals(name)) {
	return options[index];
      }
    }
    return null;
  }

  /**
   * Accepts every list, so scanTarget and scanOption fail only on parse errors.
   */
  protected boolean validateOptions(int OPTION, TimeDaemonOption[] options) {
    return true;
  }

  // Time manipulation
  protected static String secToHourMinSec(long seconds) {
    // Truncates each unit: 3725 gives "1h 2m 5s".
    long hours = seconds / 3600;
    long minutes = (seconds % 3600) / 60;
    long sec = (seconds % 60);
    
    return hours + "h " + minutes + "m " +  sec + "s";
  }

  protected static String msecToHourMinSec(long msec) {
    long seconds, guts;

    // 3725042 gives "1h 2m 5s 42 ms".
    seconds = msec / 1000;
    guts = msec % 1000;
    return secToHourMinSec(seconds) + " " +  guts + " ms";
  }

  
  // Scheduling 
  protected long getNextTimeout() {
    
    // Uses the user.timezone property when set, else the default zone, so schedule boundaries
    // follow local wall-clock minutes from midnight.
    TimeZone tz = TimeZone.getTimeZone(System.getProperty("user.timezone",
							  TimeZone.getDefault().getID()));
    
    if (tz == null) {
      tz = TimeZone.getDefault();
    }
    Calendar cal = Calendar.getInstance(tz);

    int hour = cal.get(Calendar.HOUR_OF_DAY);
    int min = cal.get(Calendar.MINUTE);
    int sec = cal.get(Calendar.SECOND);
    int msec = cal.get(Calendar.MILLISECOND);

    int currentMin = hour_to_min(hour) + min; 
    int interval = schedule_;
    trace(TRACE_MEDIUM,
	  "getNextTimeout: current time " + hour + "h " + min + "m " + sec + "s " + msec + "ms ");

    int currentSec = min_to_sec(currentMin) + sec;

    // We want to definitely update before slop time
    // so we calculate next update time from the beginning of the slop
    // period,  while still running on a normal schedule.
    long curMilli = currentSec * 1000 + msec;
    // Finds the first multiple of interval after now plus twice the slop. At 10:20:30.500 with a
    // 60-minute schedule and no slop: currentMin 620, so the boundary is 660 (11:00) and result is
    // (2400 - 30) * 1000 - 500 = 2369500 ms. With 5 minutes of slop at 10:52, 600 s is added, so
    // 11:00 is skipped and 12:00 chosen.
    int nextTimeoutBeforeSlopMin =
      (sec_to_min(currentSec + 2 * msec_to_sec(scheduleSlopMsec_)) / interval + 1) * interval; 
    int secsUntilNextBeforeSlop = min_to_sec(nextTimeoutBeforeSlopMin) - currentSec;

    long nextTimeoutMsecBeforeSlop = 
      min_to_sec(nextTimeoutBeforeSlopMin) * 1000 - curMilli;

    trace(TRACE_MEDIUM, "Time until next update before slop: " +
	  msecToHourMinSec(nextTimeoutMsecBeforeSlop));
    
    long result = sec_to_msec(min_to_sec(nextTimeoutBeforeSlopMin  - 
					 currentMin) - sec) - msec;
    
    // Now, we adjust for slop period, which can occupy PART OF BOTH SCEHDULES!!
    if (scheduleSlopMsec_ > 0) { // Randomly twitch time
      long toFuzz;
      long rval = random_.nextLong();
      
      // toFuzz lies strictly between -slop and +slop, since % on a long keeps its sign; an odd
      // rval flips the sign when result exceeds toFuzz, so the wake-up moves up to slop either
      // way.
      toFuzz = rval % scheduleSlopMsec_;
      
      // We calculate a plus or minus spread
      if ( ((rval & 0x1) != 0) && (result  > toFuzz) ) {
	toFuzz = - toFuzz;
      }
  
      trace(TRACE_MEDIUM, "Slop " + toFuzz + " msec " + 
	    " (" + toFuzz/1000 + " sec)");
  
      result += toFuzz;
    }
    trace(TRACE_MEDIUM, "Time until next update including slop: " +
	  msecToHourMinSec(result));
    return result;
  }
   
// Utility routines

//accept as strings the following
// <int>

 protected static int customSchedule(String s) {
   // Accepts an integer number of minutes from 1 to 1440; "90" returns 90, while "0" or "abc"
   // prints usage and returns -1.
   Integer iSched;
   try {
     iSched = Integer.valueOf(s);
   } catch (Exception e) {
     
     usage(System.err, s);
     return -1;
   }
   if (iSched.intValue() < MIN_SCHEDULE_INTERVAL) {
     usage(System.err, s);
     return -1;
   } else if (iSched.intValue() > MAX_SCHEDULE_INTERVAL) {
     usage(System.err, s);
     return -1;
   }
   return iSched.intValue();
 }

 /**
  * Accepts any non-negative integer, taken as seconds by main_; a negative or non-numeric value
  * prints usage and returns -1.
  */
 protected static int parseSlop(String s) {
   Integer slop;
   try {
     slop = Integer.valueOf(s);
   } catch (Exception e) {
     
     usage(System.err, s);
     return -1;
   }
   if (slop.intValue() < MIN_SLOP ) {
     usage(System.err, s);
     return -1;
   } 
   return slop.intValue();
 }
 


  //Utility routines

   public static void usage(java.io.PrintStream stream) {
     stream.println("Usage is incorrect ...");
   }

   public static void usage(java.io.PrintStream stream, String arg) {
     stream.println("Usage is incorrect ... " + arg);
   }


 

  
  /**
   * Equals the number of slots in the static port and encoder tables.
   */
  public int maximumXports() {
    return 4;
  }

  /**
   * Dumps thread status, each target (the one being queried marked ACTIVE), the timeout, and both
   * state machines by name.
   */
  public void print(java.io.PrintStream output) {
    int index, total;
    
    if (thread_ == null) {
      output.println("Thread is not active");
    } else {
      output.println("Thread is active");
    }
    
    output.println("Targets:");
    total = targets_.length;
    for (index = 0; index < total; index++) {
      if (targets_[index] == activeTarget_) {
	output.print("[ACTIVE] ");
      }
      targets_[index].print(output);
    }
    output.println("Server timeout: " + serverTimeout_);
    
    switch (upperState_) {
    case S_UPPER_NOMINAL:
      output.println("S_UPPER_NOMINAL");
      break;
    case S_UPPER_POLLING:
      output.println("S_UPPER_POLLING");
      break;
    case S_UPPER_DEAD:
      output.println("S_UPPER_DEAD");
      break;
    default:
      output.println("Unknown state " + upperState_);
      break;
    }
    
    switch (lowerState_) {
    case S_LOWER_NOMINAL:
      output.println("S_LOWER_NOMINAL");
      break;
    case S_LOWER_POLLING:
      output.println("S_LOWER_POLLING");
      break;
    case S_LOWER_GOT_REPLY:
      output.println("S_LOWER_GOT_REPLY");
      break;
    case S_LOWER_DEAD:
      output.println("S_UPPER_DEAD");
      break;
    default:
      output.println("Unknown state " + lowerState_);
    }
  }
  
  /**
   * Also used as the polling thread's name.
   */
  public String myName() {
    return "TimeDaemon";
  }

  /* print settings of daemon */
  private void printSettings() {
    // Settings currently consist only of the polling interval.
    printSched();
  }

  private void printServers() {
    int index, length;

    length = targets_.length;
    for (index = 0; index < length; index++) {
      // One line per target that survived setupTargets.
      System.out.println(targets_[index].addr());
    }
  }

  private void printSched() {
    System.out.println("Polling schedule: every " +
		       schedule_ + " minutes");
  }

  private void printProto() {
    System.out.println("Can't get proto from w/in Java");
  }

  private void printOptionsUsage() {
    System.out.println("usage: timed.settings [servers|sched|proto]");
  }

  //Utility routines
  protected static void trace(int level,  String  msg) {
    // Filtering happens here, so callers build message strings even when nothing is emitted.
    if (traceLevel >= level)
      netapp.daemons.timed.TimeDaemonEMS.trace(msg);
  }

  protected static void setTraceLevel(int level) {
    traceLevel = level;
  }

  // Time conversion utility
  private final static int hour_to_min(int i) {return i * 60;} 
  /**
   * Integer helpers that truncate toward zero, so sec_to_min(119) is 1; getNextTimeout depends on
   * this for its boundary arithmetic.
   */
  private final static int min_to_hour(int i) {return i / 60;} 
  private final static int min_to_sec(int i) {return i * 60;} 
  private final static int sec_to_min(int i) {return i / 60;} 
  private final static long sec_to_msec(int i) {return i * 1000;} 
  private final static int msec_to_sec(long i) {return (int) i / 1000;} 
}
