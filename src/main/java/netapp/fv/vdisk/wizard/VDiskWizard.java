package netapp.fv.vdisk.wizard;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.servlets.html.StyleTag;

/**
 * Wizard servlet for vdisk operations.
**/
public class VDiskWizard extends WizardServlet {

// the default page for the wizard
public WizardPage getDefaultPage() {
    // Each call returns a new IntroPage instance.
    return new IntroPage();
}

//------------------------------------------------------------
// Style functions
//------------------------------------------------------------

// give radio inputs the wizard's background color
public StyleTag getStyle(HttpServletRequest req,
    HttpServletResponse resp) {
    StyleTag st = super.getStyle(req,resp);
    // The radio rule is added after the parent's style rules, so radio inputs take the wizard's
    // background color instead of the default.
    st.addNL();
    st.add("    INPUT.radio {\n");
    st.add("        background-color: "+getBGColor()+";\n");
    st.add("    }\n");
    return st;
}

// constructor
public VDiskWizard() {
    super();
    setHeight(400);
}

}
