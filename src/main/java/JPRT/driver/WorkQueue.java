package JPRT.driver;

import JPRT.shared.Globals;
import JPRT.shared.JobLayout;
import JPRT.shared.MiscUtils;
import JPRT.shared.StateEnum;
import JPRT.shared.external.ChangeRequests;
import JPRT.shared.transported.BuildTargetID;
import JPRT.shared.transported.CapabilitiesID;
import JPRT.shared.transported.JobID;
import JPRT.shared.transported.PlatformID;
import JPRT.shared.transported.ProductReleaseID;
import JPRT.shared.transported.StateID;
import JPRT.shared.transported.status.BuildTargetStatus;
import JPRT.shared.transported.status.ClientStatus;
import JPRT.shared.transported.status.JobStatus;
import JPRT.shared.transported.status.TestTargetStatus;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.ListIterator;

/**
 * Internal queue for work that must be completed for jobs in the JobManager.
 */
public class WorkQueue {
    /**
     * ClientManager used by this WorkQueue.
     */
    private final ClientManager clientManager;

    /**
     * JobManager used by this WorkQueue.
     */
    private final JobManager jobManager;

    /**
     * Currently active job.
     */
    private JobID currentJobID;

    /**
     * Guards currentJobID variable and kill variables.
     */
    private final Object lock;
    
    /**
     * Job that should be killed, or null if there is no kill request. This
     * variable is volatile, but it never the less guarded by the 'lock'
     * synchronized object.
     */
    private volatile JobID killJobID;
    
    /**
     * userID for killJobID request. Only valid when killJobId is non-null. This
     * variable is volatile, but never-the-less guarded by the 'lock'
     * synchronized object.
     */
    private volatile String killByUserID;
    
    /**
     * Kill comment for killJobID request. Only valid when killJobId is non-null.
     * This variable is volatile, but it never-the-less guarded by the 'lock'
     * synchronized object.
     */
    private volatile String killComment;
    
    /**
     * Next time to timeout the CONFLICT state of the currently active job.
     */
    private Calendar resolveDeadline;
    
    /**
     * Optional IntegrationLock spanning all jobs.
     */
    private IntegrationLock integrationLock;

    /**
     * List of running clients for this job Queue.
     */
    private RunningClients runningClients;
    
    /**
     * List of pending change requests for all jobs.
     */
    private ChangeRequests changeRequests;
    
    /**
     * Construct a WorkQueue.
     * @param clientManager ClientManager used by this WorkQueue.
     * @param jobManager JobManager used by this WorkQueue.
     */
    public WorkQueue(ClientManager clientManager, JobManager jobManager) {
        this.clientManager = clientManager;
        this.jobManager = jobManager;
        currentJobID = null;
        killJobID = null;
        killByUserID = null; // guarded by the lock variable
        killComment = null; // guarded by the lock variable
        resolveDeadline = null;
        integrationLock = null;
        runningClients = null;
        changeRequests = new ChangeRequests();
        lock = new Object();
    }
    
    /**
     * Start this WorkQueue.
     * @throws Exception on fatal error, should cause JPRT to exit.
     */
    public void start() throws Exception {
        // Created here rather than in the constructor, so getRunningClients returns null until
        // start has run.
        runningClients = new RunningClients(Globals.getClientTimeout());
        WorkQueueRunnable runnable = new WorkQueueRunnable(this);
        Thread t = new Thread(runnable, "WorkQueueRunnable");
        // A non-daemon thread keeps the JVM running, and processWork never returns.
        t.setDaemon(false);
        t.start();
    }
    
    /**
     * Update the status of a currently running BuildTarget.
     * @param updatedStatus Updated status.
     * @return true if the build target was (still part of the active job) and was update.
     */
    public boolean updateBuildStatus(BuildTargetStatus updatedStatus) {
        boolean result = false;
        // The current job is looked up before the lock is taken.
        JobStatus currentJob = getCurrentJobStatus();
        
        synchronized(lock) {
            if (currentJob != null) {
                List<BuildTargetStatus> buildTargets = currentJob.getBuildTargetStatusList();
                for(BuildTargetStatus status : buildTargets) {
                    // Matched by equals; only the first matching target is updated.
                    if (updatedStatus.equals(status)) {
                        status.update(updatedStatus);
                        result = true;
                        break;
                    }
                }
                // Logged as updated even when no target matched and the result is false.
                detail(updatedStatus.getJobID(), "updated build target " +
                    updatedStatus.toString());
            } else {
                Globals.detail("Job ID " + updatedStatus.getJobID() + ". " +
                    "Attempt to update lost build target " + updatedStatus.toString());
            }
        }
        return result;
    }
    
