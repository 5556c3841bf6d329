/*
 * Exposes the anonymous monitor object's actions unchanged under the admin package.
 */
package netapp.servlets.admin.obj;

public class monitor extends netapp.servlets.anon.obj.monitor {}
