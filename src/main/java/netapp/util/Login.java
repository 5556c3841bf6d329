/*
 * Authenticates a user name and password through native code when constructed, failing with an
 * IOException, and on success records the peer address and the extra group list the native lookup
 * returns for the user.
 */
package netapp.util;

import java.io.IOException;
import java.net.InetAddress;

public class Login
{
    public String    name;
    public int       uid;  
    public int       gid;             
    public int[]     extra_groups;
    public String    home;
    public InetAddress addr;


    private native boolean crypt(String plaintext, String ciphertext);
    private native boolean get_userauthen(String username, String password);
    private native int[] get_groups( String name, int gid );

    public Login(String username, String password, InetAddress peer) throws IOException
    {
        super();
        addr = peer;

        if (!get_userauthen(username,password))
            throw(new IOException("Login incorrect"));

        extra_groups = get_groups(username,gid);
    }

}
