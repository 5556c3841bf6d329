package netapp.util;

/**
 * <p>Application Program Interface.
 * <p>
 * Zapi error numbers.
 * </p><p>
 * These error numbers will be returned in either an element or attribute
 * called "errno" and will be accompanied by a corresponding "reason" item
 * which should not be used for error handling but only for reporting
 * and diagnostic purposes.
 * </p>
 */

public class ZapiErrno {
	// General error numbers

	/** APIs are disallowed by /etc/options, or this API requires
	 * administrator authority, or this user is not a member of an
	 * authorized group.
	 */
	public static final int EAPIPRIVILEDGE = 13003; 
	/**
	 * Same value as EAPIPRIVILEDGE, so either name matches the same errno and a comparison by
	 * value cannot tell them apart.
	 */
	public static final int EAPIPRIVILEGE = 13003; //alias

	/**
	 * Internal problem.
	 */
	public static final int EAPIERROR = 13001; 

	/**
	 * Name or password invalid or missing and authentication cannot be
	 * handled by via alternate means (e.g., challenge or authenticator
	 * key provisioning).
	 */
	public static final int EAPIAUTHENTICATION = 13002; 

	/**
	 * An exception was raised.
	 */
	public static final int EAPIEXCEPTION = 13004; 

	/**
	 * The requested API was not found.
	 */
	public static final int EAPINOTFOUND = 13005; 

	/**
	 * An argument list which did not include required arguments was provided.
	 */
	public static final int EAPIMISSINGARGUMENT = 13006; 

	/**
	 * The internal-server requested optional functionality which requires
	 * a license that was not found.
	 */
	public static final int EAPILICENSE = 13008; 

	/**
	 * API not implemented.
	 */
	public static final int EAPINOTIMPLEMENTED = 13007; 

	/**
	 * Index too large.
	 */
	public static final int EAPIINDEXTOOLARGE = 13009; 

	/**
	 * Unsupported API version.
	 */
	public static final int EAPIUNSUPPORTEDVERSION = 13010; 

	/**
	 * Could not transmit request before timing out.
	 */
	public static final int EAPITRANSMISSION = 13011; 

	/**
	 * Operation not supported.
	 */
	public static final int EOPNOTSUPPORTED = 13012; 

	/**
	 * Already started.
	 */
	public static final int EALREADYSTARTED = 13013; 

	/**
	 * Not started.
	 */
	public static final int ENOTSTARTED = 13014; 

	/**
	 * Service must be stopped before the Zapi request can be executed.
	 */
	public static final int ESERVICENOTSTOPPED = 13015; 

	// vdisk error Numbers