    /**
     * Update the status of a currently running TestTarget.
     * @param updatedStatus Updated status.
     * @return true if the test target was (still part of the active job) and was update.
     */
    public boolean updateTestStatus(TestTargetStatus updatedStatus) {
        boolean result = false;
        JobStatus currentJob = getCurrentJobStatus();
        
        synchronized(lock) {
            if (currentJob != null) {
                List<TestTargetStatus> testTargets = currentJob.getTestTargetStatusList();
                for(TestTargetStatus status : testTargets) {
                    // Matched by equals; only the first matching target is updated.
                    if (updatedStatus.equals(status)) {
                        status.update(updatedStatus);
                        result = true;
                        break;
                    }
                }
                // Logged as updated even when no target matched and the result is false.
                detail(updatedStatus.getJobID(), "updated test target " +
                    updatedStatus.toString());
            } else {
                Globals.detail("Job ID " + updatedStatus.getJobID() + ". " +
                    "Attempt to update lost test target " + updatedStatus.toString());
            }
        }
        return result;
    }
    
    /**
     * Return the running clients of this WorkQueue.
     */
    public RunningClients getRunningClients() {
        return runningClients;
    }
    
    /**
     * Kill a specific job. This method blocks until the kill is processed by
     * the WorkQueueRunnable thread.
     * @param jobID Job ID for the job to kill.
     * @param userID ID for the user performing the kill.
     * @param comment abort comment.
     * @return true if the kill is issued and successful; false otherwise.
     */
    public boolean killJob(JobID jobID, String userID, String comment) {
        boolean retVal = false;
        
        synchronized(lock) {
            Globals.detail("WQ: Kill request for job " + jobID.toString());
        
            JobStatus job = jobManager.findJobStatus(jobID);
            // An unknown job ID returns false at once, without posting a request or waiting.
            if (job != null) {
                // Only one kill request is held at a time. The worker thread picks it up at the
                // top of its next pass.
                killJobID = jobID;
                killByUserID = userID;
                killComment = comment;
                
                // Wait until another thread has seen the kill request and processed it,
                // so the kill is done when this method returns.
                while(killJobID != null) {
                    try {
                        // wait releases the monitor, which lets the worker thread enter
                        // checkForKilledJob. An interrupt is only logged and the loop waits again,
                        // so this method returns only after the worker has cleared killJobID.
                        lock.wait();
                    } catch (InterruptedException e) {
                        Globals.warning(e, "InterruptedException during wait for kill");
                    }
                }
                retVal = true;
            }
            
            if (retVal) {
                Globals.detail("WQ: Kill request succeeded on job " + jobID.toString());
            } else {
                Globals.detail("WQ: Kill request failed for job " + jobID.toString());
            }
        }
        
        return retVal;
    }
    
    /**
     * Complete a job that is in SUCCESS, FAILED or KILLED states.
     * @param job which is completed.
     */
    private void completeJob(JobStatus job) {
        synchronized(lock) {
            JobID jobID = job.getJobID();
            job.setFinishTime();
            Globals.detail("WQ: Completing job " + jobID);
            JobLayout layout = new JobLayout(jobID);
            // The final status is written before the job is removed from jobManager.
            job.write(layout.finishStatusFile());
            
            if (integrationLock != null) {
                // Released before the current ID is cleared, so the next integrating job can take
                // the lock on its first INITIALIZING pass.
                integrationLock.release();
                integrationLock = null;
            }
            
            jobManager.removeJob(jobID);
            // After this, the next pass of processWork picks a new job.
            setCurrentJobID(null);
            job.emailJobResults(layout.emailStatusFile());
            
            if (job.getIntegrated()) {
                changeRequests.registerUpdate(job.getCrList(), job.jobUrl(""), layout.crLog());
                changeRequests.startUpdates();
            }
            
            Globals.detail("WQ: Email sent out on completed job " + jobID);
            
            // Reset last, so the completion messages above still go to this job's log.
            Globals.setJobLogfile(null);
        }
    }
    
