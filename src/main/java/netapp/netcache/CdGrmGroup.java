package netapp.netcache;

import java.util.Vector;

/**
 * Structure for defining group blocks.
 */
public class CdGrmGroup
{
    // Class members
    String name;
    /**
     * CdGrm fills only name and nodelist.
     */
    String site;
    String service;
    Vector nodelist;
}
