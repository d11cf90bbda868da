package JPRT.shared.external;

import JPRT.shared.Globals;

import java.util.TimerTask;

/**
 * Fallback kill, scheduled after the normal timeout plus the overrun limit.
 */
class OverrunTimerTask extends TimerTask {

    private final ExternalCmd cmd;

    public OverrunTimerTask(ExternalCmd cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run() {
        // kill() and cleanup() both null the process, so this only acts if neither has run by the
        // overrun time.
        if (cmd.getProcess() != null) {
            Globals.warning("Timeout of job failed. Client exit");
            // Run the kill in a separate daemon thread so that a blocking
            // cmd.kill() does not hold up this timer thread.
            Runnable runnable = new ExternalCmdKillRunnable(cmd, null);
            Thread t = new Thread(runnable, "ExternalCmd.Timeout.TimerTaskRunnable");
            // A daemon, so a kill that hangs cannot keep the JVM alive.
            t.setDaemon(true);
            t.start();
        }
    }
}
