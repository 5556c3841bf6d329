/*
 * Loads class bytes over HTTP from a base URL read from the registry, guided by a downloaded
 * config file that lists class name prefixes and may also set the debug level. init reads the base
 * URL, loads the config and only then activates the loader. Until it is active, every lookup falls
 * through to system classes. loadClass tries already loaded classes first, then
 * searchPathForClassData, then findSystemClass. isConfigFileChanged polls the config file's ETag
 * at most once per delay interval and reloads the file when the tag differs or cannot be read.
 */
package netapp.servlet;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import netapp.util.Registry;

public class WebLoader extends BasicWebLoader {

    //--------------------------------------------------------------------
    // server config (registry) keys

    static final String TopUrlKey = "java.web_loader";

    /**
     * Base URL from the registry; the config file and every class file are fetched relative to it.
     */
    private String _topUrl = null;

    //--------------------------------------------------------------------
    // configuration file keys

    static final String ConfigFile = "config";

    /**
     * While false, searchPathForClassData and isConfigFileChanged do nothing useful, so lookups
     * fall back to system classes.
     */
    boolean _active = false;

    /**
     * Class names that no path entry could supply; a later lookup of the same name fails at once
     * without any network access.
     */
    Hashtable _missCache = new Hashtable();

    private String _configFileLocation = null;
    private long   _configFileNextFetch = 0;  // msec
    private int    _configFileDelaySec = 1;  // seconds
    /**
     * Tag seen at the last successful load, compared against the server's current tag to detect
     * changes.
     */
    private String _configFileETag = null;

    /**
     * Name prefixes from the config file, in file order; rebuilt from scratch on each load.
     */
    private Vector _pathV = new Vector();

    /**
     * Sets the first poll time so the first isConfigFileChanged check waits one delay interval.
     */
    WebLoader() {
        updateNextFetch();
    }

    void init() {

        // get the base url from the server config file
        // where the filer-specific config file lives

        try {
            // A missing or empty key throws into the empty catch, leaving the loader inactive and
            // _topUrl unusable.
            _topUrl = Registry.get( TopUrlKey );
            if ( _topUrl == null || _topUrl.length() == 0 )
                throw ( new Exception() );

            String configFileUrl = _topUrl + "/" + ConfigFile;
            if ( _debug >= 2 )
                debug( "configFileUrl: " + configFileUrl );

            if ( _debug >= 1 )
                debug( "init()" );

            // The config is loaded before activation so the path is filled before lookups are
            // allowed.
            setLoadConfigFile( configFileUrl );
            setActive( true );

        }
        catch ( Exception e ) {}

    }

    void setActive( boolean on ) {
        _active = on;
        if ( _debug >= 1 )
            debug( "set active: " + on );
    }

    private void setConfigFile( String url ) {
        _configFileLocation = url;
    }

    private void loadConfigFile() {

        try {
            if ( _debug > 0 )
                debug( "loading " + _configFileLocation);

            // The ETag comes from its own connection, separate from the one loadUrlData uses for
            // the body.
            URL url = new URL( _configFileLocation );
            URLConnection c = url.openConnection();
            _configFileETag = c.getHeaderField( "ETag" );

            byte[] data = loadUrlData( url );
            String s = new String( data );

            // Old entries are dropped only after the URL opened, so a bad URL keeps the previous
            // path.
            _pathV.removeAllElements();
            StringTokenizer st = new StringTokenizer( s, "\n" );
            while ( st.hasMoreTokens() ) {
                String token = st.nextToken();
                // Comment lines are skipped before trimming, so a line with leading spaces before
                // "#" is kept as an entry.
                if ( token.startsWith( "#" ) )
                    continue;
                token = token.trim();
                try {
                    // A line that parses as an integer, for example "3", sets the debug level
                    // instead of adding a path entry.
                    _debug = Integer.parseInt( token );
                }
                catch ( NumberFormatException e ) {
                    if ( _debug >= 3 )
                        debug( "adding to path " + token );
                    _pathV.addElement( token );
                }
            }
            // The poll timer restarts only after a successful load.
            updateNextFetch();
        }
        catch ( Exception e ) {
            _configFileETag = null;  // not loaded: the next check loads it again
            debug( "*** loading config file:" );
            debug( e.toString() );
        }
    }

    void setLoadConfigFile( String url ) {
        setConfigFile( url );
        loadConfigFile();
    }

    void updateNextFetch() {
        // With the one second delay, a call at time T ms schedules the next check at T + 1000.
        _configFileNextFetch = ( new Date() ).getTime() + (_configFileDelaySec * 1000);
    }

    boolean isConfigFileChanged() {

        if ( !_active ) {
            return false;
        }

        long timeNow = (new Date()).getTime();
        long timeFetch = _configFileNextFetch;

        if ( _debug >= 5 )
            debug( "timeNow: " + timeNow + " nextFetch: " + timeFetch );

        // Rate limit: inside the interval the cached state is reported unchanged without
        // contacting the server.
        if ( timeNow < timeFetch )
            return false;
        updateNextFetch();

        // check the file's etag

        String etag = null;
        try {
            if ( _debug >= 4 )
                debug( "fetching " + _configFileLocation);

            URL url = new URL( _configFileLocation );
            URLConnection c = url.openConnection();
            // Asks caches not to serve a stale copy, so the tag reflects the current file.
            c.setRequestProperty("Pragma", "no-cache");
            etag = c.getHeaderField( "ETag" );
        }
        catch (FileNotFoundException e) {
            etag = null;
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }

        // A missing file, a missing ETag header or any other fetch error all lead here, so the
        // file is reloaded and a change is reported.
        if ( etag == null) {
            debug( "config file does not exist" );
            loadConfigFile();
            return true;
        }

        if ( etag.equals( _configFileETag ) ) {
            return false;
        }
        else {
            if ( _debug > 0 )
                debug( "config file has changed" );
            // loadConfigFile reads the tag again from its own request and overwrites this value.
            _configFileETag = etag;
            loadConfigFile();
            return true;
        }
    }