	/** Not implemented.  */
	public static final int EVDISK_ERROR_NOT_IMPLEMENTED = 9000; 
	/** Path is not a qtree, or qtree not found. */
	public static final int EVDISK_ERROR_NOT_QTREE_ROOT = 9001; 
	/** Path is not a lun Path, or a vdisk Path based on a lun Path, or lun not found. */
	public static final int EVDISK_ERROR_NOT_VDISK_TYPE = 9002; 
	/** Path is not an initiator group. */
	public static final int EVDISK_ERROR_NO_SUCH_INITGROUP = 9003; 
	/** The requested lun Path or name, or initiator group name already exists. */
	public static final int EVDISK_ERROR_INITGROUP_EXISTS = 9004; 
	/** The specified initiator node name is not an valid fc wwn */
	public static final int EVDISK_ERROR_NOT_VALID_FC_WWN = 9005; 
	/** The specified initiator node name is not a valid iscsi name. */
	public static final int EVDISK_ERROR_NOT_VALID_ISCSI_NAME = 9006; 
	/** The named node/initiator is not a member of the initiator group. */
	public static final int EVDISK_ERROR_NODE_NOT_IN_INITGROUP = 9007; 
	/** The initiator group already has this node. */
	public static final int EVDISK_ERROR_INITGROUP_HAS_NODE = 9008; 
	/** An opertaion results in both a generic lun map and a non generic lun map to the same lun ID referencing the same initiator group.*/
	public static final int EVDISK_ERROR_LUN_MAPPING_CONFLICT = 9009; 
	/** Cannot add an initiator of a different type to the initiator group. */
	public static final int EVDISK_ERROR_INITGROUP_WRONG_TYPE = 9010; 
	/** Attribute does not exist. */
	public static final int EVDISK_ERROR_NO_SUCH_ATTRIBUTE = 9011; 
	/** lun file path already exists */
	public static final int EVDISK_ERROR_VDISK_EXISTS = 9012; 
	/** Can't destroy block devices exported to iSCSI or FC initiator group.*/
	public static final int EVDISK_ERROR_VDISK_EXPORTED = 9013; 
	/** vdisk not enabled */
	public static final int EVDISK_ERROR_VDISK_NOT_ENABLED = 9014; 
	/** Can only destroy disabled vdisks. */
	public static final int EVDISK_ERROR_VDISK_NOT_DISABLED = 9015; 
	/** No such vdisk file or lun map */
	public static final int EVDISK_ERROR_NO_SUCH_LUNMAP = 9016; 
	/** No such vdisk file */
	public static final int EVDISK_ERROR_NO_SUCH_VDISK = 9017; 
	/** Not in the same qtree. */
	public static final int EVDISK_ERROR_NOT_IN_SAME_QTREE = 9018; 
	/** Source path of clone or copy is a vdisk file */
	public static final int EVDISK_ERROR_SOURCE_IS_VDISK = 9019; 
	/** No such directory for lun map. */
	public static final int EVDISK_ERROR_NO_SUCH_DIRECTORY = 9020; 
	/** Invalid snapshot path for restoring a snapshot. */
	public static final int EVDISK_ERROR_INVALID_SNAPSHOT_PATH = 9021; 
	/** The new path is not in the same volume */
	public static final int EVDISK_ERROR_NOT_IN_SAME_VOLUME = 9022; 
	/** The initiator group has a vdisk. */
	public static final int EVDISK_ERROR_INITGROUP_HAS_VDISK = 9023; 
	/** The initiator group has a lun. */
	public static final int EVDISK_ERROR_INITGROUP_HAS_LUN = 9024; 
	/** Missing initiator group arguments. */
	public static final int EVDISK_ERROR_INITGROUP_MISSING_ARGS = 9025; 
	/** Invalid attribute type for lun attributes.*/
	public static final int EVDISK_ERROR_INITGROUP_INVALID_ATTR_TYPE = 9026; 
	/** the attribute value is a invalid value for the particular attirbute type*/
	public static final int EVDISK_ERROR_INITGROUP_INVALID_ATTR_VALUE = 9027; 
	/** lun is currently exported read/write, but user is trying to restore it or clone it. Clone requires a read-only version of the lun, restore requires a read/write version of the lun. */
	public static final int EVDISK_ERROR_NO_EXPORTED_VDISK_SHARE_WRITE = 9028; 
	/** Initiator group maps exist. */
	public static final int EVDISK_ERROR_INITGROUP_MAPS_EXIST = 9029; 
	/** Cannot create a lun on a non-space-reserved volume */
	public static final int EVDISK_ERROR_VOLUME_NOT_SPACE_RESERVED = 9030; 
	/** Path is not a vdisk-based snapshot.  To create a snapshot of a lun (vdisk), use the lun snap create command. */
	public static final int EVDISK_ERROR_SNAPSHOT_FILE_NOT_VDISK = 9031; 
	/** Invalid os type value for an initiator group attribute. */
	public static final int EVDISK_ERROR_NITGROUP_INVALID_ATTR_VALUE_OS_TYPE = 9032; 
	/** must specify path to a writeable qtree for lun creation. */
	public static final int EVDISK_ERROR_MUST_SPECIFY_F_FLAG = 9033; 
	/** lun size is too large. */
	public static final int EVDISK_ERROR_SIZE_TOO_LARGE = 9034; 
	/** Resize of lun could not be done due to insufficient space available in the aggregate.*/
	public static final int EVDISK_ERROR_RESIZE_TOO_LARGE = 9035; 
	/** There is no such volume.  */
	public static final int EVDISK_ERROR_NO_SUCH_VOLUME = 9036; 
	/** User abort action.  */
	public static final int EVDISK_ERROR_USER_ABORT_ACTION = 9037; 
	/** A clone operation is currently work on this lun or volume.*/
	public static final int EVDISK_ERROR_CLONING = 9038; 
	/** can only be returned by change space reservation option.  lun is still exported.*/
	public static final int EVDISK_ERROR_INITIATOR_HAS_VDISK = 9039; 
	/** lun is already space reserved. Can't increase the space reservation.*/
	public static final int EVDISK_ERROR_FILE_IS_SPC_RESERVED = 9040; 
	/** lun size is too small. */
	public static final int EVDISK_ERROR_SIZE_TOO_SMALL = 9041; 
	/** The size of lun remains unchanged.  */
	public static final int EVDISK_ERROR_SIZE_UNCHANGED = 9042; 
	/** No such snapshot. */
	public static final int EVDISK_ERROR_NO_SUCH_SNAPSHOT = 9043; 
	/** must specify a throttle to throttle an initiator group.*/
	public static final int EVDISK_ERROR_IGROUP_NOT_THROTTLED = 9044; 
	/** can't throttle an initiator group, throttle already been throttled. */
	public static final int EVDISK_ERROR_IGROUP_ALREDY_THROTTLED = 9045; 
	/** creating result in too much throttle, exceeds high-level limits.*/
	public static final int EVDISK_ERROR_THROTTLE_TOO_MUHC = 9046; 
	/** trying to use a throttle that is being deleted. */
	public static final int EVDISK_ERROR_THROTTLE_BEING_DELETED = 9047; 
	/** No such clone. */
	public static final int EVDISK_ERROR_NO_SUCH_CLONE = 9048; 
	/** No throttling is allowed on non-iSCSI initiatorGroups or qos data initiatorGRoup. */
	public static final int EVDISK_ERROR_NO_ISCSI_THROTTLES = 9049; 
	/** the attribute mode value is invalid. */
	public static final int EVDISK_ERROR_INVALID_ATTR_MODE_VALUE = 9050; 
	/** Initiator group members have conflicting os types. */
	public static final int EVDISK_ERROR_INITGROUP_MEMBER_CONFLICTING_OS_TYPES = 9051; 
	/** Initiator group type conflict. */
	public static final int EVDISK_ERROR_INITGROUP_SET_TYPE_CONFLICT = 9052; 
	/** igroup is not vsa and initiator is not vendor specific.  */
	public static final int EVDISK_ERROR_INITGROUP_MEMBER_VSA_MIXED = 9053; 
	/** An initiator group attempts to use a VSA configuration conflicting with that of initiators in the group or mapped to the same lun ID as this initiatro gropu.*/
	public static final int EVDISK_ERROR_INITGROUP_SET_VSA_CONFLICT = 9054; 
	/** Resize of a lun that is in the process of being split causes multiple lun size geometries, some of them out of pace aligned.   */
	public static final int EVDISK_ERROR_RESIZE_FIXES_NOT_GEOM_ALIGNED = 9055; 
	/** Vdisk should be a vld-based vdisk that can be use by type=LUN */
	public static final int EVDISK_ERROR_RESIZE_VLD_TYPE_LUN_FIXES = 9056; 
	/** File for a vdisk of type=LUN is not based on a vld */
	public static final int EVDISK_ERROR_RESIZE_IMGAG_TYPE_LUN_FIXES = 9057; 
	/** The -f flag is required for the initiator group operation. */
	public static final int EVDISK_ERROR_INITGROUP_F_FLAG_REQUIRED = 9058; 
	/** Can't use both -e and -h at the same time.*/
	public static final int EVDISK_ERROR_USE_PARTNER_NOT_APPLICABLE = 9059; 
	/** can't restore different lun on different filer to eachother.  warning only.  */
	public static final int EVDISK_ERROR_RESTORE_WALKOVER_EACHOTHER = 9060; 
	/** The volume is sparse. */
	public static final int EVDISK_ERROR_VOLUME_SPARSE = 9061; 
	/** the lun is busy.   */
	public static final int EVDISK_ERROR_DESTROY_LUN_BUSY = 9062; 
	/** failed to create the initgroup file.*/
	public static final int EVDISK_ERROR_CANT_CREATE_INITGROUP_FILE = 9063; 
	/** failed to write the initgroup. */
	public static final int EVDISK_ERROR_CANT_WRITE_INITGROUP_FILE = 9064; 
	/** failed to rename initgroup file. */
	public static final int EVDISK_ERROR_CANT_RENAME_INITGROUP_FILE = 9065; 
	/** failed to create vfiler-aware shadow initgroup file. */
	public static final int EVDISK_ERROR_CANT_CREATE_VFILER_SHADOW_INITGROUP_FILE = 9066; 
	/** failed to write vfiler-aware initgroup file.  */
	public static final int EVDISK_ERROR_CANT_WRITE_VFILER_SHADOW_INITGROUP_FILE = 9067; 
	/** failed to rename vfiler-aware shadow initgroup file. */
	public static final int EVDISK_ERROR_CANT_RENAME_VFILER_SHADOW_INITGROUP_FILE = 9068; 
	/** there are too many node names in the snapshot's initgroup to map over several partner pairs.  */
	public static final int EVDISK_ERROR_INITGROUP_TOO_MANY_NODENAMES = 9069; 
	/** Current lun missing from snapshot.  */
	public static final int EVDISK_ERROR_LUN_MISSING_FROM_SNAPSHOT = 9070; 
	/** Snapshot validator error. */
	public static final int EVDISK_ERROR_SNAPVALIDATOR_ERROR = 9071; 
	/** The partner has the lun. */
	public static final int EVDISK_ERROR_PARTNER_HAS_LUN = 9072; 
	/** Specified partner is not reachable.  */
	public static final int EVDISK_ERROR_PARTNER_NOT_REACHABLE = 9073; 
	/** portset not found. */
	public static final int EVDISK_ERROR_PORTSET_NO_SUCH_SET = 9074; 
	/** already a portset with this name. */
	public static final int EVDISK_ERROR_PORTSET_ALREADY_EXIST = 9075; 
	/** portset has ports. */
	public static final int EVDISK_ERROR_PORTSET_HAS_PORT = 9076; 
	/** invalid port name.  */
	public static final int EVDISK_ERROR_PORTSET_INVALID_PORT_NAME = 9077; 
	/** too many ports.*/
	public static final int EVDISK_ERROR_PORTSET_TOO_MANY_PORTS = 9078; 
	/** A port set with the specified name already exists but is of the wrong type.  */
	public static final int EVDISK_ERROR_PORTSET_WRONG_TYPE = 9079; 
	/** initiator group already bound to a portset. */
	public static final int EVDISK_ERROR_INITGROUP_ALREADY_BOUND = 9080; 
	/** initiator group not bound to a portset. */
	public static final int EVDISK_ERROR_INITGROUP_NOT_BOUND = 9081; 
	/** Cannot bind an initiator group to an empty port set. */
	public static final int EVDISK_ERROR_INITGROUP_EMPTY_PSET_BIND = 9082; 
	/** Port does not exist.   */
	public static final int EVDISK_ERROR_PORTSET_NO_SUCH_PORT = 9083; 
	/** Vfiler does not exist. */
	public static final int EVDISK_ERROR_PORTSET_NO_SUCH_FILER_NAME = 9084; 
	/** partner has different ostype than storage system.   */
	public static final int EVDISK_ERROR_PARTNER_HAS_DIFFERENT_OS_TYPE = 9085; 
	/** partner has different VSA settings than storage system.   */
	public static final int EVDISK_ERROR_PARTNER_HAS_DIFFERENT_VSA_SETTING = 9086; 
	/** can't create the portset file.  */
	public static final int EVDISK_ERROR_PORTSET_CANT_CREATE_FILE = 9087; 
	/** can't write the portset.  */
	public static final int EVDISK_ERROR_PORTSET_CANT_WRITE_FILE = 9088; 
	/** Can't read portset file.  */
	public static final int EVDISK_ERROR_PORTSET_CANT_READ_FILE = 9089; 
	/** Can't open the portset file. */
	public static final int EVDISK_ERROR_PORTSET_CANT_OPEN_FILE = 9090; 
	/**  lun is too large.   */
	public static final int EVDISK_ERROR_LUN_TOO_LARGE = 9091; 
	/**  can't create or restore lun when IC is down.   */
	public static final int EVDISK_ERROR_PORTSET_IC_DOWN = 9092; 
	/** can't split or delete clone while it is not being split.  */
	public static final int EVDISK_ERROR_CLONE_NOT_SPLITTING = 9093; 
	/** Attributes failed to write or failed to restore correctly.  */
	public static final int EVDISK_ERROR_RESTORE_ATTR_WRITE_FAILED = 9094; 
	/** A lun being restored doesn't have a valid serial number.   */
	public static final int EVDISK_ERROR_LUN_HAS_NO_SERIAL_NO = 9095; 
	/** portset throttle exceeded.*/
	public static final int EVDISK_ERROR_PORTSET_THROTTLE_EXCEEDED = 9096;
	/** can't destroy a portset that is bound to an initiator group.*/
	public static final int EVDISK_ERROR_PORTSET_CANT_DESTROY_BOUND_PORTSET = 9097;
	/** a portset config file's cfmode field doesn't match the box's cfmode field.*/
	public static final int EVDISK_ERROR_CFMODE_MISMATCH = 9098; 
	/** a portset is not in a valid configuration mode.   */
	public static final int EVDISK_ERROR_PORTSET_NOT_VALID_CFMODE = 9099; 
	/** can't change lun's space resrvation attribute in the middle of splitting.   */
	public static final int EVDISK_ERROR_CANNOT_CHANGE_SPCRES_DURING_SPLIT = 9100; 

