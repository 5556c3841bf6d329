/*
 * Shared base of the modify wizard pages: it resolves which storage container is being edited and
 * loads its current settings into fields for subclasses to render and commit. getInfo must run
 * before a page reads any of those fields. Each value is taken from the wizard session when set
 * there, and otherwise from the container, so edits carry across steps. The "tag" session value
 * decides whether the volume-only settings are loaded.
 */
package netapp.fv.volumes.modify;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.fv.volumes.Aggregate;
import netapp.fv.volumes.StorageContainer;
import netapp.fv.volumes.Volume;

public abstract class BasePage extends WizardPage {

    /**
     * Built from the capitalised tag the wizard servlet stored; e.g. capTag "X" gives "Modify X
     * Wizard".
     */
    public String getHeader(WizardServlet wizardservlet, HttpServletRequest httpservletrequest)
    {
        String s = wizardservlet.getSessionParam("capTag");
        return (new StringBuffer()).append("Modify ").append(s).append(" Wizard").toString();
    }

    /**
     * Any tag other than "volume" falls through to the aggregate root name.
     */
    String getRootName()
    {
        if("volume".equals(_tag))
            return Volume.getRootVolumeName();
        else
            return Aggregate.getRootAggregateName();
    }

    StorageContainer getStorContByName(String s)
        throws IOException
    {
        return StorageContainer.getStorContByName(_tag, s);
    }

    /**
     * Throws IOException when no container matches the resolved name, so callers can show the
     * error instead of the form.
     */
    void getInfo(WizardServlet wizardservlet, HttpServletRequest httpservletrequest)
        throws IOException
    {
        _tag = wizardservlet.getSessionParam("tag");
        _capTag = wizardservlet.getSessionParam("capTag");
        Volume.refresh(true);
        String s = wizardservlet.getSessionParam("storageContainer");
        // The name falls back in order: session, then the request's storageContainer parameter,
        // then the root container for this tag, so a visit with no name edits the root container.
        if(isNullOrBlank(s))
            s = httpservletrequest.getParameter("storageContainer");
        if(isNullOrBlank(s))
            s = StorageContainer.getRootStorContName(_tag);
        _storCont = getStorContByName(s);
        // Stops here because every step below dereferences _storCont.
        if(_storCont == null)
            throw new IOException((new StringBuffer()).append("no such storCont: ").append(s).toString());
        String s1 = _storCont.getContainerType();
        // RAID group size is loaded for every container type except "flexible"; for flexible
        // containers _raidGroupSize is left untouched.
        if(!s1.equals("flexible"))
        {
            _raidGroupSize = wizardservlet.getSessionParam("raidSize");
            if(isNullOrBlank(_raidGroupSize))
                _raidGroupSize = _storCont.getRaidSize();
        }
        _maxFiles = wizardservlet.getSessionParam("maxFiles");
        // Values from the session are trimmed; values read from the container are used as
        // returned.
        if(isNullOrBlank(_maxFiles))
            _maxFiles = _storCont.getMaxFiles();
        else
            _maxFiles = _maxFiles.trim();
        // Directory size is skipped for the "aggregate" container type.
        if(!s1.equals("aggregate"))
        {
            _maxDirSize = wizardservlet.getSessionParam("maxDirSize");
            if(isNullOrBlank(_maxDirSize))
                _maxDirSize = _storCont.getMaxDirSize();
            else
                _maxDirSize = _maxDirSize.trim();
        }
        // Aggregates stop here; for any other tag the container is cast to Volume to load the
        // volume-only settings.
        if("aggregate".equals(_tag))
            return;
        Volume volume = (Volume)_storCont;
        _language = wizardservlet.getSessionParam("language");
        if(isNullOrBlank(_language))
            _language = volume.getLanguageCode();
        _newDirsUnicode = wizardservlet.getSessionParam("newDirsUnicode");
        if(isNullOrBlank(_newDirsUnicode))
            _newDirsUnicode = volume.getNewDirsUnicode();
        _convertDirsUnicode = wizardservlet.getSessionParam("convertDirsUnicode");
        if(isNullOrBlank(_convertDirsUnicode))
            _convertDirsUnicode = volume.getConvertDirsUnicode();
        _minReadAhead = wizardservlet.getSessionParam("minra");
        if(isNullOrBlank(_minReadAhead))
            _minReadAhead = volume.getMinReadAhead();
        _updateAccessTime = wizardservlet.getSessionParam("atime");
        if(isNullOrBlank(_updateAccessTime))
            _updateAccessTime = volume.getUpdateAccessTime();
    }

    /**
     * The PARAM_ values double as session keys and as the form field names the pages render and
     * copy.
     */
    static final String PARAM_STOR_CONT = "storageContainer";
    static final String PARAM_TAG = "tag";
    static final String PARAM_VOL_TAG = "volume";
    static final String PARAM_AGGR_TAG = "aggregate";
    static final String PARAM_CAP_TAG = "capTag";
    static final String VOLUME_TAG = "volume";
    static final String AGGREGATE_TAG = "aggregate";
    static final String FLEX_CONTAINER_TYPE = "flexible";
    static final String TRAD_CONTAINER_TYPE = "traditional";
    static final String AGGR_CONTAINER_TYPE = "aggregate";
    public static final String PARAM_RAID_GROUP_SIZE = "raidSize";
    public static final String PARAM_MAX_FILES = "maxFiles";
    public static final String PARAM_MAX_DIR_SIZE = "maxDirSize";
    public static final String PARAM_NEW_DIRS_UNICODE = "newDirsUnicode";
    public static final String PARAM_CONVERT_DIRS_UNICODE = "convertDirsUnicode";
    public static final String PARAM_MIN_READ_AHEAD = "minra";
    public static final String PARAM_ACCESS_TIME = "atime";
    public static final String PARAM_LANGUAGE = "language";
    static final String LABEL_RAID_GROUP_SIZE = "RAID Group Size:";
    static final String LABEL_MAX_FILES = "Maximum Files:";
    static final String LABEL_MAX_DIR_SIZE = "Maximum Directory Size:";
    static final String LABEL_LANGUAGE = "Language:";
    static final String LABEL_NEW_DIRS_UNICODE = "Create New Directories in Unicode:";
    static final String LABEL_CONVERT_DIRS_UNICODE = "Convert Directories to Unicode:";
    static final String LABEL_MIN_READ_AHEAD = "Minimal Read Ahead:";
    static final String LABEL_ACCESS_TIME = "Update Access Time:";
    /**
     * Loaded by getInfo; the volume-only fields stay unset when the tag is "aggregate".
     */
    StorageContainer _storCont;
    String _raidGroupSize;
    String _maxFiles;
    String _maxDirSize;
    String _newDirsUnicode;
    String _language;
    String _convertDirsUnicode;
    String _minReadAhead;
    String _updateAccessTime;
    String _tag;
    String _capTag;
}
