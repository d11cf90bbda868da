package JPRT.driver;

import JPRT.shared.Globals;
import JPRT.shared.transported.status.JobStatus;

import java.io.IOException;

/**
 * Integration lock backed by a lock file of the job's source files.
 * A shutdown hook deletes the lock file if the driver exits while holding it.
 */
public class IntegrationLock {

    private final JobStatus job;
    private final long timeout;
    private int notifyDelay;
    private long lastNotify;
    private final Thread shutdownHook;

    public IntegrationLock(JobStatus job) {
        this.job = job;
        this.notifyDelay = 1;
        this.lastNotify = 0;
        // The timeout is both the stale threshold and the base interval between stale
        // notifications.
        this.timeout = Globals.getIntegrationLockTimeout();

        // The shutdown hook is removed again in release()
        IntegrationLockDeleteRunnable runnable = new IntegrationLockDeleteRunnable(this);
        shutdownHook = new Thread(runnable, "IntegrationLockDeleteRunnable");
        Globals.addShutdownHook(shutdownHook);
    }

    /**
     * True only if this call created the lock file.
     */
    public boolean tryLock() throws IOException {
        return job.getSourceFiles().lockFileCreate();
    }

    /**
     * Age of the lock file.
     */
    private long idleTime() {
        return job.getSourceFiles().lockFileAge();
    }

    public boolean isStale() {
        return job.getSourceFiles().lockFileStale(timeout);
    }

    /**
     * Mails at most once per timeout * notifyDelay, with notifyDelay 1, 2, 4...; the first call
     * always mails since lastNotify starts at 0. With a 10 minute timeout, later mails need gaps
     * over 10, 20, 40 minutes.
     */
    public void staleActions() {
        // Send notify emails, doubling the interval each time
        long curr = System.currentTimeMillis();
        if ((curr - lastNotify) > (timeout * notifyDelay)) {
            job.emailLockedIntegration(idleTime());
            lastNotify = curr;
            notifyDelay = notifyDelay * 2;
        }
    }

    /**
     * Touching the lock file resets its age so it does not turn stale.
     */
    public void heartbeat() {
        job.getSourceFiles().lockFileTouch();
    }

    /**
     * After release the shutdown hook no longer deletes the file at exit.
     */
    public void release() {
        deleteLockFile();
        // When the lock has been released remove the shutdown hook
        Globals.removeShutdownHook(shutdownHook);
    }

    public void deleteLockFile() {
        job.getSourceFiles().lockFileDelete();
    }
}
