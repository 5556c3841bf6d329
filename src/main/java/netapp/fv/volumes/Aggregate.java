package netapp.fv.volumes;

import java.io.IOException;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;

import netapp.fv.util.RaidSize;
import netapp.fv.util.StorageOptions;
import netapp.util.NaElement;
import netapp.util.Result;
import netapp.util.Zapi;

/**
 * Each instance also serves as the name comparator for the shared TreeSet, so a throwaway new
 * Aggregate() is enough to order the set. The class-level cache (_aggregates, _nameToAggregate,
 * _rootAggrName, _defaultRaidType) is filled by refresh() and shared by all callers.
 */
public class Aggregate extends StorageContainer implements Comparator {

/* 
 * Aggregate query / setup methods 
 */

/**
 * The zapi used to query for multiple aggregates' status.
 */
    private static final String AGGR_LIST_API = "aggr-list-info";
    
/**
 * The tag used to extract the results of the query operation for a group of 
 * aggregates.
 */
    private static final String AGGR_AGGRS = "aggregates";
    
/**
 * The tag used to extract the results of the query operation for a single 
 * aggregate.
 */
    private static final String AGGR_INFO = "aggr-info";


/**
 * The tag used to extract the results of a plex query.
 */
    private static final String PLEX_INFO = "plex-info";

    
/**
 * The tag used to extract the vol names in the specified aggregate.
 */
    private static final String VOLUME_INFO = "contained-volume-info";
    
/**
 * The tag used to extract the default raid size from a request for "aggr" filer
 * information.
 */
    private static final String DEFAULT_RAID_SIZE = "default-size";
    
/**
 * The tag used to extract the minimum raid size from a request for "aggr" 
 * filer information.
 */

    private static final String MINIMUM_RAID_SIZE = "minimum-size";
    
/**
 * The tag used to extract the maximum raid size from a request for "aggr"
 * filer information.
 */
    
    private static final String MAXIMUM_RAID_SIZE = "maximum-size";
    
/**
 * The tag used to extract the raid type (raid4 or raid-dp) from a request
 * for "aggr"  filer information.
 */
    
    private static final String RAID_TYPE_STRING = "raidtype";

    /**
     * Parent element in the filer-info response; each of its children carries the default, minimum
     * and maximum size for one raid type.
     */
    private static final String RAID_GROUP_SIZE = "raidgroup-size";

/**
 * The zapi used to query for cluster-wide (filer-wide) aggregate information
 */
    private static final String AGGR_FILER_INFO_API = "aggr-get-filer-info";
    
/**
 * The option used to indicate root-ness.
 */
    private static final String OPT_ROOT = "root";
    
/**
 * The storage option used to change raid size
 */
    private static final String OPT_RAID_SIZE = "raidsize";   
    private static final String RAID_GROUP_SIZE_INFO = "raidgroup-size-info";
    
/*
 * Instance state
 */
    
/**
 * The aggregate's checksum style.
 */
    String _checksumStyle;
    
/**
 * The number of disks contained by the aggregate.
 */
    String _diskCount;
    
/**
 * The aggregate's maximum number of files.
 */
    String _filesTotal;
    
/**
 * The number of files currently used.
 */
    String _filesUsed;
    
/**
 * True iff checksums are enabled on the aggregate.
 */
    boolean _isChecksumEnabled;
    
/**
 * True iff the aggregate's status is "consistent".
 */
    boolean _isConsistent;
 
/**
 * True iff the aggregate is a SnapLock aggregate.
 */
    
