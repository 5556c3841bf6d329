package netapp.servlets.admin;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.servlets.util.NetAppServlet;
import netapp.util.Credentials;
import netapp.util.ONTAP;
import netapp.util.Pairs;
import netapp.util.Registry;
import netapp.util.Utilities;

public class Fence extends NetAppServlet {
   public boolean useDAFS = false;
   public final static boolean debug_on = false;

   public HttpServletResponse res;
   public Pairs outpairs = null;
   public int status = 0;
   public String statusStr;

   // For use in status codes
   public int SUCCESS = 1000;
   public int ERR_DEFAULT = 1001;
   public int ERR_INVALID_PARAM = 1002;
   public int ERR_INVALID_CMD = 1003;
   public int ERR_FILE_NOT_FOUND = 1004;
   public int ERR_IO_ERROR = 1005;

   public long TIMEOUT       = 4000; /* drain timeout in milliseconds */

   private String exportsFile     = "/etc/exports";
   private String workExportsFile = "/etc/exports_work";
   private String tmpExportsFile  = "/etc/exports_tmp";

   // Exports file Separators/tokens
   public String volSeparator        = "-";  // separator between field and options
   public String itemSeparator       = ",";  // separator between options
   public String listSeparator       = ":";  // separator between items in lists of NFS export options
   public String rwExportsTag        = "rw=";
   public String anonExportsTag      = "anon=";
   public String roExportsTag        = "ro=";
   public String roTag               = "ro";
   public String accessExportsTag    = "access=";
   public String rootExportsTag      = "root=";
   public String rwTag               = "rw,"; // rw is an alias for rw=

   public String nfsOffOutput = "NFS server is NOT running";
   public String nfsOnOutput  = "NFS server is running";

   public String dafsErrString1 = "does not map to an export";

   private String remoteHost;
   private boolean remoteAdminOk = false;

   private Credentials cred;

   private void debug(String s) {
      System.out.println(s);
   }

   /**
    * Search for a string from 'startindex' for 'lookingfor'.
    * Make sure if found that we find the proper start/end.
    * e.g. if looking for "node" in "/vol/test ro=node1:node2"
    * we want to make sure we don't find "node" in "node1".
    * return results or -1 if no match.
    *
    */
   private int LocateString(String buffer, int startindex, String lookingfor)
   {
      int matchindex, index;

      index = startindex;

      int newindex = buffer.indexOf(",", startindex);
      if (newindex == -1){
         newindex = buffer.length();
      }

      while (true) {
         matchindex = buffer.indexOf(lookingfor, index);

         // no match, or the match lies past the end of this option
         if ((matchindex >= newindex) || (matchindex == -1))
            return -1;

         // Check for beginning of string match errors
         if ((matchindex > 0) && (!IsCharSpecial(buffer.charAt(matchindex-1))))
         {
            index = matchindex + lookingfor.length();
            continue;
         }

         // Check for end of string match errors
         if (((matchindex + lookingfor.length()) < newindex) && (!IsCharSpecial(buffer.charAt(matchindex + lookingfor.length()))))
         {
            index = matchindex + lookingfor.length();
            continue;
         }

         return matchindex;
      }
   }


   /**
    * Map an export name to the appropriate path.
    *
    */
   private String DAFSExportToPath(String export)
   {
      // Lookup how dafsd maps the exportname to the filesystem
      // through the registry key options.dafsd.export.<name>.path
      //
      // if we don't get anything back then something went wrong
      // so the caller skips this line and moves on
      String path = "options.dafsd.export." + export + ".path";
      String result = null;

      try {
         result = Registry.get(path);
      } catch (IOException e) {
         ONTAP.syslog(3,"Fence: Unable to get path for export " + export);
      }

      return result;
   }


   /**
    * Merge two list of values by the separator passed in
    * return results joined by ':'
    *
    */
   private String MergeValues (String list1, String list2, String sep)
   {
      int i;

      String results = "";
      String tmp;

      // Process the first list
      StringTokenizer st1 = new StringTokenizer(list1, sep);

      // Get each item and if it isn't already in our results list
      // then add it on
      while (st1.hasMoreTokens()) {
         tmp = st1.nextToken();
         if (((i = results.indexOf(tmp)) == -1) ||
             !((i == 0) || (results.charAt(i-1)==':')) ||
             !((results.length() == (i+tmp.length())) || (results.charAt(i+tmp.length())==':'))) {
             if (results.length() > 0)
                results += ":";

            results += tmp;
         }
      }

      // Now process the second list
      StringTokenizer st2 = new StringTokenizer(list2, sep);

      while (st2.hasMoreTokens()) {
         tmp = st2.nextToken();
         if ((i = results.indexOf(tmp)) == -1 ||
             !((i == 0) || (results.charAt(i-1)==':')) ||
             !((results.length() == (i+tmp.length())) || (results.charAt(i+tmp.length())==':'))) {
             if (results.length() > 0)
                results += ":";

            results += tmp;
         }
      }

      return results;
   }

   /**
    * Exec a command to get dafs status
    *
    * Set the useDAFS flag if dafs is enabled
    *
    */
   private void DAFS_init_is_enabled() {
      String cmd     = "dafs status";
      String result;

      result = ONTAP.systemGrab(cmd, 4, cred);

      if (result.indexOf("is started") == -1) {
         useDAFS = false;
      } else {
         useDAFS = true;
      }

   }


   /**
    * Remove the specified hostname/nodename from dafsd
    * write list/access.
    *
    * If the write access list is then empty set it to "<disabled>"
    *
    */
   public void DAFSRemoveRWAccessForNode(String nodename, String export)
   {
      String cmd;
      String ret;

      // Remove the access from the hostname passed in
      if (export == null){
         cmd = "dafs access delete -h " + Utilities.quotize(nodename);
      } else {
         cmd = "dafs access delete -p " + Utilities.quotize(export) + " -h " + Utilities.quotize(nodename);
      }

      ret = ONTAP.systemGrab(cmd, 4, cred);

      // Check to see if all writes are disabled for all nodes, if so
      // set the node to <disabled>
      if (export == null) {
         cmd = "dafs access get";
      } else {
         cmd = "dafs access get -p " + Utilities.quotize(export);
      }

      ret = ONTAP.systemGrab(cmd, 4, cred);

      if (ret.indexOf("<none>") != -1){
         if (export == null) {
            cmd = "dafs access set -h <disabled>";
         } else {
            cmd = "dafs access set -h <disabled> -p " + Utilities.quotize(export);
         }

         ret = ONTAP.systemGrab(cmd, 4, cred);
      }

      return;
   }


