package netapp.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

public class NetworkInterface {

  public static final String STATUS_IF_PREFIX = "status.if.";
  public static final String OPTIONS_IF_PREFIX = "options.if.";
  public static final String DEFAULTS_IF_PREFIX = "default.options.if.default.";
  public static final String HOSTNAME_KEY = "options.system.hostname";
  public static final String ATT_UP = "up";
  public static final String ATT_ADDR = "addr";
  public static final String ATT_NETMASK = "netmask";
  public static final String ATT_BROADCAST = "broadcast";
  public static final String ATT_MTUSIZE = "mtusize";
  public static final String ATT_DEFAULTMTUSIZE = "mtusize_default";
  public static final String ATT_MEDIATYPE = "mediatype";
  public static final String ATT_AUTONEGOTIATE = "autonegotiate";
  public static final String ATT_TRUSTED = "trusted";
  public static final String ATT_WINS = "wins";
  public static final String ATT_FLOWCONTROL = "flowcontrol";
  public static final String ATT_TYPE = "type";
  public static final String ATT_TRUNKED = "trunked";

  public static String MAGICHOSTNAME = "`hostname`";
  public static final String ATT_PARTNER = "partner";
  public static final String ATT_PARTNERADDR = "partneraddr";

  public static final String DEBUG_SUBSYS = "ifconfig";
  public static final String DEBUG_DEFAULTS = "defaults";

  String m_iface;
  String m_addr;
  String m_netmask;
  String m_broadcast;
  String m_mtusize;
  String m_mediatype;
  String m_trusted;
  String m_wins;
  String m_partner;
  String m_flowcontrol;
  String m_up;

  // Credentials used when running ifconfig commands
  Credentials cred;

  public NetworkInterface(String iface, Credentials cred) {
    m_iface = iface;
    this.cred = cred;
  }

  /**
    if persistent is true, fills from persistent registry
    */
  public NetworkInterface(String iface, boolean persistent, Credentials cred) {
    m_iface = iface;
    this.cred = cred;
    if (persistent) fillFromPersistent();
  }

  public static String getCurrentValue(String iface, String att) {
    String v;
    // Netmask and broadcast have no status keys of their own; they are read from positions 2 and 3
    // of the comma-separated addr status value.
    if (att.equals(ATT_BROADCAST)) {
      v = getCurrentBroadcast(iface);
    } else if (att.equals(ATT_NETMASK)) {
      v = getCurrentNetmask(iface);
    } else {
      try {
        v = Registry.get(STATUS_IF_PREFIX + iface + "." + att);
      } catch (IOException ioe) {
        v = null;
        ONTAP.syslog(4, 
          "Unexpected IOException trying to get attrib="+att+
          " for interface="+iface+" msg="+ioe.getMessage());
      }
    }

    Log.debug(DEBUG_SUBSYS, "NetworkInterface.getCurrentValue ifname="+iface+
            " attrib="+att+" v="+v);

    return v;
  }

  private static String getNthAddrValue(String iface, int n) {
    String s;
    try {
      s = Registry.get(STATUS_IF_PREFIX + iface + "." + ATT_ADDR);
      if (s == null) throw new IOException("interface does not exist in registry");
    } catch (IOException ioe) {
      ONTAP.syslog(4, 
        "Unexpected IOException trying to get ." + ATT_ADDR + " for interface="+iface+
        " msg="+ioe.getMessage());
      return null;
    }

    StringTokenizer st = new StringTokenizer(s, ",");

    String result = null;
    int i = 0;
    while (i < n) {
      result = st.hasMoreTokens() ? st.nextToken() : null;
      i++;
    }

    return result;
  }

  public static String getCurrentAddr(String iface) {
    return getNthAddrValue(iface, 1);
  }

  public static String getCurrentNetmask(String iface) {
    return getNthAddrValue(iface, 2);
  }

  public static String getCurrentBroadcast(String iface) {
    return getNthAddrValue(iface, 3);
  }

  public void setUp(String up) {
    m_up = up;
  }

  public void setAddr(String addr) {
    m_addr = addr;
  }

  public void setNetmask(String netmask) {
    m_netmask = netmask;
  }

  public void setBroadcast(String broadcast) {
    Log.debug(DEBUG_SUBSYS, "setBroadcast s=" + broadcast);
    m_broadcast = broadcast;
  }

