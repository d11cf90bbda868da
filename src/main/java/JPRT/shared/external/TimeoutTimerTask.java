package JPRT.shared.external;

import java.util.TimerTask;

/**
 * Fired on the Timer's thread; the kill runs on its own thread so a slow kill cannot hold up other
 * tasks on that Timer.
 */
class TimeoutTimerTask extends TimerTask {

  private final ExternalCmd cmd;
  private final TimerTask   task;

  /**
   * A Timer task that starts a thread that will attempt to handle
   * the kill operation.
   */
  public TimeoutTimerTask(ExternalCmd cmd, TimerTask task) {
    this.cmd  = cmd;
    this.task = task;
  }

  @Override
  public void run() {
    // Create runnable object to run the kill
    ExternalCmdKillRunnable runnable = new ExternalCmdKillRunnable(cmd,task);
     
    // Start up the kill thread
    Thread t = new Thread(runnable,"ExternalCmd.Timeout.TimerTaskRunnable");
    // Daemon, so a kill still in progress does not keep the JVM alive.
    t.setDaemon(true);
    t.start();
  }

}
