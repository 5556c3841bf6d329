package netapp.netcache;

/**
 * Structure for defining node blocks.
 */
public class CdGrmNode
{
    // Class members
    public String type;
    /**
     * Type and mode stay null when the node element carries only a name.
     */
    String mode;
    String name;
    boolean coloc;
}
