/*
 * Shows every iSCSI initiator session on the filer as a table, followed by a Refresh button that
 * resubmits to this same page. getInfo must run first, because it stores the filer's initiator
 * list in _initiators. buildInitiatorList then adds one row per entry in that list. Each row links
 * the initiator's node name and ISID to the session info page, which receives the session's tsih.
 * If fetching the list or building the table fails, the page shows the error as a failed Result
 * instead.
 */
package netapp.fv.vdisk.manage;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.html.DFMTableRowTag;
import netapp.fv.html.DFMTableTag;
import netapp.fv.servlets.FilerViewRightPaneServlet;
import netapp.fv.servlets.FilerViewServlet;
import netapp.fv.vdisk.util.iSCSItarget;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.FormTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.Tag;
import netapp.util.NaElement;
import netapp.util.Result;

/**
  Servlet to list the iSCSI initiators that have logged in to the filer.
*/

public class iSCSIInitiators extends FilerViewRightPaneServlet {

    /**
     * This page is the link target of every row; the tsih is added to the link as PARAM_TSIH.
     */
    private static final String SESSION_INFO_PAGE = "netapp.fv.vdisk.manage.iSCSISessionInfo";

    //----------------------------------------------------
    //
    // Form Parameters
    //
    //----------------------------------------------------
    private static final String PARAM_TSIH = "tsih";

    /**
     * The button only resubmits the form; getBody ignores it, because each request fetches the
     * list again anyway.
     */
    private static final String PARAM_REFRESH = "Refresh";

    /**
     * Shown in the alias column when the initiator reported a blank alias.
     */
    private static final String NO_ALIAS = "           ";

    /**
     * Set by getInfo on each request and read only by buildInitiatorList.
     */
    private NaElement _initiators;


    private void addButtons (Tag body) {
        Tag center = new Tag("center");
        InputTag refreshButton = new InputTag("submit", PARAM_REFRESH);
        refreshButton.setValue("Refresh");
        center.add(refreshButton);
        body.add(center);
    }

    /**
      Add data to the table.
    */

    private void buildInitiatorList(DFMTableTag theTable)
	throws IOException
    {
        NaElement current = null;
        Enumeration initiatorElements;
        String initiatorName;
        String initiatorAlias;
        String isid;
        String tsih;
        String initId;

        theTable.setBorder("0");
        theTable.setWidth("100%");

    	DFMTableRowTag row = theTable.trHeader();
       	row.th().add("Initiator NodeName/ISID");
    	row.th().add("Initiator Alias");
    	row.th().add("Target Session ID");
    	row.th().add("Portal Group Tag");

        // Each child of iscsi-initiator-list-entries is one session; an empty list leaves only the
        // header row.
        initiatorElements = _initiators.child("iscsi-initiator-list-entries").children().elements();
        while ( initiatorElements.hasMoreElements() ) {
            current = (NaElement) initiatorElements.nextElement();
	    row = theTable.tr();

	    tsih = current.child_string("target-session-id");

	    initiatorName = current.child_string( "initiator-nodename");

	    isid = current.child_string( "isid");

            initiatorName=new StringBuffer().append(initiatorName).
		append("<br>").
		append(isid).toString();

	    row.td().add(iSCSIUtil.GetLink(initiatorName,
				 SESSION_INFO_PAGE,
				 PARAM_TSIH,
				 tsih));

	    initiatorAlias = current.child_string( "initiator-aliasname" );
            if( FilerViewServlet.isNullOrBlank(initiatorAlias) ) {
                 initiatorAlias = NO_ALIAS;
            }
	    // The alias goes through sgml before it is added to the page, unlike the link text.
	    row.td().add(sgml(initiatorAlias));

	    initId = current.child_string( "tpgroup-tag" );
	    // The column order follows the header: the tsih goes in the session ID column, then the
	    // tpgroup-tag in the portal group column.
	    row.td().add(tsih);

	    row.td().add(initId); //portal group tag
        }
    }

    private void getInfo(HttpServletRequest request)
	throws IOException
    {
	_initiators = iSCSItarget.getiSCSIInitiators();
    }

    /**
      Get the title of the servlet
    */
    public String getTitle(){
        return "iSCSI Initiators";
    }

    /**
      Generate the BodyTag of the servlet page
    */
    public BodyTag getBody(HttpServletRequest request, HttpServletResponse response) {
	BodyTag body;
	DFMTableTag dfmt;
	FormTag ft;

	body = super.getBody(request, response);
        Tag hr;
	try {
	    getInfo(request);
	    dfmt = new DFMTableTag();
	    body.add(dfmt);
	    buildInitiatorList(dfmt);

	    // The form only holds the Refresh button; no actions are performed on the list.
	    ft = new FormTag(getResource());
	    body.add(ft);

	    hr = new Tag("hr");
	    ft.add(hr);
	    addButtons(ft);
	} catch (IOException io_e) {
	    Result res = new Result();
	    res.setFailed();
	    res.append(io_e.getMessage());
	    addResult(body, res);
	}
        return body;
    }
}
