/*
 * Creates and caches extension handlers by reflection. getExtClass turns a class code and version
 * into a class name, builds the handler through its five-argument constructor and keeps it in
 * classHash, so later requests for the same name get the same instance. setData and setMover push
 * new references into every cached handler. cleanup releases all handlers and discards the cache,
 * after which the factory can no longer be used.
 */
package netapp.daemons.ndmpd;

import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Hashtable;

class ExtClassFactory
{
    private Hashtable classHash = new Hashtable();
    /**
     * Overwritten on each getExtClass call, so it holds the most recently requested name.
     */
    private String classname;

    public ExtClassFactory() { }

    protected ExtClass getExtClass(String className,
                        int version,
                        int sessionid,
                        NdmpdData iData,
			NdmpdMover iMover,
                        NdmpdInput iInput,
                        NdmpdOutput iOutput)
    throws ClassNotFoundException, NdmpInternalException
    {
        Constructor c;
        Class newClass;
        Object[] args;
        Class[] param;
        ExtClass retval = null;

        // For example, className "2050" with version 3 gives "Class2050V3".
        classname = "Class"+className+"V"+version;

        // On a cache hit, the sessionid and objects passed in this call are ignored and the
        // handler built earlier is returned.
        if ((retval = (ExtClass)classHash.get(classname)) == null)
        {
            newClass = Class.forName("netapp.daemons.ndmpd."+classname);
            param = new Class[5];
            // getConstructor matches parameter types exactly, so the lookup succeeds only when
            // each argument's runtime class is the very type the constructor declares; a subclass
            // of NdmpdData, for instance, would fail.
            param[0] = iData.getClass();
            param[1] = iMover.getClass();
            param[2] = iInput.getClass();
            param[3] = iOutput.getClass();
            param[4] = int.class;
            try
            {
                c = newClass.getConstructor(param);
                args = new Object[5];
                args[0] = iData;
                args[1] = iMover;
                args[2] = iInput;
                args[3] = iOutput;
                args[4] = new Integer(sessionid);
                retval = (ExtClass)c.newInstance(args);
                // Cached only after construction succeeds, so a failed attempt is retried on the
                // next call.
                classHash.put(classname, retval);
            }
            catch (Exception e)
            {
                // Any failure to find or run the constructor, including an exception thrown inside
                // it, becomes this exception without the original cause. A missing class instead
                // propagates as ClassNotFoundException from forName above.
                throw new NdmpInternalException("Failed to load Extensibility Class"+
                                        className+"V"+version);
            }
        }
        c = null;
        param = null;
        args = null;
        return retval;
    }
    protected void setData(NdmpdData iData)
    {
        String key = null;

        for (Enumeration e = classHash.keys(); e.hasMoreElements();)
        {
            ((ExtClass)classHash.get(key = (String)e.nextElement())).setData(iData);
        }
    }
    protected void setMover(NdmpdMover iMover)
    {
        String key = null;

        for (Enumeration e = classHash.keys(); e.hasMoreElements();)
        {
            ((ExtClass)classHash.get(key = (String)e.nextElement())).setMover(iMover);
        }
    }
    protected void cleanup ()
    {
	if (null != classHash)
	{
	    String key = null;
	    for (Enumeration e = classHash.keys(); e.hasMoreElements ();)
	    {
		((ExtClass)classHash.get (key = (String)e.nextElement ())).cleanup ();
		classHash.remove (key);
	    }
	    // Once the table is gone, getExtClass, setData and setMover cannot work, while a second
	    // cleanup does nothing because of the null check.
	    classHash = null;
	    key = null;
	}
    }
}
