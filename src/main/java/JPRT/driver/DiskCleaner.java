package JPRT.driver;

import JPRT.shared.Globals;
import JPRT.shared.JobLayout;
import JPRT.shared.MiscUtils;
import JPRT.shared.StateEnum;
import JPRT.shared.external.ExternalCmd;
import JPRT.shared.external.ReturnValue;
import JPRT.shared.transported.JobID;
import JPRT.shared.transported.PlatformID;
import JPRT.shared.transported.status.JobStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * This is a separate class that is fire-walled off from core driver
 * operations to deal with cleaning up the archive root directory
 * and only move files to its Trash directory.
 */
public class DiskCleaner {
    /**
     * Runs its loop on a daemon thread started by start().
     */
    private final JobManager jobManager;
    /**
     * After construction, written only by processWork; read by isDiskSpaceOk.
     */
    private volatile boolean diskSpaceOk;

    private final File rootDir;
    private final String trashDir;
    private final long workProcessingInterval;
    private final long minDiskSpace;  // Value in bytes
    private final long minLifetime;   // Value in milliseconds
    /**
     * Suffix that keeps trashed names apart. It is never reset, so job X trashed as the third move
     * lands at Trash/X2.
     */
    private int trashCount;

    public DiskCleaner(JobManager jobManager) {
        PlatformID platform = Globals.hostPlatform();

        this.jobManager = jobManager;
        this.diskSpaceOk = true;
        rootDir = new File(Globals.getArchiveRootDirectory(platform, null));
        trashDir = Globals.getArchiveRootDirectory(platform, "Trash");
        workProcessingInterval = Globals.getDiskCleanerWorkProcessingInterval();
        minDiskSpace = Globals.getDiskCleanerMinDiskNeeded();
        // The setting is in seconds; for example 86400 becomes 86,400,000 ms.
        minLifetime = Globals.getDiskCleanerMinLifetime() * 1000L;
        trashCount = 0;
    }

    public void start() {
        DiskCleanerRunnable runnable = new DiskCleanerRunnable(this);
        Thread t = new Thread(runnable, "DiskCleaner");
        // Daemon, so this endless loop does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    public boolean isDiskSpaceOk() {
        return diskSpaceOk;
    }

    /**
     * Move the dir given by path to the trash directory.
     */
    private void trash(String path) {
        File d = new File(path);
        trash(d);
    }

    /**
     * Move dir to the trash directory.
     */
    private void trash(File dir) {
        if (dir.exists()) {
            // Recreated on every move because emptyTrash removes the whole directory.
            ExternalCmd.mkdir(trashDir);
            ExternalCmd.mvdir(dir.getPath(), MiscUtils.pathGlue(trashDir, dir.getName() + trashCount++));
        }
    }

    /**
     * Everything else under the job's root stays in place.
     */
    private void trimJob(JobStatus job) {
        // Only the source tree directory of the job is removed.
        JobLayout layout = new JobLayout(job.getJobID());
        String wdir = layout.sourceTreeDir();
        File d = new File(wdir);
        if (d.exists()) {
            Globals.detail("DiskCleaner trimming job " + job.getJobID());
            trash(d);
        }
    }

    private void deleteJob(JobStatus job, String cause) {
        Globals.detail("DiskCleaner removing " + job.getJobID() + " " + cause);
        trash(job.getRootDirectory());
    }

    /**
     * Remove the guts of the Trash directory
     */
    private void emptyTrash() {
        // The directory itself is removed and recreated, not just its contents.
        ExternalCmd.rmdir(trashDir);
        ExternalCmd.mkdir(trashDir);
    }

    /**
     * Checks the dirs candidates for cleaning. Only directories older than minLifetime
     * are considered. If no xml file can be found for a directory, it is trashed; if no
     * JobStatus instance can be created from the xml file, the directory is skipped.
     */
    private List<JobStatus> getOlderJobs(List<File> dirs) {
        List<JobStatus> list = new ArrayList<JobStatus>();

        // Date are in milliseconds.
        long now = new Date().getTime();

        for (File jobDir : dirs) {
            // Skip any directories that are not beyond the lifetime.
            long delta = now - jobDir.lastModified();
            if (delta < minLifetime) {
                continue;
            }

            // Names were already checked with JobID.isValid in getSortedDirList.
            JobID jobID = JobID.fromString(jobDir.getName());
            File file = jobID.getXmlFile();
            if (file == null) {
                Globals.warning("Cannot find any xml file for job " + jobID);
                // A directory with no xml is trashed without any state check.
                trash(jobDir);
                continue;
            }
            JobStatus job = null;
            try {
                job = JobStatus.fromXml(file);
            }
            catch (Throwable t) {
                Globals.warning(t, "Exception thrown on create of JobStatus from xml file: " + file.getPath());
            }
            if (job == null) {
                Globals.warning("Cannot create JobStatus from xml file: " + file.getPath());
                continue;
            }

            // If we get here, we have a valid JobStatus candidate for cleaning.
            list.add(job);

        }

        return list;
    }

