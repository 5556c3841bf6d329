/*
 * Static helpers that read network interface and volume information from the system registry and
 * normalize path strings for the NDMP daemon. Each registry lookup opens a walk with
 * Registry.walkinit on a key prefix, pulls items with walknextitem until it gets null or finds its
 * match, and calls walkend on the handle after the loop. Interface entries are the keys ending in
 * ".addr" under "status.if.", whose values hold a dotted IPv4 address that several methods pack
 * into an int by weighting the four octets. The path helpers only rewrite strings, and
 * parseVolPath runs formatPath on its input first.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;
import java.util.Vector;

import netapp.io.waflFile;
import netapp.util.Registry;
import netapp.util.RegistryItem;

/* 
 * NdmpUtil - 
 *		This class lets the rest of the code access the network interface information, and other utilities.
 */
 
class NdmpUtil 
{
	//
	// getIpAddrList - get all available IP addr's from the system
	//
	protected static Vector getIpAddrList() { 
		// Collects the non-loopback addresses as Integers. The walk stops when walknextitem
		// returns null, or when it throws before any item has been read; a throw after an item was
		// read just retries the next call. Returns null rather than an empty Vector when nothing
		// qualifies, so callers must check for null.
		boolean flag = true;	
		Vector list = new Vector();
		RegistryItem item=null;
		String handle=Registry.walkinit("status.if");
		
		while(flag){
			try{
				item = Registry.walknextitem(handle);
				if(item == null)
				{
					flag = false;
					continue;
				}
				else if(item.key.endsWith(".addr"))
				{
		    		if(item.value == null || item.value.equals("") || item.value.startsWith("127.0.0.1"))
		    		{
		    		}
					else
					{
						try {
		    				String myIp = new String(item.value);
							int ip = 0;

							ip += (256*256*256)*Integer.parseInt(myIp.substring(0,myIp.indexOf(".")));
		    				myIp = myIp.substring(myIp.indexOf(".")+1);
							ip += (256*256)*Integer.parseInt(myIp.substring(0,myIp.indexOf(".")));
		    				myIp = myIp.substring(myIp.indexOf(".")+1);
							ip += (256)*Integer.parseInt(myIp.substring(0,myIp.indexOf(".")));
		    				myIp = myIp.substring(myIp.indexOf(".")+1);
							// The fourth octet is read up to the first comma, so the registry
							// value is expected to carry more text after the address.
							ip += Integer.parseInt(myIp.substring(0,myIp.indexOf(",")));
							list.addElement(new Integer(ip));
						}
						catch (NumberFormatException e)
						{
						}
					}				
				}
			}catch(java.io.IOException e){
				if(item == null)
					flag=false;				
			}
		}
		Registry.walkend(handle);

		if (list.size() == 0)
		{
			return (null);
		}
		else 
		{
			return (list);
		}
	}

