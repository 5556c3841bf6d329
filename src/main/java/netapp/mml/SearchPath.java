package netapp.mml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A <code>SearchPath</code> is an ordered list of directories suitable for
 * searching for naked (non-fully qualified) file names.
 *
 * <p>A SearchPath is constructed either from a <code>String</code>
 * with directories separated by colons (<code>:</code>) or from
 * <code>null</code>, in which case "." is used as the only searchable
 * directory.
 */
public class SearchPath {
  private Vector m_dirs;

  public SearchPath(String searchPath) {
    m_dirs = new Vector();
    if (null != searchPath) {
      // StringTokenizer skips empty tokens, so "a::b" yields two directories.
      StringTokenizer st = new StringTokenizer(searchPath, ":", false);
      while(st.hasMoreTokens()) m_dirs.addElement(st.nextToken());
    } else {
      m_dirs.addElement(".");
    }
  }
  
  /**
   * Looks for the file in each directory of the search path in turn,
   * then as an absolute path.
   **/
  public File findFile(String fileName) throws FileNotFoundException {
    File result = null;
    // First step: look for file relative to each registered directory.
    for(Enumeration e = m_dirs.elements(); e.hasMoreElements();) {
      String path = (String)e.nextElement();
      try {
	// A relative directory resolves against the process's working directory.
	File f = new File(path, fileName);
	if (f.exists()) {
	  result = f;
	  break;
	}
      }
      catch (Exception e2) { }
    }
    if (null == result) {
      // Last step: accept the name itself if it is an existing absolute path.
      File f = new File(fileName);
      // A relative name not found in any listed directory is rejected, even if it exists relative
      // to the working directory.
      if (f.isAbsolute() && f.exists()) {
	result = f;
      } else {
	throw new FileNotFoundException("Could not find file " + fileName);
      }
    }
    return result;
  }

  public Reader findFileReader(String filename) throws FileNotFoundException {
    // Java accepts "UTF8" as a name for the UTF-8 charset.
    return findFileReader(filename, "UTF8");
  }

  public Reader findFileReader(String filename, String encoding) throws FileNotFoundException {
    File f = findFile(filename);
    Reader fIn;
    try {
      fIn = new InputStreamReader(new FileInputStream(f), encoding);
    }
    catch (UnsupportedEncodingException ignore) {
      // An unknown encoding name falls back to the platform default charset rather than failing.
      fIn = new InputStreamReader(new FileInputStream(f));
    }
    return new BufferedReader(fIn);
  }
}
