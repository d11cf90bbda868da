/*
 * Wraps an AllClientStatus summary for transport and renders it as a text report headed by the
 * current time. The no-argument constructor starts from an empty summary, and initialize checks
 * the transported version.
 */
package JPRT.shared.transported.status;

import JPRT.shared.ID;
import JPRT.xmltransport.Transportable;
import JPRT.xmltransport.transport;

import java.util.Date;

/**
 * The {@code OverallStatus} class maintains an {@link AllClientStatus}
 * summary of the status the clients are reporting.
 *
 * @see ID
 * @see AllClientStatus
 */

public class OverallStatus extends ID implements Transportable {

    private static final String transportVer = "1.0";
    @transport private String transportVersion = transportVer;

    @transport private final AllClientStatus allClientStatus;

    /**
     * Fails an assertion, when assertions are enabled, if the version read in differs from this
     * class's constant.
     */
    public void initialize() {
        assert transportVer.equals(transportVersion) :
            "Transport fields have changed";
    }

    public OverallStatus() {
        this(new AllClientStatus());
    }

    public OverallStatus(AllClientStatus allClientStatus) {
        this.allClientStatus = allClientStatus;
    }

    /**
     * The report starts with the current date, so calls a second apart give different strings.
     */
    public String toUniqueString() {
        return getStatusString(false);
    }

    public AllClientStatus getAllClientStatus() {
        return allClientStatus;
    }

    public String getStatusString(boolean verbose) {
        String str = "Status as of " + new Date() + "\n";
        str += "\n" + allClientStatus.getStatusString(verbose);
        return str;
    }

}
