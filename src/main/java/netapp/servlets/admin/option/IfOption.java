/*
 * Carries one network interface's settings (card, address, netmask, media type, MTU, flow control,
 * partner, WINS) between the transaction and the system. The constructor reads each field from the
 * transaction under the root key plus a suffix, store writes them back with a placeholder for
 * empty values, and set builds an ifconfig line for /etc/rc and, for an enabled card, an
 * /etc/hosts entry.
 */
package netapp.servlets.admin.option;

import java.io.IOException;

import netapp.servlets.admin.ApiOption;
import netapp.servlets.admin.Validator;
import netapp.servlets.util.ApiObject;
import netapp.util.EtcHosts;
import netapp.util.EtcRc;
import netapp.util.Registry;

public class IfOption extends ApiOption {

   public String card;
   public String addr;
   public String netmask;
   public String mediatype;
   public String mtusize;
   public String flowcontrol;
   public String partner;
   public String wins;

   /**
    * Stored in place of a null or empty field, so the transaction keeps a non-empty value;
    * fetchValue maps it back to an empty string.
    */
   private static String EMPTY_STRING = "empty";

   private void storeValue(String key, String value) {
      String newValue = value;
      if (null == value || 0 == value.length()) newValue = EMPTY_STRING;
      m_apiObject.transaction.set(m_paramName + key, newValue);
   }

   private String fetchValue(String key) {
      String stored = m_apiObject.getTransactionParameter(m_paramName + key);
      // A missing key stays null, so an absent address can be told from an empty one; a stored
      // "empty" comes back as "".
      if (null == stored || !stored.equals(EMPTY_STRING)) return stored;
      return "";
   }

   // Construction sources the parameters from the transaction; stored empty
   // placeholders are turned back into empty strings.

   public IfOption(ApiObject apiObject, String rootKey, Validator validator) {
      super(apiObject, rootKey, validator);

      card = fetchValue(".card");
      addr = fetchValue(".addr");
      netmask = fetchValue(".netmask");
      mediatype = fetchValue(".mediatype");
      mtusize = fetchValue(".mtusize");
      flowcontrol = fetchValue(".flowcontrol");
      partner = fetchValue(".partner");
      wins = fetchValue(".wins");
   }

   public boolean isPresent() {
      if (null == m_paramName) return false;     
      if ( null != m_apiObject.getParameter(m_paramName + ".addr")) 
         return true;
      return false;
   }

   public boolean isPresentInTransaction() {
      if (null == m_paramName) return false;     
      // addr was read from the transaction at construction, so this is true when the address key
      // exists there, even if it was stored empty.
      if (null != addr) return true;
      return false;
  }

   public boolean isChanged() {
      // Apply whenever the option is posted or in the transaction, so we always set or unset
      if (!isPresent() && !isPresentInTransaction())
         return false;
      return true;
   }

   public void store() {
      // Nothing is stored unless an address was posted; an invalid option reports its message as
      // an error instead.
      if (!isPresent() ) return;
      if (null == m_apiObject.transaction) return;
      if (!isValid()) {
         m_apiObject.error(getMessage());
         return;
      }
      storeValue(".card", card);
      storeValue(".addr", addr);
      storeValue(".netmask", netmask);
      storeValue(".mediatype", mediatype);
      storeValue(".mtusize", mtusize);
      storeValue(".flowcontrol", flowcontrol);
      storeValue(".partner", partner);
      storeValue(".wins", wins);

      if (null != m_message) m_apiObject.message(m_message);
   }

   public String newValue() {
      // Interface options are individual item changes, there is no single value.
      return "";
   }

   public void log() {
      if (null == addr || 0 == addr.length())
         log("Disabling interface card " + card + ".");
      else
         log("Setting interface card " + card + " to address " + addr + ".");
   }

   public boolean set() {

      StringBuffer ifconfig = new StringBuffer();

      boolean disabled = false;

      ifconfig.append("ifconfig " + card);

      // If the address is blank, disable the interface
      if (null == addr || 0 == addr.length()) {
         ifconfig.append(" down");
         disabled = true;
      }

      else {
         ifconfig.append(" `hostname`-" + card);

         if (null != netmask && 0 < netmask.length())
            ifconfig.append(" netmask " + netmask);
         if (null != mediatype && 0 < mediatype.length())
            ifconfig.append(" mediatype " + mediatype);
         if (null != mtusize && 0 < mtusize.length())
            ifconfig.append(" mtusize " + mtusize);
         if (null != flowcontrol && 0 < flowcontrol.length())
            ifconfig.append(" flowcontrol " + flowcontrol);
         if (null != partner && 0 < partner.length())
            ifconfig.append(" partner " + partner);

         // "on" adds wins, "off" adds -wins, and any other value adds nothing.
         if (null != wins)
            if ("on".equals(wins))
               ifconfig.append(" wins");
            else if ("off".equals(wins))
               ifconfig.append(" -wins");
      }

      try {

         EtcRc.setLine(ifconfig.toString(),
            "ifconfig " + card,
            "hostname ifconfig",
            "",
            false, 
            true);

      } catch (IOException e) {
         setMessage("Failed to write ifconfig line to /etc/rc.");
         return false;
      }

      // Modify the local /etc/hosts, preferring the updated hostname from the transaction.
      try {
         // A hostname posted in the same transaction takes precedence over the registry value, so
         // a rename and an interface change made together agree.
         String hostname = m_apiObject.getTransactionParameter("options.system.hostname");
         if (null == hostname) hostname = Registry.get("options.system.hostname");

         // Disabled cards get no hosts entry; the bare hostname is passed as the third argument
         // only when the parameter name ends in "1".
         if (null != hostname && disabled == false)
            EtcHosts.setHostAddr(addr, hostname + "-" + card, m_paramName.endsWith("1") ? hostname : null, null);

      } catch (IOException e) {
         setMessage("Failed to write " + addr + "entry to /etc/hosts.");
         return false;
      }

      return true;

   }

}
