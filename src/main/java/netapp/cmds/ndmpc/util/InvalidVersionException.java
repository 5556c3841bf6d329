package netapp.cmds.ndmpc.util;

/** The filers agree on no NDMP version ndmpcopy speaks. */
public class InvalidVersionException extends Exception {
    public InvalidVersionException(String msg) {
        super(msg);
    }
}
