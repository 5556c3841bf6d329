/*
 * Splits a colon-separated record into fields one at a time, as an Enumeration.
 */
package netapp.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class PwParse implements Enumeration {
    String str;
    int i;
    int max;

    public PwParse (String s) {
        str=s;
        i=0;
        max=s.length();
    }

    public boolean hasMoreTokens () {
        return i < max;
    }

    public boolean hasMoreElements () {
        return hasMoreTokens();
    }


    /**
     * Empty middle fields are kept, so "a::b" gives "a", "", "b". After a trailing ':',
     * hasMoreTokens is false, yet one more call returns "". Any call after that throws.
     */
    public String nextToken () {
        if (i > max)
            throw new NoSuchElementException();
        if (i == max) {
            i++;
            return "";
        }
        int j=i;
        String r;

        while (j < max && str.charAt(j) != ':')
            j++;

        r = str.substring(i,j);
        i=j+1;
        return r;

    }

    public Object nextElement () {
            return (Object)nextToken ();
    }

    /**
     * Counts the colons from the current position, plus one, so "a:b" gives 2.
     */
    public int countTokens () {
        int j;
        int i;

        for (i=0, j=this.i; j < max; j++)
            if (str.charAt(j) == ':')
                i++;

        return i+1;
    }
};
