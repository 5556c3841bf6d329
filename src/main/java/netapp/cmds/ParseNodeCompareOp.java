/*
 * Parse-tree node for a binary comparison (!=, ==, >, >=, <, <=) between two subexpressions,
 * yielding 1 when the comparison holds and 0 otherwise.
 */
package netapp.cmds;

import netapp.util.InodeFile;

class ParseNodeCompareOp extends ParseNode
{
  String _op;
  int _type;

  // Scanner operators for compares
  static final int NE = 1;
  static final int EQ = 2;
  static final int GT = 3;
  static final int GE = 4;
  static final int LT = 5;
  static final int LE = 6;

  public ParseNodeCompareOp(ParseNode left, Token op, ParseNode right)
  {
    this.left = left;
    this.right = right;
    this._op = op.value;

    // Maps the operator text to a type code once, so evaluate only switches on an int; an unknown
    // operator is reported and treated as ==.
    if (_op.equals("!=")) {
      _type = NE;
    } else if (_op.equals("==")) {
      _type = EQ;
    } else if (_op.equals(">")) {
      _type = GT;
    } else if (_op.equals(">=")) {
      _type = GE;
    } else if (_op.equals("<")) {
      _type = LT;
    } else if (_op.equals("<=")) {
      _type = LE;
    } else {
      System.err.println("Unknown boolean operator (" + op + ")");
      _type = EQ;
    };
  }

  public Value
  evaluate(InodeFile n)
  {
    Value v1 = left.evaluate(n);
    Value v2 = right.evaluate(n);

    // Only the long fields of the two operand Values take part in the comparison.
    long l1 = v1.l;
    long l2 = v2.l;
    boolean b = false;

    switch (_type) {
      case NE:
        if (l1 != l2) {
          b = true;
        };
        break;

      case EQ:
        b = (l1 == l2);
        break;

      case GT:
        if (l1 > l2) {
          b = true;
        };
        break;

      case GE:
        if (l1 >= l2) {
          b = true;
        };
        break;

      case LT:
        if (l1 < l2) {
          b = true;
        };
        break;

      case LE:
        if (l1 <= l2) {
          b = true;
        };
        break;

      // Shouldn't ever get here
      default:
        break;
    };

    // The 1/0 result lets a comparison feed an && or || node, or a ! node, directly; for example
    // {size} > 100 with a size of 150 gives 1.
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
