package netapp.fv.vfiler.util;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import netapp.util.NaElement;
import netapp.util.ONTAP;
import netapp.util.Registry;
import netapp.util.Result;
import netapp.util.ResultUnknownException;
import netapp.util.Utilities;
import netapp.util.Zapi;

/**
 *
 * A Vfiler Object is an abstraction of a vFiler instance. It abstracts
 * the methods and information available from the "vfiler-list-info"
 * ZAPI call.
 *
 */
public class Vfiler implements Comparable {

    public static final String STATUS_RUNNING = "running";
    public static final String STATUS_STOPPED = "stopped";

    public static final String PROTOCOL_NFS   = "nfs";
    public static final String PROTOCOL_CIFS  = "cifs";
    public static final String PROTOCOL_RSH   = "rsh";
    public static final String PROTOCOL_ISCSI = "iscsi";

    public static final String DEFAULT_VFILER_NAME = "vfiler0";

    /**
     * These are for the boolean sorted parameters of getVfilers and getNetworkResources.
     */
    public static final boolean SORTED     = true;
    public static final boolean NOT_SORTED = false;

    /**
     * Null is the no-filter value understood by getVfilersViaZAPI.
     */
    private static final String ALL_VFILERS = null;

    private String _name;
    private String _status;
    /**
     * This holds StorageResource objects, with the root entry placed first when one is reported.
     */
    private List   _storageResources;
    /**
     * This holds NetworkResource objects built from each vfnets entry's address and interface.
     */
    private Set    _networkResources;
    private String _ipSpaceName;
    /**
     * This holds protocol names as ONTAP reports them, compared against the PROTOCOL_ constants.
     */
    private Set    _allowedProtocols;

    /**
     * Both constructors are private, so Vfiler objects come only from getVfilers and getVfiler.
     */
    private Vfiler() { }

    /**
     *
     * Constructor, sets data fields.
     *
     */
    private Vfiler(String name,
                   String status,
                   List   storageResources,
                   Set    networkResources,
                   String ipSpaceName,
                   Set    allowedProtocols) {
        // The collections are stored as given, not copied. getStorageResources and the unsorted
        // getNetworkResources hand out these same objects.
        _name              = name;
        _status            = status;
        _storageResources  = storageResources;
        _networkResources  = networkResources;
        _ipSpaceName       = ipSpaceName;
        _allowedProtocols  = allowedProtocols;
    }

    /**
     *
     * Creates a new vFiler.  The vFiler will have the name 'vfilerName', and
     * will exist in the IPSpace 'ipSpaceName'.
     *
     * @param vfilerName
     * @param primaryStorageUnit
     * @param storageUnits
     * @param ipAddresses
     * @param ipSpaceName
     * @return a Result object
     */
    public static Result create(String vfilerName,String primaryStorageUnit,Set storageUnits,Set ipAddresses,String ipSpaceName) {
        String string = null;
        Result result = new Result(true);
        NaElement input = new NaElement("filer","vfiler-create");

        input.child_add_string("vfiler",vfilerName);
        input.child_add_string("ipspace",ipSpaceName);

        NaElement ipAddressesList = new NaElement("filer","ip-addresses");
        Iterator iterator = ipAddresses.iterator();
        while (iterator.hasNext()) {
            string = (String)iterator.next();
            ipAddressesList.child_add_string("ip-address",string);
        }
        input.child_add(ipAddressesList);

        NaElement storageUnitsList = new NaElement("filer","storage-units");

        // The primary storage unit is always the first storage-unit element. Entries from
        // storageUnits follow in that set's iteration order.
        storageUnitsList.child_add_string("storage-unit", primaryStorageUnit);
        iterator = storageUnits.iterator();
        while (iterator.hasNext()) {
            string = (String)iterator.next();
            storageUnitsList.child_add_string("storage-unit",string);
        }
        input.child_add(storageUnitsList);

        NaElement output = Zapi.api("root",input);

        // Throughout this class, a null results_reason() is taken as success.
        string = output.results_reason();
        // Unlike the instance operations, a failure here is returned in the Result without being
        // logged.
        if (string != null) {
            result.setFailed();
            result.append(string);
        }
        return result;
    }

