package JPRT.client;

import JPRT.shared.DirectoryLayout;
import JPRT.shared.Globals;
import JPRT.shared.JobLayout;
import JPRT.shared.MiscUtils;
import JPRT.shared.PhaseEnum;
import JPRT.shared.StateEnum;
import JPRT.shared.TestCaseRuntimeData;
import JPRT.shared.external.ExternalCmd;
import JPRT.shared.external.ReturnValue;
import JPRT.shared.external.RunTest;
import JPRT.shared.message.command.SendTimeoutEmailCommand;
import JPRT.shared.transported.BuildTargetID;
import JPRT.shared.transported.JobID;
import JPRT.shared.transported.PlatformID;
import JPRT.shared.transported.StateID;
import JPRT.shared.transported.TestTargetID;
import JPRT.shared.transported.TimeStampID;
import JPRT.shared.transported.status.TestTargetStatus;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class is Client's tester of regtests.  The functionality of this class is a bit
 * complex. The important functions in the class run on separate threads. Therefore
 * some thread synchronization is called for.
 * <br>
 * There is one thread that runs the processWork method. This thread is responsible
 * for changing the jobRunData from the start state to the done state. There can also
 * be another thread that checks for timeout.
 * <br>
 * The jobRunData is modified by setting a new state or setting a new jobRunData.
 * (Remember, a new jobRunData can also represent an idle state).
 */
public class ClientTester {

    private final  ClientControl                clientControl;

    private        ClientConnection             clientConnection;

    private final  TestCaseRuntimeData          testRunData;

    /**
     * Sentinel meaning "no target". It is compared by identity only and is never given a state.
     */
    private final  TestTargetStatus         idle;

    /**
     * Read without the lock by other threads. It is written by submitTarget under the lock and by
     * the work loop.
     */
    private volatile TestTargetStatus         currentTargetStatus;

    /**
     * Handshake flag. killCurrent sets it, the work loop clears it and then notifies waiters on
     * lock.
     */
    private        volatile boolean             killingCurrent;
    private        RunTest                       runtest;
    /**
     * Kept after runtest is nulled so that copyLogFiles can still reach the core files and error
     * logs.
     */
    private        RunTest                       lastruntest;
    private        volatile boolean             timingoutCurrent;
    private        DirectoryLayout               localLayout;

    private        final Object                  lock;

    private final  String                        topDir;
    
    /**
     * Construct a Client Tester.
     */    
    public ClientTester(ClientControl clientControl) {
        this.clientControl = clientControl;
        this.clientConnection  = null;
        this.testRunData = new TestCaseRuntimeData();
        TestTargetStatus idle = new TestTargetStatus();
        this.idle = idle;
        this.currentTargetStatus = idle;
        timingoutCurrent = false;
        killingCurrent   = false;
        lastruntest      = null;
        runtest          = null;
        localLayout      = null;
        lock             = new Object();
        // All per-job directories live under <temp dir>/testing.
        topDir           = MiscUtils.pathGlue(clientControl.getTempDirectory(), "testing");
    }

    /**
     * Starts the Client Tester.
     */
    public void start() throws IOException {
        clientConnection = this.clientControl.getClientConnection();
        // Removes whatever an earlier run left under the testing directory before the loop starts.
        // The thread is non-daemon, so it keeps the JVM alive.
        cleanUp(topDir);
        ClientTesterRunnable runnable = new ClientTesterRunnable(this);
        Thread t = new Thread(runnable, "ClientTesterRunnable");
        t.setDaemon(false);
        t.start();
        Globals.detail("CT: Client Tester thread has started");
    }

    /**
     * Returns true if higher layers should think of the Client
     * Tester as being busy. Which can mean a regtest is running
     * or planned to run.
     */    
    public boolean isBusy() {
        // Busy covers the whole life of a submitted target, from NOT_STARTED until the loop has
        // reported its final state and reset to idle.
        return (getCurrent() != idle);
    }

    /**
     * Returns a timestamped copy of the status of the current target.
     */
    public TestTargetStatus getStatusCopy() {
        // The idle sentinel is returned itself, not copied. A non-idle status is copied and
        // stamped with the current time as its finish time.
        TestTargetStatus status = getCurrent();
        if (status != idle) {
            status = status.copy();
            status.setFinishTime(new TimeStampID());
        }
        return status;
    }

