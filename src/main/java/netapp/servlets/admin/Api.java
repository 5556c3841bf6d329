package netapp.servlets.admin;

import netapp.servlets.util.ApiServlet;
import netapp.servlets.util.Transaction;
import netapp.util.Pairs;

/**
 * The admin object API, /servlets/netapp.servlets.admin.Api (/api):
 * obj=O&action=A runs netapp.servlets.admin.obj.O's A action.
 */
public class Api extends ApiServlet {
  public String getServletType() {
    return "admin";
  }

  public Transaction getTransaction(Pairs pairs, String obj, String cookie) {
    return new Transaction(pairs, obj, cookie);
  }

  /** The result pages are the filer's MML templates, /etc/http/templates/<language>. */
  public String getTemplatePath(String key) {
    return "/etc/http/templates/" + key;
  }
}
