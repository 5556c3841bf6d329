package netapp.servlets.tree;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import netapp.fv.dfm.Configure;
import netapp.fv.servlets.FilerViewRightPaneServlet;
import netapp.fv.servlets.FilerViewServlet;
import netapp.servlets.admin.BasicServlet;
import netapp.servlets.html.AnchorTag;
import netapp.servlets.html.ImageTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;

/**
 * A node in the tree menu heirarchy
 */
public class TreeNode {

    /**
     * Only these three type codes are accepted by setType(); any other value is rejected.
     */
    private static final int NODE_TYPE_APPLET = 1;
    private static final int NODE_TYPE_API_SERVLET = 2;
    private static final int NODE_TYPE_PURE_SERVLET = 3;
    
    private String _id = null;

    private TreeNode _parent = null;
    private String _label = null;
    private String _resource = null;
    private String _alias = null;

    /**
     * Holds the child TreeNodes in insertion order. A node has either children or a resource,
     * never both.
     */
    private Vector _children = new Vector();
    private boolean _isOpen = false;

    private String _help = null;            // may also be null

    private boolean _isPopup = false;

    // NODE_TYPE_APPLET, NODE_TYPE_API_SERVLET or NODE_TYPE_PURE_SERVLET
    private int _type;

    // Popup window sizes for leaf nodes. Required for leaf nodes. Ignored
    // for non-leaf nodes.
    private String _width = null;
    private String _height = null;

    private String _title = null;

    /**
     * Is this node "hidden"?
     *
     * DEFAULT = visible
     */
    private boolean _isHidden = false; 

    /**
     * An optional DFM setting which, if set, displays a link to the
     * matching DFM options page.
     */
    private String _dfmSuffix = null;

    // images
    private String _imgBullet = "/bullet.gif";
    private String BULLET_IMAGE_WIDTH = "13";
    private String BULLET_IMAGE_HEIGHT = "13";
    private static final String FILER_IMAGE = "/filer.gif";
    private String FILER_IMAGE_WIDTH = "16";
    private String FILER_IMAGE_HEIGHT = "15";
    private static final String CLEAR_IMAGE = "/1x1clear.gif";
    private static final String BLANK_IMAGE = "/ftv2thinblank.gif";

    private static final String NO_HELP = "nohelp.htm";

    private static final String APPLET_SERVLET = "/servlets/netapp.servlets.tree.AppletServlet";
    private static final String FV_SERVLET = "/api?obj=fv";
    private static final String API_SERVLET = "/api?api=/util/true";
    private static final String PURE_SERVLET = "/servlets";
    
    /**
     * The label defaults to the id, and the type defaults to an API servlet node until a
     * setIs...() call changes it.
     */
    public TreeNode(String id, TreeNode parent)
            throws TreeNodeException {

        _id = id;
        _label = id;
        _parent = parent;
        setType(NODE_TYPE_API_SERVLET);
    }

    void close() {
        _isOpen = false;
    }

    /**
     * Opening a node also opens every ancestor up to the root, so the node can be seen once the
     * tree is rendered.
     */
    void open() {
        _isOpen = true;

        // and make sure we trace the parents up, so that we are visible
        TreeNode parent = getParent();
        
        if (getParent() != null) {
            getParent().open();
        }
    }
    /**
     * Children and a resource cannot both be set on a node. Calling setResource() first makes this
     * call throw.
     */
    void addChild(TreeNode childNode) throws TreeNodeException {
        if (_resource != null) {
            throw new TreeNodeException("TreeNode: Node '" + getId() +
                    "' cannot have children since it has content " +
                    "(calls setResource())");
        }
        _children.addElement(childNode);
    }

    void setLabel(String label) {
        _label = label;
    }

    /**
     * This mirrors addChild(). Once a child has been added, this call throws and the resource is
     * left unchanged.
     */
    void setResource(String resource) throws TreeNodeException {
        if (hasChildren()) {
            throw new TreeNodeException("TreeNode: Node '" + getId() +
                    "' cannot have content since it has children");
        }
        _resource = resource;
    }

