/*
 * Thread body for the listener's accept loop; run returns once listenForNewConnections stops after
 * its server channel is closed or fails.
 */
package JPRT.driver;

class DriverListenerRunnable implements Runnable {
    private final DriverListener listener;

    public DriverListenerRunnable(DriverListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.listenForNewConnections();
    }
}