  public void setMtusize(String mtusize) {
    m_mtusize = mtusize;
  }

  public void setMediatype(String mediatype) {
    m_mediatype = mediatype;
  }

  public void setAuto(boolean auto) {}

  public void setTrusted(boolean trusted) {
    m_trusted = trusted ? "on" : "off";
  }

  public void setWins(boolean wins) {
    m_wins = wins ? "on" : "off";
  }

  public void setPartner(String partner) {
    m_partner = partner;
  }

  public void setFlowcontrol(String flowcontrol){
    m_flowcontrol=flowcontrol;
  }

  private void fillFromPersistent() {
    Log.debug(DEBUG_SUBSYS, "fillFromPersistent called");
    // Only fields that are still null are filled. From the constructor, all of them are null.
    if (m_up == null) m_up = getPersistentValue(ATT_UP);
    if (m_addr == null) m_addr = getPersistentValue(ATT_ADDR);
    if (m_netmask == null) m_netmask = getPersistentValue(ATT_NETMASK);
    if (m_broadcast == null) m_broadcast = getPersistentValue(ATT_BROADCAST);
    if (m_mtusize == null) m_mtusize = getPersistentValue(ATT_MTUSIZE);
    if (m_mediatype == null) m_mediatype = getPersistentValue(ATT_MEDIATYPE);
    if (m_trusted == null) m_trusted = getPersistentValue(ATT_TRUSTED);
    if (m_wins == null) m_wins = getPersistentValue(ATT_WINS);
    if (m_partner == null) m_partner = getPersistentValue(ATT_PARTNER);
    if (m_flowcontrol == null) m_flowcontrol = getPersistentValue(ATT_FLOWCONTROL);
  }

  /**
    configures according to the current values. Returns null if successful, an
    error string otherwise.  If persistent, also makes the values persistent.
    */
  public String configure(boolean persistent) {
    Log.debug(DEBUG_SUBSYS, "configure called, persistent="+persistent+
      " isCurrentlyUp=" + isCurrentlyUp()
    );
    String cmd = null;
    try {
      cmd = commandToConfigure();
    } catch (IOException ioee) {
      return "Error while constructing command: "+ioee.getMessage();
    }

    Log.debug(DEBUG_SUBSYS, "NetworkInterface cmd="+cmd);
    // The command is always built, which validates the values, but it only runs on an interface
    // that is currently up. Any output at all counts as failure here, warnings included, which
    // differs from doThis.
    if (isCurrentlyUp()) {        
        Log.debug(DEBUG_SUBSYS, "CURRENTLY UP!!?? NetworkInterface cmd="+cmd);
        String cmdout = (ONTAP.systemGrab(cmd, 
                                          4, 
                                          cred) );
        if (cmdout == null || !cmdout.equals("")) {
            Log.debug(DEBUG_SUBSYS, "cmdout is "+cmdout);
            return "Error: " + cmdout;
        }
    }

    String err = null;

    // Persistence happens even when the command was not run because the interface is down.
    if (persistent) {
      err = makePersistent();
    }

    Log.debug(DEBUG_SUBSYS, "NetworkInterface.Configure returns err="+err);
    return err;
  }

  public String doUp(boolean persistent) {
    return doThis("up", persistent);
  }

  public String doDown(boolean persistent) {
    return doThis("down", persistent);
  }

  public String doReset(boolean persistent) {
    // The down step is never persisted, so only the final up state is written. A failed down
    // returns before any up is attempted.
    String err = doThis("down", false);
    if (err == null)  err = doThis("up", persistent);
    return err;
  }

  public boolean isCurrentlyUp() {
    String v = getCurrentValue("up");
    // Only the exact status value "on" counts as up.
    if (v == null || !v.equals("on")) return false;
    return true;
  }

  public boolean isVif() {
    String v = getCurrentValue(ATT_TYPE);
    if (v == null || !v.equals("vif")) return false;
    return true;
  }

  public boolean isVLAN() {
    String v = getCurrentValue(ATT_TYPE);
    // Unlike isVif, the VLAN, DAFS and physical-VLAN type checks ignore case.
    if (v == null || !v.equalsIgnoreCase("vlan")) return false;
    return true;
  }

