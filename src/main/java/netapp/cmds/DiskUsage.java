package netapp.cmds;

import java.io.IOException;

import netapp.io.waflFile;
import netapp.util.DirWafl;

/**
 * A disk usage checker.
 */
public class DiskUsage {
    private int blocksize;
    private int divisor;
    private boolean summarize = false;
    private boolean reportall = false;

    public DiskUsage(boolean summarize, boolean reportall, int blocksize, int divisor) {
	this.summarize = summarize;
	this.reportall = reportall;
	this.blocksize = blocksize;
	this.divisor = divisor;
    }

    private long roundup(long l) {
	return ((l + blocksize - 1) / blocksize) * blocksize;
    }
    private long sumdir(waflFile parent, String parentname) throws IOException {
	long sum = roundup(parent.size());
	DirWafl d = new DirWafl(parent);
	while (d.hasMoreElements()) {
	    waflFile f = d.nextWaflFile();
	    long cursum;
	    String nname = parentname + "/" + f.getName();
	    if (f.isDirectory()) {
		cursum=sumdir(f, nname);
		if (!summarize && !reportall)
		    System.out.println(cursum/divisor + "\t" + nname);
	    } else {
		cursum=roundup(f.size());
	    }
	    sum += cursum;
	    if (reportall)
		System.out.println(cursum/divisor + "\t" + nname);
	}
	return sum;
    }
    public void du(String dirname) {
	try {
	    waflFile parent = new waflFile(dirname);
	    DirWafl d = new DirWafl(parent);
	    long sum = roundup(parent.size());
	    while (d.hasMoreElements()) {
		waflFile f = d.nextWaflFile();
		long cursum;
		String parentname = dirname + "/" + f.getName();
		if (f.isDirectory()) {
		    cursum=sumdir(f, parentname);
		    if (!summarize && !reportall)
			System.out.println(cursum/divisor + "\t" + parentname);
		} else {
		    cursum=roundup(f.size());
		}
		sum += cursum;
		if (reportall)
		    System.out.println(cursum/divisor + "\t" + parentname);
	    }
	    System.out.println(sum/divisor + "\t" + dirname);
	} catch (IOException e) {
	    System.out.println("du failed (" + dirname + "): " + e.getMessage());
	}
    }
}
