/*
 * Runs the tools in dist/bin as separate processes, the way a user runs them. Most tests share one
 * driver, which driver() starts lazily and keeps in a static field. The remaining tests need no
 * driver or run a JVM directly: a usage check over every tool, a ping with no driver, Main polling
 * a real driver and a peer that hangs up, and jprt_version started from the jar and made to log
 * where it cannot.
 */
package JPRT.tools;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import junit.framework.TestCase;

/**
 * The driver started from dist/bin, and the tools that talk to it, run as a user runs them.
 */
public class DriverToolsTest extends TestCase {

    private static LiveSystem system;

    /** One driver serves every test here. */
    private static synchronized LiveSystem driver() throws Exception {
        if (system == null) {
            system = LiveSystem.started(false);
        }
        return system;
    }

    public void testPing() throws Exception {
        LiveSystem.Result r = driver().run("jprt_ping");
        assertEquals(r.out, 0, r.exit);
        // The regex demands at least 1 ms: [1-9][0-9]* rejects "0ms".
        assertTrue(r.out, r.out.matches("(?s).*Ping of driver was successful, took [1-9][0-9]*ms.*"));
    }

    public void testStatus() throws Exception {
        LiveSystem.Result r = driver().run("jprt_status");
        assertEquals(r.out, 0, r.exit);
        assertTrue(r.out, r.out.contains("System is accepting new jobs"));
        assertTrue(r.out, r.out.contains("Clients: 0"));
        assertTrue(r.out, r.out.contains("Jobs in queue: 0"));
    }

    public void testSetAcceptingWork() throws Exception {
        LiveSystem s = driver();
        LiveSystem.Result r = s.run("jprt_setacceptingwork", "-noaccepting", "-c", "disk swap");
        assertEquals(r.out, 0, r.exit);
        r = s.run("jprt_status");
        assertTrue(r.out, r.out.contains("System is NOT accepting new jobs - \"disk swap"));
        // Restores accepting, because the shared driver serves the other tests too.
        assertEquals(0, s.run("jprt_setacceptingwork", "-accepting").exit);
        r = s.run("jprt_status");
        assertTrue(r.out, r.out.contains("System is accepting new jobs"));
    }

    public void testVersion() throws Exception {
        LiveSystem.Result r = driver().run("jprt_version", "-verbose");
        assertEquals(r.out, 0, r.exit);
        assertTrue(r.out, r.out.contains("JPRT Version History"));
    }

    public void testEveryToolPrintsUsageAndHelp() throws Exception {
        // A LiveSystem that was never started: the tools only print usage and help, so no driver
        // is needed.
        LiveSystem s = new LiveSystem();
        for (String tool : new File(LiveSystem.DIST, "bin").list()) {
            LiveSystem.Result r = s.run(tool, "-usage");
            assertEquals(r.out, 0, r.exit);
            assertTrue(r.out, r.out.contains("Usage: " + tool));
            r = s.run(tool, "-help");
            assertEquals(r.out, 0, r.exit);
            assertTrue(r.out, r.out.contains("-help"));
        }
    }

    public void testPingWithoutDriver() throws Exception {
        LiveSystem.Result r = new LiveSystem().run("jprt_ping");
        assertEquals(r.out, 9, r.exit);
        // Nothing listens on the freshly reserved port, so the connection itself fails. With port
        // 0 the tool instead reports that the ping failed.
        assertTrue(r.out, r.out.contains("Unable to connect to localhost:"));
        r = new LiveSystem().run("jprt_ping", "-DJPRT.listener.port=0");
        assertEquals(r.out, 9, r.exit);
        assertTrue(r.out, r.out.contains("Unable to ping driver."));
    }

