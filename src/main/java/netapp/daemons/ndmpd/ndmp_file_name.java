/*
 * Plain record holding a file's type, two paths and raw name bytes, chained through next.
 */
package netapp.daemons.ndmpd;

class ndmp_file_name {
    int     fs_type;
    String  ndmp_path1;
    String  ndmp_path2;
    int	 	unicode_name_len;
    byte[]  ndmp_unicode_name;
    ndmp_file_name next;
}