   /**
    * Remove the specified hostname/nodename (if it exists) from the
    * nfs ro/rw list for the passed in export.
    *
    * Search for the nodename in the rw list delete (if exists).
    * Search for the nodename in the ro list, if not found add it.
    *
    */
   public void NFSRemoveRWAccessForNode(String nodename, String export)
   {
      int i,j,k,l,m;

      String exportsfile = this.tmpExportsFile;
      String exportsfileold = this.workExportsFile;

      String buf;

      StringBuffer sb   = new StringBuffer (4096);
      char buf2[]       = new char[4096];

      // Move the node from the rw list to the ro list of each
      // matching entry in the work exports file
      try {
         BufferedReader in = new BufferedReader(new FileReader(exportsfileold));

         PrintWriter out = new PrintWriter(new BufferedWriter(
                               new FileWriter(exportsfile, false)),
                          true);

         while ((buf = in.readLine()) != null) {
            sb.setLength(0);
            i = 0;

            // Pass comment and blank lines through unchanged
            String iter = buf.trim();

            if (iter.startsWith("#", 0) || (iter.length() == 0)) { 
               out.println(buf);
               continue;
            }

            sb.setLength(0);

            k = 0;

            // Find the volume
            l = buf.indexOf(volSeparator);

            if (l == -1) l = buf.length();
            buf.getChars(k, l, buf2, 0);
            sb.append(buf2, 0, l-k);

            String thisvol = sb.toString().trim();

            // Are we checking all exports or just this one
            boolean nameOk;

            if (export == null) {
               nameOk = true;
            } else {
               nameOk = export.equalsIgnoreCase(thisvol);
            }

            // if we aren't processing this one then skip and write out the buf as is
            if (nameOk == false) {
               out.println(buf);
               continue;
            }

            // If the node isn't already allowed to change this export
            // then skip to next line
            if (NFSCheckAccessList(this.remoteHost, buf) == false) {
               if (useDAFS){
                  out.println(buf);
                  continue;
               } else {
                  outpairs.set("info", "node " + remoteHost + " does not have permissions to complete this operation.");
                  status = ERR_DEFAULT;
                  in.close();
                  out.close();

                  return;
               }
            }

            boolean isdone;

            // Find if the node exists in the rw list
            if ((i = buf.indexOf(rwExportsTag)) != -1) {

               isdone = true;
               k = i;

               while (isdone == true) {
                  isdone = false;
                  l = buf.indexOf(nodename, k);   // the nodename, if found
                  try {
                     if (l != -1) {
                        m = l + nodename.length();
                        if ((m < buf.length())    && // not end of line
                            !(IsCharSpecial(buf.charAt(m)))) { // end of string
                           k = l+1;
                           l = -1;
                           isdone = true;
                        }
                     }
                  } catch (StringIndexOutOfBoundsException ee) {
                     // end of line is fine...
                  }
               }

               // Find nodename in the rw list or is it at the end
               // of the rw list
               j = buf.indexOf(itemSeparator, k);

               if (j == -1) {
                  j = buf.length(); // not found, we are at end of line
               }
            } else {
               l = -1;
               j = 0;
            }

            // At this point if the host was found in the rw list then
            // its position on the line will be between l and j.

            if ((l != -1) && (l <= j) ){ // match

               sb.setLength(0);

               int     offset          = 0;
               boolean removeItemSep   = false;

               // Copy start of line up to, but not including the node name
               k = 0;
               j = l;

               if (':' == buf.charAt(j-1)) {
                  j--;  // point back to include the preceding separator
                  offset = 1;
               } else if (j + nodename.length() < buf.length()) {

                  // See if the next char indicates we are at the end of the options
                  // if so drop the rw field as well.
                  char t = buf.charAt(j+nodename.length());

                  if (t == ':') {
                     offset = 1; // skip the following separator
                  } else if ((t == '#') || (t == '\t')    ||
                             (t == ',') || (t == ' ')) {
                     removeItemSep = true;
                     j = j - rwExportsTag.length();
                     offset = rwExportsTag.length(); // rw field
                  }
               } else {
                  removeItemSep = true;
                  j = j - rwExportsTag.length();
                  offset = rwExportsTag.length(); // rw field
               }

               buf.getChars(k, j, buf2, 0);
               sb.append(buf2, 0, j-k);

               // Copy from end of nodename to end of line
               k = j + nodename.length() + offset;

               int len = buf.length();

               // skip the itemSeparator if necessary
               if ((removeItemSep == true) &&  // indicates a rw of a single node (no list)
                   (k < len) && (buf.charAt(k) == ','))
                  k++;

               if (k < len) {
                  buf.getChars(k, len, buf2, 0);
                  sb.append(buf2, 0, len-k);
               }

               // See if we have a ro entry we can plug the node into
               // If so plug it in otherwise add a new one to the end
               int pos = sb.toString().indexOf(roExportsTag);

               if (pos == -1) {
                  // Find where to insert the new ro entry

                  // Find the location right before the comment
                  int compos = sb.toString().indexOf("#");

                  if (compos == -1) {
                     compos = sb.length(); // no comment
                  } else {
                     // Include the spaces before the comment
                     while ((compos != -1) && (IsCharSpecial(sb.charAt(compos-1)))) {
                         compos--;
                     }
                  }

                  // Insert the new entry at this location, we need to add in a
                  // new comma unless it directly follows the options separator
                  if (sb.charAt(compos-1) != '-') {
                     sb.insert(compos, itemSeparator);
                     compos += itemSeparator.length();
                  }
                  sb.insert(compos, roExportsTag);        // label it

                  sb.insert(compos+roExportsTag.length(), nodename);    // followed by the node
               } else {
                  // insert the node right after the ro= followed by the listSeparator (:)
                  sb.insert(pos+roExportsTag.length(),nodename + listSeparator);
               }
               out.println(sb.toString());
            } else {
               // Either the exports entry doesn't contain the nodename
               // or it does in its ro list, if the latter then we are
               // done.  If the former then we have bigger problems on our
               // hands or we aren't allowed to change the list for this host
               // so skip to the next line
               if (NFSCheckAccessList(nodename, buf) == true) {
                  out.println(buf);
                  continue;
               }

               if (useDAFS) {
                  out.println(buf);
                  continue;
               } else {
                  outpairs.set("info", "node "+nodename+" not in access/ro list, please add to access/ro list or try a different node name.");
                  status = ERR_DEFAULT;
                  in.close();
                  out.close();

                  return;
               }
            }
         }

         in.close();
         out.close();

      } catch (FileNotFoundException ee) {
         status=ERR_FILE_NOT_FOUND;
         outpairs.set("exception", ee.getMessage());
         return;
      } catch (IOException ee) {
         status=ERR_IO_ERROR;
         outpairs.set("exception", ee.getMessage());
         return;
      } catch (Exception ee) {
         status=ERR_DEFAULT;
         outpairs.set("exception", ee.getMessage());
         return;
      }

      File fOld = new File (exportsfileold);
      File f = new File (exportsfile);

      f.renameTo(fOld);

      return;
   }


