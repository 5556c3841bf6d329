package netapp.security;

import java.io.FileDescriptor;
import java.net.InetAddress;
import java.net.URL;
import java.security.AccessController;
import java.security.Permission;
import java.security.PrivilegedAction;

import netapp.servlet.ServletLoader;

public class FilerSecurity extends SecurityManager
{
  // Restrictions apply to code loaded by the Servlet loader from the
  // sandbox hierarchy (code base containing '/servlets/sandbox').
  //
  // Exit, system clipboard access and AWT event queue access are
  // always denied.
  //
  private static final int	PRIVELEGED_PORT = 1024;

  // Java 17's SecurityManager has no currentClassLoader(), classLoaderDepth()
  // and inClassLoader() any more: these find the innermost method on the
  // stack whose class came from a class loader other than the JDK's own.
  // A check made while one of them runs is taken as outside the sandbox.
  private static final ThreadLocal checking = new ThreadLocal();

  // Resolved before this class can be the security manager: loading it
  // later, from inSandbox(), would check package access, which asks
  // inSandbox() again.
  private static final Class servletLoaderClass = ServletLoader.class;

  private Object[] innermostLoaded()
  {
	// A check raised while the stack is being examined finds the flag set and gets null, so it
	// counts as outside the sandbox instead of recursing.
	if (checking.get() != null)
	  return null;
	checking.set(Boolean.TRUE);
	try
	{
	  final Class[] ctx = getClassContext();
	  return (Object[]) AccessController.doPrivileged(new PrivilegedAction() {
		public Object run()
		{
		  // Runs privileged because getClassLoader() and getSystemClassLoader() may themselves ask
		  // this manager for a permission.
		  ClassLoader sys = ClassLoader.getSystemClassLoader();
		  ClassLoader platform = ClassLoader.getPlatformClassLoader();
		  for (int i = 0; i < ctx.length; i++)
		  {
			ClassLoader cl = ctx[i].getClassLoader();
			// The first class found, innermost first, whose loader is not null, the platform
			// loader or the system loader decides the result.
			if (cl != null && cl != sys && cl != platform)
			  return new Object[] { Integer.valueOf(i), cl };
		  }
		  return null;
		}
	  });
	}
	finally
	{
	  // Cleared on every exit, including exceptions, so the next check on this thread is not taken
	  // as nested.
	  checking.remove();
	}
  }

  private ClassLoader currentClassLoader()
  {
	Object[] found = innermostLoaded();
	return found == null ? null : (ClassLoader) found[1];
  }

  // Counted, as the JDK's was, from the method that asks: this one and
  // innermostLoaded() are not counted.
  private int classLoaderDepth()
  {
	Object[] found = innermostLoaded();
	// Example: a loaded class at index 5 of the class context gives depth 3. Returns -1 when no
	// such class is on the stack.
	return found == null ? -1 : ((Integer) found[0]).intValue() - 2;
  }

  private boolean inClassLoader()
  {
	return currentClassLoader() != null;
  }

  // Every other check the JDK makes: trust is granted outside the sandbox.
  //
  public void checkPermission(Permission perm)
  {
	// Everything outside the sandbox is granted every permission.
	if (inSandbox())
	  throw new SecurityException("checkPermission: " + perm);
  }

  public void checkPermission(Permission perm, Object context)
  {
	// The context is ignored; the decision rests on the current thread's stack.
	checkPermission(perm);
  }

  // returns 'true' only if the caller was loaded from using
  // the Servlet loader in the 'sandbox' hierarchy
  //
  private boolean inSandbox()
  {
	ClassLoader cl = currentClassLoader();
	if (cl == null)
	  return false;
	if (cl instanceof ServletLoader)
	{
	  // Substring match: the marker may appear anywhere in the code base.
	  if (((ServletLoader)cl).getCodeBase().indexOf("/servlets/sandbox") >= 0)
		return true;
	  return false;
	}
	return false;
  }

  public boolean assessTrust( Object [] context )
  {
	// Trust is always granted.
	//
	return true;
  }

  public Object getSecurityContext()
  {
	// Kept simple, no context.
	//
	return null;
  }

  public void checkCreateClassLoader()
  {
	if (inSandbox())
	  throw new SecurityException("checkcreateclassloader");
  }

  public void checkAccess(Thread t)
  {
	// Sandbox code can only access threads within its own ThreadGroup hierarchy.
	if (inSandbox() )
	{
	  // parentOf() is also true for the group itself, so only groups outside the caller's own
	  // subtree are refused.
	  if (!Thread.currentThread().getThreadGroup().parentOf(t.getThreadGroup()))
		throw new SecurityException("checkaccess: Thread");
	}
  }

  public void checkAccess(ThreadGroup tg)
  {
	if (inSandbox())
	{
	  if (!Thread.currentThread().getThreadGroup().parentOf(tg))
		throw new SecurityException("checkaccess: ThreadGroup");
	}
  }

  public void checkDelete(String fnm)
  {
	if (inSandbox())
	  throw new SecurityException("checkDelete: " + fnm);
  }

  /**
   * Refused for code outside the sandbox too, so System.exit() always fails while this manager is
   * installed.
   */
  public void checkExit(int status)
  {
	// No-one has permission to do this..
	//
	throw new SecurityException("Exit prohibited");
  }

  public void checkExec(String prog)
  {
	// Can't call external exe's
	//
	if (inSandbox())
	  throw new SecurityException("checkExec: " + prog);
  }

