/*
 * Holds the shared settings and checks behind the RAID wizard pages that create a volume or
 * aggregate or add disks to one. getInfo fills the instance fields from the session first, then
 * from the request, then from defaults or from the existing container. enoughSpares and
 * checkValidDiskCount then check the requested disks against the spare counts reported by Disk and
 * against RAID group rules. The no-argument helpers read fields that getInfo sets, so getInfo has
 * to run before them. The two static TreeSets are shared by every instance, since they are static.
 */
package netapp.fv.volumes.raid;

import java.io.IOException;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.disks.Disk;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.fv.util.Filer;
import netapp.fv.volumes.Aggregate;
import netapp.fv.volumes.FlexVolume;
import netapp.fv.volumes.StorageContainer;
import netapp.fv.volumes.Volume;
import netapp.util.License;

/**
 * Base class for the RAID management wizard pages of volumes and aggregates.
 *
 * Base Page is abstract because this dynamic HTML page is never created as
 * an object on its own. Only instances of its sub-classes are used.
 */

abstract public class BasePage extends WizardPage {

    static final String FLEX_VOL_TYPE = "flex";
    static final String TRAD_VOL_TYPE = "trad";

    /**
     * Session keys read by getInfo; PARAM_TAG holds PARAM_VOL_TAG or PARAM_AGGR_TAG, and that
     * value picks between volume and aggregate naming, lookups and option rules.
     */
    static final String PARAM_STOR_CONT = "storageContainer";
    static final String PARAM_TAG = "tag";
    static final String PARAM_VOL_TAG = "volume";
    static final String PARAM_AGGR_TAG = "aggregate";
    static final String PARAM_CAP_TAG = "capTag";

    /**
     * PARAM_OP carries PARAM_OP_CREATE or PARAM_OP_ADD; getInfo falls back to create when neither
     * the session nor the request has a value.
     */
    public static final String PARAM_OP = "volOp";
    public static final String PARAM_OP_CREATE = "create";
    public static final String PARAM_OP_ADD = "add";
    // page components for selecting the type of volume to create
    public static final String PARAM_VOL_TYPE_SELECTION = "selectVolType";
    public static final String PARAM_VOL_TYPE_TRAD = "traditional";
    public static final String PARAM_VOL_TYPE_FLEX = "flexible";
    public static final String PARAM_AGGR_CONTAINER = "aggrContainer";
    public static final String PARAM_SPACE_GUARANTEE = "spaceGuarantee";
    public static final String PARAM_VOL_SIZE = "volumeSize";
    public static final String PARAM_VOL_SIZE_U = "volumeSizeUnits";
    public static final String PARAM_RAID_GROUP_SIZE = "raidSize";
    public static final String PARAM_LANGUAGE_CODE = "language";
    public static final String PARAM_DISK_SELECTION_METHOD = "selectMethod";
    public static final String PARAM_DISK_SELECTION_AUTO = "auto";
    public static final String PARAM_DISK_SELECTION_MANUAL = "manual";
    public static final String PARAM_NUMBER_OF_DISKS = "nDisks";
    public static final String PARAM_DISK_SIZE = "diskSize";
    public static final String PARAM_DISK_SIZE_ANY = "any-size";
    public static final String PARAM_MIRROR = "mirror";
    public static final String PARAM_DOUBLE_PARITY = "double-parity";
    /**
     * Multi-valued parameters read with getParameterValues, one list per disk pool (pool 0 and
     * pool 1).
     */
    public static final String PARAM_DISKS_TO_ADD0 = "disks-to-add-0";
    public static final String PARAM_DISKS_TO_ADD1 = "disks-to-add-1";

    static final String LABEL_VOLUME = "Volume Name:";

    static final String LABEL_VOL_TYPE_SELECTION =
        "Volume Type Selection";
    static final String LABEL_VOL_TYPE_SELECTION_TRAD = "Traditional";
    static final String LABEL_VOL_TYPE_SELECTION_FLEX = "Flexible";

