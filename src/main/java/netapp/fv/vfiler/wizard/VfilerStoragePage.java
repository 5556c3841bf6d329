/*
 * Runs the vfiler wizard's name-and-storage step. It gathers a vfiler name, a root path and
 * optional additional paths, checks the name and root path, and keeps all three in the session for
 * VfilerNetworkPage. getPageContent calls getInfo before building rows, because the rows read the
 * fields getInfo sets. On modify, the name and root path are shown as fixed text backed by hidden
 * inputs so they are still posted, while the additional paths stay editable. Next goes to
 * VfilerNetworkPage when the checks pass; Back moves the current task back one step and returns to
 * SelectTasksPage.
 */
package netapp.fv.vfiler.wizard;

import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.macro.FormRow;
import netapp.fv.macro.FormTable;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.fv.vfiler.util.StorageResource;
import netapp.fv.vfiler.util.Vfiler;
import netapp.io.waflException;
import netapp.io.waflFile;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.Tag;
import netapp.servlets.html.TextAreaTag;
import netapp.util.ONTAP;

public class VfilerStoragePage extends BasePage {
    
    /**
     * Prefilled root path for a new vfiler; isValidPath rejects it unchanged, so the user must
     * complete it.
     */
    private static final String DEFAULT_PATH = "/vol/";
    private static final String PATH_INPUT_SIZE = "25";

    private String _name;
    private String _rootPath;
    private String _addlPaths;
    private boolean _isModifyOp;

    //
    // Is 'name' a usable vfiler name, i.e. not null or blank?
    //

    private boolean isValidName(String name) {
        boolean isNameOK;

        // Only blankness is checked here; no other rule is applied to the name.
        isNameOK = true;

        if (isNullOrBlank(name)) {
            addError("You must specify a name for the vfiler.");
            isNameOK = false;
        }

        return isNameOK;
    }

    //
    // Is this a valid path?
    //

    private boolean isValidPath(String path) {
        String emsg;
        boolean result;
        waflFile qtree;

        result = true;

        // Null, empty and the bare "/vol/" prefill all give the same error and skip the filesystem
        // check.
        if (path == null || path.length() == 0 || path.equals(DEFAULT_PATH)) {
            addError("You must specify a path to the root directory of a volume or qtree.");
            return false;
        }

        qtree = new waflFile(path);

        try {
            // Both isDirectory and isQtree must hold; if either is false, one error is added.
            if (!qtree.isDirectory() || !qtree.isQtree()) {
                addError("You have specified a path that is not the root directory of a qtree or volume. Please specify another path.");
                result = false;
            }
        }
        catch (waflException e) {
            // The exception message is sent to syslog at priority 7 instead of to the error list,
            // and the path counts as invalid.
            emsg = "Exception caught while determining if path '" + path +
                   "' is a qtree or volume root: " + e.getMessage();
            ONTAP.syslog(7, emsg);
            result = false;
        }

        return result;
    }

    //
    // Handle back. Get the input values so they can be stuffed into the session.
    //

    public WizardPage handleBack(WizardServlet servlet, HttpServletRequest request) {
        String name = trim(request.getParameter("name"));
        String rootPath = trim(request.getParameter("root_path"));
        String addlPaths = trim(request.getParameter("addl_paths"));

        // Kept in the session so the values reappear when the user returns to this step.
        servlet.setSessionParam("name", name);
        servlet.setSessionParam("root_path", rootPath);
        servlet.setSessionParam("addl_paths", addlPaths);

        // Steps the wizard's current task back to the previous one in the task list; when there is
        // no previous task, the current task is set to "".
        List taskList = getTaskList(servlet);
        String currentTask = getCurrentTask(servlet);
        String nextTaskId = getPrevTask(taskList, currentTask);

        if (nextTaskId == null) {
            setCurrentTask(servlet, "");
        }
        else {
            setCurrentTask(servlet, nextTaskId);
        } 

        return new SelectTasksPage();
    }

    //
    // Handle next event. Look for errors.
    //

    public WizardPage handleNext(WizardServlet servlet, HttpServletRequest request) {
        String name, rootPath, addlPaths;

        // Errors from an earlier submit are dropped, so only this attempt's problems are shown.
        clearErrorList();

        name = trim(request.getParameter("name"));
        rootPath = trim(request.getParameter("root_path"));
        addlPaths = trim(request.getParameter("addl_paths"));

        // Stored before validation, so VfilerNetworkPage and a redisplay of this page both see the
        // latest input.
        servlet.setSessionParam("name", name);
        servlet.setSessionParam("root_path", rootPath);
        servlet.setSessionParam("addl_paths", addlPaths);

        // The && short-circuits: a blank name skips the path check, so at most one of these errors
        // is shown per submit.
        if (isValidName(name) && isValidPath(rootPath)) {
            return new VfilerNetworkPage();
        }
        else {
            return this;
        }
    }

    //
    // Return a FormRow which contains a text box from which the user may
    // select a name for the vfiler.
    //

    public FormRow getNameRow(WizardServlet servlet, HttpServletRequest request) {
        FormRow row = new FormRow();
        row.setLabel("Name:");
        row.setDescription("The name of the vfiler.");
        row.setHelpURL("MultiStore/Vfiler_Wizard/Fields/Name.htm");

        // On modify the name cannot change; the hidden input keeps it posted under "name", and the
        // plain text shows it.
        if (_isModifyOp) {
            InputTag field = new InputTag("hidden", "name", _name);
            row.add(field);
            row.add(_name);
        }
        else {
            Tag textBox = new InputTag("text", "name", _name);
            textBox.setAttribute("size", PATH_INPUT_SIZE);
            row.add(textBox);
        }

        return row;
    }

