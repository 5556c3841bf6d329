/*
 * Handles only the mediatype setting of a network interface. With filltemp, a missing mediatype is
 * taken from the stored value. makePersistent stores the value, builds an ifconfig command from it
 * and writes that line through EtcRc. It stops at the first step that fails and returns that
 * step's message, or returns null on success.
 */
package netapp.util;

import java.io.IOException;

/** Class for modifying persistent parameters of an ifconfig interface */
public class TrunkedNetworkInterface extends NetworkInterface {

    public TrunkedNetworkInterface( String iface, Credentials credentials ){
        super( iface, credentials );
    }
    
    public TrunkedNetworkInterface( String iface, boolean filltemp,
                                    Credentials credentials ){

        super( iface, credentials );

        // This fill runs after super, so the fields the base constructor sets are already in
        // place.
        if( filltemp ){
            fillFromPersistent();
        }
    }

    /** fill empty member variables from registry */
    void fillFromPersistent(){
        Log.debug( "ifconfig", "fillFromPersistent called" );
        // Only a null mediatype is filled in; a value that is already set is kept.
        if( m_mediatype == null )
            m_mediatype = getPersistentValue( "mediatype" );
    }

    /** Return command that will put persistent values into operation */
    public String commandToConfigure() throws IOException {
        Log.debug( "ifconfig", "commandToConfigure, "
                   + "mediatype=" + m_mediatype );
        if( m_iface == null ){
            throw new IOException( "Value of iface null!?" );
        }

        // The command uses the value returned by getRealMediatype, not the raw field.
        String mediatype = getRealMediatype( m_mediatype );
        
        // For example, interface "e0" with a mediatype that resolves to "auto" gives "ifconfig e0
        // mediatype auto".
        String command = "ifconfig " + m_iface
            + " mediatype " + mediatype;
        Log.debug( "ifconfig", "TrunkedNetworkInterface, commandToConfigure="
                   + command);
        
        return command;
    }

    /** make temporary values persistent; returns an error message or null */
    public String makePersistent(){
        Log.debug( "ifconfig", "NetworkInterface.makePersistent start" );
        
        try {
            // The value is stored first, so if a later step fails the stored mediatype has still
            // been changed.
            persistValue( m_iface, "mediatype", m_mediatype );
        }
        catch(IOException ie){
            return "Error while making attributes persistent: "
                + ie.getMessage();
        }

        Log.debug( "ifconfig", "Updating /etc/rc" );
        String line = "";
        try {
            // This step throws if m_iface is null, even though persistValue above has already run
            // with it.
            line = commandToConfigure();
        }
        catch(IOException e){
            return "Error while constructing command: " + e.getMessage();
        }

        Log.debug( "ifconfig", "Updating /etc/rc, line=" + line );        
        try {
            EtcRc.setIfconfigLine( true, m_iface, line );
        }
        catch(Exception e){
            return "Error while updating /etc/rc: " + e.getMessage();
        }

        // A null return means every step succeeded.
        return null;        
    }

}
