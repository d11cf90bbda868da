package JPRT.client;

import JPRT.shared.DirectoryLayout;
import JPRT.shared.Globals;
import JPRT.shared.JobLayout;
import JPRT.shared.MiscUtils;
import JPRT.shared.PhaseEnum;
import JPRT.shared.StateEnum;
import JPRT.shared.external.ExternalCmd;
import JPRT.shared.external.RunMake;
import JPRT.shared.transported.BuildTargetID;
import JPRT.shared.transported.JobID;
import JPRT.shared.transported.PlatformID;
import JPRT.shared.transported.StateID;
import JPRT.shared.transported.TimeStampID;
import JPRT.shared.transported.status.BuildTargetStatus;

import java.io.File;
import java.io.IOException;
import java.util.TimerTask;

/**
 * Runs one build target at a time on its own builder thread. The idle status object is a sentinel
 * compared by identity: any other current status means a build is in progress. Kill and timeout
 * requests from other threads hand off to the builder thread through lock and the two flags.
 */
public class ClientBuilder {

    private final ClientControl clientControl;
    private ClientConnection clientConnection;
    private final BuildTargetStatus idle;
    private BuildTargetStatus currentStatus;
    /**
     * Set by killCurrent and cleared by processWork, which then wakes the waiting caller.
     */
    private volatile boolean killingCurrent;
    private volatile boolean timingoutCurrent;
    /**
     * Set only while make is running, so killCurrent can stop that process.
     */
    private RunMake runmake;
    private DirectoryLayout localLayout;

    private final Object lock;
    
    private final String topDir;
    
    public ClientBuilder(ClientControl clientControl) {
        this.clientControl = clientControl;
        this.clientConnection = null;
        this.idle = new BuildTargetStatus();
        this.currentStatus = idle;
        this.killingCurrent = false;
        this.timingoutCurrent = false;
        this.runmake = null;
        this.localLayout = null;
        this.lock = new Object();
        // Each job gets a subdirectory under this top directory, which is wiped at start and again
        // before each job.
        this.topDir = MiscUtils.pathGlue(this.clientControl.getTempDirectory(), "build");
    }

    public void start() throws IOException {
        clientConnection = clientControl.getClientConnection();
        // Clear leftovers from an earlier run before the builder thread can accept a job.
        cleanUp(topDir);
        Thread t = new Thread(new ClientBuilderRunnable(this), "ClientBuilderRunnable");
        // Non-daemon, so the JVM keeps running while the builder loop does.
        t.setDaemon(false);
        t.start();
        Globals.detail("CB: Client Builder thread has started");
    }

    /**
     * @return true if we are building something, false otherwise
     */
    public boolean isBusy() {
        return getCurrent() != idle;
    }

    /**
     * @return A copy of the current build status with the finish time set to
     *         now, or the idle status if nothing is being built.
     */
    public BuildTargetStatus getStatusCopy() {
        BuildTargetStatus status = getCurrent();
        if (status != idle) {
            // Return a copy so the original is not changed by the caller or
            // by the finish time update below.
            status = status.copy();
            status.setFinishTime(new TimeStampID());
        }
        return status;
    }

    /**
     * Set the current build target to the 'KILLED' state and attempt to kill the
     * underlying process if we are busy.
     */
    public void killCurrent() {
        final BuildTargetStatus status = getCurrent();
        if (status != idle) {
            final JobID jobID = status.getJobID();
            // KILLED is set and sent to the driver before the kill handshake, so it is reported
            // even when another kill is already pending; a target that has ended keeps its state.
            PhaseEnum phase = status.getState().id().getPhase();
            if (phase != PhaseEnum.PASS && phase != PhaseEnum.FAIL) {
                setState(status, new StateID(StateEnum.KILLED));
            }
            synchronized (this.lock) {
                // A kill is already in progress and its caller is the one waiting for it.
                if (this.killingCurrent) {
                    Globals.detail("CB: Killing current target not needed for job " + jobID.toString());
                    return;
                }
                Globals.detail("CB: Killing current target for job " + jobID.toString());
                this.killingCurrent = true;
                if (this.runmake != null) {
                    this.runmake.kill();
                }
                // Wait until the builder thread has acknowledged the kill
                while (this.killingCurrent) {
                    try {
                        this.lock.wait();
                    } catch (InterruptedException e) {
                        Globals.detail(e, "CB: Exception during wait()");
                    }
                }
            }
            Globals.detail("CB: Target was killed for job " + jobID.toString());
        }
    }

