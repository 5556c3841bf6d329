package netapp.cmds;

class TidConverter extends KeyConverter
{
  public
  TidConverter()
  {
  }

  //
  // convert
  //
  // Just returns the number, prepends a # to it.
  public String
  convert(long l, boolean bigEndian)
  {
    // endianness is ignored. For example, 42 gives "#42" and -5 gives "#-5".
    return "#" + Long.toString(l);
  }
}
