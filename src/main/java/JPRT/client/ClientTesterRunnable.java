package JPRT.client;

/**
 * This is the runnable used for the Client's testing thread. It runs the
 * tester's work loop.
 */
class ClientTesterRunnable implements Runnable {
    
    private final ClientTester tester;
    
    public ClientTesterRunnable(ClientTester tester) {
        this.tester = tester;
    }
    
    public void run() {	
        // processWork loops forever, so this thread ends only if an unchecked exception escapes.
        tester.processWork();
    }
    
}
