package netapp.fv.volumes;

import java.io.IOException;

import netapp.fv.disks.Disk;
import netapp.fv.util.Filer;
import netapp.util.NaElement;
import netapp.util.Result;
import netapp.util.Utilities;
import netapp.util.Zapi;

/**
 * The {@code StorageContainer} class contains common
 * methods and members and declares methods common to aggregates and volumes.
 */
public abstract class StorageContainer {

	/**
	 * The default RAID group size.
	 * 
	 */
	public final static int DEFAULT_RAID_SIZE = 8;

	/**
	 * Minimum value for the maxdirsize option.
	 */
	public final static int MIN_MAXDIRSIZE = 4;

	/**
	 * Maximum value for the maxdirsize option.
	 */
	public final static int MAX_MAXDIRSIZE = Integer.MAX_VALUE;

	// "root" user
	final static String ROOT_USER = "root";
	/**
	 * Every filer call below reads this attribute on the reply. Only the exact value "failed"
	 * marks a failure; any other value is treated as success.
	 */
	final static String STATUS_ATTR = "status";
	final static String FAILED_STATUS = "failed";
	/**
	 * Volume representing a flexible volume.
	 */
	public final static String FLEX_VOL_TYPE = "flex";
	/**
	 * Volume representing a traditional volume.
	 */
	public final static String TRAD_VOL_TYPE = "trad";
	/**
	 * Volume representing an aggregate.
	 */
	public final static String AGGR_TYPE = "aggr";

	/**
	 * Holds the value for the volume tag.
	 */
	public final static String VOLUME_TAG = "volume";
	/**
	 * Capitalised volume tag
	 */
	public final static String VOLUME_CAP_TAG = "Volume";
	/**
	 * Holds the value for the aggregate tag.
	 */
	public final static String AGGREGATE_TAG = "aggregate";
	/**
	 * Capitalized aggregate tag
	 */
	public final static String AGGREGATE_CAP_TAG = "Aggregate";
	/**
	 * Holds the value for the plex tag.
	 */
	public final static String PLEX_TAG = "plex";
	/**
	 * Capitalised plex tag
	 */
	public final static String PLEX_CAP_TAG = "Plex";
	/**
	 * Denotes a traditional container type.
	 */
	public final static String TRAD_CONTAINER_TYPE = "traditional";
	/**
	 * Denotes a flexible container type.
	 */
	public final static String FLEX_CONTAINER_TYPE = "flexible";
	/**
	 * Denotes an aggregate container type.
	 */
	public final static String AGGR_CONTAINER_TYPE = "aggregate";
	/**
	 * Denotes a traditional container type.
	 */
	public final static String TRAD_CONTAINER_CAP_TYPE = "Traditional";
	/**
	 * Denotes a flexible container type.
	 */
	public final static String FLEX_CONTAINER_CAP_TYPE = "Flexible";
	/**
	 * Denotes an aggregate container type.
	 */
	public final static String AGGR_CONTAINER_CAP_TYPE = "Aggregate";

	/**
	 * Holds the value for the tag.
	 */
	public final static String PARAM_STOR_CONT = "storageContainer";
	/**
	 * Holds the value for the tag.
	 */
	public final static String PARAM_TAG = "tag";
	/**
	 * Holds the value for the tag.
	 */
	public final static String PARAM_CAP_TAG = "capTag";
	/**
	 * Holds the value for the volume tag.
	 */
	public final static String PARAM_VOL_TAG = "volume";
	/**
	 * Holds the value for the aggregate tag.
	 */
	public final static String PARAM_AGGR_TAG = "aggregate";

	// various response tags
	final static String FILER_TAG = "filer";
	/**
	 * Child element name for each disk-info entry that getDiskInfo builds.
	 */
	final static String NAME_TAG = "name";
	final static String DISK_COUNT_TAG = "disk-count";
	final static String DISK_SIZE_TAG = "disk-size";
	final static String RAID_SIZE_TAG = "raid-size";
	final static String LANG_CODE_TAG = "language-code";
	final static String MIRRORED_TAG = "is-mirrored";
	/**
	 * Sent as the RAID type by create when double parity is requested and the filer lacks RAID
	 * array support. RAID4_TAG is sent in the other case.
	 */
	final static String RAID_DP_TAG = "raid_dp";
	final static String RAID4_TAG = "raid4";
	final static String RAID0_TAG = "raid0";
	final static String DEFAULT_RAID_TYPE_TAG = "default-raidtype";

	// vol types
	final static String AGGR_API_TYPE = "aggr";
	final static String VOL_API_TYPE = "volume";

	// api parts
	final static String VOLUME_LIST_API = "volume-list-info";
	final static String VOLUME_VOLUMES = "volumes";
	final static String VOLUME_INFO = "volume-info";
	final static String PLEX_INFO = "plex-info";

	// api ops
	final static String ADD_API = "-add";
	/**
	 * Operation suffixes. The API name is getApiType() followed by one of these, so an API type of
	 * "aggr" with "-online" gives "aggr-online".
	 */
	final static String CREATE_API = "-create";
	final static String DESTROY_API = "-destroy";
	final static String MIRROR_API = "-mirror";
	final static String OFFLINE_API = "-offline";
	final static String ONLINE_API = "-online";
	final static String RENAME_API = "-rename";
	final static String RESTRICT_API = "-restrict";
	final static String SIZE_API = "-size";
	final static String SPLIT_API = "-split";

	// miscellaneous
	final static String DEFAULT_RETURN = "???";
	/**
	 * Identifies a file system running with raid_dp (RAID-DP).
	 */
	final static String DOUBLE_PARITY_STATE = "raid_dp";
	final static String RAID_WIZARD = "netapp.fv.volumes.raid.";