    //
    // Return a FormRow which includes the root qtree of the vfiler.
    //

    public FormRow getRootPathRow(WizardServlet servlet, HttpServletRequest request) {
        FormRow row = new FormRow();
        row.setLabel("Root Path:");
        row.setDescription("Enter the full path where the /etc directory " +
                           "should be created for the vfiler.  This path " +
                           "must be the root directory of a volume or qtree " +
                           "(e.g. <b>/vol/vfiler1</b>, <b>/vol/vfilers/vfiler1</b>).");
        row.setHelpURL("MultiStore/Vfiler_Wizard/Fields/Root_Path.htm");

        // Same hidden-plus-text pattern as the name row, so the root path is posted but cannot be
        // changed on modify.
        if (_isModifyOp) {
            Tag box;
            box = new InputTag("hidden", "root_path", _rootPath);
            box.setAttribute("size", PATH_INPUT_SIZE);
            row.add(box);
            row.add(_rootPath);
        }
        else {
            Tag box;
            box = new InputTag("text", "root_path", _rootPath);
            box.setAttribute("size", PATH_INPUT_SIZE);
            row.add(box);
        }

        return row;
    }

    //
    // Return a FormRow which includes additional paths that will be owned
    // by the vfiler.
    //

    public FormRow getAddlPathsRow(WizardServlet servlet, HttpServletRequest request) {
        FormRow row = new FormRow();
        row.setLabel("Additional Paths:");
        row.setDescription("Enter additional path(s) that will be owned " +
                           "by the vfiler, separated by newlines. These " +
                           "paths must be the root directory of a volume " +
                           "or qtree (e.g. <b>/vol/vfiler1a</b>, " +
                           "<b>/vol/vfilers/vfiler1a</b>).");
        row.setHelpURL("MultiStore/Vfiler_Wizard/Fields/Additional_Paths.htm");

        TextAreaTag box = new TextAreaTag("addl_paths");
        // Newline-separated text; VfilerNetworkPage later reads the session copy through
        // setFromString.
        box.add(_addlPaths);
        box.setRows("6");
        box.setColumns(PATH_INPUT_SIZE);

        row.add(box);
        return row;
    }

    //
    // Get the current/default values for the input fields.
    //

    private void getInfo(WizardServlet servlet, HttpServletRequest request) {
        String addlPaths;
        StorageResource sr;
        Vfiler vf;
        List storageResources;
        // Default root path when no existing vfiler supplies one.
        String rootPath = DEFAULT_PATH;

        _isModifyOp = isModifyOp(servlet, request);

        // The name is resolved first, because it selects which vfiler's storage supplies the
        // defaults below.
        _name = trim(request.getParameter("name"));
        if (isNullOrBlank(_name)) {
            _name = (String) servlet.getSessionParam("name");
            if (isNull(_name)) {
                _name = "";
            }
        }

        String vfilerName = _name;
        addlPaths = "";

        if (!isNullOrBlank(vfilerName)) {
            vf = Vfiler.getVfiler(vfilerName);
            if (vf != null) {
                storageResources = vf.getStorageResources();
                // The first storage resource becomes the root path and the rest become additional
                // paths, e.g. /vol/a, /vol/b, /vol/c give root /vol/a and text "/vol/b\n/vol/c\n".
                if (storageResources.size() > 0) {
                    sr = (StorageResource) storageResources.get(0);
                    rootPath = sr.getPath();

                    for (int x = 1; x < storageResources.size(); x++) {
                        sr = (StorageResource) storageResources.get(x);
                        addlPaths += sr.getPath() + "\n";
                    }
                }
            }
        }

        _rootPath = trim(request.getParameter("root_path"));
        // Same order as the name: request value unless null or blank, then the session value
        // unless isNull holds, then the vfiler's value or the default.
        if (isNullOrBlank(_rootPath)) {
            _rootPath = (String) servlet.getSessionParam("root_path");
            if (isNull(_rootPath)) {
                _rootPath = rootPath;
            }
        }

        _addlPaths = trim(request.getParameter("addl_paths"));
        if (isNullOrBlank(_addlPaths)) {
            _addlPaths = (String) servlet.getSessionParam("addl_paths");
            if (isNull(_addlPaths)) {
                _addlPaths = addlPaths;
            }
        }

    }
    
    //
    // Return the header text.
    //

    public String getHeader(WizardServlet servlet, HttpServletRequest request) {
        return "Vfiler Wizard: Specify Name and Storage";
    }

    //
    // Build the HTML content for the page.
    //

    public List getPageContent(WizardServlet servlet, HttpServletRequest request) {
        TableColumnTag col;
        Tag panel;
        TableRowTag tr;
        FormTable table;
        Vector content = new Vector();

        // Must run first: the row builders read the fields it sets.
        getInfo(servlet, request);

        table = new FormTable();

        // Errors left by a failed handleNext are shown in one full-width row above the form
        // fields.
        if (hasErrors()) {
            tr = new TableRowTag();
            col = new TableColumnTag();
            col.setAttribute("colspan", "2");
            col.add(getErrorList());

            tr.add(col);
            table.add(tr);
        }

        table.add(getNameRow(servlet, request));
        table.add(getRootPathRow(servlet, request));
        table.add(getAddlPathsRow(servlet, request));

        panel = new Tag("center");
        panel.add(table);

        content.add(panel);

        return content;
    }

}