    /**
     * Accept the build target for processing. If we are currently working on a
     * different build, do nothing.
     * 
     * @param status
     *            The incoming build request
     */
    public boolean submitTarget(BuildTargetStatus status) {
        boolean result = false;
        assert status != idle : "Cannot submit idle";
        if (clientControl.isAcceptingWork()) {
            // The idle check and the directory setup happen under lock, so two submissions cannot
            // both claim the idle builder.
            synchronized (this.lock) {
                BuildTargetStatus currentStatus = getCurrent();
                if (currentStatus == idle) {

                    // paranoid about leftover stuff being there
                    cleanUp(topDir);
                    // create a directory for this job
                    String uniqueDir = MiscUtils.pathGlue(topDir, status.getJobID().getClientDir());
                    localLayout = new DirectoryLayout(uniqueDir);
                    localLayout.prepSpace();
                    // Flags left from a previous job must not carry over into this one.
                    killingCurrent = false;
                    timingoutCurrent = false;
                    Globals.detail("CB: Target " + status.toString() + " was submitted for building.");
                    // The builder tracks its own copy; the caller's status object is left
                    // unchanged.
                    BuildTargetStatus newStatus = status.copy();
                    newStatus.setStartTime(new TimeStampID());
                    newStatus.setState(new StateID(StateEnum.NOT_STARTED));
                    // Set last, after the job directory and flags are ready.
                    setCurrent(newStatus);
                    result = true;
                }
            }
        }
        return result;
    }

    /** Timeout the current target if it is not idle */
    public void timeoutCurrent() {
        BuildTargetStatus status = getCurrent();
        if (status == idle) {
            return;
        }
        synchronized (this.lock) {
            JobID jobID = status.getJobID();
            String jobString = jobID.toString();
            timingoutCurrent = true;
            Globals.detail("CB: Timing out current target " + jobString);
            // Holding lock here is allowed because the wait inside killCurrent releases it fully.
            // TIMEDOUT is set first: killCurrent keeps an ended target's state, and blocks until
            // the builder thread acknowledges, so the driver receives TIMEDOUT and not KILLED.
            setState(status, new StateID(StateEnum.TIMEDOUT));
            killCurrent();
            Globals.detail("CB: Target was timed out. Current target is " + jobString);
        }
    }

    private void setCurrent(BuildTargetStatus status) {
        currentStatus = status;
    }

    private BuildTargetStatus getCurrent() {
        return currentStatus;
    }

    /**
     * @param status
     *            The BuildTarget that just failed. Will set the failed state,
     *            unless target is already in a failed state of some kind
     */
    private void setFailedState(BuildTargetStatus status) {
        // Only non-failure states are overwritten; for example a BUILDING target becomes FAILED,
        // while a KILLED one stays KILLED.
        switch (status.getState().id()) {
            case TIMEDOUT:
            case KILLED:
            // States Timedout and Killed manage their own state changes.
            case FAILED:
                // This state is already a failure, so we do not need to
                // overwrite it with our generic failure state
                break;
            default:
                setState(status, new StateID(StateEnum.FAILED));
        }
    }

    /**
     * Every state change is pushed to the driver at once; the idle sentinel never changes state.
     */
    private void setState(BuildTargetStatus status, StateID newState) {
        if (status == idle) {
            Globals.warning("CB: Attempt to set the idle target to a different build state: " + newState.toString());
        } else {
            Globals.detail("CB: Changing state of status " + status.toString() + " to state " + newState.toString());
            status.setState(newState);
            clientConnection.sendStatusToDriver(status);
        }
    }