    /**
     * If a job was recently KILLED, process the kill.
     * @param jobID job to check for kill.
     */
    private void checkForKilledJob(JobID jobID) {
        synchronized(lock) {
            if (killJobID != null) {
                JobStatus jobToKill = jobManager.findJobStatus(killJobID);
                if (jobToKill != null) {
                    // A queued job that is not the current one is only marked KILLED here. It is
                    // completed later, when it becomes current and its KILLED state is dispatched.
                    jobToKill.setState(new StateID(StateEnum.KILLED));
                    jobToKill.setKillingUser(killByUserID);
                    jobToKill.setKillComment(killComment);
                    // Client targets exist only for the current job, so only that case asks the
                    // clients to stop.
                    if (jobID != null && killJobID.equals(jobID)) {
                        clientManager.killAllTargets(jobID, "By request");
                    }
                }
                // Cleared even when the job is no longer in jobManager, so a caller waiting in
                // killJob is always released.
                killJobID = null; // guarded by the lock variable
                
                // Notify any callers of killJobID that it was successful.
                lock.notifyAll();
            }
        }
    }
    
    /**
     * Process work for any active jobs registered with this WorkQueue.
     */
    public void processWork() {
        
        final long workProcessingInterval = Globals.getWorkQueueProcessingInterval();
        
        // this loop never terminates
        while (true) {
            
            JobID jobID = getCurrentJobID();
            // Runs before a new job is picked and before the state switch, so a kill of the active
            // job takes effect in the same pass.
            checkForKilledJob(jobID);
            
            // Pick the next job if none is active
            if (jobID == null) {
                List<JobStatus> workToDo = jobManager.getJobList();
                if (workToDo.size() > 0) {
                    // Jobs are taken in the order jobManager lists them. Only one job is active
                    // until completeJob clears the current ID.
                    jobID = workToDo.get(0).getJobID();
                    setCurrentJobID(jobID);
                    Globals.detail("WQ: Picked new job: " + jobID.toString());
                }
            }
            
            if (jobID != null) {
                JobStatus job = getCurrentJobStatus();
                
                job.write(new JobLayout(jobID).currentStatusFile());
                Globals.detail("WQ: Current job: " + jobID.toString() +
                    " state " + job.getState().toString());
                
                // Each pass moves the job at most one state step and then sleeps, so going from
                // NOT_STARTED to SUCCESS takes several passes.
                switch(job.getState().id()) {
                    
                    case NOT_STARTED: {
                        JobLayout layout = new JobLayout(jobID);
                        // Set before leaving NOT_STARTED so the later steps of this job log to its
                        // own file. completeJob resets it to null.
                        Globals.setJobLogfile(new File(layout.jobLog()));
                        jobManager.changeJobState(jobID, new StateID(StateEnum.INITIALIZING));
                    }
                    break;
                    
                    case INITIALIZING: {
                        try {
                            if (acquireIntegrationLock(job)) {
                                changeJobToRunningState(job);
                            } else {
                                changeJobToWaitingState(job);
                            }
                        } catch (IOException e) {
                            changeJobToFailedState(job, "Could not access lock file in parent "+
                                "for sync/integration", e);
                        }
                    }
                    break;
                    
                    case WAITING: {
                        try {
                            if (acquireIntegrationLock(job)) {
                                changeJobToRunningState(job);
                            } else if (integrationLock.isStale()) {
                                integrationLock.staleActions();
                            }
                        } catch (IOException e) {
                            changeJobToFailedState(job, "Could not access lock file in parent "+
                                    "after waiting on conflicts", e);
                        }
                    }
                    break;
                    
                    case CONFLICT: {
                        // resolveDeadline is set by changeJobToConflictState each time the job
                        // enters CONFLICT.
                        if (Calendar.getInstance().after(resolveDeadline)) {
                            changeJobToFailedState(job, "Conflict resolution timed out; If you wish " +
                                    "to rerun this job, you must resolve conflicts in " +
                                    job.getSourceFiles().jobSource(job) + " first.", null);
                        }
                    }
                    break;
                    
                    case RESOLVED: {
                        // Conflicts were resolved; sync again and continue running.
                        changeJobToRunningState(job);
                    }
                    break;
                    
                    case BUILDING:
                    case RUNNING:
                    case TESTING: {
                        ClientSnapshot snapshot;
                        synchronized (lock) {
                            // Taken under the same lock that updateBuildStatus and
                            // updateTestStatus hold while changing target status.
                            snapshot = ClientSnapshot.createClientSnapshot(clientManager, runningClients);
                        }
                        changeJobToFinishingState(job, snapshot);
                    }
                    break;
                    
                    case FINISHING: {
                        changeJobToSuccessState(job);
                    }
                    break;
                    
                    case FAILED: {
                        // A forced job is put back even though it failed
                        if (job.getSourceFiles().shouldForce()) {
                            Globals.detail("WQ: Forced job " + job.getJobID() +
                                    " failed, but is putting back anyway. ");
                            // The state becomes FORCED after this call whatever its outcome. If
                            // webrev or integrate fails, changeJobToFailedState only records the
                            // comment, since the job is already FAILED.
                            changeJobToSuccessState(job);
                            jobManager.changeJobState(job.getJobID(), new StateID(StateEnum.FORCED));
                            // Skips the sleep, so the FORCED job is completed on the very next
                            // pass.
                            continue;
                        } else {
                            // Keep the WQ paused for 5 seconds
                            MiscUtils.sleep(5);
                            completeJob(job); // failed jobs must be removed
                        }
                    }
                    break;
                    
                    case SUCCESS:
                    case FORCED: {
                        completeJob(job); // successful jobs must be removed
                    }
                    break;
                    
                    case KILLED: {
                        // Keep the WQ paused for 5 seconds
                        MiscUtils.sleep(5);
                        completeJob(job); // killed jobs must be removed
                    }
                    break;
                    
                    default: {
                        Globals.warning("WQ: Job " + job.getJobID() +
                            " is in unknown state: " + job.getState());
                    }
                    break;
                } // switch(job state)
            } // jobID != null
            
            synchronized(lock) {
                ClientSnapshot.createClientSnapshot(clientManager, runningClients);
            }
            
            MiscUtils.sleep(workProcessingInterval);
        } // while(true)
    }
   
    
    /**
     * Common method to a job failure.
     * @param job which job to fail
     * @param failComment comment sent to job owner regarding failure.
     * @param t Throwable that caused the failure.
     */
    private void changeJobToFailedState(JobStatus job, String failComment, Throwable t) {
        JobID jobID = job.getJobID();
        Globals.warning(t, "WQ: " + failComment);
        Globals.warning("WQ: Job " + jobID.toString() + " failed: " + failComment);
        
        if (t != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            
            if (failComment == null) {
                failComment = sw.getBuffer().toString();
            } else {
                // Example: "Bundling failed" with a throwable becomes "Bundling failed:\n"
                // followed by the full stack trace.
                failComment += ":\n" + sw.getBuffer();
            }
        }
        
        // Set before the state check, so on a job that is already KILLED this replaces the comment
        // given by the killing user.
        job.setKillComment(failComment);
        
        switch(job.getState().id()) {
           // Terminal failure states are kept as they are; only the comment changes.
           case FAILED:
           case KILLED:
           case TIMEDOUT: {
               ;
           }
           break;
            
           default: {
               jobManager.changeJobState(jobID, new StateID(StateEnum.FAILED));
           }
           break;
        }
    }
    