    /**
     *
     * Retrieves vFiler information from the vfiler-list-info ZAPI call.
     * The information that is collected is used to create a new Vfiler()
     * object for each vfiler that ONTAP reports.  The Vfiler() objects
     * will be added to a Set.  If a vFiler name is passed in, information
     * for only that vFiler is added to the Set.  If no name is passed in,
     * then information for all vFilers is added to the Set.  A valid vFiler
     * name is a non-null and non-blank String.
     *
     * @param sorted If true, the vfilers are returned in a sorted Set.
     * @param vfilerName The vfiler name or null if selecting all.
     *
     * @return A Set of vfilers.
     */
    private static Set getVfilersViaZAPI(boolean sorted, String vfilerName) {

        // Create final vfiler info set object.

        Set vfilerInfoSet = null;
        if (sorted) {
            vfilerInfoSet = new TreeSet();
        }
        else {
            vfilerInfoSet = new HashSet();
        }

        // Create the vfiler-list-info ZAPI call.

        NaElement input = new NaElement("filer","vfiler-list-info");
        // Null and "" both mean no filter: the vfiler child is left out and every vFiler is
        // listed.
        if ((vfilerName != null) && (vfilerName.length() != 0)) {
            input.child_add_string("vfiler",vfilerName);
        }

        // Execute the ZAPI call.

        NaElement output = Zapi.api("root",input);

        // Retrieve information for all listed vfilers and populate a
        // Vfiler object for each.

        String reason = output.results_reason();
        if (reason == null) {

            // The oputput will have a top-level child called "vfilers" if
            // ONTAP reported any vFilers.

            NaElement vfilers = output.child("vfilers");
            // When ONTAP reports no vFilers, the "vfilers" child is absent. An empty iterator
            // keeps the result an empty set rather than null.
            Iterator iterator1 = (vfilers == null) ? new HashSet().iterator() : vfilers.children().iterator();
            Iterator iterator2 = null;

            // Loop through each vfiler.

            while (iterator1.hasNext()) {
                NaElement child1 = (NaElement)iterator1.next();

                String name = child1.child("name").contents_get();
                String ipSpaceName = child1.child("ipspace").contents_get();

                // Arrange for the NIC information to be returned as a
                // set of objects.

                Set networkResources = new HashSet();
                Iterator iterator3 = child1.child("vfnets").children().iterator();
                while (iterator3.hasNext()) {
                    NaElement child3 = (NaElement)iterator3.next();
                    String ipaddress = child3.child("ipaddress").contents_get();
                    String interfaze = child3.child("interface").contents_get();
                    networkResources.add(new NetworkResource(ipaddress,interfaze));
                }

                // Arrange for the storage resources to be returned as a
                // list of objects.

                iterator2 = child1.child("vfstores").children().iterator();

                StorageResource sr = null;
                List storageResources = new Vector();
                while (iterator2.hasNext()) {
                    NaElement child2 = (NaElement)iterator2.next();
                    String path        = child2.child("path").contents_get();
                    String status      = child2.child("status").contents_get();
                    String is_etc_path = child2.child("is-etc").contents_get();

                    sr = new StorageResource(path,status,is_etc_path);

                    // Always put the root volume of the vfiler in the
                    // position of the first element of the list.

                    if (sr.isRoot()) {
                        // Entries for which isRoot() is true go to index 0 and the rest are
                        // appended in reply order. For example, vfstores [a, root, b] gives [root,
                        // a, b]. If several entries report isRoot(), the last one seen ends up
                        // first.
                        storageResources.add(0,sr);
                    }
                    else {
                        storageResources.add(sr);
                    }
                }

                // Retrieve the vFiler's status and allowed protocols.

                String status = getStatusViaZAPI(name);
                Set allowed_protocols = getAllowedProtocolsViaZAPI(name);

                Vfiler vfiler = new Vfiler(name,
                                           status,
                                           storageResources,
                                           networkResources,
                                           ipSpaceName,
                                           allowed_protocols);

                // In the sorted case the TreeSet orders entries by compareTo, that is by name, so
                // two entries with the same name keep only the first.
                vfilerInfoSet.add(vfiler);
            }
        }
        else {
            String message = "ZAPI call 'vfiler-list-info' failed: " + reason;
            ONTAP.syslog(7,message);
        }

        // The set is never null. A failed list call gives an empty set after logging, which
        // callers cannot tell apart from "no vFilers".
        return vfilerInfoSet;
    }