    boolean _isSnaplock;
    
/**
 * The aggregate's mirror status; one of [resynced, resyncing, failed].
 */
    String _mirrorStatus;

/**
 * The number of plexes in the aggregate.
 */
    String _plexCount;
    
/**
 * The aggregate's raid size (if not using default).
 */
    String _raidSize;
    
/**
 * The aggregate's raid status; one of [mirrored, raid0, raid4, raid_dp,
 * sparecheck, resyncing].
 */
    String _raidStatus;
    
/** 
 * The available size in bytes.
 */
    String _sizeAvailable;

/**
 * The percentage of space used.
 */
    String _sizePercentageUsed;

/**
 * The total size in bytes of the aggregate's (umbrella) storage.
 */
    String _sizeTotal;
    
/**
 * The used size in bytes.
 */
    String _sizeUsed;
    
/**
 * The number of volumes in the aggregate
 */
    String _volumeCount;
 
/**
 * The storage options for this aggregate
 */
    StorageOptions _aggrOptions;

/**
 * True iff the aggregate's options include root.
 */
    boolean _isRoot;
    
/**
 * The list of Plexes in this Aggregate
 */
    TreeSet _plexes;
    
/**
 * The TreeSet of contained volume names, sorted in lexicographic order.
 */
    TreeSet _volNames;
    

/*
 * Class state
 */

/**
 * The name of the root aggregate (null until a root aggregate is found).
 */
    private static String _rootAggrName;
    
/**
 * The list of aggregates (null until the first refresh()).
 */
    private static TreeSet _aggregates = null ;
    
/**
 * The name to aggregate hashtable for consulting the aggregates.
 */
    private static Hashtable _nameToAggregate = null;
    
/**
 * The "default" raid type (raid4 or raid_dp)
 */
    private static String _defaultRaidType;
    
/*
 * Constructor
 */

    public Aggregate () {
        super();
    }
    
/*
 * StorageContainer methods
 */

/**
 * @return the API type ("aggr") for this instance.
 */
    public String getApiType () {
        return "aggr";
    }
    
/**
 * @return the API tag ("aggregate") for this instance.
 */
    public String getTag () {
        return "aggregate";
    }
    
/**
 * @return the API cap tag ("Aggregate") for this instance.
 */
    public String getTagCap () {
        return "Aggregate";
    }

    public String getOpTag () {
	return "aggregate";
    }

