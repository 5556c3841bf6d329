/*
 * Keeps a process-wide, name-sorted cache of volumes built from one verbose volume-list query,
 * creating a flex or trad subclass for each entry and filling it with capacity, aggregate,
 * options, language and quota status. The static refresh fills _volumes and _nameToVolume, and
 * most static lookups call it first, so the cache loads on first use and reloads only when forced.
 * Instance methods pass RAID details on to the containing aggregate, read and write options
 * through a per-volume StorageOptions object, and send single-volume requests for language, file
 * limit and quota changes. Language descriptions are loaded once from a registry walk into a
 * separate static cache.
 */
package netapp.fv.volumes;

import java.io.IOException;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;

import netapp.fv.util.StorageOptions;
import netapp.fv.volumes.qtrees.QTree;
import netapp.util.NaElement;
import netapp.util.ONTAP;
import netapp.util.Registry;
import netapp.util.Result;
import netapp.util.Utilities;
import netapp.util.Zapi;

/**
 * Abstract base for flex and trad volumes; it also acts as its own Comparator, and refresh uses a
 * throwaway TradVolume only to order the sorted set by name.
 */
public abstract class Volume extends StorageContainer implements Comparator
{
	private static final String VOL_FILER_INFO_API = "volume-get-filer-info";

	/**
	 * Quota commands sent by quotaOn, quotaOff and quotaResize through doSimpleApi; the status
	 * request is issued per volume in getQuotaStatusInfo.
	 */
	private static final String QUOTA_ON_API = "quota-on";
	private static final String QUOTA_OFF_API = "quota-off";
	private static final String QUOTA_RESIZE_API = "quota-resize";
	private static final String QUOTA_STATUS_API = "quota-status";

	/**
	 * Child element names read from a successful quota-status reply.
	 */
	private static final String QUOTA_STATUS = "status";
	private static final String QUOTA_SUBSTATUS = "substatus";
	private static final String QUOTA_REASON = "reason";
	private static final String QUOTA_PERCENT_COMPLETE = "percent-complete";
	/**
	 * Only the presence of this child is checked, not its contents, to mark a volume as a clone.
	 */
	private static final String CLONE_PARENT="clone-parent";

	/**
	 * Returned by getLanguageCodeOption when its request fails, and stored as quota status for
	 * offline volumes and for the 13040 error case.
	 */
	public static final String QSTAT_UNAVAILABLE = "unavailable";

	private static final String SET_TOTAL_FILES_API = "volume-set-total-files";
	private static final String REQ_TOTAL_FILES_TAG = "requested-total-files";

	private static final String GET_LANGUAGE_API = "volume-get-language";
	private static final String SET_LANGUAGE_API = "volume-set-language";
	private static final String LANGUAGE_CODE_TAG = "language-code";
	private static final String LANGUAGE_TAG = "language";

	/**
	 * Option names passed to StorageOptions; the no* options hold the inverse of what their
	 * getters and setters here report.
	 */
	public static final String OPT_CONVERT_UNICODE = "convert_ucode";
	public static final String OPT_CREATE_RESERVED = "create_reserved";
	public static final String OPT_CREATE_UNICODE = "create_ucode";
	public static final String OPT_FRACTIONAL_RESERVE = "fractional_reserve";
	public static final String OPT_FS_SIZE_FIXED = "fs_size_fixed";
	public static final String OPT_IGNORE_INCONSISTENT = "ignore_inconsistent";
	public static final String OPT_MAX_DIR_SIZE = "maxdirsize";
	public static final String OPT_MIN_READ_AHEAD = "minra";
	public static final String OPT_NO_ATIME_UPDATE = "no_atime_update";
	public static final String OPT_NO_SNAP = "nosnap";
	public static final String OPT_NO_SNAPDIR = "nosnapdir";
	public static final String OPT_NVFAIL = "nvfail";
	public static final String OPT_RAID_SIZE = "raidsize";
	public static final String OPT_RAID_TYPE = "raidtype";
	public static final String OPT_RESYNCSNAPTIME = "resyncsnaptime";
	public static final String OPT_ROOT = "root";
	public static final String OPT_SNAPMIRRORED = "snapmirrored";
	public static final String OPT_SVO_ENABLE = "svo_enable";
	public static final String OPT_SVO_ALLOW_RMAN = "svo_allow_rman";
	public static final String OPT_SVO_CHECKSUM = "svo_checksum";