   /**
    * Find the end of the line or the comment character
    * we aren't interested in the comment so move back
    * past spaces and tabs to the entry we are interested in.
    *
    */
   public int FindEndOfLine(String buf, int j, int l)
   {
      j = buf.indexOf("#", j);
      if (j == -1) {
         j = buf.length(); // not found, we are at end of line
      } else {
         // Now move back across any spaces/tabs
         while ((j != -1) && ((buf.charAt(j-1)=='\t') || (buf.charAt(j-1)==' ')))
            j--;
      }

      return j;
   }


   /**
    * Find if the passed in char is a delimiter
    *
    */
   public boolean IsCharSpecial(char c)
   {
      // Check on itemSeparator (,), hostSeparator(:), # , =, tabs, spaces, ...
      if ((c == ',') || (c == ':') || (c == '#') ||
          (c == '=') || (c == '\t') || (c == ' '))
         return true;
      else
         return false;
   }


   /**
    * Check if an node is allowed to perform an admin
    * operation (rw) for the passed in export.
    *
    * A positive result is remembered in remoteAdminOk
    * for the rest of the request.
    *
    */
   public boolean NFSCheckAdmin(String remoteHost, String buf)
   {
      int j, l, s;

      if (this.remoteAdminOk) {
         return true;
      }

      s = buf.indexOf(rwExportsTag);
      s += rwExportsTag.length();

      // from s find the occurrence of name
      l = -1;
      j = LocateString(buf, s, remoteHost);
      if (j != -1)
         l = j + remoteHost.length();

      // Make sure we are between the proper rw= and end of the access list
      j = buf.indexOf(itemSeparator, l);

      if (j == -1) {
         j = buf.length(); // not found, we are at end of line
      }

      if ((l != -1) && (l <= j)) {
         this.remoteAdminOk = true;
         return true;
      }

      return false;
   }


   /**
    * Check if a node is listed in the access list in the
    * past in export.  Basically any write privileges but
    * still under our control.
    *
    * Return true if the node is listed in the access, rw
    * or ro lists.
    *
    * Make sure to not return true if matching on portions
    * of a hostname.
    *
    * Note: check done must be an exact match so if server
    *       adds .domainname onto node name and it isn't
    *       supplied by the user then we can potentially
    *       not match properly.
    *
    */
   public boolean NFSCheckAccessList(String node, String buf)
   {
      int i, j, l, s, t;

      for (j=0; j < 3; j++) {

         if (j == 0) { // ro list
            i = buf.indexOf(roExportsTag);
            s = roExportsTag.length();
         } else if (j == 1) { // rw list
            i = buf.indexOf(rwExportsTag);
            s = rwExportsTag.length();
         } else {
            i = buf.indexOf(accessExportsTag); // access list
            s = accessExportsTag.length();
         }

         if (i != -1) {
            s += i;

            // from s find the occurrence of name
            l = -1;
            t = LocateString(buf, s, node);
            if (t != -1)
               l = t + node.length();

            // Make sure we are between the proper rw= and end of the access list
            t = buf.indexOf(itemSeparator, l);

            if (t == -1) {
               t = buf.length(); // not found, we are at end of line
            }

            if ((l != -1) && (l <= t)) {
               return true;
            }
         }
      }

      return false;
   }


   /**
    * Add the specified hostname/nodename to the
    * dafsd write list/access.
    *
    * If writes are currently denied or disabled then reset the
    * write list to this node; otherwise add the node to the
    * dafs write list.
    *
    */
   public void DAFSAddRWAccessForNode(String nodename, String export)
   {
      String buf;
      String cmd;

      if (export == null) {

         buf = ONTAP.systemGrab("dafs access get", 4, cred);

         // Are all writes currently disabled, if so reset the write to the
         // hostname passed in, otherwise add this hostname to the write
         // access list
         if ((buf.indexOf("deny")      != -1) ||
             (buf.indexOf("<disabled>") != -1)) {

             // Reset the write to just the hostname passed in
             cmd = "dafs access set -h " + Utilities.quotize(nodename);

         } else {

            // Add the write access from the hostname passed in
            cmd = "dafs access add -h " + Utilities.quotize(nodename);
         }

      } else {

         cmd = "dafs access get -p " + Utilities.quotize(export);
         buf = ONTAP.systemGrab(cmd, 4, cred);

         if ((buf.indexOf("deny")      != -1) ||
             (buf.indexOf("<disabled>") != -1)) {

             // Reset the write to just the hostname passed in
             cmd = "dafs access set -p " + Utilities.quotize(export) + " -h " + Utilities.quotize(nodename);
         } else {

            // Add the write access from the hostname passed in
            cmd = "dafs access add -p " + Utilities.quotize(export) + " -h " + Utilities.quotize(nodename);
         }
      }

      buf = ONTAP.systemGrab(cmd, 4, cred);

      return;
   }