    /**
     * Change job state to CONFLICT.
     * @param job which should be changed to conflict state.
     */
    private void changeJobToConflictState(JobStatus job) {
        JobID jobID = job.getJobID();
        jobManager.changeJobState(jobID, new StateID(StateEnum.CONFLICT));
        
        // Set a timeout for resolution.
        int minutes = (int) (Globals.getResolveSleepTime() / 60);
        resolveDeadline = Calendar.getInstance();
        resolveDeadline.add(Calendar.MINUTE, minutes);
        
        // The owner is given the deadline and the minute count computed above.
        job.emailConflicts(resolveDeadline, minutes);
    }
    
    /**
     * Change job state to WAITING.
     * @param job which should be changed to waiting state.
     */
    private void changeJobToWaitingState(JobStatus job) {
        jobManager.changeJobState(job.getJobID(), new StateID(StateEnum.WAITING));
    }
    
    /**
     * Acquire the integration lock if the job would like it.
     * @param job Job that acquires the lock
     * @return true if the lock was acquired, false otherwise.
     * @throws IOException if there is a problem accessing the lock file.
     */
    private boolean acquireIntegrationLock(JobStatus job) throws IOException {
        // Jobs that do not integrate need no lock and always count as having acquired it.
        boolean result = true;
        if (job.shouldIntegrate()) {
            if (integrationLock == null) {
                // The integration lock is released and cleared when a job completes.
                integrationLock = new IntegrationLock(job);
            }
            // Called again on every WAITING pass until it succeeds, reusing the same
            // IntegrationLock object.
            result = integrationLock.tryLock();
        }
        return result;
    }
    
