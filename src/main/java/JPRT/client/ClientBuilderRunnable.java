/*
 * Wraps a ClientBuilder as a Runnable, so its endless processWork loop can run on its own thread.
 */
package JPRT.client;

class ClientBuilderRunnable implements Runnable {

    private final ClientBuilder clientBuilder;

    public ClientBuilderRunnable(ClientBuilder clientBuilder) {
        this.clientBuilder = clientBuilder;
    }

    public void run() {
        this.clientBuilder.processWork();
    }

}
