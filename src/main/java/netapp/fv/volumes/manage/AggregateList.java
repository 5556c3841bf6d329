/*
 * Renders a form that lists every aggregate with links to its info and RAID pages, and applies
 * state changes to the aggregates ticked in that form. getBody drives each request: it refreshes
 * the aggregate list, runs operateOnEntries when a volop button was submitted, refreshes again,
 * then builds the table and the buttons. Rows are numbered from 1, and each number ties a box-N
 * checkbox to a hidden vol-N field holding the aggregate name. The Pager field is shared:
 * addAggregates sets its size and addButtons renders it, so the table has to be built first.
 */
package netapp.fv.volumes.manage;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.disks.Disk;
import netapp.fv.html.DFMTableRowTag;
import netapp.fv.html.DFMTableTag;
import netapp.fv.servlets.FilerViewRightPaneServlet;
import netapp.fv.servlets.FilerViewServlet;
import netapp.fv.util.Pager;
import netapp.fv.volumes.Aggregate;
import netapp.fv.volumes.Plex;
import netapp.fv.volumes.StorageContainer;
import netapp.servlets.html.AnchorTag;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.FormTag;
import netapp.servlets.html.ImageTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.ScriptTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.servlets.tree.TreeMenu;
import netapp.servlets.tree.TreeNode;
import netapp.servlets.tree.TreeNodeException;
import netapp.util.Result;
import netapp.util.Unit;

/**
 * Page to display a list of aggregates, along with their Info and
 * RAID details pages.
 */
public class AggregateList extends FilerViewRightPaneServlet {

    public static final String FORM_NAME = "aggregatelist";
    
    /**
     * Query parameter that carries an aggregate name; the info and RAID links and the modify
     * wizard link all use it.
     */
    public static final String PARAM_STOR_CONT = "storageContainer";
    /**
     * Name shared by the four state-change submit buttons. The value of the clicked button
     * (Online, Restrict, Offline or Destroy) becomes the operation passed to operateOnAggregate.
     */
    public static final String PARAM_OPERATION = "volop";

    public static final String PARAM_ONLINE   = "Online";
    public static final String PARAM_RESTRICT = "Restrict";
    public static final String PARAM_OFFLINE  = "Offline";
    public static final String PARAM_DESTROY  = "Destroy";
    public static final String PARAM_REFRESH  = "Refresh";
    
    /**
     * A checkbox name is this prefix plus the row number, and the hidden name field uses the vol-
     * prefix with the same number, e.g. box-3 pairs with vol-3.
     */
    public static final String PARAM_BOX_PREFIX  = "box-";
    public static final String PARAM_VOL_PREFIX  = "vol-";
    
    public static final String MODIFY_WIZARD = "netapp.fv.volumes.modify" +
                                               ".ModifyWizard";
    public static final String INFO_PAGE = "netapp.fv.volumes.manage" +
                                           ".AggregateInfo";
    public static final String PLEX_PAGE = "netapp.fv.volumes.manage" +
                                           ".PlexList";
    public static final String DISK_PAGE = "netapp.fv.disks.manage" +
                                           ".DiskList";
    public static final String MODIFY_VOLUME_URL =
        "/api?api=/util/true&onsuccess=fv_task_vols_options";
    
    /**
     * Shown in every capacity and file-count column while an aggregate is not online.
     */
    public static final String OFFLINE_VALUE = "-";
    
    Pager _pager = new Pager();
    
    public AggregateList() {
        super();
        // With 1000 per page the pager mainly labels the count, since addAggregates emits a row
        // for every aggregate.
        _pager.setPageSize( 1000 );
        _pager.setObjects( "Aggregates" );
    }
    
    public String getTitle() {
        return "Manage Aggregates";
    }
    
    /**
     * Browsers submit only ticked checkboxes, so only selected rows reach operateOnEntries as
     * box-N parameters.
     */
    Tag checkBox( int volNum ) {
        String name = PARAM_BOX_PREFIX + volNum;
        InputTag input = new InputTag( "checkbox", name );
        return input;
    }
    
    /**
     * The link text is the aggregate name and the target is the info page with storageContainer
     * set to that name, e.g. AggregateInfo?storageContainer=aggr0.
     */
    public static AnchorTag getInfoLink( Aggregate aggr ) {
        String href = INFO_PAGE + "?" + PARAM_STOR_CONT
            + "=" + aggr.getName();
        AnchorTag atag = new AnchorTag( href );
        atag.add( aggr.getName() );
        return atag;
    }