    public void testMainPollsStatus() throws Exception {
        LiveSystem s = driver();
        String out = runMain(s, s.port);
        // split with limit -1 keeps trailing empty pieces, so n matches give n + 1 pieces. For
        // example, "aXbX" split on "X" gives ["a", "b", ""], and 3 − 1 = 2.
        assertEquals(out, 10, out.split("System is accepting new jobs", -1).length - 1);
        // A peer that closes the connection gives no status: each of the ten requests says so.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try {
                    server.accept().close();
                } catch (IOException e) {
                    // the test's assertions report it
                }
            }).start();
            out = runMain(s, server.getLocalPort());
        }
        // Main still ends with 0, as runMain asserts, while reporting the failure for every
        // request.
        assertEquals(out, 10, out.split("Unable to get System Status Information.", -1).length - 1);
    }

    /** Runs Main against the port, asserts that it ended with 0, and returns its output. */
    private static String runMain(LiveSystem s, int port) throws Exception {
        // Main has no options: its settings come from a domain file on the class path.
        File conf = new File(s.dir, "conf");
        // The file goes under conf/JPRT, and conf is put on the class path so that
        // JPRT/jprt-live.properties can be found there.
        new File(conf, "JPRT").mkdirs();
        Files.write(new File(conf, "JPRT/jprt-live.properties").toPath(),
                ("JPRT.listener.port=" + port + "\n").getBytes());
        List<String> cmd = new ArrayList<String>();
        cmd.add("java");
        cmd.add("-Ddomain=live");
        cmd.add("-cp");
        cmd.add(new File(LiveSystem.DIST, "jprt.jar") + File.pathSeparator + conf);
        cmd.add("Main");
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // The output is drained before waitFor, so the child cannot block on a full pipe.
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    /** Runs jprt_version from the jar in the given class path, in dir, as the given user. */
    private static String version(File dir, String classPath, String user, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>(List.of("java", "--add-opens", "java.base/java.lang=ALL-UNNAMED",
                "-Dos.arch=amd64", "-Duser.name=" + user, "-cp", classPath, "JPRT.tools.VersionTool"));
        cmd.addAll(List.of(args));
        // The working directory is dir, so a relative class path such as "jprt.jar" resolves
        // inside it.
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
        assertTrue(out, out.contains("JPRT Version"));
        return out;
    }

    public void testToolStartsFromJarNamedInWorkingDirectory() throws Exception {
        version(LiveSystem.DIST, "jprt.jar", System.getProperty("user.name"));
    }

    /**
     * A logging tool starts when its log directory cannot be made, and when every log name of the
     * minute is taken, and then writes over none of them.
     */
    public void testLoggingToolStartsWhereItCannotLog() throws Exception {
        // A fresh user name gives a log directory that no earlier run has touched.
        String user = "nolog" + System.nanoTime();
        String jar = new File(LiveSystem.DIST, "jprt.jar").getPath();
        File logs = new File("/tmp/jprt/logs/" + user);
        try {
            // A plain file in place of the log directory makes it impossible to create that
            // directory.
            LiveSystem.write(logs, "not a directory\n");
            version(LiveSystem.DIST, jar, user, "-logging");
            // With the file gone, the next run can create the directory, and it is listed below.
            logs.delete();
            version(LiveSystem.DIST, jar, user, "-logging");
            File dir = logs.listFiles()[0];
            // Builds the log name prefix for the current minute; numbers 1 through 101 are then
            // all taken.
            String name = "jprt_version-" + new SimpleDateFormat("yyyy-MM-dd-HH-mm").format(new Date()) + "-";
            for (int i = 1; i <= 101; i++) {
                LiveSystem.write(new File(dir, name + i + ".txt"), "kept\n");
            }
            version(LiveSystem.DIST, jar, user, "-logging");
            // The third run must not have overwritten the last of the existing names.
            assertEquals("kept\n", LiveSystem.read(new File(dir, name + "101.txt")));
        } finally {
            // rm -rf removes the whole tree, which File.delete cannot do for a directory that is
            // not empty.
            new ProcessBuilder("rm", "-rf", logs.getPath()).start().waitFor();
        }
    }
}
