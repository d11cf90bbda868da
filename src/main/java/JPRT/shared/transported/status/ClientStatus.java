/*
 * Describes one client machine: a fixed platform and hostname, whether it accepts work, the
 * duration passed to MiscUtils.durationToString, and its build and test target statuses, all
 * carried by the XML transport. toUniqueString produces the line that AllClientStatus prints for
 * each client in verbose mode, after grouping clients by platform and sorting them by hostname.
 * That line shows the active build target if its state is not NONE, otherwise the active test
 * target, otherwise IDLE, with the duration in parentheses when a target is shown.
 */
package JPRT.shared.transported.status;

import JPRT.shared.ID;
import JPRT.shared.MiscUtils;
import JPRT.shared.StateEnum;
import JPRT.shared.transported.HostID;
import JPRT.shared.transported.PlatformID;
import JPRT.xmltransport.Transportable;
import JPRT.xmltransport.transport;

public class ClientStatus extends ID implements Transportable {
    // @transport
    private static final String transportVer = "1.0";
    // -- @transport
    @transport private String               transportVersion = transportVer;
    @transport private final PlatformID     platform;
    @transport private final HostID         hostname;
    @transport private boolean              acceptingWork;
    @transport private long                 duration;
    /**
     * Null when built by the no-argument constructor, as is testTargetStatus.
     */
    @transport private BuildTargetStatus    buildTargetStatus;
    @transport private TestTargetStatus     testTargetStatus;

    //-- @Transportable
    public void initialize() {
        // If you get an assert here you probably changed a @transport field and need to update transportVersion above.
        assert (transportVer.equals(transportVersion)) : "Transport fields have changed";
    }

    // For XMLTransport.
    public ClientStatus() { this(null, null, false, 0L, null, null); }

    /**
     * Stores both target statuses by reference, so later updates to those objects are reflected in
     * this client's output.
     */
    public ClientStatus(PlatformID platform, HostID hostname, boolean acceptingWork, long duration,
            BuildTargetStatus buildTargetStatus, TestTargetStatus testTargetStatus) {
        this.platform = platform;
        this.hostname = hostname;
        this.acceptingWork = acceptingWork;
        this.duration = duration;
        this.buildTargetStatus = buildTargetStatus;
        this.testTargetStatus = testTargetStatus;
    }

    @Override
    public String toUniqueString() {
        String str = hostname + ": ";

        // The build target is checked first, so a client with both targets active reports only the
        // build. Both target statuses must be non-null to reach the IDLE branch.
        if (!buildTargetStatus.getState().equals(StateEnum.NONE)) {
            str += "build target " + buildTargetStatus.toString() +
                   " (" + MiscUtils.durationToString(duration) + ")";

        } else if (!testTargetStatus.getState().equals(StateEnum.NONE)) {
            str += "test target " + testTargetStatus.toString() +
                   " (" + MiscUtils.durationToString(duration) + ")";

        } else {
            str += "IDLE";
        }

        return str;
    }

    public PlatformID getPlatform() { return platform; }

    public HostID getHostname() { return hostname; }

    public boolean isAcceptingWork() { return acceptingWork; }

    public void setAcceptingWork(boolean acceptingWork) { this.acceptingWork = acceptingWork; }

    public void setDuration(long duration) { this.duration = duration; }

    public BuildTargetStatus getBuildTargetStatus() { return buildTargetStatus; }

    public TestTargetStatus getTestTargetStatus() { return testTargetStatus; }
}