    /**
     * Both this link and the disk link go to their list page with no parameter, so only the link
     * text identifies the plex or disk.
     */
    public static AnchorTag getPlexLink( Plex plex ) {
        AnchorTag atag = new AnchorTag( PLEX_PAGE );
        atag.add( plex.getName() );
        return atag;
    }

    public static AnchorTag getDiskLink( Disk disk ) {
        AnchorTag atag = new AnchorTag( DISK_PAGE );
        atag.add( disk.getName() );
        return atag;
    }

    /**
     * The link text is the aggregate's disk count, and the link opens RAIDDetails for that
     * aggregate.
     */
    AnchorTag getRAIDLink( Aggregate aggr ) {
        String href = "netapp.fv.volumes.manage.RAIDDetails" +"?"+
            PARAM_STOR_CONT + "=" + aggr.getName();
        AnchorTag atag = new AnchorTag( href );
        atag.add( aggr.getNumberOfDisks() );
        return atag;
    }

    /**
     * An aggregate that is not online gets a link that only shows an alert. An online one gets a
     * javascript link to the modify wizard's tree node with storageContainer set, and if the node
     * cannot be resolved the href is empty.
     */
    AnchorTag getWizardLink( Aggregate aggr ) {
        if ( !aggr.isOnline() ) {
            return new AnchorTag( "javascript:alert(" +
                                  "'The aggregate must be made on-line first." +
                                  "');" );
        }
        
        String href;

        try {
            TreeNode node = new TreeMenu().getNodeByResource( MODIFY_WIZARD );
            Hashtable params = new Hashtable();
            params.put( PARAM_STOR_CONT,
                        aggr.getName() );
            href = "javascript:"+node.getLeafNodeLink( params );
        } catch ( TreeNodeException e ) {
            href = "";
        }
        
        return new AnchorTag( href );
    }
    
    /**
     * Builds one header row and one data row per aggregate. Header and data cells must stay in the
     * same order, 11 of each.
     */
    void addAggregates( FormTag formTag ) {
        DFMTableTag voltab = new DFMTableTag();
        voltab.setBorder( "0" );
        voltab.setWidth( "100%" );

        DFMTableRowTag volhdr = voltab.trHeader();
        volhdr.th().add( "&nbsp;" );
        volhdr.th().add( "Name" );
        volhdr.th().add( "Status" );
        volhdr.th().add( "Root" );
        volhdr.th().add( "Avail" );
        volhdr.th().add( "Used" );
        volhdr.th().add( "Total" );
        volhdr.th().add( "Disks" );
        volhdr.th().add( "Files" );
        volhdr.th().add( "Max&nbsp;Files" );
        volhdr.th().add( "Checksums" );

        TreeSet aggrs = null;
        Iterator iter;
        Aggregate aggr;
        
        try {
            aggrs = Aggregate.getAggregates();
        } catch ( IOException e ) {
            // If the list cannot be read, no table is added to the form and the pager size is left
            // unchanged.
            return;
        }

        int volNum = 0;
        
        for ( iter = aggrs.iterator(); iter.hasNext(); ) {
            // Incremented before use, so numbering starts at 1; the same number names this row's
            // hidden field and its checkbox.
            volNum++;
            aggr = (Aggregate)iter.next();
            // Read once per row, so the five figure columns below all follow the same state.
            boolean online = aggr.isOnline();
            addAggregateNameToForm( formTag, aggr, volNum );

            DFMTableRowTag trtag = voltab.tr();

            // data rows
            trtag.td().add( checkBox( volNum ) );
            trtag.td().add( getInfoLink( aggr ) );
            trtag.td().add( aggr.getStateAndStatus() );

            Tag td = trtag.td();
            try {
                // A non-root aggregate throws to reach the catch, which fills the cell with a
                // blank space. Any exception from isRoot or the image also ends up there.
                if ( !aggr.isRoot() ) {
                    throw new Exception();
                }
                ImageTag img = new ImageTag( "/na_admin/images/"+
                                             "check12x12white.gif" );
                img.setSize( "12", "12" );
                td.add( img );
            } catch ( Exception e ) {
                td.add( "&nbsp;" );
            }

            td = trtag.td();
            if ( online ) td.add( Unit.format( aggr.getAvailCapacity(), "B" ) );
            else td.add( OFFLINE_VALUE );

            td = trtag.td();
            if ( online ) td.add( aggr.getUsedPercent()+"%" );
            else td.add( OFFLINE_VALUE );
            
            td = trtag.td();
            if ( online ) td.add( Unit.format( aggr.getTotalCapacity(), "B" ) );
            else td.add( OFFLINE_VALUE );
            
            // The Disks column holds the RAID link, which is shown even for aggregates that are
            // offline.
            trtag.td().add( getRAIDLink( aggr ) );

            td = trtag.td();
            if ( online ) td.add( Unit.format( aggr.getNumberOfFiles(), false ));
            else td.add( OFFLINE_VALUE );

            td = trtag.td();
            if ( online ) td.add( Unit.format( aggr.getMaxFiles(),   false ));
            else td.add( OFFLINE_VALUE );
            
            trtag.td().add( aggr.getChecksum() );
            
        }

        formTag.add( voltab );

        // The pager counts the rows just emitted, and addButtons later renders that count.
        _pager.setSize( volNum );
    }
    