    private static String getStatusViaZAPI(String vfilerName) {
        String status = null;
        NaElement input = new NaElement("filer","vfiler-get-status");
        NaElement output = null;
        NaElement outputChild = null;
        String message = null;

        // Place the vfiler name in the ZAPI call.

        input.child_add_string("vfiler",vfilerName);

        // Call the ZAPI call.

        output = Zapi.api("root",input);

        // Pick up the status, available in the contents of the "status"
        // child.

        String reason = output.results_reason();
        if (reason == null) {
            // Successful response.  The status should be in the contents of
            // the outputChild.

            outputChild = output.child("status");
            status = outputChild.contents_get();
        }
        else {
            message = "ZAPI call 'vfiler-get-status' failed: " + reason;
            ONTAP.syslog(7,message);
            // On failure the status is "" rather than null, so getStatus never returns null for a
            // fetched vFiler.
            status = "";
        }

        // Return the status.

        return status;
    }

    /**
     * On failure the set stays empty, so every isXAllowed() check on the resulting Vfiler returns
     * false.
     */
    private static Set getAllowedProtocolsViaZAPI(String vfilerName) {
        Set allowedProtocols = new HashSet();
        NaElement input = new NaElement("filer","vfiler-get-allowed-protocols");
        NaElement output = null;

        // Place the vFiler name in the ZAPI call.

        input.child_add_string("vfiler",vfilerName);

        // Call the ZAPI call.

        output = Zapi.api("root",input);

        // Retrieve all of the allowed protocols.

        String reason = output.results_reason();
        if (reason == null) {
            // Successful response.  There will one child for each allowed
            // protocol.
            Iterator iterator = output.child("allowed-protocols").children().iterator();

            NaElement child = null;
            while (iterator.hasNext()) {
                child = (NaElement)iterator.next();

                NaElement element = child.child("protocol");

                allowedProtocols.add(element.contents_get());
            }
        }
        else {
            String message = "ZAPI call 'vfiler-get-allowed-protocols' failed: " + reason;
            ONTAP.syslog(7,message);
        }

        // Return the Set of allowed protocols.

        return allowedProtocols;
    }

    /**
     *
     * Returns all of the vFilers reported by ONTAP.
     *
     * @return A Set of vFiler objects.
     */
    public static Set getVfilers(boolean sorted) {
        return getVfilersViaZAPI(sorted,ALL_VFILERS);
    }

    /**
     *
     * Returns a particular vFiler given its name.
     *
     * @return A Vfiler object or null if no such vfiler is found.
     */
    public static Vfiler getVfiler(String vfilerName) {
        Set vfilerInfoList = getVfilersViaZAPI(NOT_SORTED,vfilerName);
        Vfiler vfiler = null;
        // This is null unless exactly one vFiler came back. That covers no match, a failed ZAPI
        // call (which yields an empty set), and more than one entry.
        if (vfilerInfoList.size() == 1) {
            vfiler = (Vfiler)(vfilerInfoList.iterator().next());
        }
        return vfiler;
    }

    /**
     *
     * Stop (halt) a vfiler.
     *
     */
    public Result stop() {
        Result result = new Result(true);
        NaElement input = new NaElement("filer","vfiler-stop");
        NaElement output = null;

        // Place the vfiler name in the ZAPI call.

        input.child_add_string("vfiler",_name);

        // Call the ZAPI call.

        output = Zapi.api("root",input);

        // If we received a failure message, report it.

        String reason = output.results_reason();
        if (reason != null) {
            String message = "ZAPI call 'vfiler-stop' failed: " + reason;
            ONTAP.syslog(7,message);
            result.setFailed();
            result.append(reason);
        }

        return result;
    }

    /**
     *
     * Start a vfiler.
     *
     */
    public Result start() {
        Result result = new Result(true);
        NaElement input = new NaElement("filer","vfiler-start");
        NaElement output = null;

        // Place the vfiler name in the ZAPI call.

        input.child_add_string("vfiler",_name);

        // Call the ZAPI call.

        output = Zapi.api("root",input);

        // If we received a failure message, report it.

        String reason = output.results_reason();
        if (reason != null) {
            String message = "ZAPI call 'vfiler-start' failed: " + reason;
            ONTAP.syslog(7,message);
            result.setFailed();
            result.append(reason);
        }

        return result;
    }

    /**
     *
     * Deletes a vfiler.
     *
     * @param vfilerName The name of the vFiler to delete.
     * @return A Result object.
     */
    public static Result destroy(String vfilerName) {
        Result result = new Result(true);
        NaElement input = new NaElement("filer","vfiler-destroy");
        NaElement output = null;

        // Place the vFiler name in the ZAPI call.

        input.child_add_string("vfiler",vfilerName);

        // Call the ZAPI call.

        output = Zapi.api("root",input);

        // If we received a failure message, report it.

        String reason = output.results_reason();
        if (reason != null) {
            String message = "ZAPI call 'vfiler-destroy' failed: " + reason;
            ONTAP.syslog(7,message);
            result.setFailed();
            result.append(reason);
        }

        return result;
    }

