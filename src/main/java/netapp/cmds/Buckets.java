package netapp.cmds;

import java.util.StringTokenizer;

//
// List of bucket limits and counters used for size and age histograms.
//
class Buckets {
    long []age_limit = null;
    Total []age_bucket = null;
    long []size_limit = null;
    Total []size_bucket = null;
    Total allbuckets;
    long key;
    public Buckets() {
        allbuckets = new Total();
        this.key = -1;
    }

    public Buckets(Buckets b) {
        this();
        age_bucket = totarray(b.age_bucket.length);
        age_limit = b.age_limit;
        size_bucket = totarray(b.size_bucket.length);
        size_limit = b.size_limit;
    }
    private Total[] totarray(int len)
    {
        Total t[] = new Total[len];
        for (int i = 0 ; i < len ; ++i)
            t[i] = new Total();
        return t;
    }

    public boolean setsizes(String sizes) {
        int siz = Scanner.countem(sizes) + 1;
        size_limit = new long[siz];
        size_bucket = new Total[siz];
        StringTokenizer l = new StringTokenizer(sizes,",");
        int i = 0;
        while (l.hasMoreTokens()) {
            String s = l.nextToken().toLowerCase();
            int mult = 1;
            if (s.endsWith("k")) {
                s = s.substring(0,s.length() - 1);
                mult = 1024;
            }
            else if (s.endsWith("m")) {
                s = s.substring(0,s.length() - 1);
                mult = 1024*1024;
            }
            else if (s.endsWith("g")) {
                s = s.substring(0,s.length() - 1);
                mult = 1024*1024*1024;
            }
            long val = 0;
            try {
                val = Long.parseLong(s);
            }
            catch (NumberFormatException e) {
                size_limit = null;
                size_bucket = null;
                return false;
            }
            size_limit[i] = val * mult;
            size_bucket[i] = new Total();
            ++i;
        }
        size_limit[i] = Long.MAX_VALUE;
        size_bucket[i] = new Total();
        return true;
    }
    public boolean setages(String ages) {
        int siz = Scanner.countem(ages) + 1;
        age_limit = new long[siz];
        age_bucket = new Total[siz];
        StringTokenizer l = new StringTokenizer(ages,",");
        int i = 0;
        while (l.hasMoreTokens()) {
            String s = l.nextToken().toLowerCase();
            int mult = 1;
            if (s.endsWith("h")) {
                s = s.substring(0,s.length() - 1);
                mult = 60*60;
            }
            else if (s.endsWith("d")) {
                s = s.substring(0,s.length() - 1);
                mult = 60*60*24;
            }
            else if (s.endsWith("w")) {
                s = s.substring(0,s.length() - 1);
                mult = 60*60*24*7;
            }
            long val = 0;
            try {
                val = Long.parseLong(s);
            }
            catch (NumberFormatException e) {
                age_limit = null;
                age_bucket = null;
                return false;
            }
            age_limit[i] = val * mult;
            age_bucket[i] = new Total();
            ++i;
        }
        age_limit[i] = Long.MAX_VALUE;
        age_bucket[i] = new Total();
        return true;
    }
//
// Add a size bucket to the middle of an existing set of buckets, at index idx.
//
    public void add_size_bucket(int idx, long val)
    {
        Total t[] = new Total[size_bucket.length + 1];
        long l[] = new long[size_limit.length + 1];
        int i;
        for (i = 0 ; i < idx ; ++i)
        {
            t[i] = size_bucket[i];
            l[i] = size_limit[i];
        }
        l[i] = val;
        t[i] = new Total();
        t[i].total_kb = val;
        t[i].count += 1;
        i += 1;
        for ( ; i < t.length ; ++i)
        {
            t[i] = size_bucket[i-1];
            l[i] = size_limit[i-1];
        }
        size_limit = l;
        size_bucket = t;
    }
//  
//  Add a size bucket to a dynamic bucket structure.   Find the bucket.  If it's
//  already there, add to it, else create a new one.
//
    void add_size_dyno(long key, long val)
    {
        for (int idx = 0 ; idx < size_limit.length ; ++idx)
        {
            if (val == size_limit[idx])
            {
                size_bucket[idx].total_kb += val;   
                size_bucket[idx].count += 1;
                break;
            }
            else if (val < size_limit[idx])
            {
                add_size_bucket(idx, val);
                break;
            }
        }
    }
    void add_size(long key, long val) {
        for (int i=0;i<size_limit.length;++i) {
            if (key <= size_limit[i]) {
                size_bucket[i].total_kb += val;
                size_bucket[i].count += 1;
                break;
            }
        }
    }
    void add_age(long key, long val) {
        for (int i=0;i<age_limit.length;++i) {
            if (key <= age_limit[i]) {
                age_bucket[i].count += 1;
                age_bucket[i].total_kb += val;
                break;
            }
        }
    }
    public void cumulate() {
        if (size_limit != null) {
            long lastval = size_bucket[0].total_kb;
            long lastcount = size_bucket[0].count;
            for (int i=1;i<size_limit.length;++i) {
                size_bucket[i].total_kb += lastval;
                lastval = size_bucket[i].total_kb;
                size_bucket[i].count += lastcount;
                lastcount = size_bucket[i].count;
            }
        }
        if (age_limit != null) {
            long lastval = age_bucket[0].total_kb;
            long lastcount = age_bucket[0].count;
            for (int i=1;i<age_limit.length;++i) {
                age_bucket[i].total_kb += lastval;
                lastval = age_bucket[i].total_kb;
                age_bucket[i].count += lastcount;
                lastcount = age_bucket[i].count;
            }
        }
    }

}