	/**
	 * Returned when the language description has no space to split the code from the text.
	 */
	public static final String LANG_UNDEFINED = "undefined";

	/**
	 * Error number on which getLanguageCodeOption skips the syslog entry; it still returns the
	 * unavailable marker.
	 */
	static final int EVOLUMENOTONLINE	= 13157;

	// ------------------------------------------------------------------------------------
	// Instance variables
	// ------------------------------------------------------------------------------------
	protected String _aggrContainer;
	/**
	 * Set during refresh from getLanguageCodeOption, so it can hold a real code, "unavailable" or
	 * "undefined"; setLanguageCodeOption does not update it.
	 */
	protected String _languageCode;
	protected String _maxDirSize;
	protected String _noUpdateAccessTime;

	/**
	 * Quota fields filled by getQuotaStatusInfo during refresh; an absent reply element is stored
	 * as an empty string.
	 */
	protected String _quotaStatus;
	protected String _quotaSubstatus;
	protected String _quotaPercentDone;
	protected String _quotaLastError;

	/**
	 * Resolved from _aggrContainer in setAggrContainer; every RAID getter below reads through it.
	 */
	protected Aggregate _aggr;
	/**
	 * Created in refresh for each volume before the language and root steps; every option getter
	 * and setter needs it.
	 */
	protected StorageOptions _volOptions;

	protected boolean _isRoot;
	/**
	 * Static, so it holds the name from whichever volume setRoot last saw with the root option
	 * true.
	 */
	protected static String _rootVolName;

	// ------------------------------------------------------------------------------------
	// Static variables
	// ------------------------------------------------------------------------------------
	private static TreeSet _volumes = null;
	/**
	 * Name-to-volume map and the sorted set beside it are replaced together at the end of refresh;
	 * both stay null until the first refresh succeeds.
	 */
	private static Hashtable _nameToVolume = null;
	/**
	 * Language caches built once by hashLanguages; a non-null _langDescToCode is the marker that
	 * loading has already happened.
	 */
	private static Hashtable _langDescToCode = null;
	private static TreeSet _langDesc = null;

	// ------------------------------------------------------------------------------------
	// Registry access
	// ------------------------------------------------------------------------------------
	public static final String REG_LANG_PREFIX = "etc.lang.description";

	// ------------------------------------------------------------------------------------
	// The default RAID protection
	// ------------------------------------------------------------------------------------
	private static String _defaultRaidType;

	// ------------------------------------------------------------------------------------
	// Interface Implementations
	// ------------------------------------------------------------------------------------
	public String getApiType()			{ return "volume";			}
	public String getTag() 				{ return "volume";			}
	public String getTagCap()			{ return "Volume";			}
	public String getOpTag()			{ return "name"; 			}
	public String getForceTag()			{ return "force"; 			}
	public String getRaidTypeTag()		{ return "volume-raid-type";}

	// ------------------------------------------------------------------------------------
	// Methods that must be implemented in subclasses
	// ------------------------------------------------------------------------------------
	public abstract String getStateAndStatus();
	/**
	 * refresh passes the volume's space-reserve element here for the subclass to parse.
	 */
	public abstract void   setSpaceGuarantee(NaElement naelem);
	public abstract String getSpaceGuarantee();

	// ------------------------------------------------------------------------------------
	// Various defaults, designed to be overridden by subclasses
	// ------------------------------------------------------------------------------------
	public String getRaidWizard()			{ return "netapp.fv.volumes.raid.VolRaidWizard";	}
	public String getMaxDirectorySizeLabel(){ return "Max Directory Size:";						}

	// ------------------------------------------------------------------------------------
	// Aggregate calls
	// ------------------------------------------------------------------------------------
	public String getAggrContainer()				{ return _aggrContainer;		}

	/**
	 * Looks up the aggregate by name, so the aggregate list must be current first, which refresh
	 * ensures by calling Aggregate.refresh before any volume is built.
	 */
	public void setAggrContainer(String aggr) throws IOException
	{
		_aggrContainer = aggr;
		_aggr = Aggregate.getAggregateByName(_aggrContainer);
	}