	//
	// getIpAddrListWithout - get all available IP addr's (except ipAddr given) from the system
	//
	protected static Vector getIpAddrListWithout(int ipAddr) { 
		// Uses the same walk and parsing as getIpAddrList but leaves out an address equal to
		// ipAddr. Returns null when no other address remains.
		boolean flag = true;	
		Vector list = new Vector();
		RegistryItem item=null;
		String handle=Registry.walkinit("status.if");
		
		while(flag){
			try{
				item = Registry.walknextitem(handle);
				if(item == null)
				{
					flag = false;
					continue;
				}
				else if(item.key.endsWith(".addr"))
				{
		    		if(item.value == null || item.value.equals("") || item.value.startsWith("127.0.0.1"))
		    		{
		    		}
					else
					{
						try {
		    				String myIp = new String(item.value);
							int ip = 0;

							ip += (256*256*256)*Integer.parseInt(myIp.substring(0,myIp.indexOf(".")));
		    				myIp = myIp.substring(myIp.indexOf(".")+1);
							ip += (256*256)*Integer.parseInt(myIp.substring(0,myIp.indexOf(".")));
		    				myIp = myIp.substring(myIp.indexOf(".")+1);
							ip += (256)*Integer.parseInt(myIp.substring(0,myIp.indexOf(".")));
		    				myIp = myIp.substring(myIp.indexOf(".")+1);
							ip += Integer.parseInt(myIp.substring(0,myIp.indexOf(",")));
							// The comparison is between parsed ints, so ipAddr must be in the same
							// packed form, for example 167838211 for 10.1.2.3.
							if (ip != ipAddr) {
								list.addElement(new Integer(ip));
							}
						}
						catch (NumberFormatException e)
						{
						}
					}				
				}
			}catch(java.io.IOException e){
				if(item == null)
					flag=false;				
			}
		}
		Registry.walkend(handle);

		if (list.size() == 0)
		{
			return (null);
		}
		else 
		{
			return (list);
		}
	}
	
		
	// 
	// getIpFromInterface -- Get the ipaddr associated with a named interface
	//
	protected static int getIpFromInterface(String ifName) { 
		// Returns 0 when the interface has no address, its value is empty, or the value fails to
		// parse, so 0 also means not found.
		boolean foundit = false;
		boolean flag = true;	
		RegistryItem item = null;
		String handle;
		
		int ip = 0;

		// Walks only the entries under this interface's prefix. The first ".addr" item ends the
		// loop whether or not its value parses.
		handle = Registry.walkinit("status.if." + ifName);

		while((foundit == false) && flag)
		{
			try {
				item = Registry.walknextitem(handle);
				if (item == null)
				{
					flag = false;
				}
				else if (item.key.endsWith(".addr") )
				{
					foundit = true;
					ip = 0;
					if(item.value == null || item.value.equals("")){
					}else{
						try
						{
		    				String myIp = new String(item.value);
							ip = 0;
	
							ip += (256*256*256)*Integer.parseInt(myIp.substring(0,myIp.indexOf(".")));
		    				myIp = myIp.substring(myIp.indexOf(".")+1);
							ip += (256*256)*Integer.parseInt(myIp.substring(0,myIp.indexOf(".")));
		    				myIp = myIp.substring(myIp.indexOf(".")+1);
							ip += (256)*Integer.parseInt(myIp.substring(0,myIp.indexOf(".")));
		    				myIp = myIp.substring(myIp.indexOf(".")+1);
							ip += Integer.parseInt(myIp.substring(0,myIp.indexOf(",")));
						}
						catch (NumberFormatException e)
						{
							ip = 0;
						}
		    		}
				}
			}catch(java.io.IOException e){
				if(item == null)
				{
					flag = false;
				}
			}
		}
		Registry.walkend(handle);
		if (foundit == true)
			return(ip);
		else
			return(0);
	}


	//
	// getDefaultInterface -- Get the first non-loopback ip address in the list returned
	//
	protected static String getDefaultInterface() { 
		boolean foundit = false;
		boolean flag = true;	
		RegistryItem item = null;
		String handle;
		String ifName = null;
		
		handle = Registry.walkinit("status.if");

		while((foundit == false) && flag){
			try{
				item = Registry.walknextitem(handle);
				if(item == null)
				{
					flag = false;
				}				
				else if(item.key.endsWith(".addr")){
		    		if(item.value.startsWith("127.0.0.1"))
		    		{}
					else{
						foundit = true;
						// Skipping the 10 characters of "status.if." and cutting at ".addr" leaves
						// the interface name, so "status.if.e0a.addr" gives "e0a".
						String temp = item.key.substring(10);
						ifName = temp.substring(0,temp.indexOf(".addr"));
					}				
				}
	    	}catch(java.io.IOException e){
				ifName = null;
				flag = false;
			}
		}
		Registry.walkend(handle);
		return(ifName);
	}
	
	
	//
	// getdefaultIp -- Get the first non-loopback ip address in the list returned
	//
	protected static int getDefaultIp() { 
		// Does the same search as getDefaultInterface but returns the packed address. A result of
		// 0 means no non-loopback address, a parse failure, or a registry error.
		boolean foundit = false;
		boolean flag = true;	
		RegistryItem item=null;
		String handle=Registry.walkinit("status.if");
		int ip = 0;
		
		while((foundit == false) && flag){
			try{
				item = Registry.walknextitem(handle);
				if(item == null)
				{
					flag = false;
				}
				else if(item.key.endsWith(".addr")){
		    		if(item.value.startsWith("127.0.0.1"))
		    		{}
					else{
						foundit = true;
						try {
		    				String myIp = new String(item.value);
							ip = 0;

							ip += (256*256*256)*Integer.parseInt(myIp.substring(0,myIp.indexOf(".")));
		    				myIp = myIp.substring(myIp.indexOf(".")+1);
							ip += (256*256)*Integer.parseInt(myIp.substring(0,myIp.indexOf(".")));
		    				myIp = myIp.substring(myIp.indexOf(".")+1);
							ip += (256)*Integer.parseInt(myIp.substring(0,myIp.indexOf(".")));
		    				myIp = myIp.substring(myIp.indexOf(".")+1);
							ip += Integer.parseInt(myIp.substring(0,myIp.indexOf(",")));
						}
						catch (NumberFormatException e)
						{
							ip = 0;
						}
					}				
				}
	    	}catch(java.io.IOException e){
				ip = 0;
				flag = false;
			}
		}
		Registry.walkend(handle);
		return(ip);
	}


