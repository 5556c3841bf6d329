/*
 * Turns a numeric key into a user name through Uid; when no name is found, negative keys fall back
 * to '#' plus the number.
 */
package netapp.cmds;

import java.io.IOException;

import netapp.util.Uid;

class UidConverter extends KeyConverter {
      Uid m_uid;
      public UidConverter() {
            m_uid = new Uid();
      }
      /**
       * Returns null when the lookup yields no name and negative_key is false; an IOException
       * counts as no name. The value is narrowed to int, so 4294967297 is looked up as 1.
       */
      public String convert(long value, boolean negative_key) {
            String s;
            try {
                  s = m_uid.toUsername((int)value);
            } catch (IOException e) {
                  s = null;
            }
            if ( s == null )
                  if ( negative_key )
                        s = "#"+Long.toString(value);
                  else
                        return null;
            return s;
      }
}
