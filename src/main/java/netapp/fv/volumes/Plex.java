/*
 * Models one plex of an aggregate. Aggregate.getPlexes fills in its owning aggregate, its online
 * state and its name-sorted raid groups during a refresh. split asks the filer, through
 * aggr-split, to turn the plex into a new aggregate. As a Comparator, a Plex instance orders a
 * TreeSet of plexes by name.
 */
package netapp.fv.volumes;

import java.io.IOException;
import java.util.Comparator;
import java.util.TreeSet;

import netapp.util.NaElement;
import netapp.util.Result;
import netapp.util.Zapi;

public class Plex extends Aggregate implements Comparator
{

    private final static String NEW_AGGR_TAG = "new-aggr-name";

    private final static String PLEX_SPLIT_API = "aggr-split";

    Aggregate _aggr;

    TreeSet _raidGroups;

    public String getTag() 
    { return "plex"; }

    public String getTagCap()
    { return "Plex"; }

    public void setAggregate(Aggregate aggregate)
    { _aggr = aggregate;}

    public Aggregate getAggregate()
    { return _aggr; }

    /**
     * Content "false" becomes offline and "true" becomes online; a null element or any other
     * content leaves the state unchanged.
     */
    public void setState (NaElement state)
    {
        if (state == null) {
            return;
        }
        String stateString = state.contents_get();
        if ("false".equals(stateString)) {
            setState("offline");
        }
        if ("true".equals(stateString)) {
            setState("online");
        }
    }
    /**
     * @return the number of "raid groups" in the plex.
     */
    public int getRaidGroupCount() 
    {
        // Requires setRaidGroups to have run first, since _raidGroups starts null.
        return _raidGroups.size();
    }

    /**
     * @return the plex's RAID groups (a TreeSet of RaidGroup instances).
     */
    public TreeSet getRaidGroups() 
    {
        return _raidGroups;
    }
    public void setRaidGroups(TreeSet raidGroups)
    { _raidGroups = raidGroups; }

    public Result split(String newAggrName) { 
        Result result = new Result(0);
        NaElement zapiInput = new NaElement("filer", PLEX_SPLIT_API);
        zapiInput.child_add_string("aggregate", getName()); 
        zapiInput.child_add_string(NEW_AGGR_TAG, newAggrName);
        NaElement apiResults = Zapi.api("root", zapiInput);
        if (apiResults.attr_get("status").equals("failed"))
        {
            result.setFailed();
            result.append("Failure on plex '" + getName() + "': ");
            result.append(apiResults.results_reason());
        }
        return result;
    }
    public Result split() { 
        // The new name is chosen against the cached aggregate list. The cache is then forcibly
        // rebuilt so the split-off aggregate appears. A refresh failure is swallowed, so only the
        // split outcome is reported.
        Result result = split(Aggregate.getUniqueAggregateName());
        try {
            Aggregate.refresh(true);
        }
        catch (IOException ioe) { /* ignore */ }
        return result;
    }

/*
 * java.util.Comparator methods
 */
    public int compare (Object o1, Object o2) {
        Plex p1 = (Plex) (StorageContainer) o1;
        Plex p2 = (Plex) (StorageContainer) o2;
        // Names must be non-null. Equal names compare as 0, so a TreeSet keeps one plex per name.
        return p1.getName().compareTo(p2.getName());
    }
}