    /**
     * The hidden vol-N field lets operateOnEntries find which aggregate name a submitted box-N
     * checkbox refers to.
     */
    void addAggregateNameToForm( FormTag f, Aggregate aggr, int volNum ) {
        String volNumStr = PARAM_VOL_PREFIX + volNum;
        f.addHidden( volNumStr, aggr.getName(), true );
        f.add( "\n" );
    }
    
    /**
     * Looks the name up and calls the matching StorageContainer state method, returning its
     * Result. A name that is unknown, or whose lookup threw IOException, gives a failed Result,
     * and so does an operation that matches no button value, including null. In both cases the
     * message escapes the input with sgml.
     */
    Result operateOnAggregate( String volName, String op ) {

        StorageContainer volume = null;
        
        try {
            volume = Aggregate.getAggregateByName( volName );
        } catch ( IOException e ) {
            // error case handled below
        }
        
        if ( volume == null ) {
            Result result = new Result();
            result.setFailed();
            result.append( "Unknown aggregate: "+sgml( volName )+"\n" );
            return result;
        } else if ( PARAM_ONLINE.equals( op ) ) {
            return volume.online();
        } else if ( PARAM_RESTRICT.equals( op ) ) {
            return volume.restrict();
        } else if ( PARAM_OFFLINE.equals( op ) ) {
            return volume.offline();
        } else if ( PARAM_DESTROY.equals( op ) ) {
            return volume.destroy();
        }
            
        Result result = new Result();
        result.setFailed();
        result.append( "Unknown operation requested: "+sgml( op )+"\n" );
        
        return result;
    }
    
    Result operateOnEntries( HttpServletRequest req ) {

        Result res = new Result();
        // Starts as OK, and each per-aggregate result is merged into it.
        res.setOk();
        
        Hashtable body = getPrefixParameters( req, PARAM_BOX_PREFIX );

        // No ticked checkbox: reports failure without touching any aggregate.
        if ( body.size() == 0 ) {
            res.setFailed();
            res.append( "No entries selected.\n" );
            return res;
        }
        
        String op = req.getParameter( PARAM_OPERATION );

        // The TreeSet sorts the names as strings, so box-10 is handled before box-2, and
        // aggregates are operated on in that order.
        TreeSet vols = new TreeSet( body.keySet() );
        Iterator iter = vols.iterator();

        // If we have the key "box-25", we want 25
        while ( iter.hasNext() ) {
            String num = (String)iter.next();
            // A suffix that is not a number makes parseInt throw NumberFormatException, which is
            // not caught in this class.
            int volNum =
                Integer.parseInt( num.substring( PARAM_BOX_PREFIX.length() ) );

            // Get the volume name corresponding to this box.
            String volName = req.getParameter( PARAM_VOL_PREFIX+volNum );

            // Operate on this volume.
            res.merge( operateOnAggregate( volName, op ) );
        }
        
        return res;
    }
    
