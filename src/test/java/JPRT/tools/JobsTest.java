/*
 * Runs whole jobs against a real driver and one client started from dist/bin, shared by every test
 * through system(). Each test builds a source tree with LiveSystem.tree, submits it with
 * jprt_submit and waits for the finish file. It then checks the outcome through the tools' exit
 * codes and output, the archive's logs and bundles, and root's mailbox. The cases cover a
 * successful build and test, email lookup, a failing build and its rerun, and a kill of a running
 * build.
 */
package JPRT.tools;

import java.io.File;
import java.nio.file.Files;

import junit.framework.TestCase;

/**
 * Jobs submitted from source trees, built and tested by a client, followed with the tools; the
 * driver and the client are started from dist/bin on this machine.
 */
public class JobsTest extends TestCase {

    private static LiveSystem system;

    /** One driver and one client serve every test here. */
    private static synchronized LiveSystem system() throws Exception {
        // Started with a client, so jobs can be built and tested, not only accepted.
        if (system == null) {
            system = LiveSystem.started(true);
        }
        return system;
    }

    public void testJobBuildsAndTestsToSuccess() throws Exception {
        LiveSystem s = system();
        File tree = s.tree("good", LiveSystem.PRODUCT);
        String job = s.submit("-stree", tree.getPath(), "-email", "root@localhost", "-c", "first change");
        // Checked right after submitting: while the job is still unfinished, jprt_status ends with
        // 2.
        assertEquals(2, s.run("jprt_status", job).exit);
        s.awaitFinish(job);

        LiveSystem.Result r = s.run("jprt_status", job);
        assertEquals(r.out, 0, r.exit);
        File archive = s.archive(job);
        assertTrue(new File(archive, "logs/linux_x64_2.4.19-product-build.log").exists());
        assertTrue(new File(archive, "bundles/linux_x64_2.4.19-product.zip").exists());
        String testLog = LiveSystem.read(new File(archive, "logs/linux_x64-product-c2-hello-test.log"));
        assertTrue(testLog, testLog.contains("version"));

        File xml = new File(archive, "JobFinishStatus.xml");
        // -f reads the status from the finish XML instead of asking the driver about a job ID.
        r = s.run("jprt_status", "-f", xml.getPath());
        assertEquals(r.out, 0, r.exit);
        assertTrue(r.out, r.out.matches("(?s).*Job state:\\s+success.*"));

        r = s.run("jprt_stats", job);
        assertEquals(r.out, 0, r.exit);
        assertTrue(r.out, r.out.contains("Tests:   1 pass"));

        r = s.run("jprt_extract", "-print", "user", "-print", "email", "-print", "comment", xml.getPath());
        assertEquals(r.out, 0, r.exit);
        // The email and the comment are expected on consecutive lines, in the order they were
        // asked for.
        assertTrue(r.out, r.out.contains("root@localhost\nfirst change"));

        assertTrue(LiveSystem.awaitMail("notification - success, job " + job).contains("Tests:"));

        // Object files stay out of the source bundle.
        Process tar = new ProcessBuilder("tar", "tzf",
                new File(archive, "bundles/source.tar.gz").getPath()).redirectErrorStream(true).start();
        String listing = new String(tar.getInputStream().readAllBytes());
        // tree() writes both src/main.c and src/main.o, so the listing shows the object file was
        // filtered out.
        assertTrue(listing, listing.contains("src/main.c") && !listing.contains("main.o"));
    }

    public void testSubmitterAddressFromDirectory() throws Exception {
        LiveSystem s = system();
        File tree = s.tree("dave", LiveSystem.PRODUCT);
        // No -email option here, so the address comes from dave's directory entry; -dryrun checks
        // it without queueing a job.
        LiveSystem.Result r = s.run("jprt_submit", "-dryrun", "-u", "dave", "-stree", tree.getPath(), "-c", "no email");
        assertEquals(r.out, 0, r.exit);
        assertTrue(r.out, r.out.contains("Email:                root@localhost"));
    }

    public void testUserWithoutAddressRefusedAndUsageErrorMailed() throws Exception {
        LiveSystem s = system();
        String marker = "marker-" + System.nanoTime();
        // The setting makes usage errors reported by mail; the unique marker in the comment picks
        // out this run's mail.
        LiveSystem.Result r = s.run("jprt_submit", "-DJPRT.report.jprt_submit.usage.errors=true",
                "-u", "nobody", "-stree", s.dir.getPath(), "-c", marker);
        assertEquals(r.out, 9, r.exit);
        assertTrue(r.out, r.out.contains("Unable to determine email address, use the -email option."));
        assertTrue(LiveSystem.awaitMail(marker).contains("Usage error encountered"));
        // erin's entry in the directory has no mail address.
        r = s.run("jprt_submit", "-u", "erin", "-stree", s.dir.getPath(), "-c", "no address");
        assertEquals(r.out, 9, r.exit);
        assertTrue(r.out, r.out.contains("Unable to determine email address, use the -email option."));
    }

    public void testFailingBuildFailsJobAndRerunResubmitsIt() throws Exception {
        LiveSystem s = system();
        File tree = s.tree("bad", "echo compile error; exit 1");
        String job = s.submit("-stree", tree.getPath(), "-email", "bob@localhost", "-c", "broken");
        s.awaitFinish(job);
        LiveSystem.Result r = s.run("jprt_status", job);
        // Exit code 1 marks a failed job.
        assertEquals(r.out, 1, r.exit);
        assertTrue(r.out, r.out.contains("Build target failure"));
        assertTrue(r.out, r.out.contains("compile error"));

        // The finish file is removed so that awaitFinish waits for the rerun's new one rather than
        // returning at once.
        Files.delete(new File(s.archive(job), "JobFinishStatus.xml").toPath());
        r = s.run("jprt_rerun", job);
        assertEquals(r.out, 0, r.exit);
        assertTrue(r.out, r.out.contains("Will rebuild linux_x64_2.4.19-product"));
        assertTrue(r.out, r.out.contains("was resubmitted successfully"));
        s.awaitFinish(job);
        assertEquals(1, s.run("jprt_status", job).exit);
    }

    public void testKillEndsRunningBuild() throws Exception {
        LiveSystem s = system();
        File pid = new File(s.dir, "make.pid");
        // make turns $$$$ into $$, which the shell expands to its own PID, and exec keeps that PID
        // for sleep.
        File tree = s.tree("slow", "echo $$$$ > " + pid + "; exec sleep 300");
        String job = s.submit("-stree", tree.getPath(), "-email", "carol@localhost", "-c", "slow");
        // Waits up to 60 s for the build to write its PID.
        for (int i = 0; i < 600 && pid.length() == 0; i++) {
            Thread.sleep(100);
        }
        String makePid = LiveSystem.read(pid).trim();
        assertTrue(LiveSystem.alive(makePid));

        LiveSystem.Result r = s.run("jprt_kill", "-c", "not needed", job);
        assertEquals(r.out, 0, r.exit);
        assertTrue(r.out, r.out.contains("killed"));
        s.awaitFinish(job);
        // The kill must end the build process itself, not only mark the job.
        assertFalse(LiveSystem.alive(makePid));
        r = s.run("jprt_status", job);
        assertTrue(r.out, r.out.matches("(?s).*Job state:\\s+killed.*"));
        assertTrue(r.out, r.out.contains("not needed"));
    }
}
