package netapp.fv.vfiler.wizard;

import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.servlets.FilerViewServlet;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.servlets.admin.BasicServlet;
import netapp.servlets.html.ImageTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.util.ONTAP;

/**
 * Vfiler wizard page for choosing the tasks to perform.
 */

public class SelectTasksPage extends BasePage
{
    /**
     * A single tag object is shared by every completed-task row. Its size, border and alt text are
     * set once in the static block.
     */
    private static final ImageTag CHECK_IMG =
        new ImageTag("/na_admin/images/check16x16white.gif");
    static {
        CHECK_IMG.setSize("16", "16");
        CHECK_IMG.setBorder("0");
        CHECK_IMG.setAlt("Completed Task");
    }

    /**
     * Both are set by getInfo on each render; getQueryRow reads them for the task descriptions.
     */
    private boolean _isModifyOp;
    private String _vfName;

    /**
     * Utility method that tries to create an instance of the class named
     * className.
     * 
     * @param className the name of the class that will be instantiated
     * 
     * @return a WizardPage that will start the corresponding task. If there are
     *         any errors, the method returns null.
     */
    private WizardPage getTaskStartingPage(String className)
    {
        WizardPage nextPage = null;
        try {
            // Task names are fully qualified class names of each task's first page, which needs an
            // accessible no-argument constructor. Any failure below is logged and leaves nextPage
            // null, and handleNext returns that null to its caller.
            Class taskClass = Class.forName(className);
            // Throws ClassCastException if the class is not a WizardPage.
            nextPage = (WizardPage) taskClass.newInstance();
        } catch (ClassNotFoundException cnfe) {
            ONTAP.syslog(3, getTitle() + ": " + "Couldn't find wizard page "
                            + "class '" + className + "': " + cnfe.getMessage());
        } catch (InstantiationException ie) {
            ONTAP.syslog(3, getTitle() + ": " + "Couldn't create instance of "
                            + "wizard page class '" + className + "': "
                            + ie.getMessage());
        } catch (IllegalAccessException iae) {
            ONTAP.syslog(3, getTitle() + ": " + "Denied access to wizard "
                            + "page class '" + className + "': "
                            + iae.getMessage());
        } catch (SecurityException se) {
            ONTAP.syslog(3, getTitle() + ": " + "Not allowed to create "
                            + "instance of wizard page " + "class '" + className
                            + "': " + se.getMessage());
        } catch (ExceptionInInitializerError eiie) {
            ONTAP.syslog(3, getTitle() + ": " + "Error occurred while "
                            + "creating instance " + "of wizard page class '"
                            + className + "': " + eiie.getMessage());
        } catch (ClassCastException cce) {
            ONTAP.syslog(3, getTitle() + ": " + "Wizard page class '"
                            + className + "' is not a " + "WizardPage: "
                            + cce.getMessage());
        }

        return nextPage;
    }

    /**
     * @param servlet
     * @param request
     * @return the next page or null if one can't be created for some reason
     */
    public WizardPage handleNext(WizardServlet servlet,
                                 HttpServletRequest request)
    {
        WizardPage nextPage = null;
        clearErrorList();

        // Pull out the list of selected tasks
        String[] tasks_param = request.getParameterValues("tasks");

        // Read before the check below, which depends on it.
        _isModifyOp = isModifyOp(servlet, request);

        if (tasks_param != null) {
            // The checked boxes replace the stored task list. A completed task that is no longer
            // selectable stays in the list through its hidden input from getTaskRow.
            setTaskList(servlet, tasks_param);
            List taskList = getTaskList(servlet);
            // Outside modify mode every run must include the storage task, because the other tasks
            // configure the vfiler it creates.
            if (!_isModifyOp && !taskList.contains("netapp.fv.vfiler." + "wizard.VfilerStoragePage")) {
                addError("You must create a vfiler if you are going to "
                         + "configure it or if you are going to "
                         + "configure CIFS for it.");
                return this;
            }

            String currentTask = getCurrentTask(servlet);
            // A null next task means every selected task has run.
            String nextTask = getNextTask(taskList, currentTask);
            // No next task indicates that we are done with the wizard
            if (nextTask != null) {
                setCurrentTask(servlet, nextTask);
                nextPage = getTaskStartingPage(nextTask);
            } else
                nextPage = new AllTasksDonePage();
        } else {
            // Checking nothing sends no "tasks" parameter. The stored list is replaced by "" and
            // the page redisplays with an error.
            servlet.setSessionParam("tasks", "");
            addError("You must select at least one task from the list shown.");
            nextPage = this;
        }
        return nextPage;
    }

