/*
 * Table with fixed padding and spacing that creates styled rows and, by default, alternates their
 * colors through a toggle flag flipped on each tr() call.
 */
package netapp.fv.html;

import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;

public class DFMTableTag extends TableTag {
	private boolean _alternateRowColors = true;
	private boolean _isEvenRow = false;

	/** 
	 * Constructs a new Data Fabric Manager specific table tag
	 */
	public DFMTableTag() {
		super();
		setPadding("2");
		setSpacing("0");
    	}
	

	public DFMTableTag(boolean alternateRowColors) {
		this();
		setAlternateRowColors(alternateRowColors);
	}
	
	public void setAlternateRowColors(boolean alternateRowColors) {
		this._alternateRowColors = alternateRowColors;
	}

	public DFMTableRowTag trHeader() {
		DFMTableRowTag tag = new DFMTableRowTag();
		add(tag);
		tag.setBGColor("#ADAAB5");
		return tag;
	}
	

	public DFMTableRowTag tr(boolean alt) {
		DFMTableRowTag tag = new DFMTableRowTag();
		add(tag);
		if (alt) {
			tag.setAttribute("class", "fc2");
		} else {
			tag.setBGColor("#FFFFFF");
		}
		return tag;
	}
	
	public DFMTableRowTag tr() {
		// With alternation on, the first call gives alt false (white background), the second
		// "fc2", and so on; with alternation off, every row gets "fc2".
		boolean alternateRowColor = !(_alternateRowColors) || (_alternateRowColors && _isEvenRow);
		_isEvenRow = !_isEvenRow;
		return tr(alternateRowColor);
	}

	/**
	 * The returned row is not added to any table, so the caller must add it; its cells are plain
	 * columns without the row's class.
	 */
	public static TableRowTag makeHeader(String[] names) {
		DFMTableRowTag tr = new DFMTableRowTag();
		for (int i = 0; i < names.length; i++) {
			TableColumnTag td = new TableColumnTag();
			td.setAlign("center");
			Tag b = new Tag("b");
			b.add(names[i]);
			td.add(b);
			tr.add(td);
		}
		tr.setBGColor("#ADAAB5");
		return (TableRowTag) tr;
	}

}
