/*
 * Runs a help keyword search for the servlet and renders the hits as an HTML table. searchAction
 * requires the keywords parameter, queries a Search over a fixed keyword directory, and treats a
 * null result or any Throwable as a logged failure. Each hit becomes a row showing its score as a
 * percentage of the first hit's score, its type and its link; the table goes into the result
 * output and the keywords are echoed back SGML-escaped.
 */
package netapp.servlets.admin.obj;

import java.util.Enumeration;
import java.util.Vector;

import netapp.servlets.util.ApiObject;
import netapp.servlets.util.help.Resource;
import netapp.servlets.util.help.Search;
import netapp.util.Log;
import netapp.util.UTF8;

/**
 * ApiServlet management object that
 * performs a search on the keys and returns appropriate information
 */
public class help extends ApiObject
{

	/** search keywords from request line */
	private static final String KEYWORDS = "keywords";

	/** search keyword directory */
	private static final String KEYWORD_DIR = "/etc/http/admin/helpSearch";


	public void searchAction()
	{
		addDebugOutput();
		addInputParametersToOutput();

		String keywords = getParameter(KEYWORDS);
		if (keywords == null) {
			error("No keywords specified.");
			return;
		}
		Search search = new Search(KEYWORD_DIR);
		Vector results = null;

		try {
			results = search.byKeywords(keywords, true);
			if (results == null)
				throw new Exception("keyword search found no results");
		} catch (Throwable exc) {
			Log.error(exc, "doing keyword search");
			error("Search Failed");
			return;
		};

		Enumeration e = results.elements();
		Resource resource;
		StringBuffer out = new StringBuffer();

		// An empty result vector still yields the header and an empty table reporting 0 items.
		out.append("Search returned <b>" + results.size() + "</b> items.\n");
		out.append("<p>\n");
		out.append("<table width=100%>\n");
		out.append("<tr bgcolor=#eeeeee>\n");
		out.append("<td align=center><b>Score</b></td>\n");
		out.append("<td align=center><b>Resource</b></td>\n");
		out.append("<td align=center><b>Description</b></td>\n");
		out.append("</tr>\n");

		// scores are shown relative to the first result
		int topScore = -1;
		while (e.hasMoreElements()) {
			// get the next result
			resource = (Resource) e.nextElement();
			// The first result sets the 100% reference, so the order from byKeywords decides the
			// base; e.g. scores 40 then 10 show 100% and 25%.
			if (topScore == -1)
				topScore = resource.getScore();

			out.append("<tr>\n");
			out.append("<td bgcolor=#ffdddd align=right>\n");
			// Integer arithmetic truncates: a score of 13 against a top score of 40 gives 1300 /
			// 40 = 32%.
			int pct = (resource.getScore() * 100) / topScore;
			out.append("" + pct + "%");
			out.append("</td>\n");
			out.append("<td bgcolor=#ddddff >\n");
			out.append(resource.getType());
			out.append("</td>\n");
			out.append("<td bgcolor=#dddddd>\n");
			out.append(resource.getLink());
			out.append("</td>\n");
			out.append("</tr>\n");
		}

		out.append("</table>\n");

		set("result", out.toString());
		set(KEYWORDS, UTF8.UnicodetoSGML(keywords));

		success("Search Results");
		return;
	}//end searchAction

}
