package netapp.servlets.anon.obj;

/**
 * The monitor object of the admin API: its actions are not in the
 * project, so every action is answered as unknown by ApiObject.
 */
public class monitor extends netapp.servlets.util.ApiObject {
}
