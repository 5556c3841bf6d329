package netapp.jaf;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.StringTokenizer;

import netapp.util.Log;
import netapp.util.ONTAP;
import netapp.util.Registry;
import netapp.util.SimpleLoader;

/**
 * Each instance serves one JAF package and owns the class loader for it. Registry entries under
 * etc.installed. map commands, options, services and SNMP modules to class names, and methods on
 * those classes are called by reflection.
 */
class AppSpace {
    static final String REG_ROOT = "etc.installed.";
    static final String REG_OPTION = REG_ROOT + "option.";
    static final String REG_SNMP = REG_ROOT + "snmp.";
    static final String REG_COMMAND = REG_ROOT + "command.";
    static final String REG_SERVICE = REG_ROOT + "service.";
    static final String REG_PACKAGE = REG_ROOT + "package.";
    /**
     * Attribute keys end with this marker, e.g. attribute classpath of package foo is read from
     * "etc.installed.package.foo.classpath!".
     */
    static final String ATTRIBUTE_MARKER = "!";

    private ClassLoader classloader;
    private Hashtable serviceControls;

    private AppSpace(ClassLoader classloader) {
	this.classloader = classloader;
    }

    private Class loadClass(String classname)
	throws ClassNotFoundException {
	// A null loader means the package set "noclassloader", so classes resolve through the loader
	// of AppSpace itself.
	if (classloader == null)
	    return (Class.forName(classname));
	else
	    return (classloader.loadClass(classname));
    }

    //
    // In cf configuration, each node maintains its own appspace.
    // Index 0 holds the local host's appspaces, index 1 the partner's.

    static AppSpace getAppSpace(String jafPackage) {
	int hostIndex = ONTAP.isCfLocalHost() ? 0 : 1;

	// Lookup and insert run under the same table lock, so two threads asking for one package get a
	// single shared AppSpace and class loader.
	synchronized (Jaf.appSpaces[hostIndex]) {
	    AppSpace appSpace;
	    String classpath;

	    // is there an appspace object for this package?
	    if (null !=
		    (appSpace = (AppSpace) Jaf.appSpaces[hostIndex].get(jafPackage)))
		return (appSpace);

	    // create a new appspace, associate the package with it,
	    // and add it to the appspaces collection
	    if (Jaf.debug > 0)
		System.err.println("Jaf: creating a new AppSpace for package " +
				   jafPackage);

	    String jafPackageRegKey = REG_PACKAGE + jafPackage;

	    // construct classpath from registry or use defaults
	    classpath = getAttribute(jafPackageRegKey, "classpath");
	    // With no classpath attribute, the JVM class path minus classes.zip entries is used.
	    if (classpath == null)
		classpath = getDefaultClassPath();
	    if (classpath == null)
		return (null);
	    else if (Jaf.debug > 0)
		System.err.println("Jaf: classpath=" + classpath);

	    // placed individual classloader per jaf package
	    // or use the primordial classloader if requested

	    SimpleLoader sl = null;  // assume primordial classloader default

	    // Any value of the attribute, even an empty one, selects the primordial loader; the
	    // computed classpath is then not used.
	    if (getAttribute(jafPackageRegKey, "noclassloader") == null) {
		sl = new SimpleLoader(classpath, (Jaf.debug > 1));
	    } else if (Jaf.debug > 0)
		System.err.println("Jaf: using primordial classloader for package " +
				   jafPackage);

	    if ((appSpace = new AppSpace(sl)) == null)
		return (null);

	    // save the appspace object in the collection
	    Jaf.appSpaces[hostIndex].put(jafPackage, appSpace);
	    return (appSpace);
	}
    }

    /**
     * The package attribute of the entry names the package, e.g.
     * "etc.installed.command.foo.package!"; null means not installed. The other getAppSpaceBy
     * methods follow the same rule.
     */
    static AppSpace getAppSpaceByCommand(String command) {
	String jafPackage;
	String registryKey = REG_COMMAND + command;

	if (null == (jafPackage = getAttribute(registryKey, "package")))
	    return (null);
	return (getAppSpace(jafPackage));
    }

    static AppSpace getAppSpaceByOption(String option) {
	String jafPackage;
	String registryKey = REG_OPTION + option;

	if (null == (jafPackage = getAttribute(registryKey, "package")))
	    return (null);
	return (getAppSpace(jafPackage));
    }

