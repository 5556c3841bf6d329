/*
 * Enumerates the entries of a single directory through a native cookie handle, returning each as a
 * waflFile built from the directory path and the entry name. init opens the handle and prefetches
 * one name. Each nextWaflFile call hands out that name and reads the next, closing the handle once
 * getNext0 returns null.
 */
package netapp.util;

import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;

import netapp.io.waflFile;

public class DirWafl implements Enumeration {
    private long    cookie = 0L;
    private String  next = null;
    private String  parent = null;
    boolean	    finished = false;

    private native long init0(String path);
    private native String getNext0(long cookie);
    private native void close0(long cookie);

    public DirWafl(waflFile dir) throws IOException {
	init(dir);
    }

    public Object nextElement() {
	try {
	    return nextWaflFile();
	} catch (IOException ex) {
	    // Enumeration.nextElement declares no checked exceptions, so an IOException is rethrown as
	    // NoSuchElementException keeping its message.
	    throw new java.util.NoSuchElementException(ex.getMessage());
	}
    }

    public boolean hasMoreElements() {
	return ((next != null) ? true : false);
    }

    public waflFile nextWaflFile()
	    throws IOException, java.util.NoSuchElementException {
	if (next == null) {
	    throw new java.util.NoSuchElementException();
	}
	String str = next;
	next = getNext();
	// Names come back bare, so "/" is inserted between the directory path and the name.
	return new waflFile(parent + "/" + str);
    }

    private String getNext() {
	if (finished) {
	    return null;
	}

	String ret = getNext0(cookie);

	if (ret == null) {
	    finished = true;
	    CloseDirWafl();
	    return null;
	}
	// names come back without the parent directory

	return ret;
    }

    private void CloseDirWafl() {
	// The zero check, also used in finalize, keeps close0 from being called a second time on a
	// handle already closed here.
	if (cookie != 0) {
	    close0(cookie);
	    cookie = 0;
	};
    }

    private void init(waflFile dir) throws IOException {
	parent = dir.getPath();
	if (dir.isDirectory() == false)
	    throw new IOException("Not a directory (" + parent + ")");
	cookie = init0(parent);
	next = getNext();
    }

    public void finalize() throws Throwable {
	if (cookie != 0) {
	    close0(cookie);
	    cookie = 0;
	};
    }
}