    void setAlias(String alias) {
        _alias = alias;
    }

    void setHelp(String help) {
        _help = help;
    }

    void setIsPopup(boolean isPopup) {
        _isPopup = isPopup;
    }

    //---------------------------------------------------- NODE TYPE METHODS --

    /**
     * Set the type of servlet of which this class is to be an instance.<P>
     * Currently, available options are either of:
     * <UL>
     * <LI>NODE_TYPE_APPLET
     * <LI>NODE_TYPE_API_SERVLET
     * <LI>NODE_TYPE_PURE_SERVLET
     * </UL>
     * @throws TreeNodeException
     * @param type
     */
    void setType(int type) throws TreeNodeException {
        // An unknown type throws and leaves the current _type unchanged.
        switch (type) {
            case NODE_TYPE_APPLET:
            case NODE_TYPE_API_SERVLET:
            case NODE_TYPE_PURE_SERVLET:
                _type = type;
                break;
            default:
                throw new TreeNodeException(
                        "TreeNode: Tried to assign node '" + 
                        getId() + 
                        "' unexpected type " + 
                        type);
        }
    }

    /**
     * Set the type of servlet of which this class is to be an instance as
     * an API servlet
     * @throws TreeNodeException
     */
    void setIsApiServlet() throws TreeNodeException {
        setType(NODE_TYPE_API_SERVLET);
    }

    /**
     * Set the type of servlet of which this class is to be an instance as
     * an applet
     * @throws TreeNodeException
     */
    void setIsApplet() throws TreeNodeException {
        setType(NODE_TYPE_APPLET);
    }

    /**
     * Set the type of servlet of which this class is to be an instance as
     * a pure servlet
     * @throws TreeNodeException
     */
    void setIsPureServlet() throws TreeNodeException {
        setType(NODE_TYPE_PURE_SERVLET);
    }

    /**
     * @return true if this node is of type NODE_TYPE_APPLET
     */
    boolean isApplet() {
        return (_type == NODE_TYPE_APPLET);
    }

    /**
     * @return true if this node is of type NODE_TYPE_API_SERVLET
     */
    boolean isApiServlet() {
        return (_type == NODE_TYPE_API_SERVLET);
    }

    /**
     * @return true if this node is of type NODE_TYPE_PURE_SERVLET
     */
    boolean isPureServlet() {
        return (_type == NODE_TYPE_PURE_SERVLET);
    }

    void setSize(String w, String h) {
        _width = w;
        _height = h;
    }

    void setTitle(String title) {
        _title = title;
    }

    /**
     * Falls back to the label when no title was set.
     */
    public String getTitle() {
        if (_title != null) {
            return _title;
        }

        return _label;
    }

    /**
     * Set whether or not this Node is to be "hidden".
     * @param yes true if we are to be hidden
     */
    public void setHidden(boolean yes) {
        _isHidden = yes;
    }

    public boolean isHidden() {
        return _isHidden;
    }

    /**
     * Set the suffix of the DFM link associated with this node.
     * @param dfmSuffix the DFM options page name
     */
    public void setDFMSuffix(String dfmSuffix) {
        _dfmSuffix = dfmSuffix;
    }



    public String getDFMSuffix() {
        return _dfmSuffix;
    }

    String getId() {
        return _id;
    }

    String getResource() {
        return _resource;
    }

    String getAlias() {
        return _alias;
    }

    TreeNode getParent() {
        return _parent;
    }

    /**
     * Falls back to NO_HELP, so callers never get null.
     */
    public String getHelp() {
        if (_help != null) {
            return _help;
        }

        return NO_HELP;
    }


    String getHeight() {
        return _height;
    }

