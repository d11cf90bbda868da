package JPRT.client;

import java.util.TimerTask;

/**
 * This is the timertask used on test timeout to send the
 * would-timeout email instead of killing the test.
 */
class ClientTesterEmailTimerTask extends TimerTask {
    
    private final ClientTester tester;
    
    public ClientTesterEmailTimerTask(ClientTester tester) {
        this.tester = tester;
    }
    
    @Override
    public void run() {	
        // Only sends a notice; the test keeps running after this task fires.
        tester.sendWouldTimeoutEmail();
    }   
    
}