	// exception message
	private final static String ILLEGAL_STORAGE_CONTAINER = "Illegal Storage Container";

	/**
	 * Holds RAID_DP_TAG ("raid_dp")
	 */
	public final static String RAID_TYPE_RAID_DP = RAID_DP_TAG;
	/**
	 * Holds RAID4_TAG ("raid4")
	 */
	public final static String RAID_TYPE_RAID4 = RAID4_TAG;
	/**
	 * Holds RAID0_TAG ("raid0")
	 */
	public final static String RAID_TYPE_RAID0 = RAID0_TAG;
	/**
	 * Holds the maximum length of a volume name.
	 */
	static int MAX_VOLNAME_LENGTH = 249;
	/**
	 * The minimum RAID group size for normal RAID levels.
	 */
	static final int MIN_RAID_SIZE_NORMAL = 2;
	/**
	 * The minimum RAID group size for RAID-DP.
	 */
	static final int MIN_RAID_SIZE_DOUBLE_PARITY = 3;
	/**
	 * Maximum RAID group size for non-gFilers.
	 */
	static final int MAX_RAID_SIZE = 28;
	/**
	 * Maximum RAID group size for gFilers.
	 */
	static final int MAX_GFILER_RAID_SIZE = 28;
	/**
	 * Minimum RAID group size for gFilers.
	 */
	static final int MIN_GFILER_RAID_SIZE = 1;

	// /////////////////////// volume/agggregate attributes //

	// options
	/**
	 * convert_unicode attribute.
	 */
	static final String OPT_CONVERT_UNICODE = "convert_unicode";
	/**
	 * create_reserved attribute.
	 */
	static final String OPT_CREATE_RESERVED = "create_reserved";
	/**
	 * create_unicode attribute.
	 */
	static final String OPT_CREATE_UNICODE = "create_unicode";
	/**
	 * fractional_reserve attribute.
	 */
	static final String OPT_FRACTIONAL_RESERVE = "fractional_reserve";
	/**
	 * fs_size_fixed attribute.
	 */
	static final String OPT_FS_SIZE_FIXED = "fs_size_fixed";
	/**
	 * ignore_inconsistent attribute.
	 */
	static final String OPT_IGNORE_INCONSISTENT = "ignore_inconsistent";
	/**
	 * Holds the option name for maximum size of a directory.
	 */
	static final String OPT_MAX_DIR_SIZE = "maxdirsize";
	/**
	 * Holds the option name for minimum read ahead.
	 */
	static final String OPT_MIN_READ_AHEAD = "minra";
	/**
	 * no_atime_update attribute.
	 */
	static final String OPT_NO_ATIME_UPDATE = "no_atime_update";
	/**
	 * nosnap attribute.
	 */
	static final String OPT_NO_SNAP = "nosnap";
	/**
	 * nosnapdir attribute.
	 */
	static final String OPT_NO_SNAPDIR = "nosnapdir";
	/**
	 * nvfail attribute.
	 */
	static final String OPT_NVFAIL = "nvfail";
	/**
	 * raidsize attribute.
	 */
	static final String OPT_RAID_SIZE = "raidsize";
	/**
	 * raidtype attribute.
	 */
	static final String OPT_RAID_TYPE = "raidtype";

	/**
	 * resyncsnaptime attribute.
	 */
	static final String OPT_RESYNCSNAPTIME = "resyncsnaptime";

	static final String OPT_ROOT = "root";
	/**
	 * snapmirrored attribute.
	 */
	static final String OPT_SNAPMIRRORED = "snapmirrored";

	static final String OPT_SVO_ENABLE = "svo_enable";
	static final String OPT_SVO_ALLOW_RMAN = "svo_allow_rman";
	static final String OPT_SVO_CHECKSUM = "svo_checksum";
	// ///////////////////////for nbsp option
	public final static String SPACE_LABEL = "&nbsp;";
	/**
	 * Both values are the HTML non-breaking space entity, so a page that shows them renders a
	 * single blank space.
	 */
	public final static String SPACE_VALUE = "&nbsp;";
	// ///////////////////////for nbsp option

	// //////////////////// contains the volume attributes //

	/**
	 * Holds the available capacity.
	 */
	protected String _availCapacity;
	/**
	 * Holds the value for the size attribute.
	 */
	protected String _size;
	/**
	 * Holds the value for the maxfiles attribute.
	 */
	protected String _maxFiles;
	/**
	 * Holds the value for the container_name attribute.
	 */
	protected String _name;
	/**
	 * Holds the value for the files attribute.
	 */
	protected String _numberOfFiles;
	/**
	 * Holds the value for the state attribute.
	 */
	protected String _state;
	/**
	 * Holds the value for the type attribute.
	 */
	protected String _type;
	/**
	 * Holds the value for the total_bytes attribute.
	 */
	protected String _totalCapacity;
	/**
	 * Holds the value for the used_bytes attribute.
	 */
	protected String _usedCapacity;
	/**
	 * Holds the value for the used_percent attribute.
	 */
	protected String _usedPercent;
	/**
	 * Holds the value for the uuid attribute.
	 */
	protected String _uuid;
	/**
	 * Indicates a volume clone.
	 */
	protected boolean _clone;

	// //////////////////////////////// ABSTRACT METHODS //

	/**
	 * Returns a unique name so that it can be used temporarily in the
	 * renaming.
	 *
	 */
	public static String getUniqueName() {
		return DEFAULT_RETURN;
	}

	// ///////////// gets a volume object //
	/**
	 * Returns the storage container with the specified name.
	 *
	 */
	public static StorageContainer getByName() {
		return null;
	}