  public boolean isDAFS() {
    String v = getCurrentValue(ATT_TYPE);
    if (v == null) return false;
    return (v.equalsIgnoreCase("vi-ip") || v.equalsIgnoreCase("vi-fc"));
  }

  public boolean isPhysicalVLAN() {
    String v = getCurrentValue(ATT_TYPE);
    if (v == null || !v.equalsIgnoreCase("vlan-physical")) return false;
    return true;
  }
  
  private String doThis(String updown, boolean persistent) {
    String cmd = null;

    if (updown.equals("up")) {
      if (m_addr == null) {
        return "No address has been specified for interface " + m_iface;
      }
      setUp("up");
      try {
        cmd = commandToConfigure();
      } catch (IOException ioee) {
        return "Error while constructing command: "+ioee.getMessage();
      }
    } else {
      setUp("down");
      try {
        cmd = commandToConfigure();
      } catch (IOException ioee) {
        return "Error while constructing command: "+ioee.getMessage();
      }
    }

    Log.debug(DEBUG_SUBSYS, "NetworkInterface.doThis updown="+updown+" persistent="+persistent+
            " cmd="+cmd);
    String cmdout = (ONTAP.systemGrab(cmd, 
                                  4, cred) );
    Log.debug(DEBUG_SUBSYS, "NetworkInterface.doThis cmdout="+cmdout);
    String err = null;
    if (cmdout == null) {
      err = "Error: unexpected null value of cmdout?";
    } else if (cmdout.equals("")) {
      err = null;
    } else if (cmdout.indexOf("(warning)") < 0) {
      err = "Error: " + cmdout;
    } else {
      Log.debug(DEBUG_SUBSYS, "NetworkInterface.doThis got warning="+cmdout);
    }
    if (err == null) {
      // setUp stored "up" or "down" for command building. After success the value is normalised to
      // "on" or "off", matching the status form that isCurrentlyUp tests.
      m_up = updown.equals("up") ? "on" : "off";
      if (persistent) err = makePersistent();
    }

    Log.debug(DEBUG_SUBSYS, "NetworkInterface.doThis updown="+updown+" err="+err);
    return err;
  }

  private void checknull(String s, String name) throws IOException {
    if (s == null) 
      throw new IOException("Value of " + name + " is null!?");
  }

  private void checkToken(String s, String name) throws IOException {
    if (isblank(s)) return;
    String t = s.trim();
    for (int i = 0; i < t.length(); i++) {
      char c = t.charAt(i);
      if (Character.isWhitespace(c) || Character.isISOControl(c) || c == ';') {
        throw new IOException("Invalid value for " + name);
      }
    }
  }

  String getRealMediatype(String mediatype) {
    String result;
    // A blank mediatype means auto.
    if (isblank(m_mediatype)) {
      // allow blank netmedia-values to mean auto-netmedia
      result = "auto";
    } else {
      result = m_mediatype;
    }

    return result;
  }

  /**
    returns the ifconfig command line required to set the attributes
    as described by this NetworkInterface object.
    */
  public String commandToConfigure() throws IOException {
    return constructCommand(false);
  }

  /**
    returns what to write in /etc/rc to set attributes 
    as described by this NetworkInterface object on system start
    up. The main difference is that host names are used for
    addresses where that is what gets maintained, and values that
    match the defaults are left out unless explicitly specified.
  */
  public String commandForRc() throws IOException {
    return constructCommand(true);
  }

