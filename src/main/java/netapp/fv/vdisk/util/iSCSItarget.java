/*
 * Wraps the iSCSI target requests for the alias, node name, portals, sessions, initiators,
 * interfaces and target portal groups. Most methods go through sendZAPI, which builds a "filer"
 * request with at most one string child, sends it as "root" and throws IOException when the
 * response's status is "failed". The TP-group interface methods and createTPGroup need two
 * children, so they build the request themselves and then reuse checkZAPIStatus. Getters return
 * one child string, and list calls return the whole response for the caller to read. getCode,
 * getReason and getStatus inspect a response without throwing.
 */
package netapp.fv.vdisk.util;

import java.io.IOException;

import netapp.util.NaElement;
import netapp.util.Zapi;

public class iSCSItarget {
	/**
	 * Request names and the child element names used with them; the interface calls and the
	 * TP-group calls share the same "interface-name" child.
	 */
	private static final String ISCSI_GET_ALIAS 	         = "iscsi-target-alias-get-alias";
    private static final String ISCSI_SET_ALIAS              = "iscsi-target-alias-set-alias";
    private static final String ISCSI_CLEAR_ALIAS            = "iscsi-target-alias-clear-alias";
    private static final String ISCSI_ALIAS                  = "alias-name";
    private static final String ISCSI_ALIAS_ASSIGNED         = "is-alias-assigned";

    private static final String ISCSI_GET_NAME	             = "iscsi-node-get-name";
    private static final String ISCSI_SET_NAME               = "iscsi-node-set-name";
    private static final String ISCSI_NAME                   = "node-name";

    private static final String ISCSI_GET_PORTALS            = "iscsi-portal-list-info";
    private static final String ISCSI_PORTALS                = "iscsi-portal-list-entries";

    private static final String ISCSI_GET_INITIATORS         = "iscsi-initiator-list-info";
    private static final String ISCSI_INITIATORS             = "iscsi-initiator-list-entries";

    private static final String ISCSI_GET_SESSIONS           = "iscsi-session-list-info";
    private static final String ISCSI_SESSIONS               = "iscsi-session-list-entries";
    private static final String ISCSI_SESSION_TSIH           = "tsih";

    private static final String ISCSI_INTERFACE_LIST_INFO    = "iscsi-interface-list-info";
    private static final String ISCSI_INTERFACE_ENABLE       = "iscsi-interface-enable";
    private static final String ISCSI_INTERFACE_DISABLE      = "iscsi-interface-disable";
    private static final String ISCSI_INTERFACE_NAME         = "interface-name";

    private static final String ISCSI_GET_TPGROUP_POLICY     = "iscsi-tpgroup-default-policy-get";
    private static final String ISCSI_SET_TPGROUP_POLICY     = "iscsi-tpgroup-default-policy-set";

    private static final String ISCSI_TPGROUP_CREATE         = "iscsi-tpgroup-create";
    private static final String ISCSI_TPGROUP_DESTROY        = "iscsi-tpgroup-destroy";

    private static final String ISCSI_TPGROUP_INTERFACE_ADD  = "iscsi-tpgroup-interface-add";
    private static final String ISCSI_TPGROUP_INTERFACE_DELETE = "iscsi-tpgroup-interface-delete";
    private static final String ISCSI_TPGROUP_LIST_INFO      = "iscsi-tpgroup-list-info";

    private static final String ISCSI_TPGROUP_INTERFACE_NAME = "interface-name";
    private static final String ISCSI_TPGROUP_TAG            = "tpgroup-tag";
    private static final String ISCSI_TPGROUP_NAME           = "tpgroup-name";
    private static final String ISCSI_TPGROUP_POLICY         = "default-tpgroup-policy";

    /**
     * Any status other than "failed" passes; a failed response becomes an IOException with its
     * reason.
     */
    private static void checkZAPIStatus(NaElement the_response) throws java.io.IOException {
		if (the_response.attr_get("status").equals("failed")) {
	    	    throw new java.io.IOException(the_response.results_reason());
		}
    }

    private static NaElement sendZAPI(String the_api) throws java.io.IOException {
        return sendZAPI(the_api, null, null);
    }
    /**
     * A child is added only when both name and value are non-null, so the overloads that pass null
     * send an unfiltered request.
     */
    private static NaElement sendZAPI(String the_api, String the_child, String the_value) throws java.io.IOException {
        NaElement the_request = new NaElement("filer", the_api);
        if ((the_value != null) && (the_child != null)) {
            the_request.child_add_string(the_child, the_value);
        }
    	NaElement the_response = Zapi.api("root", the_request);
    	checkZAPIStatus(the_response);
    	return the_response;
    }

    public static String getiSCSIAlias() throws java.io.IOException {
    	String result = null;
    	NaElement the_response = sendZAPI(ISCSI_GET_ALIAS);
    	// Null is returned when no alias is assigned; the alias-name child is read only when
    	// is-alias-assigned is exactly "true".
    	if (the_response.child_string(ISCSI_ALIAS_ASSIGNED).equals("true")) {
    	   result = the_response.child_string(ISCSI_ALIAS);
		}
		return result;
    }

    public static void setiSCSIAlias(String the_alias) throws java.io.IOException {
    	// Sends the value as the alias-name child; a null alias sends no child at all.
    	sendZAPI(ISCSI_SET_ALIAS, ISCSI_ALIAS, the_alias);
    }

    public static void cleariSCSIAlias() throws java.io.IOException {
    	sendZAPI(ISCSI_CLEAR_ALIAS);
    }

    public static String getiSCSIName() throws java.io.IOException {
        NaElement the_response = sendZAPI(ISCSI_GET_NAME);
    	return the_response.child_string(ISCSI_NAME);
    }