    static AppSpace getAppSpaceByService(String service) {
	String jafPackage;
	String registryKey = REG_SERVICE + service;

	if (null == (jafPackage = getAttribute(registryKey, "package")))
	    return (null);
	return (getAppSpace(jafPackage));
    }

    static AppSpace getAppSpaceBySnmp(String snmp) {
	String jafPackage;
	String registryKey = REG_SNMP + snmp;

	if (null == (jafPackage = getAttribute(registryKey, "package")))
	    return (null);
	return (getAppSpace(jafPackage));
    }

    //
    // unloadAppSpace -- for a given JAF package name, remove the
    // existing appspace from the appspaces collection
    //

    static boolean unloadAppSpace(String jafPackage) {

	int hostIndex = ONTAP.isCfLocalHost() ? 0 : 1;

	// assume failure
	boolean retVal = false;

	synchronized (Jaf.appSpaces[hostIndex]) {
	    // Only the cache entry is dropped; the next lookup builds a new loader. Service controls
	    // held by the removed instance are not stopped here.
	    if (null != Jaf.appSpaces[hostIndex].remove(jafPackage))
		retVal = true;
	}

	return (retVal);
    }

    void execute(String command, String arguments[]) {
	String classname;
	String registryKey = REG_COMMAND + command;

	// The command entry's own value is the class name. main must be public static and take
	// String[], since it is invoked with a null receiver.
	if (null == (classname = getClass(registryKey))) {
	    System.err.println("Jaf: class not specified to execute command=" +
			       command);
	    return;
	}

	// jafpkg.mypkg.main(String args[]);
	// +----- ----------- ----------
	//  ^      ^            ^
	//  obj    class(type)  method(return, arg types)  

	String methodName = "main";
	try {
	    Class argType[] = new Class[1];
	    Object argObject[] = new Object[1];

	    Class jafclass = loadClass(classname);
	    argType[0] = String[].class;
	    Method m = jafclass.getMethod(methodName, argType);
	    // The array is wrapped as one element so reflection passes it as the single String[]
	    // argument instead of spreading it.
	    argObject[0] = arguments;
	    m.invoke(null, argObject);
	} catch (Exception e) {
	    handleExceptions(e, classname, methodName);
	}
    }

    String validateOption(String option, String value) {
	String classname;
	String registryKey = REG_OPTION + option;

	if (null == (classname = getClass(registryKey))) {
	    System.err.println(
			       "Jaf: class not specified to validate option=" + option);
	    return (null);
	}

	// jafpkg.mypkg.validateOption(String name, String value);
	// +------- ----------------- ---------------------------
	//   ^      ^                    ^
	//   obj    class(type)          method(return, arg types)  

	String methodName = "validateOption";
	try {
	    Class argType[] = new Class[2];
	    Object argObject[] = new Object[2];

	    Class jafclass = loadClass(classname);
	    argType[0] = loadClass("java.lang.String");
	    argType[1] = loadClass("java.lang.String");
	    Method m = jafclass.getMethod(methodName, argType);
	    argObject[0] = option;
	    argObject[1] = value;
	    // A failed call also returns null, so callers cannot tell it apart from a missing
	    // validator.
	    return ((String) m.invoke(null, argObject));

	} catch (Exception e) {
	    handleExceptions(e, classname, methodName);
	    return (null);
	}
    }

    Object snmpGet(String snmp, String arguments[]) {
	String classname;
	String registryKey = REG_SNMP + snmp;

	if (null == (classname = getClass(registryKey))) {
	    System.err.println("Jaf: class not specified to handle SNMP GET " +
			       "for module=" + snmp);
	    return (null);
	}

	// jafpkg.mypkg.snmpGet(String args[]);
	// +------ ----------- ----------
	//  ^      ^            ^
	//  obj    class(type)  method(return, arg types)  

	String methodName = "snmpGet";
	try {
	    Class argType[] = new Class[1];
	    Object argObject[] = new Object[1];

	    Class jafclass = loadClass(classname);
	    argType[0] = String[].class;
	    Method m = jafclass.getMethod(methodName, argType);
	    argObject[0] = arguments;
	    return (m.invoke(null, argObject));

	} catch (Exception e) {
	    handleExceptions(e, classname, methodName);
	    return (null);
	}
    }

