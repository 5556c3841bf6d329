/*
 * Servlet for the vfiler wizard: it starts at SelectTasksPage, sets the wizard height to 400, and
 * adds a radio-button style rule and a popup-window function to the inherited style and script.
 */
package netapp.fv.vfiler.wizard;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.servlets.html.ScriptTag;
import netapp.servlets.html.StyleTag;

public class VfilerWizard extends WizardServlet {

    public static final String OPERATION = "operation";
    public static final String MODIFY = "modify";
    public static final String VFILER_NAME = "name";

    public VfilerWizard() {
        super();
        setHeight(400);
    }

    //
    // Return the default wizard page.
    //

    public WizardPage getDefaultPage() {
        return new SelectTasksPage();
    }

    //
    // Return the cancel wizard page.
    //

    public WizardPage getCancelPage() {
        return null;
    }

    //
    // Add the INPUT.radio style rule, using the wizard's background color.
    //

    public StyleTag getStyle(HttpServletRequest request, HttpServletResponse response) {
        StyleTag style = super.getStyle(request, response);
        // The radio buttons' background is set to the wizard's own background color.
        String bgColor = getBGColor();

        style.addNL();
        style.add(
            "    INPUT.radio {\n" +
            "        background-color: " + bgColor + ";\n" +
            "    }\n"
        );

        return style;
    }

    //
    // Define javascript popupwin() function.
    //

    public ScriptTag getScript(HttpServletRequest request, HttpServletResponse response) {
        ScriptTag script = super.getScript(request, response);
        script.addNL();

        // popupwin names each window "new" plus the hours, minutes and seconds without padding,
        // e.g. 9:05:07 gives "new957"; it then sets mainWin on the new window to the opener and
        // focuses it.
        String jsfunc =
"function popupwin(str, params) {\n" +
"var d = new Date();\n" +
"var nm = \"new\"+d.getHours()+d.getMinutes()+d.getSeconds();\n" +
"var w = window.open(str, nm, params);\n" +
"w.mainWin = this;\n" +
"w.focus();\n" +
"}\n";

        script.add(jsfunc);
        return script;
    }
}
