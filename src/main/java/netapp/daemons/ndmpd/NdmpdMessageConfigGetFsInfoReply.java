/*
 * Builds file-system information for each volume from registry entries under "status.vols.". A
 * registry walk splits each key into a volume name and a property name and groups the values in
 * one Properties per volume. The reply then gives, for each volume, fixed descriptive fields,
 * sizes and file counts as pairs of high and low 32-bit words, and a state string. An exception
 * during the walk sets errcode 7 and a volume count of 0, while a bad number in one volume zeroes
 * only that volume's figures.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import netapp.util.Registry;
import netapp.util.RegistryItem;

/** Returns file system information for each volume found in the registry. */
class NdmpdMessageConfigGetFsInfoReply extends NdmpdMessage {

    private int errcode; // reply
    /**
     * Holds the latest failure; a number-parse failure in any volume replaces it, so writeLog
     * shows only the most recent.
     */
    private Exception exception;

    protected NdmpdMessageConfigGetFsInfoReply(int msgid, 
                        NdmpdInput i, NdmpdOutput o) {
        super(msgid);
	    method = 261;
        name = "NDMP_CONFIG_GET_FS_INFO";

        input = i;
        output = o;
    }

    protected void readBody() throws IOException {
    }

    protected void execute() throws IOException {
        String handle;
        RegistryItem item;
        String key; int index;
        String volume;
        String property;
        Properties volumes_properties;
        String info_static_prefix = "status.vols.";
        Hashtable volumes = new Hashtable();

		try
		{
            errcode = 0;

			// Walk all volume status attributes in the registry.
            handle = Registry.walkinit(info_static_prefix);

            for (;;) {
                item = Registry.walknextitem(handle);

                if (item == null) 
                    break;  // Finished processing information attributes

                // key after the prefix, e.g. "vol0.sizetotal.bytes"
                key = item.key.substring(info_static_prefix.length());
                // For "vol0.sizetotal.bytes", index is 4, volume is "vol0" and property is
                // "sizetotal.bytes". A key without a dot gives index -1, so substring throws and
                // the catch below sets errcode 7.
                index = key.indexOf('.');
                volume = key.substring(0, index); // gets the volume name
                // The first property seen for a volume creates its Properties; later properties
                // are added to it.
                if (volumes.get(volume) == null) {
                    volumes.put(volume, new Properties());
                }
                property = key.substring(index+1);
                ((Properties)volumes.get(volume)).put(property, item.value);
            }
        }
        catch (Exception e) {
            exception = e;
            errcode = 7;
        }
        synchronized (output) {
            output.markStartRec();

            writeHeader();

            output.putLong(errcode);
            if (errcode == 0) {
                // Hashtable key order is not sorted, so volumes can come out in any order.
                Enumeration enu = volumes.keys();
                output.putLong(volumes.size());

                while (enu.hasMoreElements()) {
                    key = (String) enu.nextElement();
                    volumes_properties = (Properties)volumes.get(key);

                    // Fixed leading fields: a 0 word, the type string, "/vol/" plus the volume
                    // name as the path, and an empty string.
                    output.putLong(0);  // invalid
                    output.putString("WAFL");
                    output.putString("/vol/" + key);
                    output.putString("");
		    
                    long sizetotal, sizeused, avail;
                    long filestotal, filesused;
                    // A missing property reaches new Long(null), which throws
                    // NumberFormatException just as bad text does, so all five figures for that
                    // volume become 0. Otherwise avail is total minus used; for example, 1000 -
                    // 400 = 600.
                    try {
                        sizetotal = new Long(volumes_properties.
                                             getProperty("sizetotal.bytes")).longValue();
                        sizeused = new Long(volumes_properties.
                                             getProperty("sizeused.bytes")).longValue();
                        avail = sizetotal - sizeused;
                        filestotal = new Long(volumes_properties.
                                              getProperty("filestotal")).longValue();
                        filesused = new Long(volumes_properties.
                                              getProperty("filesused")).longValue();
                    } catch (NumberFormatException ne) {
                        sizetotal = 0;
                        sizeused = 0;
                        avail = 0;
                        filestotal = 0;
                        filesused = 0;
                        exception = ne;
                    }

                    /* High word before low word */
                    output.putLong(NdmpCons.getHighByte(sizetotal));
                    output.putLong(NdmpCons.getLowByte(sizetotal));
                    output.putLong(NdmpCons.getHighByte(sizeused));
                    output.putLong(NdmpCons.getLowByte(sizeused));
                    output.putLong(NdmpCons.getHighByte(avail));
                    output.putLong(NdmpCons.getLowByte(avail));

                    output.putLong(NdmpCons.getHighByte(filestotal));
                    output.putLong(NdmpCons.getLowByte(filestotal));
                    output.putLong(NdmpCons.getHighByte(filesused));
                    output.putLong(NdmpCons.getLowByte(filesused));

                    output.putLong(0);

                    // A volume without a state property gets an empty string, so every volume
                    // entry has the same number of fields.
                    if (volumes_properties.getProperty("state") == null) {
                        output.putString("");
                    } else
                        output.putString(volumes_properties.getProperty("state"));
                }
            }
            else {
                // After a walk failure the count is 0, so no volume entries follow the error code.
                output.putLong(0);
            }
            output.markEndRec();
        }
    }

    protected void writeLog(NdmpDebug out) {
        out.println(30,
                    "Error code: " + 
                    NdmpCons.ErrStrings[errcode]);
        if (exception != null) 
            out.println(50,
                        exception, "Exception: ");
    }
}
