/*
 * Static wrappers around native VM operations: changing the working directory, extending the class
 * path, setting or reading the stack size, and fetching a compiler database descriptor. Each
 * state-changing wrapper asks any installed SecurityManager first, validates its argument, then
 * calls a private native method whose nonzero result, or null string, becomes an exception.
 */
package netapp.util;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;

public final class VirtualMachine
{
	private VirtualMachine()
	{
	}

	/**
	 * Accepted stack sizes run from 24576 to 1048576 bytes inclusive; out-of-range values are
	 * rejected before the security check.
	 */
	static private final int MIN_STACK = 24 * 1024;
	static private final int MAX_STACK = 1024 * 1024;

	static public void setCwd(String s) throws IOException
	{
		SecurityManager sm = System.getSecurityManager();
		if (sm != null) {
			sm.checkSecurityAccess("cwd" + ":" + s);
		}
		File f = new File(s);
		if (f.isDirectory() == false) {
			throw new IOException("Not a directory: "+ s);
		}
		// The canonical path hands the native call an absolute, resolved directory.
		if (setCwd0(f.getCanonicalPath()) != 0) {
			throw new IOException("Can't change directory: "+ s);
		}
	}

	static public String classpath(String s) throws IOException
	{
		SecurityManager sm = System.getSecurityManager();
		if (sm != null) {
			sm.checkSecurityAccess("classpath" + ":" + s);
		}
		if (s != null && !new File(s).exists()) {
			throw new IOException("Path doesn't exist");
		}
		Hashtable env = System.getProperties();
		String old = (String)env.get("java.class.path");
		// A null argument skips the existence check and just reports the current class path.
		if (s == null) {
			return old;
		}
		// If s already equals one colon-separated entry, e.g. "/a" in "/a:/b", the old path is
		// returned unchanged.
		StringTokenizer st = new StringTokenizer(old, ":");
		while (st.hasMoreTokens()) {
			if (s.equals(st.nextToken())) {
				return old;
			}
		}
		String str = classpath0(s);
		if (str == null) {
			throw new IOException("Can't change path.");
		}
		env.put("java.class.path", str);
		return str;
	}

	static public void setStackSize(int s) throws Exception
	{
		if (s < MIN_STACK || s > MAX_STACK) {
			throw new Exception("Bad stack size " + s);
		}
		SecurityManager sm = System.getSecurityManager();
		if (sm != null) {
			sm.checkSecurityAccess("StackSize");
		}
		if (setStackSize0(s) != 0) {
			throw new Exception("Can't set stack size " + s);
		}
	}

	static public int getStackSize()
	{
		return getStackSize0();
	}

	static public native void dumpThreads();
	static public native void dumpMonitors();
	static public native void dumpHeap();
	static public native void verifyHeap();


	static public FileDescriptor getCompilerDB() throws IOException
	{
		FileDescriptor fd = new FileDescriptor();
		if (getCompilerDB0(fd) != 0) {
			throw new IOException("Bad Compiler DB");
		}
		return fd;
	}

	static public native void syncCompiler();

	static private native String classpath0(String s);
	static private native int setCwd0(String s);
	static private native int setStackSize0(int s);
	static private native int getStackSize0();
	static private native int getCompilerDB0(FileDescriptor db);
}
