package JPRT.tools;

import java.io.File;

import junit.framework.TestCase;

/**
 * Timeouts of tests and builds, clients that can only test, and clients and drivers that go
 * away, with a driver and clients started from dist/bin.
 */
public class ClientFailuresTest extends TestCase {

    /** A driver and a client with short build, send and guard times. */
    private static LiveSystem started(String... clientOptions) throws Exception {
        LiveSystem s = LiveSystem.started(false, "-DJPRT.build.timeout=10", "-DJPRT.send.timeout=5",
                "-DJPRT.connection.guard.interval=1");
        s.startClient(clientOptions);
        return s;
    }

    /** Waits until the system status shows the text. */
    private static void awaitStatus(LiveSystem s, String text) throws Exception {
        for (int i = 0; i < 120 && !s.run("jprt_status").out.contains(text); i++) {
            Thread.sleep(500);
        }
        String out = s.run("jprt_status").out;
        assertTrue(out, out.contains(text));
    }

    /** Builds a java that sleeps as many seconds as its last argument says. */
    private static final String SLEEPY = "mkdir -p image/bin\n"
            + "printf '#!/bin/sh\\nfor a; do t=$$a; done\\nsleep $$t\\n' > image/bin/java\n"
            + "chmod +x image/bin/java\n"
            + "cd image && zip -qr $(JPRT_ARCHIVE_BUNDLE) .";

    private static String submit(LiveSystem s, String... options) throws Exception {
        File tree = s.tree("tree" + System.nanoTime(), SLEEPY);
        String[] args = new String[options.length + 6];
        String[] fixed = { "-stree", tree.getPath(), "-email", "root@localhost", "-nodefaults", "-bt" };
        System.arraycopy(fixed, 0, args, 0, fixed.length);
        System.arraycopy(options, 0, args, fixed.length, options.length);
        return s.submit(args);
    }

    private static boolean jobShows(LiveSystem s, String job, String regex) throws Exception {
        return s.run("jprt_status", job).out.matches("(?s).*" + regex + ".*");
    }

    public void testTimeouts() throws Exception {
        LiveSystem s = started();
        String job = submit(s, "linux_x64-product", "-tt", "linux_x64-product-c2-sleeper");
        s.awaitFinish(job);
        assertTrue(jobShows(s, job, "linux_x64-product-c2-sleeper\\s+timedout"));
        File crashes = new File(s.archive(job), "crashes/linux_x64-product-c2-sleeper");
        for (int i = 0; i < 100 && (crashes.list() == null || crashes.list().length == 0); i++) {
            Thread.sleep(100);
        }
        assertTrue(crashes.list()[0].startsWith("linux_x64-product-c2-sleeper.core"));

        // With -nokilltests the user is told, and the test runs on to its end.
        job = submit(s, "linux_x64-product", "-tt", "linux_x64-product-c2-nap", "-nokilltests");
        s.awaitFinish(job);
        assertTrue(jobShows(s, job, "linux_x64-product-c2-nap\\s+success"));
        LiveSystem.awaitMail("notification - test timeout, job " + job);

        // A timeout of 0 does not time the test out at once.
        job = submit(s, "linux_x64-product", "-tt", "linux_x64-product-c2-untimed");
        s.awaitFinish(job);
        assertTrue(jobShows(s, job, "linux_x64-product-c2-untimed\\s+success"));

        File tree = s.tree("slow", "exec sleep 300");
        job = s.submit("-stree", tree.getPath(), "-email", "root@localhost", "-bo");
        s.awaitFinish(job);
        assertTrue(jobShows(s, job, "linux_x64_2.4.19-product\\s+timedout"));
    }

    public void testTestOnlyClientTakesTheTests() throws Exception {
        LiveSystem s = started("-nocantest");
        File tree = s.tree("testonly", LiveSystem.PRODUCT);
        // Until a client can test, the driver refuses the job's test.
        LiveSystem.Result r = s.run("jprt_submit", "-stree", tree.getPath(), "-email", "root@localhost",
                "-dryrun");
        assertEquals(r.out, 9, r.exit);
        assertTrue(r.out, r.out.contains("Cannot find clients needed for these targets: linux_x64-product-c2-hello"));
        s.startClient("-nocanbuild", "-instance", "tester");
        String job = s.submit("-stree", tree.getPath(), "-email", "root@localhost");
        s.awaitFinish(job);
        assertEquals(0, s.run("jprt_status", job).exit);
        assertTrue(new File(s.dir, "local/temp/tester/testing").isDirectory());
        String[] primary = new File(s.dir, "local/temp/primary/testing").list();
        assertTrue(primary == null || primary.length == 0);
    }

    public void testClientAndDriverGoingAway() throws Exception {
        LiveSystem s = started();
        Process client = s.startClient("-instance", "second");
        awaitStatus(s, "Clients: 2");
        // The driver drops a client that stops answering; it registers again once it answers.
        signal("STOP", client);
        awaitStatus(s, "Clients: 1");
        signal("CONT", client);
        awaitStatus(s, "Clients: 2");

        // A client that loses the driver stops its build, and registers again when the driver
        // is back.
        File pid = new File(s.dir, "make.pid");
        File tree = s.tree("lost", "echo $$$$ > " + pid + "; exec sleep 300");
        s.submit("-stree", tree.getPath(), "-email", "root@localhost", "-bo");
        for (int i = 0; i < 600 && pid.length() == 0; i++) {
            Thread.sleep(100);
        }
        String makePid = LiveSystem.read(pid).trim();
        assertTrue(LiveSystem.alive(makePid));
        s.stopDriver();
        for (int i = 0; i < 300 && LiveSystem.alive(makePid); i++) {
            Thread.sleep(100);
        }
        assertFalse(LiveSystem.alive(makePid));
        s.startDriver();
        awaitStatus(s, "Clients: 2");

        // A test's error log that cannot reach the lost driver stays on the client.
        File errLog = new File(s.dir, "local/tests/smoke/hs_err_pid1.log");
        tree = s.tree("crashy", SLEEPY.replace("\\nfor", "\\necho $$$$ > hs_err_pid1.log\\nfor"));
        s.submit("-stree", tree.getPath(), "-email", "root@localhost", "-nodefaults", "-bt", "linux_x64-product",
                "-tt", "linux_x64-product-c2-sleeper");
        for (int i = 0; i < 600 && errLog.length() == 0; i++) {
            Thread.sleep(100);
        }
        String javaPid = LiveSystem.read(errLog).trim();
        s.stopDriver();
        for (int i = 0; i < 300 && LiveSystem.alive(javaPid); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(3000);
        assertTrue(errLog.exists());
    }

    public void testStuckClientIsDropped() throws Exception {
        LiveSystem s = LiveSystem.started(false, "-DJPRT.client.timeout=3");
        String instance = "stuck" + System.nanoTime();
        s.startClient("-instance", instance);
        String job = s.submit("-stree", s.tree("stuck", "exec sleep 60").getPath(), "-email", "root@localhost", "-bo");
        assertTrue(LiveSystem.awaitMail("(" + instance + ")").contains("stuck client"));
        assertEquals(0, s.run("jprt_kill", job).exit);
    }

    private static void signal(String signal, Process p) throws Exception {
        assertEquals(0, new ProcessBuilder("kill", "-" + signal, String.valueOf(p.pid())).start().waitFor());
    }
}
