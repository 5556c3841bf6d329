/*
 * Keeps per-session output and debug objects in two static tables and builds extension interface
 * objects from them by reflection. setHashes must run for a session before getExtIf, which loads
 * the class named by name plus "If" and calls its constructor that takes the debug and output
 * objects. cleanup removes the session's entries. All three methods synchronize on the class, so
 * the two tables are read and changed together.
 */
package netapp.daemons.ndmpd;

import java.lang.reflect.Constructor;
import java.util.Hashtable;

class ExtIfFactory
{
    private static Hashtable outputHash = new Hashtable();
    private static Hashtable debugHash = new Hashtable();

    public static synchronized void setHashes (NdmpDebug debug, NdmpdOutput output, int sessionid)
    {
        Integer key = new Integer(sessionid);
        // Hashtable rejects null values, so a null output or debug throws NullPointerException; a
        // repeated session id replaces the earlier entries.
        outputHash.put(key, output);
        debugHash.put(key, debug);
    }

    public static synchronized void cleanup (int sessionid)
    {
        Integer key = new Integer(sessionid);
        if (outputHash.containsKey(key))
        {
            outputHash.remove (key);
        }
        if (debugHash.containsKey (key))
        {
            debugHash.remove (key);
        }
    }

    protected static synchronized NdmpdExtIf getExtIf (int sessionid, String name)
    throws Exception
    {
        Integer key = new Integer (sessionid);
        NdmpdOutput out = null;
        NdmpDebug debug = null;
        NdmpdExtIf extIf = null;

        Class newClass = null;

        Constructor c = null;
        Class[]     param = null;
        Object[]    args = null;

        if (outputHash.containsKey (key) && debugHash.containsKey (key))
        {
            out = (NdmpdOutput)outputHash.get (key);
            debug = (NdmpDebug)debugHash.get (key);

            // For example, name "Foo" loads netapp.daemons.ndmpd.FooIf.
            newClass = Class.forName ("netapp.daemons.ndmpd." + name+"If");

            param = new Class[2];
            // As in ExtClassFactory, the constructor is found only if its declared parameter types
            // equal the exact runtime classes of debug and out.
            param[0] = debug.getClass ();
            param[1] = out.getClass ();

            c = newClass.getConstructor (param);

            args = new Object[2];
            args[0] = debug;
            args[1] = out;

            // A new object is created on every call, and nothing is cached.
            extIf = (NdmpdExtIf)c.newInstance (args);
            return extIf;
        }
        else
        {
            // Raised when setHashes has not run for this session or cleanup has already removed
            // its entries.
            throw new NullPointerException ("Hash does not contain values for session: " + sessionid);
        }
    }
}