	/**
	 * Returns the volume type based on api.
	 *
	 * @return the value of the type
	 */
	public abstract String getApiType();

	/**
	 * Returns the container tag.
	 *
	 * @return the value of the tag
	 */
	public abstract String getTag();

	/**
	 * Returns the volume bag tag capitalized.
	 *
	 * @return the value of the tag
	 */
	public abstract String getTagCap();

	/**
	 * Returns the tag used for operations.
	 *
	 * @return the value of the tag
	 */
	public abstract String getOpTag();

	/**
	 * Returns the aggr forceful tag.
	 *
	 * @return -f flag for aggr
	 */
	public abstract String getForceTag();

	/**
	 * Returns the tag for the RAID type.
	 *
	 * @return the value of the tag
	 */
	public abstract String getRaidTypeTag();

	/**
	 * Returns the raid-size if it exists.  Otherwise null is returned.
	 *
	 * @return the RAID size
	 */
	public abstract String getRaidSize();

	/**
	 * Returns the container type.
	 *
	 * @return the value of the type
	 */
	public abstract String getContainerType();

	/**
	 * Returns the capitalized container type.
	 *
	 * @return the value of the type
	 */
	public abstract String getContainerCapType();

	/**
	 * Returns whether this storage container is mirrored.
	 *
	 * @return true if the container is mirrored
	 */
	public abstract boolean isMirrored();

	// ///////////// remaining methods //
	/**
	 * Returns true if this container has double parity.
	 *
	 */
	public abstract boolean isDoubleParity();

	/**
	 * Returns true if this storage container is the root container.
	 *
	 * @return true if the container is the root container
	 */
	public abstract boolean isRoot();

	/**
	 * Returns true if all its parts consist of only traditional
	 * volumes directly on aggregates.
	 *
	 * @return true if all parts consist of traditional volumes
	 */
	public abstract boolean isPure();

	/**
	 * Returns the last raid group size.
	 *
	 */
	public abstract int getLastRaidGroupSize();

	/**
	 * Returns min raid group size.
	 *
	 * @return the min raid size
	 */
	public abstract int getMinRaidSize();

	/**
	 * Returns the aggregate container name.
	 *
	 * @return the value of the aggr_container attribute
	 */
	public abstract String getAggrContainer();

	/**
	 * Returns the state and the status (RAID: healthly, etc.).
	 *
	 * @return the state and the status
	 */
	public abstract String getStateAndStatus();

	/**
	 * Returns the checksum value.
	 *
	 * @return the value of the checksum attribute
	 */
	public abstract String getChecksum();

	/**
	 * Returns the number of disks for the aggregate container.
	 *
	 * @return the number of disks for the aggregate container
	 */
	public abstract String getNumberOfDisks();

	/**
	 * Returns the maximum directory size.
	 *
	 * @return the value of the max_dir_size attribute
	 */
	public abstract String getMaxDirSize();

	// ////////////////////////////////////////////////////////////
	// LABEL METHODS (used primarily for screen display)
	// ////////////////////////////////////////////////////////////
	/**
	 * Returns the aggregate container label.
	 *
	 * @return aggregate container label
	 */
	public abstract String getAggrContainerLabel();

	/**
	 * Returns the raid size label.
	 *
	 * @return the raid size label
	 */
	public abstract String getRaidSizeLabel();

	/**
	 * Returns the checksum label.
	 *
	 * @return the checksum label
	 */
	public abstract String getChecksumsLabel();

	/**
	 * Returns the language label.
	 *
	 * @return the language label
	 */
	public abstract String getLanguageLabel();

	/**
	 * Returns the number of disks label.
	 *
	 * @return the number of disks label
	 */
	public abstract String getNumberOfDisksLabel();

	/**
	 * Returns the "Maximum Directory Size" label.
	 *
	 * @return the max directory size label
	 */
	public abstract String getMaxDirectorySizeLabel();

	/**
	 * Returns the double parity label.
	 *
	 * @return the double parity
	 */
	public abstract String getDoubleParityLabel();

	/**
	 * Returns the RAID wizard name.
	 *
	 * @return the raid wizard
	 */
	public abstract String getRaidWizard();

	// ///////////////////////////////////////
	// GENERAL
	// ///////////////////////////////////////
	/**
	 * Returns the available capacity of the container.
	 *
	 * @return the available capacity of the container
	 */
	public String getAvailCapacity() {
		return _availCapacity;
	}

	/**
	 * Sets the available capacity of the container.
	 *
	 * @param availCapacity the available capacity of the container
	 */
	public void setAvailCapacity(String availCapacity) {
		_availCapacity = availCapacity;
	}

	/**
	 * Sets the available capacity of the container.
	 *
	 * @param elem the element containing the available capacity of the container
	 */
	public void setAvailCapacity(NaElement elem) {
		// A null element leaves the current value unchanged rather than clearing it. Every
		// element-based setter in this class behaves the same way.
		if (elem != null) {
			setAvailCapacity(elem.contents_get());
		}
	}

	/**
	 * Returns the size of the container.
	 *
	 * @return the size of the container
	 */
	public String getSize() {
		return _size;
	}

	/**
	 * Sets the size of the container.
	 *
	 * @param size the size of the container
	 */
	public void setSize(String size) {
		_size = size;
	}

	/**
	 * Sets the size of the container.
	 *
	 * @param elem the element containing the size of the container
	 */
	public void setSize(NaElement elem) {
		if (elem != null) {
			setSize(elem.contents_get());
		}
	}

	/**
	 * Returns the maximum number of files that can be created in this
	 * container.
	 *
	 * @return the maximum number of files that can be created in this
	 * container
	 */
	public String getMaxFiles() {
		return _maxFiles;
	}