	public void setAggrContainer(NaElement naelem) throws IOException
	{
		// Reads the containing-aggregate child of a volume-list entry.
		setAggrContainer(naelem.child_string("containing-aggregate"));
	}

	/**
	 * These values come from the aggregate object, so they reflect the state captured at the last
	 * aggregate refresh.
	 */
	public String getChecksum()						{ return _aggr.getChecksum();				}
	public String getNumberOfDisks()				{ return _aggr.getNumberOfDisks();			}
	public int getMinRaidSize()						{ return _aggr.getMinRaidSize();			}
	public int getLastRaidGroupSize()				{ return _aggr.getLastRaidGroupSize();		}
	public boolean isDoubleParity()					{ return _aggr.isDoubleParity();			}
	public boolean isMirrored()						{ return _aggr.isMirrored();				}
	public String getRaidStatus()						{ return _aggr.getRaidStatus();				}
	public void setRaidStatus(String rs)				{ _aggr.setRaidStatus(rs);					}
	/**
	 * A null element leaves the aggregate's RAID status unchanged.
	 */
	private void setRaidStatus(NaElement re){ if(re!=null){setRaidStatus(re.contents_get());}}

	// ------------------------------------------------------------------------------------
	// Storage options
	// ------------------------------------------------------------------------------------
	public String getMaxDirSize()						{ return _volOptions.getOption(OPT_MAX_DIR_SIZE);			}
	private void setMaxDirSize(String s) throws IOException	{ _volOptions.setOption(OPT_MAX_DIR_SIZE, s, false);	}
	public void setMaxDirSizeOption(String s) throws IOException	{ _volOptions.setOption(OPT_MAX_DIR_SIZE, s);		}

	public String getRaidSize()						{ return _volOptions.getOption(OPT_RAID_SIZE);		}
	public void setRaidSizeOption(String s) throws IOException	{ _volOptions.setOption(OPT_RAID_SIZE, s);			}
	public String getNewDirsUnicode()				{ return _volOptions.getOption(OPT_CREATE_UNICODE);	}
	public void setNewDirsUnicodeOption(String c) throws IOException {_volOptions.setOption(OPT_CREATE_UNICODE, c);}
	public String getConvertDirsUnicode()			{ return _volOptions.getOption(OPT_CONVERT_UNICODE);}
	public void setConvertDirsUnicodeOption(String c) throws IOException {_volOptions.setOption(OPT_CONVERT_UNICODE, c);}
	public String getMinReadAhead()					{ return _volOptions.getOption(OPT_MIN_READ_AHEAD);	}
	public void setMinReadAheadOption(String s) throws IOException{ _volOptions.setOption(OPT_MIN_READ_AHEAD, s);}

	/**
	 * Falls back to "NA" when the option is absent, so callers never see null.
	 */
	private String getNoUpdateAccessTime()		{
		String status = _volOptions.getOption(OPT_NO_ATIME_UPDATE);
		if (status == null)
			status = "NA";
		return status;
	}

	/**
	 * Flips on and off to report the positive sense, e.g. no_atime_update "on" yields "off"; "NA"
	 * and any other value pass through unchanged.
	 */
	public String getUpdateAccessTime()
	{
		String status = getNoUpdateAccessTime();
		if(status.trim().equalsIgnoreCase("off"))
			status = "on";
		else if(status.trim().equalsIgnoreCase("on"))
			status = "off";
		return status;
	}

	private void setNoUpdateAccessTimeOption(String s) throws IOException {_volOptions.setOption(OPT_NO_ATIME_UPDATE, s);}

	/**
	 * Unlike the getter, which flips on/off, this flips yes/no: "yes" to update is stored as
	 * no_atime_update "no"; any other text, including "on" or "off", is written as given.
	 */
	public void setUpdateAccessTimeOption(String s) throws IOException
	{
		if(s.trim().equalsIgnoreCase("no"))
			s = "yes";
		else if(s.trim().equalsIgnoreCase("yes"))
			s = "no";
		setNoUpdateAccessTimeOption(s);
	}

	public String getLanguageCode()				{ return _languageCode;							}
	private void setLanguageCode(String c)		{ _languageCode = c;							}