    /**
     * Work loop: empties the trash, checks the available disk space, then deletes or
     * trims all older jobs that are not active.
     */
    public void processWork() {
        Globals.detail("DiskCleaner entering work loop");
        try {
            // Never exits normally; the finally block only runs when something throws.
            while (true) {
                // Begin by emptying out the trash directory.
                emptyTrash();

                // Wait a bit before processing the main work.
                // Also, ignore the returned value.
                MiscUtils.sleep(workProcessingInterval);

                long spaceAvailable = diskSpaceInDirectory(rootDir);
                // At exactly the minimum counts as low. A failed df gives 0 bytes, which also
                // counts as low.
                if (spaceAvailable <= minDiskSpace) {
                    String msg = "Disk space in directory " + rootDir.getPath() +
                                 " of " + (spaceAvailable / 1000000L) + "Mb " +
                                 "is under allowed minimum of " + (minDiskSpace / 1000000L) + "Mb. " +
                                 "New jobs will no longer be accepted.";
                    Globals.warning(msg);
                    // Only inform the admin if the status has changed to prevent an e-mail flood.
                    if (diskSpaceOk) {
                        diskSpaceOk = false;
                        Globals.emailToAdmin("Low Disk Space", msg);
                    }
                }
                // The disk space is ok, but if it was previously not good, then notify that new jobs can come in.
                else if (!diskSpaceOk) {
                    diskSpaceOk = true;
                    Globals.warning("Available disk space is above allowed minimums." +
                                    "New jobs may now be submitted.");
                }

                // Get a sorted list by last modified time of all directories in the root.
                List<File> dirs = getSortedDirList();

                // Get a list of those JobStatus which can serve as candidates for being cleaned.
                List<JobStatus> jobs = getOlderJobs(dirs);

                // Now, loop over all of our possible candidates for cleaning.
                for (JobStatus job : jobs) {
                    // Delete unsuccessful, non-precious jobs that will not integrate; trim the rest.
                    if (!job.getState().equals(StateEnum.SUCCESS) && !job.getPrecious() && !job.shouldIntegrate()) {
                        deleteJob(job, "(LowDiskSpace, older unsuccessful and not precious job)");
                    }
                    else {
                        trimJob(job);
                    }
                }

            }
        }
        finally {
            Globals.detail("DiskCleaner exited work loop");
        }
    }

    /**
     * Returns a list of File instances for all of the directories in rootDir.
     * This does not return non-JobId named directories or directories of active jobs,
     * and it returns them ordered by FileComparator.
     * Empty list if the directory cannot be listed.
     */
    private List<File> getSortedDirList() {

        // First build a set of the jobID instances for all jobs known to the job manager.
        Set<JobID> activeJobs = new HashSet<JobID>();
        List<JobStatus> jobs = jobManager.getJobList();
        // A null job list is treated as no active jobs.
        if (jobs != null) {
            for (JobStatus status : jobs) {
                activeJobs.add(status.getJobID());
            }
        }

        // Get the list of all file directories in the rootDir.
        File[] allJobDirs = rootDir.listFiles();

        // If we have nothing to work with, return nothing.
        List<File> list = new ArrayList<File>();
        // listFiles gives null when rootDir is not a directory or cannot be read.
        if (allJobDirs == null) {
            return list;
        }

        // Add all valid JOBID directories to the list.
        // - Must be an actual directory
        // - Must have a jobId valid name
        // - Must not be a JobId associated with an active job.
        for (File jobDir : allJobDirs) {
            String id = jobDir.getName();
            if (jobDir.isDirectory() && JobID.isValid(id)) {
                if (!activeJobs.contains(JobID.fromString(id))) {
                    list.add(jobDir);
                }
            }
        }

        if (list.size() > 1) {
            Collections.sort(list, new FileComparator());
        }

        return list;
    }

    /**
     * Return the disk space in bytes for the given File instance directory or 0.
     */
    private long diskSpaceInDirectory(File directory) {
        long bytes = 0;

        if (!directory.exists()) {
            // Created so df has a directory to run in.
            directory.mkdirs();
        }
        // df -k reports 1024-byte blocks; the first output line is a header.
        ReturnValue rv = ExternalCmd.eval("df -k .", directory);
        if (rv.isOk()) {
            String out = rv.getStdout();
            // With no newline, i is -1 and the whole output is parsed.
            int i = out.indexOf('\n');
            String line2 = out.substring(i + 1);
            StringTokenizer tokenizer = new StringTokenizer(line2);
            // Checked only with assertions enabled. Otherwise a short line throws
            // NoSuchElementException and ends the work loop.
            assert tokenizer.countTokens() >= 6 : "Unexpected output from df";

            // Skip filesystem, size and used columns; the fourth is the available space.
            tokenizer.nextToken();
            tokenizer.nextToken();
            tokenizer.nextToken();

            // For example, 2,000,000 free blocks become 2,048,000,000 bytes. A non-numeric token
            // throws and ends the work loop.
            bytes = Long.parseLong(tokenizer.nextToken()) * 1024L;
        }
        else {
            Globals.warning("Cannot run df to check on disk space available");
        }

        return bytes;
    }

}
