package netapp.cmds;

/**
 * Turns a long key into a display string.
 */
abstract class KeyConverter
{
  //
  // When implemented will return a nice string representation of
  // the long and endian order specified.
  //
  public abstract String
  convert(long l, boolean bigEndian);

  //
  // Short cut for converting to big endian format.  Calls convert(l, true).
  //
  public String
  convert(long l)
  {
    // bigEndian defaults to true.
    return convert(l, true);
  }

}