  public void checkLink(String lib)
  {
	// Sandbox servlets can't link native code at the depth of the
	// standard servlet call stack.
	//
	if (inSandbox())
	{
	  int depth = classLoaderDepth();
	  // Only these two depths are refused; sandbox code at any other depth may link.
	  if (depth == 2 || depth == 3)		// Standard servlet call stack
	  {
		throw new SecurityException("checkLink: " + lib);
	  }
	}
  }

  public void checkPropertiesAccess()
  {
	// Restricted access to the Properties list.
	//
	if (inSandbox())
	  throw new SecurityException("checkPropertiesAccess");
  }

  public void checkPropertyAccess(String name)
  {
	// Restricted access to individual properties
	//
	if (inSandbox())
	  throw new SecurityException("checkPropertyAccess");
  }

  public void checkRead(String nm)
  {
	currentClassLoader();
	if (inSandbox())
	{
	  throw new SecurityException("checkRead");
	}
  }

  public void checkRead(String nm, URL url)
  {
	if (inSandbox())
	{
	  throw new SecurityException("checkRead");
	}
  }

  public void checkRead(String nm, Object context)
  {
	if (inSandbox())
	{
	  throw new SecurityException("checkRead");
	}
  }

  public void checkWrite(String nm)
  {
	if (inSandbox())
	{
	  throw new SecurityException("checkWrite");
	}
  }

  public void checkRead(FileDescriptor fd)
  {
	// No direct file descriptor access.
	//
	if (inSandbox())
	{
	  throw new SecurityException("checkRead: fd");
	}
  }

  public void checkWrite(FileDescriptor fd)
  {
	// No direct file descriptor access.
	//
	if (inSandbox())
	{
	  throw new SecurityException("checkWrite: fd");
	}
  }

  public void checkListen(int port)
  {
	if (inSandbox())
	{
	  // Port 0 asks for any free port and is allowed; only ports 1 to 1023 are refused.
	  if (port > 0 && port < PRIVELEGED_PORT)
		throw new SecurityException("checkListen: " + String.valueOf(port));
	}
  }
  
  public void checkAccept(String host, int port)
  {
	// Connecting back to a privileged port should be disallowed
	//
	if (inSandbox())
	{
	  // Unlike checkListen(), port 0 and negative ports are refused here too.
	  if (port < PRIVELEGED_PORT)
		throw new SecurityException("checkAccept: " + String.valueOf(port));
	}
	// checkConnect() refuses every sandbox caller, so sandbox code never passes here, whatever the
	// port test above decides.
	checkConnect(host, port);		// Do the rest exactly as for connect()
  }

  public void checkConnect(String host, int port)
  {
	if (!inSandbox())
	  return;

	// No connections allowed from the sandbox
	throw new SecurityException("checkConnect");
  }

  public void checkConnect(String host, int port, Object context)
  {
	if (!inSandbox())
	  return;

	// Same as checkConnect(host,port)
	throw new SecurityException("checkConnect");
  }

  public boolean checkTopLevelWindow(Object window)
  {
	if (inSandbox())
	{
	  throw new SecurityException("checkTopLevelWindow");
	}
	return true;
  }

  public void checkPackageAccess(String pkgName)
  {
	// Sandbox code can't even USE java, sun or netapp code
	//
	if (!inSandbox())
	  return;

	// Only the first name segment is tested. A name without a dot, or one starting with a dot,
	// passes.
	int idx = pkgName.indexOf('.');
	if (idx > 0)
	{
	  // Check the first level parent for sensitive class names
	  String pkgNm = pkgName.substring(0,idx);
	  if (pkgNm.equals("java") || pkgNm.equals("sun") || pkgNm.equals("netapp"))
		throw new SecurityException("checkPackageAccess: " + pkgName);
	}
  }

  public void checkPackageDefinition(String pkgName)
  {
	// Classes *actually* loaded by a ClassLoader can't go in spoofed 
	// packages.
	//
	if (!inClassLoader())
	  return;

	int idx = pkgName.indexOf('.');			// Local parent is good enough
	if (idx > 0)
	{
	  String pkgNm = pkgName.substring(0,idx);
	  // Sensitive parent that ClassLoaded code can't spoof
	  //
	  if (pkgNm.equals("java") || pkgNm.equals("sun") || pkgNm.equals("netapp"))
		throw new SecurityException("checkPackageDefinition: " + pkgName);
	}
  }

  public void checkMulticast(InetAddress maddr)
  {
	// Multicast once again restricted to appropriate 'sandbox'
	// servlet.
	//
	if (inSandbox())
	  throw new SecurityException("checkMulticast");
  }

  public void checkMulticast(InetAddress maddr, byte ttl)
  {
	// Multicast once again restricted to appropriate 'sandbox'
	// servlet.
	//
	if (inSandbox())
	  throw new SecurityException("checkMulticast");
  }

  public void checkSetFactory()
  {
	if (inSandbox())
	  throw new SecurityException("checkSetFactory");
  }

  public void checkMemberAccess( Class clazz, int which ) 
  {
	// No reflective member access for sandbox code
	//
	if (inSandbox())
	  throw new SecurityException("checkMemberAccess");
  }

  public void checkPrintJobAccess()
  {
	if (inSandbox())
	  throw new SecurityException("checkPrintJobAccess");
  }

  public void checkSystemClipboardAccess()
  {
	// No clipboard access for anyone
	//
	throw new SecurityException("checkSystemClipBoardAccess");
  }

  public void checkAwtEventQueueAccess()
  {
	// No AWT event queue access for anyone
	//
	throw new SecurityException("checkAwtEventQueueAccess");
  }

  public void checkSecurityAccess(String target)
  {
	// Keep ALL security stuff out of the way.
	//
	if (inSandbox())
	  throw new SecurityException("checkSecurityAccess: " + target);
  }

}