	// SnapMirror error Numbers
	/** SnapMirror is off */
	public static final int ESNAPMIRROROFF = 13100; 
	/** Cannot get SnapMirror status/parse status */
	public static final int ESNAPMIRRORPARSERERROR = 13101; 
	/** There are SnapMirror errors */
	public static final int ESNAPMIRRORERROR = 13102; 

	// General error Numbers
	/** Internal error (check logs for more details) */
	public static final int EINTERNALERROR = 13114;
	/** Invalid input to an iscsi security API request. */
	public static final int EISCSISECINVALIDINPUTERROR = 13110; 
	/** Unexpected error while processing an iscsi security API request. */
	public static final int EISCSISECPROCESSINGERROR = 13111; 
	/** iscsi security initiator not found. */
	public static final int EISCSISECINITNOTFOUNDERROR = 13112; 
	/** File not found.   */
	public static final int EFILENOTFOUND = 13113; 
	/** Invalid input error (for key providing API etc.)  */
	public static final int EINVALIDINPUTERROR = 13115; 
	/** Error setting the space reservation. */
	public static final int ESETSPCRESERROR = 13116;

	// vfiler 
	/** vfiler name not found */
	public static final int EVFILERNOTFOUND = 13071; 
	 /** vfiler-specific operation is not allowed for the specified vfiler */
	public static final int EVFILEROPNOTALLOWED = 13070; 
	/** vfiler operation not completed */
	public static final int EVFILEROPNOTCOMPLETED = 13072;
	 /** IPSpace not found */
	public static final int EIPSPACENOTFOUND = 13073;