	/**
	 * Sends a language query for this volume and keeps the text before the first space of the
	 * description, e.g. "en (English)" gives "en"; a description with no space gives "undefined",
	 * and a failed request gives "unavailable" instead of throwing.
	 */
	public String getLanguageCodeOption() throws IOException
	{
		Result result = new Result(0);

		NaElement snaelem = new NaElement("filer", GET_LANGUAGE_API);
		snaelem.child_add_string("volume", getName());
		NaElement celem = Zapi.api("root", snaelem);
		String status = celem.attr_get("status");
		if(status.equals("failed"))
		{
			int errno = celem.results_get_errno();
			if (errno != EVOLUMENOTONLINE) //ignore if volume is offline, as we already know that
				ONTAP.syslog(6, "Failure getting the language code on volume '" + getName() + "': " + errno + ": " + celem.results_reason());
			return QSTAT_UNAVAILABLE;
		}
		String langDesc = celem.child_string(LANGUAGE_TAG);
		int blank = langDesc.indexOf(" ");
		if(blank == -1)
			return LANG_UNDEFINED;
		return langDesc.substring(0, blank);
	}

	/**
	 * Throws an IOException carrying the reply's reason on failure; the cached _languageCode keeps
	 * its old value until the next forced refresh.
	 */
	public void setLanguageCodeOption(String lang) throws IOException
	{
		Result result = new Result(0);

		NaElement snaelem = new NaElement("filer", SET_LANGUAGE_API);
		snaelem.child_add_string("volume", getName());
		snaelem.child_add_string(LANGUAGE_CODE_TAG, lang);
		NaElement celem = Zapi.api("root", snaelem);
		String status = celem.attr_get("status");
		if(status.equals("failed"))
		{
			String error = "Failure setting the language code on volume '" + getName() + "': ";
			error += celem.results_reason();
			throw new IOException(error);
		} 
	}

	/**
	 * Same request-and-throw pattern as setLanguageCodeOption; the locally cached file counts are
	 * only updated by the next refresh.
	 */
	public void setMaxFilesOption(String maxfiles) throws IOException
	{
		Result result = new Result(0);
		NaElement snaelem = new NaElement("filer", SET_TOTAL_FILES_API);
		snaelem.child_add_string("volume", getName());
		snaelem.child_add_string(REQ_TOTAL_FILES_TAG, maxfiles);
		NaElement celem = Zapi.api("root", snaelem); 
		String status = celem.attr_get("status");
		if(status.equals("failed"))
		{
			String error = "Failure setting maximum number of files on volume '" + getName() + "': ";
			error += celem.results_reason();
			throw new IOException(error);
		}
	}

	//
	// The nosnapdir option really has an opposite meaning to hasSnapshotDir().
	//
	public boolean   hasSnapshotDir() throws IOException	{ return "off".equals(_volOptions.getOption(OPT_NO_SNAPDIR));		}
	/**
	 * Stores the inverse of the argument in nosnapdir and reports failure through the returned
	 * Result rather than by throwing.
	 */
	public Result setSnapshotDirOption(boolean snapdir)
	{
		Result result = new Result(0);
		try
		{
			_volOptions.setOption(OPT_NO_SNAPDIR, !snapdir);
		}
		catch(IOException ioe)
		{
			result.setFailed();
			result.append("Error setting no snapshot directory: " + ioe.toString());
		}
		return result;
	}

	/**
	 * True only when the option reads exactly "off"; an absent option or any other value gives
	 * false.
	 */
	public boolean hasScheduledSnapshots() throws IOException	{ return "off".equals(_volOptions.getOption(OPT_NO_SNAP));	}
	//
	// The nosnap option really has an opposite meaning to hasScheduledSnapshots().
	//
	public Result setScheduledSnapshotsOption(boolean scheduled)
	{
		Result result = new Result(0);
		try
		{
			_volOptions.setOption(OPT_NO_SNAP, !scheduled);
		}
		catch(IOException ioe)
		{
			result.setFailed();
			result.append("Error setting scheduled snapshots: " + ioe.toString());
		}
		return result;
	}

