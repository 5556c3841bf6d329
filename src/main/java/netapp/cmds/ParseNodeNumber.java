/*
 * Parse-tree leaf holding a numeric literal as a long, parsed once at construction.
 */
package netapp.cmds;

import netapp.util.InodeFile;

class ParseNodeNumber extends ParseNode
{
  long _v;

  public ParseNodeNumber(Token number)
  {
    // Convert number token to number
    try {
      // Text that Long.parseLong rejects, such as "12abc" or a value beyond the long range, is
      // reported and becomes 0 instead of failing the parse.
      _v = Long.parseLong(number.value);
    } catch (Exception e) {
      System.err.println("Unable to interpret number (" +
          number.value +
          "), " +
          "0 assumed");
      _v = 0;
    };
  }

  public Value evaluate(InodeFile n)
  {
    return new Value(_v);
  }

  public String token()
  {
    return Long.toString(_v);
  }
}
