package netapp.cmds;

//
// ScannerException
//
// An error in the parameters or the select expression of a scan, or
// while scanning
public class ScannerException extends Exception
{
  public ScannerException(String msg)
  {
    super(msg);
  }
}
