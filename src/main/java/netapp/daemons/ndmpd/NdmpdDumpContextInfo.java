package netapp.daemons.ndmpd;

// This class holds the dump context results returned by native code
// to the Dumplets.
public class NdmpdDumpContextInfo {
  public NdmpdDumpContextInfo() {}
  /**
   * All fields are public and set directly. Unset fields hold Java's zero, false or null.
   */
  public int dumpId;
  public int nextValidId;
  public int backupResults;
  public int timestamp;
  public String[] arrayOfEnvKeys;
  public String[] arrayOfEnvData;
  public int numEnvEntries;
  public boolean busy;
  public boolean restartable;
}
