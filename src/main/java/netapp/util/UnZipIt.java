/*
 * Unpacks zip archives into a directory tree, lists their entries, and reads a key=value manifest
 * stored under META-NA/. The unzipit overloads fill in defaults and end in the five-argument
 * version. That version walks the entries in order and skips META-INF/ and META-NA/ entries. It
 * rejects any entry whose canonical path leaves the target directory, and hands every other entry
 * to doDirectory or doFile, which create parent directories and, when asked, set owner and mode
 * through waflFile. testZip only reads entries to list them, extractManifest parses the manifest
 * into a Pairs, and main runs listing or extraction from the command line.
 */
package netapp.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.ServletOutputStream;

import netapp.io.waflFile;

public class UnZipIt {

  /**
   * Prefix of entries that extraction never writes; joined with MANIFEST_NA it is the entry name
   * extractManifest searches for.
   */
  public static final String META_NA = "META-NA/";
  public static final String MANIFEST_NA = "MANIFEST.NA";
  private ServletOutputStream out;
  private int sofar = 0;
  private InputStream in;
  private int contleng;

  /**
   * Defaults to changing ownership and to "/" as the base directory.
   */
  public static Vector unzipit (String file) throws IOException {
    return unzipit(file, true);
  }

  public static Vector unzipit (String file, boolean chown) throws IOException {
    return unzipit(file, chown, "/");
  }

  public static Vector unzipit (String file, boolean chown, String reldir) throws IOException {
    return unzipit(file, chown, reldir, null, null);
  }

  /**
   * Returns the built path of each extracted entry in archive order; a diverted entry is listed
   * under its path before the detour suffix is added.
   */
  public static Vector unzipit (String file, boolean chown, String reldir, Vector detourl, String detourEx) throws IOException {
    ZipEntry zipEntry;
    Vector names = new Vector();
    if (reldir == null)
      throw new IOException("reldir==null in unzipit!?");

    // Diversion is active only for a non-empty list.
    boolean detour = (detourl != null && detourl.size() > 0);
    if (detour) {
      // copy the vector so we can remove entries as we find them
      detourl = (Vector) detourl.clone();
      if (detourEx == null)
        detourEx = "detour";
    }

    // The canonical base gets a trailing separator so the containment test cannot match a sibling,
    // such as "/data2" for base "/data".
    String dir = new File(reldir).getCanonicalPath();
    if (!dir.endsWith(File.separator))
      dir += File.separator;
    File f = new File(file);
    if (!f.isFile())
      throw new IOException("Can't read path="+file);
    FileInputStream fis = new FileInputStream(f);
    ZipInputStream zis = new ZipInputStream(fis);
    int c = 0;
    while (true) {
      // Any failure reading the next header closes the stream and surfaces as an IOException.
      try {
        zipEntry = zis.getNextEntry(); 
        if (zipEntry == null)
          break;
      }
      catch (Exception e) {
        zis.close();
        throw new IOException("Exception trying to read zip: "+e.getMessage());
      }
      
      String name = zipEntry.getName();
      // skip meta info
      if (name.toUpperCase().startsWith("META-INF/") || 
          name.toUpperCase().startsWith(META_NA)) {
        zis.closeEntry();
        continue;
      }

      // Directory entries end in "/", so the slash is trimmed to leave a plain path.
      if (name.endsWith("/"))
        name = name.substring(0,name.length()-1);
      // A relative entry is joined to reldir; for example, reldir "/vol" and entry "etc/hosts"
      // give "/vol/etc/hosts".
      if (name.charAt(0) != '/')
        name = reldir + File.separator + name;
      // an entry is written only inside reldir
      if (!(new File(name).getCanonicalPath() + File.separator).startsWith(dir)) {
        zis.close();
        throw new IOException("Entry outside " + reldir + ": " + zipEntry.getName());
      }
      c++;
      names.addElement(name);

      if (zipEntry.isDirectory()) {
        doDirectory(name,chown);
      } else {
        // The match is an exact string comparison against the built path; on a match,
        // "/vol/etc/rc" with the default suffix becomes "/vol/etc/rc.detour". Removing the path
        // from the copy means a later entry with the same path keeps its own name.
        if (detour && detourl != null) {
          for (int i=0; i < detourl.size(); i++) {
            if (name.equals((String)detourl.elementAt(i))) {
              name = name + "." +detourEx;
              detourl.removeElementAt(i);
              break;
            }
          }
        }
        doFile(name,chown,zis);
      }
      zis.closeEntry();
  
    }
    zis.close();
    return names;
  }
  
  /**
   * Creates the parent directory, then copies the current entry's bytes to name. The parent is
   * found from the last "/", and a name without one falls back to "/".
   */
  private static void doFile(String name, boolean chown, ZipInputStream zis) 
    throws IOException {

    String dirname= "";
    int slash = name.lastIndexOf("/");
    if (slash >= 0)
      dirname = name.substring(0,slash);
    if (dirname.equals(""))
      dirname = "/";
    try {
        File d = new File(dirname);
        d.mkdirs();
    }
    catch (SecurityException se) {
      zis.close();
      throw new IOException("SecurityException trying to create directory: "+
                            dirname + " msg=" + se.getMessage());
    }

    // if the file already exists, reset its owner and mode before overwriting it
    waflFile  wf = new waflFile(name);
    if (wf.exists()) {
      wf.chown(0,0);
      wf.chmod(0644);
    }

    // Opening the stream truncates any existing file at this path.
    OutputStream out = new FileOutputStream(name);
    byte[] b = new byte[4096];
    int n;
    // read returns -1 at the end of the current entry, so only this entry's data is copied.
    while ((n = zis.read (b, 0, b.length)) >= 0) {
      out.write (b, 0, n);
    }
    out.close();
    if (chown) {
      wf = new waflFile(name);
      wf.chown(0,0);
      wf.chmod(0644);
    }
  }

