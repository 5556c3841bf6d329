package netapp.servlet;

/**
 * A list of finished servlet thread groups waiting to be destroyed.
 */
class GroupList {
    ServletGroup group;
    GroupList next;
}
