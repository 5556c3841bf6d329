/*
 * Serves a single-section LUN statistics report. The shared report servlet builds the page body,
 * and this class gives it a title and registers the "lun stats" command under the same label.
 */
package netapp.fv.vdisk.report;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.servlets.FilerViewSimpleReportServlet;
import netapp.servlets.html.BodyTag;

/**
 * Vdisk Stats LUN Statistics Report implementation.
 */

public class LunStats extends FilerViewSimpleReportServlet {

    /**
     *
     * FilerView overriden methods
     */ 

    public LunStats()
    {
        super();
    }

    public String getTitle()
    {
        return "LUN Statistics";
    }

    public BodyTag getBody(HttpServletRequest req,
                           HttpServletResponse resp)
    {
        
        // Commands are registered only after the base body is built, and that body is returned as
        // is.
        BodyTag body = super.getBody(req,resp);
        
        //add the report command

        addCommand("LUN Statistics", new String[] {"lun", "stats"});

        return body;
    }
}
