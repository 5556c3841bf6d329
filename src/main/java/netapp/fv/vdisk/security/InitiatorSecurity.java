/*
 * Builds a name-sorted catalog of the filer's iSCSI initiators, with one entry per node name
 * merged from authentication records, active initiators and initiator groups. refresh() rebuilds
 * two static collections from scratch: a TreeSet ordered by this class's own compare, and a
 * Hashtable keyed by name. Both static lookups call refresh() first, so every lookup fetches again
 * from the filer. Entries built from authentication records carry their IInitiatorAuth and count
 * as set, while the later sources either fill the igroup of an entry already present or add one
 * with blank auth fields. Instances report set and unset operations through Result objects.
 */
package netapp.fv.vdisk.security;

import java.io.IOException;
import java.util.Comparator;
import java.util.Set;

import netapp.util.Result;
import netapp.util.Utilities;

/**
 * Class that contains all the information for a iscsi initiator on a filer.
 * This class includes the information for both the authenication and node name
 * and is used for displaying the initatiors.
 */
public class InitiatorSecurity implements Comparator {
  /**
   * Replaced wholesale by each refresh() and sorted by name, because its comparator is an
   * InitiatorSecurity instance.
   */
  private static java.util.TreeSet _initiators        = null;
  /**
   * Holds the same entries as _initiators, keyed by node name, and is used both for lookups and to
   * merge later sources into existing entries.
   */
  private static java.util.Hashtable _initiatorsByName = null;
  private String _name;
  private String _authType;
  private String _userName;
  private String _outboundUserName;
  private String _iGroup;
  /**
   * Non-null only for entries built from an authentication record, and isSet() rests on this.
   */
  private IInitiatorAuth _iInitiatorAuth;

  /**
   * Used only as the comparator object handed to the TreeSet in refresh(), so its null fields are
   * never read.
   */
  private InitiatorSecurity() {
    _name             = null;
    _authType         = null;
    _userName         = null;
    _outboundUserName = null;
    _iGroup           = null;
    _iInitiatorAuth   = null;
  }

  private InitiatorSecurity(String name, String authType, String userName, String outboundUserName, String iGroup, IInitiatorAuth iInitiatorAuth) {
    _name             = name;
    _authType         = authType;
    _userName         = userName;
    _outboundUserName = outboundUserName;
    _iGroup           = iGroup;
    _iInitiatorAuth   = iInitiatorAuth;
  }

  /**
   * Builds an entry for an initiator seen only as active or as an igroup member: the auth fields
   * are empty strings rather than null, and no auth record is held.
   */
  private InitiatorSecurity(String name, String iGroup) {
    _name             = name;
    _authType         = "";
    _userName         = "";
    _outboundUserName = "";
    _iGroup           = iGroup;
    _iInitiatorAuth   = null;
  }

  public String getName() {
    return _name;
  }

  public String getAuthType() {
    return _authType;
  }
  public String getUserName() {
    return _userName;
  }
  public String getOutboundUserName() {
    return _outboundUserName;
  }

  public String getIGroup() {
    return _iGroup;
  }

  public IInitiatorAuth getInitiatorAuth() {
    return _iInitiatorAuth;
  }

  public void setIGroup(String iGroup) {
    _iGroup = iGroup;
  }

  public boolean isSet() {
    return _iInitiatorAuth != null;
  }

  public String toString() {
    String string = _name;
    string += ", " + _authType;
    string += ", " +_iGroup;
    string += ", " + _userName;
    string += ", " + _outboundUserName;
    return string;
  }

  public static java.util.TreeSet getInitiators() throws java.io.IOException {
    refresh();
    return _initiators;
  }

  /**
   * A null name fails with IOException before reaching Hashtable.get, and an unknown name returns
   * null.
   */
  public static netapp.fv.vdisk.security.InitiatorSecurity getInitiatorByName(String name) throws java.io.IOException {
    if(name == null) throw new java.io.IOException("initiator name is null");
    refresh();
    if(_initiatorsByName == null) throw new java.io.IOException("_initiatorsByName is null");
    return(netapp.fv.vdisk.security.InitiatorSecurity)_initiatorsByName.get(name);
  }