  private String constructCommand(boolean persistent) throws IOException {
    Log.debug(DEBUG_SUBSYS, "constructCommand, mediatype="+m_mediatype+" m_up="+m_up);
    boolean commentOut = false;
    // This runs first because checkToken accepts null as blank, so a null interface would
    // otherwise slip through.
    checknull(m_iface, "iface");
    // Values are joined into a single command line, so whitespace, control characters and ';' are
    // rejected. Blank values are not checked.
    checkToken(m_iface, "iface");
    checkToken(m_addr, ATT_ADDR);
    checkToken(m_netmask, ATT_NETMASK);
    checkToken(m_broadcast, ATT_BROADCAST);
    checkToken(m_mtusize, ATT_MTUSIZE);
    checkToken(m_mediatype, ATT_MEDIATYPE);
    checkToken(m_partner, ATT_PARTNER);
    checkToken(m_flowcontrol, ATT_FLOWCONTROL);

    String s;
    if (!isblank(m_addr) && persistent) {
      // Building the rc line also writes the numeric address into /etc/hosts, so commandForRc has
      // a side effect.
      makeAddrPersistentInEtcHosts();
    }

    String realMediatype = getRealMediatype(m_mediatype);

    String cmd = "ifconfig " + m_iface;
    // Only vif and physical VLAN interfaces may have no address. Any other interface gets an
    // IOException, which callers return as an error string.
    if (isblank(m_addr)) {
      if (!isVif() && !isPhysicalVLAN()) {
        Log.debug(DEBUG_SUBSYS, "constructCommand, returning null because no persistent address available");
        throw new IOException("No persistent address available for interface="+m_iface);
      }
    } else { // addr is not blank
      // munge address
      if (isDAFS()) {
        // here we need to do a reverse DNS on the address to find out the
        // name; each record in the list returned needs to be checked, until
        // we find a name that contains "-viip".
        String addr = getDAFSPersistentAddr();
        if (addr != null) {
          cmd += " " + addr;
        } else { // give up and try old way
          if (persistent) {
            // The "`hostname`-viipN" placeholder line is kept in the rc text but commented out
            // with "# ".
            commentOut = true;
            cmd += " " + MAGICHOSTNAME + "-viipN"; 
          } else {
          // could not determine, so just set as current
          cmd += " " + m_addr;
          }
        }
      } else { // not DAFS

        if (isPhysicalVLAN()) {
        } else {

          // In rc form a magic host name replaces the address whenever persistentAddrShouldBeMagic
          // says so. The name "`hostname`-<iface>" matches the "<hostname>-<iface>" entry written
          // to /etc/hosts.
          if (!isblank(m_addr) && (!persistent || !persistentAddrShouldBeMagic(m_iface))) {
            s = m_addr;
          } else {
            s = MAGICHOSTNAME + "-" + m_iface;
          }
          cmd += " " + s;

        }

      }
    }
    if (!isPhysicalVLAN()) {      
      if (!isblank(m_netmask)) {
        s = m_netmask;
        cmd += " netmask " + s;
      }
      if (!isblank(m_broadcast)) {
        s = m_broadcast;
        cmd += " broadcast " + s;
      }
    }

    // In rc form, a value equal to the global default is left out unless
    // options.if.<iface>.mediatype holds a value. Live commands always include it.
    if (!isblank(realMediatype) &&
        (!persistent || !isDefaultValue("mediatype", realMediatype)
         || explicitlySpecified(m_iface, "mediatype") )
         && !isVLAN()
         && !isDAFS()
       ) {
      s = realMediatype;
      cmd += " mediatype " + s;
    }

    if (!isblank(m_mtusize) &&
        (!persistent ||
         ( (s = getDefaultMtusize(m_iface) ) != null && !s.equals(m_mtusize) )
         || explicitlySpecified(m_iface, "mtusize") )
         && !isPhysicalVLAN()
       ) {
      s = m_mtusize;
      cmd += " mtusize " + s;
    }

    if (!isblank(m_wins) &&
        (!persistent || !isDefaultValue("wins", m_wins)
        || explicitlySpecified(m_iface, "wins")) 
        && !isPhysicalVLAN()
        && !isDAFS()
       ) {
      // hack: for ifconfig, we have to pass the keyword without a
      // value; more robust solution could check for the docs for
      // ifconfig to see if we need a value for this attr; we are
      // assuming this kind of oddball thing won't come along very 
      // often.
      if (m_wins.equals("on")) {
        s = "wins";
        cmd += " " + s;
      } else if (m_wins.equals("off")) {
        s = "-wins";
        cmd += " " + s;
      }
    }

    if (!isblank(m_trusted) &&
        (!persistent || !isDefaultValue("trusted", m_trusted) 
        || explicitlySpecified(m_iface, "trusted")) 
        && !isPhysicalVLAN()
        && !isDAFS()
       ) {
      // hack: for ifconfig, we have to pass the keyword without a
      // value; more robust solution could check for the docs for
      // ifconfig to see if we need a value for this attr; we are
      // assuming this kind of oddball thing won't come along very 
      // often.
      if (m_trusted.equals("on")) {
        s = "trusted";
        cmd += " " + s;
      } else if (m_trusted.equals("off")) {
        s = "untrusted";
        cmd += " " + s;
      }
    }
    
    // Only interfaces that report a current flowcontrol get this keyword. Here an empty value is
    // not blank: it becomes "flowcontrol none".
    if (hasFlowcontrol() && m_flowcontrol != null && 
       (!persistent || !isDefaultValue("flowcontrol", m_flowcontrol)
       || explicitlySpecified(m_iface, "flowcontrol"))) {    
         if(!m_flowcontrol.equals("")) {
           cmd += " flowcontrol " + m_flowcontrol;
         } else { 
           cmd += " flowcontrol none";
         }
    }     

    if (!isblank(m_up)) {
      if (m_up.equals("on") || m_up.equals("up")) {
        s = "up";
        cmd += " " + s;
      } else if (m_up.equals("off") || m_up.equals("down")) {
        if (!isPhysicalVLAN()) {
          s = "down";
          cmd += " " + s;
        }
        /*
          When not persistent, bringing the interface down is done with a
          plain "ifconfig <iface> down" instead of the full command.
        */
        if (!persistent && !isPhysicalVLAN()) {
          // This replaces everything built so far, but the partner handling below still appends,
          // so the result can be "ifconfig <iface> down -partner".
          cmd = "ifconfig " + m_iface + " down";
        }
      }
    }

    // hack for partner
    if (m_partner != null && !m_partner.equals("")) {
      cmd += " " + ATT_PARTNER + " " + m_partner;
    } else {
      // if no partner was specified, check for an existing partner!
      String partneraddrKey = STATUS_IF_PREFIX + m_iface + 
                              "." + ATT_PARTNERADDR;
      try {
        String partneraddr = Registry.get(partneraddrKey);
        if (partneraddr != null && !partneraddr.equals("")) {
          // in this case, clobber the existing partner; clearing works
          // just by setting non-partnered
          cmd += " -partner";
        }
      } catch (IOException ioe) {
          // shouldn't happen, not a serious problem if it does
          String msg = "Unexpected error getting " + partneraddrKey + ": " +
                       ioe.getMessage();
          ONTAP.syslog(4, msg);
      }
    }

    if (persistent && commentOut) {
      cmd = "# " + cmd;
    }

    Log.debug(DEBUG_SUBSYS, "constructCommand returns cmd="+cmd);
    return cmd;
  }

