package netapp.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Console commands over the filer's rsh service, through the project's own clients. */
class RshTest {
    @BeforeAll
    static void boot() throws Exception {
        ontap.Filer.boot();
    }

    @Test
    void onTapCmdAndSystemGrabReturnOutputAndResult() throws Exception {
        String host = Registry.get(ONTAP.REG_HOSTNAME_KEY);
        ONTAPCmd cmd = new ONTAPCmd();
        assertEquals(0, cmd.execute("hostname", ONTAP.SH_PRIV_ADVANCED, new RootCredentials()));
        assertEquals(host + "\n", cmd.getOutput());
        assertEquals(ONTAPCmd.RESULT_CMD_NOT_FOUND, cmd.execute("junk", ONTAP.SH_PRIV_ADMIN, new RootCredentials()));

        Vector v = new Vector();
        v.addElement("options");
        v.addElement("timezone");
        Result r = ONTAP.systemGrab(v, new RootCredentials());
        assertTrue(r.getOutput().startsWith("timezone "), r.getOutput());

        assertTrue(ONTAP.systemGrab("version", new RootCredentials()).contains(" Release "));
        assertTrue(ONTAP.getVersionNumber(new RootCredentials()).startsWith("7.0"));
    }

    @Test
    void aWrongPasswordIsRefused() {
        String out = ONTAP.systemGrab("hostname", new Credentials("root", "wrong"));
        assertTrue(out.contains("Permission denied"), out);
    }

    @Test
    void cmdExecThrowsForAnUnknownCommand() {
        assertThrows(IllegalArgumentException.class, () -> ONTAP.system(new String[] { "nosuchcmd", null }));
    }

    @Test
    void ctrlCReachesTheCommandsSession() throws Exception {
        assertFalse(ONTAP.checkRshInterrupted());
        Rcmd rsh = new Rcmd();
        rsh.connect(ONTAP.localHost, 514, "root", "", "java netapp.util.RshTest$WaitForCtrlC");
        rsh.writeStdin(new byte[] { 3 });
        String out = "";
        try {
            while (true)
                out += new String(rsh.readStdout());
        } catch (java.io.IOException e) {
        }
        assertEquals("Got Ctrl-C\n", out);
        rsh.disconnect();
    }

    public static class WaitForCtrlC {
        public static void main(String[] args) {
            for (int i = 0; i < 50; i++)
                if (ONTAP.waitForRshInterrupt(100)) {
                    System.out.println("Got Ctrl-C");
                    return;
                }
            System.out.println("no Ctrl-C");
        }
    }
}
