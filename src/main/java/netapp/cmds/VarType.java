package netapp.cmds;

//
// VarType
//
// A variable name of the select language and its number
class VarType
{
  String name;
  int val;

  VarType(String name, int val)
  {
    this.name = name;
    this.val = val;
  }
}
