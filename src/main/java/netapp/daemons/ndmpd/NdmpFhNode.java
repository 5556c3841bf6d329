package netapp.daemons.ndmpd;

/**
 * The file history of one node: an NdmpFhFile whose names are not used.
 */
public class NdmpFhNode extends NdmpFhFile {
}
