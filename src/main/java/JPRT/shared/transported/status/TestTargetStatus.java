package JPRT.shared.transported.status;

import JPRT.shared.Email;
import JPRT.shared.Globals;
import JPRT.shared.ID;
import JPRT.shared.JobReporter;
import JPRT.shared.StateEnum;
import JPRT.shared.transported.BuildFlavorID;
import JPRT.shared.transported.JobID;
import JPRT.shared.transported.PlatformID;
import JPRT.shared.transported.ProductReleaseID;
import JPRT.shared.transported.StateID;
import JPRT.shared.transported.TestTargetID;
import JPRT.shared.transported.TimeStampID;
import JPRT.shared.transported.UserID;
import JPRT.xmltransport.Transportable;
import JPRT.xmltransport.transport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The {@code TestTargetStatus} class keeps track of the
 * result of a particular job test target invocation.
 */

public class TestTargetStatus extends ID implements Transportable {
    /**
     * This is the same transport version check as in the other status classes. initialize asserts
     * this value when assertions are enabled.
     */
    private static final String transportVer = "1.0";
    @transport private String transportVersion = transportVer;

    @transport private final JobID jobID;
    @transport private final UserID userId;
    @transport private final String extraFlags;

    @transport private final TestTargetID testTargetID;
    @transport private final ProductReleaseID productRelease;
    @transport private StateID state;
    @transport private final boolean killOnTimeout;
    @transport private TimeStampID startTime;
    @transport private TimeStampID finishTime;
    @transport private PlatformID assignedPlatform;
    @transport private final boolean needSiblingBuild;

    public void initialize() {
        assert transportVer.equals(transportVersion) :
            "Transport fields have changed";
    }

    /**
     * Defaults are no extra flags, no assigned platform, killOnTimeout false and needSiblingBuild
     * true. Both times come from the no-argument TimeStampID, not TimeStampID(0) as getAll uses.
     */
    public TestTargetStatus() {
        this(new JobID(), new UserID(), null, new TestTargetID(),
             new ProductReleaseID(), new StateID(), false,
             new TimeStampID(), new TimeStampID(), null, true);
    }

    public TestTargetStatus(JobID jobID, UserID userId, String extraFlags,
        TestTargetID testTargetID,
        ProductReleaseID productRelease, StateID state, boolean killOnTimeout,
        TimeStampID startTime, TimeStampID finishTime, PlatformID assignedPlatform,
        boolean needSiblingBuild) {
        this.jobID = jobID;
        this.userId = userId;
        this.extraFlags = extraFlags;
        this.testTargetID = testTargetID;
        this.productRelease = productRelease;
        this.state = state;
        this.killOnTimeout = killOnTimeout;
        this.startTime = startTime;
        this.finishTime = finishTime;
        this.assignedPlatform = assignedPlatform;
        this.needSiblingBuild = needSiblingBuild;
    }

    /**
     * This is a shallow copy: state, times, assigned platform and IDs are the same references.
     * Only the wrapper object is new, so later set calls on either object do not affect the other.
     */
    public TestTargetStatus copy() {
        return new TestTargetStatus(jobID, userId, extraFlags, testTargetID,
                                     productRelease, state, killOnTimeout, startTime, finishTime,
                                     assignedPlatform, needSiblingBuild);
    }

    /**
     * This starts from copy, so job, flags, target, release, killOnTimeout, needSiblingBuild and
     * the assigned platform are kept. Only the state and the two times are replaced.
     */
    public TestTargetStatus getRerunCopy() {
        TestTargetStatus t = copy();
        t.state = new StateID(StateEnum.NOT_STARTED);
        t.startTime = new TimeStampID();
        t.finishTime = new TimeStampID();
        return t;
    }

    /**
     * The toUniqueString method creates and returns a {@code String}
     * representation of this {@code TestTargetStatus}.
     *
     * @return A {@link String} representation of this {@code TestTargetStatus}
     * object.
     */

