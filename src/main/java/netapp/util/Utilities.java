package netapp.util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;
import java.util.Vector;

public final class Utilities {

   /**
    *  Constants for Argument "Quotization"
    */
   private final static int RSH_ARG_QUOTE_NONE   = 0;
   private final static int RSH_ARG_QUOTE_DOUBLE = 1;
   private final static int RSH_ARG_QUOTE_SINGLE = 2;

   /**
    * Private Empty Constructor
    */
   private Utilities() {
   }

    public static ApiStatus doCmdAndCheckReturn(String command, String match, Credentials cred)
    {
        String output = ONTAP.systemGrab(command, cred);

	// Empty or missing output counts as success "0". Otherwise the output must contain match or
	// the result is "4". An empty match is found in any output.
	if ( (output != null) && (!output.equals("")) )
	{
            if (output != null && output.indexOf(match) >= 0) return new ApiStatus("0", output);
            else return new ApiStatus("4", output);
        }
	else
	{
	    return new ApiStatus("0");
        }
    }

    public static ApiStatus doCmd(String cmd, Credentials cred)
    {
            String ret = ONTAP.systemGrab(cmd, cred);
            // Any output at all is treated as failure "4" and returned; only silence is success.
            if (ret != null && ret.length() > 0) return new ApiStatus("4", ret);

            return new ApiStatus("0");
    }
   /**
    * Returns true if the String is Null or Blank
    * @param s String to be checked
    */
   public final static boolean isNullOrBlank(String s) {
      // Whitespace-only strings are not blank.
      return (s == null) || (s.length() <= 0);
   }

   public final static boolean containsMultiByte(String s) {
       char c;
       boolean multi = false;

         if(Utilities.isNullOrBlank(s))
        {
           return false;
        }

       for(int i=0;i<s.length();i++)
       {
         c = s.charAt(i);

         // Any char above 255, outside Latin-1, makes the string count as multi-byte.
         if(c > 255)
         {
           multi=true;
           break;
         }
       }
     return multi;
  }
  /**
    * Parses the given list and returns a Vector containing the items.
    * This method is a simple convenience wrapper for StringTokenizer.
    *
    * @param list the list to parse (should be non-null)
    *
    * @param delimiters the character(s) between the items in the list
    *                   to separate elements by. Defaults to comma (,)
    *                   if not set.
    *
    * @return Vector of parsed Strings, guaranteed to be non-null
    */
   public final static Vector parseDelimitedList(String list, String delimiters) {
      Vector ret = new Vector();

      // A null or empty list gives an empty Vector.
      if ( (list != null) && (list.length() > 0) ) {

        if ( (delimiters == null) || (delimiters.length() <= 0)  ) {
          delimiters = ",";
        }

        // Each delimiter character splits on its own and empty tokens are skipped. Eg: a,,b gives
        // a and b.
        StringTokenizer st = new StringTokenizer(list, delimiters);
        while (st.hasMoreTokens()) {
          ret.addElement(st.nextToken());
        }
      }

      return ret;
   }

   /**
    * Returns a number that indicates if the String arg should have quotes
    * placed around it and, if so, what type. An arg containing a ", '$',
    * '`' or '\' is quoted with single quotes; an arg that is empty or
    * contains a ', whitespace, '#', '&', ';', '|', '<', '>', '(' or ')'
    * is quoted with double quotes.
    */
   private static int argNeedsQuoting(String arg) {
      boolean spaces = false;

      if ( (arg == null) || (arg.length() == 0)) {
         return RSH_ARG_QUOTE_DOUBLE;
      }
      for(int i = 0; i < arg.length(); i++) {
         // The first double quote, single quote, $, backquote or backslash decides the result.
         // Whitespace and the other shell characters only matter when none of these appear.
         switch(arg.charAt(i)) {
            case '"' :
            case '$' :
            case '`' :
            case '\\' :
               return RSH_ARG_QUOTE_SINGLE;
            case '\'' :
               return RSH_ARG_QUOTE_DOUBLE;

            case ' ' :
            case '\t' :
            case '\n' :
            case '|' :
            case '<' :
            case '>' :
            case '(' :
            case ')' :
            case '#' :
            case '&' :
            case ';' :
               spaces = true;

            default :
                // do nothing!!!
                break;
         }
      }
      if(spaces) {
         return RSH_ARG_QUOTE_DOUBLE;
      }
      else  {
         return RSH_ARG_QUOTE_NONE;
      }
   }


   /**
    * This is the "quotize" implementation that makes Strings that contain
    * special characters (such as spaces and quotes) parsable as a single
    * command argument.
    *
    * @param arg String to make quotizable
    * @return "quotized" String
    */
   public static String quotize(String arg) {

      if( (arg == null) || (arg.length() == 0)) {
        // An empty argument becomes a pair of double quotes so it still counts as one argument.
        return "\"\"";
      }

      StringBuffer sb = new StringBuffer();
      int           t = argNeedsQuoting(arg);
      char        cur = 0;


     // Append first quote if
     // it has quotes and spaces.
      switch(t) {

        case RSH_ARG_QUOTE_NONE:
          return arg;

        case RSH_ARG_QUOTE_SINGLE:
          sb.append('\'');
          break;

        case RSH_ARG_QUOTE_DOUBLE:
          sb.append('"');
          break;

        default:
          break;
        }

      for(int i = 0; i < arg.length(); i++) {

        cur = arg.charAt(i);

        switch(t) {

          case RSH_ARG_QUOTE_SINGLE:
              // A quote of the current kind closes the quoted run and opens the other kind, so
              // each quote ends up inside the opposite quotes. Eg: a"b'c becomes 'a"b'"'c".
              if(cur == '\'') {
                sb.append('\'');
                sb.append('"'); // Second level quote
                t= RSH_ARG_QUOTE_DOUBLE;
              }
            break;

         case RSH_ARG_QUOTE_DOUBLE:
             if(cur == '"') {
                sb.append('"');
                sb.append('\''); // Second level quote
                t= RSH_ARG_QUOTE_SINGLE;
             }
            break;

          default:
            break;

           }

           sb.append(cur);
        }

        // Close with the quote kind in force at the end, which may differ from the opening one.
        switch(t) {
            case RSH_ARG_QUOTE_SINGLE:
               sb.append('\'');
               break;

            case RSH_ARG_QUOTE_DOUBLE:
               sb.append('"');
               break;

            default:
              break;
        }

      return sb.toString();
   }

