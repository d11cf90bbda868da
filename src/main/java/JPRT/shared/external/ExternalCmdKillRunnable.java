/*
 * Runs an optional timeout task and then kills the command's process. OverrunTimerTask starts it
 * on a daemon thread with no task.
 */
package JPRT.shared.external;

import java.util.TimerTask;

class ExternalCmdKillRunnable implements Runnable {

    private final ExternalCmd cmd;
    private final TimerTask task;

    public ExternalCmdKillRunnable(ExternalCmd cmd, TimerTask task) {
        this.cmd = cmd;
        this.task = task;
    }

    public void run() {
        if (task != null) {
            task.run();
        }
        cmd.kill();
    }
}
