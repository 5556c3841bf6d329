/*
 * Caches the name/value options of one named storage object, read from the filer through Zapi, and
 * changes them. API names are built by prefixing _apiType, e.g. apiType "vol" gives
 * "vol-options-list-info" and "vol-set-option", while _tagType names the request element that
 * carries the storage name. The constructor loads the cache at once, and a checked setOption
 * validates the name against it and reloads it afterwards.
 */
package netapp.fv.util;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import netapp.util.NaElement;
import netapp.util.Zapi;

public class StorageOptions {
    private static final String OPTIONS_LIST_API = "-options-list-info";
    private static final String OPTIONS = "options";
    private static final String SET_OPTION_API = "-set-option";
    private static final String OPTION_NAME = "option-name";
    private static final String OPTION_VALUE = "option-value";

    /**
     * Option name to value; refresh overwrites entries but never clears, so a name once read stays
     * present.
     */
    Hashtable _storageOptions;
    String _storageName;
    String _apiType;
    String _tagType;

    public StorageOptions(String storageName, String apiType, String tagType) throws IOException {
	_storageName = storageName;
	_apiType = apiType;
	_tagType = tagType;
	_storageOptions = new Hashtable(32);
	refresh();
    }

    public StorageOptions(String storageName, String apiType) throws IOException {
	// The tag element takes the same name as the API prefix.
	this(storageName, apiType, apiType);
    }

    /**
     * Does nothing when validate is false; otherwise an option name absent from the cache is
     * rejected before any request is sent.
     */
    private void checkOption(boolean validate, String name) throws IOException {
	if (validate)
	    if (!_storageOptions.containsKey(name))
	        throw new IOException("Invalid storage option: " + name);
    }

    private void refresh() throws IOException {
	// Get complete list of base options for the storage vehicle
	String optionsApi = new String(_apiType + OPTIONS_LIST_API);
	NaElement api = new NaElement("filer", optionsApi);
	api.child_add_string(_tagType, _storageName);
	NaElement output = Zapi.api("root", api);
	if (output.attr_get("status").equals("failed"))
	    throw new IOException("Failure listing options  on " +
				  _tagType + " '" +
				  _storageName + "': " +
				  output.results_reason());
	NaElement options = output.child(OPTIONS);
	for (Enumeration e = options.children().elements(); e.hasMoreElements();) {
	    NaElement next = (NaElement) e.nextElement();
	    _storageOptions.put(next.child_string("name"),
				next.child_string("value"));
	}
    }

    public String getOption(String name) {
	return (String) _storageOptions.get(name);
    }

    /**
     * When flag is true the cache is reloaded first; a failed reload returns "" instead of
     * throwing.
     */
    public String getOption(String name, boolean flag) {
	if (flag)
	    try {
		refresh();
	    } catch (IOException ioe) {
		return "";
	    }
	return getOption(name);
    }

    public void setOption(String name, boolean flag) throws IOException {
        String v;
	// Boolean values are sent as "on" or "off", with the name checked.
	if (flag)
	    v = "on";
	else
	    v = "off";
	setOption(name, v, true);
    }

    public void setOption(String name, String value) throws IOException {
	setOption(name, value, true);
    }

    public void setOption(String name, String value, boolean check)
	throws IOException {

	checkOption(check, name);

	String optionApi = new String(_apiType + SET_OPTION_API);
	NaElement api = new NaElement("filer", optionApi);
	api.child_add_string(_tagType, _storageName);
	api.child_add_string(OPTION_NAME, name);
	api.child_add_string(OPTION_VALUE, value);
	NaElement output = Zapi.api("root", api);
	if (output.attr_get("status").equals("failed"))
            throw new IOException("Failure setting option " +
				  name + " on " + _apiType + " '" +
				  _storageName + "': " +
				  output.results_reason());
	// With check false the cache is left as it was, so getOption may still return the old value.
	if (check)
	    refresh();
    }

    public String toString() {
	return _storageOptions.toString();
    }
}