    public static void setiSCSIName(String the_name) throws java.io.IOException {
    	sendZAPI(ISCSI_SET_NAME, ISCSI_NAME, the_name);
    }

    public static NaElement getiSCSIPortals() throws java.io.IOException {
        return sendZAPI(ISCSI_GET_PORTALS);
    }

    public static NaElement getiSCSISessions() throws java.io.IOException {
           return getiSCSISessions(null);
      }
  /**
   * A null TSIH sends no tsih child, which is what the no-argument overload uses.
   */
  public static NaElement getiSCSISessions(String the_tsih) throws java.io.IOException {
        return sendZAPI(ISCSI_GET_SESSIONS, ISCSI_SESSION_TSIH, the_tsih);
    }

    public static NaElement getiSCSIInitiators() throws java.io.IOException {
        return sendZAPI(ISCSI_GET_INITIATORS);
    }

    public static String getTPGroupPolicy() throws java.io.IOException {
	   NaElement the_response = sendZAPI(ISCSI_GET_TPGROUP_POLICY);
       return the_response.child_string(ISCSI_TPGROUP_POLICY);
    }

    public static void setTPGroupPolicy(String the_policy) throws java.io.IOException {
        sendZAPI(ISCSI_SET_TPGROUP_POLICY, ISCSI_TPGROUP_POLICY, the_policy);
    }

    public static void addTPGroupInterface(String the_tag, String the_interface) throws java.io.IOException {
        // Built by hand because it carries two children, tag and interface, while sendZAPI adds at
        // most one.
        NaElement the_request = new NaElement("filer", ISCSI_TPGROUP_INTERFACE_ADD);
        the_request.child_add_string(ISCSI_TPGROUP_TAG, the_tag);
        the_request.child_add_string(ISCSI_TPGROUP_INTERFACE_NAME, the_interface);
    	NaElement the_response = Zapi.api("root", the_request);
    	checkZAPIStatus(the_response);
    }

    public static void deleteTPGroupInterface(String the_tag, String the_interface) throws java.io.IOException {
        NaElement the_request = new NaElement("filer", ISCSI_TPGROUP_INTERFACE_DELETE);
        the_request.child_add_string(ISCSI_TPGROUP_TAG, the_tag);
        the_request.child_add_string(ISCSI_TPGROUP_INTERFACE_NAME, the_interface);
    	NaElement the_response = Zapi.api("root", the_request);
    	checkZAPIStatus(the_response);
    }

    public static void destroyTPGroup(String the_tag) throws java.io.IOException {
        sendZAPI(ISCSI_TPGROUP_DESTROY, ISCSI_TPGROUP_TAG, the_tag);
    }

    public static String createTPGroup(String the_name) throws java.io.IOException {
    	return createTPGroup(the_name, null);
    }

    /**
     * The tag is optional and is added only when non-null; the response's tpgroup-tag child is
     * returned.
     */
    public static String createTPGroup(String the_name, String the_tag) throws java.io.IOException {
        NaElement the_request = new NaElement("filer", ISCSI_TPGROUP_CREATE);
        the_request.child_add_string(ISCSI_TPGROUP_NAME, the_name);
        if (the_tag != null) {
            the_request.child_add_string(ISCSI_TPGROUP_TAG, the_tag);
        }
    	NaElement the_response = Zapi.api("root", the_request);
    	checkZAPIStatus(the_response);
        return the_response.child_string(ISCSI_TPGROUP_TAG);
    }

    public static NaElement listTPGroupInfo() throws java.io.IOException {
    	return listTPGroupInfo(null);
    }

    /**
     * A null tag sends the request with no tpgroup-tag child.
     */
    public static NaElement listTPGroupInfo(String the_tag) throws java.io.IOException {
    	return sendZAPI(ISCSI_TPGROUP_LIST_INFO, ISCSI_TPGROUP_TAG, the_tag);
   }


   public static NaElement listInterfaceInfo() throws java.io.IOException {
       return listInterfaceInfo(null);
   }

   /**
    * The argument is sent as the interface-name child; null sends no child.
    */
   public static NaElement listInterfaceInfo(String the_tag) throws java.io.IOException {
       return sendZAPI(ISCSI_INTERFACE_LIST_INFO, ISCSI_INTERFACE_NAME, the_tag);
   }

   public static NaElement enableInterface(String the_name) throws java.io.IOException {
       return sendZAPI(ISCSI_INTERFACE_ENABLE, ISCSI_INTERFACE_NAME, the_name);
   }

   public static NaElement disableInterface(String the_name) throws java.io.IOException {
       return sendZAPI(ISCSI_INTERFACE_DISABLE, ISCSI_INTERFACE_NAME, the_name);
   }


   /**
    * Gives 0 unless the response failed. Responses returned by the methods above have already
    * passed checkZAPIStatus, so on them this is always 0.
    */
   public static int getCode(NaElement the_response)
   {
      int the_results = 0;
      if (the_response.attr_get("status").equals("failed")) {
         the_results = the_response.results_get_errno();
      }
      return the_results;
   }

   /**
    * Null unless the response failed.
    */
   public static String getReason(NaElement the_response)
   {
      String the_results = null;
      if (the_response.attr_get("status").equals("failed")) {
         the_results = the_response.results_reason();
      }
      return the_results;
   }

   /**
    * True unless the status attribute is "failed".
    */
   public static boolean getStatus(NaElement the_response)
   {
      boolean the_results = true;
      if (the_response.attr_get("status").equals("failed")) {
         the_results = false;
      }
      return the_results;
   }



}