    public String getForceTag () {
	return "force-spare-pool";
    }               
    public String getAggrContainer () {
        return "???";
    }

/**
 * @return the maximum directory size for an aggregate
 */
    public String getMaxDirSize () {
        return "???";
    }
    
/**
 * @return a user-displayable String for the container "type", either 
 * "aggregate" or "traditional".
 */
    public String getContainerType () {
        // Only a type of exactly "aggr" counts as an aggregate; any other value, including null,
        // is shown as traditional.
        return ("aggr".equals(getType())) ? "aggregate" : "traditional";
    }

/**
 * @return a user-displayable String for the capitalized container "type", 
 * either "Aggregate" or "Traditional"
 */
    public String getContainerCapType () {
        return ("aggr".equals(getType())) ? "Aggregate" : "Traditional";
    }
    
/**
 * @return the label to use when displaying information about an aggregate's 
 * containing aggregate.  For Aggregate instances this method returns 
 * "&nbsp;"
 */
    public String getAggrContainerLabel () {
        return "&nbsp;";
    }

/**
 * @return the label to use when displaying information about an aggregate's 
 * raid size.
 */
    public String getRaidSizeLabel () {
        return "Raid Size:";
    }
    
/**
 * @return the label to use when displaying information about an aggregate's 
 * checksum style.
 */
    public String getChecksumsLabel () {
        return "Checksums:";
    }

/**
 * @return the label to use when displaying information about an aggregate's 
 * language.  For Aggregate instances this method returns "&nbsp;".
 */
    public String getLanguageLabel () {
        return "&nbsp;";
    }
    
/**
 * @return the label to use when displaying information about an aggregate's
 * number of disks.
 */
    public String getNumberOfDisksLabel () {
        return "Number of Disks:";
    }

/**
 * @return the label to use when displaying information about an aggregate's
 * maximum directory size.  For Aggregate instances this method returns 
 * "&nbsp;".
 */
    public String getMaxDirectorySizeLabel () {
        return "&nbsp;";
    }
    
/**
 * @return the label to use when displaying information about an aggregate's 
 * double parity.
 */
    public String getDoubleParityLabel () {
        return "Double Parity?";
    }
    
/**
 * @return the name of the wizard class to use when creating/managing raid 
 * parameters for an aggregate.
 */
    public String getRaidWizard () {
        return "netapp.fv.volumes.raid.AggrRaidWizard";
    }

/**
 * @return the name of the zapi element to use when creating an aggregate 
 * with a specific raid type.
 */
    public String getRaidTypeTag () {
        return "raid-type";
    }

/*
 * Accessor methods
 */

/**
 * @return the aggregate's raid status.
 */
    public String getRaidStatus () {
        return _raidStatus;
    }
    
/**
 * Sets the aggregate's raid status.
 * @param status the raid status
 */
    public void setRaidStatus (String status) {
        _raidStatus = status;
    }

/**
 * Conditionally sets the aggregate's raid status.  If status is not null, this
 * method sets the status, otherwise, no change is made.
 * @param status the NaElement used to obtain the raid status value.
 */
    private void setRaidStatus (NaElement status) {
        if (status != null) {
            setRaidStatus(status.contents_get());
        }
    }

/**
 * @return a String representing the aggregate's status.  This method extends
 * the base method to include raid status information along with the
 * normal state information.
 * @see netapp.fv.volumes.StorageContainer#getStateAndStatus()
 */
    public String getStateAndStatus () {
        String state, raidStatus;
        state = getState();
        raidStatus = getRaidStatus();
        if (state != null && raidStatus != null) {
            // The raid status is appended only when it does not contain "normal". For example,
            // state "online" with status "raid_dp, mirrored" gives "online,raid_dp, mirrored". If
            // either value is null, the fallback string is returned instead.
            if (raidStatus.indexOf("normal") == -1) {
                return state + "," + raidStatus;
            }
            else {
                return state;
            }
        }
        return "unavilable";
    }

/**
 * @return the aggregate's checksum style in String format.
 */
    public String getChecksum () {
        return _checksumStyle;
    }
    
/** 
 * Sets the aggregate's checksum style.
 * @param checksum a String representing the aggregate's checksum style.
 */
    public void setChecksum (String checksum) {
        _checksumStyle = checksum;
    }

/**
 * Conditionally sets the aggregate's checksum style.  If checksum is not 
 * null, this method sets the checksum field, otherwise, no change is made.
 * @param checksum the NaElement used to obtain the checksum value.
 */
    private void setChecksum (NaElement checksum) {
        if (checksum != null) {
            setChecksum(checksum.contents_get());
        }
    }

/**
 * @return the number of disks contained by the aggregate.
 */
    public String getNumberOfDisks() {
        return _diskCount;
    }
    
/**
 * Sets the number of disks in the aggregate.
 * @param diskCount the number of disks in the aggregate.
 */
    public void setNumberOfDisks (String diskCount) {
        _diskCount = diskCount;
    }

/**
 * Conditionally sets the aggregate's disk count.  If diskCount is not null,
 * this method sets the disk count field, otherwise, no change is made.
 * @param diskCount a NaElement used to obtain the disk count value.
 */
    private void setNumberOfDisks (NaElement diskCount) {
        if (diskCount != null) {
            setNumberOfDisks(diskCount.contents_get());
        }
    }
    
/**
 * @return the aggregate's raid size, or null if default raid sizes are 
 * not specified for this aggregate.
 */
    public String getRaidSize () {
        return _raidSize;
    }
    
/**
 * Sets the Aggregate's raid size.
 * @param raidSize a String representing the aggregate's raid size.
 */
    private void setRaidSize (String raidSize) {
        _raidSize = raidSize;
    }

/**
 * Conditionally sets the aggregate's raid size.  If raidSize is not null,
 * this method sets the raide size field, otherwise, no change is made.
 * @param raidSize a NaElement used to obtain the raid size value.
 */
    private void setRaidSize (NaElement raidSize) {
        if (raidSize != null) {
            setRaidSize(raidSize.contents_get());
        }
    }

/**
 * Sets a specific raid size of the aggregate.
 * @param raidSize a String representing the aggregate's maximum raid group
 * size.
 * @throws IOException when the operation fails
 */
    public void setRaidSizeOption (String raidSize) throws IOException {
        _aggrOptions.setOption(OPT_RAID_SIZE, raidSize);
    }

/**
 * @return true iff the aggregate is a "root" aggregate.
 */
    public boolean isRoot () {
        return _isRoot;
    }
    
/**
 * Conditionally set's the aggregate's root-ness.  If the aggregate is a
 * root aggregate, as indicated by the "root" option present in "options"
 * then the aggregate's "root" status is set to true.
 * @param options The StorageOptions instance associated with this aggregate
 */
    private void setRoot (StorageOptions options) {
        // new Boolean(String) is true only for "true" (ignoring case), so a missing root option
        // gives false. The static root name is set here but never cleared, so it keeps the last
        // root name seen.
        _isRoot = new Boolean(options.getOption(OPT_ROOT)).booleanValue();
        if (_isRoot) {
            _rootAggrName = new String(getName());
        }
    }
/**
 * @return the number of disks in the last raid group of the first plex.
 */
    public int getLastRaidGroupSize() {
        // Uses the first plex and the last raid group in name order, not creation order. Since
        // names are compared as strings, "rg10" sorts before "rg2". Throws NoSuchElementException
        // if there are no plexes or no raid groups.
        return ((RaidGroup) ((Plex) getPlexes().first()).getRaidGroups().last()).getDiskCount();
    }
    
/**
 * @return True iff the aggregate type is "aggr"
 */
    public boolean isPure () {
        return "aggr".equals(_type);
    }

/**
 * @return true iff the aggregate is mirrored (has more than one plex)
 */
    public boolean isMirrored () {
        return this.getPlexes().size() > 1;
    }
    
/**
 * @return true iff the aggregate uses RAID-dp (where dp = double-parity)
 */
    public boolean isDoubleParity () {
        // Requires the raid status to have been set. This is a substring match, so any status
        // mentioning raid_dp counts.
        return _raidStatus.indexOf("raid_dp") != -1;
    }

/**
 * @param isDoubleParity true iff the aggregate in question uses double-parity
 * @return  the minimum raid group size (3 for double-parity, otherwise 2).
 */
    public static int getMinRaidSize (boolean isDoubleParity) {
        if (isDoubleParity) {
            return 3;
        }
        return 2;
    }

/**
 * @return the minimum raid group size for the given aggregate.
 */
    public int getMinRaidSize () {
        return getMinRaidSize(isDoubleParity());
    }

