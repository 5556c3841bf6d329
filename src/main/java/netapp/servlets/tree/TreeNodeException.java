package netapp.servlets.tree;

/**
 * Exception thrown when a tree menu node is set up inconsistently.
 */
public class TreeNodeException extends Exception {
    /**
     * The constructor is package-private, so only code in this package can raise this exception.
     */
    TreeNodeException(String s) {
        super(s);
    }
}
