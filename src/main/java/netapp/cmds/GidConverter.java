package netapp.cmds;

import java.io.IOException;

import netapp.util.Gid;

/**
 *  a converter to convert a GID to a name, if present.
 */
class GidConverter extends KeyConverter
{
    Gid m_gid;
    
    public GidConverter() {
	m_gid = new Gid();
    }
    public String convert(long gid, boolean forcenumber) {
	String name = null;
	try {
	    name = m_gid.toGroupname((int) gid);
	}
	catch (IOException ex) {
	    name = null;
	}
	if (name == null)
	    if (forcenumber)
		return "#" + Long.toString(gid);
	    else
		return null;
	else
	    return name;
    }
}
