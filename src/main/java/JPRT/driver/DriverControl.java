/*
 * Holds the driver's single control object, whose job manager is shared by the disk cleaner and
 * the work queue. createDriverControl must run before getDriverControl; it starts the listener,
 * waits for its accept thread, then checks the external tools, then starts the work queue and disk
 * cleaner. Any throwable during startup closes the listener and is reported as fatal. The
 * synchronized public methods gate new work on both the accepting flag and disk space, check jobs
 * against the capabilities of connected clients, queue submitted jobs and start conflict detection
 * in the background, and report combined status.
 */
package JPRT.driver;

import JPRT.shared.Globals;
import JPRT.shared.JobLayout;
import JPRT.shared.MiscUtils;
import JPRT.shared.StateEnum;
import JPRT.shared.external.ExternalCmd;
import JPRT.shared.external.ReturnValue;
import JPRT.shared.message.reply.SanityCheckReply;
import JPRT.shared.transported.CapabilitiesID;
import JPRT.shared.transported.JobID;
import JPRT.shared.transported.PlatformID;
import JPRT.shared.transported.StateID;
import JPRT.shared.transported.status.AllClientStatus;
import JPRT.shared.transported.status.BuildTargetStatus;
import JPRT.shared.transported.status.JobStatus;
import JPRT.shared.transported.status.TestTargetStatus;
import JPRT.sources.SourceManager;
import JPRT.sources.SourceManagerFactory;

import java.util.List;

public class DriverControl {

    /**
     * Set only by setAcceptingWork; isAcceptingWork also requires enough disk space, so a true
     * value here does not by itself admit work.
     */
    private boolean acceptingWork = true;
    /**
     * Rebuilt as a whole by setAcceptingWork; until then it only records the start time.
     */
    private String statusComment = "Started on " + MiscUtils.tod();
    private final DiskCleaner diskCleaner;
    private final ClientManager clientManager;
    /**
     * Initialized at its declaration so it already exists when the constructor passes it to
     * DiskCleaner and WorkQueue, which therefore share this one instance.
     */
    private final JobManager jobManager = new JobManager();
    private final WorkQueue workQueue;

    /**
     * Assigned only in createDriverControl and never cleared.
     */
    private static DriverControl currentDriverControl;

    private DriverControl() {
        diskCleaner = new DiskCleaner(jobManager);
        clientManager = new ClientManager();
        workQueue = new WorkQueue(clientManager, jobManager);
    }

    public static void createDriverControl() {
        // This assertion, when assertions are enabled, rejects a second startup in the same
        // process.
        assert currentDriverControl == null : "DC: Current driver control must be null here";
        currentDriverControl = new DriverControl();
        DriverListener listener = new DriverListener();
        try {
            // start returns only once the accept thread is running, so the driver already accepts
            // connections while the checks below run.
            listener.start();
            currentDriverControl.driverChecks();
            currentDriverControl.workQueue.start();
            currentDriverControl.diskCleaner.start();
        } catch (Throwable t) {
            // Closing the server channel before the fatal report releases the bound port.
            listener.close();
            Globals.fatal(t, "There was a fatal exception during startup. The driver is shutting down.");
        }
    }

    public static DriverControl getDriverControl() {
        assert currentDriverControl != null : "DC: Current driver control must not be null here";
        return currentDriverControl;
    }

    public ClientManager getClientManager() {
        assert clientManager != null : "DC: Current driver control client manager must not be null here";
        return clientManager;
    }

    public JobManager getJobManager() {
        assert jobManager != null : "DC: Current driver control job manager must not be null here";
        return jobManager;
    }

    public WorkQueue getWorkQueue() {
        assert workQueue != null : "DC: Current driver control work queue must not be null here";
        return workQueue;
    }

    /**
     * For example, setAcceptingWork(false, "Maintenance") leaves "Maintenance, not accepting work
     * as of " followed by the time of day.
     */
    public synchronized void setAcceptingWork(boolean value, String comment){
        acceptingWork = value;
        statusComment = comment + ", ";
        if (value) {
            statusComment += "accepting work";
        } else {
            statusComment += "not accepting work";
        }
        statusComment += " as of " + MiscUtils.tod();
    }

    public synchronized boolean isAcceptingWork(){
        boolean result = acceptingWork;
        // Low disk space overrides the flag without changing it, so work is accepted again once
        // space recovers, with no new call to setAcceptingWork.
        if ( !diskCleaner.isDiskSpaceOk()) {
            result = false;
        }
        return result;
    }

    private synchronized String statusComment() {
        String result = statusComment;
        if ( !diskCleaner.isDiskSpaceOk() ) {
            // The disk warning is appended directly after the stored comment, with no separator.
            result += "Not accepting work. Below minimum disk space limits";
        }
        return result;
    }

    /**
     * Only a job in CONFLICT is moved to RESOLVED; an unknown job, any other state, or a refusal
     * from changeJobState returns false.
     */
    public synchronized boolean continueJob(JobID jobID){
        boolean result = false;
        JobStatus job = jobManager.findJobStatus(jobID);
        if (job != null && job.getState().equals(StateEnum.CONFLICT)) {
            result = jobManager.changeJobState(jobID, new StateID(StateEnum.RESOLVED));
        }

        return result;
    }

