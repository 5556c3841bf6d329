package netapp.netcache;

import java.util.Vector;

/**
 * Structure for defining job blocks.
 */
public class CdGrmJob
{
    // Class members
    String name;
    /**
     * Each list holds one entry until trimJobs merges jobs with the same site.
     */
    String site;
    Vector service;
    Vector destinationgroup;
}
