/*
 * Holds one session's NDMP mover state: the protocol state, pause and halt reasons, window, record
 * size and data-connection address. It links that state to a pair of movelet streams and a data
 * socket. The window, read-range and record-size setters push each value into the movelet streams,
 * so the streams apply the limits set here. Once a socket is attached, loadMoverThread starts a
 * MoverThread that copies between the socket and one movelet stream, with the direction chosen by
 * mode. Aborting records a halt reason, aborts and closes both streams, then interrupts the
 * registered stream-user thread.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

class NdmpdMover
{
  private NdmpdServerIf ndmpdServerIf;

  /**
   * One of the NDMP_TO_MOVER_STATE_* values. It changes only through setState, which accepts just
   * the transitions allowed for the current version.
   */
  private int state;
  private int pauseReason;
  private int haltReason;
  /**
   * The constructor sets both window fields to -1. setVersion sets them to 0 for versions above 3
   * and to -1 otherwise, and reInitializeV4 sets them to 0.
   */
  private long windowOffset;
  private long windowLen;
  private long readOffset;
  private long readLen;
  /**
   * Selects the transition table in setState, and whether counters and positions are read from
   * fields here or from the movelet streams.
   */
  private short version;
  private int mode;
  private int dataConnectionType;
  /**
   * IPv4 address packed big-endian into one int, with the first octet in the top byte; see
   * setTcpIpAddr.
   */
  private int tcpIpAddr;
  private int tcpPort;
  private int fcLoopId;
  private byte[] ipcCommData;
  private int recordSize;
  /**
   * Set true by reInitializeV4; otherwise only callers change it, through the setter.
   */
  private boolean setRecordSizeFlag;
  private boolean setWindowFlag;
  /**
   * Counter kept by callers. getBytesMoved ignores it for a local connection in read mode.
   */
  private long bytesMoved;
  private int recordNumber;
  private long seekPositionV4;
  /**
   * Reported only for versions above 3; lower versions take this count from the input stream.
   */
  private long bytesLeftToRead;
  private boolean setPresetMoverFlag;
  private MoveletOutputStream moveletOutputStream;
  private MoveletInputStream moveletInputStream;

  /**
   * Built as a MoverThread by loadMoverThread; cleanup casts it back to stop it.
   */
  private Thread movelet;
  private MoverThread moverThread;
  /**
   * Thread that continueStreamUser interrupts after the streams are aborted, so it can notice the
   * abort.
   */
  private Thread streamUser;

  /**
   * The data connection. Replacing it through setSocket closes the previous socket.
   */
  private Socket socket;
  private NdmpdMoverSocketAcceptor sockaccept;


  /**
   * Starts idle, with no pause or halt reason and both window values at -1.
   */
  protected NdmpdMover (NdmpdServerIf ndmpdServerIf, short version)
  {
    this.state                 = NdmpMoverPausable.NDMP_TO_MOVER_STATE_IDLE;
    this.pauseReason           = NdmpMoverPausable.NDMP_MOVER_PAUSE_NA;
    this.haltReason            = NdmpMoverPausable.NDMP_MOVER_HALT_NA;
    this.windowOffset          = -1;
    this.windowLen             = -1;
    this.readOffset            = 0;
    this.readLen               = 0;
    this.ndmpdServerIf         = ndmpdServerIf;
    this.moveletInputStream    = new MoveletInputStream(this, this.ndmpdServerIf, null);
    this.moveletOutputStream   = new MoveletOutputStream(this, this.ndmpdServerIf, null);
    // These calls must follow the stream creation because both setters forward into the streams.
    // With an offset of -1 the input stream's position becomes 0.
    setWindowOffset(this.windowOffset);
    setWindowLen(this.windowLen);
    this.recordSize            = 0;
    this.version               = version;
    this.setRecordSizeFlag     = false;
    this.setWindowFlag         = false;
    this.recordNumber          = 0;
    this.bytesMoved            = 0;
    this.seekPositionV4        = 0;
    this.bytesLeftToRead       = 0;
    this.setPresetMoverFlag    = false;
  }

  /**
   * Resets counters and reasons for a new version-4 operation. Fields are written directly, so the
   * streams keep their earlier window settings. State, mode, record size and the connection are
   * left unchanged.
   */
  protected void reInitializeV4()
  {
      this.pauseReason           = NdmpMoverPausable.NDMP_MOVER_PAUSE_NA;
      this.haltReason            = NdmpMoverPausable.NDMP_MOVER_HALT_NA;
      this.windowOffset          = 0;
      this.windowLen             = 0;
      this.bytesMoved            = 0;
      this.recordNumber          = 0;
      this.seekPositionV4        = 0;
      this.bytesLeftToRead       = 0;
      this.setRecordSizeFlag     = true;
      this.setPresetMoverFlag    = false;
  }


  protected short getVersion()
  {
    return this.version;
  }

  protected boolean getSetRecordSizeFlag()
  {
    return this.setRecordSizeFlag;
  }

  protected void setSetRecordSizeFlag(boolean setRecordSizeFlag)
  {
    this.setRecordSizeFlag = setRecordSizeFlag;
  }

  protected boolean getSetWindowFlag()
  {
    return this.setWindowFlag;
  }

  protected void setSetWindowFlag(boolean setWindowFlag)
  {
    this.setWindowFlag = setWindowFlag;
  }

  protected void setBytesMoved(long bytesMoved)
  {
    this.bytesMoved = bytesMoved;
  }

  protected void incrementBytesMoved(long bytesMoved)
  {
    this.bytesMoved += bytesMoved;
  }

  /**
   * For a local connection in read mode the count is the movelet output stream's data written. In
   * every other case it is the bytesMoved counter kept by callers.
   */
  protected long getBytesMoved()
  {
      if ((this.dataConnectionType == NdmpMover.NDMP_CONNECT_MODE_LOCAL) &&
              (this.mode == NdmpMover.NDMP_MOVER_MODE_READ)) {
          return this.moveletOutputStream.getDataWritten();
      } else {
          return this.bytesMoved;
      }
  }

  protected int getRecordNumber()
  {
    return this.recordNumber;
  }

  protected void setRecordNumber(int recordNumber)
  {
    this.recordNumber = recordNumber;
  }

  protected void incrementRecordNumber()
  {
    this.recordNumber++;
  }

  protected long getSeekPositionV4()
  {
    return this.seekPositionV4;
  }

  protected void setSeekPositionV4(long seekPositionV4)
  {
    this.seekPositionV4 = seekPositionV4;
  }

  protected void setBytesLeftToRead(long bytesLeftToRead)
  {
    this.bytesLeftToRead = bytesLeftToRead;
  }

  protected void decrementBytesLeftToRead(long bytesLeftToRead)
  {
    this.bytesLeftToRead -= bytesLeftToRead;
  }

  protected boolean getSetPresetMoverFlag()
  {
    return this.setPresetMoverFlag;
  }

  protected void setSetPresetMoverFlag(boolean setPresetMoverFlag)
  {
    this.setPresetMoverFlag = setPresetMoverFlag;
  }

  /**
   * Resets the record size and both window fields for the new version: 0 for versions above 3, and
   * -1 for the window below that. The fields are written directly rather than through
   * setWindowOffset and setWindowLen, so the streams keep their previous window.
   */
  protected void setVersion(short version)
  {
    this.version = version;
    if (this.version > 3) {
        this.recordSize            = 0;
        this.windowOffset          = 0;
        this.windowLen             = 0;
    } else if (this.version < 4) {
        this.windowOffset          = -1;
        this.windowLen             = -1;
        this.recordSize            = 0;
    }
  }

  /**
   * Tears down the acceptor, optionally aborts both streams with the aborted halt reason, stops
   * the mover thread and closes the data socket. Passing null to the setters is what cleans up the
   * previous acceptor and socket.
   */
  protected void cleanup(boolean all)
  {
    setSocketAcceptor(null);
    if (all) {
	abortMoveletStreams();
    }
    if (null != this.movelet) {
      ((MoverThread)this.movelet).stopThread();
    }
    setSocket(null);
  }

  /**
   * Prints mover status to standard output: just the state when all is false, otherwise a full
   * dump. Any unmatched value falls to the last label, so an unknown state prints as Halted and an
   * unknown mode as Data.
   */
  protected void probe(boolean all)
  {
    if (! all)
      {
        System.out.println("  mover state:    "+
          ((this.state == NdmpMoverPausable.NDMP_TO_MOVER_STATE_IDLE     ) ? "Idle"
            : (this.state == NdmpMoverPausable.NDMP_TO_MOVER_STATE_LISTEN   ) ? "Listen"
            : (this.state == NdmpMoverPausable.NDMP_TO_MOVER_STATE_ACTIVE   ) ? "Active"
            : (this.state == NdmpMoverPausable.NDMP_TO_MOVER_STATE_PAUSED   ) ? "Paused"
            :                                                                   "Halted"
          ));
      }
    else
      {
        System.out.println("  mover.state:            "+
          ((this.state == NdmpMoverPausable.NDMP_TO_MOVER_STATE_IDLE     ) ? "Idle"
            : (this.state == NdmpMoverPausable.NDMP_TO_MOVER_STATE_LISTEN   ) ? "Listen"
            : (this.state == NdmpMoverPausable.NDMP_TO_MOVER_STATE_ACTIVE   ) ? "Active"
            : (this.state == NdmpMoverPausable.NDMP_TO_MOVER_STATE_PAUSED   ) ? "Paused"
            :                                                        "Halted"
          ));
        System.out.println("  mover.mode:             "+
          ((this.mode == NdmpMover.NDMP_MOVER_MODE_READ ) ? "Read"
            : (this.mode == NdmpMover.NDMP_MOVER_MODE_WRITE) ? "Write"
            : "Data"
          ));
        System.out.println("  mover.pauseReason       "+
          (( this.pauseReason == NdmpMoverPausable.NDMP_MOVER_PAUSE_NA        ) ? "N/A"
            : ( this.pauseReason == NdmpMoverPausable.NDMP_MOVER_PAUSE_EOM       ) ? "EOM"
            : ( this.pauseReason == NdmpMoverPausable.NDMP_MOVER_PAUSE_EOF       ) ? "EOF"
            : ( this.pauseReason == NdmpMoverPausable.NDMP_MOVER_PAUSE_SEEK      ) ? "SEEK"
            : ( this.pauseReason == NdmpMoverPausable.NDMP_MOVER_PAUSE_EOW       ) ? "EOW"
            :                                                            "Media Error"
          ));
        System.out.println("  mover.haltReason        "+
          (( this.haltReason  == NdmpMoverPausable.NDMP_MOVER_HALT_NA         ) ? "N/A"
            : ( this.haltReason  == NdmpMoverPausable.NDMP_MOVER_HALT_CONNECT_CLOSED) ? "Connect Closed"
            : ( this.haltReason  == NdmpMoverPausable.NDMP_MOVER_HALT_ABORTED) ? "Aborted"
            : ( this.haltReason  == NdmpMoverPausable.NDMP_MOVER_HALT_INTERNAL_ERROR) ? "Internal Error"
            :                                                             "Connect Error"
          ));
        System.out.println("  mover.recordSize:       "+ getRecordSize());
        System.out.println("  mover.recordNum:        "+ getRecordNum());
        // Versions above 3 report the bytesMoved and seekPositionV4 counters; older versions
        // report the streams' own figures.
        if (this.version > 3) {
            System.out.println("  mover.bytesMoved:       "+ getBytesMoved());
            System.out.println("  mover.seekPosition:     "+ getSeekPositionV4());
        } else {
            System.out.println("  mover.dataWritten:      "+ getDataWritten());
            System.out.println("  mover.seekPosition:     "+ getSeekPosition());
        }
        System.out.println("  mover.bytesLeftToRead:  "+ getBytesLeftToRead());
        System.out.println("  mover.windowOffset:     "+ getWindowOffset());
        System.out.println("  mover.windowLength:     "+ getWindowLen());
        System.out.println("  mover.position:         "+ getPosition());
        if (this.version > 3) {
            System.out.println("  mover.setRecordSizeFlag:   "+ getSetRecordSizeFlag());
            System.out.println("  mover.setWindowFlag:    "+ getSetWindowFlag());
        }
        System.out.println("  mover.connect.addr_type:"+
          ((this.dataConnectionType == NdmpMover.NDMP_CONNECT_MODE_TCP  ) ? "TCP"
            : (this.dataConnectionType == NdmpMover.NDMP_CONNECT_MODE_FC   ) ? "FC"
            : (this.dataConnectionType == NdmpMover.NDMP_CONNECT_MODE_IPC  ) ? "IPC"
            :                                                         "LOCAL"
          ));
        // Address and port are printed only for a TCP connection.
        if (this.dataConnectionType == NdmpMover.NDMP_CONNECT_MODE_TCP)
        {
          System.out.println("  mover.connect.addr:     "+ NdmpUtil.getTcpIpAddrStr(this.tcpIpAddr));
          System.out.println("  mover.connect.port:     "+ this.tcpPort);
        }

      }
  }

  protected int getState()
  {
    return this.state;
  }

  protected int getHaltReason()
  {
    return this.haltReason;
  }

  protected int getPauseReason()
  {
    return this.pauseReason;
  }

  protected long getDataWritten()
  {
    return this.moveletOutputStream.getDataWritten();
  }

  /**
   * Versions above 3 keep this count in the field; earlier versions ask the input stream for it.
   */
  protected long getBytesLeftToRead()
  {
    if (this.version > 3)
	return (this.bytesLeftToRead);
    else
	return this.moveletInputStream.getBytesLeftToRead();
  }

  protected long getSeekPosition()
  {
    return this.moveletInputStream.getSeekPosition();
  }

  /**
   * Prefers the input stream's position when it has an underlying stream, then the output
   * stream's. Returns 0 when neither is attached.
   */
  protected long getPosition()
  {
    if (null != this.moveletInputStream.getInputStream())
      {
        return this.moveletInputStream.getPosition();
      }
    if (null != this.moveletOutputStream.getOutputStream())
      {
        return this.moveletOutputStream.getPosition();
      }
    return 0;
  }

  protected long getWindowOffset()
  {
    return this.windowOffset;
  }

  protected long getWindowLen()
  {
    return this.windowLen;
  }

  protected long getReadOffset()
  {
    return this.readOffset;
  }

  protected long getReadLen()
  {
    return this.readLen;
  }

  protected int getMode()
  {
    return this.mode;
  }

  protected int getDataConnectionType()
  {
    return this.dataConnectionType;
  }

  protected int getTcpIpAddr()
  {
    return this.tcpIpAddr;
  }

  protected int getTcpPort()
  {
    return this.tcpPort;
  }

  protected int getFcLoopId()
  {
    return this.fcLoopId;
  }

  protected byte[] getIpcCommData()
  {
    return this.ipcCommData;
  }

  protected int getRecordSize()
  {
    return this.recordSize;
  }

  /**
   * Returns 0 when no record size is set, which also avoids dividing by zero. In write mode the
   * input position is divided by the record size and rounded down. Otherwise the output position
   * is rounded up so a partial record counts. With record size 10240 and position 25000, write
   * mode gives 2 and read mode gives 3. The long result is narrowed to int.
   */
  protected int getRecordNum()
  {
    long pos, r;
    int rsize;
    if (this.recordSize == 0) {
	return 0;
    }
    if (this.mode == NdmpMover.NDMP_MOVER_MODE_WRITE)
	return new Long(this.moveletInputStream.getPosition() /
		getRecordSize()).intValue();
    pos = this.moveletOutputStream.getPosition();
    rsize = getRecordSize();
    r = pos / rsize;
    if (pos % rsize > 0) {
	r++;
    }
    return new Long(r).intValue();
  }

  /**
   * Applies a transition only if it is legal from the current state, and returns whether the state
   * changed. Versions 1 and 2 allow idle to listen, listen to active or halted, active to paused
   * or halted, paused to active or halted, and halted to idle. Versions 3 and 4 also allow idle
   * straight to active. Other requests, and other versions, leave the state as is and return
   * false. Synchronized so the check-and-set is atomic across threads.
   */
  protected synchronized boolean setState(int latestState)
  {
    // Snapshot of the prior state, compared at the end to report whether anything changed.
    int state = this.state;
    switch(version)
      {
        case 1:
        case 2:
          if (this.state == NdmpMoverPausable.NDMP_TO_MOVER_STATE_IDLE)
          {
            this.state  =  (latestState == NdmpMoverPausable.NDMP_TO_MOVER_STATE_LISTEN) ? latestState : this.state;
          }
          else if (this.state == NdmpMoverPausable.NDMP_TO_MOVER_STATE_LISTEN)
          {
            // At most one of each pair of conditional assignments can fire, since latestState
            // matches only one target. A non-matching line keeps the current state.
            this.state  =  (latestState == NdmpMoverPausable.NDMP_TO_MOVER_STATE_ACTIVE) ? latestState : this.state;
            this.state  =  (latestState == NdmpMoverPausable.NDMP_TO_MOVER_STATE_HALTED) ? latestState : this.state;
          }
          else if (this.state == NdmpMoverPausable.NDMP_TO_MOVER_STATE_ACTIVE)
          {
            this.state  =  (latestState == NdmpMoverPausable.NDMP_TO_MOVER_STATE_PAUSED) ? latestState : this.state;
            this.state  =  (latestState == NdmpMoverPausable.NDMP_TO_MOVER_STATE_HALTED) ? latestState : this.state;
          }
          else if (this.state == NdmpMoverPausable.NDMP_TO_MOVER_STATE_PAUSED)
          {
            this.state  =  (latestState == NdmpMoverPausable.NDMP_TO_MOVER_STATE_ACTIVE) ? latestState : this.state;
            this.state  =  (latestState == NdmpMoverPausable.NDMP_TO_MOVER_STATE_HALTED) ? latestState : this.state;
          }
          else if (this.state == NdmpMoverPausable.NDMP_TO_MOVER_STATE_HALTED)
          {
            this.state  =  (latestState == NdmpMoverPausable.NDMP_TO_MOVER_STATE_IDLE) ? latestState : this.state;
          }
          break;
        case 3:
          if (this.state == NdmpMoverPausable.NDMP_TO_MOVER_STATE_IDLE)
          {
            this.state  =  (latestState == NdmpMoverPausable.NDMP_TO_MOVER_STATE_LISTEN) ? latestState : this.state;
            this.state  =  (latestState == NdmpMoverPausable.NDMP_TO_MOVER_STATE_ACTIVE) ? latestState : this.state;
          }
          else if (this.state == NdmpMoverPausable.NDMP_TO_MOVER_STATE_LISTEN)
          {
            this.state  =  (latestState == NdmpMoverPausable.NDMP_TO_MOVER_STATE_ACTIVE) ? latestState : this.state;
            this.state  =  (latestState == NdmpMoverPausable.NDMP_TO_MOVER_STATE_HALTED) ? latestState : this.state;
          }
          else if (this.state == NdmpMoverPausable.NDMP_TO_MOVER_STATE_ACTIVE)
          {
            this.state  =  (latestState == NdmpMoverPausable.NDMP_TO_MOVER_STATE_PAUSED) ? latestState : this.state;
            this.state  =  (latestState == NdmpMoverPausable.NDMP_TO_MOVER_STATE_HALTED) ? latestState : this.state;
          }
          else if (this.state == NdmpMoverPausable.NDMP_TO_MOVER_STATE_PAUSED)
          {
            this.state  =  (latestState == NdmpMoverPausable.NDMP_TO_MOVER_STATE_ACTIVE) ? latestState : this.state;
            this.state  =  (latestState == NdmpMoverPausable.NDMP_TO_MOVER_STATE_HALTED) ? latestState : this.state;
          }
          else if (this.state == NdmpMoverPausable.NDMP_TO_MOVER_STATE_HALTED)
          {
            this.state  =  (latestState == NdmpMoverPausable.NDMP_TO_MOVER_STATE_IDLE) ? latestState : this.state;
          }
          break;
        case 4:
          if (this.state == NdmpMoverPausable.NDMP_TO_MOVER_STATE_IDLE)
          {
            this.state  =  (latestState == NdmpMoverPausable.NDMP_TO_MOVER_STATE_LISTEN) ? latestState : this.state;
            this.state  =  (latestState == NdmpMoverPausable.NDMP_TO_MOVER_STATE_ACTIVE) ? latestState : this.state;
          }
          else if (this.state == NdmpMoverPausable.NDMP_TO_MOVER_STATE_LISTEN)
          {
            this.state  =  (latestState == NdmpMoverPausable.NDMP_TO_MOVER_STATE_ACTIVE) ? latestState : this.state;
            this.state  =  (latestState == NdmpMoverPausable.NDMP_TO_MOVER_STATE_HALTED) ? latestState : this.state;
          }
          else if (this.state == NdmpMoverPausable.NDMP_TO_MOVER_STATE_ACTIVE)
          {
            this.state  =  (latestState == NdmpMoverPausable.NDMP_TO_MOVER_STATE_PAUSED) ? latestState : this.state;
            this.state  =  (latestState == NdmpMoverPausable.NDMP_TO_MOVER_STATE_HALTED) ? latestState : this.state;
          }
          else if (this.state == NdmpMoverPausable.NDMP_TO_MOVER_STATE_PAUSED)
          {
            this.state  =  (latestState == NdmpMoverPausable.NDMP_TO_MOVER_STATE_ACTIVE) ? latestState : this.state;
            this.state  =  (latestState == NdmpMoverPausable.NDMP_TO_MOVER_STATE_HALTED) ? latestState : this.state;
          }
          else if (this.state == NdmpMoverPausable.NDMP_TO_MOVER_STATE_HALTED)
          {
            this.state  =  (latestState == NdmpMoverPausable.NDMP_TO_MOVER_STATE_IDLE) ? latestState : this.state;
          }
          break;
        default:
          break;
      }
    return (state != this.state);
  }

  protected void setHaltReason(int haltReason)
  {
    this.haltReason = haltReason;
  }

  protected void setPauseReason(int pauseReason)
  {
    this.pauseReason = pauseReason;
  }

  /**
   * Forwards the offset to the input stream and moves its position to the window start. An offset
   * of -1 puts the position at 0 instead.
   */
  protected void setWindowOffset(long windowOffset)
  {
    this.windowOffset = windowOffset;
    moveletInputStream.setWindowOffset(this.windowOffset);
    if (this.windowOffset == -1) {
	moveletInputStream.setPosition(0);
    } else {
	moveletInputStream.setPosition(this.windowOffset);
    }
  }

  /**
   * The input stream gets the length unchanged. The output stream's window restarts at its current
   * position, so the new length counts from where writing has reached.
   */
  protected void setWindowLen(long windowLen)
  {
    this.windowLen = windowLen;
    moveletInputStream.setWindowLen(this.windowLen);
    moveletOutputStream.setWindowOffset(moveletOutputStream.getPosition());
    moveletOutputStream.setWindowLen(this.windowLen);
  }

  protected void setReadOffset(long readOffset)
  {
    this.readOffset = readOffset;
    moveletInputStream.setReadOffset(this.readOffset);
  }

  protected void setReadLen(long readLen)
  {
    this.readLen = readLen;
    moveletInputStream.setReadLen(this.readLen);
  }

  protected void setMode(int mode)
  {
    this.mode = mode;
  }

  protected void setDataConnectionType(int dataConnectionType)
  {
    this.dataConnectionType = dataConnectionType;
  }

  protected void setTcpIpAddr(InetAddress ownerTcpIpAddr)
  {
    byte[] tcpIpAddr = ownerTcpIpAddr.getAddress();
    if (null != tcpIpAddr)
      {
        this.tcpIpAddr = 0;
        this.tcpIpAddr |=   (new Byte(tcpIpAddr[0]).intValue() << 24) & 0xFF000000;
        this.tcpIpAddr |=   (new Byte(tcpIpAddr[1]).intValue() << 16) & 0x00FF0000;
        this.tcpIpAddr |=   (new Byte(tcpIpAddr[2]).intValue() <<  8) & 0x0000FF00;
        this.tcpIpAddr |=   (new Byte(tcpIpAddr[3]).intValue() <<  0) & 0x000000FF;
      }
  }

  protected void setTcpPort(int tcpPort)
  {
    this.tcpPort = tcpPort;
  }

  protected void setFcLoopId(int fcLoopId)
  {
    this.fcLoopId = fcLoopId;
  }

  protected void setIpcCommData(byte[] ipcCommData)
  {
    this.ipcCommData = ipcCommData;
  }

  /**
   * Stored here and pushed to both movelet streams so their record handling matches.
   */
  protected void setRecordSize(int recordSize)
  {
    this.recordSize = recordSize;
    moveletInputStream.setRecordSize(this.recordSize);
    moveletOutputStream.setRecordSize(this.recordSize);
  }

  protected Socket getSocket()
  {
    return this.socket;
  }

  protected NdmpdMoverSocketAcceptor getSocketAcceptor()
  {
    return this.sockaccept;
  }

  /**
   * Closes the current socket first, ignoring close errors, then stores the new one.
   * setSocket(null) therefore just closes the existing socket.
   */
  protected void setSocket(Socket socket)
  {
    if (this.socket  !=  null)
      {
        try
          {
            this.socket.close();
          }
        catch (IOException ioe1)
          {
                                /*EMPTY*/
          }
      }
    this.socket = socket;
  }

  /**
   * The previous acceptor's cleanup runs first, which closes its sockets and stops its thread.
   */
  protected void setSocketAcceptor(NdmpdMoverSocketAcceptor msocket)
  {
    if (this.sockaccept  !=  null)
      {
        this.sockaccept.cleanup();
      }
    this.sockaccept = msocket;
  }

  /**
   * Returns null when no socket is set or its stream cannot be obtained, rather than throwing.
   */
  protected InputStream getDataInputStream()
  {
    InputStream inputStream = null;
    if (null != this.socket)
      {
        try
          {
            inputStream = this.socket.getInputStream();
          }
        catch (IOException ioe1)
          {
                                /*EMPTY*/
          }
      }
    return inputStream;
  }

  protected OutputStream getDataOutputStream()
  {
    OutputStream outputStream = null;
    if (null != this.socket)
      {
        try
          {
            outputStream = this.socket.getOutputStream();
          }
        catch (IOException ioe1)
          {
                                /*EMPTY*/
          }
      }
    return outputStream;
  }

  protected void setMoveletInputStream(InputStream inputStream, NdmpdTape conn)
  {
    if (null == this.moveletInputStream)
      {
        return;
      }
    moveletInputStream.setInputStream(inputStream, conn);
  }

  protected void setMoveletOutputStream(OutputStream outputStream, NdmpdTape conn)
  {
    if (null == this.moveletOutputStream)
      {
        return;
      }
    moveletOutputStream.setOutputStream(outputStream, conn);
  }

  protected InputStream getMoveletInputStream()
  {
    return (InputStream)this.moveletInputStream;
  }

  protected OutputStream getMoveletOutputStream()
  {
    return (OutputStream)this.moveletOutputStream;
  }

  /**
   * Builds a MoverThread for the current mode and starts it. Read mode copies from the data socket
   * into the movelet output stream; write mode copies from the movelet input stream to the data
   * socket. The socket must already be set, or the socket side is null. Any other mode stores the
   * thread without starting it.
   */
  protected void loadMoverThread()
  {
    MoverThread movelet = new MoverThread();
    movelet.setParent(this);
    this.movelet = (Thread)movelet;
    movelet.setRecordSize(getRecordSize());
    if (this.mode == NdmpMover.NDMP_MOVER_MODE_READ)
      {
        movelet.setInputStream(getDataInputStream());
        movelet.setOutputStream(getMoveletOutputStream());
        startMoverThread();
      }
    if (this.mode == NdmpMover.NDMP_MOVER_MODE_WRITE)
      {
        movelet.setInputStream(getMoveletInputStream());
        movelet.setOutputStream(getDataOutputStream());
        startMoverThread();
      }
  }

  /**
   * Starts the thread only if it is not alive. Any exception is swallowed, including the one
   * Thread.start throws for a thread that has already finished.
   */
  protected void startMoverThread()
  {
    try {
	if (! this.movelet.isAlive()) {
	    this.movelet.start();
	}
    } catch(Exception e) { }
  }


  /**
   * Records the halt reason, then aborts and closes the input stream and then the output stream.
   * Close failures are ignored so both streams are always handled. Last, it interrupts the
   * stream-user thread.
   */
  protected void abortMoveletStreams(int reason, String msg)
  {
    setHaltReason(reason);
    this.moveletInputStream.abort(reason, msg);
    try {
	moveletInputStream.close();
    } catch (Exception e) { }
    this.moveletOutputStream.abort(reason, msg);
    try {
	moveletOutputStream.close();
    } catch (Exception e) { }
    continueStreamUser();
  }

  protected void abortMoveletStreams()
  {
    abortMoveletStreams(NdmpMoverPausable.NDMP_MOVER_HALT_ABORTED, "mover aborted by client.\n");
  }

  /**
   * Same teardown as the abort, but records connection-closed as the halt reason.
   */
  protected void closeMoveletStreams()
  {
    abortMoveletStreams(NdmpMoverPausable.NDMP_MOVER_HALT_CONNECT_CLOSED, "mover closed by client.\n");
  }

  protected void setStreamUser(Thread streamUser)
  {
    this.streamUser = streamUser;
  }

  protected void continueStreamUser()
  {
    if (streamUser !=  null) {
	streamUser.interrupt();
    }
  }

}
