package netapp.servlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import netapp.util.ONTAP;

/**
 * This class provides the services required by a servlet at load time.
 * loadServlet() loads a servlet and sets it up for running.
 * unloadServlet() tears down a running servlet.
 * newVersionAvailable() tells if new servlet classes exist.
 */

public class ServletLoader extends ClassLoader {

  /* The base URL for servlet class files is the
   * URL for the app server, removing the servlet name
   */
  String base;

  private static final String AdminPrefix = "netapp.";
     
  private Object[] NetappSigners = new Object[1];

  /* Class files for servlets in AdminPrefix may be
   * stored on the local file system
   */
  private static final String AdminZip = "/etc/java/netapp.zip";
  private static final String CDJar = "/etc/java/cd.jar";
  private static final String QuickieZip = "/etc/java/quickie.zip";

  /* Are we in the middle of a load? */
  boolean busy = false;

  /* Cache these guys 'til we're done */
  Hashtable servlets = new Hashtable();

  /* Cache the last-modified times of .zip file */
  Hashtable modTime = new Hashtable();

  /* Some servlets maybe remotely loaded */
  WebLoader webLoader = new WebLoader();

  /**
   * Construct a ServletLoader for the given app server url
   */
  protected ServletLoader(String baseCodeBase) {
    // Keeps everything up to and including the last '/', so "/a/b/Servlet" gives "/a/b/". The
    // servlet name itself is dropped.
    base = baseCodeBase.substring(0, baseCodeBase.lastIndexOf('/')+1);
    // Reads the registry setting. If it is absent, the web loader stays inactive and every lookup
    // falls through to the local sources.
    webLoader.init();

  }

  public String getCodeBase() {
      return base;
  }

  /**
   * Loads the class bytes, and interprets bytes into Servlet
   * @exception ServletException
   */
  public synchronized Servlet loadServlet(String servlet, ServletConfig config)
       throws ServletException {

    Servlet rh;
    Class rhc;

    /* If the servlet is already in memory, return it */
    rh = (Servlet)servlets.get(servlet);
    // A cached instance is returned without calling init again, so a later config is ignored for
    // it.
    if(rh != null){
      return rh;
    }
    /* Demand load it */
    try{
      /* Get a runining servlet instance */
      rhc = loadClass(servlet, true);

      // A class that is not a Servlet fails the cast here. That is caught below and reported as a
      // ServletException.
      rh = (Servlet)rhc.newInstance();
      // init runs before caching, so a servlet whose init throws is never stored and will be
      // loaded again on the next request.
      rh.init(config);

      /* Save it */
      servlets.put(servlet, rh);

      return rh;

    } catch(ClassNotFoundException e){
      // An unknown class yields null, not an exception, so callers must check for null.
      return null;

    } catch(Throwable ex) {

        // Throwable also covers Errors such as linkage failures. Their message may be null, so
        // both forms are built.
        String msg = ex.getMessage();
        if (msg == null) {
            throw new ServletException("Can't load " + servlet);
        } else {
            throw new ServletException("Can't load " + servlet + ": " + msg);
        }
    }
  }

  /* Kill an unwanted servlet */
  public synchronized void unloadServlet(String servlet) {

     Servlet rh;

     /* Make sure we're not attempting to unload a servlet we don't know about */
     rh = (Servlet)servlets.get(servlet);
     // Unloading an unknown name does nothing.
     if(rh == null)
        return;

     /* Call the destroy method */
     rh.destroy();

     /* Eliminate the Servlet and class */
     servlets.remove(servlet);
     // modTime holds class names for file-loaded classes and zip paths for zip-loaded ones. This
     // only clears a per-class entry.
     modTime.remove(servlet);
  }

  protected synchronized Class loadClass(String name, boolean resolve)
       throws ClassNotFoundException {

     Class retval = null;
     /* Read class bytes */
     byte data[] = null;

     // Defining the same name twice in one loader throws LinkageError, so an already defined class
     // is reused.
     retval = findLoadedClass(name);

     if(retval != null){
        if(resolve)
           resolveClass(retval);
        return retval;
     }

     /* Initial caution:  Never load anything derived from
      * java.lang.SecurityManager, no matter what.  This avoids
      * the race condition in verifying code that uses these
      * special classes.  Classes outside AdminPrefix come from
      * the system loader when it has them.
      */
     if(!name.startsWith(AdminPrefix)) {
        // Classes outside AdminPrefix go to the system loader first. Admin classes always use this
        // loader's own lookup, even when they are on the classpath.
        try {
           Class sclas = findSystemClass(name);

           if( sclas != null)
              return sclas;
        } catch (ClassNotFoundException e) { /* fall through to our own lookup */ }
     }

     // A SecurityException here is not a ClassNotFoundException, so loadServlet reports it as a
     // ServletException.
     SecurityManager security = System.getSecurityManager();
     if (security != null)
        security.checkPackageAccess(name);

    data = getClassData(name);

    // No name is passed, so the class name comes from the bytes themselves, whatever name was
    // requested.
    retval = defineClass(data, 0, data.length);

    if(resolve)
       resolveClass(retval);

    // Only classes loaded with a base outside the sandbox path get NetappSigners.
    if(base.indexOf("/servlets/sandbox/") == -1)
       setSigners(retval, NetappSigners);

    return retval;
  }

