package netapp.servlets.admin.rdonly;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.util.Registry;

/**
 * GetChartData - this servlet forwards systems statistics from the registry
 *                to the NetCache WebAdmin client applet.  The svlt also 
 *                controls whether or not the chart statistics are saved on
 *                the Netcache appliance.
 *
 * Setting the state.debug.charts registry key to "on" reports every
 * registry exception to the error log.
 */
public class GetChartData 
extends HttpServlet
implements Runnable
{
    //milliseconds between each sample taken
    private static final int COLLECT_WAIT = (2 * 1000);

    //milliseconds of history kept for each statistic (10 minutes)
    private static final int HISTORY_WAIT = (10 * 60 * 1000);

    //HISTORY_WAIT / COLLECT_WAIT
    private static final int HISTORY_SIZE = 300;

    //indexes for raw statistics
    private static final int TIME            = 0;   //time statistics get updated
    private static final int CPU_IDLE        = 1;   //percent of CPU idle
    private static final int CPU_BUSY        = 2;   //percent of CPU busy
    private static final int DSK_BUSY        = 3;   //percent of disk busy
    private static final int MEM_FREE        = 4;   //total memory that is free
    private static final int MEM_1PCT        = 5;   //total 1 percent of free memory
    private static final int NET_IN          = 6;   //bytes per second coming in
    private static final int NET_IN_MAX      = 7;   //max bytes per second coming in
    private static final int NET_OUT         = 8;   //bytes per second going out
    private static final int NET_OUT_MAX     = 9;   //max bytes per second going out
    private static final int STRM_LFC        = 10;  //live streaming bytes from clients
    private static final int STRM_LFS        = 11;  //live streaming bytes from servers
    private static final int STRM_LTC        = 12;  //live streaming bytes to clients
    private static final int STRM_LTS        = 13;  //live streaming bytes to servers
    private static final int STRM_OFC        = 14;  //ondemand streaming bytes from clients
    private static final int STRM_OFS        = 15;  //ondemand streaming bytes from servers
    private static final int STRM_OTC        = 16;  //ondemand streaming bytes to clients
    private static final int STRM_OTS        = 17;  //ondemand streaming bytes to servers
    private static final int STRM_PFC        = 18;  //proxied streaming bytes from clients
    private static final int STRM_PFS        = 19;  //proxied streaming bytes from servers
    private static final int STRM_PTC        = 20;  //proxied streaming bytes to clients
    private static final int STRM_PTS        = 21;  //proxied streaming bytes to servers
    private static final int DISK_TOTAL      = 22;  //total disk space in MegaBytes
    private static final int DISK_USED       = 23;  //total disk space in use in MegaBytes
    private static final int DISK_FREE       = 24;  //total free disk space in MegaBytes
    private static final int DISK_LOGS       = 25;  //total log disk space in MegaBytes
    private static final int DISK_CORES      = 26;  //total disk space used by core files (MegaBytes)
    private static final int DISK_TRACES     = 27;  //total disk space used by trace files (MegaBytes)
    private static final int DISK_LOCKED     = 28;  //total disk space used by locked files (MegaBytes)
    private static final int DISK_EJECTS     = 29;  //total disk used by ejectable content (MegaBytes)
    private static final int HTTP_BFS        = 30;  //http bytes from servers
    private static final int HTTP_BTS        = 31;  //http bytes to servers
    private static final int HTTP_BFC        = 32;  //http bytes from clients
    private static final int HTTP_BTC        = 33;  //http bytes to clients
    private static final int FTP_BFS         = 34;  //ftp bytes from servers
    private static final int FTP_BTS         = 35;  //ftp bytes to servers
    private static final int FTP_BFC         = 36;  //ftp bytes from clients
    private static final int FTP_BTC         = 37;  //ftp bytes to clients
    private static final int NNTP_BFS        = 38;  //nntp bytes from servers
    private static final int NNTP_BTS        = 39;  //nntp bytes to servers
    private static final int NNTP_BFC        = 40;  //nntp bytes from clients
    private static final int NNTP_BTC        = 41;  //nntp bytes to clients
    private static final int MMS_BFS         = 42;  //mms bytes from servers
    private static final int MMS_BTS         = 43;  //mms bytes to servers
    private static final int MMS_BFC         = 44;  //mms bytes from clients
    private static final int MMS_BTC         = 45;  //mms bytes to clients
    private static final int REAL_BFS        = 46;  //real bytes from servers
    private static final int REAL_BTS        = 47;  //real bytes to servers
    private static final int REAL_BFC        = 48;  //real bytes from clients
    private static final int REAL_BTC        = 49;  //real bytes to clients
    private static final int QT_BFS          = 50;  //quicktime bytes from servers
    private static final int QT_BTS          = 51;  //quicktime bytes to servers
    private static final int QT_BFC          = 52;  //quicktime bytes from clients
    private static final int QT_BTC          = 53;  //quicktime bytes to clients
    private static final int TOTAL_REQ_HTTP  = 54;  //total HTTP requests serviced
    private static final int TOTAL_REQ_NNTP  = 55;  //total NNTP requests serviced
    private static final int TOTAL_REQ_FTP   = 56;  //total FTP requests serviced
    private static final int HTTP_CONNS      = 57;  //total number of active HTTP connections
    private static final int FTP_CONNS       = 58;  //total number of active FTP connections
    private static final int NNTP_CONNS      = 59;  //total number of active NNTP connections
    private static final int STRM_CONNS      = 60;  //total number of active streaming connections

    /**
     * This must be one more than the highest raw index, which is 60.
     */
    private static final int DATA_SIZE       = 61;  //total statistics collected

    //indexes for parts of statistics to assemble complete history graphs 
    //   (index 0 is shared with TIME) 
    private static final int LOAD_CPU        = 1;   //percent of CPU busy/(busy + idle)
    private static final int LOAD_DSK        = 2;   //percent of DISK busy
    private static final int LOAD_MEM        = 3;   //percent of memory used
    private static final int LOAD_NET        = 4;   //max percent of network bandwidth used (in or out)
    private static final int REQ_SEC_FTP     = 5;   //ftp requests per second
    private static final int REQ_SEC_HTTP    = 6;   //http requests per second
    private static final int REQ_SEC_NNTP    = 7;   //nntp requests per second
    private static final int STRM_SEC_LFC    = 8;   //live streaming bytes/sec from clients
    private static final int STRM_SEC_LFS    = 9;   //live streaming bytes/sec from servers
    private static final int STRM_SEC_LTC    = 10;  //live streaming bytes/sec to clients
    private static final int STRM_SEC_LTS    = 11;  //live streaming bytes/sec to servers
    private static final int STRM_SEC_OFC    = 12;  //ondemand streaming bytes/sec from clients
    private static final int STRM_SEC_OFS    = 13;  //ondemand streaming bytes/sec from servers
    private static final int STRM_SEC_OTC    = 14;  //ondemand streaming bytes/sec to clients
    private static final int STRM_SEC_OTS    = 15;  //ondemand streaming bytes/sec to servers
    private static final int STRM_SEC_PFC    = 16;  //proxied streaming bytes/sec from clients
    private static final int STRM_SEC_PFS    = 17;  //proxied streaming bytes/sec from servers
    private static final int STRM_SEC_PTC    = 18;  //proxied streaming bytes/sec to clients
    private static final int STRM_SEC_PTS    = 19;  //proxied streaming bytes/sec to servers
    private static final int STRM_SEC_CLIENT = 20;  //total streaming Mbps on the client side
    private static final int STRM_SEC_SERVER = 21;  //total streaming Mbps on the server side
    private static final int BW_HTTP         = 22;  //percent of HTTP bandwidth used
    private static final int BW_FTP          = 23;  //percent of FTP bandwidth used
    private static final int BW_NNTP         = 24;  //percent of NNTP bandwidth used
    private static final int BW_MMS          = 25;  //percent of MMS bandwidth used
    private static final int BW_REAL         = 26;  //percent of REAL bandwidth used
    private static final int BW_QT           = 27;  //percent of QT bandwidth used
    private static final int BW_LIVE         = 28;  //percent of live streaming BW used
    private static final int BW_DEMAND       = 29;  //percent of ondemand streaming BW used
    private static final int BW_TOTAL        = 30;  //percent of total streaming BW used
    private static final int REAL_CLIENT     = 31;  //managed RM to clients (Mbps)
    private static final int REAL_SERVER     = 32;  //managed RM from servers (Mbps)
    private static final int MMS_CLIENT      = 33;  //managed MMS to clients (Mbps)
    private static final int MMS_SERVER      = 34;  //managed MMS from servers (Mbps)
    private static final int QT_CLIENT       = 35;  //managed QT to clients (Mbps)
    private static final int QT_SERVER       = 36;  //managed QT from servers (Mbps)
    
    /**
     * This must be one more than the highest history index, which is 36. TIME index 0 is used in
     * both curr and hist.
     */
    private static final int HIST_SIZE       = 37;  //total historical statistics generated



    //safegaurds to turn off cache summary in WebAdmin
    private static final String KEY_ENABLE        = "options.netcache.admin.charts.enable";
    private static final String KEY_DEBUG         = "state.debug.charts";

    //cpu statistics
    private static final String KEY_CPU_IDLE      = "snmp.1.3.6.1.4.1.789.1.2.1.4.0";
    private static final String KEY_CPU_BUSY      = "snmp.1.3.6.1.4.1.789.1.2.1.2.0";

    //disk statistics
    private static final String KEY_DSK_BUSY      = "options.ncinfo.disk_busy_msecs_avg";

    //memory statistics
    private static final String KEY_MEM_FREE      = "status.ncstats.rm.mem.free";
    private static final String KEY_MEM_1PCT      = "status.ncstats.rm.mem.1pc_free";

    //network statistics
    private static final String KEY_NET_IN        = "options.ncinfo.network.bytes.in_per_sec";
    private static final String KEY_NET_IN_MAX    = "options.ncinfo.network.bytes.in_per_sec_max";
    private static final String KEY_NET_OUT       = "options.ncinfo.network.bytes.out_per_sec";
    private static final String KEY_NET_OUT_MAX   = "options.ncinfo.network.bytes.out_per_sec_max";

    //request statistics
    private static final String KEY_TOTAL_REQ_FTP  = "options.ncinfo.ftp.total_requests";
    private static final String KEY_TOTAL_REQ_HTTP = "options.ncinfo.http.total_requests";
    private static final String KEY_TOTAL_REQ_NNTP = "options.ncinfo.nntp.total_requests";

    //http connection statistics
    private static final String KEY_HTTP_C_ACTIVE    = "status.ncstats.http.connections.clients.active";
    private static final String KEY_HTTP_S_ACTIVE    = "status.ncstats.http.connections.servers.active";
    private static final String KEY_HTTP_C_IDLE      = "status.ncstats.http.connections.clients.idle";

    //ftp connection statistics
    private static final String KEY_FTP_C_ACTIVE = "status.ncstats.ftp.connections.clients.current.active";
    private static final String KEY_FTP_S_ACTIVE = "status.ncstats.ftp.connections.servers.current.active";
    private static final String KEY_FTP_C_IDLE   = "status.ncstats.ftp.connections.clients.current.idle";
    private static final String KEY_FTP_S_IDLE   = "status.ncstats.ftp.connections.servers.current.cached";

    //nntp connection statistics
    private static final String KEY_NNTP_C_CONNS = "status.ncstats.nntp.active_client_connections";
    private static final String KEY_NNTP_S_CONNS = "status.ncstats.nntp.active_server_connections";

    //streaming connection statistics
    private static final String KEY_STRM_C_CONNS = "status.ncstats.streaming.current.client.conns.total";
    private static final String KEY_STRM_S_CONNS = "status.ncstats.streaming.current.server.conns.total";

    //streaming statistics
    private static final String KEY_STRM_BYTES_LFC = "status.ncstats.streaming.total.live.bytes.clients.from.parseable";
    private static final String KEY_STRM_BYTES_LFS = "status.ncstats.streaming.total.live.bytes.servers.from.parseable";
    private static final String KEY_STRM_BYTES_LTC = "status.ncstats.streaming.total.live.bytes.clients.to.parseable";
    private static final String KEY_STRM_BYTES_LTS = "status.ncstats.streaming.total.live.bytes.servers.to.parseable";

    private static final String KEY_STRM_BYTES_OFC = "status.ncstats.streaming.total.on_demand.bytes.clients.from.parseable";
    private static final String KEY_STRM_BYTES_OFS = "status.ncstats.streaming.total.on_demand.bytes.servers.from.parseable";
    private static final String KEY_STRM_BYTES_OTC = "status.ncstats.streaming.total.on_demand.bytes.clients.to.parseable";
    private static final String KEY_STRM_BYTES_OTS = "status.ncstats.streaming.total.on_demand.bytes.servers.to.parseable";

    private static final String KEY_STRM_BYTES_PFC = "status.ncstats.streaming.total.proxy.bytes.clients.from.parseable";
    private static final String KEY_STRM_BYTES_PFS = "status.ncstats.streaming.total.proxy.bytes.servers.from.parseable";
    private static final String KEY_STRM_BYTES_PTC = "status.ncstats.streaming.total.proxy.bytes.clients.to.parseable";
    private static final String KEY_STRM_BYTES_PTS = "status.ncstats.streaming.total.proxy.bytes.servers.to.parseable";


    //disk statistics
    private static final String KEY_DISK_TOTAL     = "options.ncinfo.disk_space.total";
    private static final String KEY_DISK_USED      = "options.ncinfo.disk_space.inuse";
    private static final String KEY_DISK_LOCKED    = "status.ncstats.cache_entry.locked_content";

    //http bandwidth statistics
    private static final String KEY_HTTP_BFS = "status.ncstats.http.bytes.servers.from.parseable";
    private static final String KEY_HTTP_BTS = "status.ncstats.http.bytes.servers.to.parseable";
    private static final String KEY_HTTP_BFC = "status.ncstats.http.bytes.clients.from.parseable";
    private static final String KEY_HTTP_BTC = "status.ncstats.http.bytes.clients.to.parseable";

    //nntp bandwidth statistics
    private static final String KEY_NNTP_BFS = "status.ncstats.nntp.bytes.servers.from.parseable";
    private static final String KEY_NNTP_BTS = "status.ncstats.nntp.bytes.servers.to.parseable";
    private static final String KEY_NNTP_BFC = "status.ncstats.nntp.bytes.clients.from.parseable";
    private static final String KEY_NNTP_BTC = "status.ncstats.nntp.bytes.clients.to.parseable";

    //ftp bandwidth statistics
    private static final String KEY_FTP_BFS = "status.ncstats.ftp.bytes.servers.from.parseable";
    private static final String KEY_FTP_BTS = "status.ncstats.ftp.bytes.servers.to.parseable";
    private static final String KEY_FTP_BFC = "status.ncstats.ftp.bytes.clients.from.parseable";
    private static final String KEY_FTP_BTC = "status.ncstats.ftp.bytes.clients.to.parseable";

    //mms bandwidth statistics
    private static final String KEY_MMS_BFS = "status.ncstats.streaming.total.mms.bytes.servers.from";
    private static final String KEY_MMS_BTS = "status.ncstats.streaming.total.mms.bytes.servers.to";
    private static final String KEY_MMS_BFC = "status.ncstats.streaming.total.mms.bytes.clients.from";
    private static final String KEY_MMS_BTC = "status.ncstats.streaming.total.mms.bytes.clients.to";

    //real bandwidth statistics
    private static final String KEY_REAL_BFS = "status.ncstats.streaming.total.real.bytes.servers.from";
    private static final String KEY_REAL_BTS = "status.ncstats.streaming.total.real.bytes.servers.to";
    private static final String KEY_REAL_BFC = "status.ncstats.streaming.total.real.bytes.clients.from";
    private static final String KEY_REAL_BTC = "status.ncstats.streaming.total.real.bytes.clients.to";

    //quicktime bandwidth statistics
    private static final String KEY_QT_BFS = "status.ncstats.streaming.total.qt.bytes.servers.from";
    private static final String KEY_QT_BTS = "status.ncstats.streaming.total.qt.bytes.servers.to";
    private static final String KEY_QT_BFC = "status.ncstats.streaming.total.qt.bytes.clients.from";
    private static final String KEY_QT_BTC = "status.ncstats.streaming.total.qt.bytes.clients.to";

    /**
     * the most recent pair of data samples
     */
    private double[] prev = null;
    private double[] curr = null;

    /**
     * historical data passed on to the client
     */
    private Vector[] hist = null;

    /**
     * a thread to continually collect registry statistics
     */
    private Thread thread = null;

    /**
     * flag to control the state of the thraed
     */
    private boolean active = true;

    /**
     * the thread collects stats every X seconds
     */
    private long wait = 0;

    /**
     * report every registry error instead of every fifteenth one
     */
    private boolean debug = false;

    /**
     * number of registry errors seen so far
     */
    private int count = 0;

    /**
     * servlet init
     */  
    public void init(ServletConfig config) throws ServletException
    {
        super.init(config);
    
        // Both arrays are created before the first collection, because collectChartData moves curr
        // into prev.
        prev = new double[DATA_SIZE];
        curr = new double[DATA_SIZE];

        hist = new Vector[HIST_SIZE];
        for (int i = 0; i < HIST_SIZE; i++)
          hist[i] = new Vector();

        // Both arrays start as all zeros, so the first sample must be followed by a second one
        // before any history is built. After two calls, prev and curr both hold real readings.
        // With only one call, prev would still be zeros, and every delta would equal the full
        // counter value and the full local time since the epoch.
        collectChartData();
        collectChartData();
        collectChartHist();

        // There is one collector thread per servlet instance, started only after the history has
        // been seeded.
        thread = new Thread(this);
        thread.start();
    }


    /**
     * servlet destructor
     */
    public void destroy()
    {
        super.destroy();
        // The flag ends the collector loop within about one sleep interval. The thread is not
        // joined.
        active = false;
    }


    /**
     * Do GET - this returns what person requested by parsing the paramu
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res) 
    throws ServletException, IOException
    {
        // The constant is compared first, so a missing key does not throw here.
        if ("off".equals(Registry.get(KEY_ENABLE)))
          return;

        // The value must equal a stored TIME exactly for the incremental lookup to find it.
        Double time = new Double(req.getParameter("time"));
        // The constructor writes the serialization header at once, so the body is a Java object
        // stream and must be read with ObjectInputStream.
        ObjectOutputStream out = new ObjectOutputStream(res.getOutputStream());

        forwardChartData(req.getParameter("name"), time, out);
        out.flush();
    }


    /**
     * POST requests are handled the same as GET requests
     */ 
     public void doPost(HttpServletRequest req, HttpServletResponse res) 
     throws ServletException, IOException
     {
        // POST parameters are read the same way as GET ones.
        doGet(req, res);
     }


    /**
     * keep track of registry formation to track trsends.
     */
    public void run()
    {
        while (active)
        {
            // Any exception in a cycle is swallowed and the loop keeps running. wait was already
            // advanced, so the next try comes one COLLECT_WAIT later.
            try
            {
                long now = System.currentTimeMillis();
                // The next collection time is set from now, so samples are at least COLLECT_WAIT
                // apart. The 100 ms sleep limits how late a sample can start to roughly 100 ms.
                if (wait < now)
                {
                    wait = now + COLLECT_WAIT;
                    // Sampling happens only when the key is exactly "on". doGet refuses only on
                    // "off", so for any other value it keeps serving the last history it has.
                    if ("on".equals(Registry.get(KEY_ENABLE)))
                    {
                        collectChartData();
                        // Each call takes the lock on its own. Between the two calls, a request
                        // can see the new curr disk and connection values with the previous
                        // history row, but all series still have equal length.
                        collectChartHist();
                    }
                }
                Thread.sleep(100);
            }
            catch (Exception err)
            {

            }
        }
    }


    /**
     * pull out the most recent data from the registry and store
     * them in an array for future reference.
     */
    private synchronized void collectChartData()
    {
        // curr is replaced with a new array rather than overwritten, so prev keeps the old
        // sample's values untouched for the deltas.
        prev = curr;
        curr = new double[DATA_SIZE];

        //check whether every registry error should be reported
        try { debug = "on".equals(Registry.get(KEY_DEBUG)); } 
        catch (Exception err) { }

        //get cpu statstics
        curr[CPU_IDLE]  = getRegLong(KEY_CPU_IDLE);
        curr[CPU_BUSY]  = getRegLong(KEY_CPU_BUSY);
            
        //get disk statistics
        curr[DSK_BUSY] = getRegLong(KEY_DSK_BUSY);

        //get memory statistics
        curr[MEM_FREE] = getRegTotalLong(KEY_MEM_FREE);
        curr[MEM_1PCT] = getRegTotalLong(KEY_MEM_1PCT);

        //get network statistics
        curr[NET_IN]      = getRegLong(KEY_NET_IN);
        curr[NET_IN_MAX]  = getRegLong(KEY_NET_IN_MAX);
        curr[NET_OUT]     = getRegLong(KEY_NET_OUT);
        curr[NET_OUT_MAX] = getRegLong(KEY_NET_OUT_MAX);

        //get request statistics
        curr[TOTAL_REQ_FTP]  = getRegTotalLong(KEY_TOTAL_REQ_FTP);
        curr[TOTAL_REQ_HTTP] = getRegTotalLong(KEY_TOTAL_REQ_HTTP);
        curr[TOTAL_REQ_NNTP] = getRegTotalLong(KEY_TOTAL_REQ_NNTP);


        //get streaming thruput statistics
        curr[STRM_LFC] = getRegFirstLong(KEY_STRM_BYTES_LFC); 
        curr[STRM_LFS] = getRegFirstLong(KEY_STRM_BYTES_LFS); 
        curr[STRM_LTC] = getRegFirstLong(KEY_STRM_BYTES_LTC); 
        curr[STRM_LTS] = getRegFirstLong(KEY_STRM_BYTES_LTS);
 
        curr[STRM_OFC] = getRegFirstLong(KEY_STRM_BYTES_OFC); 
        curr[STRM_OFS] = getRegFirstLong(KEY_STRM_BYTES_OFS); 
        curr[STRM_OTC] = getRegFirstLong(KEY_STRM_BYTES_OTC); 
        curr[STRM_OTS] = getRegFirstLong(KEY_STRM_BYTES_OTS);

        curr[STRM_PFC] = getRegFirstLong(KEY_STRM_BYTES_PFC); 
        curr[STRM_PFS] = getRegFirstLong(KEY_STRM_BYTES_PFS); 
        curr[STRM_PTC] = getRegFirstLong(KEY_STRM_BYTES_PTC); 
        curr[STRM_PTS] = getRegFirstLong(KEY_STRM_BYTES_PTS); 


        //get disk statistics
        curr[DISK_TOTAL]  = (getRegTotalLong(KEY_DISK_TOTAL) / 1000000.0);
        curr[DISK_USED]   = (getRegTotalLong(KEY_DISK_USED) / 1000000.0);
        curr[DISK_FREE]   = (curr[DISK_TOTAL] - curr[DISK_USED]);

        // getFilesSize returns a double, so this division is not integer division. Only entries
        // directly inside the directory are counted, because subdirectories are not walked.
        curr[DISK_LOGS]   = (getFilesSize("/logs", null) / 1000000);
        curr[DISK_CORES]  = (getFilesSize("/crash", null) / 1000000);
        // Only names ending in ".trc" directly under "/" are counted.
        curr[DISK_TRACES] = (getFilesSize("/", ".trc") / 1000000);
        curr[DISK_LOCKED] = (getRegTotalLong(KEY_DISK_LOCKED) / 1000000.0);


        //get bandwidth statistics
        curr[HTTP_BFS] = getRegFirstLong(KEY_HTTP_BFS);
        curr[HTTP_BTS] = getRegFirstLong(KEY_HTTP_BTS);
        curr[HTTP_BFC] = getRegFirstLong(KEY_HTTP_BFC);
        curr[HTTP_BTC] = getRegFirstLong(KEY_HTTP_BTC);

        curr[FTP_BFS] = getRegFirstLong(KEY_FTP_BFS);
        curr[FTP_BTS] = getRegFirstLong(KEY_FTP_BTS);
        curr[FTP_BFC] = getRegFirstLong(KEY_FTP_BFC);
        curr[FTP_BTC] = getRegFirstLong(KEY_FTP_BTC);

        curr[NNTP_BFS] = getRegFirstLong(KEY_NNTP_BFS);
        curr[NNTP_BTS] = getRegFirstLong(KEY_NNTP_BTS);
        curr[NNTP_BFC] = getRegFirstLong(KEY_NNTP_BFC);
        curr[NNTP_BTC] = getRegFirstLong(KEY_NNTP_BTC);

        curr[MMS_BFS] = getRegTotalLong(KEY_MMS_BFS);
        curr[MMS_BTS] = getRegTotalLong(KEY_MMS_BTS);
        curr[MMS_BFC] = getRegTotalLong(KEY_MMS_BFC);
        curr[MMS_BTC] = getRegTotalLong(KEY_MMS_BTC);

        curr[REAL_BFS] = getRegTotalLong(KEY_REAL_BFS);
        curr[REAL_BTS] = getRegTotalLong(KEY_REAL_BTS);
        curr[REAL_BFC] = getRegTotalLong(KEY_REAL_BFC);
        curr[REAL_BTC] = getRegTotalLong(KEY_REAL_BTC);

        curr[QT_BFS] = getRegTotalLong(KEY_QT_BFS);
        curr[QT_BTS] = getRegTotalLong(KEY_QT_BTS);
        curr[QT_BFC] = getRegTotalLong(KEY_QT_BFC);
        curr[QT_BTC] = getRegTotalLong(KEY_QT_BTC);


        //get a floating point PERSENTAGE of the total disk space
        double percent = (curr[DISK_TOTAL] / 100.0);

        //ignore locked, logs, cores, and traces that take up less than
        //  one percent of the total disk space
        if (curr[DISK_LOGS] < percent)
          curr[DISK_LOGS] = 0;

        if (curr[DISK_CORES] < percent)
          curr[DISK_CORES] = 0;

        if (curr[DISK_TRACES] < percent)
          curr[DISK_TRACES] = 0;

        if (curr[DISK_LOCKED] < percent)
          curr[DISK_LOCKED] = 0;

        // Whatever is zeroed above stays inside this remainder. For example, 40,000 used minus
        // 2,000 logs, with cores, traces and locked zeroed, gives 38,000.
        curr[DISK_EJECTS] = (curr[DISK_USED] - 
                           curr[DISK_LOGS] -
                           curr[DISK_CORES] -
                           curr[DISK_TRACES] -
                           curr[DISK_LOCKED]);


        //the following lines track connections
        curr[HTTP_CONNS] = (getRegTotalLong(KEY_HTTP_C_ACTIVE) + 
                            getRegTotalLong(KEY_HTTP_S_ACTIVE));

        curr[FTP_CONNS]  = (getRegTotalLong(KEY_FTP_C_ACTIVE) + 
                            getRegTotalLong(KEY_FTP_S_ACTIVE));

        curr[NNTP_CONNS]  = (getRegTotalLong(KEY_NNTP_C_CONNS) + 
                             getRegTotalLong(KEY_NNTP_S_CONNS));

        curr[STRM_CONNS]  = (getRegTotalLong(KEY_STRM_C_CONNS) + 
                             getRegTotalLong(KEY_STRM_S_CONNS));


        //all other lines should be above this one
        double currtime = System.currentTimeMillis();
        // TIME is local wall-clock seconds. For example, 1,000,000 ms UTC with a zone offset of
        // 3,600,000 and DST 0 gives (1,000,000 + 3,600,000) / 1000 = 4600.0.
        double offset   = Calendar.getInstance().get(Calendar.ZONE_OFFSET);

        double localtime = currtime + offset;
        double dst       = Calendar.getInstance().get(Calendar.DST_OFFSET);
        localtime = localtime + dst;

        localtime = localtime / 1000.0;
        curr[TIME] = localtime;
    }


    /**
     * generate the historical data from the raw collects data
     */
    private synchronized void collectChartHist()
    {

        //the time values are looked up via indexOf when forwarding data
        hist[TIME].add(new Double(curr[TIME]));

        //cpu load 
        double bd   = getDelta(CPU_BUSY);
        double num1 = (bd + getDelta(CPU_IDLE));
        // For example, a busy delta of 30 and an idle delta of 70 give 30 * 100 / 100 = 30
        // percent. When both deltas are zero the result is 0.
        double num2 = (num1 == 0) ? 0 : ((bd * 100) / num1);

        hist[LOAD_CPU].add(new Double(num2));


        //disk load
        double db = getDelta(DSK_BUSY);
        // Busy time is read in milliseconds and changed to seconds. For example, 1,500 ms busy
        // over 2.0 s elapsed gives 0.75 / 2.0 * 100 = 75 percent.
        bd   = (db / 1000.0);
        num1 = getDelta(TIME);
        num2 = (num1 == 0) ? 0 : ((bd * 100) / num1);

        hist[LOAD_DSK].add(new Double(num2));

        //memory load
        hist[LOAD_MEM].add(new Double(100 - (curr[MEM_FREE] / curr[MEM_1PCT])));

        //network load
        num1 = (curr[NET_IN_MAX] == 0) ? 0 : ((curr[NET_IN] * 100) / curr[NET_IN_MAX]);
        num2 = (curr[NET_OUT_MAX] == 0) ? 0 : ((curr[NET_OUT] * 100) / curr[NET_OUT_MAX]);

        // The larger of the in and out utilisations is kept. For example, in at 40 percent and out
        // at 65 percent records 65.
        db = (num1 > num2) ? num1 : num2;
        hist[LOAD_NET].add(new Double(db));

        //ftp requests/sec
        hist[REQ_SEC_FTP].add(new Double(getPerSec(TOTAL_REQ_FTP)));

        //http requests/sec
        hist[REQ_SEC_HTTP].add(new Double(getPerSec(TOTAL_REQ_HTTP)));

        //nntp requests/sec
        hist[REQ_SEC_NNTP].add(new Double(getPerSec(TOTAL_REQ_NNTP)));

        //streaming throughput
        double lfc = getPerSec(STRM_LFC);  
        double lfs = getPerSec(STRM_LFS);
        double ltc = getPerSec(STRM_LTC);
        double lts = getPerSec(STRM_LTS);

        double ofc = getPerSec(STRM_OFC);
        double ofs = getPerSec(STRM_OFS);
        double otc = getPerSec(STRM_OTC);
        double ots = getPerSec(STRM_OTS);

        double pfc = getPerSec(STRM_PFC);
        double pfs = getPerSec(STRM_PFS);
        double ptc = getPerSec(STRM_PTC);
        double pts = getPerSec(STRM_PTS);


        // Client-side and server-side totals are added up from all live, on-demand and proxied
        // directions.
        double sc = lfc + ltc + ofc + otc + pfc + ptc;
        double ss = lfs + lts + ofs + ots + pfs + pts;

        hist[STRM_SEC_LFC].add(new Double(lfc));
        hist[STRM_SEC_LFS].add(new Double(lfs));
        hist[STRM_SEC_LTC].add(new Double(ltc));
        hist[STRM_SEC_LTS].add(new Double(lts));

        hist[STRM_SEC_OFC].add(new Double(ofc));
        hist[STRM_SEC_OFS].add(new Double(ofs));
        hist[STRM_SEC_OTC].add(new Double(otc));
        hist[STRM_SEC_OTS].add(new Double(ots));

        hist[STRM_SEC_PFC].add(new Double(pfc));
        hist[STRM_SEC_PFS].add(new Double(pfs));
        hist[STRM_SEC_PTC].add(new Double(ptc));
        hist[STRM_SEC_PTS].add(new Double(pts));


        // Bytes per second times 8, divided by 1,048,576, gives binary megabits per second. For
        // example, 131,072 B/s gives 1.0.
        hist[STRM_SEC_CLIENT].add(new Double((sc * 8) / (1024 * 1024)));
        hist[STRM_SEC_SERVER].add(new Double((ss * 8) / (1024 * 1024)));


        hist[BW_LIVE].add(new Double(getBwPercent(lfc + ltc, lfs + lts)));
        hist[BW_DEMAND].add(new Double(getBwPercent(ofc + otc, ofs + ots)));


        //track columns that keep a running total
        double totalBytesIn  = 0;
        double totalBytesOut = 0;

        //http bandwidth percentage
        double bfs = getPerSec(HTTP_BFS) + getPerSec(HTTP_BTS);
        double bfc = getPerSec(HTTP_BFC) + getPerSec(HTTP_BTC);

        hist[BW_HTTP].add(new Double(getBwPercent(bfc, bfs)));
        // Server-side bytes go to "in" and client-side bytes go to "out". They are passed to
        // getBwPercent as (client, server), the same order as each per-protocol call.
        totalBytesIn  += bfs;
        totalBytesOut += bfc;

        //ftp bandwidth percentage
        bfs = getPerSec(FTP_BFS) + getPerSec(FTP_BTS);
        bfc = getPerSec(FTP_BFC) + getPerSec(FTP_BTC);
        hist[BW_FTP].add(new Double(getBwPercent(bfc, bfs)));
        totalBytesIn  += bfs;
        totalBytesOut += bfc;

        //nntp bandwidth percentage
        bfs = getPerSec(NNTP_BFS) + getPerSec(NNTP_BTS);
        bfc = getPerSec(NNTP_BFC) + getPerSec(NNTP_BTC);
        hist[BW_NNTP].add(new Double(getBwPercent(bfc, bfs)));
        totalBytesIn  += bfs;
        totalBytesOut += bfc;

        //mms bandwidth percentage
        bfs = getPerSec(MMS_BFS) + getPerSec(MMS_BTS);
        bfc = getPerSec(MMS_BFC) + getPerSec(MMS_BTC);

        //(Xfactor * 8) / (1024 * 1024) => bits_per_sec => megabits_per_sec
        hist[MMS_SERVER].add(new Double((bfs * 8) / (1024 * 1024)));
        hist[MMS_CLIENT].add(new Double((bfc * 8) / (1024 * 1024)));

        hist[BW_MMS].add(new Double(getBwPercent(bfc, bfs)));
        totalBytesIn  += bfs;
        totalBytesOut += bfc;

        //real bandwidth percentage
        bfs = getPerSec(REAL_BFS) + getPerSec(REAL_BTS);
        bfc = getPerSec(REAL_BFC) + getPerSec(REAL_BTC);

        //(Xfactor * 8) / (1024 * 1024) => bits_per_sec => megabits_per_sec
        hist[REAL_SERVER].add(new Double((bfs * 8) / (1024 * 1024)));
        hist[REAL_CLIENT].add(new Double((bfc * 8) / (1024 * 1024)));

        hist[BW_REAL].add(new Double(getBwPercent(bfc, bfs)));
        totalBytesIn  += bfs;
        totalBytesOut += bfc;

        //qt bandwidth percentage
        bfs = getPerSec(QT_BFS) + getPerSec(QT_BTS);
        bfc = getPerSec(QT_BFC) + getPerSec(QT_BTC);


        //(Xfactor * 8) / (1024 * 1024) => bits_per_sec => megabits_per_sec
        hist[QT_SERVER].add(new Double((bfs * 8) / (1024 * 1024)));
        hist[QT_CLIENT].add(new Double((bfc * 8) / (1024 * 1024)));

        hist[BW_QT].add(new Double(getBwPercent(bfc, bfs)));
        totalBytesIn  += bfs;
        totalBytesOut += bfc;

        //total bandwidth percentage
        hist[BW_TOTAL].add(new Double(getBwPercent(totalBytesOut, totalBytesIn)));


        //cull out any old data in the charts
        for (int i = 0; i < HIST_SIZE; i++)
          cullOldChartHist(hist[i]);
    }


    /**
     * forwards chart data collected from the registry to the 
     * networkness chart object class.
     */
    private synchronized void forwardChartData(String type, Double time, 
                                               ObjectOutputStream out) 
    throws IOException
    {
        // indexOf matches the exact Double the client last received, and the match is inclusive.
        // With 300 samples and the client sending the time at position 297, entries 297 to 299 are
        // sent again, which is 3 values per series. An unknown time gives index 0, so the whole
        // history is sent.
        int index = hist[TIME].indexOf(time);
        // The size of hist[TIME] is used as the end for every series. Every hist vector gets
        // exactly one add per collectChartHist call and is culled the same way, so all of them
        // keep the same length. A new series must follow this rule, or subList will go out of
        // range.
        int size  = hist[TIME].size();

        index = (index < 0) ? 0 : index;

        // The name matches case-insensitively.
        if (type.equalsIgnoreCase("SystemStatusGeneralV2"))
        {
            // The client reads these values positionally. First come 25 Object[] series in this
            // order, then 7 disk doubles, then 4 connection doubles. Reordering or inserting
            // anything here changes what the applet reads.
            writeSublistArray(out, TIME,         index, size);
            writeSublistArray(out, LOAD_CPU,     index, size);
            writeSublistArray(out, LOAD_DSK,     index, size);
            writeSublistArray(out, LOAD_MEM,     index, size);
            writeSublistArray(out, LOAD_NET,     index, size);
            writeSublistArray(out, REQ_SEC_FTP,  index, size);
            writeSublistArray(out, REQ_SEC_HTTP, index, size);
            writeSublistArray(out, REQ_SEC_NNTP, index, size);
            
            //managed streaming data
            writeSublistArray(out, REAL_CLIENT, index, size);
            writeSublistArray(out, REAL_SERVER, index, size);
            writeSublistArray(out, MMS_CLIENT,  index, size);
            writeSublistArray(out, MMS_SERVER,  index, size);
            writeSublistArray(out, QT_CLIENT,   index, size);
            writeSublistArray(out, QT_SERVER,   index, size);

            //total streaming throughput
            writeSublistArray(out, STRM_SEC_CLIENT, index, size);
            writeSublistArray(out, STRM_SEC_SERVER, index, size);

            //bandwidth percentages
            writeSublistArray(out, BW_HTTP,      index, size);
            writeSublistArray(out, BW_FTP,       index, size);
            writeSublistArray(out, BW_NNTP,      index, size);
            writeSublistArray(out, BW_MMS,       index, size);
            writeSublistArray(out, BW_REAL,      index, size);
            writeSublistArray(out, BW_QT,        index, size);
            writeSublistArray(out, BW_LIVE,      index, size);
            writeSublistArray(out, BW_DEMAND,    index, size);
            writeSublistArray(out, BW_TOTAL,     index, size);

            //current disk usage
            out.writeDouble(curr[DISK_TOTAL]);
            out.writeDouble(curr[DISK_FREE]);
            out.writeDouble(curr[DISK_LOGS]);
            out.writeDouble(curr[DISK_CORES]);
            out.writeDouble(curr[DISK_TRACES]);
            out.writeDouble(curr[DISK_LOCKED]);
            out.writeDouble(curr[DISK_EJECTS]);

            //current connections
            out.writeDouble(curr[HTTP_CONNS]);
            out.writeDouble(curr[FTP_CONNS]);
            out.writeDouble(curr[NNTP_CONNS]);
            out.writeDouble(curr[STRM_CONNS]);

        }
        else
        {
            // For any other name only this log line is produced, and the response holds just the
            // stream header.
            System.err.println("Invalid chart client applet.");
        }
    }


    /**
     * dig the requested information out of the registry
     *   (return zero if can't be found)
     */
    private long getRegLong(String key)
    {
        try
        {
            // The whole value must parse as a long. Surrounding text or spaces make it fail, which
            // returns 0 and counts as an error.
            return Long.parseLong(Registry.get(key));
        }
        catch (Exception err)
        {
            // One counter is shared by all three registry helpers. The check runs before the
            // increment, so the 1st, 16th, 31st and every fifteenth error after that are printed
            // unless debug is on.
            if (debug || ((count % 15) == 0))
            {
                System.err.println("Can't collect chart data from registry:");
                System.err.println(key);
            }
            count++;
            return 0;
        }        
    }
    

    /**
     * filter a string down to the first LONG found at the
     * beginning of the string.
     */
    private long getFirstLong(String val)
    {
        if (val != null)
        {
            char c;
            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < val.length(); i++)
            {
                c = val.charAt(i);
                if (Character.isDigit(c))
                  sb.append(c);
                else
                  break;
            }

            // Only the leading digits are used. "123 bytes" gives 123, while "-5" and "abc" give
            // 0. More than 19 digits makes parseLong throw, and the caller treats that as a
            // registry error.
            if (sb.length() != 0)
              return Long.parseLong(sb.toString());
            else
              return 0;
        }

        return 0;
    }


    /**
     * dig the requested information out of the registry
     *   (return first LONG found at the beginning of the value)
     *   (return zero if can't be found)
     */
    private long getRegFirstLong(String key)
    {
        try
        {
            return getFirstLong(Registry.get(key));
        }
        catch (Exception err)
        {
            if (debug || ((count % 15) == 0))
            {
                System.err.println("Can't collect chart data from registry:");
                System.err.println(key);
            }
            count++;
            return 0;
        }        
    }


    /**
     * filter a string down to the total LONGs found in a string.
     */
    private long getTotalLong(String val)
    {
        if (val != null)
        {
            char c;
            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < val.length(); i++)
            {
                c = val.charAt(i);
                if (Character.isDigit(c))
                  sb.append(c);
            }

            // Every digit in the string is joined together. "1,234,567" gives 1234567, but "12 of
            // 34" gives 1234. A string with no digits gives 0.
            if (sb.length() != 0)
              return Long.parseLong(sb.toString());
            else
              return 0;
        }

        return 0;
    }


    /**
     * dig the requested information out of the registry
     *   (return total LONGs found in value)
     *   (return zero if can't be found)
     */
    private long getRegTotalLong(String key)
    {
        try
        {
            return getTotalLong(Registry.get(key));
        }
        catch (Exception err)
        {
            if (debug || ((count % 15) == 0))
            {
                System.err.println("Can't collect chart data from registry:");
                System.err.println(key);
            }
            count++;
            return 0;
        }        
    }


    /**
     * get the size of the files in the specified directory.
     *   <path> is dir to size up
     *   <ext>  is type of file to count (null counts all files).
     */
    private double getFilesSize(String path, String ext)
    {
        File file = new File(path);
        File[] files = file.listFiles();

        double size = 0;
        if (files != null)
        {
            for (int i = 0; i < files.length; i++)
            {
                if (ext == null)
                  size += files[i].length();
                else if (files[i].getName().endsWith(ext))
                  size += files[i].length();
            }
        }

        return size;
    }


    /**
     * difference between the current and the previous sample.
     *    <index> specifies the index of the stats array to subtract.
     */
    private double getDelta(int index)
    {
        return (curr[index] - prev[index]);
    }


    /**
     * returns the total per second throughput for the specified index.
     *    <index> is the array heading to divide by elapsed seconds.
     */
    private double getPerSec(int index)
    {
        double time = getDelta(TIME);
                                                                                
        if (time == 0)
          return 0;
        else
          return (getDelta(index) / time);
    }


    /**
     * go through the vectors and ensure that we never hold more
     * than ten minutes of statistics.
     */
    private void cullOldChartHist(Vector vect)
    {
        int size = vect.size();
        // This keeps the newest HISTORY_SIZE entries by removing the oldest from the front in a
        // single clear.
        if (size > HISTORY_SIZE)
          vect.subList(0, (size - HISTORY_SIZE)).clear();
    }


    /**
     * calculate the "true" average fraction of the bandwidth used.
     *    <used>  is bandwidth used.
     *    <total> is total bandwidth
     */
    private double getBwPercent(double used, double total)
    {
        //convert bandwidth used per second into bandwidth wasted per sec
        if ((used <= 0) || (total < 0))
          return 0;
        else if (used < total)
          return 0;
        else
          return (((used - total) * 100) / used);
    }


    /**
     * get a sub list array.
     */
    private void writeSublistArray(ObjectOutputStream out, int index, int from, int to)
    throws IOException
    {
        //create a sublist of vector then get corresponding objects array
        Object[] a = hist[index].subList(from, to).toArray();
        out.writeObject(a);
    }
}