	//
	// getInterfaceFromIp -- Get the interface name associated with a given ip
	//
	// 
	protected static String getInterfaceFromIp(String ip) { 
		// Returns the name of the first interface whose address value begins with ip, or null. The
		// match is by prefix, so the value may carry text after the address.
		boolean foundit = false;
		boolean flag = true;	
		RegistryItem item=null;
		String handle=Registry.walkinit("status.if");
		String ifName = null;
		
		while((foundit == false) && flag){
			try{
				item = Registry.walknextitem(handle);
				if(item == null)
				{
					flag = false;
				}				
				else if(item.key.endsWith(".addr")){
		    		if(item.value.startsWith(ip))
		    		{
						foundit = true;
						String temp = item.key.substring(10);
						ifName = temp.substring(0,temp.indexOf(".addr"));
		    		}
					else{
					}				
				}
	    	}catch(java.io.IOException e){
				ifName = null;
				flag = false;
			}
		}
		Registry.walkend(handle);
		return(ifName);
	}

	//
	// getInterfaceFromIp -- Get the interface name associated with a given ip
	//
	// 
	protected static String getInterfaceFromIp(int ip) { 
		String ipstring = "";
		int temp = ip;

		ipstring = ipstring + (temp & 0xFF);
		temp = temp >>> 8;
		ipstring = (temp%256) + "." + ipstring;
		temp = temp/256;
		ipstring = (temp%256) + "." + ipstring;
		temp = temp/256;
		ipstring = (temp) + "." + ipstring;
		return(NdmpUtil.getInterfaceFromIp(ipstring));
	}
	

	//
	// getTcpIpAddrStr - get the TCP string representing the int formatted IP passed to us.
	//          
	protected static String getTcpIpAddrStr(int ipAddr) { 
		String ipstring;

		ipstring =  (new Integer(ipAddr >> 24).shortValue() & 0xFF) + ".";
		ipstring += (new Integer(ipAddr >> 16).shortValue() & 0xFF) + ".";
		ipstring += (new Integer(ipAddr >> 8).shortValue()  & 0xFF) + ".";
		ipstring += (new Integer(ipAddr >> 0).shortValue()  & 0xFF);
		return(ipstring);
	}
	
	
	//
	// interfaceExists - returns true if interface exists
	//          
	protected static boolean interfaceExists(String interfaceName) { 
		// True when some ".addr" key names exactly this interface. A registry error ends the walk
		// and reports false.
		boolean found = false;
		boolean flag = true;	
		RegistryItem item=null;
		String handle=Registry.walkinit("status.if");
		
		while(found == false && flag){
			try{
				item = Registry.walknextitem(handle);
				if(item == null)
				{
					flag = false;
				}
				else {
					if(item.key.endsWith(".addr"))
					{	
						String temp = item.key.substring(10);
						if (temp.substring(0,temp.indexOf(".addr")).equals(interfaceName)) 
						{
							found = true;
						}
										
					}
				}
			}catch(java.io.IOException e){
				found = false;
				flag = false;				
			}
		}
		Registry.walkend(handle);
		return found;
	}


