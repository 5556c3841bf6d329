/*
 * A singly linked list of path names that can be appended to, copied into an array, sorted with a
 * Strcmp comparator, or printed as newline-separated sorted text.
 */
package netapp.util;

import java.util.Arrays;

class Filelist {
    public String name;
    public Filelist next;

    public Filelist(String name) { this.name = name; next = null; }

    public void append(Filelist f) {

        // Walks to the current tail so that f and any nodes chained after it follow the existing
        // list.
        Filelist tail = this;
        while (tail.next != null) tail = tail.next;
        tail.next = f;
    }

    // Sort list.
    public String[] sort() {

        String[] filenames = toArray();

        Arrays.sort(filenames, new Strcmp());
        return filenames;
    }

    public String[] toArray() {

        Filelist f = this;
        int numfiles = 0;
        // The first pass counts the nodes to size the array, and the second copies the names in
        // list order.
        while (f != null) {
            f = f.next; ++numfiles;
        }
        String[] filenames = new String[numfiles];
        f = this;
        for (int i = 0; i < numfiles; ++i) {
            filenames[i] = f.name;
            f = f.next;
        }
        return filenames;
    }

    // toString() writes files newline separated in ascending order.
    public String toString() {
        String[] filenames = sort();

        String text = "";

        // The text is built from the last element backwards so names come out in sorted order, and
        // index 0 is added last without a leading newline; a list always has at least this node,
        // so index 0 exists.
        for (int i = (filenames.length-1); i > 0; --i)
            text = "\n" + filenames[i] + text;
        return filenames[0] + text;
    }

}
