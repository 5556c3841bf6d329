package netapp.util;

/*
 * This is a struct containing information about an API that ONTAPI has
 * registered in the its API table. This table is a collection of these
 * structures, which are also known as entries.
 */
class RegisteredApi {

    /**
     * Plain holder filled once by the constructor. The fields are package-visible and are read
     * directly.
     */
    String namespace;           // keep track of Stub or Proxy's module
    String name;                // Name of the API (Proxy) or CLI command (Stub)
    ZapiHandler handler;

    /*
     * Capability name. All api requests are checked against this capability.
     * If the user has sufficient privileges, the api is performed
     */
    String priv;
    /* Program license used in grade-based licensing */
    String license;
    ZapiElement elements[];

    RegisteredApi(String namespace, String name, ZapiHandler handler,
		  String priv, String license, ZapiElement[] elements) {

	    this.namespace = namespace;
	    this.name = name;
	    this.handler = handler;
	    this.priv = priv;
	    this.license = license;
	    this.elements = elements;
    }
}