	// ------------------------------------------------------------------------------------
	// Get and set various values (locally)
	// ------------------------------------------------------------------------------------
	public void setChecksum(String checksum)			{ return;	}
	public void setNumberOfDisks(String disks) 			{ return;	}
	public void setNoUpdateAccessTime(String disks) 	{_noUpdateAccessTime = disks;	}

	/**
	 * Probes vol1, vol2 and so on and returns the first name not in the cache; e.g. with vol1 and
	 * vol2 present it returns vol3. Each probe does a non-forced refresh, so after the first load
	 * only the cache is checked.
	 */
	public static String getUniqueVolumeName()
	{
		int i = 1;
		while(true)
		{
			String name = "vol" + i;
			try
			{
				// If the volume list cannot be fetched, the current candidate is returned without
				// being checked.
				if(getVolumeByName(name) == null)
					return name;
			}
			catch(IOException ioe)
			{
				//
				// The volume list is unavailable, so offer this name
				//
				return name;
			}
			i++;
		}
	}
	public static String getUniqueName()	{ return getUniqueVolumeName();	}

	private void setQuotaStatus(String qs)
	{
		_quotaStatus = qs;
	}
	/**
	 * A missing element becomes an empty string, so the equals checks in quotaOn, quotaOff and
	 * quotaResize compare against "" rather than null.
	 */
	private void setQuotaStatus(NaElement qsns)
	{
		if(qsns != null)
			setQuotaStatus(qsns.contents_get());
		else
			_quotaStatus = "";
	}
	public String getQuotaStatus() 						{ return _quotaStatus; }

	private void setQuotaSubstatus(String qs)
	{
		_quotaSubstatus = qs;
	}
	private void setQuotaSubstatus(NaElement qsns)
	{
		if(qsns != null)
			setQuotaSubstatus(qsns.contents_get());
		else
			_quotaSubstatus = "";
	}
	public String getQuotaSubstatus()					{ return _quotaSubstatus;	}

	private void setQuotaLastError(NaElement qlens)
	{
		if(qlens != null)
			_quotaLastError = qlens.contents_get();
		else
			_quotaLastError = "";
	}
	public String getQuotaLastError()					{ return _quotaLastError;	}

	private void setQuotaPercentDone(NaElement pdns)
	{
		if(pdns != null)
			_quotaPercentDone = pdns.contents_get();
		else
			_quotaPercentDone = "";
	}
	public String getQuotaPercentDone()					{ return _quotaPercentDone;	}

	/**
	 * Scans the cached set without refreshing, so _volumes must already be loaded; any volume with
	 * a non-blank last quota error gives true.
	 */
	public static boolean hasQuotaErrors()
	{
		Iterator is = _volumes.iterator();
		while(is.hasNext())
		{
			Volume vol = (Volume)is.next();
			if(!Utilities.isNullOrBlank(vol.getQuotaLastError()))
				return true;
		}
		return false;
	}

	/**
	 * Returns Result(1) without sending anything when the cached status is exactly "on"; any other
	 * status, such as "unavailable", lets the request go out.
	 */
	public Result quotaOn()
	{
		if(_quotaStatus.equals("on"))
		{
			String msg = "quota on: Volume '" + getName() + "' ";
			msg += "quotas are already on.\n";
			return new Result(1, msg);
		}
		return doSimpleApi(QUOTA_ON_API);
	}

	public Result quotaOff()
	{
		if(_quotaStatus.equals("off"))
		{
			String msg = "quota off: Volume '" + getName() + "' ";
			msg += "quotas are already off.\n";
			return new Result(1, msg);
		}
		return doSimpleApi(QUOTA_OFF_API);
	}

	/**
	 * Refused only when the cached status is exactly "off"; resize is sent for any other status.
	 */
	public Result quotaResize()
	{
		if(_quotaStatus.equals("off"))
		{
			String msg = "quota resize: Volume '" + getName() + "' ";
			msg += "quotas are off and must be on to resize.\n";
			return new Result(1, msg);
		}
		return doSimpleApi(QUOTA_RESIZE_API);
	}

	// ------------------------------------------------------------------------------------
	// Get volumes etc.
	// ------------------------------------------------------------------------------------
	public static int getVolumeCount()	throws IOException	{ refresh(true); return getVolumes().size(); }

