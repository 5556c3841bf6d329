/*
 * Holds one hosts-file line, either parsed from text or built from an address, names and comment.
 * Comment-only lines leave ipAddress null and are returned verbatim. The setters change the public
 * fields and mark the entry stale, and getLine regenerates the text only then.
 */
package netapp.util;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * One line of /etc/hosts: an address, its host names and an
 * optional comment, or a whole comment line.
 */
class HostsEntry
{
	  private  String line;
	  public   String ipAddress;
	  public   Vector hostNames;
	  public   String comment;
	  /**
	   * True when a setter has changed fields since line was last generated.
	   */
	  private  boolean needsupdate;

	  public HostsEntry(String ip, String host, String alias, String c)
	  {
	    ipAddress = ip;
	    hostNames = new Vector();
	    hostNames.addElement(host);
	    if (null != alias)
	      hostNames.addElement(alias);
	    // Ensures any comment begins with '#' so it stays a comment in the file.
	    if ( c != null && ! c.startsWith("#"))
	    	c = "# " + c;
	    comment = c;
            lineUpdate();
	  }
          private void lineUpdate() {
	    line = ipAddress;
	    String sep = "\t";
	    for (int ii = 0; ii < hostNames.size(); ++ii)
	    {
	      // regenerate the line for the file.
	      line = line + sep + (String)hostNames.elementAt(ii);
	      sep = " ";
	    }
	    line = line + (null == comment ? "" : "\t" + comment);
            needsupdate = false;
          }
	  public HostsEntry(String ip, String host)
	  {
		  this(ip, host, null, null);
	  }
	  /**
	   * Keeps l as the text. ipAddress is null for comment and blank lines, and hostNames stays
	   * null when no name follows the address.
	   */
	  public HostsEntry(String l)
	  {
	    line = l;

	    // Initialize to indicate not in use.
	    ipAddress = null;
	    hostNames = null;
            
            if (line.startsWith("#"))
              return; // shortcut, line is comment

	    StringTokenizer tok = new StringTokenizer(line, " \t\n");

	    if (tok.hasMoreTokens())
	      ipAddress = tok.nextToken();
	    if (tok.hasMoreTokens())
	    {
	      hostNames = new Vector();
	      while (true)
	      {
		String nextTok = tok.nextToken();
		if (nextTok.startsWith("#"))
		{
                  // Gather up any remaining text as a comment.
		  if (tok.hasMoreTokens())
		    comment = nextTok + " " + tok.nextToken("");
                  else
		    comment = nextTok;
		  break;
		}
	        hostNames.addElement(nextTok);
		if (!(tok.hasMoreTokens()))
		  break;
	      }
	    }
	  }

	  public String toString()
	  {
	    if ( null == ipAddress )
	      return line;

	    // A readable form for display, not the file format written by getLine.
	    StringBuffer buf = new StringBuffer("Address ");
	    buf.append(ipAddress).append(" --> ");
	    if (null != hostNames)
	    {
	      for (int ii = 0; ii < hostNames.size(); ++ii)
	      {
		buf.append(" ").append((String)hostNames.elementAt(ii));
	      }
	    }
	    if (null != comment)
	      buf.append("\t").append(comment);
	    return buf.toString();
	  }

	  /**
	   * Compares case-insensitively and skips null entries.
	   */
	  public boolean hasName(String name)
	  {
	    for (int ii = 0; ii < hostNames.size(); ++ii)
	    {
              String aName = (String)hostNames.elementAt(ii);
	      if ( null != aName && aName.equalsIgnoreCase(name))
		return true;
	    }
	    return false;
	  }

	  /**
	   * Set a new alias name -- ignore if name is already present.
	   */
          public void setAlias(String newAlias)
          {
	    // Adds no duplicate by that case-insensitive test.
	    if ( null != newAlias && !hasName(newAlias))
	    {
	      hostNames.addElement(newAlias);
	      needsupdate = true;
	    }
          }

	  public void setComment(String newComment)
	  {
            if (null != newComment)
	    {
	      // ensure comment starts with "# " string.
	      if (!newComment.startsWith("#"))
		newComment = "# " + newComment;
	      comment = newComment;
	      needsupdate = true;
            }
	  }

	  public void setAddress(String newAddr)
	  {
            if (null != newAddr)
	    {
	      ipAddress = newAddr;
	      needsupdate = true;
	    }
	  }
          
          public String getLine()
	  {
	    // A parsed line is returned as read until a setter marks it stale.
	    if (needsupdate)
	      lineUpdate();
	    return line;
	  }

}
