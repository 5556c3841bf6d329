/*
 * Builds a full-width, borderless table of form rows, and inserts a one-pixel gray image row after
 * each row added through add(FormRow) so the rows appear separated by thin lines.
 */
package netapp.fv.macro;

import netapp.servlets.html.ImageTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;

//**************************************************************************
//
// $Workfile:   FormTable.java  $
//
//
//**************************************************************************

public class FormTable
    extends TableTag
{

  private static final String THIN_GRAY_LINE = "Thin Gray Line";
  private static final String THIN_GRAY_LINE_IMAGE = "1x1gray.gif";

  public FormTable()
  {
    this.setWidth("100%");
    this.setBorder("0");
  }

  public static TableRowTag tinyline()
  {
    TableRowTag         row;
    Tag                 col;
    ImageTag            img;

    row = new TableRowTag();
      col = new TableColumnTag();
      // Spans both cells of a FormRow, so the line runs under the label and the input alike.
      col.setAttribute("colspan","2");

        img = new ImageTag();
        img.setSource("/na_admin/images/"+THIN_GRAY_LINE_IMAGE);
        img.setAlt(THIN_GRAY_LINE);
        img.setSize("100%","1");
        img.removeAttribute("align");

        col.add(img);
      row.add(col);

    return row;
  }

  public void add(FormRow row, TableRowTag spacerRow)
  {
    super.add(row);
    // A null spacer adds the row alone; add(FormRow) always passes a newly built tinyline row.
    if (spacerRow != null)
      super.add(spacerRow);
  }

  public void add(FormRow row)
  {
    this.add(row, FormTable.tinyline());
  }

}
