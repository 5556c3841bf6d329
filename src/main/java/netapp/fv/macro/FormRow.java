/*
 * Pairs a label column and an input column in one table row. The setters forward to the matching
 * column, and add sends content into the input column instead of appending new cells to the row.
 */
package netapp.fv.macro;

import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.Tag;

//**************************************************************************
//
// $Workfile:   FormRow.java  $
//
//
//**************************************************************************

public class FormRow
    extends TableRowTag
{

  FormLabelColumn _labelColumn = new FormLabelColumn();
  FormInputColumn _inputColumn = new FormInputColumn();

  public FormRow()
  {
    // Uses super.add because this class's own add would route into the input column; this order
    // puts the label cell first.
    super.add(_labelColumn);
    super.add(_inputColumn);
  }

  public void setLabel(String label)
  {
    _labelColumn.setLabel(label);
  }

  public void setDescription(String description)
  {
    _labelColumn.setDescription(description);
  }

  public void setHelpURL(String url)
  {
    _inputColumn.setHelpURL(url);
  }

  public void add(Tag t)
  {
    _inputColumn.add(t);
  }

  public void add(String k)
  {
    _inputColumn.add(k);
  }

}