    static final String LABEL_SPACE_GUARANTEE = "Space Guarantee";
    static final String LABEL_SPACE_GUARANTEE_VOLUME = "volume";
    static final String LABEL_SPACE_GUARANTEE_FILE = "file";
    static final String LABEL_SPACE_GUARANTEE_NONE = "none";

    static final String LABEL_AGGR_CONTAINER = "Aggregate Container:";

    static final String LABEL_VOL_SIZE = "Volume Size:";
    static final String LABEL_RAID_GROUP_SIZE = "RAID Group Size:";
    static final String LABEL_LANGUAGE = "Language:";

    static final String LABEL_MIRROR = "Synchronous Mirroring:";
    static final String LABEL_DOUBLE_PARITY = "Double Parity:";
    static final String LABEL_DISK_SELECTION_METHOD = "Disk Selection:";
    static final String LABEL_DISK_SELECTION_AUTO = "Automatic";
    static final String LABEL_DISK_SELECTION_MANUAL = "Manual";
    static final String LABEL_NUMBER_OF_DISKS = "Number of Disks:";
    static final String LABEL_DISK_SIZE = "Disk Size:";
    static final String LABEL_DISK_SIZE_ANY = "Any Size";
    static final String LABEL_DISKS_TO_ADD = "Disks to Add:";

    static final String AGGR_SEPARATOR = " (";

    static final String DEFAULT_OP = PARAM_OP_CREATE;
    /**
     * Kept as a String like the other settings; used only for create, since add takes the RAID
     * size of the existing container.
     */
    static final String DEFAULT_RAID_GROUP_SIZE  = "8";
    /**
     * Also used in place of any language code that contains "undefined".
     */
    static final String DEFAULT_LANGUAGE_CODE    = "C";
    static final String DEFAULT_DISK_SELECTION_METHOD = PARAM_DISK_SELECTION_AUTO;
    static final String DEFAULT_VOL_TYPE_SELECTION_METHOD =
        PARAM_VOL_TYPE_FLEX;

    //////////////////////////////////////////
    //
    // instance variables
    //
    //////////////////////////////////////////
    static TreeSet _volumes;
    static TreeSet _aggregates;

    // here's where we store what the user indicated thru the GUI
    StorageContainer _storCont;   // the Volume or Aggregate we're editing
    String   _storContName;      // e.g., Vol1
    String   _storContOp;        // e.g., "add" or "create" 
    /**
     * Every String setting below stays null or blank when no source supplies it and no default is
     * applied.
     */
    String   _raidGroupSize;
    String   _languageCode;
    String   _diskSelectionMethod; // auto vs. manual
    String   _diskCount; // how many we're adding
    String   _diskSize;
    /**
     * For add, getInfo overwrites these two with "true" or "false" taken from the container;
     * otherwise they hold whatever the session or request gave, possibly null.
     */
    String   _mirror;
    String   _doubleParity;

    /**
     * Each array is null when neither the session nor the request has values for its pool.
     */
    String[] _disksToAdd0;
    String[] _disksToAdd1;

    String _volTypeSelection;
    String _spaceGuarantee;

    /**
     * Whether double parity is offered at all; sparesNeededCount() relies on this flag rather than
     * on the user's _doubleParity choice.
     */
    boolean  _hasDoubleParity = false;
    boolean  _hasMirroring    = false;

    /**
     * Lowercase tag compared against PARAM_VOL_TAG and PARAM_AGGR_TAG; _capTag is the capitalized
     * form used in headers.
     */
    String   _tag;
    String   _capTag;    // Volume or Aggregate

    ////////////////////////////////////////////////////////////////////////
    //                         ====== Methods ======
    ////////////////////////////////////////////////////////////////////////

    public String getHeader(WizardServlet servlet, HttpServletRequest request) {
        // Reads the capitalized tag from the session on each call instead of using _capTag, so it
        // works before getInfo runs; for example "Aggregate" gives "Aggregate Wizard".
        return new StringBuffer()
            .append(servlet.getSessionParam(PARAM_CAP_TAG))
            .append(" Wizard")
            .toString();
    }