    // Validate that the platforms we think we support are still available, for builds or tests
    private boolean clientFound( List<Client> allClients,
                                 PlatformID platform,
                                 boolean strict,
                                 boolean test )
    {
        // The loop does not stop at a match; the result is true if any client supports the
        // platform, and false for an empty client list.
        boolean result = false;
        for (Client client: allClients) {
            CapabilitiesID capabilities = client.getCapabilities();
            // For tests the strict flag is ignored; only build support takes it.
            if ( test ? capabilities.supportsTestPlatform(platform)
                      : capabilities.supportsBuildPlatform(platform, strict) ) {
               result = true;
            }
        }
        return result;
    }

    /**
     * A message from source file validation skips the platform checks; any message makes the reply
     * fatal. Build targets use the job's strict setting; test targets need a client that tests.
     */
    public synchronized void sanityCheck(JobStatus job, SanityCheckReply reply) {
        // validate returns null when the source files are acceptable; a non-null message skips the
        // client checks below.
        String msg = job.getSourceFiles().validate(job);

        if ( msg == null ) {

            StringBuilder message = new StringBuilder();
            // Iterates over a copy, so clients joining or leaving during the check do not affect
            // it.
            List<Client> allClients = clientManager.getClientListCopy();
            for (BuildTargetStatus b : job.getBuildTargetStatusList()) {
                if ( !clientFound(allClients, b.getPlatform(), job.strictPlatform(), false) ) {
                    // Each missing target adds its own prefixed sentence, so two missing targets
                    // repeat the prefix twice.
                    message.append("Cannot find clients needed for these targets: ");
                    message.append(b.toString());
                    message.append(" ");
                }
            }
            for (TestTargetStatus t : job.getTestTargetStatusList()) {
                if ( !clientFound(allClients, t.getPlatform(), false, true) ) {
                    message.append("Cannot find clients needed for these targets: ");
                    message.append(t.toString());
                    message.append(" ");
                }
            }
            // The administrator contact is added only when at least one target lacked a client.
            if ( message.length() > 0 ) {
                message.append("\n");
                message.append("Check with jprt system administrator: ");
                message.append(Globals.getMailAdmin());
                msg = message.toString();
            }
        }

        // When every check passes, the reply is left unchanged.
        if ( msg != null ) {
            reply.setMessage(msg);
            reply.setFatal(true);
        }
    }

    public synchronized boolean submitJob(final JobStatus job) {
        boolean result = false;

        // Returns false without queuing when the flag is off or disk space is low.
        if(isAcceptingWork() == false) {
            return result; // Don't allow any new work
        }
        JobID jobID = job.getJobID();

        // A duplicate ID only logs a warning and returns false; the queued job stays as it was.
        JobStatus checkForDups = jobManager.findJobStatus(jobID);
        if(checkForDups != null) {
            // just in case, check for dup job ids
            Globals.warning("Attempt to submit duplicate job id " + jobID);
        } else {

            jobManager.addJob(job);
            result = true;
            Globals.detail("Job " + jobID + " has been added to the job queue");
            // addJob has already written the current status file; the start status file is written
            // as well.
            job.write(new JobLayout(jobID).startStatusFile());

            // Detect source conflicts NOW!

            final List<JobStatus> jobs = jobManager.getJobList();

            if (jobs != null && jobs.size() > 0) {
                // Job 0 is treated as the one running; a job submitted into an empty queue lands
                // there and is not checked against itself.
                JobID headOfQueue = (jobs.get(0)).getJobID();

                if (!headOfQueue.equals(jobID)) {
                    // No point in checking conflicts against yourself
                    if (job.shouldSync()) {
                        // Not a derivative
                        DriverControlConflictRunnable runnable = new DriverControlConflictRunnable(job, jobs);
                        Thread t = new Thread(runnable, "Control.conflictDetection");
                        t.setDaemon(true);
                        t.start();
                    }
                }
            }
        }

        return result;
    }

    public synchronized AllClientStatus allClientStatus() {
        // Computed under this object's lock, so the flag and the comment come from the same
        // moment; the job list is a copy.
        return new AllClientStatus( isAcceptingWork(),
                                    statusComment(),
                                    getClientManager().getAllClientStatus(),
                                    jobManager.getJobList() );
    }

    private void driverChecks() {
        // Check for sudo, correct teamware tools
        if ( Globals.mac ) {
            return;
        }
        // Only a launch exception counts here, which shows whether sudo is found in the path; its
        // exit status is not examined.
        ReturnValue rv = ExternalCmd.eval("sudo");
        if ( rv.getException() != null ) {
            Globals.fatal("Could not find sudo in the current path: " + rv.getException());
        }
        // Passes only if running echo as the configured user succeeds and stdout begins with
        // "test".
        String sudoTest = "sudo -u " + Globals.user_name + " echo test";
        rv = ExternalCmd.eval(sudoTest);
        if ( !rv.isOk() || rv.getStdout() == null ||
                            !rv.getStdout().startsWith("test") ) {
            Globals.fatal("Could not run " + sudoTest + ": " + rv.toString());
        }

        // Check we can run webrev
        rv = ExternalCmd.eval("webrev --help");
        if ( rv.getException() != null ) {
            Globals.fatal("Could not find webrev in the current path: " + rv.getException());
        }

        // Check we have right version of teamware or SCM on driver
        SourceManager wm = SourceManagerFactory.getManager();
        // No source manager and an invalid one are both fatal.
        if ( wm == null || !wm.isValid() ) {
            Globals.fatal("Minimum source tree manager (teamware or SCM) version requirements not met.");
        }
    }
}
