/*
 * Static access to a key/value string store, mostly through native methods. It covers loading and
 * committing to a file, get/set/delete with or without a commit, and walking keys with a cookie. A
 * walk starts with walkinit, which returns a cookie; walknext then yields one key per call until
 * it returns null. The Java helpers add default values, error logging, subtree deletion and
 * key/value items on top of these calls, and main runs a basic or a UTF-8 round-trip self-test.
 */
package netapp.util;

import java.io.IOException;

public class Registry {
    
    /* Flags passed to the registry_walk_* methods */
    public static final int WALK_ALL = 1;
    /**
     * The flags are separate bits (1, 2, 4, 8), so they can be OR'd together. For example,
     * WALK_ALL | WALK_SHALLOW is 9.
     */
    public static final int WALK_CONIFG = 2;
    public static final int WALK_DEFAULTPERSISTENCE = 4;
    public static final int WALK_SHALLOW = 8;

    public native static void   load( String file_name ) throws IOException;

    public static void commit( ) throws IOException {
        // Delegates to the native commit with a null file name.
        commit(null);
    }

    public native static void   commit( String file_name ) throws IOException;

    public native static String get( String key ) throws IOException;

    /**
     * Get result and return <param>def</param> if <key> is not found in registry
     * @param String <key> to be retrieved
     * @param String <def> default value to return if <key> is not found
     * @return result or <param>def</param>
     * @throws IOException if the registry lookup fails
     */
    public static String get(String key, String def) throws IOException {
      String result = get(key);

      // A null from get is treated as a missing key, and def is returned in its place. An
      // IOException passes through to the caller.
      if (result == null) {
        result = def;
      }
      
      return result;
    }

    /**
     * Get result and return <param>def</param> if <key> is not found in registry,
     * log an error message if an error occurs.
     * @param String <key> to be retrieved
     * @param String <def> default value to return if <key> is not found
     * @return result, or <param>def</param> if not found or on IOException
     */
     public static String getAndLogError(String key, String def) {
       // An IOException is logged and swallowed. result then stays null and falls back to def
       // below; this second check only matters after an exception, because get(key, def) already
       // substitutes def.
       String result = null;

       try {
         result = get(key, def);
       } catch (IOException e) {
         Log.error(e, "While getting key=" + key);
       }

       // default to def (def may be null)
       if (result == null) {
         result = def;
       }
       
       return(result);
     }

    public native static void   set( String key, String value ) throws IOException;
    public native static void   setAndNoCommit( String key, String value ) throws IOException;
    public static String setAndGetWarning( String key, String value, Credentials creds ) throws IOException {
        String output;
        try {
            // Runs the "registry set" command through ONTAP.systemGrab instead of the native set,
            // so any text the command prints can come back as a warning.
            output = ONTAP.systemGrab(new String[] {"registry", "set", key, value},
                                      4,
                                      creds);

            // Returns the output only when it has text. Null or an empty string gives null,
            // meaning no warning.
            if (output != null && !output.equals(""))
                return output;
            else
                return null;

        } catch (Exception e) {
            // Any failure is rethrown as an IOException that carries only the original message.
            throw new IOException( e.getMessage() );
        }
    }
    
    public native static void   delete( String key ) throws IOException;
    public native static void   deleteAndNoCommit( String key ) throws IOException;

    public static void deleteTree( String pattern ) throws IOException {
	String cookie = Registry.walkinit(pattern);
	String key;

	// Deletes each key as the walk yields it, stopping when walknext returns null.
	while ((key = Registry.walknext(cookie)) != null)
	    Registry.delete(key);
    }

    public native static String  walkinit( String pattern);
    public static String walkinit( String pattern, int flags ) {
      // The flagged form goes through the native walkinit0. The one-argument walkinit is a
      // separate native with no flags.
      return walkinit0(pattern, flags);
    }
    public native static String  walkinit0( String pattern, int flags );
    
    public native static String  walknext( String cookie ) throws IOException;

    public static RegistryItem walknextitem( String cookie ) throws IOException {
	// Returns null once the walk is exhausted. Otherwise the value is fetched with a separate get
	// for the key just returned.
	String key = Registry.walknext(cookie);
	if (key == null)
	    return null;

	String val = get(key);
	return new RegistryItem(key, val);
    }