    private boolean isFlexVolume(StorageContainer storCont) {
        // The result comes only from _tag and _volTypeSelection, both set by getInfo.
        return (PARAM_VOL_TAG).equals(_tag) &&
            PARAM_VOL_TYPE_FLEX.equals(_volTypeSelection);
    }

    int getRequiredSpareCount() {
        // Create reserves 2, add reserves 1, and any other operation string reserves none.
        if (PARAM_OP_CREATE.equals(_storContOp))
            return 2;
        else if (PARAM_OP_ADD.equals(_storContOp))
            return 1;
        else
            return 0;
    }

    // verify that user hasn't selected an invalid number of disks
    // raidGroupSize is (for add) size of new groups or (for create) of this volume
    void checkValidDiskCount(StorageContainer storCont,
                             String   tag,
                             String   operation,
                             int      diskCount,
                             int      raidGroupSize,
                             boolean  mirror,
                             boolean  doubleParity)
        throws IllegalArgumentException {

        // An operation that is neither add nor create skips both the create minimums and the group
        // remainder checks, so only the zero and spare checks apply to it.
        boolean isAdd       = PARAM_OP_ADD.equals(operation);
        boolean isCreate    = PARAM_OP_CREATE.equals(operation);
        
        if (diskCount == 0) {
            throw new IllegalArgumentException(
                "No disks have been selected.");
        }

        // Spares to hold back: 2 for double parity, otherwise 0 or 1 depending on
        // Filer.supportsRaidArray().
        int sparesNeededCount = sparesNeededCount(doubleParity);
        
        // Unmirrored requests must leave the reserve untouched; for example, with 10 spares and
        // double parity (2 reserved), 8 disks pass and 9 are rejected.
        if (!mirror && diskCount > (Disk.getTotalSpareCount()
                                    - sparesNeededCount))
            throw new IllegalArgumentException(
             "You have selected all the spare disks.  Please select "
             + "fewer than the total number of spares available.");

        // Mirrored requests split the disks evenly across the two pools, and integer division is
        // used here; for example, 7 disks compare 3 against each pool's spare count.
        if (mirror && (diskCount/2 > Disk.getPool0SpareCount()))
            throw new IllegalArgumentException(
             "You have selected all the spare disks in pool 0.  Please "
             + "select fewer than the total number of spares available in "
             + "pool 0.");
        if (mirror && (diskCount/2 > Disk.getPool1SpareCount()))
            throw new IllegalArgumentException(
             "You have selected all the spare disks in pool 1.  Please "
             + "select fewer than the total number of spares available in "
             + "pool 1.");

        // Runs after the pool checks, so an odd count that fits both pools still fails here.
        if (mirror && ((diskCount % 2) != 0)) {
            throw new IllegalArgumentException(
                "Please select an even number of disks. "
                + "You must add an even number of disks to a mirrored "
                + tag + ".");
        }
        // Minimums for a new container: 3 for double parity and 2 for single parity (waived when
        // the filer supports RAID arrays); mirrored minimums are twice these, 6 and 4, one set per
        // plex.
        if (isCreate) {
            if (!mirror && doubleParity && diskCount < 3) {
                throw new IllegalArgumentException(
                    "Please select at least three disks. You cannot "
                    + "create a new double parity " + tag + " with fewer than "
                    + "three disks.");
            }
            if (!mirror && !doubleParity &&
                !Filer.supportsRaidArray() &&
                    diskCount < 2) {
                throw new IllegalArgumentException(
                    "Please select at least two disks. You cannot "
                    + "create a new " + tag + " with fewer than "
                    + "two disks.");
            }
            
            if (mirror && doubleParity && diskCount < 6) {
                throw new IllegalArgumentException(
                    "Please select at least six disks. You cannot "
                    + "create a new mirrored double parity " + tag + " with fewer than "
                    + "six disks.");
            }
            if (mirror && !doubleParity && diskCount < 4) {
                throw new IllegalArgumentException(
                    "Please select at least four disks. You cannot "
                    + "create a new mirrored " + tag + " with fewer than "
                    + "four disks.");
            }
        }

        // For add, the new disks first fill the container's last RAID group, so its current size
        // is counted in; for create, no group exists yet and the count stays 0.
        int lastGroupDiskCount = 0;
        if (isAdd)
            lastGroupDiskCount = storCont.getLastRaidGroupSize();

        // Doubled so that totalDiskCount counts both plexes, the same way diskCount does for
        // mirrored requests; the mirrored checks below halve it again.
        if (mirror) lastGroupDiskCount *= 2;

        if (isAdd || isCreate) {
            // The remainder modulo raidGroupSize is the size of the final partial group, and 0
            // means only full groups. raidGroupSize must be nonzero, because % by zero throws
            // ArithmeticException. Example: double parity, group size 8, adding to a last group of
            // 6: adding 5 gives 11 % 8 = 3 and passes, while adding 4 gives 10 % 8 = 2 and is
            // rejected.
            int totalDiskCount = lastGroupDiskCount + diskCount;
            if (!mirror && doubleParity &&
                (totalDiskCount % raidGroupSize == 2
                 || totalDiskCount % raidGroupSize == 1)) {
                throw new IllegalArgumentException(
                    "Please select a different number of disks.  You cannot "
                    + "select " + diskCount + " disks "
                    + "for a double parity " + tag + " with a RAID group "
                    + "size of " + raidGroupSize + ".  That would result in "
                    + "a RAID group with fewer than three disks.");
            }
            // A single-parity final group of one disk is rejected unless the filer supports RAID
            // arrays; for example, 9 disks at group size 8 give 9 % 8 = 1.
            if (!mirror && !doubleParity &&
                (totalDiskCount % raidGroupSize == 1) &&
                !Filer.supportsRaidArray()) {
                throw new IllegalArgumentException(
                    "Please select a different number of disks.  You cannot "
                    + "select " + diskCount + " disks for a " + tag + " with a "
                    + "RAID group size of " + raidGroupSize + ".  That would "
                    + "result in a RAID group with fewer than two disks.");
            }
            // Mirrored checks work on the per-plex count; for example, creating with 20 disks at
            // group size 8 gives 10 per plex, 10 % 8 = 2, which is rejected for double parity.
            if (mirror && doubleParity &&
                (((totalDiskCount / 2) % raidGroupSize) == 2
                 || ((totalDiskCount / 2) % raidGroupSize) == 1)) {
                throw new IllegalArgumentException(
                    "Please select a different number of disks.  You cannot "
                    + "select " + diskCount + " disks "
                    + "for a mirrored double parity " + tag + " with a RAID group "
                    + "size of " + raidGroupSize + ".  That would result in "
                    + "a RAID group with fewer than three disks.");
            }
            // Example: creating with 18 mirrored disks at group size 8 gives 9 per plex, 9 % 8 =
            // 1, which is rejected.
            if (mirror && !doubleParity &&
                ((totalDiskCount / 2) % raidGroupSize) == 1) {
                throw new IllegalArgumentException(
                    "Please select a different number of disks.  You cannot "
                    + "select " + diskCount + " disks "
                    + "for a mirrored " + tag + " with a "
                    + "RAID group size of " + raidGroupSize + ".  That would "
                    + "result in a RAID group with fewer than two disks.");
            }
        }
    }