    /**
     * Creates a table column for placing the check image or the text
     * description of a task in a column for selection, etc.
     * 
     * @return the table column tag
     */
    private TableColumnTag getNewTaskRowCheckCol()
    {
        TableColumnTag col = new TableColumnTag();
        col.setAlign("center");
        col.setVAlign("top");

        return col;
    }

    /**
     * Creates a table column for the text description of a task, aligned
     * properly to be close to any check boxes, etc. that might be present in a
     * table indicating completed or selectable tasks.
     * 
     * @return the table column tag
     */
    private TableColumnTag getNewTaskRowDescCol()
    {
        TableColumnTag col = new TableColumnTag();
        col.setAlign("left");
        col.setVAlign("top");

        return col;
    }

    /**
     * Utility method for graying out the text description for tasks that are
     * neither completed, nor selectable.
     * 
     * @param desc the description to gray out
     * 
     * @return a font tag wrapped around desc with it's color set to gray
     */
    private Tag getGrayedOutTaskDesc(String desc)
    {
        Tag font = new Tag("font");
        font.setAttribute("color", "#888888");
        font.add(desc);
        return font;
    }

    /**
     * Utility for getting a complete row of this tasks table. The row consists
     * of two columns, the first contains either a checkbox (checked if the
     * task is completed) or an image of a check indicating a completed task,
     * and the second contains the task description. A task that is neither
     * selectable nor completed is "grayed out".
     * 
     * @param taskValue the value to be associated with this task if submitted
     * @param taskDesc the description to be shown to identify the task
     * @param selectable true if this task can be selected
     * @param completed true if this task has already been performed
     */
    private TableRowTag getTaskRow(String taskValue, String taskDesc,
                                   boolean selectable, boolean completed)
    {
        TableRowTag row = new TableRowTag();
        Tag checkCol = getNewTaskRowCheckCol();
        Tag descCol = getNewTaskRowDescCol();

        // There are three cases. A selectable task gets a checkbox, checked when the task is
        // already in the list. An unselectable task that is in the list gets a hidden input and
        // the check image. Any other task is grayed out with no input, so it cannot be submitted.
        if (selectable) {
            descCol.add(taskDesc);
            // Checkbox
            Tag box = new InputTag("checkbox", "tasks", taskValue);
            if (completed)
                box.setAttribute("checked");
            box.setClass("radio");
            checkCol.add(box);
        } else if (completed) {
            descCol.add(taskDesc);
            // If a task is completed,
            // put a hidden input tag with the class's name
            // in so that the task is still set to executing
            // in the servlet session
            checkCol.add(new InputTag("hidden", "tasks", taskValue));
            checkCol.add(SelectTasksPage.CHECK_IMG);
        } else {
            descCol.add(getGrayedOutTaskDesc(taskDesc));
            checkCol.add("&nbsp;");
        }

        row.add(checkCol);
        row.add(descCol);

        return row;
    }

    /**
     * Generates the list of possible tasks to be performed with check marks
     * beside the tasks that are already completed.
     * 
     * @param servlet the WizardServlet calling this method
     * @return the row
     */
    private TableRowTag getQueryRow(WizardServlet servlet)
    {
        TableRowTag row = new TableRowTag();
        Tag col = new TableColumnTag();
        Tag center = new Tag("center");
        TableTag table = new TableTag();
        table.setBorder("0");
        table.setAttribute("width", "70%");
        TableRowTag tRow = new TableRowTag();
        TableColumnTag tCol = new TableColumnTag();
        tCol.setAttribute("width", "70%");
        Tag br = new Tag("br");
        tCol.add(br);
        tCol.add("Select the Vfiler Wizard tasks that you would like to " + "perform:");
        tCol.add(br);
        tCol.add(br);
        TableTag tasksTable = new TableTag();
        tasksTable.setBorder("0");
        List taskList = getTaskList(servlet);

        String currentTask = getCurrentTask(servlet);
        // A blank current task means no task has started, so every task can still be chosen.
        boolean isFirstTask = WizardPage.isNullOrBlank(currentTask);

        String nextTask = null;
        int curPos = taskList.indexOf(currentTask);
        if (curPos != -1 && curPos + 1 < taskList.size())
            nextTask = (String) taskList.get(curPos + 1);

        String vfilerTaskDesc;
        String configTaskDesc;
        String configCIFSTaskDesc;

        if (!_isModifyOp) {
            vfilerTaskDesc = "Create a new vfiler";
            configTaskDesc = "Configure the new vfiler";
            configCIFSTaskDesc = "Configure CIFS the new vfiler";
        } else {
            // _vfName comes from BasicServlet.sgml in getInfo before it is placed in the page.
            vfilerTaskDesc = "Modify vfiler " + _vfName;
            configTaskDesc = "Configure vfiler " + _vfName;
            configCIFSTaskDesc = "Configure CIFS for vfiler "
                                 + _vfName;
        }
        tasksTable.add(getTaskRow("netapp.fv.vfiler.wizard.VfilerStoragePage",
                                  vfilerTaskDesc, isFirstTask,
                                  taskList.contains("netapp.fv.vfiler.wizard.VfilerStoragePage")));
        // The create or modify task can be chosen only before any task has run. The configure task
        // can be chosen then or right after the storage task.
        boolean selectable = isFirstTask
                             || "netapp.fv.vfiler.wizard.VfilerStoragePage".equals(currentTask);
        tasksTable.add(getTaskRow("netapp.fv.vfiler.wizard.ConfigVfilerPage",
                                  configTaskDesc, selectable,
                                  taskList.contains("netapp.fv.vfiler.wizard.ConfigVfilerPage")));
        selectable |= "netapp.fv.vfiler.wizard.ConfigVfilerPage".equals(currentTask);

        tCol.add(tasksTable);
        tRow.add(tCol);
        table.add(tRow);
        center.add(table);
        col.add(center);
        row.add(col);
        return row;
    }