	/**
	 * Sets the maximum number of files that can be created in this
	 * container.
	 *
	 * @param maxFiles the maximum number of files that can be created in
	 * this container
	 */
	public void setMaxFiles(String maxFiles) {
		_maxFiles = maxFiles;
	}

	/**
	 * Sets the maximum number of files that can be created in this
	 * container.
	 *
	 * @param elem the element containing the maximum number of files that
	 * can be created in this container
	 */
	public void setMaxFiles(NaElement elem) {
		if (elem != null) {
			setMaxFiles(elem.contents_get());
		}
	}

	/**
	 * Returns the name of the container.
	 *
	 * @return the name of the container
	 */
	public String getName() {
		return _name;
	}

	/**
	 * Sets the name of the container.
	 *
	 * @param name the container
	 */
	public void setName(String name) {
		_name = name;
	}

	/**
	 * Sets the name of the container.
	 *
	 * @param elem the element containing the container
	 */
	public void setName(NaElement elem) {
		if (elem != null) {
			setName(elem.contents_get());
		}
	}

	/**
	 * Returns the number of files in the container.
	 *
	 * @return the number of files in the container
	 */
	public String getNumberOfFiles() {
		return _numberOfFiles;
	}

	/**
	 * Sets the number of files in the container.
	 *
	 * @param numberOfFiles the number of files in the container
	 */
	public void setNumberOfFiles(String numberOfFiles) {
		_numberOfFiles = numberOfFiles;
	}

	/**
	 * Sets the number of files in the container.
	 *
	 * @param elem the element containing the number of files in the container
	 */
	public void setNumberOfFiles(NaElement elem) {
		if (elem != null) {
			setNumberOfFiles(elem.contents_get());
		}
	}

	/**
	 * Returns the state of the container.
	 *
	 * @return the state of the container
	 */
	public String getState() {
		return _state;
	}

	/**
	 * Sets the state of the container.
	 *
	 * @param state the state of the container
	 */
	public void setState(String state) {
		_state = state;
	}

	/**
	 * Sets the state of the container.
	 *
	 * @param elem the element containing the state of the container
	 */
	public void setState(NaElement elem) {
		if (elem != null) {
			setState(elem.contents_get());
		}
	}

	/**
	 * Returns the type of the container.
	 *
	 * @return the type of the container
	 */
	public String getType() {
		return _type;
	}

	/**
	 * Sets the type of the container.
	 *
	 * @param type the type of the container
	 */
	public void setType(String type) {
		_type = type;
	}

	/**
	 * Sets the type of the container.
	 *
	 * @param elem the element containing the type of the container
	 */
	public void setType(NaElement elem) {
		if (elem != null) {
			setType(elem.contents_get());
		}
	}

	/**
	 * Sets the clone for the container.
	 *
	 * @param clone clone
	 */
	public void setClone(boolean clone) {
		_clone = clone;
	}

	/**
	 * Returns the volume clone value.
	 *
	 * @return the clone value of the container
	 */
	public boolean isClone() {
		return _clone;
	}

	/**
	 * Returns true if the minor type is traditional.
	 *
	 * @return true if the type is trad
	 */
	public boolean isTypeTraditional() {
		// Comparing from the constant side makes a null type return false instead of throwing.
		return TRAD_VOL_TYPE.equals(_type);
	}

	/**
	 * Returns true if the minor type is flexible.
	 *
	 * @return true if the type is flex
	 */
	public boolean isTypeFlexible() {
		return FLEX_VOL_TYPE.equals(_type);
	}

	/**
	 * Returns true if the minor type is aggr.
	 *
	 * @return true if the type is aggr
	 */
	public boolean isTypeAggregate() {
		return AGGR_TYPE.equals(_type);
	}

	/**
	 * Returns the total capacity of the container.
	 *
	 * @return the total capacity of the container
	 */
	public String getTotalCapacity() {
		return _totalCapacity;
	}

	/**
	 * Sets the total capacity of the container.
	 *
	 * @param totalCapacity the total capacity of the container
	 */
	public void setTotalCapacity(String totalCapacity) {
		_totalCapacity = totalCapacity;
	}

	/**
	 * Sets the total capacity of the container.
	 *
	 * @param elem the element containing the total capacity of the container
	 */
	public void setTotalCapacity(NaElement elem) {
		if (elem != null) {
			setTotalCapacity(elem.contents_get());
		}
	}

	/**
	 * Returns the used capacity of the container.
	 *
	 * @return the used capacity of the container
	 */
	public String getUsedCapacity() {
		return _usedCapacity;
	}

	/**
	 * Sets the used capacity of the container.
	 *
	 * @param usedCapacity the used capacity of the container
	 */
	public void setUsedCapacity(String usedCapacity) {
		_usedCapacity = usedCapacity;
	}

	/**
	 * Sets the used capacity of the container.
	 *
	 * @param elem the element containing the used capacity of the container
	 */
	public void setUsedCapacity(NaElement elem) {
		if (elem != null) {
			setUsedCapacity(elem.contents_get());
		}
	}

	/**
	 * Returns the used percentage of the volume.
	 *
	 * @return the used percentage of the volume
	 */
	public String getUsedPercent() {
		return _usedPercent;
	}

	/**
	 * Sets the used percentage of the volume.
	 *
	 * @param usedPercent the used percentage of the volume
	 */
	public void setUsedPercent(String usedPercent) {
		_usedPercent = usedPercent;
	}