    /**
     * Common method to changing state to running which syncs the workspace
     * and bundles the sources.
     * @param job which is to change state.
     */
    private void changeJobToRunningState(JobStatus job) {
        JobID jobID = job.getJobID();
        try {
            // Also reached from RESOLVED, so a job whose conflicts were resolved syncs again
            // before bundling.
            int rc = job.getSourceFiles().sync(job);
            
            // 4 means the sync ran into conflicts, 0 means success
            if (rc == 4) {
                if (job.getState().equals(StateEnum.RESOLVED)) {
                    changeJobToFailedState(job, "Continued job still has conflicts " +
                                "or cannot sync with parent", null);
                } else {
                    changeJobToConflictState(job);
                }
            } else if (rc != 0) {
                // Any return code other than 0 or 4 fails the job outright.
                changeJobToFailedState(job, "Cannot sync with parent for some reason", null);
            } else {
                
                // Test sources are bundled only if the main bundle succeeds. Either failure fails
                // the job.
                if (!job.getSourceFiles().bundleSources(job) ||
                        !job.getSourceFiles().bundleTestSources(job)) {
                    changeJobToFailedState(job, "Bundling failed", null);
                } else {
                    jobManager.changeJobState(jobID, new StateID(StateEnum.RUNNING));
                }
            }
        } catch (IOException e) {
            changeJobToFailedState(job, "Unexpected IOException during ws init", e);
        } catch (InterruptedException e) {
            changeJobToFailedState(job, "Unexpected InterruptedException during ws init", e);
        }
    }
    