    public native static void    walkend( String cookie );

    public static void main( String[] argv ) {
	try {
            // With no argument the basic test runs. "utf8" runs the UTF-8 test and deletes its
            // keys, "utf8keep" keeps them, and any other word runs the basic test.
            String which_test = argv.length < 1 ? "basic" : argv[0];
            if ( which_test.equals("utf8") ) {
                Registry.test_utf8(false);
            } else if ( which_test.equals("utf8keep") ) {
                Registry.test_utf8(true);
            } else {
                Registry.test_basic();
            }
	} catch ( IOException e ) { 
            System.out.println( "Registry.main caught IOException e=" + e.getMessage() );
            e.printStackTrace();
	} catch ( Exception e ) { 
            System.out.println( "Registry.main caught Exception e=" + e.getMessage() );
            e.printStackTrace();
	}
    }
    
    private static void test_utf8( boolean leavebehind ) throws IOException {
        System.out.println( "Registry test utf8 - Begin" );
        
        Registry.set( "state.debug.utf8.one", "one" );
        Registry.set( "state.debug.utf8.two", "two" + (char)0x222 + "xxx" );
        
        // Covers every char value from 1 to 65535. Each value goes into both a key and its value,
        // and the value is read back to check the round trip.
        for ( int n = 1; n < 65536; n++ ) {
            String junk = Character.toString( (char)n );
            String key = "state.debug.utf8." + Integer.toString( n ) + "." + junk;
            String value = "val" + junk;
            // "val" plus one char always has length 4, so this line would only print if
            // Character.toString produced something other than one char.
            if ( value.length() != 4 ) System.out.println( "Registry test utf8 - Unexpected length?" );
            Registry.set( key, value );
            if ( ! value.equals( Registry.get(key) )) System.out.println( "Registry test utf8 - FAIL at n=" + n );
            if ( ! leavebehind ) Registry.delete( key );
        }
        
        System.out.println( "Registry test utf8 - End" );
    }

    private static void test_basic() throws IOException {
        System.out.println( "Registry test main - Begin" );
        
        String ggg = Registry.get( "xyzzy" );

        System.out.println( "Registry before get=" + ggg );
                              
        Registry.set( "xyzzy", "that" );
            
        ggg = Registry.get( "xyzzy" );

        System.out.println( "Registry after get=" + ggg );

        Registry.set( "xyzzy.this", "one" );
        Registry.set( "xyzzy.that", "two" );
        Registry.set( "xyzzy.them", "two" );

        System.out.println( "Registry before deleting" );
        
        // Walks keys matching "x" and prints each one with its value, showing the state before
        // deleteTree.
        String cookie = Registry.walkinit( "x" );
        System.out.println( "cookie=" + cookie );

        String pname = null;        // key
        while ( (pname = Registry.walknext(cookie)) != null ){
            String pvalue = Registry.get( pname );
            if ( pvalue == null ){
                System.out.println( "" + pname + " returns null?" );
                break;
            }
            System.out.println( "" + pname + "=" + pvalue );
        }

        System.out.println( "Shallow walking \"xyzzy\"" );

        // A shallow walk under "xyzzy." with flags 9, printing only the keys it yields.
        String shallow_cookie = Registry.walkinit( "xyzzy.", Registry.WALK_ALL | Registry.WALK_SHALLOW );
        String shallow_key = null;
        while ( (shallow_key = Registry.walknext(shallow_cookie)) != null ){
            System.out.println( shallow_key );
        }

        Registry.deleteTree( "xyzzy." );
            
        System.out.println( "Registry after deleting" );
            
        cookie = Registry.walkinit( "x" );
        System.out.println( "cookie=" + cookie );

        pname = null;
        while ( (pname = Registry.walknext(cookie)) != null ){
            String pvalue = Registry.get( pname );
            if ( pvalue == null ){
                System.out.println( "" + pname + " returns null?" );
                break;
            }
            System.out.println( "" + pname + "=" + pvalue );
        }

        System.out.println( "Registry test main - End" );
    }
}