	/**
	 * Sets the used percentage of the volume.
	 *
	 * @param elem the element containing the used percentage of the volume
	 */
	public void setUsedPercent(NaElement elem) {
		if (elem != null) {
			setUsedPercent(elem.contents_get());
		}
	}

	/**
	 * Returns the UUID.
	 *
	 * @return the UUID
	 */
	public String getUuid() {
		return _uuid;
	}

	/**
	 * Sets the UUID.
	 *
	 * @param uuid the UUID
	 */
	public void setUuid(String uuid) {
		_uuid = uuid;
	}

	/**
	 * Sets the UUID.
	 *
	 * @param elem the element containing the UUID
	 */
	public void setUuid(NaElement elem) {
		if (elem != null) {
			setUuid(elem.contents_get());
		}
	}

	// ///////////// some straight-forward static methods //
	/**
	 * Returns a true if the given string is a null, empty or blank.
	 * Returns a false otherwise.
	 *
	 * @param value String value to be checked
	 * @return true if str is null or a blank string
	 */
	public static boolean isNullOrBlank(String value) {
		return Utilities.isNullOrBlank(value);
	}

	/**
	 * Returns a true if the given character is valid in a volume name.
	 * Returns a false otherwise.
	 *
	 * @param ch Character to be checked
	 * @param isFirst true if the character is the first one of the name
	 * @return true if character is valid in a volume name
	 */
	static boolean isValidNameChar(char ch, boolean isFirst) {
		// Only ASCII letters, digits and the underscore are accepted. Letters outside a-z and A-Z,
		// such as accented ones, are rejected.
		if (ch == '_') {
			return true;
		} else if (ch >= 'a' && ch <= 'z') {
			return true;
		} else if (ch >= 'A' && ch <= 'Z') {
			return true;
		} else if (isFirst) {
			// This check comes after the letter and underscore tests and before the digit test, so
			// only digits are refused in the first position: "_a1" passes and "1a" fails.
			return false;
		} else if (ch >= '0' && ch <= '9') {
			return true;
		}

		return false;
	}

	/**
	 * Checks that the given volume name is valid.
	 *
	 * @param name Given volume name
	 * @throws IllegalArgumentException Illegal argument message
	 */
	public static void checkName(String name) throws IllegalArgumentException {
		// The message is built before any check, so every rejection reports the same full rule
		// set, whether it is for length or for a character.
		StringBuffer sb = new StringBuffer();
		sb.append("Must contain only letters, numbers, and underscores.  ");
		sb.append("The first character must be a letter or an underscore, ");
		sb.append("and the total number of characters cannot exceed ");
		sb.append(MAX_VOLNAME_LENGTH);

		String message = sb.toString();

		// Null, empty and over-long names fail before the character loop. With the limit at 249, a
		// 249-character name passes and a 250-character one fails. MAX_VOLNAME_LENGTH is not
		// final, so both the check and the message use whatever value it holds at call time.
		if (name == null || name.length() == 0 ||
		name.length() > MAX_VOLNAME_LENGTH) {
			throw new IllegalArgumentException(message);
		}

		for (int i = 0; i < name.length(); i++) {
			// The first invalid character ends the check; its position is not reported.
			if (!isValidNameChar(name.charAt(i), (i == 0))) {
				throw new IllegalArgumentException(message);
			}
		}
	}

	// /////////////// generic-type static methods
	public static StorageContainer getStorContByName(String type, String name)
	throws IOException {
		// type must be exactly "volume" or "aggregate". Anything else, including null or a
		// different case, raises an IOException rather than an IllegalArgumentException.
		if (VOLUME_TAG.equals(type)) {
			return Volume.getVolumeByName(name);
		} else if (AGGREGATE_TAG.equals(type)) {
			return Aggregate.getAggregateByName(name);
		} else {
			throw new IOException(ILLEGAL_STORAGE_CONTAINER);
		}
	}

	/**
	 * Returns the root volume or aggregate.
	 *
	 */
	public static String getRootStorContName(String type)
	throws IOException {
		// Same type rule as getStorContByName.
		if (VOLUME_TAG.equals(type)) {
			return Volume.getRootVolumeName();
		} else if (AGGREGATE_TAG.equals(type)) {
			return Aggregate.getRootAggregateName();
		} else {
			throw new IOException(ILLEGAL_STORAGE_CONTAINER);
		}
	}

	/**
	 * Returns true if the volume is online. False otherwise.
	 *
	 */
	public boolean isOnline() {
		// Reads only the cached state and does not query the filer, so the answer is as current as
		// the last setState call. A null state counts as not online.
		return ("online".equals(_state));
	}

	/**
	 * Returns the size of the container, which is its total capacity.
	 *
	 */
	public String fetchSize() throws IOException {
		// No filer call is made despite the declared IOException; the cached total capacity is
		// returned, which may be null.
		return getTotalCapacity();
	}

	// ///////////////////////////////////////////
	// generic commands that are implemented almost the same
	// for flex and trad volumes.  Additional code is specialized
	// in sub-classes
	// ///////////////////////////////////////////
	/**
	 * Executes a simple API based on the given apiType and opTag.
	 *
	 */
	protected Result doSimpleApi(String apiType, String opTag) {
		// Starts as success; only a "failed" status on the reply changes it.
		Result result = new Result(0);
		NaElement req = new NaElement(FILER_TAG, apiType);
		// Sends the cached name, so the name must be set before any simple operation is issued.
		req.child_add_string(opTag, getName());

		NaElement res;
		// Every request in this class is issued as the root user.
		res = Zapi.api(ROOT_USER, req);

		// check the result
		if (res.attr_get(STATUS_ATTR).equals(FAILED_STATUS)) {
			result.setFailed();
			StringBuffer sb = new StringBuffer();
			sb.append("Failure on volume '");
			sb.append(getName());
			sb.append("': ");
			result.append(sb.toString());
			result.append(res.results_reason());
		}

		return result;
	}

