/*
 * Parse-tree node for +, -, * or / on the long values of two subexpressions. Because the parser
 * builds the right operand from the rest of the expression, 10 - 4 - 3 evaluates as 10 - (4 - 3) =
 * 9.
 */
package netapp.cmds;

import netapp.util.InodeFile;

class ParseNodeValOp extends ParseNode
{
  String _op;
  int _type;

  // Node types
  static final int PLUS = 1;
  static final int MINUS = 2;
  static final int STAR = 3;
  static final int SLASH = 4;

  public ParseNodeValOp(ParseNode left, Token op, ParseNode right)
  {
    this.left = left;
    this.right = right;
    _op = op.value;

    if (_op.equals("+")) {
      _type = PLUS;
    } else if (_op.equals("-")) {
      _type = MINUS;
    } else if (_op.equals("*")) {
      _type = STAR;
    } else if (_op.equals("/")) {
      _type = SLASH;
    } else {
      // An unknown operator is reported and then behaves as +.
      System.err.println("Unknown arithmetic operator (" + _op + ")");
      _type = PLUS;
    };
  }

  public Value evaluate(InodeFile n)
  {
    Value v1 = left.evaluate(n);
    Value v2 = right.evaluate(n);

    long l1 = v1.l;
    long l2 = v2.l;
    long l3 = 0;

    // Uses plain long arithmetic, so results wrap on overflow; / truncates toward zero (7/2 = 3,
    // -7/2 = -3) and throws ArithmeticException when the right side is 0.
    switch (_type) {
      case PLUS:
        l3 = l1 + l2;
        break;

      case MINUS:
        l3 = l1 - l2;
        break;

      case STAR:
        l3 = l1 * l2;
        break;

      case SLASH:
        l3 = l1 / l2;
        break;
    };

    return new Value(l3);
  }

  public String
  token()
  {
    return _op;
  }
}
