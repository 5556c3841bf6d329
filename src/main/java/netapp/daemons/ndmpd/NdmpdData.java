/*
 * Holds the data-side state of an NDMP session and drives a pluggable backup or restore engine, a
 * dumplet, through reflection. Session code moves the state machine with setState, records the
 * halt reason and connection address, and owns the data socket and its acceptor. A dumplet is
 * created by loadDumplet, started with startBackupDumplet or startRecoverDumplet, polled for
 * progress, and then aborted or dropped through cleanup and unloadDumplet. Each call into it goes
 * through callMethod, so a missing method or a thrown error yields null rather than an exception.
 * The nlist metafile and dump-context methods wrap native code, and lock guards the metafile
 * handle.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import netapp.io.waflFile;
import netapp.util.SimpleLoader;

class NdmpdData {
  private short version;

  private boolean authenticated = false;
  private byte[] challenge;
  private InetAddress clientAddr;

  private ClassLoader loader = this.getClass().getClassLoader();

  static final int DATA_STATE_IDLE = 0;
  static final int DATA_STATE_ACTIVE = 1;
  static final int DATA_STATE_HALTED = 2;
  static final int DATA_STATE_LISTEN = 3;
  static final int DATA_STATE_CONNECTED = 4;
  /**
   * Changed only through setState, which accepts just the transitions allowed for the current
   * protocol version.
   */
  private int state = DATA_STATE_IDLE;

  private static final int DATA_HALT_NA = 0;
  private static final int DATA_HALT_SUCCESSFUL = 1;
  private static final int DATA_HALT_ABORTED = 2;
  private static final int DATA_HALT_INTERNAL_ERROR = 3;
  private static final int DATA_HALT_CONNECT_ERROR = 4;
  /**
   * The first reason recorded sticks until the state returns to idle (see setHaltReason and
   * setState).
   */
  private int haltReason;

  private static final int NDMP_DATA_OP_NOACTION = 0;
  private static final int NDMP_DATA_OP_BACKUP = 1;
  private static final int NDMP_DATA_OP_RECOVER = 2;
  private int operation;

  // data connection address types
  private static final int NDMP_ADDR_TCP = 1;
  private static final int NDMP_ADDR_FC = 2;
  private static final int NDMP_ADDR_IPC = 3;

  private int dataConnectionType;
  /**
   * IPv4 address packed into one int with the first octet in the top byte, as built by
   * setTcpIpAddr.
   */
  private int tcpIpAddr;
  private int tcpPort;
  private int fcLoopId;
  private byte[] ipcCommData;
  private long readOffset;
  private long readLen;
  private int dumpId = -1;
  private Hashtable dumplets;

  private Object dumplet;
  /**
   * Set to null at the start of each reflective call, so it describes only the latest call and is
   * read by haltOnCallError right after it.
   */
  private Exception callError;  // what the last callMethod's call failed with, or null
  private Properties env;
  private Socket socket;
  private NdmpdDataSocketAcceptor sockaccept;
  private NdmpdServerIf ndmpdServerIf;
  /**
   * Static, so dumplet classes loaded by any instance are reused by all instances; keyed by class
   * name.
   */
  private static Hashtable ccache = new Hashtable();
  /**
   * Native handle of the open nlist metafile; 0 means no file is open, and the metafile methods
   * test for that.
   */
  private int fd;
  /**
   * Set when a metafile is opened and cleared when it is deleted, so cleanup knows whether a file
   * still needs deleting.
   */
  private String nlistFileID;
  /**
   * Serialises access to fd and nlistFileID between the session and a running dumplet.
   */
  private Object lock = new Object();
  private boolean snapshotNotificationEnabled;

  protected NdmpdData(NdmpdServerIf ndmpdServerIf,short version) {
    this.ndmpdServerIf = ndmpdServerIf;
    this.version = version;
    this.challenge = null;
    this.haltReason = DATA_HALT_NA;
    this.operation = NDMP_DATA_OP_NOACTION;
    this.fd = 0;
    this.nlistFileID = null;
    snapshotNotificationEnabled = false;
  }

  void setVersion(short version) {
    this.version = version;
  }

  /**
   * The acceptor is always shut down; the dumplet is aborted and the socket closed only when abort
   * is true. Any recorded nlist metafile is deleted either way, and a failed deletion is ignored
   * so the cleanup still finishes. The result is what the dumplet's abort returned, or true when
   * nothing was aborted.
   */
  protected synchronized boolean cleanup(boolean abort) {
    boolean success = true;
    setSocketAcceptor(null);
    if(abort) {
      success = this.abortDumplet(abort);
      setSocket(null);
    }
    if(null != nlistFileID) {
      try {
        ndmpDeleteNlistMetaFile(nlistFileID);
      } catch (Exception e) {
      }
    }
    return success;
  }

  /**
   * Prints a short status when active is false and a detailed one when true; version 1 sessions
   * show no Listen or Connected states because setState never enters them.
   */
  protected void probe(boolean active) {
    if(!active) {
      if(version > 1) {
        System.out.println("  data state:     "+
            (state==DATA_STATE_IDLE?"Idle":
             state==DATA_STATE_LISTEN?"Listen":
             state==DATA_STATE_CONNECTED?"Connected":
             state==DATA_STATE_ACTIVE?"Active":"Halted"));
      }
      else {
        System.out.println("  data state:     "+
            (state==DATA_STATE_IDLE?"Idle":
             state==DATA_STATE_ACTIVE?"Active":"Halted"));
      }
      System.out.println("  data operation: "+
          (operation==NDMP_DATA_OP_BACKUP?"Backup":
           operation==NDMP_DATA_OP_RECOVER?"Restore":"None"));
    }
    else {
      System.out.println("  data.operation:         "+
          (operation==NDMP_DATA_OP_BACKUP?"Backup":
           operation==NDMP_DATA_OP_RECOVER?"Restore":"None"));
      System.out.println("  data.state:             "+
          (state==DATA_STATE_IDLE?"Idle":
           state==DATA_STATE_LISTEN?"Listen":
           state==DATA_STATE_CONNECTED?"Connected":
           state==DATA_STATE_ACTIVE?"Active":"Halted"));
      System.out.println("  data.haltReason:        "+
          (haltReason==DATA_HALT_NA?"N/A":
           haltReason==DATA_HALT_SUCCESSFUL?"Finished":
           haltReason==DATA_HALT_ABORTED?"Aborted":
           haltReason==DATA_HALT_INTERNAL_ERROR?"Internal Error":
           "Connect Error"));
      System.out.println("  data.connect.addr_type: "+
          (dataConnectionType==NDMP_ADDR_TCP?"TCP":
           dataConnectionType==NDMP_ADDR_FC?"FC":
           dataConnectionType==NDMP_ADDR_IPC?"IPC":
           "LOCAL"));
      if(dataConnectionType==NDMP_ADDR_TCP) {
          System.out.println("  data.connect.addr:      "+ NdmpUtil.getTcpIpAddrStr(tcpIpAddr));
          System.out.println("  data.connect.port:      "+ tcpPort);
      }
      System.out.println("  data.bytesProcessed:    "+ getBytesProcessed());
    }
  }

  protected void setAuthenticated(boolean authenticated) {
    this.authenticated = authenticated;
  }

  protected boolean getAuthenticated() {
    return this.authenticated;
  }

  protected void setChallenge(byte[] challenge) {
    this.challenge = challenge;
  }

  protected byte[] getChallenge() {
    return this.challenge;
  }

  protected void setClientAddr(InetAddress clientAddr) {
    this.clientAddr = clientAddr;
  }

  protected InetAddress getClientAddr() {
    return this.clientAddr;
  }

  protected int getState() {
    return state;
  }

  protected int getOperation() {
    return operation;
  }

  protected int getHaltReason() {
    return haltReason;
  }

  protected Properties getEnv() {
    return env;
  }

  /**
   * The dumplet reports a boxed Long; no dumplet or a failed call (callMethod returns null) gives
   * 0.
   */
  protected long getBytesProcessed() {
    long bytes = 0;
    Object ret;
    Object[] arg = new Object[0];

    if(dumplet != null) {
      ret = this.callMethod(dumplet,"bytesProcessed",arg,null);
      if(ret instanceof Long) {
        bytes = ((Long)ret).longValue();
      }
    }
    return bytes;
  }

  protected long getBytesRemain() {
    long bytes = 0;
    Object ret;
    Object[] arg = new Object[0];

    if(dumplet != null) {
      ret = this.callMethod(dumplet,"bytesRemain",arg,null);
      if(ret instanceof Long) {
        bytes = ((Long)ret).longValue();
      }
    }
    return bytes;
  }

  /**
   * Same pattern as the byte counters, but the dumplet must return an Integer number of seconds.
   */
  protected int getTimeRemain() {
    int sec = 0;
    Object ret;
    Object[] arg = new Object[0];

    if(dumplet != null) {
      ret = this.callMethod(dumplet,"timeRemain",arg,null);
      if(ret instanceof Integer) {
        sec = ((Integer)ret).intValue();
      }
    }
    return sec;
  }

  protected int getDataConnectionType() {
    return dataConnectionType;
  }

  protected int getTcpIpAddr() {
    return tcpIpAddr;
  }

  protected int getTcpPort() {
    return tcpPort;
  }

  protected int getFcLoopId() {
    return fcLoopId;
  }

  protected byte[] getIpcCommData() {
    return ipcCommData;
  }

  protected long getReadOffset() {
    return readOffset;
  }

  protected long getReadLen() {
    return readLen;
  }

  protected boolean getSnapshotNotificationEnabledStatus() {
    return snapshotNotificationEnabled;
  }

  protected void setSnapshotNotificationEnabled(boolean status) {
    snapshotNotificationEnabled = status;
  }

  /**
   * Forwards the window to the dumplet's commitWindow; the argument types are inferred as Long, so
   * the dumplet method must take two Long parameters. Returns 0 with no dumplet or on a failed
   * call.
   */
  protected int commitWindow(long offset,long len) {
    int err = 0;
    Object[] arg = new Object[2];
    Object ret;

    if(dumplet != null) {
      arg[0] = new Long(offset);
      arg[1] = new Long(len);
      ret = this.callMethod(dumplet,"commitWindow",arg,null);
      if(ret instanceof Integer) {
        err = ((Integer)ret).intValue();
      }
    }
    return err;
  }

  /**
   * Applies the request only if it is a legal move from the current state; otherwise the state
   * stays put and false is returned. For example a version 3 session in Listen asked for Active
   * stays in Listen and returns false.
   */
  protected synchronized boolean setState(int state) {
    int savedState = this.state;

    switch(this.version) {
      // Version 1 allows only the cycle Idle to Active to Listen to Idle.
      case 1:
        if(this.state == DATA_STATE_IDLE) {
          this.state = (state == DATA_STATE_ACTIVE)?state:this.state;
        }
        else if(this.state == DATA_STATE_ACTIVE) {
          this.state = (state == DATA_STATE_LISTEN)?state:this.state;
        }
        else if(this.state == DATA_STATE_LISTEN) {
          this.state = (state == DATA_STATE_IDLE)?state:this.state;
        }
        break;
      // Version 2 runs Idle to Active or Listen, Listen to Connected, Connected to Active, Active
      // to Halted and Halted back to Idle. The requested value is a single state, so at most one
      // of the paired assignments takes effect.
      case 2:
        if(this.state == DATA_STATE_IDLE) {
          this.state = (state==DATA_STATE_ACTIVE)?state:this.state;
          this.state = (state==DATA_STATE_LISTEN)?state:this.state;
        }
        else if(this.state == DATA_STATE_LISTEN) {
          this.state = (state==DATA_STATE_CONNECTED)?state:this.state;
        }
        else if(this.state == DATA_STATE_CONNECTED) {
          this.state = (state==DATA_STATE_ACTIVE)?state:this.state;
        }
        else if(this.state == DATA_STATE_ACTIVE) {
          this.state = (state==DATA_STATE_HALTED)?state:this.state;
        }
        else if(this.state == DATA_STATE_HALTED) {
          this.state = (state==DATA_STATE_IDLE)?state:this.state;
        }
        break;
      // Versions 3 and 4 start from Idle into Listen or Connected, can halt from Listen or
      // Connected before becoming active, and only return to Idle from Halted.
      case 3:
      case 4:
        if(this.state == DATA_STATE_IDLE) {
          this.state = (state==DATA_STATE_LISTEN)?state:this.state;
          this.state = (state==DATA_STATE_CONNECTED)?state:this.state;
        }
        else if(this.state == DATA_STATE_LISTEN) {
          this.state = (state==DATA_STATE_CONNECTED)?state:this.state;
          this.state = (state==DATA_STATE_HALTED)?state:this.state;
        }
        else if(this.state == DATA_STATE_CONNECTED) {
          this.state = (state==DATA_STATE_ACTIVE)?state:this.state;
          this.state = (state==DATA_STATE_HALTED)?state:this.state;
        }
        else if(this.state == DATA_STATE_ACTIVE) {
          this.state = (state==DATA_STATE_HALTED)?state:this.state;
        }
        else if(this.state == DATA_STATE_HALTED) {
          this.state = (state==DATA_STATE_IDLE)?state:this.state;
        }
        break;
      // Unknown versions accept no transition, so the method returns false.
      default:
        break;
    }
    // Reaching Idle clears the halt reason so the next operation can record its own.
    if(this.state == DATA_STATE_IDLE && savedState != DATA_STATE_IDLE) {
      haltReason = DATA_HALT_NA;
    }
    return (savedState != this.state);
  }

  /**
   * Keeps only the first reason: after an abort has been recorded, a later successful-finish
   * report cannot overwrite it.
   */
  protected void setHaltReason(int reason) {
    if(haltReason == DATA_HALT_NA) {
      haltReason = reason;
    }
  }

  protected void setOperation(int operation) {
    this.operation = operation;
  }

  protected void setDataConnectionType(int dataConnectionType) {
    this.dataConnectionType = dataConnectionType;
  }

  protected void setTcpIpAddr(InetAddress inetAddr) {
    byte[] tmpaddr = inetAddr.getAddress();
    if(tmpaddr != null) {
      tcpIpAddr = 0;
      tcpIpAddr |= ((tmpaddr[0] << 24) & 0xff000000); // MSB of IP address
      tcpIpAddr |= ((tmpaddr[1] << 16) & 0x00ff0000);
      tcpIpAddr |= ((tmpaddr[2] << 8) & 0x0000ff00);
      tcpIpAddr |= ((tmpaddr[3] << 0) & 0x000000ff); // LSB of IP address
    }
  }

  protected void setTcpPort(int tcpPort) {
    this.tcpPort = tcpPort;
  }

  protected void setFcLoopId(int fcLoopId) {
    this.fcLoopId = fcLoopId;
  }

  protected void setIpcCommData(byte[] ipcCommData) {
    this.ipcCommData = ipcCommData;
  }

  protected Socket getSocket() {
    return socket;
  }

  protected NdmpdDataSocketAcceptor getSocketAcceptor() {
    return sockaccept;
  }

  /**
   * Closes any previous socket before replacing it, so passing null simply closes the current one;
   * close errors are ignored.
   */
  protected void setSocket(Socket socket) {
    if(this.socket != null) {
      try {
        this.socket.close();
      } catch (IOException e) {}
    }
    this.socket = socket;
  }

  /**
   * The old acceptor is cleaned up before the new one is stored, so at most one acceptor is held.
   */
  protected void setSocketAcceptor(NdmpdDataSocketAcceptor sockaccept) {
    if(this.sockaccept != null) {
      this.sockaccept.cleanup();
    }
    this.sockaccept = sockaccept;
  }

  /**
   * Returns null when there is no socket or the stream cannot be obtained, so callers must test
   * the result.
   */
  protected InputStream getDataInputStream() {
    InputStream s = null;
    if(socket != null) {
      try {
        s = socket.getInputStream();
      } catch (IOException e) {}
    }
    return s;
  }

  protected OutputStream getDataOutputStream() {
    OutputStream s = null;
    if(socket != null) {
      try {
        s = socket.getOutputStream();
      } catch (IOException e) {}
    }
    return s;
  }

  // This function uses reflection to dynamically call the specified
  // method, so that dumplets loaded at run time can be driven without
  // compile-time binding. Returns null on any failure.
  protected Object callMethod(Object object,String methodName,Object[] object_args,String[] arg_types) {
    // Without arg_types, each parameter type is the runtime class of its argument, so getMethod
    // needs an exact match: a Long argument finds only a method declaring a Long parameter, not
    // long. With arg_types, the names are resolved through the target object's class loader, and a
    // count mismatch or unknown name returns null without setting callError.
    Class[] types;

    if(object == null) {
      return null;
    }

    if(object_args != null) {
      if(arg_types == null) {
        types = new Class[object_args.length];
        for(int x = 0;x < object_args.length;x++) {
          types[x] = object_args[x].getClass();
        }
      }
      else {
        if(object_args.length == arg_types.length) {
          types = new Class[object_args.length];
          for(int x = 0;x < object_args.length;x++) {
            try {
              types[x] = Class.forName(arg_types[x], false, (object.getClass()).getClassLoader());
            }
            catch(Exception e) {
              return null;
            }
          }
        }
        else {
          return null;
        }
      }
    }
    else {
      types = null;
    }

    Method method;
    Object object_ret;
    try {
      callError = null;
      // NoSuchMethodException from the lookup and InvocationTargetException wrapping a dumplet's
      // own exception both land in the catch below and are kept in callError.
      method = object.getClass().getMethod(methodName,types);
      object_ret = method.invoke(object,object_args);
    }
    catch(Exception e) {
      object_ret = null;
      callError = e;
    }
    return object_ret;
  }

  // A dumplet's backup or recover that could not be called or threw: the
  // operation halts with the error, as the dumplet's own failures do.
  private void haltOnCallError() {
    if(callError != null) {
      try {
        ndmpdServerIf.aborted(DATA_HALT_INTERNAL_ERROR,callError.toString() + "\n");
      }
      catch(IOException e) {}
    }
  }

  /**
   * The names dump and smtape build the built-in classes directly; any other name is loaded
   * through this class's loader, or taken from ccache. The instance is checked against Dumplet
   * before its class is cached, so a class that fails the check is not cached.
   */
  protected Object loadDumplet(String className) throws Exception {
    Class c;
    Object object;
    Object[] arg = new Object[1];

    arg[0] = ndmpdServerIf;

    if(className.equals("dump")) {
      object = new dump();
    }
    else if(className.equals("smtape")) {
      object = new smtape();
    }
    else {
      c = (Class)ccache.get(className);
      if(c == null) {
        c = loader.loadClass(className);
      }
      object = c.newInstance();
      if(!(object instanceof Dumplet)) {
        throw new ClassCastException("class " + className + " is not a Dumplet");
      }
      ccache.put(className,c);
    }

    this.dumplet = object;
    // init receives the server interface, and its parameter type is inferred from that object's
    // runtime class. A failed init is not reported here.
    this.callMethod(dumplet,"init",arg,null);

    return object;
  }

  /**
   * Loads through the given loader and checks against Dumplet as loaded by that same loader, since
   * class identity depends on the loader. Unlike loadDumplet it neither caches the class nor makes
   * it the current dumplet.
   */
  protected Object findDumplet(String className,ClassLoader loader) throws Exception {
    Class c;
    Object object;

    if(className.equals("dump")) {
      object = new dump();
    }
    else if(className.equals("smtape")) {
      object = new smtape();
    }
    else {
      c = loader.loadClass(className);
      Class dumpletClass = loader.loadClass("netapp.daemons.ndmpd.Dumplet");
      object = c.newInstance();
      if(!dumpletClass.isInstance(object)) {
        throw new ClassCastException("class " + className + " is not a Dumplet");
      }
      object = c.newInstance();
    }

    return object;
  }

  protected Object getDumplet() {
    return dumplet;
  }

  /**
   * Only drops the references; it does not abort a running dumplet, so abortDumplet should come
   * first if one is active.
   */
  protected void unloadDumplet() {
    this.dumplet = null;
    this.env = null;
  }

  protected boolean abortDumplet() {
    Object[] arg = new Object[0];

    this.callMethod(dumplet,"abort",arg,null);
    return true;
  }

  /**
   * The argument type is given as java.lang.Boolean, so the dumplet must declare abort(Boolean),
   * not abort(boolean). With no dumplet loaded there is nothing to abort and true is returned.
   */
  protected boolean abortDumplet(boolean close_socket) {
    Object ret;
    String[] arg_types = new String[1];
    Object[] arg = new Object[1];

    arg[0] = new Boolean(close_socket);
    arg_types[0] = ((arg[0]).getClass()).getName();

    if(null == dumplet) {
      return true;
    }
    ret = this.callMethod(dumplet,"abort",arg,arg_types);
    return ((Boolean)ret).booleanValue();
  }

  /**
   * The caller's Properties object is modified: NDMP_VERSION is added before the dumplet sees it.
   * Restart data travels as two arrays: the booleans restartable and restartDump, and the longs
   * inode number, inode start byte offset and data start byte offset, in that order.
   */
  protected void startBackupDumplet(Properties env,OutputStream s,NdmpdRestartInfo restartInfo) {
    Object[] arg = new Object[5];
    String[] arg_types = new String[5];

    this.env = env;
    this.operation = NDMP_DATA_OP_BACKUP;

    this.env.put("NDMP_VERSION",new Integer(this.version).toString());

    arg[0] = env;
    arg_types[0] = (arg[0].getClass()).getName();
    arg[1] = s;
    arg_types[1] = "java.io.OutputStream";

    boolean[] tmpboolarray = new boolean[2];
    long[] tmplongarray = new long[3];
    tmpboolarray [0] = restartInfo.restartable;
    tmpboolarray [1] = restartInfo.restartDump;
    tmplongarray [0] = restartInfo.inodeNumber;
    tmplongarray [1] = restartInfo.inodeStartByteOffset;
    tmplongarray [2] = restartInfo.dataStartByteOffset;

    arg[2] = tmpboolarray;
    // getName of a boolean array is the JVM descriptor form, which Class.forName resolves back to
    // boolean[], as it does for the long array below.
    arg_types[2] = (arg[2].getClass()).getName();

    arg[3] = new Integer(restartInfo.dumpId);
    arg_types[3] = (arg[3].getClass()).getName();

    arg[4] = tmplongarray;
    arg_types[4] = (arg[4].getClass()).getName();

    this.callMethod(dumplet,"backup_wrapper",arg,arg_types);
    // Reported right after the call so that a backup which could not start still ends in an
    // internal-error halt.
    haltOnCallError();
  }

  /**
   * Mirrors startBackupDumplet for restore: NDMP_VERSION is added to env, and the index string is
   * passed through as the third argument.
   */
  protected void startRecoverDumplet(Properties env,InputStream s,String index) {
    Object[] arg = new Object[3];
    String[] arg_types = new String[3];

    this.env = env;
    this.operation = NDMP_DATA_OP_RECOVER;

    this.env.put("NDMP_VERSION",new Integer(this.version).toString());

    arg[0] = env;
    arg_types[0] = (arg[0].getClass()).getName();
    arg[1] = s;
    arg_types[1] = "java.io.InputStream";
    arg[2] = index;
    arg_types[2] = (arg[2].getClass()).getName();

    this.callMethod(dumplet,"recover_wrapper",arg,arg_types);
    haltOnCallError();
  }

  /**
   * Scans /etc/java/ndmpd/ breadth-first, using dirs as a work queue, and returns a table from
   * class name to a fresh dumplet instance. If either built-in dumplet cannot be created, the
   * whole result is null.
   */
  protected Hashtable findAllDumplets() {
    SimpleLoader loader = new SimpleLoader(new String("/etc/java/ndmpd/"));
    Vector dirs = new Vector();
    String name;
    String classString;
    Object dump;
    Hashtable dumplets = new Hashtable();

    dirs.addElement(new String("/etc/java/ndmpd/"));
    try {
      dump = findDumplet("dump",loader);
      dumplets.put("dump",dump);
      dump = findDumplet("smtape",loader);
      dumplets.put("smtape",dump);
    }
    catch(Exception e) {
      return null;
    }
    while(!dirs.isEmpty()) {
      name = (String)dirs.firstElement();
      dirs.removeElement(name);
      waflFile dir = new waflFile(name, false);
      if(!dir.isDirectory()) {
        continue;
      }
      String list[] = dir.list();
      for(int x = 0;x < list.length;x++) {
        waflFile file = new waflFile(name + list[x], false);
        if(file.isDirectory()) {
          dirs.addElement(new String(name + list[x] + "/"));
        }
        else if(file.isFile() && !file.isSymlink()) {
          if(list[x].endsWith(".class")) {
            list[x] = list[x].substring(0,list[x].length() - 6);
          }
          else {
            continue;
          }
          try {
            // The loader is given the path relative to the root with slashes kept, for example
            // com/x/Foo for /etc/java/ndmpd/com/x/Foo.class.
            dump = findDumplet(new String(name.substring(new String("/etc/java/ndmpd/").length())+list[x]),loader);
          }
          catch(Exception e) {
            continue;
          }
          catch(java.lang.LinkageError e) {
            continue;
          }
          // The table key uses dots instead of slashes, so the example above is stored as
          // com.x.Foo.
          classString = new String(name.substring(new String("/etc/java/ndmpd/").length()));
          classString = classString.replace('/','.');
          classString += list[x];
          dumplets.put(classString,dump);
        }
      }
    }
    return dumplets;
  }

  //
  // API For Dumplets
  //
  protected void sendNotifyMsg(int reason, String reasonStr) {
    try {
      ndmpdServerIf.dataAborted(reason,reasonStr);
    }
    catch(Exception e) {}
  }

  /**
   * These are implemented in native code; the Java methods below only pass arguments through and
   * map failures to exceptions.
   */
  native private int openMetaDataFile(String metaFileID);
  native private boolean deleteMetaDataFile(String metaFileID);
  native private void closeMetaDataFile(int fd);
  native private boolean appendMetaFile(int fd, int entryLength, String[] keys, String[] vals, long[] numBlocks, long[] numBytes);
  native private boolean writeNlistLength(int fd, int length, boolean first);
  native private int ndmpAllocDumptableEntry();
  native private int ndmpDeleteContext(int id);
  native private boolean ndmpFlushFileHistory(int id);
  native private NdmpdDumpContextInfo ndmpGetDumpContext(int id);
  native private int ndmpGetPathInfo(String pathname);

  /**
   * A returned handle of 0 means the open failed. On success the id is remembered so that cleanup
   * deletes the file even if the dumplet never does.
   */
  protected void ndmpOpenNlistMetaFile(String emptyFileId) throws NdmpInternalException {
    synchronized(lock) {
        fd  = openMetaDataFile(emptyFileId);
        if(0 == fd) {
            throw new NdmpInternalException("Nlist metafile creation failed.\n");
        }
        nlistFileID = emptyFileId;
    }
  }

  /**
   * The fileId argument is not used; the handle in fd is closed and reset to 0.
   */
  protected void ndmpCloseNlistMetaFile(String fileId) {
    synchronized(lock) {
      closeMetaDataFile(fd);
      fd = 0;
    }
  }

  /**
   * An open file is closed first, then deleted; nlistFileID is cleared only when deletion
   * succeeds, so a failed delete is retried by cleanup.
   */
  protected void ndmpDeleteNlistMetaFile(String fileId) throws NdmpInternalException{
    if(0 != fd) {
      ndmpCloseNlistMetaFile(fileId);
    }
    synchronized(lock) {
      if(!deleteMetaDataFile(fileId)) {
            throw new NdmpInternalException("Nlist metafile deletion failed.\n");
      }
      nlistFileID = null;
    }
  }

  /**
   * Requires an open metafile; the arrays are handed to native code together with the entry count,
   * which is expected to describe how many entries they hold.
   */
  protected void ndmpSendNlistToC(int entries, String[] inode, String[] paths, long[] fhInfo, long[] numBytes)
                        throws NdmpInternalException
  {
    synchronized(lock) {
        if(0 == fd) {
            throw new NdmpInternalException("Nlist metafile not open.\n");
        }
        if(false == appendMetaFile(fd, entries, inode, paths, fhInfo, numBytes))  {
            throw new NdmpInternalException("Nlist metafile append failed.\n");
        }
    }

  }

  /**
   * Also requires an open metafile; the boolean is passed to native code as its first flag.
   */
  protected void ndmpWriteNlistMetaFileLength(int fileLength, boolean truncate) throws NdmpInternalException {
      synchronized(lock) {
          if(0 == fd) {
              throw new NdmpInternalException("Nlist metafile not open.\n");
          }
          if(false == writeNlistLength(fd, fileLength, truncate)) {
             throw new NdmpInternalException("Nlist metafile write length failed.\n");
          }
      }
  }

  protected NdmpdServerIf getNdmpdServerIf() {
      return ndmpdServerIf;
  }


  protected void setDumpId (int id) {
      dumpId = id;
  }

  protected int getDumpId () {
      return dumpId;
  }

  //
  // Dump Context API
  //
  protected int allocDumptableEntry() {
    return ndmpAllocDumptableEntry();
  }

  protected int deleteDumpContext(int dumpId) {
    return ndmpDeleteContext(dumpId);
  }

  protected boolean flushFileHistory(int biteSize) {
    return ndmpFlushFileHistory(biteSize);
  }

  protected NdmpdDumpContextInfo getDumpContext(int dumpId) {
    return ndmpGetDumpContext(dumpId);
  }

  protected int getPathInfo(String inodePath) {
    return ndmpGetPathInfo(inodePath);
  }

}
