/*
 * Holds either a string or a long; the constructor used sets type to STRING or NUMBER and leaves
 * the other field null or zero.
 */
package netapp.cmds;

class Value {
      static int NUMBER=1, STRING=2;
      int type;
      String s;
      long l;
      public Value(String v) {
            type = STRING;
            s = v;
            l = 0;
      }
      public Value(long l) {
            type = NUMBER;
            this.l = l;
            s = null;
      }
      
      public String toString() {
            if ( type == NUMBER )
                  return "Value(NUMBER="+l+")";
            else
                  return "Value(STRING="+s+")";
      }
}