	//
	// Sorted
	//
	public static TreeSet getVolumes() throws IOException 
	{
		// Returns the cached set itself, not a copy, so callers share it and a later forced
		// refresh replaces it rather than changing it.
		refresh(); return _volumes; 
	}

	public static Volume getRootVolume() throws IOException
	{
		// The root name is read before the lookup refreshes, so it reflects the root option seen
		// at the last refresh.
		Volume vol = getVolumeByName(getRootVolumeName());
		return vol;
	}

	public static String getRootVolumeName() {return _rootVolName; }

	public boolean isRoot()									{ return _isRoot;							}
	private void setRoot(StorageOptions sc)					{
		// Boolean(String) is true only for "true" in any case, so an option value such as "on"
		// marks the volume as not root.
		_isRoot = new Boolean(sc.getOption(OPT_ROOT));
		if (_isRoot)
			_rootVolName = new String(getName());
	}
	//
	// Name handling
	//
	static boolean isValidNameChar(char c, boolean first)
	{
		// Underscores and ASCII letters are allowed anywhere, digits only after the first
		// character; e.g. "_1a" passes and "1a" fails.
		if(c == '_') return true;
		if ((c >= 'a') && (c <= 'z')) return true;
		if ((c >= 'A') && (c <= 'Z')) return true;
		if(first) return false;
		if ((c >= '0') && (c <= '9')) return true;
		return false;
	}

	/**
	 * Returns true when the lookup throws, treating a name as taken whenever the volume list
	 * cannot be read.
	 */
	public static boolean exists(String name)
	{
		try
		{
			Volume vol = getVolumeByName(name);
			if(vol == null)
					return false;
			return true;
		}
		catch(IOException ioe)
		{
		}

		//
		// Didn't get the info, so drive on
		//
		return true;
	}

	public static void checkName(String name) throws IllegalArgumentException
	{
		String errMsg = "Must contain only letters, numbers, and underscores.  "
			+ "The first character must be a letter or an underscore, and the total "
			+ "number of characters cannot exceed " + MAX_VOLNAME_LENGTH;
		// Null, empty and over-long names are rejected before the character scan; e.g. "vol_1"
		// passes and "1vol" fails at index 0.
		if((name == null) ||(name.length() == 0)||(name.length() > MAX_VOLNAME_LENGTH))
			throw new IllegalArgumentException(errMsg);

		for(int i = 0; i < name.length(); i++)
		{
			if(!isValidNameChar(name.charAt(i), i == 0))
				throw new IllegalArgumentException(errMsg);
		}
	}

	public static Volume getVolumeByName(String aName) throws IOException
	{
		refresh();
		// Null when no volume of that name was in the last refresh.
		Volume aVolume = (Volume)_nameToVolume.get(aName);
		return aVolume;
	}

	public static StorageContainer getByName(String aName) throws IOException
	{
		return getVolumeByName(aName);
	}

	//
	// Sorted via TreeSet
	//
	public static TreeSet getVolumeNames() throws IOException
	{
		refresh();
		// Copies the key set into a new TreeSet, giving the names in natural string order,
		// independent of later cache swaps.
		TreeSet treeset = new TreeSet(_nameToVolume.keySet());
		return treeset;
	}

	public TreeSet getQTrees(String vol)	{ return QTree.getQTrees(vol);}
	public TreeSet getQTrees()				{ return QTree.getQTrees(getName());}

	/**
	 * Null when the description is not among the registry entries.
	 */
	public static String getLanguageCode(String lang)
	{
		hashLanguages();
		return (String)_langDescToCode.get(lang);
	}

	/**
	 * Empty string when the registry has no entry for the code, "???" when the registry read
	 * throws.
	 */
	public static String getLanguageDescription(String code)
	{
		try
		{
			String str = Registry.get(REG_LANG_PREFIX + "." + code);
			if(str == null)
				return "";
			return str;
		}
		catch (IOException ie)
		{
			return "???";
		}
	}