	/**
	 * Executes a simple API based on the given apiType and the default
	 * tag of the container.
	 *
	 */
	protected Result doSimpleApi(String apiType) {
		return doSimpleApi(apiType, getTag());
	}

	/**
	 * Executes a simple API with the given opType and the apiType
	 * based on the type of the volume (flex or trad for a volume and
	 * aggr for an aggr.)
	 *
	 */
	protected Result doSimpleScApi(String apiType, String opTag) {
		// For example, an API type of "volume" with "-offline" gives "volume-offline".
		StringBuffer sb = new StringBuffer();
		sb.append(getApiType());
		sb.append(apiType);
		return doSimpleApi(sb.toString(), opTag);
	}

	/**
	 * Executes a simple API based on the type of the volume (flex or trad for
	 * a volume and aggr for an aggr.)
	 *
	 */
	protected Result doSimpleScApi(String apiType) {
		return doSimpleScApi(apiType, getTag());
	}

	/**
	 * Onlines the container that is currently offline.
	 *
	 */
	public Result online() {
		// Decides from the cached state alone. When already online, no request is sent and a
		// Result with code 1 is returned. For tag "volume" and name "vol0" the message is "volume
		// online: volume 'vol0' is already online." followed by a newline. Any other state,
		// including null, goes on to the filer.
		if (isOnline()) {
			String tag=getTag();
			StringBuffer sb = new StringBuffer();
			// composing error message
			sb.append(tag );
			sb.append( " online: ");
			sb.append(tag );
			sb.append(" '" );
			sb.append(getName() );
			sb.append("' is already online.\n");
			Result result = new Result(1, sb.toString());

			return result;
		}
		// The name is sent under getOpTag(), not getTag().
		return doSimpleScApi(ONLINE_API, getOpTag());
	}

	/**
	 * Restricts the container.
	 *
	 */
	public Result restrict() {
		// Sent without any check of the cached state.
		return doSimpleScApi(RESTRICT_API, getOpTag());
	}

	/**
	 * Offlines the container that is currently online.
	 *
	 */
	public Result offline() {
		// Follows online(), but compares against the literal "offline". A null or any other state
		// still sends the request.
		if ("offline".equals(_state)) {
			String tag=getTag();
			StringBuffer sb = new StringBuffer();
			// composing error message
			sb.append(tag );
			sb.append( " offline: ");
			sb.append(tag );
			sb.append(" '" );
			sb.append(getName() );
			sb.append("' is already offline.\n");
			Result result = new Result(1, sb.toString());
			return result;
		}
		return doSimpleScApi(OFFLINE_API, getOpTag());
	}

	/**
	 * Destroys the container.
	 *
	 */
	public Result destroy() {
		// Sent without a state check; the filer's reply alone decides the outcome.
		return doSimpleScApi(DESTROY_API, getOpTag());
	}

	/**
	 * Renames the container to the given name.
	 *
	 * @param newContainerName name of new container
	 */
	public Result rename(String newContainerName) {
		// _name is not updated on success, so getName() returns the old name until the caller sets
		// the new one.
		Result result = new Result(0);
		String oldContainerName = getName();
		String opType = getTag();
		NaElement req = new NaElement(FILER_TAG, getApiType() + RENAME_API);
		req.child_add_string(opType, oldContainerName);
		// The new-name element is derived from the tag: a tag of "volume" gives "new-volume-name".
		req.child_add_string("new-" + opType + "-name", newContainerName);

		NaElement res;
		res = Zapi.api(ROOT_USER, req);

		// check the result
		if (res.attr_get(STATUS_ATTR).equals(FAILED_STATUS)) {
			result.setFailed();
			StringBuffer sb = new StringBuffer();
			sb.append("Failure renaming ");
			sb.append(getTag());
			sb.append(" ");
			sb.append(oldContainerName);
			sb.append(": ");
			result.append(sb.toString());
			result.append(res.results_reason());
		}
		return result;
	}

	// ////////////////////
	// CREATE METHODS
	// ////////////////////
	/**
	 * Creates a volume
	 *
	 * @param storageContainerName Storage container name
	 * @param diskCount Number of disks
	 * @param diskSize Disk size
	 * @param raidSize RAID size
	 * @param disks Disk list
	 * @param languageCode Language code
	 * @param mirrored Mirrorerd flag
	 * @param mirrorDisks Mirror disks
	 * @param doubleParity true if double parity is to be used
	 */
	private Result create(String storageContainerName,
	String diskCount, String diskSize, String raidSize,
	NaElement disks, String languageCode, boolean mirrored,
	NaElement mirrorDisks, boolean doubleParity) {
		Result result = new Result(0);

		// ensure valid diskCount or the disk names have been passed in
		if (isNullOrBlank(diskCount) && disks == null) {
			// Reached when the count is blank and no disk list was given; no request is sent.
			result.setFailed();
			result.append("Number of disks or list of disks " +
			"not specified.");
			return result;
		}

		NaElement req =
			new NaElement(FILER_TAG, getApiType() + CREATE_API);
		req.child_add_string(getTag(), storageContainerName);
		// The subclass force flag is always added, whatever the arguments.
		req.child_add_boolean_true(getForceTag());

		// Blank optional values are left out of the request rather than sent empty.
		if (!isNullOrBlank(diskCount)) {
			req.child_add_string(DISK_COUNT_TAG, diskCount);
		}

		if (!isNullOrBlank(diskSize)) {
			req.child_add_string(DISK_SIZE_TAG, diskSize);
		}

		if (!isNullOrBlank(raidSize)) {
			req.child_add_string(RAID_SIZE_TAG, raidSize);
		}

		if (disks != null) {
			req.child_add(disks);
		}

		if (!isNullOrBlank(languageCode)) {
			req.child_add_string(LANG_CODE_TAG, languageCode);
		}

		// Mirror disks are sent only when mirrored is true, so a non-null list with mirrored false
		// is dropped.
		if (mirrored) {
			req.child_add_boolean(MIRRORED_TAG, mirrored);
			if (mirrorDisks != null) {
				req.child_add(mirrorDisks);
			}
		}

		// The RAID type is sent only when the filer does not support RAID arrays, and in that case
		// doubleParity has an effect. When it is sent, false means raid4.
		if (!Filer.supportsRaidArray()) {
			if (doubleParity) {
				req.child_add_string(getRaidTypeTag(), RAID_DP_TAG);
			} else {
				req.child_add_string(getRaidTypeTag(), RAID4_TAG);
			}
		}

		NaElement res;
		res = Zapi.api(ROOT_USER, req);

		// check the result
		if (res.attr_get(STATUS_ATTR).equals(FAILED_STATUS)) {
			result.setFailed();
			StringBuffer sb = new StringBuffer();
			sb.append("Failure creating ");
			sb.append(getTag());
			sb.append(" ");
			sb.append(storageContainerName);
			sb.append(": ");
			result.append(sb.toString());
			result.append(res.results_reason());
		}

		return result;
	}

