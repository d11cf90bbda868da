package JPRT.client;

import java.util.TimerTask;

/*
* Times out the tester's current target when the timer fires.
*/
class ClientTesterTimeoutTimerTask extends TimerTask {
    private final ClientTester tester;

    public ClientTesterTimeoutTimerTask(ClientTester tester) {
        this.tester = tester;
    }

    /**
     * Runs on the Timer's background thread, not on the tester's thread.
     */
    public void run() {tester.timeoutCurrent();}
}
