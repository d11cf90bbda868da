package JPRT.client;

import java.util.TimerTask;

/**
 * Runs on the timer's thread, not the builder thread; timeoutCurrent blocks here until the builder
 * thread acknowledges the kill.
 */
class ClientBuilderTimeoutTimerTask extends TimerTask {

    private final ClientBuilder clientBuilder;

    /**
     * @param clientBuilder
     *            The client builder task that will be timed out
     */
    public ClientBuilderTimeoutTimerTask(ClientBuilder clientBuilder) {
        this.clientBuilder = clientBuilder;
    }

    /**
     * Simply sets this client builder to the timed out state
     */
    @Override
    public void run() {
        // Timeout the build; the builder kills the current target and
        // reports the timed out state to the driver.
        clientBuilder.timeoutCurrent();
    }

}