    /**
     *
     * Changes the IP addresses assigned to this vFiler.  IP addresses beyond
     * those currently assigned to the vFiler are added, and IP addresses
     * currently assigned to the vFiler but not in the set are removed.  The
     * removals are done after the additions.  Addresses already assigned are
     * removed from the given set.
     *
     * @param addresses Set of the desired IP addresses for this vFiler.
     */
    public Result setIPAddresses(Set addresses) {
        Result result = new Result(true);
        Set oldAddresses = null;
        Set newAddresses = addresses;
        NetworkResource nr = null;
        String address = null;
        Iterator iterator = null;

        // Retrieve all of the old IP addresses assigned to this vFiler.

        iterator = _networkResources.iterator();
        oldAddresses = new HashSet();
        address = null;
        while (iterator.hasNext()) {
            nr = (NetworkResource)iterator.next();
            address = nr.getIPAddress();
            // The caller's set is edited in place: addresses already on the vFiler are taken out
            // of it, so afterwards it holds only the addresses to add. For example, with current
            // {A, B} and requested {B, C}, C is added, A is removed, and the caller's set ends as
            // {C}.
            if (newAddresses.contains(address)) {  // Don't bother saving addresses already assigned.
                newAddresses.remove(address);
            }
            else {
                oldAddresses.add(address);
            }
        }

        // Add all IP addresses requested that are not currently assigned to this vFiler.

        Result iteratorResult = null;
        // If ResultUnknownException escapes, the remaining additions are skipped. The removal loop
        // below still runs.
        try{
            iterator = newAddresses.iterator();
            while (iterator.hasNext()) {  // The new address set now contains only the addresses we need to add here.
                address = (String)iterator.next();
                iteratorResult = addIPAddress(address);
                if(iteratorResult.isFailed()){
                    StringBuffer sb = new StringBuffer();
                    sb.append("Error while adding IP address '" );
                    sb.append(address);
                    sb.append("' to vfiler '");
                    sb.append(_name);
                    sb.append("': ");
                    sb.append(iteratorResult.getOutput());
                    result.append(sb.toString());
                    result.setFailed();
                }
            }
        }catch(ResultUnknownException e){
                        String message = "Unknown result returned from Vfiler.addIPAddress: " + e.getMessage();
                ONTAP.syslog(7,message);
                result.setFailed();
        }

        // Remove all IP addresses currently assigned to this vFiler that were not requested.

        try{
            iterator = oldAddresses.iterator();
            while (iterator.hasNext()) {  // The old address set now contains only the addresses we need to remove here.
                address = (String)iterator.next();
                iteratorResult = removeIPAddress(address);
                if(iteratorResult.isFailed()){
                    StringBuffer sb = new StringBuffer();
                    sb.append("Error while removing IP address '" );
                    sb.append(address);
                    sb.append("' from vfiler '");
                    sb.append(_name);
                    sb.append("': ");
                    sb.append(iteratorResult.getOutput());
                    result.append(sb.toString());
                    result.setFailed();
                }
            }
        }catch(ResultUnknownException e){
                        String message = "Unknown result returned from Vfiler.removeIPAddress: " + e.getMessage();
                ONTAP.syslog(7,message);
                result.setFailed();
        }

        return result;
    }

    /**
     *
     * Adds an IP address to this vFiler.  This call is made through the
     * Vfiler class, and requires a vFiler name to operate against.
     *
     * @param address IP address to add
     */
    public Result addIPAddress(String address) {
        Result result = new Result(true);
        NaElement input = new NaElement("filer","vfiler-add-ipaddress");
        NaElement output;

        // Place the vfiler name and IP address in the ZAPI call.

        input.child_add_string("vfiler",_name);
        input.child_add_string("ipaddress",address);

        // Call the ZAPI call.

        output = Zapi.api("root",input);

        // If we received a failure message, report it.

        String reason = output.results_reason();
        if (reason != null) {
            String message = "ZAPI call 'vfiler-add-ipaddress' failed: " + reason;
            ONTAP.syslog(7,message);
            result.setFailed();
            result.append(reason);
        }

        return result;
    }

