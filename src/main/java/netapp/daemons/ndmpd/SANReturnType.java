package netapp.daemons.ndmpd;

//  Result of a SAN operation


public class SANReturnType {

  int errcode = 0; /* errno type rc: 0 for success */
  /**
   * actual_size and assigned_lunid stay 0 unless the operation sets them.
   */
  long actual_size; /* for lun resize, what size wound up getting assigned?   */
  int assigned_lunid; /* on lun mapping, the LUN id that got assigned */
  int logtype = 0;
};
