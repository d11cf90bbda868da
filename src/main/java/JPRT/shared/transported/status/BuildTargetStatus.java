/*
 * Tracks one build target of one job. The job, target, product release and make directory are
 * fixed, and the boot and import products are set once. Alongside them are progress fields that
 * callers change: state, start and finish times, and the assigned platform. getAll creates a
 * NOT_STARTED entry with zero timestamps for each target ID. getRerunCopy resets progress for a
 * new run, and update copies progress from another instance. findBuildStatus picks an entry from a
 * list either by exact ID or by OS/arch. After XML transport, initialize fills a missing boot or
 * import product from productRelease.
 */
package JPRT.shared.transported.status;

import JPRT.shared.ID;
import JPRT.shared.StateEnum;
import JPRT.shared.transported.BuildTargetID;
import JPRT.shared.transported.JobID;
import JPRT.shared.transported.PlatformID;
import JPRT.shared.transported.ProductReleaseID;
import JPRT.shared.transported.StateID;
import JPRT.shared.transported.TimeStampID;
import JPRT.xmltransport.Transportable;
import JPRT.xmltransport.transport;

import java.util.ArrayList;
import java.util.List;

public class BuildTargetStatus extends ID implements Transportable {
    // @transport
    private static final String transportVer = "1.0";
    // -- @transport
    @transport private String transportVersion = transportVer;
    @transport private final JobID jobID;
    @transport private final BuildTargetID buildTargetID;
    @transport private final ProductReleaseID productRelease;
    /**
     * Not final so initialize can fill it in after transport; the same holds for importProduct.
     */
    @transport private ProductReleaseID bootProduct;
    @transport private ProductReleaseID importProduct;
    @transport private final String makeDir;
    @transport private StateID state;
    @transport private TimeStampID startTime;
    @transport private TimeStampID finishTime;
    @transport private PlatformID assignedPlatform;

    //-- @Transportable
    // Boot and import products missing after transport are inferred from
    // productRelease.
    public void initialize() {
        // If you get an assert here you probably changed a @transport field and need to update transportVersion above.
        assert (transportVer.equals(transportVersion)) : "Transport fields have changed";

        // Requires productRelease to be non-null, since the boot product is derived from it.
        if (bootProduct == null) {
            bootProduct = productRelease.getBootProduct();
        }

        if (importProduct == null) {
            importProduct = productRelease;
        }
    }

    /**
     * State NONE, both products taken from the default release, and makeDir and assignedPlatform
     * left null.
     */
    public BuildTargetStatus() {
        // Default values.
        this(new JobID(),
             new BuildTargetID(),
             ProductReleaseID.getDefault(),
             ProductReleaseID.getDefault().getBootProduct(),
             ProductReleaseID.getDefault(),
             null,
             new StateID(StateEnum.NONE),
             new TimeStampID(),
             new TimeStampID(),
             null);
    }

    public BuildTargetStatus(JobID jobID, BuildTargetID buildTargetID, ProductReleaseID productRelease, ProductReleaseID bootProduct,
            ProductReleaseID importProduct, String makeDir, StateID state, TimeStampID startTime, TimeStampID finishTime,
            PlatformID assignedPlatform) {
        this.jobID            = jobID;
        this.buildTargetID    = buildTargetID;
        this.productRelease   = productRelease;
        this.bootProduct      = bootProduct;
        this.importProduct    = importProduct;
        this.makeDir          = makeDir;
        this.state            = state;
        this.startTime        = startTime;
        this.finishTime       = finishTime;
        this.assignedPlatform = assignedPlatform;
    }

    /**
     * Shallow copy: the new object shares the same ID, state and timestamp objects as this one.
     */
    public BuildTargetStatus copy() {
        return new BuildTargetStatus(
            jobID, buildTargetID, productRelease, bootProduct, importProduct, makeDir, state, startTime, finishTime, assignedPlatform);
    }

    // Get a copy of the build target status but reset start/finish/state for
    // execution.
    public BuildTargetStatus getRerunCopy() {
        BuildTargetStatus t = copy();
        // Assigns new objects instead of changing the shared ones, so the original keeps its state
        // and times.
        t.state      = new StateID(StateEnum.NOT_STARTED);
        t.startTime  = new TimeStampID();
        t.finishTime = new TimeStampID();
        return t;
    }

    @Override
    public String toUniqueString() { return buildTargetID.toString(); }

    /**
     * Copies only progress; identity fields and assignedPlatform stay as they are, and the state
     * and time objects become shared with newStatus.
     */
    public void update(BuildTargetStatus newStatus) {
        state      = newStatus.state;
        startTime  = newStatus.startTime;
        finishTime = newStatus.finishTime;
    }

    public static List<BuildTargetStatus> getAll(JobID jobID, ProductReleaseID productRelease,
    		ProductReleaseID bootProduct, ProductReleaseID importProduct, String makeDir) {
    	// One status per target ID that BuildTargetID.getAll returns for the product release.
    	return getAll(jobID, productRelease, bootProduct, importProduct, makeDir, BuildTargetID.getAll(productRelease));
    }

    public static List<BuildTargetStatus> getAll(JobID jobID,
            ProductReleaseID productRelease, ProductReleaseID bootProduct, ProductReleaseID importProduct, String makeDir,
            List<BuildTargetID> idList) {
        List<BuildTargetStatus> statusList = new ArrayList<BuildTargetStatus>();

        for (BuildTargetID id : idList) {
            // Every entry starts NOT_STARTED with both timestamps built from 0L and no assigned
            // platform.
            statusList.add(new BuildTargetStatus(
                    jobID, id, productRelease, bootProduct, importProduct, makeDir, new StateID(StateEnum.NOT_STARTED), new TimeStampID(0L), new TimeStampID(0L), null));
        }

        return statusList;
    }

    public String getMakeDir() {
       return makeDir;
    }

    public ProductReleaseID getProductRelease() {
        return productRelease;
    }

    public ProductReleaseID getBootProduct() {
        return bootProduct;
    }

    public ProductReleaseID getImportProduct() {
        return importProduct;
    }

    /**
     * Derived from the target ID; it can differ from assignedPlatform, which stays null until
     * setAssignedPlatform is called.
     */
    public PlatformID getPlatform() { return buildTargetID.getPlatform(); }

    public void setAssignedPlatform(PlatformID assignedPlatform) { this.assignedPlatform = assignedPlatform; }

    public PlatformID getAssignedPlatform() { return assignedPlatform; }

    public JobID getJobID() { return jobID; }

    public BuildTargetID getBuildTargetID() { return buildTargetID; }

    public StateID getState() { return state; }

    public void setState(StateID state) { this.state = state; }

    public TimeStampID getStartTime() { return startTime; }

    public void setStartTime(TimeStampID startTime) { this.startTime = startTime; }

    public TimeStampID getFinishTime() { return finishTime; }

    public void setFinishTime(TimeStampID finishTime) { this.finishTime = finishTime; }

    // Search given list for build status matching given build target ID,
    // either exactly or by OS/arch.
    public static BuildTargetStatus findBuildStatus(List<BuildTargetStatus> list, BuildTargetID id, boolean exact) {
        BuildTargetStatus retVal = null;

        for (BuildTargetStatus built : list) {
            BuildTargetID bid = built.getBuildTargetID();
            // Exact mode uses equals and the other mode uses sameOsArch; the first match in list
            // order is returned, so with [A, B] both matching, A is returned, and null if nothing
            // matches.
            if ((exact && bid.equals(id)) || (!exact && bid.sameOsArch(id))) {
                retVal = built;
                break;
            }
        }

        return retVal;
    }
}