   /**
    * This method converts a regular String array into a quotized array.
    * @param argv String[] of arguments that are to be quotized.
    */
   public static void quotize(String[] argv) {
      // Changes the caller's array in place.
      for(int i=0;i<argv.length;i++)
         argv[i] = Utilities.quotize(argv[i]);
   }

   /**
    * This method converts a Vector of Strings into a quotized Vector.
    * @param v Vector of (String) arguments that are to be quotized.
    */
   public static void quotize(Vector v) {
      // Changes the caller's Vector in place; its elements must be Strings.
      for(int i=0;i<v.size();i++) {
         v.setElementAt(quotize((String)v.elementAt(i)),i);
      }
   }

   /**
    * Take a Vector of arguments (Strings) and convert into String that
    * can be parsed (and has any internal quotes escaped)
    * @param argv Vector of Arguments
    * @return String of space separated escaped arguments
    */
   public final static String quotizeCommand(Vector argv) {
      StringBuffer  sb = new StringBuffer();
      String      line = null;

      for (int i = 0; i < argv.size(); i++) {
         line = quotize( (String) argv.elementAt(i));
         // quotize never returns an empty string, so every item after the first gets one space
         // before it.
         if(sb.length() != 0) {
            sb.append(" ");
          }
         sb.append(line);
      }
      return sb.toString();
   }

   /**
    * Take an array of arguments (Strings) and convert into String that
    * can be parsed (and has any internal quotes escaped)
    * @param argv array (String[]) of Arguments
    * @return String of space separated escaped arguments
    */
  public final static String quotizeCommand(String[] argv) {
      StringBuffer  sb = new StringBuffer();
      String      line = null;

      for (int i = 0; i < argv.length; i++) {
         line = quotize(argv[i]);
         if(sb.length() != 0) {
            sb.append(" ");
          }
         sb.append(line);
      }
      return sb.toString();
   }

    /*
     * Returns the end of the file, starting at the beginning of the line
     * holding the last occurrence of s, or null if s is not found, is
     * too long, or the file cannot be read.
     */
    public final static String grepTail(String filename, String s) {
        RandomAccessFile lookfd = null;
        int block_size          = 1024;
        long len                = 0;
        long addsize            = 0;
        long seekptr            = 0;
        byte [] lbuffer         = new byte[block_size];
        int pos                 = 0;
        String grepBuffer       = null;
        String retval           = null;
        boolean nlfound         = false;

        try {
            lookfd = new RandomAccessFile(filename, "r");
            // The search string must fit in one block. This also keeps each backward step (the
            // block size minus an overlap of s.length()) above zero, so the loop ends. A null s
            // throws NullPointerException, which is not caught.
            if (block_size <= s.length()) {
               return retval;
            }

            len = lookfd.length();   // get length of file..
            seekptr = len;           // Starting seekptr

            // scan backwards through the file block by block.
            while (seekptr > 0) {
                 if ((seekptr-block_size) < 0) {
                     addsize = seekptr;
                     seekptr = 0;
                 } else {
                     addsize = block_size;
                     seekptr -= block_size;
                 }

                 lookfd.seek(seekptr);  // seek the file to seekptr
                 lookfd.readFully(lbuffer,0,(int)addsize);

                 grepBuffer = new String(lbuffer,0,(int)addsize);
                 if (nlfound == true) {
                     pos = grepBuffer.lastIndexOf('\n');
                     if (-1 == pos) {
                        continue;
                     }
                     pos+=1;
                 } else {
                     pos = grepBuffer.lastIndexOf(s);
                     if (-1 == pos) {
                         // overlap the blocks so a match across the border is found
                         if (seekptr > 0) {
                             // The next block then ends s.length() bytes into this one, so a match
                             // split across the border is still found.
                             seekptr+=s.length();
                         }
                         continue;
                     }
                     nlfound  = true;
                     // Once matched, back up to the start of its line. If that line starts in an
                     // earlier block, later passes look only for the last newline there.
                     pos = grepBuffer.lastIndexOf('\n', pos);
                     if (-1 == pos) {
                         continue;
                     }
                     pos+=1;
                 }

                 seekptr += pos;
                 break;
             }

             // grok our starting point...
             if(seekptr > 0 || nlfound == true) {
                byte [] rbuffer;
                long len2 = len - seekptr;
                rbuffer = new byte[((int)len2)];
                lookfd.seek(seekptr);
                lookfd.readFully(rbuffer,0,(int)len2);
                retval = new String(rbuffer);
             }

        } catch (IOException ioe) {
            retval = null;
        } finally {
            try {
                if (null != lookfd) {lookfd.close();}
            } catch (IOException ioe) {
            }
        }
        return retval;
    }

}