	/**
	 * Creates a storage container.
	 *
	 * @param storageContainerName Storage container name
	 * @param diskCount Number of disks
	 * @param diskSize Disk size
	 * @param raidSize RAID size
	 * @param languageCode Language code
	 * @param mirrored Mirrorerd flag
	 * @param doubleParity true if double parity is to be used
	 */
	public Result create(String storageContainerName,
	String diskCount, String diskSize, String raidSize,
	String languageCode, boolean mirrored, boolean doubleParity) {
		// Starts blank, so a null diskSize reaches the private create as a blank value, which it
		// leaves out of the request.
		String diskSizeInBytes = "";
		try {
			if (diskSize != null) {
				diskSizeInBytes = Disk.getDiskSizeInBlocks(diskSize);
			}
		} catch (IOException ex) {
			// A conversion failure returns code 1 with the exception message and sends nothing to
			// the filer.
			Result result = new Result(1);
			StringBuffer sb = new StringBuffer();
			sb.append("Failure creating ");
			sb.append(getTag());
			sb.append(" : ");
			sb.append(ex.getMessage());
			result.append(sb.toString());
			return result;
		}
		return
		create(storageContainerName, diskCount,
		diskSizeInBytes, raidSize, null,
		languageCode, mirrored, null, doubleParity);
	}

	/**
	 * Creates a storage container.
	 *
	 * @param storageContainerName Storage container name
	 * @param diskCount Number of disks
	 * @param diskSize Disk size
	 * @param raidSize RAID size
	 * @param languageCode Language code
	 */
	public Result create(String storageContainerName,
	String diskCount, String diskSize, String raidSize,
	String languageCode) {
		// Unmirrored and without double parity, so raid4 is sent wherever a RAID type is sent.
		return
		create(storageContainerName, diskCount,
		diskSize, raidSize, languageCode, false, false);
	}

	/**
	 * Adds a disk-info element for each of the given disks.
	 *
	 * @param storageContainer Storage container
	 * @param disks Disks
	 */
	private void getDiskInfo(NaElement storageContainer, String disks[]) {
		// A null array throws a NullPointerException here. An empty array yields an empty element,
		// which the private create and add still accept, since they reject only a null element.
		for (int i = 0; i < disks.length; i++) {
			// create the element
			NaElement ele = new NaElement("disk-info");
			ele.child_add_string(NAME_TAG, disks[i]);
			storageContainer.child_add(ele);
		}
	}

	/**
	 * Creates a storage container.
	 *
	 * @param storageContainerName Storage container name
	 * @param disks Disks
	 * @param mirrorDisks Mirror disks
	 * @param raidSize RAID size
	 * @param languageCode Language code
	 * @param doubleParity true if double parity to be used
	 */
	public Result create(String storageContainerName,
	String disks[], String mirrorDisks[], String raidSize,
	String languageCode, boolean doubleParity) {
		// mirrored when mirror disks are given
		boolean mirrored = (mirrorDisks != null);

		// get the disks
		NaElement disksElem = new NaElement("disks");
		NaElement mirrorDisksElem = null;

		// Any non-null mirrorDisks, even an empty array, makes the request mirrored.
		getDiskInfo(disksElem, disks);

		if (mirrored) {
			mirrorDisksElem = new NaElement("mirror-disks");
			getDiskInfo(mirrorDisksElem, mirrorDisks);
		}
		// Count and size are null, so only the disk list selects the disks.
		return
		create(storageContainerName, null, null, raidSize,
		disksElem, languageCode, mirrored, mirrorDisksElem, doubleParity);
	}

	/**
	 * Creates a storage container.
	 *
	 * @param storageContainerName Storage container name
	 * @param disks Disks
	 * @param raidSize RAID size
	 * @param languageCode Language code
	 */
	public Result create(String storageContainerName,
	String disks[], String raidSize, String languageCode) {
		// No mirror disks and no double parity.
		return create(storageContainerName, disks, null,
		raidSize, languageCode, false);
	}

