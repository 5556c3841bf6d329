/*
 * Serves the top-level frameset page. service sets the content type and prints an html element
 * holding only the head, to which getHead appends the frameset; usage is then recorded. The
 * frameset gives a 110-pixel row to the Banner servlet and splits the rest into a 212-pixel tree
 * menu column and an information frame. DFM_BGCOLOR_GRAY is read by Banner for its background.
 */
package netapp.fv.servlets;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.servlets.admin.BasicServlet;
import netapp.servlets.html.FrameSetTag;
import netapp.servlets.html.FrameTag;
import netapp.servlets.html.HeadTag;
import netapp.servlets.html.HtmlTag;
import netapp.util.ONTAP;

/**
 * Main html frameset for the FilerView.
 */
public class FilerView extends FilerViewServlet {
	/**
	 * Shared grey used by Banner for its body and search row; it is public and not final, so any
	 * class can reassign it for all pages.
	 */
	public static String DFM_BGCOLOR_GRAY = "#CFD0D7";

	public String getTitle() {
		// Fallback used when the host name lookup throws; the exception is swallowed, so the title
		// still renders as "unknown-host: FilerView".
		String hostName = "unknown-host";

		try {
			hostName = ONTAP.getHostName();
		} catch (Exception e) {
		}

		return (hostName + ": FilerView");
	}

	FrameSetTag getFVFrameSet() {
		FrameSetTag FVFS = new FrameSetTag();

		FVFS.setBorder("0");
		// "110,*" fixes the banner frame at 110 pixels and gives the remaining height to the
		// nested frameset.
		FVFS.setRows("110,*");

		// --- top banner frame
		FrameTag FBANNER = new FrameTag("banner");

		FBANNER.setSource("/servlets/netapp.fv.servlets.Banner");
		FBANNER.setScrolling("no");
		FBANNER.setNoResize();
		FBANNER.setTitle("FilerView Top Banner Frame");
		FVFS.add(FBANNER);

		// --- third level frame (bottom)
		FrameSetTag FSTHIRD = new FrameSetTag();

		FSTHIRD.setBorder("0");
		// The tree menu gets a 212-pixel column and the information frame takes the rest of the
		// width.
		FSTHIRD.setColumns("212,*");
		FVFS.add(FSTHIRD);

		// --- left3 frame
		FrameTag FLEFT3 = new FrameTag("left3");
		FLEFT3.setSource("/servlets/netapp.servlets.tree.TreeServlet?nodesToOpen=topNode&nousagerecord=true&jumpTo=");
		FLEFT3.setTitle("FilerView Tree Menu Frame");
		FSTHIRD.add(FLEFT3);

		// --- right frame
		FrameTag FRIGHT = new FrameTag("right");
		FRIGHT.setSource("/servlets/netapp.fv.filer.InfoServlet?topLevel=true");
		FRIGHT.setTitle("FilerView Information Frame");
		FSTHIRD.add(FRIGHT);
		return FVFS;
	}

	// ------------------------
	// INSTANCE METHODS
	// ------------------------

	public HeadTag getHead(HttpServletRequest req, HttpServletResponse res) {
		HeadTag head = super.getHead(req, res);

		head.add(getFVFrameSet());

		return head;
	}

	public void service(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {

		res.setContentType(contentType());

		// ---- load the html and print it ----------------

		HtmlTag html = new HtmlTag();
		// Only the head is added: the frameset appended in getHead stands in for a body.
		html.add(getHead(req, res));

		// Usage is recorded only after printing returns, so a failed print is not counted.
		BasicServlet.print(res, html.toString());

		// ---- record the usage --------------

		recordUsage();
	}
}
