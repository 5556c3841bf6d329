/*
 * Converts an XML description of transport groups, destination groups, nodes and jobs into
 * config.grm lines written to a file. cdgrmConvert runs a SAX parse with a new instance as
 * handler. startElement and endElement build group, node and job objects into vectors. The closing
 * cdgrm tag triggers beginProcessing, which writes the version line and then the center_groups,
 * center_caches and domains blocks. The output stream, version and error string are static and
 * shared across calls. Errors are recorded in error rather than thrown, and that string is
 * returned to the caller.
 */
package netapp.netcache;

import java.io.FileOutputStream;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parse CD GRM XML schema and convert to config file syntax.
 */
public class CdGrm extends DefaultHandler
{
    /**
     * Completed destination groups in document order, searched by name in mapgroup.
     */
    Vector dgroup;
    /**
     * Completed transport groups; their names and nodes feed center_groups, center_caches and the
     * groups= part of each domains line.
     */
    Vector tgroup;
    /**
     * Nodes of the group currently open; replaced at each group start tag and attached to that
     * group at its end tag.
     */
    Vector nodelist; 
    Vector jobs; 

    /**
     * Objects under construction between a start tag and its end tag; beginProcessing also reuses
     * group and node as loop variables.
     */
    CdGrmJob job;
    CdGrmNode node;
    CdGrmGroup group;
    static String ncversion;
    static FileOutputStream cfg;
    /**
     * Latest error message, set by parsing, writing and lookups; beginProcessing checks it only
     * before writing anything.
     */
    static String error;

    /**
     * Convert CD GRM XML file to config file syntax.
     * @param inxmlfile input CD GRM XML file name to be converted.
     * @param outcfgfile output config TXT file to be written.
     * @param version NetCache software version line written first.
     * @return Returns error string.
     */
    public static String cdgrmConvert(String inxmlfile, String outcfgfile, String version) {

	try {
	    // Cleared first so an error from a previous conversion is not returned for this one.
	    error = null;
	    ncversion = new String(version);
	    SAXParserFactory factory = SAXParserFactory.newInstance();
	    SAXParser saxParser = factory.newSAXParser();
	    XMLReader xmlReader = saxParser.getXMLReader();
	    // never resolve external entities
	    xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    CdGrm cdGrm = new CdGrm();
	    xmlReader.setContentHandler(cdGrm);
	    xmlReader.setErrorHandler(cdGrm);
	    // The output file must be open before parsing because beginProcessing writes to cfg when
	    // the cdgrm end tag arrives.
	    cfg = new FileOutputStream(outcfgfile);
	    xmlReader.parse(new InputSource(inxmlfile));
	    cfg.close();
	}
	catch(Exception e) {
	    // Any exception from parser setup, file opening or parsing replaces whatever error was
	    // already recorded.
	    error = new String("CD GRM - Error reading " + inxmlfile);
	}
        return error;
    }

    /**
     * Actions to perform when an opening tag is encountered.
     */
    public void startElement (String namespaceURI, 
                              String localName, 
                              String qName,
                              Attributes atts) 
    {
	if (qName.equals("cdgrm")) { 
	    tgroup = new Vector();
	    dgroup = new Vector();
	    jobs = new Vector();
	} 
	else if(qName.equals("destinationgroup")) { 
	    nodelist = new Vector();
	    group = new CdGrmGroup();
	    group.name = atts.getValue("name");
	    if(group.name == null) {
		error = new String("CD GRM - Destination group has no attributes");
	    }
	} 
	else if(qName.equals("transportgroup")) { 
	    nodelist = new Vector();
	    group = new CdGrmGroup();
	    group.name = atts.getValue("name");
	    if(group.name == null) {
		error = new String("CD GRM - Transport group has no attributes");
	    }
	} 
	else if(qName.equals("node")) { 	
	    node = new CdGrmNode();
	    node.name = atts.getValue("name");
	    if(node.name == null) {
		error = new String("CD GRM - Node name not set");
	    }
	    else if(atts.getLength() > 1) {
		node.type = atts.getValue("type");
		node.mode = atts.getValue("mode");
		// coloc is true only for the exact value on; absent or other values give false.
		if("on".equals(atts.getValue("coloc"))) {
		    node.coloc = true;
		}
		else {
		    node.coloc = false;
		}
	    }
	}
	else if(qName.equals("jobs")) { 
	}
	else if(qName.equals("job")) { 
	    job = new CdGrmJob();
	    job.name = atts.getValue("name");
	    job.site = atts.getValue("site");
	    String service = atts.getValue("service");
	    String dest = atts.getValue("destinationgroup");
	    // A missing attribute records an error, but the job is still added at its end tag;
	    // beginProcessing then writes nothing because error is set.
	    if(job.name == null || job.site == null || service == null || dest == null) {
		error = new String("CD GRM - Job attributes incorrect");
	    }
	    else {
		// Each parsed job starts with exactly one service and one destination group; trimJobs
		// later merges jobs of the same site into multi-entry vectors.
		job.service = new Vector();
		job.destinationgroup = new Vector();
		if(service != null) {
		    job.service.add(service);
		}
		if(dest != null) {
		    job.destinationgroup.add(dest);
		}
	    }
	} 
    }