   /**
    * Add the specified hostname/nodename (if it doesn't exist) to the
    * nfs ro/rw list for the passed in export.
    *
    * Looks for the nodename in the rw list; if not found then add it;
    * then search for the nodename in the ro list, if found delete the
    * entry.
    *
    */
   public void NFSAddRWAccessForNode(String nodename, String export)
   {
      StringBuffer sb    = new StringBuffer (4096);
      StringBuffer vol   = new StringBuffer (4096);
      int          i     = 0;

      String exportsfile = this.tmpExportsFile;
      String exportsfileold = this.workExportsFile;

      String buf;

      char buf2[]  = new char[4096];
      char buf3[]  = new char[4096];

      // Add node to the rw list of each matching entry in the work
      // exports file that doesn't already have it
      try {
         BufferedReader in = new BufferedReader(new FileReader(exportsfileold));

         PrintWriter out = new PrintWriter(new BufferedWriter(
                               new FileWriter(exportsfile, false)),
                          true);

         while ((buf = in.readLine()) != null) {
            sb.setLength(0);
            vol.setLength(0);

            // Pass comment and blank lines through unchanged
            String iter = buf.trim();

            if (iter.startsWith("#", 0) || (iter.length() == 0)) {
               out.println(buf) ;
               continue;
            }

            i = 0;
            int k = 0;

            // Find the volume
            int l = buf.indexOf(volSeparator);

            if (l == -1) l = buf.length();
            buf.getChars(k, l, buf2, 0);
            vol.append(buf2, 0, l-k);

            String thisvol = vol.toString().trim();

            boolean nameOk;

            if (export == null) {
               nameOk = true;
            } else {
               nameOk = export.equalsIgnoreCase(thisvol);
            }

            if (nameOk == true) {

               // See if the nodename already has rw access
               int m, n, o;
               if ((m = buf.indexOf(rwExportsTag)) == -1) {
                  l = -1;
                  n = 0;
               } else {

                  l = LocateString(buf, m+3, nodename);

                  if (l != -1)
                     l += nodename.length();

                  // Make sure we are between the proper rw= and end of the access list
                  n = buf.indexOf(itemSeparator, l);

                  if (n == -1) {
                     n = buf.length(); // not found, we are at end of line
                  }
               }

               if ((l != -1) && (l <= n)) {
                  out.println(buf);
                  continue;
               } else {
                  // Make sure the requesting host can do an admin operation
                  if (NFSCheckAccessList(this.remoteHost, buf) == false) {
                     if (useDAFS) {
                        out.println(buf);
                        continue;
                     } else {
                        outpairs.set("info", "node " + remoteHost + " does not have permissions to complete this operation.");
                        status = ERR_DEFAULT;
                        in.close();
                        out.close();

                        return;
                     }
                  }

                  // The node must already be listed in the ro, rw or access list
                  if (NFSCheckAccessList(nodename, buf) == false){
                     if (useDAFS) {
                        out.println(buf);
                        continue;
                     } else {
                        outpairs.set("info", "node "+ nodename + " not in access/ro list, please add to access/ro list or try a different node name.");
                        status = ERR_DEFAULT;
                        in.close();
                        out.close();

                        return;
                     }
                  }

                  sb.append(buf);

                  // If the entry doesn't already have a rw section add it
                  // in after the options separator (-)
                  if (m == -1) {
                     String sz = sb.toString();

                     // If we don't have an options separator then construct one

                     if ((l = buf.indexOf(volSeparator)) == -1) {
                        sb.append(" ");
                        sb.append(volSeparator);
                        sz = sb.toString();
                        l = sz.indexOf(volSeparator);
                     }

                     if (l == sz.length()) {
                        sb.append(rwExportsTag);
                        sb.append(nodename);
                     } else {
                        sb.insert(l+1,rwExportsTag);
                        m = l + rwExportsTag.length();
                        sb.insert(m+1, nodename);
                        sz = sb.toString();

                        // If other options (anon, access, root) follow the
                        // new rw entry then separate it from them.
                        if ((sz.indexOf(anonExportsTag, m)    != -1) ||
                            (sz.indexOf(accessExportsTag, m)  != -1) ||
                            (sz.indexOf(rootExportsTag, m)    != -1)) {
                            sb.insert(m+nodename.length()+1, itemSeparator);
                        }
                     }

                  } else {
                        String ssb = sb.toString();

                        k = m + rwExportsTag.length();
                        if (sb.length() <= k) {
                           // the line currently ends with rw= so just add the node
                           sb.append(nodename);
                        } else if (sb.charAt(k) == ',') {
                           // add the node in right after the rw=
                           sb.insert(k, nodename);
                        } else {
                           // add the node in right after the rw=, but add a hostSeparator (:)
                           sb.insert(k, nodename);
                           sb.insert(k+nodename.length(), listSeparator);
                        }
                  }

                  // Now that the node has been added as rw lets see if it was in the
                  // ro list, if so remove it
                  String sba = sb.toString();
                  int    pos = sba.indexOf(roExportsTag);

                  if (pos != -1) {
                     // Remove from the access
                     l = LocateString(sba, pos, nodename);
                     if (l != -1) {
                        o = l + nodename.length();
                        if (sba.charAt(l-1) == ':') {
                           l = l - 1; // include the preceding ':' separator
                        } else if ((o<sba.length()) && (sba.charAt(o) == ':')) {
                           o = o+1; // include the following ':' separator
                        }
                        sb.setLength(0);
                        sba.getChars(0, l, buf3, 0);
                        sb.append(buf3, 0, l);

                        sba.getChars(o, sba.length(), buf3, 0);
                        sb.append(buf3, 0, sba.length()-o);
                     }
                     String sbb = sb.toString();

                     pos = sbb.indexOf(roExportsTag);

                     // Drop the ro= option if its list is now empty
                     if ((pos+roExportsTag.length() == sbb.length()) ||
                         (IsCharSpecial(sbb.charAt(pos+roExportsTag.length())))){
                        o = pos + roExportsTag.length();
                        if ((o < sbb.length()) && (sbb.charAt(o) == ','))
                           o = o + 1; // include the following ',' separator
                        else if (sbb.charAt(pos-1) == ',')
                           pos = pos - 1; // back up to include the preceding ',' separator
                        sb.setLength(0);
                        sbb.getChars(0, pos, buf3, 0);
                        sb.append(buf3, 0, pos);

                        if (o < sbb.length()) {
                           sbb.getChars(o, sbb.length(), buf3, 0);
                           sb.append(buf3, 0, sbb.length()-o);
                        }
                     }
                  }
                  out.println(sb.toString());
               }
            } else {
               out.println(buf);
            }

         } // While
         in.close();
         out.close();

      } catch (FileNotFoundException ee) {
         status = ERR_FILE_NOT_FOUND;
         outpairs.set("exception", ee.getMessage());
         return;
      } catch (IOException ee) {
         status = ERR_IO_ERROR;
         outpairs.set("exception", ee.getMessage());
         return;
      } catch (Exception ee) {
         status = ERR_DEFAULT;
         outpairs.set("exception", ee.getMessage());
         return;
      }

      File fOld = new File (exportsfileold);
      File f = new File (exportsfile);

      f.renameTo(fOld);
      return;
   }


   /**
    * Add the specified hostname/nodename (if it doesn't exist) to the
    * nfs access, ro/rw list for the passed in export AND to the
    * dafsd write list/access.
    *
    */
   public void AddRWAccessForNode(String nodename, String export)
   {
      NFSAddRWAccessForNode(nodename, export);

      if (useDAFS) {
         DAFSAddRWAccessForNode(nodename, export);
      }
   }


