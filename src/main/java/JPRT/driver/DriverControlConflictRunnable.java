/*
 * Runs source conflict detection for one newly submitted job against a snapshot of the job list,
 * off the submitting thread. IOException and InterruptedException are logged as warnings and end
 * the thread; other throwables leave run.
 */
package JPRT.driver;

import JPRT.shared.Globals;
import JPRT.shared.transported.status.JobStatus;

import java.io.IOException;
import java.util.List;

class DriverControlConflictRunnable implements Runnable {
    private final JobStatus job;
    private final List<JobStatus> jobs;
    public DriverControlConflictRunnable(JobStatus job, List<JobStatus> jobs) {
        this.job = job;
        this.jobs = jobs;
    }
    @Override
    public void run() {
        try {
            job.getSourceFiles().detectConflicts(job, jobs);
        } catch (IOException e) {
            Globals.warning(e, "IOException detecting conflicts");
        } catch (InterruptedException e) {
            Globals.warning(e, "InterruptedException detecting conflicts");
        }
    }
}