	// returns the preferred_interface option from the registry 
	// defaults to null
	protected static String getPreferredDataConnection() {
		// Returns the preferred_interface option, or null when it reads "disable" in any letter
		// case or the registry read fails.
		String bpReturnValue;
		
		try {
			bpReturnValue = Registry.get("options.ndmpd.preferred_interface");
			if (bpReturnValue.equalsIgnoreCase("disable"))
				bpReturnValue = null;
		}
		catch(IOException e){
			bpReturnValue = null;
		}
		return (bpReturnValue);
	}

	
	//
	// getHardwareInfo - get the HW description string on this system
	//          
	protected static String getHardwareInfo()
	{
		String hdinfo = gethdinfo();
    	return (hdinfo);
	}
	private native static String gethdinfo();


	//
	// isPathNameValid - returns true if the path names any kind of file
	//          
	protected static boolean isPathNameValid(String p) {
		// True when waflFile reports any of the listed file types for p, and false when it matches
		// none of them.
		waflFile wf = new waflFile(p, false);
		
		// Check to make sure it is there
		if (wf.isDirectory() || 
			wf.isFile() || 
		 	wf.isSpecial() || 
		 	wf.isBlockDev() || 
		 	wf.isCharDev() || 
		 	wf.isSymlink() ||
		 	wf.isSocket() ||
		 	wf.isFifo()) 
		{
			return (true);
		}
		else
			return (false);
	}


	//
	// parseVolPath - Ok, pull out the vol
	//          
	protected static String parseVolPath(String path, boolean strictFormat) throws NdmpInternalException {
		// Returns the volume name from a "/vol/<name>" path after formatPath: "vol/vol0/dir/"
		// becomes "/vol/vol0/dir" and yields "vol0". A lone "/vol/" becomes "/vol" and is
		// rejected.
		String volName = null;
		String cPath;
		
		cPath = formatPath(path);
		if (cPath.startsWith("/vol/")) {
			cPath = cPath.substring("/vol/".length());
			int ind = cPath.indexOf("/");
			if (ind == -1) {
				volName = cPath.substring(0, cPath.length());
			}
			else {
				// With strictFormat, any slash after the volume name throws, because an index
				// found by indexOf is always less than the length.
				if (strictFormat && ind != cPath.length())
					throw new NdmpInternalException("Illegal arguments");
				else
					volName = cPath.substring(0, ind);			
			}
		}
		else {
			throw new NdmpInternalException("Illegal arguments");
		}
			
		return (volName);
	}

	
	//
	//	formatPath - this formats the path to have a / in front of it and 
	// 				 no slashes after it.
	//
	protected static String formatPath(String path) {
		// Adds one leading slash when it is missing and drops one trailing slash, so "a//" becomes
		// "/a/" and "/" becomes the empty string.
		if (!path.startsWith("/"))
			path = ("/" + path);
		if (path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		return(path);
	}

	
	//
	// getRootVol - get the name of the root volume
	// First, get pointer to registry
	// 
	protected static String getRootVol() {
		// Returns the value of the rootvolume entry, found by comparing each key's text after the
		// "status.wafl." prefix. The result is null if the entry is absent.
		String rootVolName = null;
		String temp = null;
		String handle = null;
		RegistryItem item = null;
		String key = "status.wafl.";
		
		handle = Registry.walkinit(key);
		// the name stays null if the walk fails
		try {
			while (true) 
			{
				item = Registry.walknextitem(handle);
				if (item == null)
					break;
				else 
				{
					temp = item.key.substring(key.length());
					if (temp.equals("rootvolume")) 
					{
						rootVolName = item.value;
						break;
					}
				}
			}
		}
		catch (Exception e) {}
		
		Registry.walkend(handle);	
		return(rootVolName);
	}
}
