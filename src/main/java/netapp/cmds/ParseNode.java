package netapp.cmds;

import netapp.util.InodeFile;

//
// ParseNode
//
// A node of a parsed select expression: evaluated against the current
// inode of the inode file
abstract class ParseNode
{
  ParseNode left;
  ParseNode right;

  public abstract Value evaluate(InodeFile n);

  public abstract String token();
}
