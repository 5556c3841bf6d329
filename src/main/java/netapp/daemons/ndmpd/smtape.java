package netapp.daemons.ndmpd;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
* SMTape dump implementation. Backup and restore are
* delegated to an SMTapeThread instance.
*/
public class smtape extends Dumplet 
{
	    protected NdmpdServerIf ndmpIf;
	    protected Properties env;
	    private SMTapeThread smtapeThread;
	    protected Properties default_env;
	    long processed_bytes = 0;

	    /**
	     * The constructor
	     */
	    public smtape() 
	    {
	    	// Created in the constructor so init can hand ndmpIf to the same thread that later
	    	// serves store and retrieve.
	    	smtapeThread = new SMTapeThread();
	        // Only TYPE and DATA_BLOCK_SIZE are defaulted here; every other key passes through as
	        // the caller gave it.
	        default_env = new Properties();
	        default_env.put("TYPE", "smtape");
	        default_env.put("DATA_BLOCK_SIZE", "240");
	    }

	    /**
	     * The initialization method
	     */
	    public void init(NdmpdServerIf ndmpIf)
	    {
	    	this.ndmpIf = ndmpIf;
	    	smtapeThread.init(ndmpIf);
	    }

	    /**
	     * The shutdown method
	     */
	    public void destroy() 
	    {
	    }

	    /**
	     * Returns either the environment variables to use for SMTape,
	     * or various attributes of SMTape
	     */
	    public Object getBackupAttrs(String attr) 
	    {
	        // attr must not be null; unknown names return null, and "environment" hands out the
	        // live default_env rather than a copy.
	        if (attr.equals("attribute"))
	            return new Integer(0x2f);
	        else if (attr.equals("attributev3"))
	            return new Integer(0x00);
	        else if (attr.equals("attributev4"))
	            return new Integer(0x00);
	        else if (attr.equals("environment"))
	            return default_env;
	        else
	            return null;
	    }

	    /**
	     * Returns the number of bytes already backed up.
	     */
	    public long bytesProcessed() 
	    {
	        return smtapeThread.bytesProcessed();
	    }

	    /**
	     * Returns the estimated total number of bytes need to
	     * be backed up
	     */
	    public long bytesRemain() 
	    {
	        return smtapeThread.bytesRemain();
	    }

	    /**
	     * Returns the estimated time remains to backup the data
	     */
	    public int timeRemain() 
	    {
	        return smtapeThread.timeRemain();
	    }

	    /**
	     * Invokes the SMTapeThread to perform the actual backup.
	     *
	     * @param env the environment variables to use in backup
	     * @param mds the output stream connected with Ndmps
	     * @param restart the restart info used to restart backup
	     */
	    public void backup(Properties env, OutputStream mds, NdmpdRestartInfo restart) 
	    {
	        // checkEnvironment fills env in place, so the stored reference sees the added
	        // defaults.
	        this.env = env;
	        checkEnvironment(env);
	        // store receives only env and mds; the restart argument is not passed on.
	        smtapeThread.store(env, mds);
	    }

	    /**
	     * Invokes the SMTapeThread to perform the actual restore.
	     *
	     * @param env the environment variables to use in restore
	     * @param mds the input stream connected with Ndmps
	     * @param path the restricted path to restore
	     */
	    public void recover(Properties env, InputStream mds, String path) 
	    {
	        this.env = env;
	        checkEnvironment(env);
	        smtapeThread.retrieve(env, mds, path);
	    }

	    /**
	     * Immediately aborts operation
	     */
	    public boolean abort() 
	    {
	        return smtapeThread.abort();
	    }
	    
	    /**
	     * Adds only keys missing from env; keys the caller set keep their values. env must not be
	     * null and is modified.
	     */
	    private void checkEnvironment(Properties env) 
	    {
	        Enumeration names = default_env.keys();
	        while (names.hasMoreElements()) 
	        {
	            String name = (String)names.nextElement();
	            if (env.getProperty(name) == null) 
	            {
	                String value = default_env.getProperty(name);
	                env.put(name, value);
	            }
	        }
	    }
}