    /**
     * Common method to changing state to FINISHING.
     * @param job which is to change state.
     * @param snapshot Current snapshot of the clients.
     */
    private void changeJobToFinishingState(JobStatus job, ClientSnapshot snapshot) {
        
        // Besides moving a finished job to FINISHING, this dispatches pending targets to idle
        // clients on every pass. FINISHING is reached only when no targets remain and none failed.
        JobID jobID = job.getJobID();
        if (integrationLock != null) {
            // Called on every pass while targets run, not only when the job is about to finish.
            integrationLock.heartbeat();
        }
        
        // Get all of the targets and check if they are all done
        boolean buildJobFailed = false;
        boolean testJobFailed = false;
        StringBuilder buildFailedDetails = new StringBuilder();
        StringBuilder otherDetails = new StringBuilder();
        StringBuilder testFailedDetails = new StringBuilder();
        
        // Phase 1: Collect information about running and uncompleted targets
        
        // Get the list of all our targets
        List<BuildTargetStatus> buildTargets = job.getBuildTargetStatusList();
        
        List<BuildTargetStatus> successBuildTargets = new ArrayList<BuildTargetStatus>();
        
        List<TestTargetStatus> testTargets = job.getTestTargetStatusList();
        
        List<BuildTargetStatus> buildsInProgress = new ArrayList<BuildTargetStatus>();
        
        for(BuildTargetStatus s : buildTargets) {
            switch(s.getState().id()) {
                case FAILED: {
                    buildJobFailed = true; // failure terminates job
                    buildFailedDetails.append(" ");
                    buildFailedDetails.append(s.toString());
                }
                break;
                
                case SUCCESS: {
                    successBuildTargets.add(s);
                }
                break;
                
                case KILLED: {
                    otherDetails.append(" ");
                    otherDetails.append(s.toString());
                    otherDetails.append("(KILLED)");
                    buildJobFailed = true;
                }
                break;
                
                case TIMEDOUT: {
                    otherDetails.append(" ");
                    otherDetails.append(s.toString());
                    otherDetails.append("(TIMEOUT)");
                    buildJobFailed = true;
                }
                break;
                
                default: {
                    buildsInProgress.add(s);
                }
                break;
            }
        }
        
        // This makes the error report provide details other than
        // compile failures if no compile failures were encountered.
        if (buildJobFailed && "".equals(buildFailedDetails.toString())) {
            // Example: one build KILLED and none FAILED makes the report name that target with
            // "(KILLED)" instead of showing an empty list.
            buildFailedDetails = otherDetails;
        }
        
        buildTargets = buildsInProgress;
        
        List<TestTargetStatus> testsInProgress = new ArrayList<TestTargetStatus>();
        
        for(TestTargetStatus s : testTargets) {
            switch(s.getState().id()) {
                case FAILED: {
                    testJobFailed = true; // failure terminates job
                    testFailedDetails.append(" ");
                    testFailedDetails.append(s.toString());
                }
                break;
                
                case SUCCESS: {
                    // nothing to do
                }
                break;
                
                case KILLED:
                case TIMEDOUT: {
                    // Killed or timed-out tests fail the job but add no text to the report.
                    testJobFailed = true; // failure terminates job
                }
                break;
                
                default: {
                    testsInProgress.add(s);
                }
                break;
            }
        }
        testTargets = testsInProgress; // just the uncompleted ones
        
        // Compute the number of targets remaining
        int bCount = buildTargets.size();
        int tCount = testTargets.size();
        
        Globals.detail("WQ: Phase 1: " + jobID.toString() + " " + bCount
                                + " build targets " + tCount + "test targets left");
        
        boolean noMoreTargets = (bCount == 0 && tCount == 0);
        // A failure ends the job at once only when quickAbort is set; otherwise the remaining
        // targets still run. Example: one failed build with two builds still running and no
        // quickAbort keeps dispatching, and the job fails once both finish.
        boolean killTheJob =
                (buildJobFailed || testJobFailed) &&
                (job.quickAbort() || noMoreTargets);
        if (killTheJob) {
            
            // Severely kill the current job
            StringBuilder str = new StringBuilder();
            if (buildJobFailed) {
                str.append(" Build target failure: ");
                str.append(buildFailedDetails.toString());
            }
            if (testJobFailed) {
                str.append(" Test target failure: ");
                str.append(testFailedDetails.toString());
            }
            String message = str.toString();
            
            // The job is marked failed before the clients are told to stop its targets.
            changeJobToFailedState(job, message, null);
            
            // Tell clients to kill the current job
            clientManager.killAllTargets(jobID, message);
            
            // Let the clients have some time to recover before picking up a new
            // job.
            MiscUtils.sleep(5);
        } else if (noMoreTargets) {
            // All done, the job succeeded.
            jobManager.changeJobState(jobID, new StateID(StateEnum.FINISHING));
        } else {
        
            // Phase 2: getting a list of clients for this job.
            List<Client> idleClients = snapshot.idleClients();
            // Clients the snapshot reports as idle no longer count as running.
            runningClients.remove(idleClients);
            Globals.detail("WQ: Phase 2: " + idleClients.size() + " idle clients");
            
            // Phase 3: Bookkeeping on submit detection
            int submits = 0;
            // Read before any submit in this pass, so it reflects what the snapshot saw.
            boolean allWereIdle = snapshot.allIdle();
            
            // Phase 4: assign build targets to clients
            if (idleClients.size() > 0) {

                // A :: Get current status of all clients and drop targets already in progress
                List<ClientStatus> clientStatus = snapshot.allStatus();
                // Targets a client already reports working on are dropped so they are not
                // submitted twice.
                removeAllInProgressTargets(buildTargets, testTargets, clientStatus);
                
                Globals.detail("WQ: Phase 4: " + buildTargets.size()
                               + " buildTargets");
                Globals.detail("WQ: Phase 4: " + testTargets.size()
                               + " testTargets");
                Globals.detail("WQ: Phase 4: " + idleClients.size()
                               + " idleClients");
                // b :: Assign available clients some builds
                for(BuildTargetStatus candidate : buildTargets) {
                    // Builds are assigned first-fit in list order. A build no idle client can take
                    // is skipped, and later builds still get a chance.
                    if (idleClients.size() > 0) {
                        Client client = clientForTarget(candidate, idleClients,
                                job.strictPlatform());
                        if (client != null) {
                            idleClients.remove(client);
                            client.submitTarget(candidate);
                            submits++;
                            runningClients.add(client);
                            candidate.setAssignedPlatform(client.getPlatform());
                        }
                    } else {
                        break;
                    }
                }

                // Phase 5: Assign any available test targets
                if (idleClients.size() != 0 && testTargets.size() > 0) {

                    // Only tests whose builds are done can be submitted.
                    testTargets = getTestTargetsForCompletedBuilds(testTargets,
                                                           successBuildTargets);
                    Globals.detail("WQ: Phase 5: " + successBuildTargets.size()
                                   + " successBuildTargets");
                    Globals.detail("WQ: Phase 5: " + testTargets.size()
                                   + " testTargets");
                    Globals.detail("WQ: Phase 5: " + idleClients.size()
                                   + " idleClients");
                    
                    for(TestTargetStatus candidate : testTargets) {
                        if (idleClients.size() > 0) {
                            Client client = clientForTarget(candidate, idleClients);
                            if (client != null) {
                                idleClients.remove(client);
                                client.submitTarget(candidate);
                                submits++;
                                runningClients.add(client);
                                candidate.setAssignedPlatform(client.getPlatform());
                            }
                        } else {
                            break;
                        }
                    }
                }
            }

            // Phase 6: Clean-up, also when only builds are left or no client is idle.
            // Take corrective action on clients that have run longer than the timeout
            for(Client client : snapshot.allClients()) {
                if (runningClients.contains(client) &&
                    runningClients.timeUsed(client) > runningClients.getTimeout()) {
                        clientManager.takeCorrectiveAction(client, runningClients.timeUsed(client),
                                runningClients.getTimeout());
                }
            }

            // All clients idle and nothing submitted in this pass means no pending target
            // could be placed, so the job is failed instead of idling on every pass. With no
            // client registered at all, the job waits for one.
            if (allWereIdle && submits == 0 && idleClients.size() > 0) {
                changeJobToFailedState(job,
                    "All clients are idle, but no targets are being submitted. Check with JPRT admin.", null);
            }
        }
    }
    
