/*
 * Connects aggregates to the generic rename page: getStorConts refreshes and returns the aggregate
 * set, and getStorContByName resolves one aggregate by name.
 */
package netapp.fv.volumes.manage;

import java.io.IOException;
import java.util.TreeSet;

import netapp.fv.volumes.Aggregate;
import netapp.fv.volumes.StorageContainer;

/**
 * Page to rename an aggregate.
 */
public class AggregateRename extends Rename {

    public AggregateRename() {
        super();
    }
    
    public String getTitle() { return "Rename Aggregate"; }

    public TreeSet getStorConts() throws IOException {
        // Forces a refresh so the list shows current names.
        Aggregate.refresh( true );
        return Aggregate.getAggregates();
    }

    public StorageContainer getStorContByName( String name )
        throws IOException {
        return Aggregate.getAggregateByName( name );
    }
}