    /**
     *
     * Removes an IP address from this vFiler.  This call is made through the
     * Vfiler class, and requires a vFiler name to operate against.
     *
     * @param address IP address to remove
     */
    public Result removeIPAddress(String address) {
        Result result = new Result(true);
        NaElement input = new NaElement("filer","vfiler-remove-ipaddress");
        NaElement output;
        String reason;
        String message;

        // Place the vfiler name and IP address in the ZAPI call.

        input.child_add_string("vfiler",_name);
        input.child_add_string("ipaddress",address);

        // Call the ZAPI call.

        output = Zapi.api("root",input);

        // If we received a failure message, report it.

        reason = output.results_reason();
        if (reason != null) {
            message = "ZAPI call 'vfiler-remove-ipaddress' failed: " + reason;
            ONTAP.syslog(7,message);
            result.setFailed();
            result.append(reason);
        }

        return result;
    }

    /**
     * Sets the additional paths for this vFiler.  The root path is never
     * removed.
     *
     * @param paths Set of paths.
     */
    public Result setAddlPaths(Set paths) {
        Result result = new Result(true);
        Set new_paths = paths;
        Set old_paths = null;
        StorageResource sr = null;
        String address = null;
        Iterator iterator = null;

        // Retrieve all of the old storage paths assigned to this vFiler.

        iterator = _storageResources.iterator();
        old_paths = new HashSet();
        address = null;
        while (iterator.hasNext()) {
            sr = (StorageResource)iterator.next();
            address = sr.getPath();
            // The root path is kept out of old_paths, so it is never removed. It is also dropped
            // from the caller's set, so it is never re-added. As in setIPAddresses, the caller's
            // set is edited in place and ends up holding only the paths to add.
            if (new_paths.contains(address) || sr.isRoot()) {  // Don't bother saving paths already assigned.
                new_paths.remove(address);
            }
            else {
                old_paths.add(address);
            }
        }

        // Add all paths requested that are not currently assigned to this vFiler.

                Result iteratorResult = null;
        try{
            iterator = new_paths.iterator();
            while (iterator.hasNext()) {
                address = (String)iterator.next();
                iteratorResult = addPath(address);
                if(iteratorResult.isFailed()){
                    StringBuffer sb = new StringBuffer();
                    sb.append("Error while adding path '" );
                    sb.append(address);
                    sb.append("' to vfiler '");
                    sb.append(_name);
                    sb.append("': ");
                    sb.append(iteratorResult.getOutput());
                    result.append(sb.toString());
                    result.setFailed();
                }
            }
        }catch(ResultUnknownException e){
                        String message = "Unknown result returned from Vfiler.addPath: " + e.getMessage();
                ONTAP.syslog(7,message);
                result.setFailed();
        }

        // Remove all paths currently assigned to this vFiler that were not requested.

        try{
            iterator = old_paths.iterator();
            while (iterator.hasNext()) {
                address = (String)iterator.next();
                iteratorResult = removePath(address);
                if(iteratorResult.isFailed()){
                    StringBuffer sb = new StringBuffer();
                    sb.append("Error while removing path '" );
                    sb.append(address);
                    sb.append("' from vfiler '");
                    sb.append(_name);
                    sb.append("': ");
                    sb.append(iteratorResult.getOutput());
                    result.append(sb.toString());
                    result.setFailed();
                }
            }
        }catch(ResultUnknownException e){
                        String message = "Unknown result returned from Vfiler.removePath: " + e.getMessage();
                ONTAP.syslog(7,message);
                result.setFailed();
        }

        return result;
    }

    /**
     * Add a storage path.
     */
    public Result addPath(String path) {
        Result result = new Result(true);
        NaElement input = new NaElement("filer","vfiler-add-storage");
        NaElement output;

        // Place the vfiler name and storage path in the ZAPI call.

        input.child_add_string("vfiler",_name);
        input.child_add_string("storage-path",path);

        // Call the ZAPI call.

        output = Zapi.api("root",input);

        // If we received a failure message, report it.

        String reason = output.results_reason();
        if (reason != null) {
            String message = "ZAPI call 'vfiler-add-storage' failed: " + reason;
            ONTAP.syslog(7,message);
            result.setFailed();
            result.append(reason);
        }

        return result;
    }