   /**
    * Delete the specified hostname/nodename (if it exists) to the
    * nfs access, ro/rw list for the passed in export AND to the
    * dafsd write list/access.
    *
    */
   public void RemoveRWAccessForNode(String nodename, String export)
   {
      NFSRemoveRWAccessForNode(nodename, export);

      if (useDAFS) {
         DAFSRemoveRWAccessForNode(nodename, export);
      }
   }


   /**
    * Create/Backup the exports file
    *
    */
   private void NFSBackupExportsFile() throws IOException
   {
      String exportsfile = this.exportsFile;
      String exportsfileold = this.workExportsFile;
      String buf;

      String nam1 = "# The exports list on this filer has been modified by fencing operations";
      String nam2 = "# on behalf of a clustered application such as Oracle Parallel Server.";
      String nam3 = "# Any changes to the exports list must be coordinated with the";
      String nam4 = "# application.  To ensure correct application behavior, refer to the";
      String nam5 = "# fencing-related documentation for use of the clustered application";
      String nam6 = "# on a filer prior to changing this file.";

           // copy from exportsfile to exportsfileold
           // make sure that nam1-nam6 are not repeated in exportsfileold
             BufferedReader in = new BufferedReader(new FileReader(exportsfile));

              PrintWriter out = new PrintWriter(new BufferedWriter(
                                  new FileWriter(exportsfileold, false)),
                                true);

             out.println(nam1);
             out.println(nam2);
             out.println(nam3);
             out.println(nam4);
             out.println(nam5);
             out.println(nam6);

             while ((buf = in.readLine()) != null) {
                if (buf.equals(nam1) ||
                    buf.equals(nam2) ||
                    buf.equals(nam3) ||
                    buf.equals(nam4) ||
                    buf.equals(nam5) ||
                    buf.equals(nam6)){
                   continue;
                }
                out.println(buf);
             }

        in.close();
        out.close();
   }


   /**
    * Clear the write list/access for dafsd.
    *
    */
   public void DAFSClearRWAccess(String export)
   {
      String cmd;
      String buf;

      if (export == null) {
         cmd = "dafs access set -h ''";
      } else {
         cmd = "dafs access set -p " + Utilities.quotize(export) + " -h ''";
      }

      buf = ONTAP.systemGrab(cmd, 4, cred);
      return;
   }


   /**
    * Remove the RW list for nfs.
    *
    */
   public void NFSClearRWAccess(String export)
   {
      int i, k, l;

      String exportsfile = this.tmpExportsFile;
      String exportsfileold = this.workExportsFile;
      String buf;

      StringBuffer sb = new StringBuffer (4096);
      StringBuffer vol = new StringBuffer (4096);
      StringBuffer sbro = new StringBuffer (4096);
      char buf2[]  = new char[4096];

           // Remove write access from one or all entries in /etc/exports:
           try {
             BufferedReader in = new BufferedReader(new FileReader(exportsfileold));
             PrintWriter out = new PrintWriter(new BufferedWriter(
                                   new FileWriter(exportsfile, false)),
                                true);
             while ((buf = in.readLine()) != null) {
                sb.setLength(0);

                // If there isn't a rw then write the line out as is
                if ((i = buf.indexOf(rwExportsTag)) == -1) {
                   out.println(buf);
                   continue;
                }

                vol.setLength(0);

                k=0;

                l = buf.indexOf(volSeparator);

                if (l == -1) l = buf.length();
                buf.getChars(k, l, buf2, 0);
                vol.append(buf2, 0, l-k);

                String thisvol = vol.toString().trim();

                boolean nameOk;

                if (export == null) {
                     nameOk = true;
                } else {
                   nameOk = export.equalsIgnoreCase(thisvol);
                }

                // Make sure the requesting host can do an admin operation
                if ((nameOk == true) && (NFSCheckAccessList(this.remoteHost, buf) == false)) {
                     outpairs.set("info", "node "+remoteHost+" does not have permissions to complete this operation.");
                     status = ERR_DEFAULT;
                     in.close();
                     out.close();
                     return;
                }

                if (nameOk == true) {
                   // Start writing from the beginning of the line
                   sb.setLength(0);

                   buf.getChars(0, l, buf2, 0);
                   sb.append(buf2, 0, l);
                   sb.append(volSeparator);

                   // Move to first char after the options separator
                   l=l+1;

                   // Find the end of the line
                   k = buf.indexOf("#",l);
                   if (k == -1) {
                      k = buf.length(); // not found, we are at end of line
                   } else {

                      // Now move back across any spaces/tabs
                      while ((k != -1) && ((buf.charAt(k-1)=='\t') || (buf.charAt(k-1)==' ')))
                         k--;
                   }

                   // Break up the line by comma
                   StringTokenizer st2 = new StringTokenizer(buf.substring(l,k),itemSeparator);

                   boolean first = true;
                   int z;

                   sbro.setLength(0);

                   while (st2.hasMoreTokens()) {
                      String anex = st2.nextToken();

                      if (anex.startsWith(rwExportsTag)) {
                         if (sbro.length() > 0) sbro.append(listSeparator);
                         sbro.append(anex.substring(rwExportsTag.length(), anex.length()));
                      } else if (anex.startsWith(roExportsTag)) {
                         if (sbro.length() > 0) sbro.append(listSeparator);
                         sbro.append(anex.substring(roExportsTag.length(), anex.length()));
                      } else if (anex.equals(roTag)) {
                         // ignore this item
                      } else {
                         if (!first){
                            sb.append(itemSeparator);
                         }
                         sb.append(anex);
                         first=false;
                      }
                   }

                   if (sbro.length() != 0) {
                     if (!first) {
                          sb.append(itemSeparator);
                     }
                     first=false;
                     sb.append(roExportsTag);
                     sb.append(sbro.toString());
                   } else {
                     if (!first){
                          sb.append(itemSeparator);
                     }
                     first=false;
                     sb.append(roTag);
                   }

                   // Move to the first of the set of white space before the comment and then
                   // add that part of the line to our newly updated option set
                   z = buf.indexOf("#", i);
                 while ((z != -1) && ((buf.charAt(z-1)=='\t') || (buf.charAt(z-1)==' ')))
                      z--;

                   if (z != -1){
                         k = buf.length();
                         buf.getChars(z, k, buf2, 0);
                         if (k <= z) {
                            out.println(sb.toString());
                            continue;
                         }
                         sb.append(buf2, 0, k-z);
                   }

                   out.println(sb.toString());
                } else {
                    out.println(buf);
                }
             }
             in.close();
             out.close();

           } catch (FileNotFoundException ee) {
                   status = ERR_FILE_NOT_FOUND;
                   outpairs.set("exception", ee.getMessage());
                   return;
           } catch (IOException ee) {
                   status = ERR_IO_ERROR;
                   outpairs.set("exception", ee.getMessage());
                   return;
           } catch (Exception ee) {
                   status = ERR_DEFAULT;
                   outpairs.set("exception", ee.getMessage());
                   return;
           }

           File fOld = new File (exportsfileold);
           File f = new File (exportsfile);

           f.renameTo(fOld);
       return;
  }


