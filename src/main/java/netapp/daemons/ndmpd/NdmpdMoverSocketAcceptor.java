/*
 * Waits on its own thread for a single inbound connection on a server socket and hands it to a
 * mover. After accepting, it applies the server's TCP window size to both socket buffers when one
 * is configured. Then, under a mutex, it sets the mover active, attaches the socket, records the
 * peer address and port and starts the mover thread. Cleanup detaches the mover and closes both
 * sockets under the same mutex, so a later setup does nothing.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

class NdmpdMoverSocketAcceptor extends Thread
{
  private NdmpdMover ndmpdMover;
  private ServerSocket serversocket;
  private Socket ss;
  private Object msocketMutex = new Object();

  /**
   * The thread starts inside the constructor, so both fields are assigned before run begins.
   */
  protected NdmpdMoverSocketAcceptor(ServerSocket ss, NdmpdMover ndmpdMover)
  {
    this.serversocket = ss;
    this.ndmpdMover = ndmpdMover;
    start();
  }

  protected void finalize()
  {
    cleanup();
    if (null != this.ss)
      {
        try
          {
            this.ss.close();
          }
        catch (IOException ioe1)
          {
                                /*EMPTY*/
          }
      }
  }

  /**
   * An accept or buffer-size failure goes to cleanup, and setup then returns at once because the
   * mover reference was cleared. On success, setup hands the socket over and the final cleanup
   * closes only the server socket.
   */
  public void run()
  {
    try
      {
        this.ss = this.serversocket.accept();
        try {
            // -1 means no window size is configured.
            if(-1 != NdmpServer.tcpwinsize) {
                this.ss.setReceiveBufferSize(NdmpServer.tcpwinsize);
                this.ss.setSendBufferSize(NdmpServer.tcpwinsize);
            }
        } catch (IllegalArgumentException iae) {
            throw new IOException("Socket set receive window failed");
        }
        catch (SocketException se) {
            throw new IOException("Socket set receive window failed");
        }

      }
    catch (IOException ioe1)
      {
        cleanup();
      }
    setup();
    cleanup();
  }

  private void setup()
  {
    if (null == this.ndmpdMover )
      {
        return;
      }
    synchronized (this.msocketMutex)
      {
        if (null == this.msocketMutex )
          {
            return;
          }
          this.ndmpdMover.setState(NdmpMoverPausable.NDMP_TO_MOVER_STATE_ACTIVE);
          this.ndmpdMover.setSocket(this.ss);
          this.ndmpdMover.setTcpIpAddr(this.ss.getInetAddress());
          this.ndmpdMover.setTcpPort(this.ss.getPort());
          this.ndmpdMover.loadMoverThread();
          // Clearing ss here keeps cleanup from closing the socket the mover now owns.
          this.ss  =  null;
      }
  }

  /**
   * Detaches the mover and closes the sockets under the mutex, then stops this thread if it is
   * still alive. The mover's setSocketAcceptor also calls this.
   */
  protected void cleanup()
  {
    if (null != this.ndmpdMover)
      {
        cleanupSynchronized();
      }
    if (isAlive())
      {
        // Stop the acceptor thread if it is still running.
        stop();
      }
  }

  private void cleanupSynchronized()
  {
    if (null == this.msocketMutex )
      {
        return;
      }
    synchronized (this.msocketMutex)
      {
        this.ndmpdMover = null;
        if (null != this.serversocket)
          {
            try
              {
                this.serversocket.close();
              }
            catch (IOException ioe1)
              {
                                /*EMPTY*/
              }
          }
        this.serversocket = null;
        if (null != this.ss)
          {
            try
              {
                this.ss.close();
              }
            catch (IOException ioe2)
              {
                                /*EMPTY*/
              }
          }
        this.ss = null;
      }
  }

}