    String serviceGet(String service, String value) {
	Object newObject = null;
	String classname;
	String registryKey = REG_SERVICE + service;

	if (null == (classname = getClass(registryKey))) {
	    System.err.println(
			       "Jaf: service control class not specified for service=" + 
			       service);
	    return (null);
	}

	// is this service enabled (on serviceControl list)?
	if (null == serviceControls) {
	    // not yet, then service must be disabled
	    return (value.equals("enable") ? "off" : "");
	}
	Object sc = serviceControls.get(service);
	if (null == sc) {
	    // not on the list, service must be disabled
	    return (value.equals("enable") ? "off" : "");
	}
	// jafpkg.mypkg.getProperty(String property);
	// +------- ----------- ----------
	//  ^      ^            ^
	//  obj    class(type)  method(return, arg types)  

	String methodName = "getProperty";
	try {
	    Class argType[] = new Class[1];
	    Object argObject[] = new Object[1];

	    argType[0] = loadClass("java.lang.String");
	    argObject[0] = value;
	    Class jafclass = loadClass(classname);
	    if (Jaf.debug > 0)
		System.err.println("Jaf: retreiving service property=" +
				   value);
	    Method m = jafclass.getMethod(methodName, argType);
	    if (Jaf.debug > 0)
		System.err.println("Jaf: invoking method=" + methodName + 
				   " in class=" + classname);
	    // getProperty is called on the live service control object, not statically.
	    return ((String) m.invoke(sc, argObject));
	} catch (Exception e) {
	    handleExceptions(e, classname, methodName);
	    return (null);
	}
    }

    //
    // service [enable | disable] <service>
    //

    boolean serviceEnable(String service, boolean enable, boolean startup) {
	// At startup a successful change leaves the persisted setting untouched. Any failure persists
	// "off", even on a disable request.
	if (serviceControl(service, enable, startup)) {
	    if (!startup)
		setServicePersistence(service, enable ? "on" : "off");
	    return (true);
	} else {
	    setServicePersistence(service, "off");
	    return(false);
	}
    }

    //
    // synchronized method to start or stop a service
    //

    private synchronized boolean serviceControl(String service,
						boolean enable,
						boolean startup) {
	Object sc = null;
	String classname;
	String registryKey = REG_SERVICE + service;

	if (null == (classname = getClass(registryKey))) {
	    System.err.println(
			       "Jaf: service control class not specified for service=" + 
			       service);
	    return (false);
	}

	if (enable) {
	    // either allocate a new serviceControl() or use the existing,
	    // place enabled serviceControl object on serviceControls list,
	    // and enable the service

	    if (null == serviceControls)
		serviceControls = new Hashtable();

	    // is this service already enabled?
	    if (null == (sc = serviceControls.get(service))) {
		// not yet, then create and place in on serviceControls 
		// list

		if (null == (sc = createServiceControl(service, classname)))
		    return (false);
		// The object is stored before start runs. If start fails it stays on the list, and a later
		// enable calls start again without calling init.
		serviceControls.put(service, sc);
	    }
	    if (!invokeVoidMethod(sc, classname, "start"))
		return (false);


	} else {
	    // disable a service -- if the service is currently enabled,
	    // then stop the service, and destroy it during startup.

	    if (null == serviceControls){
		// Disabling a service that was never enabled counts as success.
		return (true);
	    }
	    if (null == (sc = serviceControls.get(service))) {
		return (true);
	    }
	    // The results of stop and destroy are ignored, and the object stays in serviceControls.
	    invokeVoidMethod(sc, classname, "stop");
	    if (startup) {
		invokeVoidMethod(sc, classname, "destroy");
	    }

	}
	return (true);
    }

    //
    // invoke any method requiring void argument, reporting success
    //

    private boolean invokeVoidMethod(Object sc, String classname, String methodName) {
	try {
	    Class jafclass = loadClass(classname);
	    // Null parameter types and a null argument array select and call a no-argument method.
	    Method m = jafclass.getMethod(methodName, null);
	    if (Jaf.debug > 0)
		System.err.println("Jaf: invoking method=" + methodName + 
				   " in class=" + classname);
	    m.invoke(sc, null);
	    return (true);
	} catch (Exception e) {
	    handleExceptions(e, classname, methodName);
	    return (false);
	}
    }

    //
    // create an instance of a service class and initialize it
    //

