package netapp.fv.vdisk.security;

import java.io.IOException;
import java.util.Enumeration;
import java.util.TreeSet;

import netapp.util.NaElement;
import netapp.util.Zapi;

/**
 * The authentication an iSCSI initiator must give the filer's target: none, deny, or CHAP with
 * an inbound user name and password and, optionally, an outbound (mutual) one. Kept by the filer
 * and reached through the iscsi-initiator-*-auth APIs.
 */
public class IInitiatorAuth implements Comparable {
    private static final String AUTH_LIST_INFO = "iscsi-initiator-auth-list-info";
    private static final String SET_AUTH = "iscsi-initiator-set-auth";
    private static final String DELETE_AUTH = "iscsi-initiator-delete-auth";

    private String _name;
    private String _authType;
    private String _userName;
    private String _outboundUserName;

    public IInitiatorAuth(String initiator) {
        _name = initiator;
    }

    /** The initiators the filer holds an authentication for. */
    public static TreeSet getInitiators() throws IOException {
        TreeSet initiators = new TreeSet();
        NaElement list = send(new NaElement("filer", AUTH_LIST_INFO)).child("iscsi-initiator-auth-list-entries");
        if (list == null)
            return initiators;
        for (Enumeration e = list.children().elements(); e.hasMoreElements();) {
            NaElement entry = (NaElement) e.nextElement();
            IInitiatorAuth auth = new IInitiatorAuth(entry.child_string("initiator"));
            auth._authType = entry.child_string("auth-type");
            auth._userName = entry.child_string("user-name");
            auth._outboundUserName = entry.child_string("outbound-user-name");
            initiators.add(auth);
        }
        return initiators;
    }

    public String getName() {
        return _name;
    }

    public String getAuthType() {
        return _authType;
    }

    public String getUserName() {
        return _userName;
    }

    public String getOutboundUserName() {
        return _outboundUserName;
    }

    public void addAuthentication(String type) throws IOException {
        addAuthentication(type, null, null, null, null);
    }

    /** Sets the initiator's authentication; the user names and passwords are for CHAP. */
    public void addAuthentication(String type, String userName, String password, String outboundUserName,
                                  String outboundPassword) throws IOException {
        NaElement request = new NaElement("filer", SET_AUTH);
        request.child_add_string("initiator", _name);
        request.child_add_string("auth-type", type);
        if (userName != null && userName.length() > 0) {
            request.child_add_string("user-name", userName);
            request.child_add_string("password", password);
        }
        if (outboundUserName != null && outboundUserName.length() > 0) {
            request.child_add_string("outbound-user-name", outboundUserName);
            request.child_add_string("outbound-password", outboundPassword);
        }
        send(request);
        _authType = type;
        _userName = userName;
        _outboundUserName = outboundUserName;
    }

    public void deleteAuthentication() throws IOException {
        NaElement request = new NaElement("filer", DELETE_AUTH);
        request.child_add_string("initiator", _name);
        send(request);
    }

    public int compareTo(Object o) {
        return _name.compareTo(((IInitiatorAuth) o)._name);
    }

    private static NaElement send(NaElement request) throws IOException {
        NaElement response = Zapi.api("root", request);
        if (response.attr_get("status").equals("failed"))
            throw new IOException(response.results_reason());
        return response;
    }
}