  /**
   * Clear any writes on the specified volume.
   *
   */
  public void ClearRWAccess(String export)
   {
      NFSClearRWAccess(export);

      if (useDAFS) {
         DAFSClearRWAccess(export);
      }
   }


   /**
    * Get the write access list for the specified volume,
    * or all entries if none are passed in
    *
    * store it in the hashtable.
    *
    */
   public void DAFSGetRWAccess(String export, Hashtable ht)
   {
      String cmd;

      if (export == null) {
         cmd = "dafs access get ";
      } else {
         cmd = "dafs access get -p " + Utilities.quotize(export);
      }

      String buf = ONTAP.systemGrab(cmd, 4, cred);

      // Nothing to do if the name doesn't map to a dafs export
      if (buf.indexOf(dafsErrString1) != -1) {
         return;
      }

      try {
         BufferedReader in = new BufferedReader(new StringReader(buf));

         while ((buf = in.readLine()) != null) {
            StringTokenizer st = new StringTokenizer(buf,"\t");

            // There should be 3 tokens (target  type  access)
            if (st.countTokens() != 3) {
               continue;
            }

            String target = st.nextToken();
            String type   = st.nextToken();
            String access = st.nextToken();

            // Only interested in Access for this function
            if (type.equals("ACCESS") == false) {
               continue;
            }

            if (access.equals("<disabled>") == true) {
               continue;
            }

            String path = null;

            // If no /vol export was passed in then the target is a 
            // known mapping to the vol, so get the vol mapping to
            // a string 
            if (export != null) {
               path = export;
            } else if ((path = DAFSExportToPath(target)) == null) {
               continue;
            }

            String sz;

            // Now create path entry in hashtable if it doesn't already
            // exist, otherwise merge into its list
          if (ht.containsKey(path)) {
               sz = MergeValues((String)ht.get(path), access, ":");
               ht.remove(path);
            } else {
               sz = access;
            }

            ht.put(path, sz);
         }
         in.close();

      } catch (Exception ee) {
         outpairs.set("exception", ee.getMessage());
         return;
      }
   }


   /**
    * Read the /etc/exports file and find the rw=<host>
    * for the specified volume
    * or all entries if none are passed in and store
    * it in the hashtable.
    *
    */
   public void NFSGetRWAccess(String export, Hashtable ht)
   {
      String exportsfile = this.exportsFile;
      String buf;

      char buf2[] = new char[4096];

      StringBuffer sb = new StringBuffer (4096);
      StringBuffer vol = new StringBuffer (4096);
      boolean noquit = true;

      try {
         BufferedReader in = new BufferedReader (new FileReader(exportsfile));

         while (noquit && (buf = in.readLine()) != null) {
            vol.setLength(0);
            sb.setLength(0);
            int k = 0;

            int l = buf.indexOf(volSeparator);

            if (l == -1) l = buf.length();
            buf.getChars(k, l, buf2, 0);
            vol.append(buf2, 0, l-k);

            String thisvol = vol.toString().trim();

            boolean nameOk;

            // Stop reading after the requested export has been found
            if (export == null) {
               nameOk = true;
            } else {
               nameOk = export.equalsIgnoreCase(thisvol);
               if (nameOk) {
                  noquit = false;
               }
            }

            if (nameOk == true) {
               if ((l = buf.indexOf(rwExportsTag)) != -1){
                  l += rwExportsTag.length();
                  k = buf.indexOf(itemSeparator,l);

                  // if no other options then we are at the end of the line
                  if (k == -1)
                     k = FindEndOfLine(buf, l, k);

                  buf.getChars(l, k, buf2, 0);
                  sb.append(buf2, 0, k-l);
               }
            } else {
               continue;
            }

            String thehost = buf.trim();

            // Skip all comment lines
            if (thehost.startsWith("#", 0) || (thehost.length() == 0))
                       continue;

            String sz;

            // Now create path entry in hashtable if it doesn't already
            // exist, otherwise merge into its list
            if (ht.containsKey(thisvol)) {
               sz = MergeValues((String)ht.get(thisvol), sb.toString(), ":");
               ht.remove(thisvol);
            } else {
               sz = sb.toString();
            }

            ht.put(thisvol, sz);
         }
         in.close();

      } catch (FileNotFoundException ee) {
         status = ERR_FILE_NOT_FOUND;
         outpairs.set("exception", ee.getMessage());
         return;
      } catch (IOException ee) {
         status = ERR_IO_ERROR;
         outpairs.set("exception", ee.getMessage());
         return;
      } catch (Exception ee) {
         status = ERR_DEFAULT;
         outpairs.set("exception", ee.getMessage());
         return;
      }
  }



  /**
    * Wait for nfs to drain IO
    *
    * Enter a loop waiting for the queue to drain
    * if TIMEOUT reached then report it to the caller
    *
    * Next if DAFSD is running then drain this queue
    *
    */
   public boolean WaitForQueuesToDrain()
   {
      String buf;
      int j = -1;
      long k = 0;
      String searchstring = "active=0";

      Date d      = new Date();
      long start  = d.getTime();

      while ((j == -1) && (TIMEOUT > k)) {

         // get the queue stats
         buf = ONTAP.systemGrab("nfsstat -d", 4, this.cred);

         // see if all IO is drained
         j   = buf.indexOf(searchstring);
         d   = new Date();
         k   = d.getTime() - start;
      }

      // If we got a timeout then report it to the caller
      if (j == -1) {
         return false;
      }

      if (useDAFS) {

         buf = ONTAP.systemGrab("dafs drain", 4, this.cred);

         if (buf.indexOf("drain completed") == -1) {
            return false;
         }
      }

      return true;
   }