  /**
   * Folds both a missing name and any IOException, including one from a null name or a failed
   * refresh, into false.
   */
  public static boolean InitiatorExist(String name) {
    try {
      netapp.fv.vdisk.security.InitiatorSecurity initiator = getInitiatorByName(name);
      if(initiator == null) {
        return false;
      }
      else {
        return true;
      }
    }
    catch (IOException iOException) {
     return false;
    }
  }

  /**
   * Runs first in refresh(), so each record gets an entry with an empty igroup that later passes
   * may fill. A second record with an equal name is not added to the TreeSet, whose compare sees
   * it as a duplicate, but it replaces the Hashtable mapping.
   */
  private static void getAuthInitiators(java.util.TreeSet initiatorAuths) {
    java.util.Iterator initiators = initiatorAuths.iterator();
    while(initiators.hasNext()) {
      netapp.fv.vdisk.security.IInitiatorAuth iInitiatorAuth = (netapp.fv.vdisk.security.IInitiatorAuth)initiators.next();
      String name = iInitiatorAuth.getName();
      netapp.fv.vdisk.security.InitiatorSecurity initiator = new netapp.fv.vdisk.security.InitiatorSecurity(name, iInitiatorAuth.getAuthType(), iInitiatorAuth.getUserName(), iInitiatorAuth.getOutboundUserName(),"",iInitiatorAuth);
      _initiators.add(initiator);
      _initiatorsByName.put(name, initiator);
    }
  }

  private static void getActiveInitiators(Set activeInitiators) {
    java.util.Iterator initiators = activeInitiators.iterator();
    while(initiators.hasNext()) {
      netapp.fv.vdisk.util.Initiator initiator = (netapp.fv.vdisk.util.Initiator)initiators.next();
      // Only iSCSI initiators are catalogued, and other types in the same list are skipped.
      if(!"iSCSI".equals(initiator.getType())) {
        continue;
      }
      String name = initiator.getName();
      netapp.fv.vdisk.security.InitiatorSecurity initiatorSecurity = (netapp.fv.vdisk.security.InitiatorSecurity)_initiatorsByName.get(name);
      // An entry already created from an auth record keeps its auth data and only takes this
      // igroup.
      if(initiatorSecurity != null) {
        initiatorSecurity.setIGroup(initiator.getIGroup());
        continue;
      }
      netapp.fv.vdisk.security.InitiatorSecurity initiatorSec = new netapp.fv.vdisk.security.InitiatorSecurity(name, initiator.getIGroup());
      _initiators.add(initiatorSec);
      _initiatorsByName.put(name, initiatorSec);
    }
  }

  /**
   * Called last for each iSCSI group, so a group name here overwrites an igroup set from the
   * active list. A name that appears in several groups ends with the last group visited.
   */
  private static void getNodeNames(netapp.fv.vdisk.util.InitiatorGroup initiatorGroup) {
    String igName = initiatorGroup.getName();
    Set ic = initiatorGroup.getNodeNames();
    if(ic == null) {
      return;
    }
    java.util.Iterator iterator = ic.iterator();
    while(iterator.hasNext()) {
      String name = (String)iterator.next();
      // Null or blank members are skipped without creating an entry.
      if(Utilities.isNullOrBlank(name)) {}
      else {
        netapp.fv.vdisk.security.InitiatorSecurity initiatorSecurity = (netapp.fv.vdisk.security.InitiatorSecurity)_initiatorsByName.get(name);
        if(initiatorSecurity != null) {
            initiatorSecurity.setIGroup(igName);
            continue;
          }
        netapp.fv.vdisk.security.InitiatorSecurity initiator = new netapp.fv.vdisk.security.InitiatorSecurity(name, igName);
        _initiators.add(initiator);
        _initiatorsByName.put(name, initiator);
      }
    }
  }

