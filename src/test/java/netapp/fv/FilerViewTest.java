package netapp.fv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.Socket;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import netapp.util.NaElement;
import netapp.util.Registry;
import netapp.util.Zapi;
import netapp.util.ZapiContext;

/** FilerView as a browser reaches it through the stand-in httpd. */
class FilerViewTest {
    @BeforeAll
    static void boot() throws Exception {
        ontap.Filer.boot();
    }

    static String get(String uri) throws Exception {
        try (Socket so = new Socket("127.0.0.1", Integer.getInteger("ontap.http.port", 80))) {
            so.getOutputStream().write(("GET " + uri + " HTTP/1.0\r\nAuthorization: Basic "
                                        + netapp.util.Base64.encode("root:netapp1".getBytes()) + "\r\n\r\n").getBytes());
            String page = new String(so.getInputStream().readAllBytes(), "ISO-8859-1");
            assertTrue(page.startsWith("HTTP/1.0 200 "), page);
            return page;
        }
    }

    @Test
    void theFramesetWithBannerTreeAndRightPane() throws Exception {
        String page = get("/servlets/netapp.fv.servlets.FilerView");
        assertTrue(page.contains("<frame noresize name=\"banner\" scrolling=\"no\" title=\"FilerView Top Banner Frame\" src=\"/servlets/netapp.fv.servlets.Banner\">"), page);
        assertTrue(page.contains("name=\"left3\" title=\"FilerView Tree Menu Frame\" src=\"/servlets/netapp.servlets.tree.TreeServlet?nodesToOpen=topNode"), page);
        assertTrue(page.contains("src=\"/servlets/netapp.fv.filer.InfoServlet?topLevel=true\""), page);
        assertTrue(get("/servlets/netapp.fv.servlets.Banner").contains("name=\"helpForm\""));
        String info = get("/servlets/netapp.fv.filer.InfoServlet?topLevel=true");
        assertTrue(info.contains("FAS940") && info.contains("7.0.1"), info);
        assertTrue(get("/na_admin/styles/dfm.css").contains("font-family"));
        assertTrue(get("/na_admin/admin/templates/C/help.js").contains("function helpLaunchTopWindow"));
    }

    @Test
    void theTreeOpensNodesAndHidesWhatIsNotLicensed() throws Exception {
        String tree = get("/servlets/netapp.servlets.tree.TreeServlet?nodesToOpen=topNode");
        assertTrue(tree.contains("<p class=\"navtitle\"><b>FilerView</b></p>"), tree);
        assertTrue(tree.contains("openNode('topNode,Volumes');\"><b>Volumes"), tree);
        assertFalse(tree.contains("loadTaskFrames('netapp.fv.volumes.manage.VolumeList')"));
        assertFalse(tree.contains("<b>NFS</b>") || tree.contains("<b>CIFS</b>"), tree);
        tree = get("/servlets/netapp.servlets.tree.TreeServlet?nodesToOpen=topNode,topNode%2CVolumes");
        assertTrue(tree.contains("loadTaskFrames('netapp.fv.volumes.manage.VolumeList')"), tree);
    }

    @Test
    void taskFrameNoSuchAndTitle() throws Exception {
        assertTrue(get("/servlets/netapp.fv.servlets.TaskFrame?page=netapp.fv.volumes.manage.VolumeList")
                   .contains("location = '/servlets/netapp.fv.volumes.manage.VolumeList';"));
        assertTrue(get("/servlets/netapp.fv.servlets.TaskFrame?page=nosuch").contains("location = 'netapp.fv.servlets.NoSuch';"));
        String title = get("/servlets/netapp.fv.servlets.TitleServlet?page=netapp.fv.volumes.manage.VolumeList");
        assertTrue(title.contains("Volumes<img src=/na_admin/images/arrow_right.gif border=0 align=absmiddle alt=Right Arrow />Manage"), title);
    }

    @Test
    void aboutBoxAppletRedirectAndSimpleForm() throws Exception {
        assertTrue(get("/servlets/netapp.fv.util.AboutBox").contains(Registry.get("status.version")));
        assertTrue(get("/servlets/netapp.servlets.tree.AppletServlet?code=netapp.fv.Chart&width=300&height=200")
                   .contains("width=\"300\" code=\"netapp.fv.Chart\""));
        assertTrue(get("/servlets/netapp.fv.servlets.RedirectServlet").contains("onload=\"document.servletLoaderForm.submit();\""));
        assertTrue(get("/servlets/netapp.fv.servlets.SimpleForm").contains("Label One:"));
    }

    @Test
    void onTapiAnswersFromTheRegistryAndFailsAnUnknownApi() throws Exception {
        NaElement in = new NaElement("filer", "options-get");
        in.child_add_string("name", "timezone");
        ZapiContext ctx = new ZapiContext("root", in);
        Zapi.api(ctx);
        assertEquals("GMT", ctx.out.child_string("value"));
        ctx = new ZapiContext("root", new NaElement("filer", "system-get-info"));
        Zapi.api(ctx);
        assertEquals("FAS940", ctx.out.child("system-info").child_string("system-machine-type"));
        ctx = new ZapiContext("root", new NaElement("filer", "volume-frobnicate"));
        Zapi.api(ctx);
        assertEquals("failed", ctx.out.attr_get("status"));
        assertEquals(13005, ctx.out.results_get_errno());
    }
}
