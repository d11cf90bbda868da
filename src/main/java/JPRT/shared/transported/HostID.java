package JPRT.shared.transported;

import JPRT.shared.Globals;
import JPRT.shared.ID;
import JPRT.xmltransport.Transportable;
import JPRT.xmltransport.transport;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

/**
 * An identifier for a host
 *
 */
public class HostID extends ID implements Transportable {

    // ===== Transport =====

    // Set the code version for transport
    static private final String transportVer = "1.0"; // This field must be first
    @transport private String transportVersion = transportVer;

    // validate is called just after automatic rehydration
    @Override public void initialize() {
        assert(transportVer.equals(transportVersion)) : "Transport fields have changed";
    }

    public HostID() {
        this(null);
    }

    // ===== End of Transport =====

    @transport private final String hostname;
    private final InetAddress address;

    /**
     * Constructor given hostname.
     *
     * @param hostname hostname
     */
    public HostID(String hostname) {
        super();

        InetAddress address = null;

        // "localhost" is looked up as the local host. The stored name is then that host's
        // canonical name, not the literal text.
        if ("localhost".equals(hostname)) {
            hostname = null;
        }

        try {
            if (hostname == null) {
                address = InetAddress.getLocalHost();
            } else {
                address = InetAddress.getByName(hostname);
            }
            // If the lookup fails, the name stays as given (null for the local host case) and
            // address stays null.
            hostname = address.getCanonicalHostName();
        } catch (UnknownHostException e) {
            Globals.warning(e, "UnknownHostException getting host information");
        }
        // This is checked only when assertions are enabled.
        assert(hostname != null) : "Hostname not found";

        this.hostname = hostname;
        this.address  = address;
    }

    /**
     * Returns a new InetSocketAddress given a port number.
     *
     * @param port port
     * @return inet socket address
     */
    public InetSocketAddress getSocketAddress(int port) {
        // A null address gives the wildcard address.
        return new InetSocketAddress(address, port);
    }

    /**
     * Returns a unique string associated with this instance.
     *
     * @return unique id
     */
    @Override
    public String toUniqueString() {
        return hostname;
    }
}
