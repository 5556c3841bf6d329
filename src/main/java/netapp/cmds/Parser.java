package netapp.cmds;

import java.util.Vector;

// This class implements the parsing of our condition statements, which may
// be rather complicated.
//
// Right now this is a recursive-descent parser.  The class contains
// a Tokenizer, and this hand-written descent parser keeps track of 1 token
// of lookahead, in the `lookahead' variable.
class Parser
{
  Vector stack = new Vector();

  Token lookahead;
  Tokenizer toker;

  public Parser(Tokenizer t)
  {
    toker = t;
  }

  //
  // parse
  //
  // The following is the start state for our grammar.  Catch all unparsed
  // tokens here.  To start, we peek at the first token, then evaluate the
  // expression
  public ParseNode
  parse()
      throws ScannerException
  {
    peekToken();
    ParseNode n = bool_expr();
    if (lookahead.type != Token.EOF) {
      String rem = "";
      while (lookahead.type != Token.EOF) {
        Token t = eatToken();
        rem = rem + t.value;
      };
      throw new ScannerException("Unparsed expression remaining?  " +
          "Remaining input is: " + rem);
    };

    return n;
  }

  //
  // bool_expr
  //
  // compare_expr, optionally joined to another by && or ||
  public ParseNode
  bool_expr()
      throws ScannerException
  {
    // Check for the boolean and/or case
    Token t;

    ParseNode n = compare_expr();
    if (n == null) {
      return null;
    };

    if (lookahead.type == Token.ANDORBOOLOP) {
      t = match(Token.ANDORBOOLOP);
      ParseNode n2 = compare_expr();
      if (n2 == null) {
        return null;
      };
      n = new ParseNodeAndOrOp(n, t, n2);
    };

    return n;
  }

  //
  // compare_expr
  //
  // val_expr, optionally compared to another val_expr
  public ParseNode
  compare_expr()
      throws ScannerException
  {
    Token t;
    ParseNode n = val_expr();
    if (n == null)
      return null;

    if (lookahead.type == Token.COMPAREBOOLOP) {
      t = match(Token.COMPAREBOOLOP);
      ParseNode n2 = val_expr();

      {
        if (n2 == null)
          return null;
      }

      n = new ParseNodeCompareOp(n, t, n2);
    };

    return n;
  }

  //
  // val_expr
  //
  // A parenthesized bool_expr, or a word, number or variable optionally
  // followed by an arithmetic operator and another val_expr
  public ParseNode
  val_expr()
      throws ScannerException
  {
    Token t;
    String s;
    ParseNode n, n2;

    if (lookahead.type == Token.LPAREN) {
      match(Token.LPAREN);
      n = bool_expr();
      match(Token.RPAREN);
      return n;
    };

    if (lookahead.type == Token.UNARYNOT) {
      match(Token.UNARYNOT);
      return new ParseNodeNotOp(val_expr());
    };

    if (lookahead.type == Token.WORD) {
      t = match(Token.WORD);
      n = new ParseNodeWord(t);
    } else if (lookahead.type == Token.NUMBER) {
      t = match(Token.NUMBER);
      n = new ParseNodeNumber(t);
    } else if (lookahead.type == Token.VARIABLE) {
      t = match(Token.VARIABLE);
      s = t.value;
      if (s == null || ! s.startsWith("{") || ! s.endsWith("}"))
        throw new ScannerException("Bad variable string: " + s);
      s = s.substring(1, s.length() - 1);
      n = new ParseNodeVariable(s);
    } else {
      throw new ScannerException("Error, expected word or variable, " +
          "and got: " + lookahead.value);
    };

    if (lookahead.type == Token.VALOP) {
      t = match(Token.VALOP);
      boolean group = (lookahead.type == Token.LPAREN);
      n2 = val_expr();
      ParseNodeValOp op = new ParseNodeValOp(n, t, n2);
      n = op;
      // n2 was parsed first: operators group left to right, * and / before + and -.
      // So n joins the left operand of the lowest operator on n2's left edge that binds no tighter than t.
      ParseNode at = null;
      for (ParseNode p = group ? null : n2; p instanceof ParseNodeValOp
           && (((ParseNodeValOp) p)._type + 1) / 2 <= (op._type + 1) / 2; p = p.left)
        at = p;
      if (at != null) {
        op.right = at.left;
        at.left = op;
        n = n2;
      };
    };

    return n;
  }

  //
  // eatToken
  //
  // Get the next token, and make our lookahead be the token after it
  Token
  eatToken()
  {
    Token t = toker.eatToken();
    lookahead = toker.peekToken();
    return t;
  }

  //
  // Peek a token
  Token
  peekToken()
  {
    if (lookahead == null) {
      lookahead = toker.peekToken();
      return lookahead;
    };
    return lookahead;
  }

  //
  // match
  //
  // Make sure the lookahead is the item we were expecting, and consume it
  public Token
  match(int item)
      throws ScannerException
  {
    Token t = lookahead;

    if (lookahead == null) {
      throw new ScannerException("Internal error: lookahead is null?");
    };

    if (lookahead.type == item) {
      eatToken();
    } else {
      throw new ScannerException("Error: didn't get expected item: " + Token.readableType(item));
    };

    return t;
  }
}
