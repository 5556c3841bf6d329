package netapp.cmds;

import netapp.util.ONTAP;

/**
 *  A little utility program that waits for Ctrl-C, otherwise
 *  gives up after a dozen one-second waits.
 */
public class CtrlC {
    public static void main(String []args) {
        for (int i = 10 ; ; --i) {
            if (ONTAP.waitForRshInterrupt(1000)) {
                System.out.println("Got Ctrl-C\n");
                return;
            }
            if (i < 0)
                break;
        }
    }
}
