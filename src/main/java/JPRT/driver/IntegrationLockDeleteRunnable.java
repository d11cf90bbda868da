/*
 * Shutdown-hook body that deletes the integration lock's file, so a driver exiting while holding
 * the lock leaves no lock file behind.
 */
package JPRT.driver;

class IntegrationLockDeleteRunnable implements Runnable {
    private final IntegrationLock lock;
    public IntegrationLockDeleteRunnable(IntegrationLock lock) {
        this.lock = lock;
    }

    @Override
    public void run() {
        lock.deleteLockFile();
    }
}
