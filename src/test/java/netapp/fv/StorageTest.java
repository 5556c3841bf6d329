package netapp.fv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import netapp.util.Registry;

/** FilerView's storage pages, /api's volume, plex and disk objects, on the stand-in's storage model. */
class StorageTest {
    @BeforeAll
    static void boot() throws Exception {
        ontap.Filer.boot();
    }

    /** A form POSTed as a browser sends it; the page's text without its tags. */
    static String post(String uri, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (String f : fields) {
            int eq = f.indexOf('=');
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(f.substring(0, eq), "UTF-8")).append('=')
                .append(URLEncoder.encode(f.substring(eq + 1), "UTF-8"));
        }
        try (Socket so = new Socket("127.0.0.1", Integer.getInteger("ontap.http.port", 80))) {
            so.getOutputStream().write(("POST " + uri + " HTTP/1.0\r\nAuthorization: Basic "
                                        + netapp.util.Base64.encode("root:netapp1".getBytes())
                                        + "\r\nContent-Type: application/x-www-form-urlencoded\r\nContent-Length: "
                                        + body.length() + "\r\n\r\n" + body).getBytes());
            String page = new String(so.getInputStream().readAllBytes(), "ISO-8859-1");
            assertTrue(page.startsWith("HTTP/1.0 200 "), page);
            return page;
        }
    }

    static String text(String page) {
        return page.replaceAll("(?s)<script.*?</script>", "").replaceAll("<[^>]*>", " ").replaceAll("&nbsp;?", " ")
            .replaceAll("\\s+", " ");
    }

    static String lastPage;

    /** Walks a wizard: each step's fields, with the hidden fields of the page before, and its Next button. */
    static String wizard(String servlet, String[]... steps) throws Exception {
        String page = FilerViewTest.get(servlet);
        for (String[] step : steps) {
            java.util.List<String> fields = new java.util.ArrayList<>();
            Matcher m = Pattern.compile("<input name=\"([^\"]*)\" type=\"hidden\" value=\"([^\"]*)\">").matcher(page);
            while (m.find())
                if (!java.util.Arrays.stream(step).anyMatch(f -> f.startsWith(m.group(1) + "=")))
                    fields.add(m.group(1) + "=" + m.group(2).replace("&amp;", "&").replace("&quot;", "\""));
            fields.addAll(java.util.Arrays.asList(step));
            if (!fields.stream().anyMatch(f -> f.startsWith("_action_=")))
                fields.add("_action_= Next > ");
            page = post(servlet, fields.toArray(new String[0]));
        }
        lastPage = page;
        return text(page);
    }

    static final String VOLUMES = "/servlets/netapp.fv.volumes.manage.VolumeList";

    @Test
    void systemStatusShowsTheModelAndSyslogShowsTheMessagesFiles() throws Exception {
        String info = text(FilerViewTest.get("/servlets/netapp.fv.filer.InfoServlet?topLevel=true"));
        assertTrue(info.contains("Volumes " + ontap.Storage.vols().size() + " Volumes"), info);
        assertTrue(info.contains("Aggregates " + ontap.Storage.aggrs().size() + " Aggregates"), info);
        assertTrue(info.contains(ontap.Storage.disks().size() + " Disks ("), info);
        File messages = new File("/etc/messages.7");
        Files.writeString(messages.toPath(), "Thu Dec 10 12:00:00 GMT [test.line:info]: a line of the test\n");
        try {
            String syslog = text(FilerViewTest.get("/servlets/netapp.fv.filer.SyslogMessages?syslog-file=messages.7"));
            assertTrue(syslog.contains("a line of the test"), syslog);
        } finally {
            messages.delete();
        }
    }

    @Test
    void createFlexibleAndTraditionalVolumesThroughTheWizard() throws Exception {
        String w = "/servlets/netapp.fv.volumes.raid.VolRaidWizard";
        String[] start = {}, flex = { "selectVolType=flexible" }, name = { "storageContainer=wflex", "language=en" };
        Matcher m = Pattern.compile("aggr0 \\([^)]*\\)").matcher(wizard(w, start, flex, name));
        assertTrue(m.find());
        String aggr = "aggrContainer=" + m.group();
        String page = wizard(w, start, flex, name, new String[] { aggr, "volumeSize=900", "volumeSizeUnits=G", "spaceGuarantee=volume" });
        assertTrue(page.contains("must be smaller than the total available capacity"), page);
        page = wizard(w, start, flex, name, new String[] { aggr, "volumeSize=2", "volumeSizeUnits=G", "spaceGuarantee=volume" },
                      new String[] { "_action_= Commit " });
        assertTrue(page.contains("Volume updated successfully"), page);
        page = wizard(w, start, new String[] { "selectVolType=traditional" }, new String[] { "storageContainer=wtrad", "language=en" },
                      new String[] { "raidSize=8" }, new String[] { "selectMethod=auto" }, new String[] { "diskSize=36G" },
                      new String[] { "nDisks=2" }, new String[] { "_action_= Commit " });
        assertTrue(page.contains("Volume updated successfully"), page);
        page = text(FilerViewTest.get(VOLUMES));
        assertTrue(page.contains("wflex online aggr0 2 GB 0% 2 GB"), page);
        assertTrue(page.contains("wtrad online 36 GB 0% 36 GB"), page);
        java.util.List<String> disks = ontap.Storage.disksOf("wtrad", null);
        assertEquals(2, disks.size());
        for (String v : new String[] { "wflex", "wtrad" }) {
            post(VOLUMES, "box-1=on", "vol-1=" + v, "volop=Offline");
            post(VOLUMES, "box-1=on", "vol-1=" + v, "volop=Destroy");
        }
        assertFalse(text(FilerViewTest.get(VOLUMES)).contains("wtrad"));
        assertEquals("spare", ontap.Storage.disk(disks.get(0), "raid"));
    }

    @Test
    void volumeListStatesPropertiesAndRename() throws Exception {
        ontap.Console.run("vol create lst1 2");
        String page = text(post(VOLUMES, "box-1=on", "vol-1=lst1", "volop=Restrict"));
        assertTrue(page.contains("lst1 restricted"), page);
        post(VOLUMES, "box-1=on", "vol-1=lst1", "volop=Online");
        page = text(post(VOLUMES, "box-1=on", "vol-1=lst1", "volop=Destroy"));
        assertTrue(page.contains("Volume lst1 is online; take it offline first"), page);
        page = text(post(VOLUMES, "box-1=on", "vol-1=vol0", "volop=Offline"));
        assertTrue(page.contains("Cannot take the root volume vol0 offline"), page);
        page = text(post("/servlets/netapp.fv.volumes.manage.VolumeRename", "storageContainer=lst1", "new-name=vol0", "Rename=Rename"));
        assertTrue(page.contains("named 'vol0' already exists"), page);
        post("/servlets/netapp.fv.volumes.manage.VolumeRename", "storageContainer=lst1", "new-name=lst2", "Rename=Rename");
        page = text(FilerViewTest.get("/servlets/netapp.fv.volumes.manage.VolumeInfo?storageContainer=lst2"));
        assertTrue(page.contains("Name: lst2") && page.contains("Type: Traditional"), page);
        ontap.Console.run("vol offline lst2; vol destroy lst2 -f");
        assertFalse(ontap.Storage.isVol("lst2"));
    }

    @Test
    void modifyVolumeAndAggregatesRaidDetailsAndPlexes() throws Exception {
        String page = wizard("/servlets/netapp.fv.volumes.modify.VolModifyWizard", new String[] { "storageContainer=vol0" },
                             new String[] { "maxFiles=400000", "maxDirSize=20000" }, new String[] { "newDirsUnicode=on" },
                             new String[] {}, new String[] { "_action_= Commit " });
        assertTrue(page.contains("Volume options updated successfully"), page);
        assertEquals("400000", Registry.get("status.vols.vol0.filestotal"));
        assertEquals("20000", Registry.get("options.vols.vol0.maxdirsize"));

        String w = "/servlets/netapp.fv.volumes.raid.AggrRaidWizard";
        page = wizard(w, new String[] {}, new String[] { "storageContainer=wag" }, new String[] { "raidSize=8" },
                      new String[] { "selectMethod=manual" });
        Matcher offered = Pattern.compile("(\\S+) \\(36 GB\\)").matcher(page);
        assertTrue(offered.find(), page);
        String d0 = offered.group(1);
        assertTrue(offered.find(), page);
        String d1 = offered.group(1);
        page = wizard(w, new String[] {}, new String[] { "storageContainer=wag" }, new String[] { "raidSize=8" },
                      new String[] { "selectMethod=manual" }, new String[] { "disks-to-add-0=" + d0 });
        assertTrue(page.contains("Please select at least two disks"), page);
        page = wizard(w, new String[] {}, new String[] { "storageContainer=wag" }, new String[] { "raidSize=8" },
                      new String[] { "selectMethod=manual" }, new String[] { "disks-to-add-0=" + d0, "disks-to-add-0=" + d1 },
                      new String[] { "_action_= Commit " });
        assertTrue(page.contains("Aggregate updated successfully"), page);
        page = wizard("/servlets/netapp.fv.volumes.modify.AggrModifyWizard", new String[] { "storageContainer=wag" },
                      new String[] { "raidSize=10" }, new String[] { "_action_= Commit " });
        assertTrue(page.contains("Aggregate options updated successfully"), page);
        page = text(FilerViewTest.get("/servlets/netapp.fv.volumes.manage.AggregateList"));
        assertTrue(page.contains("wag online 36 GB 0% 36 GB 2"), page);
        page = text(FilerViewTest.get("/servlets/netapp.fv.volumes.manage.RAIDDetails?storageContainer=wag"));
        assertTrue(page.contains("/wag/plex0/rg0 (2 disks) ") && page.contains(d0 + " (") && page.contains(d1 + " (")
                   && page.contains("(parity,36G)") && page.contains("(data,36G)"), page);
        page = text(post("/servlets/netapp.fv.volumes.manage.AggregateRename", "storageContainer=wag", "new-name=wag2", "Rename=Rename"));
        assertTrue(ontap.Storage.isAggr("wag2") && "10".equals(Registry.get("options.aggrs.wag2.raidsize")), page);
        page = text(FilerViewTest.get("/servlets/netapp.fv.volumes.manage.AggregateInfo?storageContainer=wag2&op=mirror"));
        assertTrue(page.contains("syncmirror_local is not licensed"), page);
        assertTrue(text(FilerViewTest.get("/servlets/netapp.fv.volumes.manage.PlexList")).contains("Plexes: 0 items"));
        ontap.Console.run("aggr offline wag2; aggr destroy wag2");
        assertFalse(ontap.Storage.isAggr("wag2"));
    }

    @Test
    void diskListFailsADiskAndRemovesASpare() throws Exception {
        String list = "/servlets/netapp.fv.disks.manage.DiskList";
        String spare = ontap.Storage.spares().get(0), data = null;
        for (String d : ontap.Storage.disksOf("aggr0", null))
            data = "data".equals(ontap.Storage.disk(d, "raid")) ? d : data;
        String page = text(post(list, "box-1=on", "disk-1=" + data, "fail=Fail"));
        assertTrue(page.contains(data + " broken"), page);
        assertEquals("data", ontap.Storage.disk(spare, "raid"));
        assertEquals("aggr0", ontap.Storage.disk(spare, "aggr"));
        page = text(post(list, "box-1=on", "disk-1=0a.16", "remove=Remove"));
        assertTrue(page.contains("Disk 0a.16 is in use"), page);
        page = text(post(list, "box-1=on", "disk-1=" + data, "remove=Remove"));
        assertTrue(page.contains(data + " was removed") && !ontap.Storage.disks().contains(data), page);
        assertEquals(String.valueOf(ontap.Storage.disks().size()), Registry.get("snmp.1.3.6.1.4.1.789.1.6.4.1.0"));
    }

    @Test
    void apiVolumePlexAndDiskObjectsAndOnTapCmd() throws Exception {
        ontap.Console.run("vol create apiv 2");
        assertTrue(FilerViewTest.get("/api?obj=volume&action=rename&volume=apiv&newname=apiw").contains("status=0&"));
        assertTrue(FilerViewTest.get("/api?obj=volume&action=state&volume=apiw&state=offline").contains("status=0&"));
        assertTrue(FilerViewTest.get("/api?obj=plex&action=state&plex=/apiw/plex0&state=offline").contains("status=4&"));
        assertTrue(FilerViewTest.get("/api?obj=volume&action=destroy&volume=apiw").contains("status=0&"));
        assertFalse(ontap.Storage.isVol("apiw"));
        String mirrored = FilerViewTest.get("/api?obj=volume&action=createOrAdd&volOp=create&autoOrManual=automatic&volume=apim&raidsize=8"
                                            + "&numdisks=2&mirror=on");
        assertTrue(mirrored.contains("syncmirror_local+is+not+licensed") && !ontap.Storage.isVol("apim"), mirrored);   // not made unmirrored
        String spare = ontap.Storage.spares().get(0);
        FilerViewTest.get("/api?obj=disk&action=fail&disk=" + spare);
        assertEquals("broken", ontap.Storage.disk(spare, "raid"));
        assertTrue(FilerViewTest.get("/api?obj=disk&action=unfail&disk=" + spare).contains("status=0&"));
        assertEquals("spare", ontap.Storage.disk(spare, "raid"));

        String out = ontap.Console.run("java netapp.util.ONTAPCmd");
        assertFalse(out.contains("*****"), out);
        assertTrue(out.contains("Got: vol status: No volume named \"''\" exists."), out);
    }
}