    byte[] searchPathForClassData( String className )
        throws ClassNotFoundException {

        if ( ! _active )
            throw new ClassNotFoundException( className );

        if ( _debug >= 5 )
            debug( "searching for " + className );

        // An empty config path makes every web lookup fail.
        if ( _pathV.size() == 0 )
            throw new ClassNotFoundException( "empty web search path" );

        // optimize misses

        if ( _missCache.get( className ) != null )
            throw new ClassNotFoundException( className );

        // walk the path
        String s = className.replace( '.', '/' );
        // Turns a name like "a.b.Foo.class" into "a/b/Foo.class". A plain "a.b.Foo" becomes
        // "a/b/Foo.class".
        int classOffset = s.lastIndexOf( "/class" );
        if ( classOffset > 0 ) {
            s = s.substring( 0, classOffset ) + ".class";
        }
        else {
            s += ".class";
        }
        Enumeration en = _pathV.elements();
        while ( en.hasMoreElements() ) {

            try {
                String testPath = (String)en.nextElement();
                // A path entry only gates the attempt: it must be a prefix of the class name, for
                // example "netapp.servlets" for "netapp.servlets.anon.Api".
                int respIdx = className.indexOf( testPath );
                if ( respIdx != 0 )
                    continue; // early pruning

                // The fetched URL depends only on the base URL and the class name, not on which
                // entry matched.
                String tryS = _topUrl + "/" + s;
                URL url = new URL( tryS );

                byte[] data = loadUrlData( url );
                if ( _debug >= 2 )
                    debug( "*** LOADED " + className );

                return data;

            }
            catch ( FileNotFoundException e ) {
                if ( _debug >= 5 )
                    debug( e.toString() );
            }
            catch ( IOException e ) {
                if ( _debug >= 5 )
                    debug( e.toString() );
                // Any other I/O error ends the whole search at once, without trying later entries
                // and without caching the miss.
                throw new ClassNotFoundException( e.getMessage() );
            }
        }

        if ( _debug >= 3 )
            debug( "*** MISSED " + className );

        // The name is recorded as a miss only after every entry has been tried without success.
        _missCache.put( className, className );
        throw new ClassNotFoundException( className );
    }

    protected Class loadClass( String name, boolean doResolve )
        throws ClassNotFoundException {

      Class c = null;

        try {

            c = findLoadedClass( name );
            // An already defined class is reused, because defining the same name twice would
            // throw.
            byte[] data = ( c != null ) ? null : searchPathForClassData( name );

            if ( data != null ) {
                c = defineClass( data, 0, data.length );
            }

        }
        catch ( ClassNotFoundException e ) {
            // A miss is only logged, so the lookup continues to the system loader below.
            debug( e.toString() );
        }
        catch ( Throwable ex ) {
            debug( ex.toString() );
            ex.printStackTrace();
            throw new ClassNotFoundException(ex.getMessage());
        }

        if ( c == null ) {
            // Web classes take precedence; the system loader is asked only when the web search
            // yielded nothing.
            c = findSystemClass( name );
        }

        // Resolution is done only on request, after the class has been found by either route.
        if ( doResolve )
            resolveClass( c );

        return c;
    }

    //----------------------------------------------------------------------
    // Testing

    private static void configTest(WebLoader wl) {
        // Restarts the timer so the first iterations see no change until the interval passes.
        wl.updateNextFetch();
        for (int i=0; i<20; i++) {
            debug( i + " config file changed: " + wl.isConfigFileChanged() );
            // The 2.5 second sleep exceeds the one second delay, so each later call reaches the
            // server.
            try { Thread.sleep( 2500 ); } catch ( Exception e ) { ; }
        }
    }

    private void loadThatClass( String c ) {

        debug( "trying to load: " + c );

        try {

            this.loadClass( c, true );

        }
        catch ( Throwable t ) {
            debug( "load class test: " + t );
        }

    }

    private static void classTest(WebLoader wl) {

        wl.loadThatClass( "netapp.servlets.admin.obj.util" );
        wl.loadThatClass( "netapp.servlets.anon.Api" );

    }

    /**
     * Without -t or -c, this only loads the config file and exits.
     */
    public static void main( String argv[] ) {

        WebLoader wl = new WebLoader();
        wl.setLoadConfigFile( "http://loader.example/webloader/config" );
        wl.setActive( true );

        if ( argv.length > 0 ) {
            if ( argv[0].equals( "-t" ) )
                configTest(wl);

            if ( argv[0].equals( "-c" ) )
                classTest(wl);
        }

        debug( "...done" );
        System.exit(0);
    }

}
