/*
 * Base for pages that edit a single option type. It binds the type-indexed navigation in BasePage
 * to this page's type, and reads the option's current value or list from the export rebuilt by
 * getInfo.
 */
package netapp.fv.nfs.wizard;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.nfs.Option;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;

/**
 * Base for all pages that deal with a particular Option (e.g. UID).
 * <p>Provides basic utility methods for getting an Option's values.
 */
public abstract class OptionPage extends BasePage {

  public static final String PARAM_WANTS_OPTIONS = "wants-options";

  /**
   * getInfo failures are ignored; Back goes to the nearest lower wanted option page, or to
   * PathPage when there is none.
   */
  public WizardPage handleBack(WizardServlet servlet,HttpServletRequest req) {
    try {
      getInfo(servlet,req);
    }
    catch (IOException e) {
      // ignore
    }
    return getPrevOptionPage();
  }

  abstract int getOptionType();

  WizardPage getPrevOptionPage() {
    return getPrevOptionPage(getOptionType());
  }

  public WizardPage getNextOptionPage() {
    return getNextOptionPage(getOptionType());
  }

  Option getOption(int type) {
    return _export.getOption(type);
  }

  Option getOption() {
    return _export.getOption(getOptionType());
  }

  /**
   * Returns an empty string when the export lacks the option, so pages can render a blank field
   * without null checks.
   */
  String getOptionValue(int type) {
    Option option = getOption(type);
    if (option == null)
      return "";
    return option.getValue();
  }

  String getOptionValue() {
    return getOptionValue(getOptionType());
  }

  /**
   * Returns a new empty Vector when the option is absent, so callers can enumerate it without null
   * checks.
   */
  Vector getOptionList(int type) {
    Option option = getOption(type);
    if (option == null)
      return new Vector();
    return option.getList();
  }

  Vector getOptionList() {
    return getOptionList(getOptionType());
  }

}
