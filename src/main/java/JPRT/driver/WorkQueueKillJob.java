package JPRT.driver;

import JPRT.shared.transported.JobID;

/**
 * Request to kill a job in the work queue.
 */
class WorkQueueKillJob  {
    private final JobID jobID;
    private final String user;
    private final String comment;

    WorkQueueKillJob(JobID jobID, String user, String comment) {
        this.jobID = jobID;
        this.user = user;
        this.comment = comment;
    }

    void kill() {
    }
}