	private static void hashLanguages()
	{
		// Loads once; an IOException during the walk is swallowed, leaving whatever was collected,
		// and no later call retries because _langDescToCode is already set.
		if(_langDescToCode != null)
			return;

		_langDescToCode = new Hashtable();
		_langDesc = new TreeSet();

		int prelen =  REG_LANG_PREFIX.length();
		try
		{
			String h = Registry.walkinit(REG_LANG_PREFIX);
			String key;
			while((key = Registry.walknext(h)) != null)
			{
				// Keys have the form prefix + "." + code, so cutting prefix length plus one
				// removes the dot, e.g. "etc.lang.description.en" gives "en".
				String code = key.substring(prelen+1, key.length());
				// Each key causes a second registry read; if two codes share a description, the
				// later code wins in the map and the set holds the description once.
				String desc = getLanguageDescription(code);
				//
				// In this case, code contains the language code
				// And, desc contains the language description
				//
				_langDescToCode.put(desc, code);
				_langDesc.add(desc);
			}
		} catch(IOException e) {}
	}

	public static TreeSet getAllLanguageDescriptions()
	{
		hashLanguages();
		return _langDesc;
	}

	private static void getQuotaStatusInfo(Volume vol) throws IOException
	{
		// Offline volumes get "unavailable" and "volume offline" with no request sent; last error
		// and percent done become empty strings.
		if(!vol.isOnline())
		{
			vol.setQuotaStatus(QSTAT_UNAVAILABLE);
			vol.setQuotaSubstatus("volume offline");
			vol.setQuotaLastError(null);
			vol.setQuotaPercentDone(null);
			return;
		}
		NaElement snaelem = new NaElement("filer", QUOTA_STATUS_API);
		snaelem.child_add_string("volume", vol.getName());
		NaElement celem = Zapi.api("root", snaelem);
		String status = celem.attr_get("status");
		if(status.equals("failed"))
		{
			int errno = celem.results_get_errno();
			// Only this error number is tolerated; any other failure throws, which aborts the
			// whole refresh.
			if(errno == 13040)
			{
				//
				// The volume is probably owned by a vfiler. The API returns an error
				// if you try to get quota status information for such a volume.
				//
				vol.setQuotaStatus(QSTAT_UNAVAILABLE);
				vol.setQuotaSubstatus("owned by a vfiler");
				vol.setQuotaLastError(null);
				vol.setQuotaPercentDone(null);
			}
			else
			{
				String error = "Error obtaining quota status for volume ";
				error += vol.getName();
				error += ": ";
				error += celem.results_reason();
				throw new IOException(error);
			}
		}
		else
		{
			// Missing children are stored as empty strings by the element setters.
			vol.setQuotaStatus(celem.child(QUOTA_STATUS));
			vol.setQuotaSubstatus(celem.child(QUOTA_SUBSTATUS));
			vol.setQuotaLastError(celem.child(QUOTA_REASON));
			vol.setQuotaPercentDone(celem.child(QUOTA_PERCENT_COMPLETE));
		}
	}