    /**
     * Kill the current job run. This is relatively low-level
     * in that caller better know what he/she is doing. A
     * target may not actually be killed if for some reason
     * it is no longer needed.
     */
    public void killCurrent() {
	killCurrent(false);
    }

    /**
     * Must not be called on the tester thread. It waits until the work loop clears killingCurrent,
     * and that loop cannot run while its own thread waits here. Waiting releases the lock so the
     * loop can take it.
     */
    public void killCurrent(boolean doCoredump) {
        TestTargetStatus status = getCurrent();
        if (status == idle) {
            return;
        }
        JobID jobID = status.getJobID();
        // KILLED is set even when no test process runs, so a target still being prepared also ends
        // as KILLED; a target that has ended, and is only copying its logs, keeps its result.
        PhaseEnum phase = status.getState().id().getPhase();
        if (phase != PhaseEnum.PASS && phase != PhaseEnum.FAIL) {
            setState(status, new StateID(StateEnum.KILLED));
        }
        synchronized (lock) {
            if (runtest == null) {
                Globals.detail("CT: Killing current target not needed " + jobID.toString());
                return;
            }
            Globals.detail("CT: Killing current target " + jobID.toString());
            killingCurrent = true;
            if (doCoredump) {
		generateCrashDump(status);
	    }
            if (runtest != null) {
                runtest.kill();
            }
            runtest = null;
            // Returns only after the loop comes round again, which is after runtest.run has
            // returned on the tester thread.
            while (killingCurrent) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Globals.detail(e, "CT: Exception during wait()");
                }
            }
        }
        Globals.detail("CT: Target was killed: " + jobID.toString());
    }
       
    /**
     * Submit the testTargetStatus object for test. This
     * code will only work when the Client is idle (aka similar to 
     * isBusy() method above). If the Client is busy the method 
     * returns false.
     */
    public boolean submitTarget(TestTargetStatus status) {
        // Accepting work is checked outside the lock. The idle check inside the lock is what keeps
        // two submits from both succeeding.
        assert status != idle : "Cannot submit idle";
        boolean result;
        if (clientControl.isAcceptingWork()){
            synchronized (lock) {
                if (currentTargetStatus == idle) {
                    String uniqueDir = MiscUtils.pathGlue(topDir, status.getJobID().getClientDir());
                    localLayout = new DirectoryLayout(uniqueDir);
                    File    top      = new File(uniqueDir);
                    // A missing job directory means a new job, so the directories of earlier jobs
                    // are removed first. Targets of the same job reuse the directory and find the
                    // products and sources fetched earlier.
                    if(!top.exists()){
                        cleanUp(topDir);
                        localLayout.prepSpace(); 
                    }
                    timingoutCurrent = false;
                    killingCurrent = false;
                    // The copy becomes current with its own start time; the caller's object is not
                    // made current.
                    TestTargetStatus newStatus  = status.copy();
                    newStatus.setStartTime(new TimeStampID());
                    Globals.detail("CT: Target " + status + " was submitted for testing.");
                    // A test case missing from the local tests is a regression test, run from the
                    // job's test sources.
                    if (testRunData.findTestCase(status.getTestTargetID()) == null) {
                        Globals.detail("Testcase is missing: " + status.toString());
                    }
                    newStatus.setState(new StateID(StateEnum.NOT_STARTED));
                    setCurrent(newStatus);
                    result = true;
                } else {
                    result = false;
                }
            }
        } else {
            result = false;
        }
        return result;
    } 
    
    
    // -- private --------------------------------------------------------------
    
    /**
     * Create a crash dump (core dump) of the current regtest run.
     * This completes in unspecified time.
     */
    private void generateCrashDump(TestTargetStatus status) { 
	    if (status != idle) {
            if(runtest!=null)
	            runtest.causeCoreDump();
	    }
    } 

    /**
     * Time out the current job target. 
     * May result in a crash dump if so configured.
     * Completes in unspecified time.
     */
    public void timeoutCurrent() {
        TestTargetStatus status = getCurrent();
        if (status == idle) {
            return;
        }
        synchronized (lock) {
            JobID jobID = status.getJobID();
            timingoutCurrent = true;
            Globals.detail("CT: Timing out current target " + jobID.toString());
            // Set before the kill, which keeps an ended target's state, so the work loop reports
            // TIMEDOUT and not KILLED.
            setState(status, new StateID(StateEnum.TIMEDOUT));
            // killCurrent waits while this lock is also held here. The wait releases this outer
            // hold too, so the work loop is not blocked.
            killCurrent(Globals.coreOnTimeout());
            Globals.detail("CT: Target was timed out. Current target is " + jobID.toString());
        }
    }

    /**
     * This code will be executed when a test is last able to be
     * stopped in order to not run out of time. It is intended
     * to properly notify the developer that he will need activate
     * the test again.  
     * Completes in unspecified time.
     */
    public void sendWouldTimeoutEmail() { 
        TestTargetStatus status = getCurrent();
        if (status != idle) {
            clientConnection.sendCommand(new SendTimeoutEmailCommand(status.copy()));
        }
    }

    private void setCurrent(TestTargetStatus status) {
        currentTargetStatus = status;
    }
    
    private TestTargetStatus getCurrent() {
        return currentTargetStatus;
    }

    /**
     * Sets the current target to a failed state, but only if
     * is not currently in a failed state. Failed states are
     * [TIMEDOUT, FAILED, KILLED].
     */
    private void setFailedState(TestTargetStatus status) {
        // Keeps an earlier terminal state, so a killed or timed-out target is not later reported
        // as plain FAILED when its test exits non-zero.
        switch (status.getState().id()) {
            case TIMEDOUT:
            case KILLED:
            case FAILED:
                break;
            default:
                setState(status, new StateID(StateEnum.FAILED));
                break;
        }
    }
    
    private void setState(TestTargetStatus status, StateID newState) {
        if (status == idle) {
            Globals.warning("CT: Attempt to set the idle target to a different state");
        } else {
            Globals.detail("CT: Changing state of status " + status.toString() +
                            " to state " + newState.toString());
            status.setState(newState);
            clientConnection.sendStatusToDriver(status);
        }
    }
    
    /**
     * The main work loop of the Tester.
     */
    public void processWork() {
        
        // Pause used only while idle. A busy target moves through its states without sleeping.
        long workProcessingInterval = Globals.getWorkProcessingInterval();

        while (true) {          
            synchronized (lock) {
                // The test runs on this same thread, so reaching this point means the earlier run
                // has ended. Clearing the flags releases waiters in killCurrent.
                if (killingCurrent) {
                    killingCurrent = false; // current must been killed by now
                    lock.notifyAll();
                }
                if (timingoutCurrent) {
                    timingoutCurrent = false; // current must been timedout by now
                    lock.notifyAll();
                }
            }
            TestTargetStatus status = getCurrent();
            if (status != idle) {
                StateEnum state = status.getState().id();
                try {
                    switch (state) {
                        case TIMEDOUT:
                        case KILLED:
                        case FAILED:
                        // Terminal states: report once more, copy the logs to the driver, then go
                        // idle so a new target can be submitted.
                        case SUCCESS: {
                            clientConnection.sendStatusToDriver(status);
                            copyLogFiles(status);
                            setCurrent(idle);
                            break;
                        }
                        case NOT_STARTED: {
                            // Each pass advances one step. NOT_STARTED goes to TESTING, and
                            // TESTING runs the test and ends in a terminal state that the next
                            // pass handles.
                            transitionToTestingState(status);
                            break;
                        }
                        case TESTING: {
                            transitionToSuccessState(status);
                            break;
                        }
                        default: {
                            setFailedState(status);
                            Globals.warning("CT: Target " + status.toString() + " is in unknown/unexpected state: " +
                                            state.toString() + ". The target is being dropped.");
                            break;
                        }
                    }
                } catch(IOException e) {
                    // The target is dropped as FAILED unless it is already terminal, and no logs
                    // are copied.
                    setFailedState(status);
                    setCurrent(idle);
                    Globals.detail(e, "CT: An IOException was raised transitioning from the " +
                                    state.toString() + " state . This test failed.");
                } catch(InterruptedException e) {
                    setFailedState(status);
                    setCurrent(idle);
                    Globals.detail(e, "CT: An InterruptedException was raised transitioning from the " +
                                    state.toString() + " state . This test failed.");
                }
            }
            status = getCurrent();
            // There is no sleep after a transition, so the next state is handled at once.
            if (status == idle) {
                MiscUtils.sleep(workProcessingInterval);
            }
        }	
    }
    
    /**
     * Removes the directory rootDirectory by moving it to a backup
     * directory and deleting both.
     * <p>
     * This is used to clean up the Client's testing directory so
     * we do not have a endless amount of space consumed by
     * the soon-to-be-stale directories left over from thrown-off jobs.
     */
    private void cleanUp(String rootDirectory) {
    File file = new File(rootDirectory);
        if (file.exists()) {
            // The old backup is removed first so the move has a free target. The tree is then
            // removed from both places.
            String backupDir = MiscUtils.getBackupDir(rootDirectory);
            ExternalCmd.rmdir(backupDir);
	        ExternalCmd.mvdir(rootDirectory, backupDir);
	        ExternalCmd.rmdir(rootDirectory);
	        file = new File(rootDirectory);
	        if (file.exists()) {
                Globals.warning("This directory was removed but still exists: " + rootDirectory);
	        }
            ExternalCmd.rmdir(backupDir);
        }
    }
    
    private void checkLog(TestTargetStatus status, String message)
        throws IOException, InterruptedException
    {
	    TestTargetID id = status.getTestTargetID();
	    String logPath = this.localLayout.testLog(id);
	    File log = new File(logPath);
	    MiscUtils.mustHaveFile(log, message);
	   
    } 

    /**
     * Copy a bundle from the driver and unzip it.
     */
    private boolean explodeBundle(File dir, String binBundle, String localBinBundle)
        throws IOException, InterruptedException
    {
	    boolean retVal = false;
	    
        if (clientConnection.getFile(binBundle, localBinBundle, "0644")) {               
	        dir.mkdirs();           
            ReturnValue rv = ExternalCmd.unZip(localBinBundle, dir);
            if(rv.isOk()) {
                retVal = true;
            } else {
                Globals.detail("Un bundle of binary files failed");
            }
        } else {
            Globals.detail("Testing cannot get bin bundle file from driver");
        }
            
		return retVal;
    }

    /**
     * Local product directory for the target's build; slashes in the
     * build name are replaced with underscores.
     */
    private String getTestProductDir(TestTargetStatus status) {
	TestTargetID id = status.getTestTargetID();
	BuildTargetID bid = id.getBuildTargetID();
	String basedir = this.localLayout.testProductDir();
	// A build name becomes a single directory name. For example, a build id printing as "a/b"
	// gives "a_b".
	return MiscUtils.pathGlue(basedir, bid.toString().replace("/", "_"));
    }

    private boolean prepareTestProduct(TestTargetStatus status) {
	TestTargetID id = status.getTestTargetID();
	BuildTargetID bid = id.getBuildTargetID();
	
        boolean retVal = true;

	String dir = getTestProductDir(status);

	File f = new File(dir);

	// If the product is already unpacked, skip it.
	if (!f.exists()) {

	    try {

		// Runs once per build and job directory. Later targets of the same build find the
		// directory and skip the fetch.
		JobLayout jobLayout = new JobLayout(status.getJobID(), Globals.driverPlatform());
	        
	        // For a 64-bit build with a 32-bit sibling, the sibling bundle is unpacked first into
	        // the same directory, then the build's own bundle. If the sibling fails, the build's
	        // own bundle is not fetched.
	        if (status.needSiblingBuild()) {
		    
		        PlatformID platform = bid.getPlatform();

		        PlatformID platform32 = platform.getSiblingPlatform();

		        if (platform.is64() && platform32 != null) {

		            BuildTargetID bid32 = new BuildTargetID(platform32, bid.getBuildFlavor());

		            String binBundle = jobLayout.binBundle(bid32);
		            String localBinBundle = this.localLayout.binBundle(bid32);
		        
		            if ( ! explodeBundle(f,binBundle,localBinBundle)) {
			            Globals.detail("Testing cannot get 32bit bin bundle file from driver");
			            retVal = false;
		            }	
		        }
	        }

		    if (retVal) {

	                String binBundle = jobLayout.binBundle(bid);
		            String localBinBundle = this.localLayout.binBundle(bid);

	                if ( ! explodeBundle(f,binBundle,localBinBundle)) {
					Globals.detail("Testing cannot get matching build bin bundle from driver");
					retVal = false;
	                }	   

		    }
	    
	    } catch (IOException e) {
		Globals.detail(e, "IOException thrown installing build bin bundle from driver");	    
		retVal = false;
	    } catch (InterruptedException e) {	    
		Globals.detail(e, "InterruptedException thrown installing build bin bundle from driver");
		retVal = false;
	    }
	}

	return retVal;
    }


    private boolean prepareTestSources(TestTargetStatus status) {

	boolean retVal = true;

	// Test sources are fetched only for tests with no runtime data directory, and only once per
	// job directory.
	if (testRunData.getDirectory(status) == null) {
	    
	    // Get the test sources from the driver.

	    String regTestDir = this.localLayout.testSrcDir();
	   
	    File f = new File(regTestDir);
	    
	    if (!f.exists()) {
		
		try {

		    JobLayout  jobLayout = new   JobLayout(status.getJobID(), Globals.driverPlatform());

		    String     testBundleFilePrefix = jobLayout.testBundlePrefix();
		    String     testBundleSuffix     = ExternalCmd.bundleSuffix();
                    String     localFilePrefix      = this.localLayout.testBundlePrefix();
		    
		    File testSrcDir = new File(this.localLayout.testSrcDir());
			
		    ClientProductInstaller installer = new ClientProductInstaller(clientConnection);

		    // installBundle logs a failed fetch without throwing; a target with no test sources
		    // fails here.
		    installer.installBundle(testBundleFilePrefix, localFilePrefix, testBundleSuffix, testSrcDir);
		    retVal = testSrcDir.exists();
		    
		} catch (IOException e) {
		    Globals.detail(e, "IOException thrown installing test source bundle from driver");
		    retVal = false;
		} catch (InterruptedException e) {
		    Globals.detail(e, "InterruptedException thrown installing test source bundle from driver");	
		    retVal = false;
		}
	    }
	    
	}

	return retVal;
    }


    /**
     * The target is in the NOT_STARTED state. We prepare the
     * product and test sources and transition to the TESTING state.
     */
    private void transitionToTestingState(TestTargetStatus status) {
        // INITIALIZING is reported to the driver while products and sources are fetched; a target
        // killed meanwhile keeps its KILLED state, which setFailedState leaves, and is not tested.
        setState(status, new StateID(StateEnum.INITIALIZING));
        if (prepareTestProduct(status)) {
            if (prepareTestSources(status) && status.getState().id() == StateEnum.INITIALIZING) {
                setState(status, new StateID(StateEnum.TESTING));
            } else {
                setFailedState(status);
            }
        } else {
            setFailedState(status);
        }
    }
    
    /**
     * The target is in the TESTING state. We transition
     * to the SUCCESS state, but only if the jobRunData was
     * in fact successfully tested. When this method returns
     * the testing must have completed.
     */
    private void transitionToSuccessState(TestTargetStatus status)
        throws IOException, InterruptedException
    {
	    int rc = testCurrentTarget(status);
        if (rc == 0) {
            setState(status, new StateID(StateEnum.SUCCESS));
        } else {
            setFailedState(status);
        }
    }
   
    /**
     * Does the actual work of testing a jobRunData's architecture.
     * @return the return code of the test.
     */
    private int testCurrentTarget(TestTargetStatus status)
        throws IOException, InterruptedException
    {	
    	// Stays non-zero, and so counts as a failure, unless run returns 0.
    	int returnCode = 1;
    	
    	TestTargetID id = status.getTestTargetID();
        String       user            = status.getJobID().getUser();
        String       productDir      = getTestProductDir(status);
	String       productName     = "java";
	BuildTargetID bid = id.getBuildTargetID();
	    
	// Only a jdk5 debug build runs java_g. Every other case runs java.
	if ("jdk5".equals(status.getRelease().getProductName()) && "debug".equals(bid.getBuildFlavor().toString())) {
	    productName = "java_g";
	}
	
        PlatformID   platform        = id.getPlatform();

	List<String> productArgs;
	long         baseTimeout;

	File testDir = testRunData.getDirectory(status);
	if(testDir == null) {
	  // No runtime data for this test: use the submitted test sources
	  testDir = new File(localLayout.testSrcDir());
          MiscUtils.mustExist(testDir.getPath());
	  // With no runtime data, the test runs from the submitted sources. It uses the target's own
	  // Java args plus the extra flags, and a base timeout of 1200 plus the extra test time, e.g.
	  // 1200 + 300 = 1500.
	  runtest = new RunTest(platform, user, testDir, this.localLayout.testLog(id), true); 
	  productArgs = status.getTestTargetID().getJavaArgs();
	  productArgs.add(status.getExtraFlags());
          baseTimeout = 1200+Globals.getExtraTestTime();

	} else {

          MiscUtils.mustExist(testDir.getPath());
          runtest       = new RunTest(platform, user, testDir, this.localLayout.testLog(id), false);
	  productArgs = this.testRunData.getJavaArgs(status);
          // Otherwise the runtime data supplies the args and the timeout, again with the extra
          // test time added.
          baseTimeout = this.testRunData.getTimeout(status) + Globals.getExtraTestTime();
	}
	lastruntest = runtest; // Used for getting the files. Necessary because runtest can be nullified.

	TimerTask onTimeout = null;
	// On timeout the test is either killed through timeoutCurrent, or left running after a
	// would-timeout email. The email has a timer of its own, since the run kills the test after
	// its timeout task.
	Timer emailTimer = null;
	if(status.killOnTimeout()) {
	  onTimeout = new ClientTesterTimeoutTimerTask(this);
	}    else {
	  emailTimer = new Timer("Would-timeout email timer", true);
	  emailTimer.schedule(new ClientTesterEmailTimerTask(this), baseTimeout * 1000L);
	}

	returnCode = runtest.run(id.getTestName(), productDir, productName, productArgs, baseTimeout, onTimeout);
	if (emailTimer != null) {
	  emailTimer.cancel();
	}
	
	Globals.detail("Test of target " + status.toString() + " returned exit code " + returnCode);	
	
        // After run returns, a later killCurrent finds no process and returns without waiting.
        runtest = null;

        MiscUtils.mustExist(this.localLayout.testLog(id));  
        
	return returnCode;
    }

    /**
     * Copy the test log, core dumps and error logs for
     * the given target from this client to the driver.
     */
    private void copyLogFiles(TestTargetStatus status)
        throws IOException, InterruptedException
    {
    	
        assert clientConnection != null : "ClientConnection cannot be null here";
    	
        TestTargetID id = status.getTestTargetID();
        
        checkLog(status, "Test log file is missing");
        
        String localTestLog  = this.localLayout.testLog(id);
        
        JobLayout jobLayout = new JobLayout(status.getJobID(), Globals.driverPlatform());
	
        String archiveTestLog         = jobLayout.testLog(id);
   
        clientConnection.copyFile(localTestLog,  archiveTestLog,  "0644");

        // lastruntest is null until a first test has run on this tester.
        if (lastruntest != null) {

	    String archiveCrashDir = MiscUtils.pathGlue(jobLayout.crashDir(), status.toString());

	    // Core files get the status text and a dot as a prefix so that they stay apart in the
	    // crash directory.
	    String coreNamePrefix = status.toString() + ".";

            List<File> coreDumps = lastruntest.getCoreFiles();

            clientConnection.copyFiles(coreDumps, archiveCrashDir, coreNamePrefix);	

            List<File> errLogs = lastruntest.getErrLogs();

            clientConnection.copyFiles(errLogs, archiveCrashDir, "");
	}
    }
}
