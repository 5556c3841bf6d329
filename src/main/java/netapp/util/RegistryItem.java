package netapp.util;

/**
 * One registry key and its value, as returned by Registry.walknextitem().
 */
public class RegistryItem {
    public String key;
    public String value;

    public RegistryItem(String key, String value) {
	this.key = key;
	this.value = value;
    }
}
