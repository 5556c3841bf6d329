/*
 * Parse-tree node joining two subexpressions with && or ||, evaluating to 1 or 0 and treating any
 * nonzero long as true.
 */
package netapp.cmds;

import netapp.util.InodeFile;

class ParseNodeAndOrOp extends ParseNode
{
  String _op;
  int _type;

  // Bool operators
  static final int AND = 1;
  static final int OR = 2;

  public ParseNodeAndOrOp(ParseNode left, Token op, ParseNode right)
  {
    this.left = left;
    this.right = right;
    this._op = op.value;

    // An unrecognised operator is reported and then behaves as AND, so construction never fails.
    if (_op.equals("&&")) {
      _type = AND;
    } else if (_op.equals("||")) {
      _type = OR;
    } else {
      System.err.println("Unknown boolean operator (" + op + ")");
      _type = AND;
    };
  }

  public Value
  evaluate(InodeFile n)
  {
    // Both sides are evaluated before the operator is applied, so neither is skipped; with l1 = 5
    // and l2 = 0, AND gives 0 and OR gives 1.
    Value v1 = left.evaluate(n);
    Value v2 = right.evaluate(n);

    long l1 = v1.l;
    long l2 = v2.l;
    boolean b = false;

    switch (_type) {
      case AND:
        if ((l1 != 0) && (l2 != 0)) {
          b = true;
        } else {
          b = false;
        }
        break;

      case OR:
        if ((l1 != 0) || (l2 != 0)) {
          b = true;
        } else {
          b = false;
        }
        break;

      // Shouldn't get here
      default:
        break;
    };

    long ret = 0;
    if (b) {
      ret = 1;
    } else {
      ret = 0;
    };

    return new Value(ret);
  }

  public String
  token()
  {
    return _op;
  }
}
