/*
 * Queries the filer through Zapi for system info and version, keeps the answers in static fields,
 * and serves them through static getters. Every getter first calls refresh, which is synchronized
 * and returns at once after a successful system-info read, so only the first call, or calls after
 * a failed system-info query, reach the filer. A failed query makes String getters return
 * "unavailable" and boolean getters return false.
 */
package netapp.fv.util;

import netapp.util.NaElement;
import netapp.util.Result;
import netapp.util.Utilities;
import netapp.util.Zapi;

public class Filer {
  private static final String FILER_INFO_API = "system-get-info";
  private static final String VERSION_API = "system-get-version";

  private static final String PROD_TYPE_TAG = "prod-type";
  private static final String SUPPORTS_RAID_ARRAY_TAG = "supports-raid-array";
  private static final String SYSTEM_INFO_TAG = "system-info";
  private static final String SYSTEM_NAME_TAG = "system-name";
  private static final String SYSTEM_ID_TAG = "system-id";
  private static final String SYSTEM_MODEL_TAG = "system-model";
  private static final String SYSTEM_MACHINE_TYPE_TAG = "system-machine-type";
  private static final String SYSTEM_SERIAL_NUM_TAG = "system-serial-number";


  private static final String VERSION_TAG = "version";

  private static final String PROD_TYPE_VSERIES = "V-Series";
  private static final String PROD_TYPE_GFILER = "gFiler";
  private static final String PROD_TYPE_GATEWAY = "gateway";

  private static final String UNAVAILABLE = "unavailable";
  
  static String _productType;
  static boolean _supportsRaidArray;
  static String _systemName;
  /**
   * Null until system info has been read; refresh treats any non-null value as a filled cache and
   * skips both queries.
   */
  static String _systemId = null;
  static String _systemModel;
  static String _systemMachineType;
  static String _systemSerialNum;
  static String _version;

  /**
   * Static and synchronized, so concurrent first requests run the queries one at a time instead of
   * interleaving writes to the shared fields. Result value 0 means success and 1 means a query
   * failed, with the reason attached.
   */
  private static synchronized Result refresh() {
    if (_systemId != null)
      return new Result(0);

    NaElement results;

    // First get global system info
    results = Zapi.api("root", new NaElement("filer", FILER_INFO_API));
    // The failure is reported and nothing is stored, so the next getter call tries the query
    // again.
    if ((results.attr_get("status")).equals("failed")) {
      return new Result(1,
			"Failure obtaining filer information: " +
			results.results_reason());
    }
    
    NaElement systemInfo = results.child(SYSTEM_INFO_TAG);
    
    _productType = systemInfo.child_string(PROD_TYPE_TAG);

    // A missing or blank prod-type is stored as "filer".
    if (Utilities.isNullOrBlank(_productType))
      _productType = "filer";

    _supportsRaidArray = systemInfo.child_boolean(SUPPORTS_RAID_ARRAY_TAG);
    _systemName = systemInfo.child_string(SYSTEM_NAME_TAG);
    // Setting _systemId here marks the cache as filled before the version query runs.
    _systemId = systemInfo.child_string(SYSTEM_ID_TAG);
    _systemModel = systemInfo.child_string(SYSTEM_MODEL_TAG);
    _systemMachineType = systemInfo.child_string(SYSTEM_MACHINE_TYPE_TAG);
    _systemSerialNum = systemInfo.child_string(SYSTEM_SERIAL_NUM_TAG);

    // Next get filer version
    results = Zapi.api("root", new NaElement("filer", VERSION_API));
    if ( (results.attr_get("status")).equals("failed")) {
      return new Result(1,
			"Failure obtaining filer version: " +
			results.results_reason());
    }

    // The version is read from the top-level result, not from a system-info child.
    _version = results.child_string(VERSION_TAG);

    return new Result(0);
  }

  public static String getProductType() {
    if (refresh().getValue() != 0)
      return UNAVAILABLE;

    return _productType;
  }

  public static String getSystemName() {
    if (refresh().getValue() != 0)
      return UNAVAILABLE;

    return _systemName;
  }

  public static String getSystemID() {
    if (refresh().getValue() != 0)
      return UNAVAILABLE;

    return _systemId;
  }

  public static String getSystemModel() {
    if (refresh().getValue() != 0)
      return UNAVAILABLE;

    return _systemModel;
  }

  public static String getSystemMachineType() {
    if (refresh().getValue() != 0)
      return UNAVAILABLE;

    return _systemMachineType;
  }

  public static String getSystemSerialNum() {
    if (refresh().getValue() != 0)
      return UNAVAILABLE;

    return _systemSerialNum;
  }

  public static String getVersion() {
    if (refresh().getValue() != 0)
      return UNAVAILABLE;

    return _version;
  }

  public static boolean isIBM() {
    if (refresh().getValue() != 0)
      return false;

    // Case-sensitive prefix test on the stored machine type.
    return _systemMachineType.startsWith("IBM");
  }

  public static boolean supportsRaidArray() {
    if (refresh().getValue() != 0)
      return false;

    return _supportsRaidArray;
  }
}