	// Quota error Numbers
	/** Quota directive error */
	public static final int EQUOTADIRECTIVE = 13054; 
	/** No such quota */
	public static final int EQUOTADOESNOTEXIST = 13053; 
	/** Quota already exists */
	public static final int EQUOTAEXISTS = 13052; 
	/** Invalid quota specified */
	public static final int EQUOTAINVALID = 13051; 
	/** Quota error while parsing. */
	public static final int EQUOTAPARSEERROR = 13050; 
	/** Duplicate disk */
	public static final int EVOLUMEDISKDUP = 13048; 
	/** The number of disks specified in a RAID group is invalid  */
	public static final int EVOLUMERGINVALID = 13049; 

	// Qtree error Numbers
	/** Qtree already exists */
	public static final int EQTREEEXISTS = 13080;
	/** Not the owner of the qtree */
	public static final int EQTREENOTOWNER = 13081;
	/** Maximum number of qtrees reached */
	public static final int EQTREEMAX = 13082;

	// CMS error Numbers
	/** Invalid CMS request */
	public static final int ECMSINVALIDREQUEST = 13090;
	/** CMS not enabled */
	public static final int ECMSNOTENABLED = 13091;
	/** Error while processing a CMS request */
	public static final int ECMSPROCESSINGERROR = 13092;