    /**
     * The root contributes nothing, and the separator is added only after a non-empty prefix. For
     * root > "Volumes" > "Manage" with "," the result is "Volumes,Manage".
     */
    String getBreadCrumb(String separator) {
        if (_parent == null)
            return "";

        String breadCrumb = _parent.getBreadCrumb(separator);
        if (0 < breadCrumb.length()) {
            breadCrumb += separator;
        }
        return breadCrumb + _label;
    }

    public String getBreadCrumb() {
        return getBreadCrumb(FilerViewRightPaneServlet.getBreadCrumbSeparator());
    }

    public String getBreadCrumbShort() {
        return getBreadCrumb(",");
    }


    boolean isOpen() {
        return _isOpen;
    }

    Vector getChildren() {
        return _children;
    }

    // HTML helper methods

    String getImage() {
        // Only the root, which has no parent, shows the filer image. Every other node shows the
        // bullet.
        if (_parent == null) {
            return FILER_IMAGE;
        } else {
            return _imgBullet;
        }
    }

    /**
     * Walks up the ancestor chain. The node itself does not count as its own parent. A null
     * argument matches the root's missing parent, so the result is then true for every node.
     */
    boolean isAParent(TreeNode node) {
        if (_parent == node) {
            return true;
        }

        if (_parent == null) {
            return false;
        }

        return (_parent.isAParent(node));
    }

    String getLinkPrefix() throws TreeNodeException {
        switch (_type) {
            case NODE_TYPE_APPLET:
                return APPLET_SERVLET;
            case NODE_TYPE_API_SERVLET:
                return API_SERVLET;
            case NODE_TYPE_PURE_SERVLET:
                return PURE_SERVLET;
            default:
                throw new TreeNodeException("TreeNode: Node '" + getId() +
                        "' had unexpected type " + _type);
        }
    }

    /**
     * Get the quoted URL of this leaf node's resource, with the given
     * parameters appended.
     *
     * @param params hash table containing URL arguments, with name=value
     * URL argument assignments; it is <u>permitted</u> to have a null
     * value for the hash-table
     * @return String containing the single-quoted URL
     * @throws netapp.servlets.tree.TreeNodeException
     */
    public String getLeafNodeUrl(Hashtable params)
        throws TreeNodeException {

        // Builds the URL wrapped in single quotes so it can be dropped straight into a JavaScript
        // call.
        StringBuffer sb = new StringBuffer();
        
        // ----------------------------------------------- start building URL
        sb.append("'" + getLinkPrefix());

        // ------------------------------------------------ add resource path
        if (isPureServlet()) {
            // The pure servlet prefix has no query yet, so the resource goes on as a path segment
            // and "?" starts the query.
            sb.append("/" + BasicServlet.encode(_resource));
            sb.append("?onsuccess=doyerthing");
        } else if (isApplet()) {
            sb.append("?code=" + BasicServlet.encode(_resource));
            // A null width or height prints as the text "null". Leaf nodes need setSize() before
            // this call.
            sb.append("&width=" + _width);
            sb.append("&height=" + _height);
        } else {
            // The API prefix already carries a "?" query, so the resource is joined with "&".
            sb.append("&onsuccess=" + BasicServlet.encode(_resource));
        }

        // Do NOT add usage record
        sb.append("&nousagerecord=true");

        // -------------------------- add parameters if there was a hashtable
        if (params != null) {
            // Hashtable enumeration order is unspecified, so parameter order can vary. Names and
            // values are appended without encoding, and each value must be a String.
            Enumeration keys = params.keys();
            while (keys.hasMoreElements()) {
                String tag = (String)keys.nextElement();
                String value = (String)params.get(tag);

                sb.append("&");
                sb.append(tag);
                sb.append("=");
                sb.append(value);
            }
        }
        sb.append("'");

        return sb.toString();
    }