    /**
     * Fixed limits; unlike the per-type sizes that getFilerInfo passes to RaidSize, they are not
     * read from the filer.
     */
    public static int getMaxRaidSize() {
        return 28;
    }

    public static int getGFilerMinRaidSize () {
        return 1;
    }

    public static int getGFilerMaxRaidSize () {
        return 28;
    }
/*
 * Static methods
 */
 
/**
 * @return a unique aggregate name of the form aggrN
 */
    public static String getUniqueAggregateName () {
        // Probes aggr1, aggr2, ... and returns the first free name. For example, with aggr1 and
        // aggr3 present it returns aggr2. Each probe goes through exists(), so only the first
        // probe can trigger a query. If that query fails, every name looks free and aggr1 is
        // returned.
        int i = 1;
        for (;; i++) {
            String aggrName = "aggr" + i;
            if (!exists(aggrName)) {
                return aggrName;
            }
        }
    }

/**
 * @return A unique aggregate (storage container) name. 
 */
    public static String getUniqueName () {
        return getUniqueAggregateName();
    }
/**
 * @return the total number of aggregates on the filer.
 * @throws IOException if the aggregate refresh fails.
 */
    public static int getAggregateCount () throws IOException {
        // Forces a fresh query so the count reflects the filer now, not the cached list.
        Aggregate.refresh(true);
        return Aggregate.getAggregates().size();
    }

/**
 * @return a TreeSet of aggregates on the filer.  Each element of the
 * TreeSet is an Aggregate instance for the respective aggregate.
 * @throws IOException if the aggregate refresh fails.
 * @see #refresh()
 */
    public static TreeSet getAggregates () throws IOException {
        // Returns the shared cached set itself, so changes made by a caller alter the cache.
        Aggregate.refresh();
        return Aggregate._aggregates;
    }
    
/**
 * @return the root aggregate instance on the filer, or null if there is
 * none.
 * @throws IOException if the aggregate refresh fails.
 */
    public static Aggregate getRootAggregate () throws IOException {
        Aggregate.refresh();
        // The root name may come from an earlier refresh; if that aggregate is no longer in the
        // map, the lookup returns null.
        String rootName = getRootAggregateName();
        return (rootName == null) ? null : getAggregateByName(rootName);
    }
    
/**
 * @return the name of the root aggregate, or null if no root aggregate
 * has been found.
 */
    public static String getRootAggregateName() {
        return Aggregate._rootAggrName;
    }

/**
 * @return True iff ch is a valid character as the first character or any of 
 * the subsequent characters of a volume name.  If first is true only alpha
 * or underscore characters are allowed.
 */
    static boolean isValidNameChar (char ch, boolean first) {
        // ASCII letters, digits and underscore only; non-ASCII letters are rejected. Digits are
        // refused only in the first position.
        if (ch == '_') {
            return true;
        }
        if (ch >= 'a' && ch <= 'z') {
            return true;
        }
        if (ch >= 'A' && ch <= 'Z') {
            return true;
        }
        if (first) {
            return false;
        }
        if (ch >= '0' && ch <= '9') {
            return true;
        }
        return false;
    }

/**
 * @return true iff there is currently an aggregate named aggrName
 * @param aggrName The name (case-sensitive) of the aggregate
 */
    public static boolean exists (String aggrName) {
        // A failed query is swallowed and reported as "does not exist".
        try {
            return getAggregateByName(aggrName) != null;
        }
        catch (IOException ioe) { }
        return false;
    }

/**
 * @param aggrName The aggregate's name
 * @throws IllegalArgumentException when an invalid aggregate name is
 * encountered.
 */
    public static void checkName(String aggrName) 
      throws IllegalArgumentException
    {
        // Every failure (null, empty, too long, or a bad character) throws the same message. For
        // example, "_a1" passes, while "1a" and "a-b" throw.
        final String MSG = 
          "Must contain only letters, numbers, and underscores.  " +
          "The first character must be a letter or an underscore, " +
          "and the total number of characters cannot exceed " +
          MAX_VOLNAME_LENGTH;
        if (aggrName == null || aggrName.length() == 0) {
            throw new IllegalArgumentException(MSG);
        }
        if (aggrName.length() > MAX_VOLNAME_LENGTH) {
            throw new IllegalArgumentException(MSG);
        }
        for (int i = 0; i < aggrName.length(); i++) {
            if (!isValidNameChar(aggrName.charAt(i), i == 0)) {
                throw new IllegalArgumentException(MSG);
            }
        }
    }
    
/**
 * @return the Aggregate instance (representing an aggregate) with the
 * given name or null if no such aggregate exists.
 * @param aggrName The aggregate's name.
 * @throws IOException if the aggregate list refresh fails.
 */
    public static Aggregate getAggregateByName (String aggrName) 
      throws IOException
    {
        Aggregate.refresh();
        // Hashtable.get throws NullPointerException on a null key, so aggrName must not be null.
        return (Aggregate) _nameToAggregate.get(aggrName);
    }

/**
 * @return the Aggregate instance (representing an aggregate) with the
 * given name or null if no such aggregate exists.
 * @param name The aggregate's name.
 * @throws IOException if the aggregate list refresh fails.
 * @see #getAggregateByName(String)
 */
    public static StorageContainer getByName (String name) 
      throws IOException
    {
        return getAggregateByName(name);
    }

    
/**
 * @return a TreeSet containing aggregate names, sorted lexicographically
 * @throws IOException if the aggregate refresh fails.
 */
    public static TreeSet getAggregateNames () throws IOException {
        Aggregate.refresh();
        // The names are copied into a new set, so the caller cannot change the map's keys.
        return new TreeSet(Aggregate._nameToAggregate.keySet());
    }
    
/**
 * @return a TreeSet of active plexes on the aggregate.
 */
    public TreeSet getPlexes() {
        return _plexes;
    }

/**
 * Builds the set of RaidGroups (with their disks) for the given plex.
 * @param plexInfo a response NaElement listing the plex's raid groups
 * @throws IOException declared for callers; not thrown here.
 */
    private static void getRaidGroups (Aggregate aggr, Plex plex, NaElement plexInfo)
      throws IOException {
        // Raid groups are ordered by name. Every group needs a non-null name, and a second group
        // with the same name is dropped by the TreeSet.
        TreeSet raidGroups = new TreeSet((java.util.Comparator) new RaidGroup());
        Enumeration groups = plexInfo.children().elements();
        while (groups.hasMoreElements()) {
            RaidGroup raidGroup = new RaidGroup();
            NaElement raidGroupInfo = (NaElement) groups.nextElement();
            raidGroup.setName(raidGroupInfo.child("name"));
            // Every raid-group element must have a "disks" child. Disk names are de-duplicated by
            // the RaidGroup's Hashtable.
            Enumeration disks = raidGroupInfo.child("disks").children().elements();
            while (disks.hasMoreElements()) {
                raidGroup.addDisk(((NaElement) disks.nextElement()).child("name"));
            }
            raidGroups.add(raidGroup);
        }
        plex.setRaidGroups(raidGroups);
    }

/**
 * @param plexName The plex's name.
 * @return The Plex instance (representing the plex) with the given plex name.
 */
    public static Plex getPlexByName (String plexName) {
        // Scans the cached aggregates without refreshing, so refresh() must already have run. The
        // first plex with a matching name wins.
        Iterator i = Aggregate._aggregates.iterator();
        while (i.hasNext()) {
            Iterator j = ((Aggregate) i.next()).getPlexes().iterator();
            while (j.hasNext()) {
                Plex p = (Plex) j.next();
                if (plexName.equals(p.getName())) {
                    return p;
                }
            }
        }
        return null;
    }

/**
 * Builds the set of plexes (and their raid groups) for the given
 * Aggregate instance.
 * @param aggr the aggregate of interest
 * @param aggrInfo a response NaElement, from which to populate the aggregate
 * @throws IOException declared for callers; not thrown here.
 */
    private static void getPlexes (Aggregate aggr, NaElement aggrInfo) 
      throws IOException {
        // Plexes are ordered by name only, so a plex can be added before its raid groups are
        // filled in without disturbing the set. Plexes with the same name collapse to one.
        TreeSet plexes = new TreeSet((java.util.Comparator) new Plex());
        Enumeration plexInfos = aggrInfo.children().elements();
        while (plexInfos.hasMoreElements()) {
            NaElement plexInfo = (NaElement) plexInfos.nextElement();
            Plex plex = new Plex();
            plex.setName(plexInfo.child("name"));
            plex.setAggregate(aggr);
            plex.setState(plexInfo.child("is-online"));
            plexes.add(plex);
            getRaidGroups(aggr, plex, plexInfo.child("raid-groups"));
        }
        aggr._plexes = plexes;
    }

/**
 * Sets the contained volume names of the aggregate.  A traditional
 * aggregate without a volume list contains only itself.
 * @param aggr The aggregate whose volume names are desired
 * @param info a response NaElement listing the volumes, or null
 */
    private static void getVolNames (Aggregate aggr, NaElement info)
      throws IOException
    {
        TreeSet volNames = new TreeSet();
        // With no volume list, a traditional aggregate lists itself and any other type gets an
        // empty set. _volNames is never left null here.
        if (info == null) {
            if ("trad".equals(aggr.getType())) {
                volNames.add(aggr.getName());
            }
            aggr._volNames = volNames;
            return;
        }
        Enumeration volumes = info.children().elements();
        while (volumes.hasMoreElements()) {
            NaElement elem = (NaElement) volumes.nextElement();
            volNames.add(new String(elem.child_string("name")));
        }
        aggr._volNames = volNames;
    }
/**
 * Queries the filer for all the aggregates and constructs the set of 
 * Aggregate instances for each.
 * @param forceRefresh If true, forces the aggregate refresh to take place.
 * @throws IOException if any of a variety of things goes wrong during the 
 * query.
 */
    public synchronized static void refresh (boolean forceRefresh) 
      throws IOException
    {
        // lazy binding
        if (forceRefresh == false && _aggregates != null) {
            // A non-forced call reuses the cache, so data can be stale until someone calls
            // refresh(true).
            return;
        }

        // All results are built in locals and copied to the statics only after the loop. A failure
        // part-way through leaves the previous cache in place.
        Hashtable nameToAggregate = new Hashtable();
        TreeSet aggregates = new TreeSet((java.util.Comparator) new Aggregate());
        NaElement aggrListInfoRequest = new NaElement("filer", AGGR_LIST_API);
        aggrListInfoRequest.child_add_string("verbose", "true");
        NaElement aggrListInfo = Zapi.api("root", aggrListInfoRequest);
        if (aggrListInfo.attr_get("status").equals("failed")) {
            throw new IOException("zapi query failed");
        }
        Enumeration aggrSummaries = aggrListInfo.child(AGGR_AGGRS).children().elements();
        while (aggrSummaries.hasMoreElements()) {
            NaElement aggrSummary = (NaElement) aggrSummaries.nextElement();
            Aggregate aggregate = new Aggregate();
            aggregate.setChecksum(aggrSummary.child("checksum-style"));
            aggregate.setNumberOfDisks(aggrSummary.child("disk-count"));
            aggregate.setMaxFiles(aggrSummary.child("files-total"));
            aggregate.setNumberOfFiles(aggrSummary.child("files-used"));
            String aggrName = new String(aggrSummary.child_string("name"));
            aggregate.setName(aggrName);
            // Each NaElement setter ignores a missing child, so absent fields stay null.
            aggregate.setRaidSize(aggrSummary.child("raid-size"));
            aggregate.setRaidStatus(aggrSummary.child("raid-status"));
            aggregate.setAvailCapacity(aggrSummary.child("size-available"));
            aggregate.setUsedPercent(aggrSummary.child("size-percentage-used"));
            aggregate.setTotalCapacity(aggrSummary.child("size-total"));
            aggregate.setUsedCapacity(aggrSummary.child("size-used"));
            aggregate.setState(aggrSummary.child("state"));
            aggregate.setType(aggrSummary.child("type"));
            aggregate.setUuid(aggrSummary.child("uuid"));
            getPlexes(aggregate, aggrSummary.child("plexes"));
            getVolNames(aggregate, aggrSummary.child("volumes"));
            aggregate._aggrOptions = new StorageOptions(aggrName, aggregate.getApiType(), aggregate.getTag());
            // Must follow setName, because setRoot records getName() as the root aggregate's name.
            aggregate.setRoot(aggregate._aggrOptions);
            // With duplicate names, the map keeps the later aggregate while the TreeSet keeps the
            // earlier one.
            nameToAggregate.put(aggrName, aggregate);
            aggregates.add(aggregate);
        }
        _aggregates = aggregates;
        _nameToAggregate = nameToAggregate;
        // Called on every refresh, but its Result is discarded. A filer-info failure does not fail
        // the refresh, and the default raid type and RaidSize keep their earlier values.
        getFilerInfo();
    }
    
/**
 * A convenience method for calling refresh(false).
 * @see #refresh(boolean)
 */
    public static void refresh () throws IOException {
        refresh(false);
    }
/**
 * @return a filled Result instance w/descriptions on any failed aggregate API 
 * invocation; otherwise an successful result (no need for use of result.get).
 */
    public static Result getFilerInfo () {
        Result result = new Result(0);
        String defaultRaidType = new String();
        
        NaElement filerInfo = 
          Zapi.api("root", new NaElement("filer", AGGR_FILER_INFO_API));
        if (filerInfo.attr_get("status").equals("failed")) {
            result.setFailed();
            result.append("Failure obtaning filer information: ");
            result.append(filerInfo.results_reason());
            return result;
        }
        Aggregate._defaultRaidType = filerInfo.child_string("default-raidtype");
        Enumeration groupSizes = filerInfo.child(RAID_GROUP_SIZE).children().elements();
        while (groupSizes.hasMoreElements()) {
            NaElement groupSizeInfo = (NaElement) groupSizes.nextElement();
            String def = groupSizeInfo.child_string(DEFAULT_RAID_SIZE);
            String max = groupSizeInfo.child_string(MAXIMUM_RAID_SIZE);
            String min = groupSizeInfo.child_string(MINIMUM_RAID_SIZE);
            // Only the raid type is trimmed; the three sizes are passed to RaidSize.update as
            // received.
            String raidType = groupSizeInfo.child_string(RAID_TYPE_STRING).trim();
            RaidSize.update(raidType, def, max, min);
        }
        return result;
    }

/**
 * Returns the "default" raid type (raid4 or raid_dp) as returned by the 
 * most recent call to getFilerInfo.
 */
    public static String getDefaultRaidType () {
        return Aggregate._defaultRaidType;
    }
    
/**
 * @return true iff the filer is using raid double parity by default.
 */
    public static boolean isDefaultDoubleParity () {
        // Exact match. This is false until getFilerInfo has succeeded once, because the field is
        // still null.
        return "raid_dp".equals(Aggregate._defaultRaidType);
    }
    
/*
 * java.util.Comparator methods
 */

/**
 * Compares Aggregate objects lexicographically
 */
    public int compare (Object o1, Object o2) {
        // Both arguments must be Aggregates (Plexes qualify) with non-null names; anything else
        // throws ClassCastException.
        Aggregate a1 = (Aggregate) (StorageContainer) o1;
        Aggregate a2 = (Aggregate) (StorageContainer) o2;
        return a1.getName().compareTo(a2.getName());
    }
}
