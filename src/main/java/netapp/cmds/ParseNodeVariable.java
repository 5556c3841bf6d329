/*
 * Parse-tree leaf for a named inode attribute, such as size or mtime. The name is resolved to a
 * type code once, in the constructor, and an unknown name throws ScannerException, so a bad
 * expression fails while it is being parsed. evaluate reads the matching value from the InodeFile
 * it is given, so one tree can be evaluated against many inodes.
 */
package netapp.cmds;

import netapp.util.InodeFile;

class ParseNodeVariable extends ParseNode
{
  String _v;
  int _var;

  // Variable types
  static final int TID = 0;
  static final int TYPE = 1;
  static final int PERM = 2;
  static final int FLAGS = 3;
  static final int NLINK = 4;
  static final int UID = 5;
  static final int GID = 6;
  static final int SIZE = 7;
  static final int BLK_CNT = 8;
  static final int GEN = 9;
  static final int ATIME = 10;
  static final int MTIME = 11;
  static final int CTIME = 12;
  static final int CRTIME = 13;
  static final int XINODE = 14;
  static final int ATIMEAGE = 15;
  static final int MTIMEAGE = 16;
  static final int CTIMEAGE = 17;
  static final int CRTIMEAGE = 18;

  /**
   * The names accepted in expressions and their codes; adding a variable needs a constant, an
   * entry here and a case in evaluate.
   */
  VarType[] vars = {new VarType("tid", TID),
      new VarType("type", TYPE),
      new VarType("perm", PERM),
      new VarType("flags", FLAGS),
      new VarType("nlink", NLINK),
      new VarType("uid", UID),
      new VarType("gid", GID),
      new VarType("size", SIZE),
      new VarType("blkcnt", BLK_CNT),
      new VarType("gen", GEN),
      new VarType("atime", ATIME),
      new VarType("mtime", MTIME),
      new VarType("ctime", CTIME),
      new VarType("crtime", CRTIME),
      new VarType("xinode", XINODE),
      new VarType("atimeage", ATIMEAGE),
      new VarType("mtimeage", MTIMEAGE),
      new VarType("ctimeage", CTIMEAGE),
      new VarType("crtimeage", CRTIMEAGE),
      };

  /**
   * The name arrives without braces because the parser strips them first. The linear search leaves
   * i equal to vars.length only when no entry matched.
   */
  public ParseNodeVariable(String name) throws ScannerException
  {
    _v = name;
    int i = 0;
    for (i = 0; i < vars.length; i++) {
      if (_v.equals(vars[i].name)) {
        _var = vars[i].val;
        break;
      };
    };

    if (i >= vars.length) {
      throw new ScannerException("Unknown variable {" + name + "}");
    };
  }

  /**
   * Each case reads one current* accessor; the time variables use the _seconds accessors.
   */
  public Value
  evaluate(InodeFile n)
  {
    String s = null;
    long l = 0;

    switch (_var) {
      case TID:
        l = n.currentTid();
        break;

      case SIZE:
        l = n.currentSize();
        break;

      case BLK_CNT:
        l = n.currentBlkcnt();
        break;

      case PERM:
        l = n.currentPerm();
        break;

      case TYPE:
        l = n.currentType();
        break;

      case FLAGS:
        l = n.currentFlags();
        break;

      case NLINK:
        l = n.currentNlink();
        break;

      case UID:
        l = n.currentUid();
        break;

      case GID:
        l = n.currentGid();
        break;

      case GEN:
        l = n.currentGen();
        break;

      case ATIME:
        l = n.currentAtime_seconds();
        break;

      case MTIME:
        l = n.currentMtime_seconds();
        break;

      case CTIME:
        l = n.currentCtime_seconds();
        break;

      case CRTIME:
        l = n.currentCrtime_seconds();
        break;

      case XINODE:
        l = n.currentXinode();
        break;

      // An age is Scanner.now minus the stored time; for example, now = 1000 and atime = 400 give
      // 600.
      case ATIMEAGE:
        l = Scanner.now - n.currentAtime_seconds();
        break;

      case MTIMEAGE:
        l = Scanner.now - n.currentMtime_seconds();
        break;

      case CTIMEAGE:
        l = Scanner.now - n.currentCtime_seconds();
        break;

      case CRTIMEAGE:
        l = Scanner.now - n.currentCrtime_seconds();
        break;

      // Shouldnt touch here
      default:
        System.err.println("ParseNodeVariable got an unknown variable type? (" +
            _var + ")");
        break;
    };

    Value v;

    if (s == null) {
      v = new Value(l);
    } else {
      v = new Value(s);
    };

    return v;
  }

  public String
  token()
  {
    return _v;
  }
}