    int sparesNeededCount(boolean doubleParity) {
        // Double parity is tested first, so it needs 2 spares even when the filer supports RAID
        // arrays.
        if (doubleParity) 
            return 2;
        if (Filer.supportsRaidArray())
            return 0;
        return 1;
    }

    // How many spares do we need to create a new volume or aggregate?
    int sparesNeededCount() {
        // Depends on _hasDoubleParity, which getInfo derives from the filer and the container
        // type.
        return sparesNeededCount(_hasDoubleParity);
    }

    // Checks that enough spares exist to create a new volume or aggregate;
    // records an error otherwise.
    boolean enoughSpares() {
        int needed = sparesNeededCount();
        int count  = Disk.getTotalSpareCount();
        // Example: with 1 spare and 2 needed, the error reads "The number of spares is 1. At least
        // 2 spares must exist to create a new aggregate." and the method returns false.
        if (count < needed) {
            String sparesAxe = new String();
            addError("The number of spares is " + count + ". At least "
                     + needed + " "
                     + (needed == 1 ? "spare" : "spares") 
                     + (" must exist to ") 
                     + "create a new " + _tag + ".");
            return false;
        }
        return true;
    }

    // new volume/aggregate name for operation create
    String getUniqueStorContName() {
        // Any tag other than PARAM_VOL_TAG is treated as an aggregate.
        return PARAM_VOL_TAG.equals(_tag)
            ? Volume.getUniqueVolumeName()
            : Aggregate.getUniqueAggregateName();
    }