    /**
     * The builder thread that controls the flow of the build. Continually run an
     * infinite loop. Each pass acknowledges any pending kill or timeout request,
     * then advances the current target, if any, to its next state.
     */
    public void processWork() {

        long workInterval = Globals.getWorkProcessingInterval();
        while (true) {
            // Acknowledge pending kill or timeout requests first, waking any thread blocked in
            // killCurrent.
            synchronized (this.lock) {
                if (this.killingCurrent) {
                        this.killingCurrent = false;
                        this.lock.notifyAll();
                }
                if (this.timingoutCurrent) {
                    this.timingoutCurrent = false;
                    this.lock.notifyAll();
                }
            }
            BuildTargetStatus status = getCurrent();
            if (status != idle) {
                StateEnum state = status.getState().id();
                try {
                    switch (state) {
                        // Terminal states: report once more, copy the log and bundle back, then go
                        // idle so the next job can be submitted.
                        case TIMEDOUT:
                        case KILLED:
                        case FAILED:
                        case SUCCESS:
                            // Attempt to copy files even if we failed, but not
                            // if we were killed
                            this.clientConnection.sendStatusToDriver(status);
                            saveFiles(status);
                            setCurrent(idle);
                            break;
                        // One step per pass: NOT_STARTED moves to INITIALIZING and then to
                        // BUILDING or a failed state.
                        case NOT_STARTED:
                            transitionToBuildingState(status);
                            break;
                        // Runs the whole make synchronously; the builder thread stays here until
                        // it ends, is killed or times out.
                        case BUILDING:
                            transitionToSuccessState(status);
                            break;
                        default:
                            Globals.warning("CB: Target Status " + status.toString() + " is in unknown/unexpected state: " + status.getState() + 
                                    ". The target is being dropped.");
                            setFailedState(status);
                    }
                } catch (IOException e) {
                    Globals.detail(e, "CB: An IOException was raised transitioning from the state " + state.toString() + 
                            ". This build failed.");
                    setFailedState(status);
                    // Attempt to copy files even if we failed
                    saveFiles(status);
                    setCurrent(idle);
                } catch (InterruptedException e) {
                    Globals.detail(e, "CB: An InterruptedException was raised transitioning from the state " + state.toString() + 
                            ". This build failed.");
                    setFailedState(status);
                    // Attempt to copy files even if we failed
                    saveFiles(status);
                    setCurrent(idle);
                }
            }
            // Sleep only when idle, so a target moves through its states without waiting an
            // interval between steps.
            status = getCurrent(); // might have changed
            if (status == idle) {
                MiscUtils.sleep(workInterval);
            }
        }
    }
    
    /**
     * Moves the directory aside to its backup path, then removes both; a directory that survives
     * removal only produces a warning.
     */
    private void cleanUp(String rootDirectory) {
        File file = new File(rootDirectory);
        if (file.exists()) {
            String backupDir = MiscUtils.getBackupDir(rootDirectory);
            ExternalCmd.rmdir(backupDir);       // remove old backup
            ExternalCmd.mvdir(rootDirectory, backupDir);
            // JPRT removes everything real quick, since it starts over every time
            ExternalCmd.rmdir(rootDirectory);
            file = new File(rootDirectory);
            if (file.exists()) {
                Globals.warning("This directory was removed but still exists: " + rootDirectory);
            }
            ExternalCmd.rmdir(backupDir);
        }
    }

    /**
     * Installs the job's source bundle from the driver's job layout into the local source
     * directory. Returns the checkMakeDir result; transitionToBuildingState treats null as success
     * and any other value as the failure message.
     */
    private String prepareSourceTree(BuildTargetStatus status) throws IOException, InterruptedException {
        assert status != idle : "can't be the idle target";
        JobLayout jobLayout = new JobLayout(status.getJobID(), Globals.driverPlatform());
        String srcBundleFilePrefix = jobLayout.srcBundlePrefix();
        String srcBundleSuffix = ExternalCmd.bundleSuffix();
        String localFilePrefix = localLayout.srcBundlePrefix();
        File srcDir = new File(localLayout.srcDir());
        ClientProductInstaller installer = new ClientProductInstaller(this.clientConnection);
        installer.installBundle(srcBundleFilePrefix, localFilePrefix, srcBundleSuffix, srcDir); 
        return MiscUtils.checkMakeDir(localLayout.srcDir(), status.getMakeDir());
    }

    /**
     * Install the boot product for the given platform.
     * 
     * @param status
     *            build target status info
     * @return bootPath
     * @throws IOException
     * @throws InterruptedException
     */
    private String prepareBootPath(BuildTargetStatus status, PlatformID platform) throws IOException, InterruptedException {
        ClientProductInstaller installer = new ClientProductInstaller(this.clientConnection);
        return installer.installProduct(status.getBootProduct(), platform);
    }

    /**
     * Install the import product for the given platform.
     * 
     * @param status
     *            build target status info
     * @return importPath
     * @throws IOException
     * @throws InterruptedException
     */
    private String prepareImportPath(BuildTargetStatus status, PlatformID platform) throws IOException, InterruptedException {
        ClientProductInstaller installer = new ClientProductInstaller(this.clientConnection);
        return installer.installProduct(status.getImportProduct(), platform);
    }

