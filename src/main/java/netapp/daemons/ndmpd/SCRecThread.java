package netapp.daemons.ndmpd;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

/**
 * The SCRec object is created for a snaprecover operation.
 * The purpose of the object is to create an thread and to
 * interface to the Ndmpd routines used in the snaprecover
 * commands.
 */
class SCRecThread
        extends Thread
{
    private int sessionid;
    private boolean isVol;
    private boolean licensed;
    private boolean sfsr;
    private boolean nc;
    private boolean bkpCompleted;
    private boolean rstCompleted;
    private SCThread rstThread;
    private SCThread bkpThread;
    private SnapCmdIf scif;
    private String snapname;
    private String snappath;
    private String treename;
    private String nlistID;
    private SCManager scmanager;

    /** Ndmpd data objects for backup/restore submodule */
    private NdmpdData ndmpdDataSrc = null;
    private NdmpdData ndmpdDataDst = null;
    
    private SnapCmdStats rBkpStats = null;
    private SnapCmdStats rRstStats = null;
    private Object RstLock = new Object();
    private Object BkpLock = new Object();
    private int bkpReason;
    private int rstReason;
    private boolean abortFlag;
    private int errcode = 0;


    /**
     * Constructor.  Initialize the non-backup/restore element of the class need to start then
     * startOperation rountine.
     * @param fparameter prefix of the thread name.
     * @param isessionid the session id, appended to the thread name.
     * @param iscmanager the owning manager.
     */
    public SCRecThread(String fparameter, int isessionid, SCManager iscmanager)
    {
        super(fparameter + isessionid);
        sessionid = isessionid;
        scmanager = iscmanager;
        rstCompleted = false;
        bkpCompleted = false;
        abortFlag = false;
        bkpThread = null;
        rstThread = null;
    }
                        
    /**
     * This method is used to initialize parameters after an object is
     * created.
     */
    protected void initFields(SnapCmdStats irRstStats, boolean isfsr, boolean inc)
    {
        rRstStats = irRstStats;
        sfsr = isfsr;
        nc = inc;
    }

    /**
     * Snaprecover command startup. Stores the parameters and starts the thread.
     *
     * @return 0 once the thread is started
     */
    protected int startRestoreOp( 
            String iSnapName, String iSnapPath, boolean iIsVol, boolean iLicensed,
            SnapCmdIf iScif, String iNlistID, String iTreeName)
    {
        snapname = iSnapName;
        snappath = iSnapPath;
        isVol = iIsVol;
        licensed = iLicensed;
        scif = iScif;
        nlistID = iNlistID;
        treename = iTreeName;
        start();
        return 0;
    }

    /**
     * Creates an NdmpdData object if it doesn't yet exist.
     *
     * @return true on success or false on failure
     */
    private boolean checkNdmpdDataDst()
    {
        if (null == ndmpdDataDst)
        {
            NdmpdServerIf ndmpdServer;
            // create the NdmpdData object
            try
            {
                ndmpdServer = (NdmpdServerIf) ExtIfFactory.getExtIf(sessionid, "NdmpdServer");
            }
            catch (Exception e)
            {
                // unexpected exception
                return false;
            }
            ndmpdDataDst = new NdmpdData(ndmpdServer, (short) 4);
        }
        return true;
    }

    protected void openNlistMetaFile(String nlistId)
        throws NdmpInternalException
    {
        if (!checkNdmpdDataDst())
        {
            throw new NdmpInternalException("Failed to instantiate NdmpdData");
        }
        ndmpdDataDst.ndmpOpenNlistMetaFile(nlistId);
    }

    protected void closeNlistMetaFile(String nlistId)
        throws NdmpInternalException
    {
        if (!checkNdmpdDataDst())
        {
            throw new NdmpInternalException("Failed to instantiate NdmpdData");
        }
        ndmpdDataDst.ndmpCloseNlistMetaFile(nlistId);
    }

    protected void deleteNlistMetaFile(String nlistId)
        throws NdmpInternalException
    {
        if (!checkNdmpdDataDst())
        {
            throw new NdmpInternalException("Failed to instantiate NdmpdData");
        }
        ndmpdDataDst.ndmpDeleteNlistMetaFile(nlistId);
    }

    protected void sendNlistToC(
        int entries,
        String[] fileName,
        String[] pathName,
        long[] inode,
        long[] gen)
        throws NdmpInternalException
    {
        if (!checkNdmpdDataDst())
        {
            throw new NdmpInternalException("Failed to instantiate NdmpdData");
        }
        ndmpdDataDst.ndmpSendNlistToC(
            entries,
            fileName,
            pathName,
            inode,
            gen);
    }

    protected void writeNlistMetaFileLength(int entryCount)
        throws NdmpInternalException
    {
        if (!checkNdmpdDataDst())
        {
            throw new NdmpInternalException("Failed to instantiate NdmpdData");
        }
        ndmpdDataDst.ndmpWriteNlistMetaFileLength(entryCount, true);
    }

    /**
     * Initial setup for the SCThread instance which will be for restore.
     */
    private void setupRestore(boolean iRestore)
        throws Exception
    {
        ServerSocket ss = null;
        Socket s = null;

        /* start restore thread, based on flag */
        if (iRestore)
        {
            rstThread = new SCThread("RThread-SFSR", sessionid, this);
            setCompleted(1, true);
            setCompleted(2, false);
            
        }
        else
        {
            rstThread = new SCThread("RThread-R", sessionid, this);
            setCompleted(1, false);
            setCompleted(2, false);
            rBkpStats = new SnapCmdStats();

            NdmpdServerIf ndmpdServer;
            // create the NdmpdData object
            ndmpdServer = (NdmpdServerIf) ExtIfFactory.getExtIf(sessionid, "NdmpdServer");
            if (ndmpdDataDst == null)
            {
                ndmpdDataDst = new NdmpdData(ndmpdServer, (short) 4);
            }

            // To avoid hard-coding port number, open ServerSocket and query the port number
            ServerSocket ssock = new ServerSocket(0);
            ndmpdDataDst.setTcpIpAddr(InetAddress.getByName("127.0.0.1"));
            ndmpdDataDst.setTcpPort(ssock.getLocalPort());
            NdmpdDataSocketAcceptor acceptor = new NdmpdDataSocketAcceptor(
                    ssock, ndmpdDataDst);
            ndmpdDataDst.setSocketAcceptor( acceptor);
        }
    }


    /**
     * Creates and properties containing all of the 
     * default backup/restore parameters.
     * @return props the properties object contain the parameters.
     */
    private Properties setDefaultEnv()
    {
        Properties props = new Properties();

        props.put("TYPE", "dump");
        props.put("LEVEL", "0");
        props.put("UPDATE", "N");
        props.put("DATA_BLOCK_SIZE", "63");
        props.put("NON_QUOTA_TREE", "N");
        props.put("NO_ACLS", "N");
        props.put("HIST", "N");
        props.put("NDMP_UNICODE_FH", "N");
        props.put("DIRECT", "N");
        props.put("EXTRACT", "Y");
        props.put("DMP_NAME", "snap_recover");
        props.put("MULTI_SUBTREE_NAMES", "");
        props.put("FORCE", "N");
        props.put("NOWRITE", "N");
        props.put("LIST", "N");
        props.put("LIST_QTREES", "N");
        props.put("RESTART", "N");
        props.put("EXTRACT_ACL", "Y");
        props.put("DEBUG", "N");
        props.put("VERBOSE", "N");
        props.put("EXCLUDE", "");
        props.put("REPLICATE", "N");
        props.put("IGNORE_QTREES", "N");
        props.put("NDMP_VERSION", "4");
        return props;
     }


    /**
     * Start backup when a full restore and a nochange list needs to be 
     * coordinated.
     *
     * @param fname the snapshot path name.
     * @param nicdata the subtree names to back up.
     */
    private void startBackup(String fname, String nicdata)
        throws Exception
    {
        Socket s = null;

        bkpThread = new SCThread("RThread-B", sessionid, this);

        NdmpdServerIf ndmpdServer;
        // create the NdmpdData object
        ndmpdServer = (NdmpdServerIf) ExtIfFactory.getExtIf(sessionid, "NdmpdServer");
        if (ndmpdDataSrc == null)
        {
            ndmpdDataSrc = new NdmpdData(ndmpdServer, (short) 4);
        }

        int portNumber = ndmpdDataDst.getTcpPort();
        int ipAddress = ndmpdDataDst.getTcpIpAddr();

        String ipAddressString = String.valueOf((ipAddress >> 24) & 0xff) + "."
            + String.valueOf((ipAddress >> 16) & 0xff) + "."
            + String.valueOf((ipAddress >> 8) & 0xff) + "."
            + String.valueOf((ipAddress >> 0) & 0xff);

        if (portNumber < 0)
        {
            portNumber += 65536;
        }
        
        s = new Socket(ipAddressString, portNumber);
        ndmpdDataSrc.setSocket(s);
        ndmpdDataSrc.setTcpIpAddr(s.getInetAddress());
        ndmpdDataSrc.setTcpPort(s.getPort());

        Properties props = setDefaultEnv();
        props.put( "FILESYSTEM", fname);
        props.put( "MULTI_SUBTREE_NAMES", nicdata);
        OutputStream outputStream = ndmpdDataSrc.getDataOutputStream();

        bkpThread.snapRecoverBackup(scif, fname, props, outputStream);
    }


    /**
     * Start restore after any associated backup has been started.
     *
     * @param fname the snapshot path name or 'vol/snapname if the
     *              entire volume is to be backup/restored.
     * @param nlistName name of nlist file
     * @param iRestore flag indicates the restore method
     */
    private void startRestore(String fname, String nlistName, boolean iRestore)
        throws Exception
    {
        final String SNAPDIR = ".snapshot";

        if (iRestore) 
        {
            rstThread.snapRecover(scif, fname, nlistName, true, isVol);
        }
        else 
        {
            Properties props = setDefaultEnv();
            InputStream inputStream = ndmpdDataDst.getDataInputStream();
            int i = 0;
            while( null == inputStream)
            {
                if ( i > 9) 
                {
                    throw new NdmpInternalException("Connection could not be made");
                }
                try
                {
                    Thread.sleep(500);
                    inputStream = ndmpdDataDst.getDataInputStream();
                    i++;
                }
                catch( Exception e)
                {
                }
            }
            rstThread.snapRecoverRestore(scif, fname, props, inputStream, nlistName);
        }
    }


    /**
     * Return if there are any active threads being used for the 
     * interface.
     * @return threadActive return true if a thread is active.
     */
    private synchronized boolean threadsActive()
    {
        boolean threadActive = true;

        if( rstCompleted && bkpCompleted)
        {
            threadActive = false;
        }
        return( threadActive);
    }


    /**
     * This method will set the type of operation that has
     * finished.  It will be called by the backup/restore thread.
     *
     * @param which the rec_type of operation that has finished.
     * @param code the reason of why the operation completed.
     * @param cleanUp whether to release the restore resources right away.
     */
    protected synchronized void setOpCompleted(int which, int code, boolean cleanUp)
    {
        if( 1 == which)
        {
            bkpCompleted = true;
            bkpReason = code;
        }
        else if( 2 == which)
        {
            rstCompleted = true;
            rstReason = code;
        }

        if ( cleanUp)
        {
            if( null != ndmpdDataDst)
            {
                ndmpdDataDst.cleanup(true);
                ndmpdDataDst = null;
            }
            if( null != rstThread)
            {
                rstThread = null;
            }
            bkpReason = code;
            if ( rstReason == 1 && rRstStats.exception_files > 0)
            {
                rstReason = 2;
            }
        }
        else if( bkpCompleted && rstCompleted)
        {
            if ( rRstStats.exception_files > 0 || ( null != rBkpStats && rBkpStats.exception_files > 0))  
            { 
                rstReason = 2;
            }
            if( null != rstThread)
            {
                rstThread = null;
            }
            if( null != bkpThread)
            {
                bkpThread = null;
            }
        }
    }                        


    /**
     * This method will set the completion flag of an operation.
     * @param which the rec_type of operation.
     */
    protected synchronized void setCompleted(int which, boolean isAborted)
    {
        if ( 1 == which && bkpCompleted != isAborted)
        {
            bkpCompleted = isAborted;
        }
        if ( 2 == which && rstCompleted != isAborted)
        {
            rstCompleted = isAborted;
        }
    }                        


    /**
     * This method will cleanup any resources that are 
     * used during the snaprecover process. 
     */
    protected void snapRecoverCleanup()
    {
        if( null != rstThread)
        {
            rstThread.killThread();
        }
        if( null != bkpThread)
        {
            bkpThread.killThread();
        }
        if( null != ndmpdDataSrc)
        {
            ndmpdDataSrc.cleanup(true);
            ndmpdDataSrc = null;
        }
        if( null != ndmpdDataDst)
        {
            ndmpdDataDst.cleanup(true);
            ndmpdDataDst = null;
        }

        rstThread = null;
        bkpThread = null;
        ndmpdDataDst = null;
        ndmpdDataSrc = null;
    }                        


   /**
    * Adds the given stats to the backup or restore master stats.
    * @param phase 1 for backup, 2 for restore.
    * @param stats the stats to add.
    */
    protected void setStats( int phase, SnapCmdStats stats)
    {
        if ( null == stats)
        {
            scif.debugLog( 100, "SCRecThread: setStats with null stat entry.", null);
            return;
        }

        switch( phase)
        {
            case 1:
                rBkpStats.combine( stats);
                break;
            case 2:
                rRstStats.combine( stats);
                break;
        }

    } 


   /**
    * Query the stats of each active backup and restore operatrion.
    * @return stats object which contains the amount of files processes so for during an operation.
    */
    protected synchronized SnapCmdStats getStats()
    {
        SnapCmdStats total = new SnapCmdStats();

        try {
            if( !bkpCompleted && bkpThread != null)
            {
                total.combine( bkpThread.getStats());
            }
            if( !rstCompleted && rstThread != null)
            {
                total.combine( rstThread.getStats());
            }
        }
        catch( Exception e)
        {
        }
        if( null != rRstStats)
        {
            total.combine( rRstStats);
        }
        if( null != rBkpStats)
        {
            total.combine( rBkpStats);
        }
        return( total);
    } 


   /**
    * Aborts snap recover operation.
    */
    protected void killThread()
    {
        abortFlag=true;
        interrupt();
    }


    /**
     * run thread method - executes the backup/restore using 
     * the backup/restore.
     */
    public void run()
    {
       try
       {
                                                                         
            /*
             * On an abort, cleanup thread.
             */  
            if( abortFlag)
            {
               throw new InterruptedException( "Snap recover aborted.\n");
            }
        
            /*
             * Start up the SFSR list.
             */
            if( sfsr)
            {
                try
                {
                    scif.logMessage( "SNAP RECOVER: start of SFSR list.\n");
                }
                catch( Exception e)
                {
                    scif.debugLog( 50, "SCRecThread Exception: ", e);
                }
                setupRestore(true);
                startRestore( snapname, nlistID, true);
                while( true == threadsActive() && !abortFlag)
                {
                    Thread.sleep( 1000);
                }
                try
                {
                    deleteNlistMetaFile( nlistID);
                }
                catch( Exception e)
                {
                    scif.debugLog( 50, "SCRecThread Exception: ", e);
                }
                try
                {
                    scif.logMessage( "SNAP RECOVER: end of SFSR list.\n");
                }
                catch( Exception e)
                {
                    scif.debugLog( 50, "SCRecThread Exception: ", e);
                }
            }
            
            /* 
             * On an abort, cleanup thread.
             */  
            if( abortFlag)
            {
               throw new InterruptedException( "Snap recover aborted.\n");
            }

            /*
             * Back up the snapshot path and restore it through a local socket.
             */
            if( nc)
            {
                String[] fileName = new String[1];
                String[] pathName = new String[1];
                String[] linkPathName = new String[1];
                String[] fileMd5 = new String[1];
                long[] inode = new long[1];
                long[] gen = new long[1];
                
                if( sfsr)
                {
                    // Create the NLIST meta information for the directory only.
                    openNlistMetaFile( nlistID);
                    fileName[0] = "/";
                    pathName[0] = snappath.substring( 0, snappath.indexOf( ".snapshot"));
                    fileMd5[0] = "";
                    linkPathName[0] = "";

                    gen[0] = 0l;
                    inode[0] = 0l;

                    sendNlistToC( 1, fileName, pathName, inode, gen);
                    writeNlistMetaFileLength( 1);
                    scmanager.closeNlistMetaFile( nlistID);
                }
                setupRestore(false);
                startBackup( snappath, treename);
                startRestore( snappath, nlistID,false);
                while( true == threadsActive() && !abortFlag)
                {
                    Thread.sleep( 1000);
                }

                deleteNlistMetaFile( nlistID);
            }

            scif.finished( 2, rstReason, 0, null);
       }
       catch( Exception e)
       {
            scif.debugLog( 10, "SCRecThread Exception: ", e);

            try
            {
                deleteNlistMetaFile( nlistID);
            }
            catch( Exception e1)
            {
            }
            // Tell the caller the recovery failed.
            try
            {
                scif.finished( 2, SnapCmdExtCons.NDMP_SNAP_END_REASON_INTERNAL_ERROR, 0, null);
            }
            catch( Exception e1)
            {
            }
       }
       // Combine the done stats if the operation was not aborted.
       finally
       {
            if ( !abortFlag)
            {
                if( null !=  rBkpStats)
                {
                    setStats( 2, rBkpStats);
                }
                scmanager.setStats( 2, rRstStats);
                scmanager.unsetActiveFlag( 2);
            }
            snapRecoverCleanup();
       }
    }
}
