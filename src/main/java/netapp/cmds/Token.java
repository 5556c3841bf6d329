/*
 * A lexical token pairs its text with a type code. The parser checks these codes to choose grammar
 * branches, and readableType turns a code into a phrase for error messages.
 */
package netapp.cmds;

class Token
{
  String value;
  int type;

  public Token(String value, int type)
  {
    this.value = value;
    this.type = type;
  }

  public String toString()
  {
    return "TOKEN(value=" +
        value +
        " type=" +
        type +
        ")";
  }

  // Token types:
  public static final int EOF = 0;
  /**
   * The parser compares lookahead types against these codes; EOF (0) marks the end of input.
   */
  public static final int ANDORBOOLOP = 1;
  public static final int COMPAREBOOLOP = 2;
  public static final int WORD = 3;
  public static final int LPAREN = 4;
  public static final int RPAREN = 5;
  public static final int VARIABLE = 6;
  public static final int UNARYNOT = 7;
  public static final int VALOP = 8;
  public static final int NUMBER = 9;

  public static String
  readableType(int t)
  {
    String s;

    switch (t) {
      case EOF:
        s = "End Of File";
        break;

      case ANDORBOOLOP:
        s = "And (&&) or Or (||) operator";
        break;

      case COMPAREBOOLOP:
        s = "Boolean comparison operator";
        break;

      case WORD:
        s = "Word";
        break;

      case LPAREN:
        s = "Left parenthesis";
        break;

      case RPAREN:
        s = "Right parenthesis";
        break;

      case VARIABLE:
        s = "Variable";
        break;

      case UNARYNOT:
        s = "Not (!)";
        break;

      case VALOP:
        s = "Value operator (i.e. +, -, *, /)";
        break;

      case NUMBER:
        s = "Number";
        break;

      // Any code outside 0 to 9 reads as "Unknown type".
      default:
        s = "Unknown type";
        break;
    };

    return s;
  }
}