	/**
	 * Creates a storage container.
	 *
	 * @param storageContainerName Storage container name
	 * @param disks Disks
	 * @param raidSize RAID size
	 * @param languageCode Language code
	 * @param doubleParity true if double parity to be used
	 */
	public Result create(String storageContainerName,
	String disks[], String raidSize, String languageCode,
	boolean doubleParity) {
		return create(storageContainerName, disks, null,
		raidSize, languageCode, doubleParity);
	}

	// ////////////////////
	// ADD METHODS
	// ////////////////////
	/**
	 * This method is a common add disk method for flexible and traditional
	 * volumes.
	 *
	 * @param storageContainerName Name of storage container
	 * @param diskCount Number of disks
	 * @param diskSize Disk size
	 * @param disks Disk list
	 * @param mirrored mirrored flag
	 * @param mirrorDisks Mirror disks
	 */
	private Result add(String storageContainerName,
	String diskCount, String diskSize, NaElement disks, boolean mirrored,
	NaElement mirrorDisks) {
		// Same request shape as the private create, without the RAID size, language or RAID type.
		Result result = new Result(0);

		// ensure valid diskCount or the disk names have been passed in
		if (isNullOrBlank(diskCount) && disks == null) {
			result.setFailed();
			result.append("Number of disks or list of disks " +
			"not specified.");
			return result;
		}

		NaElement req =
			new NaElement(FILER_TAG, getApiType() + ADD_API);
		req.child_add_string(getTag(), storageContainerName);
		req.child_add_boolean_true(getForceTag());

		if (!isNullOrBlank(diskCount)) {
			req.child_add_string(DISK_COUNT_TAG, diskCount);
		}

		if (!isNullOrBlank(diskSize)) {
			req.child_add_string(DISK_SIZE_TAG, diskSize);
		}

		if (disks != null) {
			req.child_add(disks);
		}

		// mirroring the storage container if the mirrored is true
		if (mirrored) {
			req.child_add_boolean(MIRRORED_TAG, mirrored);
			if (mirrorDisks != null) {
				req.child_add(mirrorDisks);
			}
		}
		NaElement res = Zapi.api(ROOT_USER, req);

		// check the result
		if (res.attr_get(STATUS_ATTR).equals(FAILED_STATUS)) {
			result.setFailed();
			StringBuffer sb = new StringBuffer();
			sb.append("Failure adding disks to ");
			sb.append(getTag());
			sb.append(" ");
			sb.append(storageContainerName);
			sb.append(": ");
			result.append(sb.toString());
			result.append(res.results_reason());
		}
		return result;
	}

	/**
	 * Adds the specified disks to the container.
	 *
	 * @param storageContainerName Storage container name
	 * @param diskCount Number of disks
	 * @param diskSize Disk size
	 */
	public Result add(String storageContainerName,
	String diskCount, String diskSize) {
		String diskSizeInBytes;

		try {
			// A conversion failure returns code 1 and sends no request.
			diskSizeInBytes = Disk.getDiskSizeInBlocks(diskSize);
		} catch (IOException ex) {
			Result result = new Result(1);
			StringBuffer sb = new StringBuffer();
			sb.append("Failure creating ");
			sb.append(getTag());
			sb.append(" : ");
			sb.append(ex.getMessage());
			result.append(sb.toString());
			return result;
		}
		return add(storageContainerName, diskCount,
		diskSizeInBytes, null, false, null);
	}

	/**
	 * Adds the specified disks to the container.
	 *
	 * @param storageContainerName Storage container name
	 * @param diskCount Number of disks
	 */
	public Result add(String storageContainerName, String diskCount) {
		// Only the disk count is sent.
		return add(storageContainerName, diskCount, null,
		null, false, null);
	}

	/**
	 * Adds the specified disks to the container.
	 *
	 * @param storageContainerName Storage container name
	 * @param disks Disks
	 * @param mirrorDisks Mirror disks
	 */
	public Result add(String storageContainerName,
	String[] disks, String[] mirrorDisks) {
		// mirrored when mirror disks are given
		boolean mirrored = (mirrorDisks != null);

		// get the disks
		NaElement disksElem = new NaElement("disks");
		NaElement mirrorDisksElem = null;

		getDiskInfo(disksElem, disks);

		if (mirrored) {
			mirrorDisksElem = new NaElement("mirror-disks");
			getDiskInfo(mirrorDisksElem, mirrorDisks);
		}
		return add(storageContainerName, null, null,
		disksElem, mirrored, mirrorDisksElem);
	}

	/**
	 * Adds the specified disks to the container.
	 *
	 * @param storageContainerName Storage container name
	 * @param disks Disks
	 */
	public Result add(String storageContainerName, String[] disks) {
		return add(storageContainerName, disks, null);
	}

	/**
	 * Mirrors the named container, which need not be this one. The flag is the literal "force"
	 * rather than getForceTag(), and the failure message names the API type rather than the tag.
	 */
	public Result mirror(String storageContainerName) {
		Result result = new Result(0);
		NaElement req = new NaElement(FILER_TAG, getApiType() + MIRROR_API);
		req.child_add_string(getTag(), storageContainerName);
		req.child_add_boolean_true("force");

		NaElement res;
		res = Zapi.api(ROOT_USER, req);

		// check the result
		if (res.attr_get(STATUS_ATTR).equals(FAILED_STATUS)) {
			result.setFailed();
			StringBuffer sb = new StringBuffer();
			sb.append("Failure mirroring ");
			sb.append(getApiType());
			sb.append(" ");
			sb.append(storageContainerName);
			sb.append(": ");
			result.append(sb.toString());
			result.append(res.results_reason());
		}

		return result;
	}

	/**
	 * Uses the cached name of this container.
	 */
	public Result mirror() {
		return mirror(getName());
	}
}