	/**
	 * Synchronized on the class, it builds fresh collections and swaps them in only after every
	 * volume succeeds, so a failure partway leaves the previous caches in place. Each volume also
	 * costs separate size, language and quota requests on top of the list query.
	 */
	public static synchronized void refresh(boolean force) throws IOException
	{
		if(force || (_volumes == null))
		{
			Hashtable temp = new Hashtable();
			// Ordered by name through compare; if two entries share a name, the set keeps the
			// first while the map keeps the last.
			TreeSet t = new TreeSet(new TradVolume());

			NaElement snaelem = new NaElement("filer", "volume-list-info");
			snaelem.child_add_string("verbose", "true");
			NaElement celem = Zapi.api("root", snaelem);
			String status = celem.attr_get("status");
			// Failing here happens before the aggregate refresh, so nothing is touched.
			if(status.equals("failed"))
				throw new IOException("zapi query failed");
			//
			// Ensure the aggregate info is up to date before using it in the volume info.
			//
			Aggregate.refresh(true);
			// Aggregates are refreshed first because setAggrContainer below resolves each volume's
			// aggregate by name.
			Enumeration volelems = celem.child("volumes").children().elements();
			while(volelems.hasMoreElements())
			{
				NaElement e = (NaElement)volelems.nextElement();
				String type = e.child_string("type");
				//
				// Instantiate based on type
				//
				Volume vol = null;
				// Only "flex" and "trad" are accepted; any other type, or a missing one, aborts
				// the refresh with an IOException.
				if ("flex".equals(type))
				{
					vol = new FlexVolume();
				}
				else if ("trad".equals(type))
				{
					vol = new TradVolume();
				}
				else
				{
					//
					// Any other type is an error
					//
					throw new IOException("Unknown volume type");
				}
				vol.setType(type);
				vol.setName(e.child("name"));
				vol.setState(e.child("state"));
				//
				// Setup Parent Aggregate
				//
				vol.setAggrContainer(e);
				//
				// Continue setting up individual info
				//
				vol.setTotalCapacity(e.child("size-total"));
				vol.setUsedPercent(e.child("percentage-used"));
				vol.setUsedCapacity(e.child("size-used"));
				vol.setAvailCapacity(e.child("size-available"));
				vol.setNumberOfFiles(e.child("files-used"));
				vol.setMaxFiles(e.child("files-total"));
				vol.setUuid(e.child("uuid"));
				vol.setSpaceGuarantee(e.child("space-reserve"));

				//
				// Check for clone parent
				//
				NaElement clone_parent = e.child(CLONE_PARENT);
				if (clone_parent != null) 
				{
					vol.setClone(true);
				} else {
					vol.setClone(false);
				}

				//
				// Fetch and store the volume size
				//
				vol.setSize(vol.fetchSize());
				
				//
				// Setup volume options
				//
				vol._volOptions = new StorageOptions(vol.getName(), "volume");
				
				//
				// Insert language code into the volume object
				//
				vol.setLanguageCode(vol.getLanguageCodeOption());

				//
				// mark if this volume is root
				//
				vol.setRoot(vol._volOptions);

				//
				// Get quota status and errors (if any)
				//
				getQuotaStatusInfo(vol);

				temp.put(vol.getName(), vol);
				t.add(vol);
			}
			// Both caches are published only here, after the loop has finished without error.
			_volumes = t;
			_nameToVolume = temp;
			//
			// Capture 'non-volume specific info' of the filer...
			//
			getFilerInfo();
		}
	}
	//
	// Same refresh as above, but do NOT force
	//
	public static void refresh() throws IOException { refresh(false); }

	/**
	 * Even on failure the default-raidtype child is read from the reply, so _defaultRaidType takes
	 * whatever the failed reply holds.
	 */
	public static Result getFilerInfo()
	{
		Result result = new Result(0);

		NaElement snaelem = new NaElement("filer", VOL_FILER_INFO_API);
		NaElement celem = Zapi.api("root", snaelem);
		String status = celem.attr_get("status");
		if(status.equals("failed"))
		{
			result.setFailed();
			result.append("Failure obtaning filer information: ");
			result.append(celem.results_reason());
		}
		_defaultRaidType = celem.child_string("default-raidtype");
		return result;
	}

	//
	// Return true if default raid protection is raid DP, false otherwise
	//
	public static boolean isDefaultDoubleParity()
	{
		// False until getFilerInfo has run and set a value equal to "raid_dp".
		return "raid_dp".equals(_defaultRaidType);
	}

	//
	// Implement the comparator interfaces such that Volumes can be sorted.
	//
	// returns a negative integer, zero or a positive integer as this object 
	// is less than, equal to or greater than the specified object.
	//
	public int compare ( Object obj1, Object obj2 )
	{
		// Both arguments are cast to Volume, so any other type throws ClassCastException.
		Volume archive1 = ( Volume ) obj1;
		Volume archive2 = ( Volume ) obj2;

		String str1 = archive1.getName();
		String str2 = archive2.getName();
		// String.compareTo is case-sensitive, so uppercase names sort before lowercase ones, e.g.
		// "Vol" before "vol".
		return str1.compareTo( str2 );
	}

	/**
	 * Returns false for an unknown name, through the caught NullPointerException, and when the
	 * volume list cannot be fetched.
	 */
	public static boolean isACloneByName(String volname) 
	{
		Volume vol;
		try 
		{
			vol = Volume.getVolumeByName(volname);
			return vol.isClone();
		} catch (IOException ioe) {
			return false;
		} catch (NullPointerException npe) {
			return false;
		}
	}
}