    /**
     * Remove a storage path.
     *
     * @param path path to remove
     */
    public Result removePath(String path) {
        Result result = new Result(true);
        NaElement input = new NaElement("filer","vfiler-remove-storage");
        NaElement output;

        // Place the vfiler name and storage path in the ZAPI call.

        input.child_add_string("vfiler",_name);
        input.child_add_string("storage-path",path);

        // Call the ZAPI call.

        output = Zapi.api("root",input);

        // If we received a failure message, report it.

        String reason = output.results_reason();
        if (reason != null) {
            String message = "ZAPI call 'vfiler-remove-storage' failed: " + reason;
            ONTAP.syslog(7,message);
            result.setFailed();
            result.append(reason);
        }

        return result;
    }

    /**
     * Perform the vfiler-setup ZAPI call with the given settings.
     *
     * @param vfilerPassword
     * @param dnsDomain
     * @param dnsServers
     * @param nisDomain
     * @param nisServers
     * @param adminHost
     * @param nicConfigs Set of NICConfigInfo objects
     * @return a Result object
     */
    public Result setup(String vfilerPassword, String dnsDomain, List dnsServers, String nisDomain, List nisServers, String adminHost, Set nicConfigs) {
        Result result = new Result(true);
        NaElement input;
        NaElement output;
        NaElement child;

        input = new NaElement("filer","vfiler-setup");
        input.child_add_string("vfiler",_name);

        // The password element is left out when the password is null or blank.
        if(!Utilities.isNullOrBlank(vfilerPassword)){
                input.child_add_string("password",vfilerPassword);
        }

        NaElement ipBindings = new NaElement("filer","ipbindings");
        // nicConfigs must be non-null. The ipbindings element is always added, even when the set
        // is empty.
        Iterator i1 = nicConfigs.iterator();
        while(i1.hasNext()){
                NaElement ipBinding = new NaElement("filer","ipbinding-info");
                NICConfigInfo config = (NICConfigInfo)i1.next();
                ipBinding.child_add_string("interface",config.getNICName());
                ipBinding.child_add_string("ipaddress",config.getIPAddress());
                ipBinding.child_add_string("netmask",config.getNetmask());
                ipBindings.child_add(ipBinding);
        }
        input.child_add(ipBindings);


        // Only null leaves out the adminhost element. Unlike the password and domains, an empty or
        // blank string is still sent.
        if(adminHost != null){
                child = new NaElement("filer","adminhost");
                child.child_add_string("ipaddress",adminHost);
                input.child_add(child);
        }


        // The DNS block is sent only when the domain is non-blank and at least one server is
        // given. Because of the short-circuit, dnsServers may be null only when dnsDomain is null
        // or blank.
        if(!Utilities.isNullOrBlank(dnsDomain) && dnsServers.size() > 0){
                input.child_add_string("dnsdomain",dnsDomain);
                child = new NaElement("filer","dnsservers");
                Iterator i = dnsServers.iterator();
                while(i.hasNext()){
                        NaElement subChild = new NaElement("filer","dnsserver-info");
                        String dns = (String)i.next();
                        subChild.child_add_string("ipaddress",dns);
                        child.child_add(subChild);
                }

                input.child_add(child);
        }

        // The NIS block is sent only when the domain is non-blank and at least one server is
        // given. Because of the short-circuit, nisServers may be null only when nisDomain is null
        // or blank.
        if(!Utilities.isNullOrBlank(nisDomain) && nisServers.size() > 0){
                input.child_add_string("nisdomain",nisDomain);

                child = new NaElement("filer","nisservers");
                Iterator i = nisServers.iterator();
                while(i.hasNext()){
                        NaElement subChild = new NaElement("filer","nisserver-info");
                        String nisServer = (String)i.next();
                        subChild.child_add_string("ipaddress",nisServer);
                        child.child_add(subChild);
                }

                input.child_add(child);
        }

        // Call the ZAPI call.

        output = Zapi.api("root",input);

        // If we received a failure message, report it.

        String reason = output.results_reason();
        if (reason != null) {
            String message = "ZAPI call 'vfiler-setup' failed: " + reason;
            ONTAP.syslog(7,message);
            result.setFailed();
            result.append(reason);
        }

        return result;
    }