  /**
   * Returns a live view of the cache, read without holding the loader's lock.
   */
  public Enumeration getServlets() {

      return servlets.elements();
  }

  public Enumeration getServletNames() {

      return servlets.keys();
  }

  private synchronized byte[] getZipClassData(String zipFile, String name)
                              throws ClassNotFoundException {
    ZipFile zip = null;
    try {
	ZipEntry zipEntry;
	int size;
	byte[] data;
	InputStream input;

	/* Remember details of the zip file */
	zip = new ZipFile(zipFile);
	File zfile = new File(zipFile);
	// The zip's time is recorded on every open, even when the entry is absent. newVersionAvailable
	// compares against this value.
	modTime.put(zipFile, new Long(zfile.lastModified()));

	// Dots become the separator character. With '/' as separator, "netapp.a.B" looks up
	// "netapp/a/B.class".
	String replacedName = name.replace('.',File.separatorChar);

	/* Read our bytes from the zip file */
	zipEntry = zip.getEntry(replacedName + ".class");

	if(zipEntry != null){
	    // An unknown entry size (-1) makes the allocation throw. That is caught below and reported
	    // as not found.
	    size = (int)zipEntry.getSize();

	    data = new byte[size];

	    input = zip.getInputStream(zipEntry);
	    try {
	      readClassData(input, data);
	    } finally {
		input.close();
	    }
	    // The finally block still closes the zip after this return.
	    return(data);
	}

    }
    catch (Exception e) { }
    finally {
	if (zip != null) {
	    try { zip.close(); } catch (IOException e) { }
	}
    }
    // Every failure, including a missing zip, ends as ClassNotFoundException.
    throw new ClassNotFoundException();
}

    private void readClassData(InputStream input, byte[] data)
			       throws IOException {
      int cnt;
      int off = 0;
      int len = data.length;
      // read may return fewer bytes than asked, so loop until the buffer is full. At end of stream
      // it stops, leaving the rest zero.
      while (off < len) {
          cnt = input.read(data, off, len-off);
          if (cnt == -1)
              break;
          off += cnt;
      }
    }

    private byte[] getClassData(String name)
			        throws ClassNotFoundException {
      try {
	  byte[] data = null;

	  /* look on the web */

	  try {
	      // The web is tried first. When it returns, the local zips and files are never consulted.
	      data = webLoader.searchPathForClassData(name);
	      return data;
	  } catch (Exception e) { /* no problem, try the local fs */ }

	  /* Maybe it's an administrative server class */
	  if(name.startsWith(AdminPrefix)) {
	      try {
		  // AdminZip is searched before CDJar, so the first archive holding the class wins.
		  data = getZipClassData(AdminZip,name);
		  return data;
	      } catch (Exception ex) {
	      }
	      try {
		  data = getZipClassData(CDJar,name);
		  return data;
	      } catch (Exception ex2) {
	      }
	  }

	  /* Try to read classes from a file  */
	  String nam = base + "/" + name + ".class";

	  /* Try to nail newer versions */
	  File file = new File(nam);
	  // The file length sizes the buffer. A missing file makes the stream constructor throw, which
	  // ends as ClassNotFoundException.
	  data = new byte[(int)file.length()];

	  FileInputStream input = new FileInputStream(file);
	  try {
	      readClassData(input, data);
	  } finally {
	      input.close();
	  }
	  // Keyed by class name, matching the lookup in newVersionAvailable.
	  modTime.put(name, new Long(file.lastModified()));
	  return(data);

	} catch (Exception e) {
	    /* Leave no stone unturned... */
	}
	throw new ClassNotFoundException();
  }


    /**
     * Returns true if the specified file exists and was modified
     * more recently than we last read it, else false.
     */
    private boolean newerFile(String name) {

	/* Read from the cache */
	Long lastMod = (Long)modTime.get(name);

	// A file never read here is never reported as newer.
	if(lastMod == null)
	    return(false);

	/* Check last mod date with that in the cache */
	File file = new File(name);
	// lastModified is 0 for a missing file, so a deleted file does not count as newer.
	return (file.lastModified() > lastMod.longValue());
    }

    /**
     * Returns true if the servlet with the given name has been recompiled
     * since last loaded.
     */
    public boolean newVersionAvailable(String name) {

      // Any config-file change reports every servlet as changed. This call is throttled and may
      // reload the search path.
      if ( webLoader.isConfigFileChanged() ) {
	      return true;
      }

      /* During simulater runs the admin server may get class files
       * from a "quickie.zip" file - recall that this feature is only
       * available under the simulater.
       */
      if (ONTAP.isSimulator() && newerFile(QuickieZip))
	  return true;

      /* Special handling for CC classes */
      if(name.startsWith(AdminPrefix))
	  return(newerFile(AdminZip) || newerFile(CDJar));

      /* Read from the cache */
      Long lastMod = (Long)modTime.get(name);

      // A servlet never read from a local file reports no new version.
      if(lastMod == null)
         return(false);

      /* Check last mod date with that in the cache */
      File file = new File(base + File.separatorChar + name + ".class");
      return (file.lastModified() > lastMod.longValue());

    }
}
