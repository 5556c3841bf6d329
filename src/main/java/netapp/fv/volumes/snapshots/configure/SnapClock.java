package netapp.fv.volumes.snapshots.configure;

import netapp.servlets.html.InputTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;

/**
  * Represents a clock face in which the hours of the day
  * can be individually selected.
  * <p>
  * This class is constructed in such a way that the am and pm
  * hours are separated: one clock shows the AM hours,
  * another the PM hours.
  *
  */
public class SnapClock extends TableTag {
    /**
     * Every clock checkbox uses this name, and its value is the hour of day, 0 to 23, not the
     * clock position.
     */
    public static final String  PARAM_CLOCK  = "clock";
    public static final int     AM = 1;
    public static final int     PM = 2;
    int                         _am_pm;
    boolean[]                   _checked;

    /**
      * Constructor - takes the a clock identifier
      * and a set of times to indicate which values on
      * the face should be checked.
      *
      * @param   clockid   SnapClock.AM or SnapCLock.PM
      * @param   checked   array of boolean values indicating checked values
      */
    public SnapClock(int clockid, boolean[] checked) {
        // The array is indexed by clock position 0 to 11 and is stored as given. Null means no box
        // is checked.
        _checked = checked;
        switch ( clockid ) {
          case AM:
            _am_pm = AM;
            break;
          case PM:
            _am_pm = PM;
            break;
          default:
            // Any other id throws before any rows are built.
            throw new Error("netapp.fv.volumes.snapshots.configure.SnapClock "+
                             "expected AM or PM");
        }
        setWidth("170");
        setHeight("170");

        addRows(this);
    }

    /**
      * Returns the checkbox value - the hour of the day -
      * for a clock position {0,1,2,3,4,5,6,7,8,9,10,11}.
      * PM positions are shifted by 12 hours.
      *
      * @param   val   position of the 0-11
      * @return  time of day associated with val
      */
    String getValue(int val) {
        // Example: position 3 gives "3" on the AM clock and "15" on the PM clock. Position 0 gives
        // "0" for midnight or "12" for noon.
        int hpos_1 = val;
        if ( _am_pm == PM ) { hpos_1 += 12; }
        return Integer.toString(hpos_1);
    }

    /**
      * Adds an empty cell in the given row.<p>
      * Used for formatting.
      */
    void addPlain(TableRowTag row) {
        row.newColumn().add("&nbsp;");
    }

    /**
      * Adds an image clock cell in the given row.
      * Simply a spacer between checkboxes.
      *
      * @param row        the row in which the time slot is to be added
      * @param imagename  the image's name (gif)
      */
    void addImage(TableRowTag row, String imagename) {
        Tag col = row.newColumn();
        col.setAttribute("background","/na_admin/images/"+imagename);
        col.add("&nbsp;");
    }

    /**
      * Returns the grid inside a table cell with a checkbox enabled
      */
    TableColumnTag getBox(TableRowTag row, int pos_hour) {
        InputTag checkbox = new InputTag("checkbox",PARAM_CLOCK);
        checkbox.setValue(getValue(pos_hour));
        // With a non-null array, pos_hour must be 0 to 11 and the array must hold at least 12
        // entries.
        if  ( _checked != null && _checked[pos_hour] ) {
            checkbox.setChecked(true);
        }

        TableColumnTag col = row.newColumn();
        col.setAlign("center");
        col.add(checkbox);
        return col;
    }

    /**
      * Adds a centered checkbox to the row, for the given digital
      * clock position (0-11).
      */
    void addBox(TableRowTag row, int hpos) { getBox(row, hpos); }

    /**
      * Adds a top<i>align</i>ed checkbox to the row, for the given digital
      * clock position (0-11).
      */
    void addTopBox(TableRowTag row, int hpos) { getBox(row, hpos).setVAlign("top"); }

    /**
      * Adds a bottom<i>align</i>ed checkbox to the row, for the given digital
      * clock position (0-11).
      */
    void addBottomBox(TableRowTag row, int hpos) { getBox(row, hpos).setVAlign("bottom"); }

    /**
      * Adds a left<i>align</i>ed checkbox to the row, for the given digital
      * clock position (0-11).
      */
    void addLeftBox(TableRowTag row, int hpos) { getBox(row, hpos).setAlign("left"); }

    /**
      * Adds a right<i>align</i>ed checkbox to the row, for the given digital
      * clock position (0-11).
      */
    void addRightBox(TableRowTag row, int hpos) { getBox(row, hpos).setAlign("right"); }

    /**
      * Adds all the grid slots for this position, individually
      * packed.  This is broken down into simply 5 rows for
      * formatting.
      *
      * @param   clock   the SnapClock table to which rows will be added
      */
    void addRows(SnapClock clock) {
        // Five rows of five cells each, laid out like a clock face. Position 0 sits top centre in
        // the 12 o'clock spot, and the face images fill the ring between the checkboxes. Changing
        // the count of cells in one row would misalign the grid.
        TableRowTag row;

        row = clock.newRow();
        addPlain(row);
        addBottomBox(row, 11);
        addBox(row, 0);
        addBottomBox(row, 1);
        addPlain(row);

        row = clock.newRow();
        addRightBox(row, 10);
        addImage(row,"clock-10-11.gif");
        addImage(row,"clock-12.gif");
        addImage(row,"clock-1-2.gif");
        addLeftBox(row, 2);

        row = clock.newRow();
        addBox(row, 9);
        addImage(row,"clock-9.gif");
        String ampm = "";
        if ( clock._am_pm == AM ) {
            ampm = "clock-am.gif";
        } else if ( clock._am_pm == PM ) {
            ampm = "clock-pm.gif";
        }
        addImage(row,ampm);
        addImage(row,"clock-3.gif");
        addBox(row, 3);

        row = clock.newRow();
        addRightBox(row, 8);
        addImage(row,"clock-7-8.gif");
        addImage(row,"clock-6.gif");
        addImage(row,"clock-4-5.gif");
        addLeftBox(row, 4);

        row = clock.newRow();
        addPlain(row);
        addTopBox(row, 7);
        addBox(row, 6);
        addTopBox(row, 5);
        addPlain(row);
    }
}