    /**
     *
     * Adds an Allowed protocol to a VFiler.
     *
     * @param protocol
     * @return a Result object
     */
    public Result allowProtocol(String protocol) {
                Result result = new Result(true);
        NaElement input = new NaElement("filer","vfiler-allow-protocol");
        NaElement output;

        // Place the vfiler name and protocol name in the ZAPI call.

        input.child_add_string("vfiler",_name);
        input.child_add_string("protocol",protocol);

        // Call the ZAPI call.

        output = Zapi.api("root",input);

        // If we received a failure message, report it.

        String reason = output.results_reason();
        int errno = output.results_get_errno();

        // The errno test runs before the reason test. An errno of 13070 therefore leaves the
        // Result successful even when a reason is present.
        if(errno == 13070 ){
                // Error 13070 is not treated as a failure.
        }
        else if (reason != null) {
            String message = "ZAPI call 'vfiler-allow-protocol' failed: " + reason;
            ONTAP.syslog(7,message);
            result.setFailed();
            result.append(reason);
        }

        return result;
    }

    /**
     *
     * Removes an Allowed protocol from a VFiler.
     *
     * @param protocol
     * @return a Result object
     */
    public Result disallowProtocol(String protocol) {
                Result result = new Result(true);
        NaElement input = new NaElement("filer","vfiler-disallow-protocol");
        NaElement output;

        // Place the vfiler name and protocol name in the ZAPI call.

        input.child_add_string("vfiler",_name);
        input.child_add_string("protocol",protocol);

        // Call the ZAPI call.

        output = Zapi.api("root",input);

        // If we received a failure message, report it.

        String reason = output.results_reason();
        int errno = output.results_get_errno();

        // The errno test runs before the reason test. An errno of 13070 therefore leaves the
        // Result successful even when a reason is present.
        if(errno == 13070 ){
                // Error 13070 is not treated as a failure.
        }
        else if (reason != null) {
            String message = "ZAPI call 'vfiler-disallow-protocol' failed: " + reason;
            ONTAP.syslog(7,message);
            result.setFailed();
            result.append(reason);
        }

        return result;
    }

    /**
     *
     * Modifies the list of allowed/disallowed protocols for a VFiler.
     * This allows/disallows all protocols.
     *
     * @param protocols Set of protocols to allow; all others are disallowed.
     * @return a Result object
     */
    public Result setAllowedProtocols(Set protocols) {
        Result result = new Result(true);
                Result iteratorResult = null;

                // All four known protocols are always set, one ZAPI call each. Any protocol
                // outside these four is ignored. Every call runs even after an earlier one fails,
                // and merge collects all outcomes into one Result.
                if(protocols.contains(Vfiler.PROTOCOL_NFS))
                        iteratorResult = allowProtocol(Vfiler.PROTOCOL_NFS);
                else
                        iteratorResult = disallowProtocol(Vfiler.PROTOCOL_NFS);
                result.merge(iteratorResult);

                if(protocols.contains(Vfiler.PROTOCOL_CIFS))
                        iteratorResult = allowProtocol(Vfiler.PROTOCOL_CIFS);
                else
                        iteratorResult = disallowProtocol(Vfiler.PROTOCOL_CIFS);
                result.merge(iteratorResult);

                if(protocols.contains(Vfiler.PROTOCOL_RSH))
                        iteratorResult = allowProtocol(Vfiler.PROTOCOL_RSH);
                else
                        iteratorResult = disallowProtocol(Vfiler.PROTOCOL_RSH);
                result.merge(iteratorResult);

                if(protocols.contains(Vfiler.PROTOCOL_ISCSI))
                        iteratorResult = allowProtocol(Vfiler.PROTOCOL_ISCSI);
                else
                        iteratorResult = disallowProtocol(Vfiler.PROTOCOL_ISCSI);
                result.merge(iteratorResult);

        return result;
    }

    /**
     *
     * Returns the vFiler unit's name.
     *
     * @return The name of this vFiler.
     */
    public String getName() {
        return _name;
    }

    /**
     *
     * Returns whether or not this vFiler is the default vFiler.
     *
     * @return A boolean.
     */
    public boolean isDefaultVfiler() {
        // The name must match "vfiler0" exactly, including case.
        return _name.equals(DEFAULT_VFILER_NAME);
    }

    /**
     *
     * Returns the vFiler's current status.
     *
     * @return The status of this vFiler.
     */
    public String getStatus() {
        return _status;
    }

    /**
     *
     * Returns the vFiler's storage resources.
     *
     * @return A List of StorageResource objects.
     */
    public List getStorageResources() {
        // This returns the stored list itself, with the root entry at index 0 when one was
        // reported.
        return _storageResources;
    }

    /**
     *
     * Returns the name of the IPSpace this vFiler exists in.
     *
     * @return The IPSPace name, a String.
     */
    public String getIPSpaceName() {
        return _ipSpaceName;
    }