  /**
   * Recurses on each prefix before the last "/" first, so "/a/b/c" creates "/a" and then "/a/b";
   * recursion stops once the only slash is at index 0.
   */
  private static void doDirectory(String name, boolean chown) 
    throws IOException {
    
    // make sure dir. above ours exists 
    int lastslash = name.lastIndexOf("/");
    if (lastslash > 0) {
      String lastdir = name.substring(0,lastslash);
      doDirectory(lastdir,chown);
    }

    try {
      if (chown) {
        waflFile d = new waflFile(name);
        // With followLink off, the path itself is tested, and a symlink there is renamed to a
        // ".oldlink" sibling so that mkdir makes a real directory in its place.
        d.followLink = false;
        if (d.isSymlink()) {
          //  to be deleted dir. right next to this one
          waflFile to_be_is = new waflFile(name + ".tobedeleted");
          waflFile old_si =  new waflFile(name + ".oldlink");
          d.renameTo(old_si);
        }
        d.mkdir();
        d.chown(0,0);
        d.chmod(0755);
      }
      else {
        File d = new File(name);
        d.mkdir();
      }
    }
    catch (SecurityException se) {
      throw new IOException("SecurityException trying to create directory: "+
                            name + " msg=" + se.getMessage());
    }
    catch (IOException ioe) {
      throw new IOException("Unable to create directory "+name);
    }
  }
  
  /**
   * Reads every entry to its end so that a damaged archive fails here. Names are returned exactly
   * as stored, including META entries, and an archive yielding no entries is reported as not a
   * zip.
   */
  public static Vector testZip(String file) throws IOException {
    ZipInputStream zis;
    ZipEntry zipEntry;
    Vector names = new Vector();


    File f = new File(file);
    if (!f.isFile())
      throw new IOException("Unable to read file "+file);
    FileInputStream fis = new FileInputStream(f);
    zis = new ZipInputStream(fis);
    while ((zipEntry = zis.getNextEntry()) != null) {
      names.addElement(zipEntry.getName());
      if (! zipEntry.isDirectory()) {
        // read through the entry data
        byte[] bytes = new byte[4096];
        while (zis.read(bytes,0,bytes.length) >= 0) {}
      }
      zis.closeEntry();
      
    }
    zis.close();
    if (names.isEmpty())
      throw new IOException(file+" is not a .zip file.");
    return names;
  }

  /**
   * Stops at the first entry whose name matches META-NA/MANIFEST.NA ignoring case. After the
   * required header line, lines starting with "#" are skipped and lines without "=" are ignored.
   * For example, "version=2.1" sets version to "2.1".
   */
  public static Pairs extractManifest(String name)
    throws IOException {

    Pairs x = new Pairs();
    String line;
    boolean manifest = false;

    File f = new File(name);
    if (!f.isFile())
      throw new IOException("Unable to read the file "+name);
    FileInputStream fis = new FileInputStream(f);
    ZipInputStream zis = new ZipInputStream(fis);

    try {
    while (!manifest) {
      ZipEntry zipEntry = zis.getNextEntry();
      if (zipEntry ==  null)
        break;
      if (zipEntry.getName().equalsIgnoreCase(META_NA+MANIFEST_NA)){
        manifest=true;
        // uses the first header
        BufferedReader r = new BufferedReader(new InputStreamReader(zis));
        String s = r.readLine();
        if (!s.startsWith("# MANIFEST 1."))
          throw new IOException(MANIFEST_NA + " must start with # MANIFEST 1.");
        while ( (line = r.readLine()) != null) {
          if (line.startsWith("#"))
            continue;
          int i = line.indexOf("=");
          String value = "";
          if (i >= 0) {
            // When "=" is the last character, the key is still set, with an empty value.
            if (i < (line.length() -1))
              value = line.substring(i+1);
            x.set(line.substring(0,i),value);
          }
        }
      }
      // skip the rest of current file and look for next
      zis.closeEntry();
    }
    } finally {
      zis.close();
    }
    if (!manifest)
      throw new IOException(META_NA+MANIFEST_NA + " is not found.");
    return x;
  }


  /**
   * Leading arguments that start with "-" are flags, and only -t is acted on; the first other
   * argument is the zip path. Extraction from here uses base "/" and leaves ownership unchanged.
   */
  public static void main(String[] args) {
    int i = 0;
    boolean list = false;

    while (i < args.length) {
      String flags = args[i];
      if (!flags.startsWith("-")) break;
      i++;
      if (flags.equals("-t")) list = true;
    }
    
    if (args.length - i < 1) {
      System.err.println("usage: UnZipIt [-t] {zipfile}");
      System.exit(1);
    }
    String file = args[i];
    try {
      Vector v = null;
      if (list)
        v = testZip(file);
      else
        v = unzipit(file,false);
      Enumeration e = v.elements();
      while (e.hasMoreElements()) {
        String name = (String) e.nextElement();
        System.out.println(name);
      }
    }
    catch (IOException ee) {
      System.err.println("IOException while unzipping: " + ee.getMessage());
      ee.printStackTrace();
    }
  }
}