    /**
     * Return true if all builds this test depends on are done.
     * @param alreadyBuiltTargets List of successfully built targets.
     * @param id BuildTargetID to check if all builds are done
     * @param needSiblingBuild true if the status indicates a sibling build
     * is needed.
     */
    private boolean allBuildsDone(final List<BuildTargetStatus> alreadyBuiltTargets,
            BuildTargetID id, boolean needSiblingBuild) {
        boolean retVal = false;
        PlatformID p = id.getPlatform();
        PlatformID p32 = p.getSiblingPlatform();
        // A 64-bit build whose sibling platform is 32-bit, for a test that needs the sibling,
        // requires both builds to be among the successful ones. Otherwise only the test's own
        // build is checked.
        if (needSiblingBuild && p.is64() && p32 != null && !p32.is64()) {
            BuildTargetID bid32 = new BuildTargetID(p32, id.getBuildFlavor());
            retVal = (BuildTargetStatus.findBuildStatus(alreadyBuiltTargets, bid32, false) != null) &&
                    (BuildTargetStatus.findBuildStatus(alreadyBuiltTargets, id, true) != null);
        } else {
            retVal = (BuildTargetStatus.findBuildStatus(alreadyBuiltTargets, id, true) != null);
        }
        return retVal;
    }
    
    /**
     * Return the subset of testTargets whose builds are complete.
     * @param testTargets list of test targets to check if their dependencies
     * are completed.
     * @param alreadyBuiltTargets List of successfully built targets.
     * @return List of TestTargetStatus objects from testTargets whose builds
     * have completed.
     */
    private List<TestTargetStatus> getTestTargetsForCompletedBuilds(List<TestTargetStatus> testTargets,
            final List<BuildTargetStatus> alreadyBuiltTargets) {
        
        List<TestTargetStatus> retVal = new ArrayList<TestTargetStatus>();
        for(TestTargetStatus status : testTargets) {
            if (allBuildsDone(alreadyBuiltTargets, status.getTestTargetID().getBuildTargetID(),
                    status.needSiblingBuild())) {
                retVal.add(status);
            }
        }
        return retVal;
    }
    