	// Adapter and cluster error Numbers
	/** Adapter not found */
	public static final int EADAPTERNOTFOUND = 13122;
	/** Adapter partner error */
	public static final int EADAPTERPARTNER = 13123;
	/** Invalid adapter type */
	public static final int EADAPTERINVALIDTYPE = 13125;
	/** No adapter partner */
	public static final int ENOADAPTERPARTNER = 13126;
	/** No virtual adapters */
	public static final int ENOVIRTUALADAPTERS = 13127;
	/** Not clustered */
	public static final int ENOTCLUSTERED = 13128;
	/** Clustered */
	public static final int ECLUSTERED = 13129;

	// Snap error Numbers
	/** The requested snapshot already exists */
	public static final int ESNAPSHOTEXISTS = 13020; 
	/** No such snapshot */
	public static final int ESNAPSHOTDOESNOTEXIST = 13021; 
	/** Operation failed because of too many snapshots */
	public static final int ESNAPSHOTTOOMANY = 13022; 
	/** Operation not allowed on snapshots  */
	public static final int ESNAPSHOTNOTALLOWED = 13023; 

	// volume error Numbers
	/** Invalid volume name */
	public static final int EVOLUMENAMEINVALID = 13044; 
	/** Invalid volume language */
	public static final int EVOLUMELANGUAGEINVALID = 13046; 
	/** No such volume */
	public static final int EVOLUMEDOESNOTEXIST = 13040; 
	/** Volume is read-only */
	public static final int EVOLUMEREADONLY = 13043; 
	/** volume is mounting.   */
	public static final int EVOLUMEMOUNTING = 13041; 
	/** Command requires volume to be ONLINE */
	public static final int EVOLUMEOFFLINE = 13042; 
	/** Invalid RAID group size */
	public static final int EVOLUMERGSIZEINVALID = 13045; 
	/** Invalid disk size */
	public static final int EVOLUMEDISKSIZEINVALID = 13047; 
	/** Volume is being created. */
	public static final int EVOLUMECREATING = 13160; 
	/** Volume busy */
	public static final int EVOLUMEBUSY = 13158; 
	/** Stop the volume or cifs, as appropriate */
	public static final int EVOLUMECIFSTERMINATE = 13159; 
	/** Bring the volume online to use it */
	public static final int EVOLUMENOTONLINE = 13157; 
	/** Invalid volume plex */
	public static final int EVOLUMEPLEXINVALID = 13155; 
	/** Volume in use */
	public static final int EVOLUMEINUSE = 13156; 
	
