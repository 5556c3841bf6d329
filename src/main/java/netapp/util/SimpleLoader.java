/*
 * A class loader that defines classes from its own colon-separated path of directories, zip files
 * and jar files, and falls back to the system loader. loadClass returns classes it has already
 * loaded and sends java.* and sun.* names straight to the system loader. Otherwise it asks
 * LoadLocal for the bytes. LoadLocal tries each path entry in order and returns the first match.
 */
package netapp.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.ProtectionDomain;
import java.util.StringTokenizer;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/*
* A class loading class which loads any classes not in java.* or sun.* from our apps
* directory and if it can't find them there, uses a default system loader.
*/

public class SimpleLoader extends ClassLoader {
	private String app_path;
	private boolean debug = false;
	/**
	 * One-element array passed as the signers of each locally defined class; this class never sets
	 * its element.
	 */
	Object[] NetappSigners = new Object [1];

	public SimpleLoader (String path)
	{
		this(path,false);
	}
	public SimpleLoader (String path, boolean dbg)
	{
		app_path = path;
		debug = dbg;
	}
	protected synchronized Class loadClass (String name, boolean resolve)
				throws ClassNotFoundException {
		Class c;
		byte data[];
		c = findLoadedClass (name);
		if (c != null) {
			if (debug)
				System.out.println("SimpleLoader: " + app_path + " [" + name + "] Loaded");
			if (resolve)
				resolveClass (c);
			return c;
		}
		// Checked before the local path, so this loader never defines core classes itself.
		if (name.startsWith("java.") || name.startsWith("sun.")) {
			if (debug)
				System.out.println("SimpleLoader: " + app_path + " [" + name + "] System Class");
			return findSystemClass (name);
		}
		try {
			data = LoadLocal (name);
			c = defineClass (name, data, 0, data.length, (ProtectionDomain) null);
			if (resolve)
				resolveClass (c);
			setSigners(c, NetappSigners);
			if (debug)
				System.out.println("SimpleLoader: " + app_path + " [" + name + "] Local Copy");
			return c;
		} catch (ClassNotFoundException e) {
			if (debug)
				System.out.println("SimpleLoader: " + app_path + " [" + name + "] System Class");
			return findSystemClass (name);
		}
	}
	private byte[] LoadLocal (String name) throws ClassNotFoundException
	{
		if (app_path == null)
			throw new ClassNotFoundException ();
		// For example, a.b.C becomes a/b/C.class, looked up relative to each path entry.
		String classname = name.replace ('.', '/');
		StringTokenizer st = new StringTokenizer (app_path, ":");
		String dir;

		while (st.hasMoreTokens ())
		{
			dir = st.nextToken ();
			try {
				InputStream is = null;
				ZipFile zf = null;
				byte[] data = null;
				if ( ! dir.endsWith(".zip") && ! dir.endsWith(".jar"))
					{
					File file = new File (dir, classname + ".class");

					if (!file.exists ())
						continue;

					// The buffer is sized from the file length, and readClassData fills it.
					data = new byte [(int)file.length ()];
					is = new FileInputStream (file);
					}
				else
					{
					try
						{
						ZipEntry zipEntry;

						if ( dir.endsWith(".zip") )
							zf = new ZipFile( dir );
						else
							zf = new JarFile( dir );

						zipEntry = zf.getEntry( classname + ".class" );

						if ( zipEntry == null )
							{
							zf.close();
							continue;
							}

						data = new byte [(int)zipEntry.getSize ()];
						is = zf.getInputStream( zipEntry );
						}
					catch ( Exception e )
						{
						// An archive that cannot be opened or read is closed and skipped, so the
						// search continues.
						if ( zf != null )
							zf.close();
						continue;
						}
					}
				try {
					readClassData (is, data);
					return data;
				}
				finally {
					try {
						is.close ();
					}
					finally {
						if (zf != null)
							zf.close ();
					}
				}
			}
			catch (Exception e) {
			}
		}
		throw new ClassNotFoundException ();
	}
	private void readClassData (InputStream is, byte data[]) throws IOException
	{
		int n;
		int len = n = data.length;
		int datapos = 0;
		while (datapos < len)
		{
			// Each read asks only for the bytes still missing, and the loop stops when the buffer
			// is full or the stream ends early.
			n = is.read (data, datapos, n);
			if (n == -1)
				break;
			datapos += n;
			n = (data.length - datapos);
		}
	}
}
