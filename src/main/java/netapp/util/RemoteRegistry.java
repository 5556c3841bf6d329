/*
 * Wraps a remote key/value registry behind requests sent with AppApi.invoke, using the stored host
 * and credentials. Each operation builds an obj=registry request with an action name and sends it,
 * and checkStatus turns a missing or non-"0" status into an IOException. Walking keeps state:
 * walkinit stores a cookie and clears the buffer. walknextitem then fetches up to walksize items
 * per request into walked and returns them one at a time. It returns null once a fetch yields no
 * items.
 */
package netapp.util;

import java.io.IOException;
import java.util.Vector;

public class RemoteRegistry {
	
	String host;
	String login;
	String password;
	/**
	 * Walk handle from walkinit, sent with each walknext request.
	 */
	String cookie;
	/**
	 * Items fetched by walknext but not yet returned, taken from the front.
	 */
	Vector walked;
	/**
	 * Items asked for per walknext round trip, and the number of keyN/valueN indices read from
	 * each reply.
	 */
	public static int walksize = 50;
	
	/**
	 * Parses host[:login[:password]]. For example, "filer:admin:p:q" gives host filer, login admin
	 * and password "p:q", since only the first colon after the login splits. A bare "filer"
	 * defaults to login root with an empty password.
	 */
	public RemoteRegistry (String host) {
		int index;
		index = host.indexOf(":");
		if (index < 0) {
			this.host = host;
			login = "root";
			password = "";
		}
		else {
			this.host = host.substring(0,index);
			login = host.substring(index+1);
			index = login.indexOf(":");
			if (index < 0)
				password = "";
			else {
				password = login.substring(index+1);
				login = login.substring(0,index);
			}
		}
		walked = new Vector();
	}
	public RemoteRegistry (String host, String login, String password) {
		this.host = host;
		this.login = login;
		this.password = password;
	}
	/**
	 * Any status other than "0" is an error, and the reply's message, if present, goes into the
	 * exception text.
	 */
	private void checkStatus (Pairs rc, String method) throws IOException {
		String status = rc.get("status");
		if (status == null)
			throw new IOException("No status value in Api output for method=" + method + " ?");
		if (!status.equals("0")) {
			String message = rc.get("message");
			if (message == null)
				message = "No error description";
			throw new IOException("RemoteRegistry error: method=" + method + " status=" + status + " error=" + message);
		}
	}
	public String get (String key) throws IOException {
		Pairs invoke = new Pairs();
		Pairs retval;
		invoke.set("obj","registry");
		invoke.set("action","get");
		invoke.set("key",key);
		retval = AppApi.invoke(host,login,password,invoke);
		checkStatus(retval, "get");
		return retval.get("value");
	}
	public void set (String key, String value) throws IOException {
		Pairs invoke = new Pairs();
		Pairs retval;
		invoke.set("obj","registry");
		invoke.set("action","set");
		invoke.set("key",key);
		invoke.set("value", value);
		/*
		 *  The request is sent twice; a failure of the second
		 *  attempt is only printed and the first result is kept.
		*/
		retval = AppApi.invoke(host,login,password,invoke);
		try {
			retval = AppApi.invoke(host,login,password,invoke);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		checkStatus(retval, "set");
	}
	public void delete (String key) throws IOException {
		Pairs invoke = new Pairs();
		Pairs retval;
		invoke.set("obj","registry");
		invoke.set("action","delete");
		invoke.set("key",key);
		retval = AppApi.invoke(host,login,password,invoke);
		checkStatus(retval, "delete");
	}
	public void walkinit (String prefix) throws IOException {
		Pairs invoke = new Pairs();
		Pairs retval;
		invoke.set("obj","registry");
		invoke.set("action","walkinit");
		invoke.set("prefix",prefix);
		retval = AppApi.invoke(host,login,password,invoke);
		checkStatus(retval, "walkinit");
		cookie = retval.get("cookie");
		// Reset so items left over from an earlier walk are not returned.
		walked = new Vector();
		if (cookie==null)
			throw new IOException("No cookie from walkinit for prefix=" + prefix);
	}
	public String walknext () throws IOException {
		RegistryItem retval = walknextitem();
		if (retval == null)
			return null;
		return retval.key;
	}
	public RegistryItem walknextitem () throws IOException {
		Pairs invoke = new Pairs();
		Pairs retval;
		String key,value;
		// Buffered items are served first, and a server request happens only once the buffer is
		// empty.
		if (walked.size() > 0) {
			RegistryItem rc = (RegistryItem) walked.firstElement();
			walked.removeElementAt(0);
			return rc;
		}
		invoke.set("obj","registry");
		invoke.set("action","walknext");
		invoke.set("repeat",Integer.toString(walksize));
		invoke.set("cookie",cookie);
		retval = AppApi.invoke(host,login,password,invoke);
		checkStatus(retval,"walknext");
		// Reply items are numbered from key0/value0, and reading stops at the first index lacking
		// a key or a value. For example, a reply holding key0..key2 with their values buffers
		// three items.
		for (int i=0;i<walksize;i++) {
			String n = Integer.toString(i);
			key = retval.get("key"+n);
			value = retval.get("value"+n);
			if ((key == null) || (value ==null))
				break;
			walked.addElement(new RegistryItem(key,value));
		}
		if (walked.size() == 0)
			return null;
		// Returns the first newly buffered item, and cannot recurse further because walked is now
		// nonempty.
		return walknextitem();
	}
	/**
	 * Ends the walk named by the argument, and leaves the stored cookie and buffer as they are.
	 */
	public void walkend (String cookie) throws IOException {
		Pairs invoke = new Pairs();
		Pairs retval;
		invoke.set("obj","registry");
		invoke.set("action","walkend");
		invoke.set("cookie",cookie);
		retval = AppApi.invoke(host,login,password,invoke);
		checkStatus(retval, "walkend");
	}
	public void commit () throws IOException {
		Pairs invoke = new Pairs();
		Pairs retval;
		invoke.set("obj","registry");
		invoke.set("action","commit");
		retval = AppApi.invoke(host,login,password,invoke);
		checkStatus(retval,"commit");
	}
}