    /**
     *
     * Returns the vFiler's network resources in a sorted TreeSet.
     *
     * @return A Set of NetworkResource objects.
     */
    public Set getNetworkResources() {
        return getNetworkResources(SORTED);
    }

    /**
     *
     * Returns the vFiler's network resources.
     *
     * @param sorted If true, returns the objects in a sorted Set.
     * @return A Set of NetworkResource objects.
     */
    public Set getNetworkResources(boolean sorted) {
        if (sorted && (_networkResources != null)) {
            // The sorted form returns a fresh TreeSet copy. The unsorted form returns this
            // object's own set, so changes a caller makes to it are seen here.
            return new TreeSet(_networkResources);
        }

        // This returns null only when the field is null. Objects built by getVfilersViaZAPI always
        // hold a non-null set.
        return _networkResources;
    }

    /**
     *
     * Returns whether or not NFS protocol access to this vFiler is allowed.
     *
     * @return A boolean.
     */
    public boolean isNFSAllowed() {
        // Protocol names are compared exactly. The constants are lower case, so a reply of "NFS"
        // would not match.
        return _allowedProtocols.contains(Vfiler.PROTOCOL_NFS);
    }

    /**
     *
     * Returns whether or not CIFS protocol access to this vFiler is allowed.
     *
     * @return A boolean.
     */
    public boolean isCIFSAllowed() {
        return _allowedProtocols.contains(Vfiler.PROTOCOL_CIFS);
    }

    /**
     *
     * Returns whether or not RSH protocol access to this vFiler is allowed.
     *
     * @return A boolean.
     */
    public boolean isRSHAllowed() {
        return _allowedProtocols.contains(Vfiler.PROTOCOL_RSH);
    }

    /**
     *
     * Returns whether or not iSCSI protocol access to this vFiler is allowed.
     *
     * @return A boolean.
     */
    public boolean isISCSIAllowed() {
        return _allowedProtocols.contains(Vfiler.PROTOCOL_ISCSI);
    }

        /**
     *
         * Return a vfiler's admin hosts.
         */
        public String getAdminHosts () {
                //      The admin hosts are read from the registry.
                String key = "vfiler." + _name + ".options.admin.hosts";
                String adminHosts = "";
                try{
                        adminHosts = Registry.get(key);
                        if(adminHosts == null)
                                adminHosts = "";
                }catch(IOException e){
                        adminHosts = "";
                        String message = "Error while retrieving '" + key + "' from the registry: " + e.getMessage();
                        ONTAP.syslog(7,message);
                }
                // The result is never null. A missing key and a registry IOException both give "".
                return adminHosts;
        }

    /**
     * Return a vfiler's DNS configuration.
     */
    public DNSConfig getDNSConfig() {
        return DNSConfig.getDNSConfigForVfiler(_name);
    }

    /**
     * Return a vfiler's NIS configuration.
     */
    public NISConfig getNISConfig() {
        return NISConfig.getNISConfigForVfiler(_name);
    }

    /**
     *
     * Compares this vFiler to another vFiler based on its name.
     *
     * @param checkObject the Object to compare to.
     * @return An int indicating the compare result.
     */
    public int compareTo(Object checkObject) {
        int comparison = 0;

        // Both null and non-Vfiler arguments give -1 instead of throwing.
        if (checkObject == null) {
            return -1;
        }

        try {
            Vfiler vfiler = (Vfiler)checkObject;
            String name1 = vfiler.getName();
            // String.compareTo is case-sensitive and ordinal, so "VF2" sorts before "vf1".
            comparison = getName().compareTo(name1);
        }
        catch (ClassCastException classCastException) {
            return -1;
        }

        return comparison;
    }

    /**
     *
     * Tests to see if this object is equal to another Vfiler object.
     * Returns true if the two objects' names match.
     *
     * @param checkObject The object to check.
     * @return A boolean.
     */
    public boolean equals(Object checkObject) {
        boolean isEqual = false;

        if (this == checkObject) {
            return true;
        }

        try {
            Vfiler vfiler = (Vfiler)checkObject;
            // Equality depends on the name alone. A null argument or one of another type lands in
            // a catch block and gives false.
            isEqual = _name.equals(vfiler.getName());
        }
        catch (ClassCastException classCastException) {
        }
        catch (NullPointerException nullPointerException) {
        }

        return isEqual;
    }

}
