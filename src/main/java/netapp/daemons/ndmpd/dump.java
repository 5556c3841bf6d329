package netapp.daemons.ndmpd;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

/** Dump/Restore command protocol implementation. It launches
 * a DumpThread instance to perform the actual backup.
 */
public class dump extends Dumplet {
    protected NdmpdServerIf ndmpIf;
    protected Properties env;
    protected Properties default_env;
    private DumpThread dumpThread;
    long processed_bytes        = 0;

    /**
     * the constructor
     */
    public dump() {
        // One DumpThread per instance; every progress, abort and window call below goes to it, so
        // init must run before backup or recover.
        dumpThread = new DumpThread();
        // Defaults merged into each request's environment by checkEnvironment; all values are
        // strings.
        default_env = new Properties();
        default_env.put("TYPE", "dump");
        default_env.put("LEVEL", "0");
        default_env.put("UPDATE", "N");
        default_env.put("DATA_BLOCK_SIZE", "63");
        default_env.put("NON_QUOTA_TREE", "N");
        default_env.put("NO_ACLS", "N");
        default_env.put("HIST", "N");
        default_env.put("NDMP_UNICODE_FH", "N");
        default_env.put("DIRECT", "N");
        default_env.put("BASE_DATE", "-1");
        default_env.put("SMTAPE_DELETE_SNAPSHOT", "N");
        default_env.put("SMTAPE_BREAK_MIRROR", "N");
        default_env.put("EXTRACT", "Y");
        default_env.put("DMP_NAME", "");
        default_env.put("MULTI_SUBTREE_NAMES", "");
        default_env.put("FORCE", "N");
        default_env.put("NOWRITE", "N");
        default_env.put("LIST", "N");
        default_env.put("LIST_QTREES", "N");
        default_env.put("RESTART", "N");
        default_env.put("EXTRACT_ACL", "Y");
        default_env.put("DEBUG", "N");
	default_env.put("VERBOSE", "N");
	default_env.put("EXCLUDE", "");
	default_env.put("REPLICATE", "N");
        // When the server flag is off the key is absent, so checkEnvironment adds nothing and the
        // request's own value, if any, stands.
        if (NdmpServer.logical_find)
          default_env.put("LOGICAL_FIND", "Y");
        else
          default_env.remove("LOGICAL_FIND");
        default_env.put("IGNORE_QTREES", "N");
        // Same rule as LOGICAL_FIND: IGNORE_CTIME is defaulted only while the server flag is set.
        if (NdmpServer.getIgnoreCtime())
          default_env.put("IGNORE_CTIME", "Y");
        else
          default_env.remove("IGNORE_CTIME");
    }

    /**
     * The initialization method
     */
    public void init(NdmpdServerIf ndmpIf) {
    	this.ndmpIf = ndmpIf;
    	dumpThread.init(ndmpIf);
    }

    /**
     * The shutdown method
     */
    public void destroy() {
    }

    /**
     * Returns either the environment variables used for this backup
     * agent, or various attributes of this backup agent
     */
    public Object getBackupAttrs(String attr) {
        // attr must not be null. Unknown names return null. "environment" returns default_env
        // itself, so a caller that changes it changes the defaults for every later request.
        if (attr.equals("attribute"))
            return new Integer(1);
        else if (attr.equals("attributev3"))
            return new Integer(0x407D);
		else if (attr.equals("attributev4"))
			return new Integer(0x447C);
        else if (attr.equals("environment"))
            return default_env;
        else
            return null;
    }

    /**
     * Returns the number of bytes already backed up.
     */
    public long bytesProcessed() {
        return dumpThread.bytesProcessed();
    }

    /**
     * Returns the estimated total number of bytes need to
     * be backed up
     */
    public long bytesRemain() {
        return dumpThread.bytesRemain();
    }

    /**
     * Returns the estimated time remains to backup the data
     */
    public int timeRemain() {
        return dumpThread.timeRemain();
    }

    /**
     * Invokes the DumpThread to perform the actual backup.
     *
     * @param env the environment variables to use in backup
     * @param mds the outpout stream connected with Ndmps
     * @param restart the restart info used to restart backup
     */
    public void backup(Properties env, OutputStream mds, NdmpdRestartInfo restart) {
        // checkEnvironment fills env in place, so the reference stored here also holds the merged
        // defaults.
        this.env = env;
        checkEnvironment(env);
        dumpThread.backup(env, mds, restart);
    }

    /**
     * Invokes the DumpThread to perform the actual restore.
     *
     * @param env the environment variables to use in restore
     * @param mds the input stream connected with Ndmps
     * @param path the restricted path to restore
     */
    public void recover(Properties env, InputStream mds, String path) {
        this.env = env;
        checkEnvironment(env);
        dumpThread.recover(env, mds, path);
    }

    /**
     * Immediately aborts operation
     */
    public boolean abort() {
        return dumpThread.abort();
    }

	/**
	 * abort() with parameter
	 */
	public boolean abort(Boolean abort_immed) {
		// abort_immed must not be null, since it is unboxed.
		return dumpThread.abort(abort_immed.booleanValue());
	}

	/**
	 * Commits the window bounded by the given start and end.
	 */
	public int commitWindow(Long start, Long end)
	{
		return dumpThread.commitWindow(start, end);
	}

    /**
     * Adds only keys missing from env; a key the caller set, even to an empty string, keeps its
     * value. env must not be null and is modified.
     */
    private void checkEnvironment(Properties env) {
        Enumeration names = default_env.keys();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            if (env.getProperty(name) == null) {
                String value = default_env.getProperty(name);
                env.put(name, value);
            }
        }
    }

    static void ndmpOnOff(int value) {
        DumpThread.ndmpOnOff(value);
    }

    static void listThread() {
        DumpThread.listThread();
    }

    static void killThread(int id) {
        DumpThread.killThread(id);
    }
}