  /**
   * Both collections are replaced before any source is fetched, so if a fetch throws, the catalog
   * stays empty until the next successful refresh. The order of auth records, then active
   * initiators, then igroups decides which data wins, since each later pass only updates the
   * igroup of an entry already present. The method is synchronized on the class, so two refreshes
   * cannot fill the same collections at once.
   */
  public static synchronized void refresh() throws java.io.IOException {
    _initiators  = new java.util.TreeSet(new netapp.fv.vdisk.security.InitiatorSecurity());
    _initiatorsByName = new java.util.Hashtable();

    java.util.TreeSet initiatorAuths = netapp.fv.vdisk.security.IInitiatorAuth.getInitiators();
    java.util.Set activeInitiators   = netapp.fv.vdisk.util.Initiator.getInitiators();
    java.util.Set initiatorGroups    = netapp.fv.vdisk.util.InitiatorGroup.getIGroups();
    if(initiatorAuths != null) {
      getAuthInitiators(initiatorAuths);
    }
    if(activeInitiators != null) {
      getActiveInitiators(activeInitiators);
    }
    if(initiatorGroups == null) {
      return;
    }

    java.util.Iterator iterator = initiatorGroups.iterator();
    while(iterator.hasNext()) {
      netapp.fv.vdisk.util.InitiatorGroup initiatorGroup = (netapp.fv.vdisk.util.InitiatorGroup)iterator.next();
      if(!"iSCSI".equals(initiatorGroup.getType())) {
        continue;
      }
      getNodeNames(initiatorGroup);
    }
  }

  public void addAuthentication(String authType, String userName, String password, String callingHostName, String outUser, String outGoingPassword) throws java.io.IOException {
  }

  public  void addAuthentication(String authType, String userName, String password, String callingHostName) throws java.io.IOException {
    // Both shorter overloads pass null for every omitted argument to the six-argument form.
    addAuthentication(authType, userName, password, callingHostName, null, null);
  }

  public  void addAuthentication(String authType, String userName) throws java.io.IOException {
    addAuthentication(authType, userName, null, null, null, null);
  }

  /**
   * Fails with a message when the entry has no auth record; otherwise it returns the Result as
   * created.
   */
  public netapp.util.Result modify() {
      netapp.util.Result result = new netapp.util.Result(0);
      if(!isSet()) {
        result.setFailed();
        result.append("Can't unset initiator that isn't set");
        return result;
      }
      return result;
    }

  /**
   * Refuses an entry that already has an auth record. Otherwise it creates an auth record of type
   * None for this name and turns any IOException into a failed Result carrying its message.
   */
  public Result set() {
    Result result = new Result(0);
    if(isSet()) {
        result.setFailed();
        result.append("initiator already set");
        return result;
      }
    try {
      IInitiatorAuth _iInitiatorAuth = new IInitiatorAuth(_name);
         _iInitiatorAuth.addAuthentication("None");
    }
    catch(IOException x) {
      result.setFailed();
      result.append(x.getMessage());
      return result;
    }
    return result;

  }

  /**
   * Needs an auth record to delete, and deletion errors become a failed Result instead of being
   * thrown.
   */
  public netapp.util.Result unSet() {
    netapp.util.Result result = new netapp.util.Result(0);
    if(!isSet()) {
      result.setFailed();
      result.append("Can't unset initiator that isn't set");
      return result;
    }
    try {
      _iInitiatorAuth.deleteAuthentication();
    }
    catch(java.io.IOException exc) {
      result.setFailed();
      result.append(exc.getMessage());
      return result;
    }
    return result;
  }

  /**
   * Orders entries by node name with String.compareTo, which is case-sensitive. A null name on
   * either side throws NullPointerException.
   */
  public int compare(java.lang.Object o1, java.lang.Object o2) {
    String name1 = ((netapp.fv.vdisk.security.InitiatorSecurity)o1).getName();
    String name2 = ((netapp.fv.vdisk.security.InitiatorSecurity)o2).getName();
    return name1.compareTo(name2);
  }
}
