package netapp.device;

/**
 * Filled natively. retval 0 means opened; other values map to exceptions in the Scsi constructor.
 */
public class OpenReturnType {
  // This structure is returned by scsiOpen0

  int handle;
  int retval;
}
