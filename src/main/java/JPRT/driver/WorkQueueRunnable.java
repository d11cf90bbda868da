/*
 * Thread body that runs the work queue's processing loop. Any throwable escaping processWork,
 * errors included, is passed to Globals.fatal with the message for an unhandled exit of the work
 * queue thread.
 */
package JPRT.driver;

import JPRT.shared.Globals;

class WorkQueueRunnable implements Runnable {
    private final WorkQueue workQueue;

    public WorkQueueRunnable(WorkQueue workQueue) {
      this.workQueue = workQueue;
    }

    @Override
    public void run() {
        try {
            workQueue.processWork();
        } catch (Throwable e) {
            Globals.fatal(e, "WQ: Unhandled exit of workqueue thread.");
        }
    }
}
