/*
 * Waits on its own thread for one connection to the data server socket and hands it to an
 * NdmpdData, which moves to the connected state and records the peer address and port. The thread
 * starts in the constructor. cleanup closes both sockets and detaches the NdmpdData, so whichever
 * of setup or cleanup takes dsocketMutex first decides whether the connection is handed over.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

/**
 * This class represents a high-level life cycle management for the data server socket.
 */
class NdmpdDataSocketAcceptor extends Thread {
  private ServerSocket serversocket;
  private Socket      ss;
  private NdmpdData ndmpdData;
  private Object   dsocketMutex = new Object();

  protected NdmpdDataSocketAcceptor(ServerSocket ss,NdmpdData ndmpdData) {
    this.serversocket = ss;
    this.ndmpdData = ndmpdData;
    this.start();
  }

  public void finalize() {
    cleanup();

    if(ss != null) {
      try {
        ss.close();
      } catch(java.io.IOException e) {}
    }
  }

  /**
   * Main routine for the accept thread.
   */
  public void run() {
    try {
      // Only one connection is accepted. A failure, including one from setting buffer sizes, runs
      // cleanup, so the following setup finds ndmpdData null and does nothing.
      ss = serversocket.accept();
      try {
        if (-1 != netapp.daemons.ndmpd.NdmpServer.tcpwinsize) {
          ss.setReceiveBufferSize (netapp.daemons.ndmpd.NdmpServer.tcpwinsize);
          ss.setSendBufferSize (netapp.daemons.ndmpd.NdmpServer.tcpwinsize);
        }
      }
      catch (IllegalArgumentException iaex) {
    throw new IOException ("Socket set receive window failed");
      } catch (SocketException nsex) {
    throw new IOException ("Socket set receive window failed");
      }
    }
    catch(java.io.IOException e) {
      cleanup();
    }
    setup();
    cleanup();
  }

  /**
   * Hand the accepted socket over to the data server.
   */
  private void setup() {
    if(null != ndmpdData) {
      synchronized(dsocketMutex) {
        // Rechecked under the mutex because cleanup may clear ndmpdData concurrently. ss is nulled
        // after the handover so the final cleanup does not close the socket now owned by
        // NdmpdData.
        if(null != ndmpdData) {
          ndmpdData.setState(NdmpdData.DATA_STATE_CONNECTED);
          ndmpdData.setSocket(ss);
          ndmpdData.setTcpIpAddr(ss.getInetAddress());
          ndmpdData.setTcpPort(ss.getPort());
          ss = null;
        }
      }
    }
  }

  /**
   * Clean up the data server socket.
   */
  protected void cleanup() {
    cleanupSynchronized();
    if(this.isAlive()) {
      this.stop();
    }
  }

  private void cleanupSynchronized() {
    synchronized(dsocketMutex) {
      ndmpdData = null;
      if(serversocket != null) {
        try {
          serversocket.close();
        } catch (IOException e) {}
      }
      serversocket = null;
      if(ss != null) {
        try {
          ss.close();
        } catch (IOException e) {}
      }
      ss = null;
    }
  }

}