    // utility function, look up the volume or aggregate by name
    StorageContainer getStorContByName() throws IOException {
        // Needs _tag and _storContName already set; lookup failures surface as IOException.
        return StorageContainer.getStorContByName(_tag, _storContName);
    }

    // Reads the wizard settings from the session, falling back to the
    // request parameters and then to defaults.
    void getInfo(WizardServlet servlet, HttpServletRequest request)
        throws IOException {
        _tag    = servlet.getSessionParam(PARAM_TAG);	// String("volume") or String("aggregate")
        _capTag = servlet.getSessionParam(PARAM_CAP_TAG);   // Volume or Aggregate
        // Refreshed before any lookup, so the container lookup here and the spare counts used
        // later by the checks start from fresh data.
        Volume.refresh(true);
        Disk.refresh(true);

        // Each setting follows the same order: session value, then request parameter, then a
        // default; a blank value counts as missing.
        _storContOp = servlet.getSessionParam(PARAM_OP);
        if (isNullOrBlank(_storContOp)) {
            _storContOp = request.getParameter(PARAM_OP);
        }
        if (isNullOrBlank(_storContOp)) {
            _storContOp = DEFAULT_OP;
        }

        _volTypeSelection = servlet.getSessionParam(PARAM_VOL_TYPE_SELECTION);
        if (isNullOrBlank(_volTypeSelection)) {
            _volTypeSelection = request.getParameter(PARAM_VOL_TYPE_SELECTION);
            if (isNullOrBlank(_volTypeSelection)) {
                _volTypeSelection = DEFAULT_VOL_TYPE_SELECTION_METHOD;
            }
        }
        
        // When the name is blank, create generates a unique name; add gets no container, and the
        // add branches below read _storCont, so add needs a name from the session or request.
        _storContName = servlet.getSessionParam(PARAM_STOR_CONT);
        if (isNullOrBlank(_storContName)) {
            _storContName = request.getParameter(PARAM_STOR_CONT);
        }
        // either we generate one (if creating a vol/aggr) or we have one
        if (isNullOrBlank(_storContName) && PARAM_OP_CREATE.equals(_storContOp)) {
            _storContName = getUniqueStorContName();
        }
        if (!isNullOrBlank(_storContName)) {
            _storCont = getStorContByName();
        }

        // When adding, an unspecified RAID group size falls back to the container's own RAID size,
        // so new groups match the existing ones.
        _raidGroupSize = servlet.getSessionParam(PARAM_RAID_GROUP_SIZE);
        if (isNullOrBlank(_raidGroupSize)) {
            _raidGroupSize = request.getParameter(PARAM_RAID_GROUP_SIZE);
        }
        if (isNullOrBlank(_raidGroupSize)) {
            if (PARAM_OP_ADD.equals(_storContOp)) {
                _raidGroupSize = _storCont.getRaidSize();
            } else {
                _raidGroupSize = DEFAULT_RAID_GROUP_SIZE;
            }
        }

        // An add on a FlexVolume keeps that volume's current guarantee; every other case defaults
        // to "volume".
        _spaceGuarantee = servlet.getSessionParam(PARAM_SPACE_GUARANTEE);
        if (isNullOrBlank(_spaceGuarantee)) {
            _spaceGuarantee = request.getParameter(PARAM_SPACE_GUARANTEE);
        }
        if (isNullOrBlank(_spaceGuarantee)) {
            if (PARAM_OP_ADD.equals(_storContOp) &&
                _storCont instanceof FlexVolume) {
                _spaceGuarantee = ((Volume)_storCont).getSpaceGuarantee();
            } else {
                _spaceGuarantee = LABEL_SPACE_GUARANTEE_VOLUME;
            }
        }

        _languageCode = servlet.getSessionParam(PARAM_LANGUAGE_CODE);
        if (isNullOrBlank(_languageCode)) {
            _languageCode = request.getParameter(PARAM_LANGUAGE_CODE);
        }

                // Fall back to the root volume's language.
                if (isNullOrBlank(_languageCode)) {
                        // When there is no root volume, the code below falls back to
                        // DEFAULT_LANGUAGE_CODE.
                        Volume rootVol = Volume.getRootVolume();
                        if (rootVol != null)
                                _languageCode = rootVol.getLanguageCode();
                }

        if (isNullOrBlank(_languageCode) || (_languageCode.indexOf("undefined") != -1)) {
            _languageCode = DEFAULT_LANGUAGE_CODE;
        }
        _diskSelectionMethod = servlet.getSessionParam(PARAM_DISK_SELECTION_METHOD);
        if (isNullOrBlank(_diskSelectionMethod)) {
            _diskSelectionMethod = request.getParameter(PARAM_DISK_SELECTION_METHOD);
        }
        if (isNullOrBlank(_diskSelectionMethod)) {
            _diskSelectionMethod = DEFAULT_DISK_SELECTION_METHOD;
        }

        // No default is applied here, so the disk count and disk size stay null when neither
        // source has them.
        _diskCount = servlet.getSessionParam(PARAM_NUMBER_OF_DISKS);
        if (isNullOrBlank(_diskCount)) {
            _diskCount = request.getParameter(PARAM_NUMBER_OF_DISKS);
        }

        _diskSize = servlet.getSessionParam(PARAM_DISK_SIZE);
        if (isNullOrBlank(_diskSize)) {
            _diskSize = request.getParameter(PARAM_DISK_SIZE);
        }

        // no double parity if the filer supports RAID arrays,
        // nor for a flexible volume
        _hasDoubleParity = !Filer.supportsRaidArray()
            && ( PARAM_AGGR_TAG.equals(_tag)
                 || PARAM_VOL_TYPE_TRAD.equals(_volTypeSelection) ); 

        // Mirroring is offered only with a local sync mirror license, and only for aggregates or
        // traditional volumes.
        _hasMirroring    = License.hasLocalSyncMirror()
            && ( PARAM_AGGR_TAG.equals(_tag) // mirroring only with aggregates or traditional volumes
                 || PARAM_VOL_TYPE_TRAD.equals(_volTypeSelection) ); 

        _mirror = servlet.getSessionParam(PARAM_MIRROR);
        if (isNullOrBlank(_mirror)) {
            _mirror = request.getParameter(PARAM_MIRROR);
        }
        // For add, the container's own mirroring state always replaces any session or request
        // value, because an existing container's layout cannot be chosen again.
        if (PARAM_OP_ADD.equals(_storContOp)) {
            _mirror = _storCont.isMirrored() ? "true" : "false";
        }

        _doubleParity = servlet.getSessionParam(PARAM_DOUBLE_PARITY);
        if (isNullOrBlank(_doubleParity)) {
            _doubleParity = request.getParameter(PARAM_DOUBLE_PARITY);
        }
        // For add, double parity is likewise taken from the existing container, whatever the
        // session or request said.
        if (PARAM_OP_ADD.equals(_storContOp)) {
            _doubleParity = _storCont.isDoubleParity() ? "true" : "false";
        }

        // An empty session array is treated like a missing one, and the request values are used
        // instead.
        _disksToAdd0  = servlet.getSessionParamValues(PARAM_DISKS_TO_ADD0);
        if (_disksToAdd0 == null || _disksToAdd0.length == 0) {
            _disksToAdd0  = request.getParameterValues(PARAM_DISKS_TO_ADD0);
        }
        _disksToAdd1  = servlet.getSessionParamValues(PARAM_DISKS_TO_ADD1);
        if (_disksToAdd1 == null || _disksToAdd1.length == 0) {
            _disksToAdd1  = request.getParameterValues(PARAM_DISKS_TO_ADD1);
        }
    }
}