	// disk error Numbers
	/** No such disk */
	public static final int EDISKNOTFOUND = 13150;
	/** Not the owner of the disk */
	public static final int ENOTDISKOWNER = 13152;
	/** Disk is in a RAID0 volume */
	public static final int EDISKINRAIDZEROVOL = 13153;
	/** Disk is not a spare */
	public static final int EDISKNOTSPARE = 13510;
	/** Disk too small */
	public static final int EDISKTOOSMALL = 13511;
	/** Swap in progress */
	public static final int ESWAPINPROGRESS = 13151;
	/** Disk is a spare */
	public static final int EDISKISSPARE = 13154;
	/** Raid group degraded */
	public static final int ERAIDGROUPDEGRADED = 13512;
	/** Invalid state */
	public static final int EINVALIDSTATE = 13514;
	/** Savecore disk error */
	public static final int ESAVECOREDISK = 13513;

	// inode error Numbers
	/** Invalid inode */
	public static final int EINVALIDINODE = 13218;
	/** Inode number too large */
	public static final int EINODENUMBERTOOLARGE = 13217;
	/** Inode number too small */
	public static final int EINODENUMBERTOOSMALL = 13216;
	/** Ineligible inode */
	public static final int EINELIGIBLEINODE = 13219;
	/** Parent information not loaded */
	public static final int EPARENTINFONOTLOADED = 13220;