   /**
    * set up the write set.
    *
    * these hosts will have write access to the specified
    * file system.
    *
    * Reset Access
    * Granted access for all nodes passed in for this volume
    *
    */
   private int SetupWriteSet(String[] ex, String[] nodes) {
      boolean entireFile = false;

      // Clear writable exports on specified list of exports
      if (ex != null) {
         String dirs = (String)Array.get(ex,0);
         StringTokenizer st = new StringTokenizer(dirs,",");
         try {
            while (st.hasMoreTokens()) {
               String iter = st.nextToken();
               ClearRWAccess(iter);
               if (this.status != SUCCESS){
                  return status;
               }
            }
         } catch (NoSuchElementException nsee) {
         }
     } else {
        entireFile = true;
        ClearRWAccess(null);

        if (this.status != SUCCESS){
           return status;
        }
     }

     // Set write access for all hosts to this volume, if one was passed in
     // otherwise to all exports listed in the exports file
     if (nodes != null) {
        String allnodes = (String)Array.get(nodes,0);
        StringTokenizer st2 = new StringTokenizer(allnodes,",");
        try {
           while (st2.hasMoreTokens()) {
          String theNode = st2.nextToken();

              if (entireFile) {
                 AddRWAccessForNode(theNode, null);
              } else {
                 StringTokenizer st3 = new StringTokenizer((String)Array.get(ex,0),",");

                 while (st3.hasMoreTokens()) {
              String thedir  = st3.nextToken();
                    AddRWAccessForNode(theNode, thedir);
             }
          }
           }
        } catch (NoSuchElementException nsee) {
        }
     }

     return status;
  }


   /**
    * set up the allow set
    *
    * these hosts will have write access to the file.  This is additive
    * to any currently granted nodes writes.
    *
    * Granted access for all nodes passed in for this volume
    *
    */
   private int SetupAllow(String[] ex, String[] nodes)
                             throws IOException {
      boolean entireFile = false;

      // No exports given, so apply to all entries
      if (ex == null){
         entireFile = true;
      }

      // Set  write access for all hosts to this volume, if one was passed in
      // otherwise to all directories listed in the exports file
      if (nodes != null) {
         String allnodes = (String)Array.get(nodes,0);
         StringTokenizer st2 = new StringTokenizer(allnodes,",");
         try {
            while (st2.hasMoreTokens()) {
    String theNode = st2.nextToken();
              if (entireFile) {
                   AddRWAccessForNode(theNode, null);
              } else {
               StringTokenizer st3 = new StringTokenizer((String)Array.get(ex,0),",");

           while (st3.hasMoreTokens()) {
             String thedir  = st3.nextToken();
                 AddRWAccessForNode(theNode, thedir);
             }
       }

            }
         } catch (NoSuchElementException nsee) {
         }
      }

      if (nodes == null) {
         this.statusStr = "2";
         outpairs.set("status", this.statusStr);
         outpairs.set("message","ERROR: Invalid parameter(s).");

         return ERR_INVALID_PARAM;
      }

      return this.status;
   }

   /**
    * set up the deny set
    *
    * these hosts lose write access on the given exports,
    * or on all exports if none are passed in.
    *
    */
   private int SetupDeny(String[] ex, String[] nodes)
                             throws IOException {
      boolean entireFile = false;

      if (nodes == null) {
         this.statusStr = "2";
         outpairs.set("status", this.statusStr);
         outpairs.set("message","ERROR: Missing node parameter for deny");

         return ERR_INVALID_PARAM;
      }

      // No exports given, so apply to all entries
      if (ex == null){
         entireFile = true;
      }

      // remove node access(s) entry on a given export, if one was passed in
      // otherwise on all directories in the exports file
      if (nodes != null) {
         String allnodes = (String)Array.get(nodes,0);
         StringTokenizer st2 = new StringTokenizer(allnodes,",");
         try {
            while (st2.hasMoreTokens()) {
               String theNode = st2.nextToken();
               if (entireFile == true) {
                  RemoveRWAccessForNode(theNode, null);
               } else {
                  StringTokenizer st3 = new StringTokenizer((String)Array.get(ex,0),",");
                  while (st3.hasMoreTokens()) {
                     String thedir  = st3.nextToken();
                     RemoveRWAccessForNode(theNode, thedir);
                  }
            }
            }
         } catch (NoSuchElementException nsee) {
         }
      }

      return this.status;
   }


   /**
    * Get a list of the write access list(s) on the specified
    * export, or for all exports if none are passed in.
    * Results are returned in an hash array that contains
    * the exports and their write access lists
    *
    */
   private int SetupWriteGet(String [] ex, String[] nodes) {
      // Get the fence list(s)
      Hashtable ht = new Hashtable();

      if (ex != null) {
         String dirs = (String)Array.get(ex,0);
         StringTokenizer st = new StringTokenizer(dirs,",");
         try {
            while (st.hasMoreTokens()) {
               String iter = st.nextToken();

               NFSGetRWAccess(iter, ht);

               if (useDAFS) {
                  DAFSGetRWAccess(iter, ht);
               }
            }
         } catch (NoSuchElementException nsee) {
         }
      } else {
          NFSGetRWAccess(null, ht);
          if (useDAFS){
             DAFSGetRWAccess(null, ht);
          }
      }

      String key="";
      String val="";
      String dir="";
      int    k=1;

      // Spit out the results
      Enumeration e = ht.keys();

      while (e.hasMoreElements()) {
         key = (String)e.nextElement();
         dir = new String("dir");
         dir = dir + Integer.toString(k++);
         val = key + " - " + (String)ht.get(key);
         outpairs.set(dir, val);
      }
      ht = null;

      return this.status;
  }