    /**
     * Gets a row containing a table with the results of executing a task.
     * 
     * @param servlet
     * @return the results row
     */
    public TableRowTag getResultsRow(WizardServlet servlet)
    {
        // Results are cleared as soon as they are read, so each one is shown only once.
        Vector results = getResults(servlet);
        clearResults(servlet);
        TableRowTag row = new TableRowTag();
        Tag col = new TableColumnTag();
        Tag center = new Tag("center");
        TableTag resultsTable = new TableTag();
        resultsTable.setWidth("70%");
        resultsTable.setCellpadding("5");
        TableRowTag resultsRow = new TableRowTag();
        TableColumnTag resultImgCol = new TableColumnTag();
        resultImgCol.setWidth("1%");
        resultImgCol.setVAlign("center");
        resultImgCol.add(FilerViewServlet.getInfoImage());
        resultsRow.add(resultImgCol);
        TableColumnTag resultsCol = new TableColumnTag();
        resultsCol.setWidth("95%");
        for (int j = 0; j < results.size(); j++) {
            String result = (String) results.get(j);
            // Each result goes on its own line.
            resultsCol.add(result + "<br>");
        }
        resultsRow.add(resultsCol);
        resultsTable.add(resultsRow);
        center.add(resultsTable);
        col.add(center);
        row.add(col);

        return row;
    }

    /**
     * @param servlet
     * @param request
     * @return the page title
     */
    public String getHeader(WizardServlet servlet, HttpServletRequest request)
    {
        return "Vfiler Wizard: Choose the Tasks to Perform";
    }

    /**
     * Gets any information from the request or, if necessary, the session,
     * necessary to build this page's contents.
     * 
     * @param servlet
     * @param request
     */
    private void getInfo(WizardServlet servlet, HttpServletRequest request)
    {
        // Reset on every render. Modify mode and the vfiler name are taken only from a request
        // with both a non-blank operation and a non-blank name, and both are then saved in the
        // session for later pages.
        _isModifyOp = false;
        String op = WizardPage.trim(request.getParameter("operation"));
        if (!WizardPage.isNullOrBlank(op)) {
            String name = WizardPage.trim(request.getParameter("name"));
            if (!WizardPage.isNullOrBlank(name)) {
                servlet.setSessionParam("operation", op);
                servlet.setSessionParam("name", name);
                _isModifyOp = isModifyOp(servlet, request);
                _vfName = BasicServlet.sgml(name);
            }
        }

        // On the first visit both tasks are preselected.
        if (servlet.getSessionParamValues("tasks") == null)
            setTaskList(servlet, new String[] {
                        "netapp.fv.vfiler.wizard.VfilerStoragePage",
                        "netapp.fv.vfiler.wizard.ConfigVfilerPage"});
    }

    /**
     * @param servlet
     * @param request
     * @return the page content
     */
    public List getPageContent(WizardServlet servlet,
                               HttpServletRequest request)
    {
        getInfo(servlet, request);
        // ConfigVfilerPage's handleBack leads here, so this page offers no Back of its own.
        servlet.disableBack();

        Vector out = new Vector();
        Tag br = new Tag("br");
        TableTag table = new TableTag();
        table.setWidth("100%");
        table.add(BasePage.getSpacerRow("1"));

        if (hasErrors()) {
            TableRowTag row = new TableRowTag();
            Tag col = new TableColumnTag();
            col.add(getErrorList());
            row.add(col);
            table.add(row);
        }

        if (hasResults(servlet)) {
            table.add(getResultsRow(servlet));
        }

        table.add(getQueryRow(servlet));
        out.add(table);

        return out;
    }

}

// END SelectTasksPage