    /**
     * Actions to perform when a closing tag is encountered.
     */
    public void endElement(String namespaceURI, 
                           String localName, 
                           String qName)
    {
	if(qName.equals("cdgrm")) {
	    beginProcessing();
	}
	else if(qName.equals("destinationgroup")) {
	    // The node list collected since this group's start tag is attached here, so nodes must be
	    // nested inside their group element.
	    group.nodelist = nodelist;
	    dgroup.add(group);
	}
	else if(qName.equals("transportgroup")) {
	    group.nodelist = nodelist;
	    tgroup.add(group);
	}
	else if(qName.equals("node")) {
	    nodelist.add(node);
	}
	else if(qName.equals("jobs")) {
	}
	else if(qName.equals("job")) {
	    jobs.add(job);
	}
    }

    private void beginProcessing()
    {
	// An error recorded during parsing suppresses all output, leaving the created config file
	// empty.
	if(error != null) {
	    return;
	}

	// Build center_groups
	write(ncversion);
	write("config.grm.center_groups = \\\\");
	for(int i = 0; i < tgroup.size(); i++) {
	    group = (CdGrmGroup)tgroup.elementAt(i);
	    String name = null;
	    // Names with a space after the first character are quoted; a leading space gives indexOf
	    // 0, so that name stays unquoted.
	    if(group.name.indexOf(' ') > 0) {
		name = "\"" + group.name + "\"";
	    }
	    else {
		name = group.name;
	    }
	    write(name+" location=aq,south,antartica");
	}
	write("\\\\");

        // Build center_caches
	write("config.grm.center_caches = \\\\");
	for(int i = 0; i < tgroup.size(); i++) {
	    group = (CdGrmGroup)tgroup.elementAt(i);
	    for(int j = 0; j < group.nodelist.size(); j++) {
		node = (CdGrmNode)group.nodelist.elementAt(j);
		if(node.type == null || node.mode == null) {
		    error = new String("CD GRM - Invalid node:"+node.name);
		    // An untyped node stops output midway, so the file ends inside the center_caches block
		    // with no domains block.
		    return;
		}
		// Only cache nodes whose mode is not groupleader are listed, e.g. node c1 in group West
		// Hub is written as c1 on "West Hub".
		if(node.type.equals("cache") && node.mode.equals("groupleader") != true) {
		    String name = null;
		    if(group.name.indexOf(' ') > 0) {
			name = "\"" + group.name + "\"";
		    }
		    else {
			name = group.name;
		    }
		    write(node.name+" on "+name);
		}
	    }
	}
	write("\\\\");

        // Build domains
        trimJobs();
        write("config.grm.domains = \\\\");
        for(int i = 0; i < jobs.size(); i++) {
            CdGrmJob j = (CdGrmJob)jobs.elementAt(i);
	    // Each line is the site plus optional groups= and protocols= parts, e.g. siteA
	    // groups=T1,T2 protocols=http,rtsp.
	    String lineout = j.site + 
		getTransportGroups(j) + getServiceList(j);
	    write(lineout);
        }
        write("\\\\");
    }

    //
    // return transport group associated with center-cache
    //
    private CdGrmGroup getTransportGroup(Vector groups, String nodename)
    {
	// Returns the first transport group, in tgroup order, that contains a node with this name, or
	// null if none does.
	for(int i = 0; i < groups.size(); i++) {
	    CdGrmGroup grp = (CdGrmGroup)groups.elementAt(i);
	    for(int j = 0; j < grp.nodelist.size(); j++) {
		CdGrmNode node = (CdGrmNode)grp.nodelist.elementAt(j);
		if(node.name.equals(nodename)) {
		    return (CdGrmGroup)groups.elementAt(i);
		}
	    }
	}
	return null;
    }

    //
    // write string to cfg file
    //
    private void write(String line)
    {
	// A failed write records an error but does not stop later writes.
	try {
	    cfg.write((line+"\n").getBytes());
	}
	catch(Exception e) {
	    error = new String("CD GRM - Error writing to CFG file");
	}
    }

