/*
 * Parse-tree leaf for a bare word; it evaluates to a string Value holding the token text.
 */
package netapp.cmds;

import netapp.util.InodeFile;

class ParseNodeWord extends ParseNode
{
  String _v;

  public ParseNodeWord(Token word)
  {
    _v = word.value;
  }

  public Value
  evaluate(InodeFile n)
  {
    return new Value(_v);
  }

  public String token()
  {
    return _v;
  }
}
