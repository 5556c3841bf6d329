/*
 * Renders the navigation menu frame: the head gets a script that restores the scroll offset given
 * in scrollTo, and the body shows the navtree.html template followed by the menu tree. Before the
 * rows are built, the body opens the node whose resource matches jumpTo and emits a script that
 * launches it, then opens each id listed in nodesToOpen. Both steps must come before nodeTable()
 * so the rendered rows can reflect the open state. Usage recording is switched off for this page.
 */
package netapp.servlets.tree;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.servlets.FilerView;
import netapp.fv.servlets.FilerViewServlet;
import netapp.servlets.admin.BasicServlet;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.CommentTag;
import netapp.servlets.html.HeadTag;
import netapp.servlets.html.ScriptTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;

public class TreeServlet extends FilerViewServlet {

    /**
     * The head defines a function with this name and the body's onload calls it, so both stay in
     * step through this one field.
     */
    String JS_SCROLL_FUNCTION = "scrollToPosition";

    public String getTitle() {
        return "FilerView Menu Tree";
    }

    /**
     * record nothing
     */
    protected void recordUsage() {
    }

    /**
     * pos is inserted into the script unquoted, so it must already be a plain integer string;
     * getHead ensures this.
     */
    private String scriptForScrolling(String pos) {
        ScriptTag st = new ScriptTag("javascript");
        st.add(
                "/*\n"
                + " * This function scrolls the window vertically \n"
                + " * so the scroll position will be the same as it \n"
                + " * was prior to the last navigation node\n"
                + " * open/close\n"
                + " */\n"
                + "function "
                + JS_SCROLL_FUNCTION
                + "() {\n"
                + "    window.scrollTo(0,"
                + pos
                + ");\n"
                + "}\n");
        return st.toString();
    }

    /**
     * specify what we put on the head of the page
     */
    public HeadTag getHead(HttpServletRequest req, HttpServletResponse res) {
        HeadTag head = super.getHead(req, res);

        String pos = ((ServletRequest) req).getParameter("scrollTo");
        try {
            // The parsed value is discarded because parsing only validates. A value such as "120"
            // is kept as is, while a missing or non-numeric value such as "abc" becomes "0".
            Integer.parseInt(pos);
        } catch (NullPointerException e) {
            pos = "0";
        } catch (NumberFormatException e) {
            pos = "0";
        }
        head.addNL();
        head.addNL();
        head.add(scriptForScrolling(pos));
        head.addNL();
        head.addNL();
        return head;
    }

    /**
     * write out the content of the menu tree
     */
    public BodyTag getBody(HttpServletRequest req, HttpServletResponse res) {
        BodyTag body = super.getBody(req, res);
        body.setBGColor(FilerView.DFM_BGCOLOR_GRAY);

        // write the tree menu frame title from an HTML file
        String myHTMLFilePath = getTemplatePath() + "/" + "navtree.html";
        
        String myHTMLFileContent = null;
        try {
            myHTMLFileContent =
                    BasicServlet.getFile(myHTMLFilePath).toString();
        } catch (IOException e) {
            // The error text is shown in place of the template, and the menu is still rendered
            // below it.
            myHTMLFileContent = "could not load file: " + e.getMessage();
        }
        
        body.addNL();
        body.add(myHTMLFileContent);

        TreeMenu tm = null;
        try {
            tm = new TreeMenu();
        }
        catch (TreeNodeException e) {
            // With no menu there is nothing to render, so the page ends after the template and
            // this message.
            body.add("TreeServlet: Null FilerView menu tree");
            return body;
        }

        TreeNode setActive = null;

        String jumpTo = ((ServletRequest) req).getParameter("jumpTo");
        if (jumpTo != null) {
            // need to make the node that we wish to go to active
            setActive = tm.getNodeByResource(jumpTo);
        }

        // getNodeByResource may find no match, in which case no node is opened and no script is
        // emitted.
        if (setActive != null) {
            // open() also opens every ancestor, so the target is visible. The script then runs the
            // node's leaf link, either popupwin(...) or loadTaskFrames(...), as the page is
            // parsed.
            setActive.open();
            body.addNL();
            body.add(new CommentTag("javascript for jumpTo"));
            body.add("\n\n");
            Tag script = new ScriptTag("javascript");
            try {
                script.add(setActive.getLeafNodeLink());
            } catch (TreeNodeException garbage) {
                body.add(garbage.getMessage());
                return body;
            }
            body.add(script);
            body.addNL();
        }

        String nodes = ((ServletRequest) req).getParameter("nodesToOpen");

        if (nodes != null) {
            // Each comma-separated token is a node id. Ids with no matching node return null and
            // are skipped.
            StringTokenizer st = new StringTokenizer(nodes, ",");
            while (st.hasMoreTokens()) {
                TreeNode node = tm.getNodeById(st.nextToken());
                if (node != null) {
                    node.open();
                }
            }
        }

        try {
            // get the table rows as we hit various nodes
            Vector rows = tm.nodeTable();
            
            // and add them to the body
            for (int i = 0; i < rows.size(); i++) {
                TableTag tt = (TableTag)rows.elementAt(i);
                body.add(tt);
            }
        } catch (IOException garbage) {
            body.add(garbage.toString());
            return body;
        }

        // This runs once the page has loaded, so the tables exist before the scroll offset is
        // applied.
        body.setAttribute("onload", "javascript:" + JS_SCROLL_FUNCTION + "();");
        
        body.addNL();
        
        return body;
    }

}
