package netapp.fv.vdisk.wizard;

/**
 * Pairs a LUN with an initiator group name. toString gives the "lun:group" text that the
 * one-argument constructor parses.
 */
public class InitiatorGroupMapping
{
	//-  instance data /////////////////////////////////////////////////////////

	private String _lun       = "";
	private String _groupName = "";


	//-  constants ////////////////////////////////////////////////////////////

	private static final char SEPARATOR = ':';


	//-  public methods ////////////////////////////////////////////////////////

	//  constructor(s) ////////////////////////////////////////////////////////

	public InitiatorGroupMapping()
	{
		//  null constructor
	} //  end of null constructor

	//------------------------------------------------------------------------

	public InitiatorGroupMapping(String encoding)
	{
		// The split is at the first colon, so a group name may contain colons but a LUN may not.
		// For example, "lunA:g:1" gives LUN "lunA" and group "g:1". Without a colon both fields
		// stay empty, and a null encoding throws NullPointerException.
		int pos = encoding.indexOf(SEPARATOR);
		if (pos != -1) {
			// A leading colon leaves the LUN empty. A trailing colon leaves the group name empty.
			if (pos > 0)
				_lun = encoding.substring(0, pos);

			if (encoding.length() > pos+1)
				_groupName = encoding.substring(pos+1);
		}
	} //	end of 1-arg constructor

	//  public methods ////////////////////////////////////////////////////////

	public void setLUN(String lun) {
		_lun = lun;
	} //  end of setLUN() method

	//------------------------------------------------------------------------

	public void setGroupName(String groupName) {
		_groupName = groupName;
	} //  end of setGroupName() method


	//-------------------------------------------------------------------------

	public String getLUN() {
		return _lun;
	} //	end of getLUN() method

	//-------------------------------------------------------------------------

	public String getGroupName() {
		return _groupName;
	} //	end of getGroupName() method

	//-------------------------------------------------------------------------

	public String toString() {
		return _lun + SEPARATOR + _groupName;
	} //	end of toString() method

}   //	end of InitiatorGroupMapping class