  /**
    Given the current m_addr, does a reverse DNS lookup.  If a host name
    contains "-viip", returns the magic host name followed by the part of
    that name starting at "-viip".  If nothing found, return null.
    */
  private String getDAFSPersistentAddr() {
    String result = null;
    InetAddress[] iaddr = null;
    try {
      // For a literal IP address, getHostName below does the reverse lookup. The first name
      // containing "-viip" wins, and the text from its last occurrence is kept. For example,
      // "f1-viip2" gives "`hostname`-viip2".
      iaddr = InetAddress.getAllByName(m_addr);
    } catch (UnknownHostException uhe) {
      ONTAP.syslog(6, "Reverse DNS lookup of '" + m_addr + "' "
                   + "failed: " + uhe.getMessage() );
      result = null;
    }

    String TO_FIND = "-viip";
    for (int i = 0; iaddr != null && i < iaddr.length; i++) {
      String hostname = iaddr[i].getHostName();
      if (hostname != null) {
        int ix = hostname.lastIndexOf(TO_FIND);
        if (ix != -1) {
          String subname = hostname.substring(ix);
          result = MAGICHOSTNAME + subname;
          break;
        }
      }
    }

    if (result == null) {
      ONTAP.syslog(7, "reverse DNS lookup of '" 
                                    + m_addr + "' for DAFS " 
                                    + "interface didn't find a DAFS "
                                    + "compliant name."
      );
    }

    return result;
  }

  private boolean persistentAddrShouldBeMagic(String iface) {
    String addr;
    try {
      addr = Registry.get(OPTIONS_IF_PREFIX + iface + "." + ATT_ADDR);
    } catch (IOException ioe) {
      addr = null;
    }
    /*
     once it has an prefix of "`", it should be magic
     */
    return (isblank(addr) || addr.startsWith("`") ) && !isDAFS();
  }