    /**
     * Return the first client that is able to successfully run this target.
     */
    private Client clientForTarget(BuildTargetStatus status, List<Client> clients,
            boolean strictPlatform) {
        Client found = null;
        ProductReleaseID productRelease = status.getProductRelease();
        PlatformID platform = status.getPlatform();
        for(Client client : clients) {
            CapabilitiesID capabilities = client.getCapabilities();
            if (capabilities.supportsRelease(productRelease) &&
                capabilities.supportsBuildPlatform(platform, strictPlatform)) {
                found = client;
                break;
            }
        }
        // The first capable client in list order, or null when none fits.
        return found;
    }
    
    /**
     * Return the first client that is able to successfully run this target.
     */
    private Client clientForTarget(TestTargetStatus status, List<Client> clients) {
        Client found = null;
        ProductReleaseID productRelease = status.getRelease();
        PlatformID platform = status.getPlatform();
        for(Client client : clients) {
            CapabilitiesID capabilities = client.getCapabilities();
            if (capabilities.supportsRelease(productRelease)  &&
                capabilities.supportsTestPlatform(platform)) {
                found = client;
                break;
            }
        }
        return found;
    }
    
    
    /**
     * Remove build and test target status from the buildTargets and testTargets
     * lists if they are currently being built by an active client
     * according to clientStatus.
     * @param buildTargets List of build targets to remove targets from.
     * @param testTargets List of test targets to remove targets from.
     * @param clientStatus List of current client statuses. Used to determine
     * which targets are currently being built.
     */
    private void removeAllInProgressTargets(List<BuildTargetStatus> buildTargets,
            List<TestTargetStatus> testTargets,
            final List<ClientStatus> clientStatus) {
        
        for(ClientStatus status : clientStatus) {
            BuildTargetStatus buildTargetStatus = status.getBuildTargetStatus();
            // A client status in state NONE carries no target and removes nothing.
            if (!buildTargetStatus.getState().equals(StateEnum.NONE)) {
                for(ListIterator<BuildTargetStatus> it = buildTargets.listIterator(); it.hasNext();) {
                    // Matched by equals; every matching entry is removed, not only the first.
                    if (buildTargetStatus.equals(it.next()))
                        it.remove();
                }
            }
            
            TestTargetStatus testTargetStatus = status.getTestTargetStatus();
            if (!testTargetStatus.getState().equals(StateEnum.NONE)) {
                for(ListIterator<TestTargetStatus> it = testTargets.listIterator(); it.hasNext();) {
                    if (testTargetStatus.equals(it.next()))
                        it.remove();
                }
            }
        }
    }
    
    /**
     * Change state to SUCCESS. This includes webrev and integration.
     * @param job which should be changed to success state.
     */
    private void changeJobToSuccessState(JobStatus job) {
        
        try {
            try {
                // Integration is tried only after a successful webrev. A non-zero integrate result
                // fails the job.
                if (job.getSourceFiles().webrev(job)) {
                    if (job.getSourceFiles().integrate(job) != 0) {
                        changeJobToFailedState(job, "Failed during integration ", null);
                    } else {
                        // Set before SUCCESS; completeJob reads it to register change request
                        // updates.
                        job.setIntegrated(true);
                        jobManager.changeJobState(job.getJobID(), new StateID(StateEnum.SUCCESS));
                    }
                } else {
                    changeJobToFailedState(job, "Failed during webrev ", null);
                }
            } catch (IOException e) {
                changeJobToFailedState(job, "Exception during webrev and integrate ", e);
            }
        } catch (InterruptedException e) {
            changeJobToFailedState(job, "Exception during finishing " +
                "(probably integration errors).", e);
        }
    }
    
    /**
     * Return the currently active job ID.
     */
    private JobID getCurrentJobID() {
        synchronized(lock) {
            return currentJobID;
        }
    }
    
    /**
     * Set the currently active job ID.
     * @param currentJobID JobID of currently active job.
     */
    private void setCurrentJobID(JobID currentJobID) {
        synchronized(lock) {
            this.currentJobID = currentJobID;
        }
    }
    
    /**
     * Return the current JobStatus for the active job.
     */
    private JobStatus getCurrentJobStatus() {
        JobStatus job = null;
        JobID currentJobID = getCurrentJobID();
        if (currentJobID != null) {
            job = jobManager.findJobStatus(currentJobID);
        }
        return job;
    }

    /**
     * Print a detail message to the log.
     * @param jobID JobID that this detail message pertains to.
     * @param message Message to log.
     */
    private void detail(JobID jobID, String message) {
        Globals.detail("Job " + jobID.toString() + " " + message);
    }
    
}