    public String toUniqueString() {
        // This is only the target ID, so the same target in two jobs gives the same string.
        return testTargetID.toString();
    }

    /**
     * Returns a {@code List} of {@link TestTargetStatus} objects for the
     * specified job and release.
     *
     * @param jobID The job ID for the job to which the targets belong.
     * @param userId The user who submitted the job.
     * @param extraFlags Any extra flags to be added to the internal list.
     * @param killOnTimeout Default to killing on timeout for all test
     * targets added to the list.
     * @param productRelease The ProductReleaseID of the requested test
     * targets.
     * @return A {@code List} of {@code TestTargetStatus} objects for
     * all of the test targets specified.
     *
     * @see JobStatus#JobStatus
     */

    public static List<TestTargetStatus> getAll(JobID jobID, UserID userId,
            String extraFlags, boolean killOnTimeout, ProductReleaseID productRelease,
            boolean needSiblingBuild) {
        // This uses every test target ID of the release. If TestTargetID.getAll returns null, so
        // does this.
        return getAll(jobID, userId, extraFlags, killOnTimeout,
                       productRelease, needSiblingBuild,
                       TestTargetID.getAll(productRelease));
    }

    /**
     * Returns a {@code List} of the desired {@link TestTargetStatus} objects.
     *
     * @param jobID The job ID for the job to which the targets belong.
     * @param userId The user who submitted the job.
     * @param extraFlags Any extra flags to be added to the internal list.
     * @param killOnTimeout Default to killing on timeout for all test
     * targets added to the list.
     * @param productRelease The ProductReleaseID of the requested test
     * targets.
     * @param needSiblingBuild True if the build of any siblings or
     * counterparts in the JobStatus must succeed before this test may run.
     * @param idList A {@code List} of all TestTargetIDs to use.
     * @return A {@code List} of {@code TestTargetStatus} objects for
     * the test targets specified, or null if {@code idList} is null.
     *
     * @see JobStatus#JobStatus
     */

    public static List<TestTargetStatus> getAll(JobID jobID, UserID userId,
            String extraFlags, boolean killOnTimeout, ProductReleaseID productRelease,
            boolean needSiblingBuild, List<TestTargetID> idList) {

        // A null idList gives null, and an empty list gives an empty list. Every entry starts
        // NOT_STARTED with both times at TimeStampID(0) and no assigned platform. Two IDs give two
        // entries sharing the same jobID, userId and productRelease references.
        List<TestTargetStatus> statusList = null;
        if (idList != null) {
            statusList = new ArrayList<TestTargetStatus>();
            for (TestTargetID target : idList) {
                statusList.add(new TestTargetStatus(jobID, userId, extraFlags,
                        target, productRelease, new StateID(StateEnum.NOT_STARTED),
                        killOnTimeout, new TimeStampID(0), new TimeStampID(0),
                        null, needSiblingBuild));
            }
        }
        return statusList;
    }

    /**
     * Updates this {@code TestTargetStatus} object with the state, start
     * time and finish time of {@code newStatus}.
     *
     * @param newStatus The updated {@code TestTargetStatus} object from
     * which to copy values.
     */

    public void update(TestTargetStatus newStatus) {
        // Only the state and times are taken; this object's platform, flags and IDs stay as they
        // are. The values are references shared with newStatus, not copies.
        state = newStatus.state;
        startTime = newStatus.startTime;
        finishTime = newStatus.finishTime;
    }

    /**
     * Returns the job ID associated with this {@code TestTargetStatus} object.
     *
     * @return The {@link JobID}.
     */

    public JobID getJobID() {
        return jobID;
    }

    /**
     * Returns the user ID associated with this {@code TestTargetStatus} object.
     *
     * @return The {@link UserID}.
     */

    public UserID getUser() {
        return userId;
    }

    /**
     * Returns any extraFlags associated with this {@code TestTargetStatus} object.
     *
     * @return A {@link String} with any extraFlags associated with this
     * {@code TestTargetStatus} object if it exists; otherwise, a null value.
     */

