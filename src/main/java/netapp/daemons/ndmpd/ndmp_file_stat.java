package netapp.daemons.ndmpd;

class ndmp_file_stat {
    int     invalid;
    int     fs_type;
    int     ftype;
    int     mtime;
    int     atime;
    int     ctime;
    int     owner;
    int     group;
    int     fattr;
    long    size;
    int     links;
    ndmp_file_stat next;
}
