/*
 * Checks the driver's disk cleaner from outside. Each test starts a driver through LiveSystem with
 * the cleaner running every second, then watches the archive or the status tool. One test puts a
 * refused job into the archive and waits for the cleaner to move it. The other sets a minimum disk
 * need that the driver reports it cannot meet, and expects new jobs to be turned away and a mail
 * to be sent.
 */
package JPRT.tools;

import java.io.File;

import junit.framework.TestCase;

/**
 * The driver's disk cleaner, with a driver started from dist/bin that cleans every second.
 */
public class DiskCleanerTest extends TestCase {

    public void testOldUnsuccessfulJobIsTrashed() throws Exception {
        LiveSystem s = LiveSystem.started(false, "-DJPRT.disk.cleaner.work.processing.interval=1",
                "-DJPRT.disk.cleaner.min.lifetime=1");
        // With no client the driver refuses the job, which stays in the archive as failed.
        File tree = s.tree("refused", LiveSystem.PRODUCT);
        LiveSystem.Result r = s.run("jprt_submit", "-stree", tree.getPath(), "-email", "root@localhost");
        assertEquals(r.out, 9, r.exit);
        // Finds the job's archive directory by its ".refused" suffix; exactly one is expected.
        File[] jobs = new File(s.dir, "archive").listFiles((d, name) -> name.endsWith(".refused"));
        assertEquals(1, jobs.length);
        // Gives the cleaner up to 300 × 100 ms = 30 s to move the job away.
        for (int i = 0; i < 300 && jobs[0].exists(); i++) {
            Thread.sleep(100);
        }
        assertFalse(jobs[0].exists());
        assertTrue(new File(s.dir, "archive/Trash").isDirectory());
    }

    public void testLowDiskSpaceStopsNewWork() throws Exception {
        LiveSystem s = LiveSystem.started(false, "-DJPRT.disk.cleaner.work.processing.interval=1",
                "-DJPRT.disk.cleaner.min.disk.needed=1000000000000000000");
        String status = "";
        // Polls jprt_status every 100 ms, at most 100 times, until the cleaner has reported the
        // low-space state.
        for (int i = 0; i < 100 && !status.contains("Below minimum disk space limits"); i++) {
            Thread.sleep(100);
            status = s.run("jprt_status").out;
        }
        assertTrue(status, status.contains("System is NOT accepting new jobs"));
        assertTrue(status, status.contains("Below minimum disk space limits"));
        File tree = s.tree("late", LiveSystem.PRODUCT);
        LiveSystem.Result r = s.run("jprt_submit", "-stree", tree.getPath(), "-email", "root@localhost");
        assertEquals(r.out, 9, r.exit);
        assertTrue(r.out, r.out.contains("The system is not accepting new work."));
        // The driver also mails a warning that names the system's directory.
        LiveSystem.awaitMail("Disk space in directory " + s.dir);
    }
}