    public String getExtraFlags() {
        return extraFlags;
    }

    /**
     * Returns the {@code TestTargetID} associated with this
     * {@code TestTargetStatus} object.
     *
     * @return The {@link TestTargetID}.
     */

    public TestTargetID getTestTargetID() {
        return testTargetID;
    }

    /**
     * Returns the {@code PlatformID} associated with this
     * {@code TestTargetStatus} object.
     *
     * @return The {@link PlatformID}.
     */

    public PlatformID getPlatform() {
        // The platform is derived from the target ID, not from assignedPlatform.
        // setAssignedPlatform accepts any value, so the two can differ.
        return testTargetID.getPlatform();
    }

    /**
     * Sets the {@code PlatformID} assigned to run this {@code TestTargetStatus} object.
     *
     * @param assignedPlatform The {@code PlatformID} on which to run the test.
     */

    public void setAssignedPlatform(PlatformID assignedPlatform) {
	this.assignedPlatform = assignedPlatform;
    }

    /**
     * Returns the assigned {@link PlatformID} associated with this {@link
     * TestTargetStatus} object.
     *
     * @return The assigned {@link PlatformID}.
     */

    public PlatformID getAssignedPlatform() {
	return assignedPlatform;
    }

    /**
     * Returns the {@code ProductReleaseID} associated with this
     * {@code TestTargetStatus} object.
     *
     * @return The {@link ProductReleaseID}.
     */

    public ProductReleaseID getRelease() {
        return productRelease;
    }

       /**
     * Returns the {@code BuildFlavorID} associated with this
     * {@code TestTargetStatus} object.
     *
     * @return The {@link BuildFlavorID}.
     */

    public BuildFlavorID getBuildFlavor() {
                return testTargetID.getBuildFlavor();
        }

    /**
     * Returns the state of the job target associated with this
     * {@code TestTargetStatus} object.
     *
     * @return A {@link StateID} for the {@code TestTarget}.
     */

    public StateID getState() {
        return state;
    }

    /**
     * Sets the state for the job target associated with this
     * {@code TestTargetStatus} object.
     *
     * @param state A {@link StateID} to be set for the {@code TestTarget}.
     */

    public void setState(StateID state) {
        this.state = state;
    }

    /**
     * Returns the indication of whether the user has requested that the
     * build be killed if the testing execution times out.
     *
     * @return killOnTimeout
     */

    public boolean killOnTimeout() {
        return killOnTimeout;
    }

    public TimeStampID getStartTime() {
        return startTime;
    }

    public void setStartTime(TimeStampID startTime) {
        this.startTime = startTime;
    }

    public TimeStampID getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(TimeStampID finishTime) {
        this.finishTime = finishTime;
    }

    /**
     * Returns whether the test must wait for built siblings or counterparts
     * in order to run.
     *
     * @return True if the build of any siblings or counterparts must succeed
     * before this test may run, False if the test may run regardless.
     */

    public boolean needSiblingBuild() {
	return needSiblingBuild;
    }

    /**
     * Sends an email to a user notifying the user that the test process
     * was stopped because the execution timed out.
     */

    public void emailTimeoutNotice() {
        String subject =
            "notification - test timeout" + ", job " + jobID.toString();

        Email e = new Email(userId.getEmail(), Globals.getMailNotify());
        e.setSubject(subject);
        e.println("target: " + toString());
        JobReporter jobReporter = new JobReporter(jobID);
        e.println(jobReporter.jobTestReport(this));
        // Send failures are only logged as warnings, and the caller gets no indication.
        try {
            e.send();
        } catch (IOException ex) {
            Globals.warning(ex, "IOException on timeout email for job " +
                            jobID.toString());
        } catch (InterruptedException ex) {
            Globals.warning(ex, "InterruptedException on timeout email for job " +
                            jobID.toString());
        }
    }
}