    /**
     * The <i>ToolBar</i>, etc. features for any popup window which may be
     * associated with the current node using the URL given by the
     * <FONT COLOR="#008000"><i>getLeafNodeUrl(Hashtable)</i></FONT> method.
     * @return String containing the popup window features
     */
    public String getLeafNodeUrlFeatures() {
        StringBuffer   sb = new StringBuffer();

        // Unlike the popup link, these features always include scrollbars, whatever the node type.
        sb.append("'resizable=yes,toolbar=no,menubar=no");
        sb.append(",width=" + _width);
        sb.append(",height=" + _height);
        sb.append(",scrollbars=yes");
        sb.append("'");
        
        return sb.toString();
    }
    
    
    /**
     * Get the javascript call which opens this leaf node, either in a
     * popup window or through loadTaskFrames().
     *
     * @param params URL arguments for popups; may be null
     * @return String containing the javascript call
     * @throws netapp.servlets.tree.TreeNodeException
     */
    public String getLeafNodeLink(Hashtable params)
        throws TreeNodeException {
        
        // whether the popup window gets scrollbars
        boolean popupfeatures = false;

        String linkPrefix = getLinkPrefix();
        // Only popup nodes use the link prefix, the size and params. A non-popup node loads just
        // its encoded resource through loadTaskFrames().
        if (_isPopup) {
            StringBuffer sb = new StringBuffer("popupwin('" + linkPrefix);
            // Applet popups get no scrollbars. Pure servlet and HTML popups do.
            if (isApplet()) {
                sb.append("?code=" + BasicServlet.encode(_resource));
                sb.append("&" + "width" + "=" + _width);
                sb.append("&" + "height" + "=" + _height);
                sb.append("&" + "popup" + "=" + "true");
            } else if (isPureServlet()) {
                sb.append("/" + BasicServlet.encode(_resource) +
                        "?onsuccess=doyerthing");
                if (_isPopup) {
                    popupfeatures = true;
                }
            } else {
                // html page
                sb.append("&onsuccess=" + BasicServlet.encode(_resource));
                popupfeatures = true;
            }

            // Do NOT record usage of popup

            sb.append("&nousagerecord=true");

            // add parameter list, if there was one passed
            if (params != null) {
                Enumeration keys = params.keys();
                while (keys.hasMoreElements()) {
                    String tag = (String)keys.nextElement();
                    String value = (String)params.get(tag);

                    sb.append("&");
                    sb.append(tag);
                    sb.append("=");
                    sb.append(value);
                }
            }
            
            // "'," closes the URL argument and opens the features argument of popupwin().
            sb.append("',");
            sb.append("'resizable=yes,toolbar=no,menubar=no");
            sb.append(",width=" + _width);
            sb.append(",height=" + _height);

            if (popupfeatures) {
                sb.append(",scrollbars=yes");
            }
            sb.append("');");
            return sb.toString();
        } else {
            return "loadTaskFrames('" +
                    BasicServlet.encode(_resource) +
                    "');";
        }
    }

    /**
     * Get the javascript call which loads the content of this leaf node
     * @return String
     * @throws netapp.servlets.tree.TreeNodeException
     */
    public String getLeafNodeLink() throws TreeNodeException {
        return getLeafNodeLink(null);
    }

    /**
     * Get the "href" URL associated with the current tree node.
     *
     * @see #getLeafNodeUrl(Hashtable)
     * @see #getLeafNodeLink()
     * @see #getLeafNodeLink(Hashtable)
     * @return String
     */
    public String getURL() {
        try {
            String linkPrefix = getLinkPrefix();
            String url = null;
            // Only API servlet pages carry the breadcrumb, and it uses the short comma-separated
            // form.
            if (isPureServlet()) {
                url = linkPrefix + "/" + BasicServlet.encode(_resource);
            } else {
                if (isApplet()) {
                    url = linkPrefix + "?code=" + BasicServlet.encode(_resource);
                    url += "&width=" + _width;
                    url += "&height=" + _height;
                } else {
                    // html page
                    url = linkPrefix + "&onsuccess=" + BasicServlet.encode(_resource);
                    url += "&breadcrumb=" + BasicServlet.encode(getBreadCrumbShort());
                }
            }

            return url;
        } catch (TreeNodeException toss) {
            return "/servlets/netapp.fv.filer.InfoServlet";
        }
    }

