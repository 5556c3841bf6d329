/*
 * Splits an expression string into tokens one at a time, each returned as a Token carrying its
 * text and an integer type code. Callers use peekToken to look at the next token and eatToken to
 * consume it. eatToken returns the peeked token and immediately scans the following one, so once
 * peekToken has run, _peek always holds the lookahead. nextToken is a small state machine over
 * _buff that advances _pos. At end of input it keeps returning an empty token with code 0.
 */
package netapp.cmds;

class Tokenizer {
      String _buff;
      /**
       * Index of the next unread character; only nextToken moves it, and it never moves backwards.
       */
      int    _pos;
      int    _leng;
      /**
       * One-token lookahead, null until the first peekToken call.
       */
      Token   _peek;
      public Tokenizer(String buff) {
            _buff = buff;
            _pos = 0;
            // buff must not be null, since its length is read here.
            _leng = _buff.length();
            _peek = null;
      }
      public Token peekToken() {
            if ( _peek == null )
                  _peek = nextToken();
            return _peek; 
      }
      /**
       * Precondition: peekToken has been called at least once; otherwise this prints a stack trace
       * and returns null without consuming anything.
       */
      public Token eatToken() {
            Token tok;
            if ( _peek == null ) {
                  System.err.println("Unexpected call to eatToken when _peek is null!");
                  new Throwable().printStackTrace();
                  return null;
            }
            tok = _peek;
            _peek = nextToken();
            return tok;
      }
      private Token nextToken() {
            int state=0;
            final int STATE_NONE        = -1;
            final int STATE_START       = 0;
            final int STATE_LITERAL     = 1;
            final int STATE_OP          = 2;
            final int STATE_VAR         = 3;
            final int STATE_PAREN       = 4;
            final int STATE_NUMBER      = 5;

            StringBuffer buff = new StringBuffer();
            // token type code handed to Token
            int token = 3;
            
            // End of input yields an empty token with code 0, on this call and on every later one.
            if ( _pos >= _leng )
                  return new Token("", 0);

            while ( state != STATE_NONE && _pos<_leng && (state==STATE_START || _pos<_leng) ) {
                  char c;
                  c = _buff.charAt(_pos);
                  switch ( state ) {
                        case STATE_START: 
                              // Leading spaces are skipped and never become part of a token.
                              if ( Character.isSpaceChar(c) ) {
                                    _pos++;
                                    continue;
                              } 
                              buff.append(c);
                              _pos++;
                              if ( c == '{' ) {
                                    token = 6;
                                    state = STATE_VAR;
                              } else if ( c == '(' ) {
                                    token = 4;
                                    state = STATE_NONE;
                              } else if ( c == ')' ) {
                                    token = 5;
                                    state = STATE_NONE;
                              } else if ( "+-*/".indexOf(c) >= 0 ) {
                                    token = 8;
                                    state = STATE_NONE;
                              } else if ( "&|".indexOf(c) >= 0 ) {
                                    token = 1;
                                    state = STATE_OP;
                              } else if ( "!=<>".indexOf(c) >= 0 ) {
                                    token = 2;
                                    state = STATE_PAREN;
                              } else if ( Character.isLetter(c) ) {
                                    token = 3;
                                    state = STATE_LITERAL;
                              } else if ( Character.isDigit(c) ) {
                                    token = 9;
                                    state = STATE_NUMBER;
                              } 
                              break;
                        case STATE_LITERAL:
                              if ( Character.isLetterOrDigit(c) ) {
                                    buff.append(c);
                                    _pos++;
                              } else
                                    state = STATE_NONE;
                              break;
                        // Letters and digits are kept and anything else is dropped, so '{a b}'
                        // becomes '{ab}'. The token ends after '}', which is kept; input that ends
                        // before '}' returns whatever was collected.
                        case STATE_VAR:
                              if ( Character.isLetterOrDigit(c) ) {
                                    buff.append(c);
                                    _pos++;
                              } else if ( c == '}' ) 
                              { 
                                    buff.append(c);
                                    _pos++;
                                    state = STATE_NONE;
                              } else
                                    _pos++;
                              break;
                        case STATE_NUMBER:
                              if ( Character.isDigit(c) ) {
                                    buff.append(c);
                                    _pos++;
                              } else
                                    state = STATE_NONE;
                              break;
                        
                        case STATE_OP:
                              // Any run of & and | forms one token, e.g. '&&' or '&|'.
                              if ( "&|".indexOf(c) >= 0 ) {
                                    buff.append(c);
                                    _pos++;
                              } else
                                    state = STATE_NONE;
                              break;
                        
                        // A run of !=<> characters forms one token, e.g. '!=' or '>='. A lone '!'
                        // is recoded to 7 only when another character follows it; at end of input
                        // it keeps code 2.
                        case STATE_PAREN:
                              if ( "!=<>".indexOf(c) >= 0 ) {
                                    buff.append(c);
                                    _pos++;
                              } else {
                                    if ( buff.toString().equals("!") )
                                          token = 7;
                                    state = STATE_NONE;
                              }
                              break;
                        default:
                              System.err.println("Unexpected state value in Parser!");

                  }
            }
            String str;
            str = buff.toString();
            // A remainder that was only whitespace leaves buff empty, so the end-of-input token is
            // returned.
            if ( str.length() > 0 )
                  return new Token(str, token);
            else
                  return new Token("", 0);
      }

}