    /**
     * Lays out the select-all control and the four volop submit buttons in one row, the pager's
     * count and page tags in a second row, and a separate Refresh button below.
     */
    void addButtons( Tag t ) {

        TableTag tab = new TableTag();
        tab.setBorder( "0" );
        tab.setWidth( "100%" );
        tab.setCellpadding( "5" );

        t.add( tab );

        TableRowTag tr = tab.newRow();

        TableColumnTag td = tr.newColumn();
        td.add( FilerViewServlet.getSelectAllTag( FORM_NAME ) );

        td = tr.newColumn();
        td.setAlign( "right" );
        InputTag ib = new InputTag( "submit", PARAM_OPERATION );
        ib.setValue( PARAM_ONLINE );
        ib.setConfirm( "Online Selected Aggregate(s)?" );
        td.add( ib );

        td = tr.newColumn();
        td.setAlign( "right" );
        ib = new InputTag( "submit", PARAM_OPERATION );
        ib.setValue( PARAM_RESTRICT );
        ib.setConfirm( "Restrict Selected Aggregate(s)?" );
        td.add( ib );

        td = tr.newColumn();
        td.setAlign( "right" );
        ib = new InputTag( "submit", PARAM_OPERATION );
        ib.setValue( PARAM_OFFLINE );
        ib.setConfirm( "Offline Selected Aggregate(s)?" );
        td.add( ib );

        td = tr.newColumn();
        td.setAlign( "right" );
        ib = new InputTag( "submit", PARAM_OPERATION );
        ib.setValue( PARAM_DESTROY );
        // The doubled backslash leaves a literal \n in the page, so the JavaScript confirm text
        // shows line breaks.
        ib.setConfirm( "WARNING:\\nALL DATA ON THE SELECTED VOLUME(S)"+
                       " WILL BE LOST!\\nDestroy Selected Aggregate(s)?" );
        td.add( ib );

        tr = tab.newRow();

        td = tr.newColumn();
        td.setAlign( "left" );
        td.add( _pager.getObjectTag() );

        td = tr.newColumn();
        td.setAlign( "right" );
        td.add( _pager.getPageTag( false ) );

        t.add( "<p>\n" );

        // This button is named Refresh rather than volop, so submitting it runs no operation;
        // getBody only reloads and redraws the list.
        ib = new InputTag( "submit", PARAM_REFRESH );
        ib.setValue( PARAM_REFRESH );
        t.add( ib );
    }

    public ScriptTag getScript(HttpServletRequest req,
                               HttpServletResponse res) {
        ScriptTag t = super.getScript(req, res);
        
        // setChecked sets every checkbox whose name starts with prefix to the given state, or
        // every checkbox when prefix is null.
        t.add("function setChecked(theform,checked,prefix) {\n"+
        "  for ( i = 0 ; i < theform.elements.length; i++ ) {\n"+
        "    // if this element is a checkbox, and it begins\n"+
        "    // with prefix (if prefix is given), set it to checked\n"+
        "    if ( (theform.elements[i].type == \"checkbox\") &&\n"+
        "         ((prefix == null) || "+
        "(theform.elements[i].name.indexOf(prefix) == 0)) ) {\n"+
        "      theform.elements[i].checked = checked;\n"+
        "    }\n"+
        "  }\n"+
        "}\n");
        t.add("\n");
        // popupwin names each window from the current time without zero padding, e.g. 9:05:07
        // gives new957, and stores this window as mainWin on the new one.
        t.add("function popupwin(str, params) {\n"+
        "var d = new Date();\n"+
        "var nm = \"new\"+d.getHours()+d.getMinutes()+d.getSeconds();\n"+
        "var w = window.open(str, nm, params);\n"+
        "w.mainWin = this;\n"+
        "w.focus();\n"+
        "}\n");
        return t;
    }

    
    /**
     * Loading data for this page means only forcing a refresh of the aggregate list; getBody calls
     * it both before and after operations.
     */
    void getInfo( HttpServletRequest req ) throws IOException {
        Aggregate.refresh( true );
    }
    
    public BodyTag getBody( HttpServletRequest req, HttpServletResponse res ) {
        BodyTag body = super.getBody( req, res );

        try {
            // If loading fails, an error is shown and the method returns before the form is built.
            getInfo( req );
        } catch ( Exception e ) {
            body.add( FilerViewServlet.getErrorTag( e ) );
            return body;
        }

        Result result = null;

        // Only the four state buttons submit volop, so a Refresh or a plain page load skips
        // operations.
        if ( !FilerViewServlet.isNullOrBlank(req.getParameter(PARAM_OPERATION)))
            result = operateOnEntries( req );

        if ( result != null ) {
            addResult( body, result );

            // refresh the aggregate list if necessary
            try {
                // A second refresh so that the table shows the states just changed.
                getInfo( req );
            } catch ( Exception e ) {
                body.add( FilerViewServlet.getErrorTag( e ) );
                return body;
            }
        }

        Tag center = new Tag( "center" );
        body.add( center );
        
        FormTag formTag = new FormTag( getResource() );    
        center.add( formTag );
        // The name must match FORM_NAME, which the select-all tag and the confirm buttons refer
        // to.
        formTag.setName( FORM_NAME );
        
        // Must run before addButtons, which reads the pager size set here.
        addAggregates( formTag );

        addButtons( formTag );

        return body;
    }
}
