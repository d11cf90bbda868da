/*
 * Thread body started by ChangeRequests.startUpdates. It runs the queued updates once and routes
 * any Throwable to Globals.fatal rather than letting it escape the thread.
 */
package JPRT.shared.external;

import JPRT.shared.Globals;

class ChangeRequestsRunnable implements Runnable {
    // Private members

    private final ChangeRequests changeRequests;

    public ChangeRequestsRunnable(ChangeRequests changeRequests) {
        this.changeRequests = changeRequests;
    }

    // Runnable method.
    public void run() {
        try {
            changeRequests.processUpdates();
        } catch (Throwable e) {
            Globals.fatal(e, "ChangeRequests: Unhandled exit of change requests thread.");
        }
    }
}
