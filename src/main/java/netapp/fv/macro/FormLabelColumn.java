/*
 * Renders the label cell of a form row as a bold label, a line break, then a smaller-font
 * description; both fields hold placeholder text until setLabel or setDescription replaces them.
 */
package netapp.fv.macro;

import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.Tag;

//**************************************************************************
//
// $Workfile:   FormLabelColumn.java  $
//
//
//**************************************************************************

public class FormLabelColumn
    extends TableColumnTag
{

  String _label;
  String _desc;

  private static final String DEFAULT_LABEL = "Default Label:";
  private static final String DEFAULT_DESC = "Default description.";

  public FormLabelColumn()
  {
    this.setVAlign("top");
    this.setAlign("left");

    this.setLabel(DEFAULT_LABEL);
    this.setDescription(DEFAULT_DESC);
  }

  public boolean hasContent()
  {
    return true;
  }

  public String getContent()
  {
    Tag bTag, sTag;

    bTag = new Tag("b");
    bTag.add(_label);

    sTag = new Tag("font");
    sTag.setAttribute("size","-1");
    sTag.add(_desc);

    // String concatenation calls each tag's toString; for example, label "Name:" with description
    // "Your name." gives the bold tag, then "<br>", then the font tag.
    return bTag + "<br>" + sTag;
  }

  public void setLabel(String label)
  {
    _label = label;
  }

  public void setDescription(String desc)
  {
    _desc = desc;
  }
}