  /**
    Make the interface addr value persistent if its a number
    */
  private void makeAddrPersistentInEtcHosts() {
    // Only dotted-numeric, non-DAFS addresses are stored in /etc/hosts under "<hostname>-<iface>".
    // Failures are logged, not returned.
    if (isNumericAddress(m_addr) && !isDAFS()) {
      try {
        String hostname = Registry.get(HOSTNAME_KEY);
        EtcHosts.setHostAddr(m_addr, hostname + "-" + m_iface);
      } catch (IOException ioe) {
        String msg = "Unexpected IOException trying to save addr="+m_addr+
          " for interface="+m_iface+" msg="+ioe.getMessage();
        ONTAP.syslog(3, msg);
      }
    } 
  }

  public String makePersistent() {
    Log.debug(DEBUG_SUBSYS, "NetworkInterface.makePersistent start");

    // 
    // first store values in registry
    //
    try {
      // if addr to persist is numeric, then store in etc/hosts
      makeAddrPersistentInEtcHosts();

      if (isDAFS()) {
        // here we need to do a reverse DNS on the address to find out the
        // name; each record in the list returned needs to be checked, until
        // we find a name that contains "-viip".
        String addr = getDAFSPersistentAddr();
        if (addr != null) {
          persistValue(m_iface, "addr", addr);
        } else { // could not determine, so give up final fallback
          persistValue(m_iface, "addr", MAGICHOSTNAME + "-viipN");
        }
      } else {
        // now store either the magic address
        if (persistentAddrShouldBeMagic(m_iface)) {
          persistValue(m_iface, "addr", MAGICHOSTNAME+"-"+m_iface);
        } else {
          // or the actual (numeric) persistent address
          persistValue(m_iface, "addr", m_addr);
        }
      }
      persistValue(m_iface, "up", m_up);
      persistValue(m_iface, "netmask", m_netmask);
      persistValue(m_iface, "broadcast", m_broadcast);
      persistValue(m_iface, "mtusize", m_mtusize);

      // DAFS interfaces persist only the address, up, netmask, broadcast and mtusize.
      if (!isDAFS()) {
        persistValue(m_iface, "mediatype", m_mediatype);
        persistValue(m_iface, "trusted", m_trusted);
        persistValue(m_iface, "wins", m_wins);
        persistValue(m_iface, "partner", m_partner);
        persistValue(m_iface, "flowcontrol", m_flowcontrol);
      }

    } catch (IOException ioe) {
      return "Error while making attributes persistent: "+ioe.getMessage();
    }

    //
    // now update /etc/rc to be consistent
    //
    Log.debug(DEBUG_SUBSYS, "Updating /etc/rc, m_up = "+m_up);
    String s2 = null;
    try {
      s2 = commandForRc();
    } catch (IOException ioee) {
      return "Error while constructing command: "+ioee.getMessage();
    }
    Log.debug(DEBUG_SUBSYS, "Updating /etc/rc, m_up="+m_up+" line = "+s2);
    try {
      boolean up;
      Log.debug(DEBUG_SUBSYS, "makePersistent, m_up="+m_up+" isCurrentlyUp="+isCurrentlyUp());
      // When no up state was set, the rc line follows the interface's current state.
      if (m_up != null) {
        up = m_up.equals("on") || m_up.equals("up");
      } else {
        // if interface up is not set, then just try the current
        up = isCurrentlyUp();
      }
      EtcRc.setIfconfigLine(up, m_iface, s2);
    } catch (Exception e) {
      return "Error while updating /etc/rc: "+e.getMessage();
    }

    return null;
  }

  boolean isDefaultValue(String attrib, String value) {
    return isDefaultValue(m_iface, attrib, value);
  }

  /**
    returns true if value is a default value
    */
  boolean isDefaultValue(String iface, String attrib, String value) {
    boolean result = false;

    try {
      // Defaults are looked up under one global key per attribute, not per interface, and are
      // compared case-insensitively.
      String defkey = DEFAULTS_IF_PREFIX + attrib;
      String defval = Registry.get(defkey);

      Log.debug(DEBUG_DEFAULTS, "isDefaultValue for att="+attrib+
        " val="+value+
        " defkey="+defkey+" defval="+defval);


      if (defval != null) {
        if (defval.equalsIgnoreCase(value)) {
          result = true;
        }
      }

    } catch (IOException ioe) {
      // if we can't find default, there isn't one, so just return false;
      result = false;
    }

    Log.debug(DEBUG_DEFAULTS, "isDefaultValue for att="+attrib+" returns "+result);
    return result;
  }