    //
    // Look for job with same domain name
    //
    private CdGrmJob lookupJob(int start, String sitename) 
    {
	// Scanning starts at the given index so trimJobs finds later jobs with the same site, not the
	// job itself.
	for(int i = start; i < jobs.size(); i++) {
	    CdGrmJob j = (CdGrmJob)jobs.elementAt(i);
	    if(j.site.equals(sitename)) {
		return j;
	    }
	}
	return null;
    }

    //
    // lookup string in vector
    //
    private boolean stringPresent(Vector vect, String name)
    {
        for(int i = 0; i < vect.size(); i++) {
	    if(vect.elementAt(i).equals(name)) {
		return true;
	    }
        }
        return false;
    }

    //
    // merge common domains together
    //
    private void trimJobs()
    {
	for(int i = 0; i < jobs.size(); i++) {
	    CdGrmJob j = (CdGrmJob)jobs.elementAt(i);
	    CdGrmJob j2 = lookupJob(i+1, j.site);
	    if(j2 != null) {
		// Only the first service and destination of j2 are copied, since each parsed job holds one
		// of each; e.g. (s1,http,D1) and (s1,rtsp,D2) become s1 with http,rtsp and D1,D2.
		if(stringPresent(j.service, (String)j2.service.elementAt(0)) != true) {
		    j.service.add(j2.service.elementAt(0));
		}
		if(stringPresent(j.destinationgroup, (String)j2.destinationgroup.elementAt(0)) != true) {
		    j.destinationgroup.add(j2.destinationgroup.elementAt(0));
		}
		jobs.remove(j2);
		// Stepping back makes the loop revisit j so further jobs with the same site are merged
		// into it too.
		i--;
	    }
	}
    }

    //
    // return destinationgroup for name passed into method
    //
    private CdGrmGroup mapgroup(Vector vect, String destname)
    {
	for(int i = 0; i < vect.size(); i++) {
	    if(((CdGrmGroup)vect.elementAt(i)).name.equals(destname)) {
		return (CdGrmGroup)vect.elementAt(i);
	    }
	}
	// An unknown destination name records an error and returns null.
	error = new String("Group "+destname+" not found");
	return null;
    }

    //
    // return transport groups bases on table lookup
    //
    private String getTransportGroups(CdGrmJob j)
    {
	String groupstr = new String("");
	Vector nodes = new Vector();
	Vector groups = new Vector();
	// First gathers the distinct node names across all of the job's destination groups, then maps
	// each node to its transport group, keeping each group name once in first-seen order.
	for(int i = 0; i < j.destinationgroup.size(); i++) {
	    CdGrmGroup mypgroup = mapgroup(dgroup, (String)j.destinationgroup.elementAt(i));
            for(int k = 0; k < mypgroup.nodelist.size(); k++) {
                CdGrmNode mypnode = (CdGrmNode)mypgroup.nodelist.elementAt(k);
		if(stringPresent(nodes, mypnode.name) != true) {
		    nodes.add(mypnode.name);
		}
	    }
	}
	for(int i = 0; i < nodes.size(); i++) {
	    CdGrmGroup mypnode = getTransportGroup(tgroup, (String)nodes.elementAt(i));
	    // Nodes that belong to no transport group add nothing.
	    if(mypnode != null && stringPresent(groups, mypnode.name) != true) {
		groups.add(mypnode.name);
	        if(groupstr.equals("") != true) {
		    groupstr = groupstr + ",";
	        }
	        String name = null;
	        if(mypnode.name.indexOf(' ') > 0) {
		    name = "\"" + mypnode.name + "\"";
	        }
	        else {
		    name = mypnode.name;
	        }
	        groupstr = groupstr + name;
	    }
	}
	// An empty result yields no groups= text at all rather than an empty field.
	if(groupstr.equals("") != true) {
	    groupstr = " groups=" + groupstr;
	}
	return groupstr;
    }

    //
    // return service list
    //
    private String getServiceList(CdGrmJob j)
    {
	String str = new String("");
        for(int i = 0; i < j.service.size(); i++) {
	    str = str + (String)j.service.elementAt(i);
	    // Commas go only between entries, e.g. http and rtsp give protocols=http,rtsp; a job with
	    // no services gives an empty string.
	    if(i < (j.service.size()-1)) {
		str = str + ",";
            }
	}
	if(str.equals("") != true) {
	    str = " protocols=" + str;
	}
	return str;
    }
}
