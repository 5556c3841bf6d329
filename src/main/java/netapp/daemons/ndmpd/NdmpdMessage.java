/*
 * Base for NDMP request and reply messages: holds the six header fields (sequence, timestamp,
 * type, method, reply sequence, error) plus version numbers, and gives subclasses the hooks
 * readBody, execute and writeLog, which do nothing here. A request is built with the no-argument
 * constructor and filled from input by readHeader. A reply is built with the one-argument
 * constructor, and writeHeader then stamps a fresh sequence number and time onto output. The class
 * also has hex dump helpers and a check that boolean environment variables carry y, t, n or f.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;
import java.util.Date;
import java.util.HashSet;

class NdmpdMessage
{

   protected short version;
   protected short extversion;

   protected String name;
   protected int sequence;
   protected int timestamp;
   protected int msgtype;
   protected int method;
   protected int replysequence;
   protected int error;
   protected NdmpdInput input;
   protected NdmpdOutput output;

   /**
    * Maps a nibble value from 0 to 15 to its lowercase hex digit for tohex.
    */
   protected char[] hexSymbols = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

   /* Environment variables that only accept y, t, n or f as value */
   protected static final HashSet preInitializedEnvVars = new HashSet();
   /**
    * Keys checked by isPreInitializedEnvVars; the lookup matches key case exactly, unlike the
    * case-insensitive value check.
    */
   static
   {
      preInitializedEnvVars.add("UPDATE");
      preInitializedEnvVars.add("NON_QUOTA_TREE");
      preInitializedEnvVars.add("NO_ACLS");
      preInitializedEnvVars.add("HIST");
      preInitializedEnvVars.add("NDMP_UNICODE_FH");
      preInitializedEnvVars.add("DIRECT");
      preInitializedEnvVars.add("EXTRACT");
      preInitializedEnvVars.add("FORCE");
      preInitializedEnvVars.add("NOWRITE");
      preInitializedEnvVars.add("LIST");
      preInitializedEnvVars.add("LIST_QTREES");
      preInitializedEnvVars.add("LOGICAL_FIND");
      preInitializedEnvVars.add("RESTART");
      preInitializedEnvVars.add("EXTRACT_ACL");
      preInitializedEnvVars.add("DEBUG");
      preInitializedEnvVars.add("VERBOSE");
      preInitializedEnvVars.add("REPLICATE");
      preInitializedEnvVars.add("IGNORE_QTREES");
   }

   /**
    * Request form: msgtype 0, and the other header fields stay zero until readHeader fills them.
    */
   protected NdmpdMessage()
   {
      msgtype = 0;
      replysequence = 0;
      error = 0;
   }

   /**
    * Reply form: msgtype 1, and the request's sequence becomes replysequence so the peer can pair
    * the reply with its request.
    */
   protected NdmpdMessage(int newreplysequence)
   {
      msgtype = 1;
      replysequence = newreplysequence;
      error = 0;
   }

   /**
    * Masking before shifting handles negative bytes: for (byte)0xAB the high part gives 10, or
    * 'a', and the low part gives 11, or 'b', so the result is "ab".
    */
   protected String tohex(byte b)
   {
      String s = new String();

      s += hexSymbols[(b & 0xf0) >> 4];
      s += hexSymbols[b & 0x0f];

      return s;
   }

   /**
    * Prints len bytes to standard output, 16 per line, with four spaces before each group of 8;
    * for example, 20 bytes give a full line of 16 and then a line of 4. A len of 0 prints one
    * empty line, and len must not exceed ba.length.
    */
   protected void sysHexDump(byte[] ba, int len)
   {
      String s = new String("");

      for (int i = 0; i < len; i++)
      {
         if (i > 0 && i % 16 == 0)
         {
            System.out.println(s);
            s = "";
         }
         if (i % 8 == 0) s += "    ";
         s += tohex(ba[i]) + " ";
      }
      System.out.println(s);
   }

   /**
    * Same layout as sysHexDump, but each line goes to the debug sink at debugLevel.
    */
   protected void hexDump(NdmpDebug ndmpdDebug, byte[] ba, int len, int debugLevel)
   {
      String s = new String("");

      for (int i = 0; i < len; i++)
      {
         if (i > 0 && i % 16 == 0)
         {
            ndmpdDebug.println(debugLevel, s);
            s = "";
         }
         if (i % 8 == 0) s += "    ";
         s += tohex(ba[i]) + " ";
      }
      ndmpdDebug.println(debugLevel, s);
   }

   /**
    * Reads the six header values in exactly the order writeHeader writes them; any change must be
    * made in both methods.
    */
   protected void readHeader(NdmpdInput input) throws IOException
   {
      sequence = input.getLong();
      timestamp = input.getLong();
      msgtype = input.getLong();
      method = input.getLong();
      replysequence = input.getLong();
      error = input.getLong();
   }

   protected String getName()
   {
      return name;
   }

   protected int getSequence()
   {
      return sequence;
   }

   protected int getTimestamp()
   {
      return timestamp;
   }

   protected int getMsgtype()
   {
      return msgtype;
   }

   protected int getMethod()
   {
      return method;
   }

   protected int getReplysequence()
   {
      return replysequence;
   }

   protected int getError()
   {
      return error;
   }

   protected void setVersion(short v)
   {
      version = v;
   }

   protected short getVersion()
   {
      return version;
   }

   protected void setExtVersion(short xv)
   {
      extversion = xv;
   }

   protected short getExtVersion()
   {
      return extversion;
   }

   /**
    * Timestamp is whole seconds since the epoch cut to int, and a new sequence number is taken
    * from output on every call. Every caller shown here calls this inside synchronized(output), so
    * numbers go out in record order.
    */
   protected void writeHeader() throws IOException
   {
      Date now = new Date();
      timestamp = new Long(now.getTime() / 1000).intValue();
      sequence = output.getSequenceNumber();
      output.putLong(sequence);
      output.putLong(timestamp);
      output.putLong(msgtype);
      output.putLong(method);
      output.putLong(replysequence);
      output.putLong(error);
   }

   protected void printHeader(NdmpDebug ndmpdDebug)
   {
      ndmpdDebug.println(30, "Message Header: ");
      ndmpdDebug.println(30, "Sequence " + getSequence());
      ndmpdDebug.println(30, "Timestamp " + getTimestamp());
      ndmpdDebug.println(30, "Msgtype " + getMsgtype());
      ndmpdDebug.println(30, "Method " + getMethod());
      ndmpdDebug.println(30, "ReplySequence " + getReplysequence());
      // error must be a valid index into NdmpCons.ErrStrings.
      ndmpdDebug.println(30, "Error " + NdmpCons.ErrStrings[getError()]);
   }

   /**
    * Default hooks do nothing; each concrete message overrides the ones it needs.
    */
   protected void readBody() throws IOException
   {}

   protected String getLogString()
   {
      return null;
   }

   protected int getLogType()
   {
      return 0;
   }

   protected void execute() throws IOException
   {}

   protected void writeLog(NdmpDebug ndmpdDebug)
   {}

   /** @return false only if the key is a known boolean variable and the value is not y, t, n or f. */
   protected boolean isPreInitializedEnvVars(String key, String value)
   {
      // A key outside the set is accepted with any value; for example, "HIST" with "Yes" returns
      // false and "HIST" with "N" returns true.
      if (preInitializedEnvVars.contains(key))
      {
         if (value.equalsIgnoreCase("y") || value.equalsIgnoreCase("t")
               || value.equalsIgnoreCase("n") || value.equalsIgnoreCase("f"))
         {
            return true;
         }
         else
         {
            return false;
         }
      }
      return true;
   }
}
