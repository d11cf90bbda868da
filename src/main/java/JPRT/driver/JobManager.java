/*
 * Keeps the driver's ordered job queue in a LinkedList guarded by this object's monitor, where
 * position 0 is treated elsewhere as the running job. Callers get copies of the list, look jobs up
 * by ID, add urgent jobs right after the head, and change states, with start and finish times
 * stamped. Each add and each accepted state change rewrites the job's current status file.
 */
package JPRT.driver;

import JPRT.shared.Globals;
import JPRT.shared.JobLayout;
import JPRT.shared.StateEnum;
import JPRT.shared.transported.JobID;
import JPRT.shared.transported.StateID;
import JPRT.shared.transported.status.JobStatus;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class JobManager {
    private final List<JobStatus> jobs = new LinkedList<JobStatus>();

    // never return a reference to the internal structure.
    public synchronized List<JobStatus> getJobList() { return new LinkedList<JobStatus>(jobs); }

    /**
     * Linear search that returns the first job with an equal ID, or null when there is none.
     */
    public synchronized JobStatus findJobStatus(JobID id) {
        JobStatus js = null;
        for(JobStatus status : jobs) {
            if(status.getJobID().equals(id)) {
                js = status;
                break;
            }
        }
        return js;
    }

    public synchronized boolean changeJobState(JobID jobID, StateID newState){
        boolean result = false;

        JobStatus job = findJobStatus(jobID);

        if(job != null) {
            StateID oldState = job.getState();

            // Once job is KILLED it stays that way.
            if (!oldState.equals(StateEnum.KILLED)) {
                // Reached only when the job is not KILLED; for a KILLED job the call returns
                // false, and nothing is set or written.
                job.setState(newState);

                StateEnum id = newState.id();
                // States not listed, such as RESOLVED, leave both times unchanged.
                switch(id) {
                case  INITIALIZING :
                    job.setStartTime();
                    break;
                case  FAILED :
                case  FORCED :
                case  SUCCESS :
                case  KILLED :
                case  TIMEDOUT :
                    job.setFinishTime();
                    break;
                }

                Globals.detail("Job " + jobID.toString() +
                               " has moved from state " +
                               oldState.toString() +
                               " to state " +
                               newState.toString());

                job.write(new JobLayout(jobID).currentStatusFile());

                result = true;
            }
        }

        return result;
    }

    public synchronized void addJob(JobStatus job){
        // Example: with the queue [A, B], urgent U gives [A, U, B]; with [A] or an empty queue, U
        // is simply appended, giving [A, U].
        if ( job.getUrgent() && jobs.size() > 1 ) {
            // Skip the job we are currently running
            jobs.add(1, job);
        } else {
            jobs.add(job);
        }
        job.write(new JobLayout(job.getJobID()).currentStatusFile());
    }

    public synchronized void removeJob(JobID jobID){
        boolean foundJob = false;
        ListIterator<JobStatus> it = jobs.listIterator();

        while(it.hasNext()){
            JobStatus temp = it.next();
            // Removes only the first job with a matching ID; an unknown ID only logs a warning.
            if(jobID.equals(temp.getJobID()) ){
                it.remove();
                foundJob = true;
                break;
            }
        }
        if(foundJob) {
            Globals.detail("Job " + jobID + " was removed from the JobManager");
        } else {
            Globals.warning("Unknown Job " + jobID + " received a remove request.");
        }
    }
}