    private Object createServiceControl(String service, String classname) {
	Object sc;

	// jafpkg.myservice.init(String name);
	// +------- ------------ ---------
	//  ^       ^              ^
	//  obj     class(type)    method(return, arg types)  

	String methodName = "init";
	try {
	    Class argType[] = new Class[1];
	    Object argObject[] = new Object[1];

	    argType[0] = loadClass("java.lang.String");
	    argObject[0] = service;

	    Class jafclass = loadClass(classname);

	    // we require the object to be an instance of netapp.jaf.ServiceControl

	    if (Jaf.debug > 0)
		System.err.println("Jaf: instantiating object " +
				   classname);
	    // Requires a public no-argument constructor.
	    sc = jafclass.newInstance();

	    String jafServiceControlClass = "netapp.jaf.ServiceControl";
	    // Checked before init, so init never runs on an object of the wrong type.
	    if (false == loadClass(jafServiceControlClass).isInstance(sc)) {
		System.err.println("Jaf: class=" + classname + " is not an " +
				   "instance of " + jafServiceControlClass);
		return (null);
	    }

	    Method m = jafclass.getMethod(methodName, argType);
	    if (Jaf.debug > 0)
		System.err.println("Jaf: invoking method=" + methodName + 
				   " in class=" + classname);
	    // init must return a Boolean. A false result discards the object; any other result type
	    // raises ClassCastException, which is reported below.
	    if (((Boolean) m.invoke(sc, argObject)).booleanValue()) {
		return (sc);
	    }
	} catch (Exception e) {
	    handleExceptions(e, classname, methodName);
	}
	return (null);
    }

    //
    // make service enable and disable persistent across reboot
    //

    private void setServicePersistence(String service, String value) {
	// This key is outside the etc.installed namespace, e.g. "options.service.foo.enable".
	String registryKey =
	    "options.service." + service + ".enable";
	try {
	    // write registry and commit
	    Registry.set(registryKey, value);
	    // A commit failure is only logged, so the enable result is unaffected.
	    Registry.commit();
	} catch (IOException e) {
	    Log.error(e, "While setting key=" + registryKey + " to value=" + value);
	}
    }

    private static String getDefaultClassPath() {
	String classLocation;
	try {
	    String systemClasspath =
		System.getProperty("java.class.path");
	    // Example: "/a:/lib/classes.zip:/b" gives "/a:/b:", with a trailing separator.
	    StringBuffer sb = new StringBuffer(systemClasspath.length());
	    StringTokenizer st =
		new StringTokenizer(systemClasspath, ":");
	    String token;
	    while (st.hasMoreTokens()) {
		token = st.nextToken();
		// Substring match, so any entry containing classes.zip anywhere in its path is dropped.
		if (token.indexOf("classes.zip") != -1)
		    continue;
		else {
		    sb.append(token);
		    sb.append(':');
		}
	    }
	    classLocation = sb.toString();
	} catch (Exception e) {
	    return (null);
	}
	return (classLocation);
    }

    private void handleExceptions(Exception e, String classname, String methodName) {
	if (e instanceof ClassNotFoundException) {
	    System.err.println("Jaf: class not found while loading and " +
			       "resolving class=" + classname + 
			       ". Message=" + e.getMessage());
	} else if (e instanceof NoSuchMethodException) {
	    System.err.println("Jaf: no such method=" + methodName +
			       " in class=" + classname +
			       ". Message=" + e.getMessage());
	} else if (e instanceof InvocationTargetException) {
	    // Both traces are printed, because the wrapper's trace shows only the reflective call
	    // site.
	    System.err.println("Jaf: exception thrown by method=" + methodName +
			       " in class=" + classname + ". Printing " + 
			       "both stack traces");
	    // trace where invocation target exception occured
	    e.printStackTrace();
	    // trace where the original exception occured
	    ((InvocationTargetException) e).getTargetException().
		printStackTrace(); 
	} else {
	    System.err.println("Jaf: exception=" + e + 
			       " caught while invoking " +
			       "method=" + methodName + " in class=" + classname +
			       ". Message=" + e.getMessage());
	    e.printStackTrace();
	}
    }

    //
    // get a class name from the registry for this registry entry
    //

    static String getClass(String path) {
	// An overload taking a String, unrelated to Object.getClass(). The value of the entry itself
	// is the class name.
	return (Registry.getAndLogError(path, null));
    }

    //
    // get an attribute of this registry entry from the registry
    //

    static String getAttribute(String path, String property) {
	return (Registry.getAndLogError(
					path + "." + property + ATTRIBUTE_MARKER, null));
    }

    //
    // determine if an option OPTION_NAME is a valid option by checking
    // for the package attribute on option's etc.installed namespace
    //

    static boolean isValidOptionName(String optionName) {
	// Only the package attribute is checked, not whether the validating class exists.
	String registryKey = REG_OPTION + optionName;

	if (null == getAttribute(registryKey, "package"))
	    return (false);
	return (true);
    }
}
