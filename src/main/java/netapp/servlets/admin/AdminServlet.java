package netapp.servlets.admin;

import netapp.servlets.util.NetAppServlet;

/**
 * The base of the admin servlets that answer with API pairs or an MML page
 * (Upload, UploadUnpack); NetAppServlet has the output methods.
 */
public abstract class AdminServlet extends NetAppServlet {
    /** The result pages are the filer's MML templates, /etc/http/templates/<language>. */
    public String getTemplatePath(String key) {
        return "/etc/http/templates/" + key;
    }
}