    /**
     * Build a binary bundle.
     * 
     * @see JPRT.shared.external.RunMake
     * @param status
     *            build target status info
     * @return returnCode for the build
     * @throws java.io.IOException
     *             additional data
     * @throws InterruptedException
     *             if we are interrupted
     */
    private int buildBinaryBundle(BuildTargetStatus status) throws IOException, InterruptedException {
        BuildTargetID bid = status.getBuildTargetID();
        String user = status.getJobID().getUser();
        PlatformID bPlatform = bid.getPlatform();
        // create bootjdk's here
        String bootPath = prepareBootPath(status, bPlatform);
        // create importjdk's here
        String importPath = prepareImportPath(status, bPlatform);
        // A kill while the products installed has already ended the target, so make is not run.
        if (status.getState().id() != StateEnum.BUILDING) {
            return 1;
        }

        // Kept in the field while make runs so killCurrent can stop it; cleared once run returns.
        runmake = new RunMake(
            bid.getPlatform(),
            bootPath,
            importPath,
            user,
            localLayout.srcDir(),
            status.getMakeDir(),
            localLayout.buildLog(bid));

        // Timeout is the platform's build timeout plus the extra build time; when it fires, the
        // timer task calls timeoutCurrent from another thread.
        long baseTimeout = Globals.getBuildTimeout(status.getPlatform()) + Globals.getExtraBuildTime();
        TimerTask onTimeout = new ClientBuilderTimeoutTimerTask(this);
        final int returnCode = runmake.run(
                status.getJobID().toString(),
                bid.getBuildFlavor(),
                localLayout.binBundle(bid),
                baseTimeout,
                onTimeout);
        runmake = null;
        // Make sure this file exists (can be empty)
        MiscUtils.mustExist(localLayout.buildLog(bid));
        return returnCode;
    }

    /**
     * Skipped while a kill is pending. The build log is always copied, the bundle only on SUCCESS.
     * Copy errors are only logged, so the builder still returns to idle.
     */
    private void saveFiles(BuildTargetStatus status) {
        if (!killingCurrent) {
            assert this.clientConnection != null : "ClientConnection cannot be null here";
            BuildTargetID bid = status.getBuildTargetID();
            JobLayout jobLayout = new JobLayout(status.getJobID(), Globals.driverPlatform());

            String localBuildLog = this.localLayout.buildLog(bid);
            String archiveLog = jobLayout.buildLog(bid);
            try {
                this.clientConnection.copyFile(localBuildLog, archiveLog, "755");
                if (status.getState().id().equals(StateEnum.SUCCESS)) {
                    String localBundleFile = this.localLayout.binBundle(bid);
                    String archiveFile = jobLayout.binBundle(bid);
                    this.clientConnection.copyFile(localBundleFile, archiveFile, "755");
                }
            }
            catch (InterruptedException e) {
                Globals.detail(e, "InterruptedException copying log files");
            }
            catch (IOException e) {
                Globals.detail(e, "IOException copying log files");
            }
        }
    }

    private void checkLog(BuildTargetStatus status, String message) throws IOException, InterruptedException {
        BuildTargetID id = status.getBuildTargetID();
        String buildLog = this.localLayout.buildLog(id);
        File logFile = new File(buildLog);
        MiscUtils.mustHaveFile(logFile, message);
    }
    
    /**
     * INITIALIZING is reported to the driver before the source bundle is installed; a target
     * killed during the install keeps its KILLED state.
     */
    private void transitionToBuildingState(BuildTargetStatus status) throws IOException, InterruptedException {
        setState(status, new StateID(StateEnum.INITIALIZING));
        String msg = prepareSourceTree(status);
        if (status.getState().id() != StateEnum.INITIALIZING) {
            Globals.detail("CB: Target was killed while its source bundle was installed.");
        } else if (msg == null) {
            setState(status, new StateID(StateEnum.BUILDING));
        } else {
            Globals.detail("CB: Cannot transition to building state. Source bundle problems.");
            checkLog(status, "This build failed during prebuild prep: " + msg);
            setFailedState(status);
        }
    }    

    private void transitionToSuccessState(BuildTargetStatus status) throws IOException, InterruptedException {
        final int buildReturnCode = buildBinaryBundle(status);
        // Any nonzero make return code fails the build.
        if (buildReturnCode == 0) {
            setState(status, new StateID(StateEnum.SUCCESS));
        } else {
            Globals.detail("CB: Cannot build job " + status.getJobID() + " due to build failure.");
            checkLog(status, "This build failed before generating a log file");
            setFailedState(status);
        }
    }
}