    TableTag getTable(int level, String itemID) throws IOException {
        TableTag tt = new TableTag();
        tt.setPadding("1");
        tt.setSpacing("2");
        tt.setBorder("0");
        // level adds padding to left of tree
        TableRowTag tr = new TableRowTag();
        tt.add(tr);

        // add in blank padding cells at start of tree
        for (int i = 1; i < level; i++) {
            Tag tc = new TableColumnTag();
            tr.add(tc);
            ImageTag blank = new ImageTag("/na_admin/images" + CLEAR_IMAGE);
            blank.setSize("12", "12");
            tc.add(blank);
        }

        if (hasChildren()) {
            // Make bullet part of anchor so that it is clickable.
            TableColumnTag tdBullet = new TableColumnTag();
            tdBullet.setVAlign("middle");
            tr.add(tdBullet);
            ImageTag imgBullet = new ImageTag("/na_admin/images" + getImage());
            imgBullet.setAlign("absmiddle");
            imgBullet.setAlt("open/close item");
            // The root uses the filer image, so it takes the filer image size rather than the
            // bullet size.
            if (_parent == null) {
                imgBullet.setSize(FILER_IMAGE_WIDTH,
                                  FILER_IMAGE_HEIGHT);
            } else {
                imgBullet.setSize(BULLET_IMAGE_WIDTH,
                                  BULLET_IMAGE_HEIGHT);
            }

            // itemID is sgml-escaped because it is embedded inside a quoted JavaScript string in
            // an href.
            AnchorTag bullet = new AnchorTag("javascript:openNode('"
            + BasicServlet.sgml(itemID)
            + "');");
            bullet.add(imgBullet);
            tdBullet.add(bullet);

            // Make label part of anchor so that it is clickable too.
            TableColumnTag tdLabel = new TableColumnTag();
            tdLabel.setVAlign("center");
            tr.add(tdLabel);
            AnchorTag label = new AnchorTag("javascript:openNode('"
            + BasicServlet.sgml(itemID)
            + "');");
            tdLabel.add(label);
            Tag b = new Tag("b");
            b.add(BasicServlet.sgml(_label));
            label.add(b);
        } else {
            // label gives us the onclick method for setting active menu item
            // write out normal
            TableColumnTag td = new TableColumnTag();
            td.setVAlign("middle");
            tr.add(td);
            try {
                // getTable() may only throw IOException, so a leaf link failure is rethrown as one
                // carrying the same message.
                AnchorTag label = new AnchorTag("javascript:" + getLeafNodeLink());
                
                label.add(BasicServlet.sgml(_label));
                td.add(label);
            } catch (TreeNodeException toss) {
                throw new IOException(toss.getMessage());
            }
        }

        // Only branch nodes get the help cell. When a DFM suffix is set, its link comes before the
        // help icon.
        if (hasChildren()) {
            TableColumnTag tdHelp = new TableColumnTag();
            tdHelp.setVAlign("middle");
            tr.add(tdHelp);
            ImageTag imgHelp = FilerViewServlet.getHelpImage();
            
            // ok, so add in the DFM button if need be
            String dfmSuffix = getDFMSuffix();
            if (dfmSuffix != null) {
                tdHelp.add(Configure.getDFMLink(dfmSuffix));
                tdHelp.add("&nbsp;");
            }
            
            AnchorTag help = new AnchorTag();
            help.setHref(FilerViewServlet.helpFunction(getHelp()));
            help.add(imgHelp);
            tdHelp.add(help);
        }
        return tt;
    }

    boolean hasChildren() {
        return (_children.size() != 0);
    }
}
