package netapp.device;

/**
 * Filled natively. Scsi copies every field right after a successful open.
 */
public class GetPhysInfoReturnType {
  // This structure is returned by scsiGetPhysInfo0

  int ha;
  int id;
  int lun;
  String vendor_name;
  String product_name;
}