	// cresources error Numbers
	/** Too many shares */
	public static final int ESHARETOOMANY = 13204;

	// cifs error Numbers

	/** Share access denied */
	public static final int ESHAREACCESSDENIED = 13202;
	/** Share already exists */
	public static final int ESHAREEXISTS = 13203;
	/** The host specified for the share is not a valid internet host name or internet address */
	public static final int EINVALIDHOST = 13211;
	/**  Cifs sharing violations **/
	public static final int ECIFSSHARINGVIOLATION = 13210;
	/** Invalid ownerid */
	public static final int EINVALIDOWNERID = 13212;
	/** The user name specified is invalid. */
	public static final int EINVALIDOWNER = 13213;
	/** The password specified for the mapped user is invalid. */
	public static final int EINVALIDPASSWORD = 13214;
	/** SAN ownership not enabled */
	public static final int ESANOWNNOTENABLED = 13210;
	/** Exports are incompatible */
	public static final int EEXPORTSINCOMPATIBLE = 13215;

	/** Service disabled */
	public static final int ESVCDISABLED = 13200;
	/** Service not available */
	public static final int ESVCNOTAVAIL = 13201;

	// ads  error Numbers
	/** LDAP server not found */
	public static final int ELDAPSVRNOTFOUND = 13167;
	/** Host not found */
	public static final int EHOSTNOTFOUND = 13166;
	/** DNS not enabled */
	public static final int EDNSNOTENABLED = 13165;
	/** CIFS clients not active  */
	public static final int ENOACTIVECLIENTS = 13163;
	/** Client stats vfiler error */
	public static final int ECLIENTSTATSVFILER = 13161;
	/** Client stats not enabled */
	public static final int ECLIENTSTATSNOTENABLED = 13162;
	/** CIFS not configured */
	public static final int ECIFSNOTCONFIGURED = 13164;

	// reallocate  error Numbers
	/** reallocation already exists */
	public static final int EREALLOCATE_EXISTS = 13501;
	/** bad path      */
	public static final int EREALLOCATE_BADPATH = 13502;
	/** out of memory     */
	public static final int EREALLOCATE_NOMEM = 13503;
	/** no scan      */
	public static final int EREALLOCATE_NOSCAN = 13504;
	/**    bad volume */
	public static final int EREALLOCATE_BADVOL = 13505;
	/** read-only */
	public static final int EREALLOCATE_READONLY = 13506;
	/** bad schedule */
	public static final int EREALLOCATE_BADSCHED = 13507;
	/** reallocation is off */
	public static final int EREALLOCATE_OFF = 13508;
	/** snapshot error */
	public static final int EREALLOCATE_SNAPSHOT = 13509;

	// EMS invoke error Numbers
	/** EMS invoke failed */
	public static final int EEMS_INVOKE_FAILED = 13301;
	/** Bad parameter */
	public static final int EEMS_INVOKE_BAD_PARAM = 13303;
	/** Bad event id */
	public static final int EEMS_INVOKE_ID_BAD = 13310;
	/** Severity required */
	public static final int EEMS_INVOKE_SEVERITY_REQUIRED = 13311;
	/** Invalid severity */
	public static final int EEMS_INVOKE_SEVERITY_INVALID = 13312;
	/** Severity is not variable */
	public static final int EEMS_INVOKE_SEVERITY_NOT_VARIABLE = 13313;
	/** Insufficient parameters */
	public static final int EEMS_INVOKE_PARAMS_INSUFFICIENT = 13314;
	/** Invalid version */
	public static final int EEMS_INVOKE_VERSION_INVALID = 13315;
	/** Suppressed as a duplicate */
	public static final int EEMS_INVOKE_SUPRESS_DUP = 13316;
	/** Suppressed by timer */
	public static final int EEMS_INVOKE_SUPRESS_TIMER = 13317;
	/** NVRAM too big */
	public static final int EEMS_INVOKE_NVRAM_TOO_BIG = 13318;
	/** Queue full */
	public static final int EEMS_INVOKE_QUEUE_FULL = 13319;

	/** I2P not enabled */
	public static final int EI2PNOTENABLED = 13221;

}