   private int DoFlush() throws IOException{

      boolean done = false;
      int ntries = 0;
      String cmd;
      String directives="";

      // Get get our export list up to date
      cmd = "exportfs -a";

      String buf = ONTAP.systemGrab(cmd, 4, this.cred);

         if (buf.length() != 0) {
           statusStr = "4";
           outpairs.set("status", statusStr);
           outpairs.set("message","ERROR: failed to reset NFS permissions.");
           outpairs.set("info", "Please retry your command.");
           outpairs.set("cmdOutput", buf);
           return ERR_DEFAULT;
      }

      // Now turn off nfs for host and partner and drain the queues
      while (!done && (ntries < 5)) {
         ntries++;

         // turn off nfs for host
         cmd = "nfs off";
         buf = ONTAP.systemGrab(cmd, 4, this.cred);

         if (buf.indexOf(nfsOffOutput) == -1) {
            statusStr = "4";
            outpairs.set("status", statusStr);
            outpairs.set("message","ERROR: failed to stop NFS traffic.");
            outpairs.set("info", "Please retry your command.");
            outpairs.set("cmdOutput", buf);
            return ERR_DEFAULT;
         }

         cmd = "partner priv set -q advanced; partner nfs off";
         directives = ONTAP.systemGrab(cmd, this.cred);

         if (WaitForQueuesToDrain() == true) {
            done = true;
         }
      }

      if (!done) {
         statusStr = "4";
         outpairs.set("status", statusStr);
         outpairs.set("message","ERROR: NFS queue drain got a timeout.");
         outpairs.set("info", "Please retry your command.");

         // restart host nfs traffic
         cmd = "nfs on";
         buf = ONTAP.systemGrab(cmd, 4, this.cred);

         // restart partner nfs traffic if the partner nfs was turned off
         if (directives.indexOf(nfsOffOutput) != -1) {
            cmd = "partner priv set -q advanced; partner nfs on";
            buf = ONTAP.systemGrab(cmd, this.cred);
         }

         return ERR_DEFAULT;
      }

      // restart partner nfs traffic if the partner nfs was turned off
      if (directives.indexOf(nfsOffOutput) != -1) {
         cmd = "partner priv set -q advanced; partner nfs on";
         buf = ONTAP.systemGrab(cmd, this.cred);

         if (buf.indexOf(nfsOnOutput) == -1) {

            statusStr = "4";
            outpairs.set("status", statusStr);
            outpairs.set("message","ERROR: failed to start partner NFS traffic.");
            outpairs.set("info", "Please retry your command.");
            outpairs.set("cmdOutput", buf);

            // restart host nfs traffic
            cmd = "nfs on";
            buf = ONTAP.systemGrab(cmd, 4, this.cred);

            return ERR_DEFAULT;
         }
      }

      cmd = "cf status";
      buf = ONTAP.systemGrab(cmd, 4, this.cred);

      String takeoveronly = "taken over";

      if (buf.indexOf(takeoveronly) != -1) {
         cmd = "partner priv set -q advanced; partner partner nfs on";
         buf = ONTAP.systemGrab(cmd, this.cred);
      } else {
         cmd = "nfs on";
         buf = ONTAP.systemGrab(cmd, 4, this.cred);
      }

      if (buf.indexOf(nfsOnOutput) == -1) {

         statusStr = "4";
         outpairs.set("status", statusStr);
         outpairs.set("message","ERROR: failed to start NFS traffic.");
         outpairs.set("info", "Please retry your command.");
         outpairs.set("cmdOutput", buf);

         return ERR_DEFAULT;
      }

      return SUCCESS;
   }


   public synchronized void doGet(HttpServletRequest req, HttpServletResponse res)
   throws ServletException, IOException {

   String title = "Fence Servlet Output";
   boolean needToFlush = false;

   this.cred = new Credentials(req);

   // Get the dafsd status
   DAFS_init_is_enabled();

   outpairs = new Pairs();

   String command = req.getParameter("cmd");
   String[] nodes = req.getParameterValues("node");
   String[] ex = req.getParameterValues("dir");

   // Get the hostname of the person who made the cgi request
   this.remoteHost     = req.getRemoteHost();
   this.remoteAdminOk  = false;

   try {
      status          = SUCCESS;
      this.res        = res;

      if (command == null) {

         this.statusStr = "2";
         outpairs.set("status", this.statusStr);
         outpairs.set("message","ERROR: Invalid parameter(s).");

         print_api_output(this.res,outpairs);

         return;
      }

      // Log the command info to the console/syslog

      String cmdlog = "Command=" + command;
      if (ex != null)
         cmdlog += " dirs=" + (String)Array.get(ex,0);
      if (nodes != null)
         cmdlog += " nodes=" + (String)Array.get(nodes,0);

      ONTAP.syslog (6, cmdlog);

      // Copy the exports file to the work file, which is edited
      // during processing

      NFSBackupExportsFile();

      if ((command.equals("write_set")) || (command.equals("ws"))) {
         status  = SetupWriteSet(ex, nodes);
         needToFlush = true;
      } else if (command.equals("allow")) {
         status  =  SetupAllow(ex, nodes);
         needToFlush = true;
      } else if (command.equals("deny")) {
         status  =  SetupDeny(ex, nodes);
         needToFlush = true;
      } else if ((command.equals("write_get")) || (command.equals("wg"))) {
         status  =  SetupWriteGet(ex, nodes);
      } else {
         status = ERR_INVALID_CMD;
      }

      // Move the work file over the exports file
      if (status == SUCCESS) {
         File fOld = new File (this.exportsFile);
         File f = new File (this.workExportsFile);

         f.renameTo(fOld);
      }

      if ((status == SUCCESS) && (needToFlush == true)) {
         status = DoFlush();
      }

      if (status == SUCCESS) {
         this.statusStr = "0";
         outpairs.set("status", this.statusStr);
         outpairs.set("info", "Success.");
      } else if (status == ERR_INVALID_PARAM) {
         this.statusStr = "2";
         outpairs.set("status", this.statusStr);
         if (outpairs.get("message") == null)
            outpairs.set("message","ERROR: Invalid parameter(s).");
      } else if (status == ERR_INVALID_CMD) {
         this.statusStr = "5";
         outpairs.set("status", this.statusStr);
         outpairs.set("message","ERROR: Invalid command: " + command);
      } else if (status == ERR_FILE_NOT_FOUND) {
         this.statusStr = "4";
         outpairs.set("status", this.statusStr);
         outpairs.set("message","ERROR: Object Not Found.");
      } else if (status == ERR_IO_ERROR) {
         this.statusStr = "4";
         outpairs.set("status", this.statusStr);
         outpairs.set("message","ERROR: I/O Error.");
      } else {
         this.statusStr = "4";
         outpairs.set("status", this.statusStr);
         if (outpairs.get("message") == null)
            outpairs.set("message", "ERROR: command '"+command+"' did not succeed");
      }

   } catch (Exception e) {
       this.statusStr = "4";
       outpairs.set("status", this.statusStr);
       outpairs.set("message","ERROR: command "+command+" got an exception.");
       outpairs.set("exception", e.getMessage());
       print_api_output(this.res,outpairs);

       return;
   }

   print_api_output(this.res,outpairs);
 }


 public synchronized void doPost(HttpServletRequest req, HttpServletResponse res)
 throws ServletException, IOException {
   doGet(req,res);
 }
}
