/*
 * Parse-tree node for unary !, which yields 1 when its operand's value is 0 and 0 for any other
 * value; for example !5 gives 0.
 */
package netapp.cmds;

import netapp.util.InodeFile;

class ParseNodeNotOp extends ParseNode
{
  public ParseNodeNotOp(ParseNode left)
  {
    this.left = left;
  }

  public Value evaluate(InodeFile n)
  {
    Value v1 = left.evaluate(n);
    long l1 = v1.l;
    long ret = 0;
    if (l1 != 0) {
      ret = 0;
    } else {
      ret = 1;
    };
    return new Value(ret);
  }

  public String token()
  {
    return "!";
  }
}
