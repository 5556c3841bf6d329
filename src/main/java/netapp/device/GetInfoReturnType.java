package netapp.device;

/**
 * Fields are package-private and filled natively. getInfo reads exactly numAliases entries of
 * arrayOfAliases.
 */
public class GetInfoReturnType {

  // This structure is returned by scsiGetInfo0 and tapeGetInfo0

  String  modelName;
  String  densityName;
  String  electricalName;
  String  worldWideName;
  String  serialNumber;
  int    numAliases;
  String  arrayOfAliases[];
  int    error;
}