  /**
    returns true if attrib has an explicit value stored in the registry
    for the interface; false otherwise.
    */
  boolean explicitlySpecified(String iface, String attrib) {
    String val = null;
    try {
      val = Registry.get(OPTIONS_IF_PREFIX + iface + "." + attrib);
    } catch (IOException ioe) {
      // its not found if it throws an exception
    } 

    // Any stored value counts, even an empty one.
    return val != null;
  }

  public static String getDefaultMtusize(String iface) {
    String mtusize;
    try {
      mtusize = Registry.get(STATUS_IF_PREFIX + iface+"."+ATT_DEFAULTMTUSIZE);
      // ignore it if its blank
      if (mtusize != null && mtusize.equals("")) mtusize = null;
    } catch (IOException ioe) {
      mtusize = null;
    }

    return mtusize;
  }

  void persistValue(String iface, String attrib, String value) 
    throws IOException {

    // A null value leaves any stored key unchanged, so null never clears a setting.
    if (value == null) return;

    String key = OPTIONS_IF_PREFIX + iface + "." + attrib;
    // A value equal to the default removes the explicit key so the default applies. An explicit
    // key that already holds exactly this value is kept. Delete errors are ignored, but a failed
    // read above still throws.
    if (isDefaultValue(attrib, value)) {
      String tmp = Registry.get(key);
      if (tmp == null || !tmp.equals(value)) {
        try {
          Registry.delete(OPTIONS_IF_PREFIX + iface + "." + attrib);
        } catch (IOException ignored) {
        }
      }
    } else {
      // its not the default, so value it!
      Log.debug(DEBUG_SUBSYS, "makePersistent key="+key+" val="+value);
      try {
        Registry.set(key, value);
      } catch (IOException ioe) {
        throw new IOException("Unable to set registry value key="+key+" to value="+value);
      }
    }
  }

  String getPersistentValue(String attrib) {
    String result;
    try {
      // The address is looked up in this order: the /etc/hosts entry "<hostname>-<iface>", then
      // options.if.<iface>.addr, then the current status address. A blank hosts entry counts as
      // missing.
      if (attrib.equals(ATT_ADDR)) {
        String hostname = Registry.get(HOSTNAME_KEY);
        result = EtcHosts.getHostByName(hostname + "-" +m_iface);
        if (result != null && result.trim().equals("")) result = null;
        if (result == null) {
          result = Registry.get(OPTIONS_IF_PREFIX + 
                                m_iface + "." + ATT_ADDR);
        }
        if (result == null) {
          result = getCurrentAddr(m_iface); 
        }
      } else {
        result = Registry.get(OPTIONS_IF_PREFIX + m_iface + "." + attrib);
      }
    } catch (IOException ioe) {
      result = null;
    }
    return result;
  }

  public String getCurrentValue(String attrib) {
    return getCurrentValue(m_iface, attrib);
  }

  private boolean hasFlowcontrol() {
      String v = getCurrentValue("flowcontrol");
      if (v == null || v.equals("")) {
        return false;
      }
        return true;
  }

  boolean isblank(String s) {
    return s == null || s.trim().equals("");
  }

  public static boolean isNumericAddress(String s) {
    if (s == null) return false;
    s = s.trim();
    if (s.length() < 7) return false;

    // even states expect a digit to start a node, odd states are inside a node
    int nodeCount = 0;
    try {
      for (int i = 0; i < s.length(); i++) {
        char c = s.charAt(i);
        if (Character.isDigit(c)) {
          switch (nodeCount) {
            case 0:
            case 2:
            case 4:
            case 6: nodeCount++; break;
            case 1:
            case 3:
            case 5:
            case 7: break;
            default:
              throw new Exception();
          }
        } else if (c == '.') {
          switch (nodeCount) {
            case 1:
            case 3:
            case 5: nodeCount++; break;
            default:
              throw new Exception();
          }
        } else {
          throw new Exception();
        }
      }
    } catch (Exception e) {
      return false;
    }

    return nodeCount == 7;
  }
}
