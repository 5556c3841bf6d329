/*
 * Renders a form field cell as a nested one-row table: content added to this column goes into an
 * inner top-left-aligned column, and a second column holds the link built by
 * FilerViewServlet.getHelpFieldLink from the stored help URL, so getContent, not the inherited
 * children, decides the output.
 */
package netapp.fv.macro;

import netapp.fv.servlets.FilerViewServlet;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;

//**************************************************************************
//
// $Workfile:   FormInputColumn.java  $
//
//
//**************************************************************************

public class FormInputColumn
    extends TableColumnTag
{

  String _helpURL;
  /**
   * Created once in the constructor and reused by every getContent call, so content passed to add
   * accumulates across renders.
   */
  TableColumnTag _inputColumn;

  private static final String DEFAULT_HELP = "nohelp.html";

  public FormInputColumn()
  {
    this.setVAlign("top");
    _inputColumn = new TableColumnTag();
    _inputColumn.setVAlign("top");
    _inputColumn.setAlign("left");

    // Starts with a default help page, so the help column is filled even when the caller never
    // sets a URL.
    this.setHelpURL(DEFAULT_HELP);
  }

  public void setHelpURL(String URL)
  {
    _helpURL = URL;
  }

  public boolean hasContent()
  {
    // Always reports content because getContent emits the help column even when nothing has been
    // added.
    return true;
  }

  public String getContent()
  {
    TableTag            table;
    TableRowTag         row;
    TableColumnTag      helpCol;

    table = new TableTag();

        row = new TableRowTag();

          row.add(_inputColumn);

          helpCol = new TableColumnTag();
          helpCol.setVAlign("top");
          helpCol.add(FilerViewServlet.getHelpFieldLink(_helpURL));
          row.add(helpCol);

        table.add(row);

    return table.toString();
  }

  // add a tag
  public void add(Tag t)
  {
    _inputColumn.add(t);
  }

  // add a String
  public void add(String k)
  {
    _inputColumn.add(k);
  }

}
