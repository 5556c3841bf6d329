/*
 * Final wizard step. It shows a read-only summary of the export rebuilt by getInfo. On next, it
 * writes that export either by modifying the existing one or by appending a new one, depending on
 * the op. Any failure keeps the user on this page with the error listed.
 */
package netapp.fv.nfs.wizard;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.nfs.Option;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.servlets.html.Tag;
import netapp.servlets.html.TextAreaTag;
import netapp.util.Result;
import netapp.util.ResultUnknownException;

/**
 * Very simple page to handle commit of the export creation
 *
 */
public class CommitPage extends BasePage {

  public String getHeader(WizardServlet servlet,HttpServletRequest req) {
    return super.getHeader(servlet,req) + " - Commit";
  }

  Result modify() {
    return _export.modify();
  }

  Result append() {
    return _export.append();
  }

  /**
   * Clears old errors so only this attempt's messages show, then rebuilds _export through getInfo
   * before writing. A failed result and a result whose status cannot be determined both keep the
   * user here with the command output; only a confirmed success moves on to SuccessPage.
   */
  public WizardPage handleNext(WizardServlet servlet,HttpServletRequest req) {
    clearErrorList();
    try {
      getInfo(servlet,req);
    }
    catch (IOException e) {
      addError(e.toString());
      return this;
    }

    if (PARAM_OP_MODIFY.equals(_op)) {
      Result result = modify();
      try {
        if (result.isFailed()) {
          addError(result.getOutput());
          return this;
        }
      }
      catch (ResultUnknownException e) {
        addError(result.getOutput());
        return this;
      }
    } else {
      Result result = append();
      try {
        if (result.isFailed()) {
          addError(result.getOutput());
          return this;
        }
      }
      catch (ResultUnknownException e) {
        addError(result.getOutput());
        return this;
      }
    }

    return new SuccessPage();
  }

  /**
   * If getInfo fails before the wanted set is rebuilt, the previous set is used. Goes back to the
   * highest wanted option page, or to PathPage when none is wanted.
   */
  public WizardPage handleBack(WizardServlet servlet,HttpServletRequest req) {
    try {
      getInfo(servlet,req);
    }
    catch (IOException e) {
      // ignore
    }
    return getLastOptionPage();
  }

  /**
   * Renders a 13-row by 60-column read-only text area with wrapping off. A header names the
   * operation, followed by the path. An "Options:" block appears only when the export has options,
   * with one indented line per option.
   */
  void addSummary(Tag card,WizardServlet servlet) {
    TextAreaTag text = new TextAreaTag("summary");
    card.add(text);
    text.setRows("13");
    text.setColumns("60");
    text.setWrapStyle("off");
    text.setAttribute("readonly");

    if (PARAM_OP_MODIFY.equals(_op))
      text.add("Modify Export\n\n");
    else
      text.add("Add Export\n\n");

    text.add("Path: ");
    text.add(_export.getPath());
    text.add("\n");
    text.add("\n");

    Enumeration options = _export.getOptions().elements();
    if (options.hasMoreElements())
      text.add("Options:\n");
    while (options.hasMoreElements()) {
      Option option = (Option) options.nextElement();
      text.add("  ");
      text.add(option.toString());
      text.add("\n");
    }
  }


  void addRows(Vector content,WizardServlet servlet) {
    content.add("Below is a summary of your changes.");
    content.add("\n<p>\n");
    Tag card = new Tag("center");
    content.add(card);
    addSummary(card,servlet);
  }

  /**
   * Makes getPageContent relabel the next button as the commit button.
   */
  boolean hasCommitButton() {
    return true;
  }


}
