package JPRT.tools;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import junit.framework.Assert;

/**
 * A driver, and clients, started from the install in dist/ on a free port of this machine, each
 * in its own JVM, with the tools run against them as a user runs them.
 */
final class LiveSystem {

    static final File DIST = new File("dist").getAbsoluteFile();
    static final File STUBS = new File("stubs/bin").getAbsoluteFile();

    /** The result of one tool run. */
    static final class Result {
        final int exit;
        final String out;

        Result(int exit, String out) {
            this.exit = exit;
            this.out = out;
        }
    }

    final int port;
    final File dir;
    private final List<Process> started = new ArrayList<Process>();

    LiveSystem() throws IOException {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = s.getLocalPort();
        }
        dir = Files.createTempDirectory("jprt").toFile();
    }

    /** The settings every program of this system is given. */
    List<String> settings() {
        return Arrays.asList("-DJPRT.listener.port=" + port,
                "-DJPRT.archive.root.directory=" + new File(dir, "archive"),
                "-DJPRT.local.root.directory=" + new File(dir, "local"));
    }

    private ProcessBuilder command(String tool, List<String> args) {
        List<String> cmd = new ArrayList<String>();
        cmd.add(new File(DIST, "bin/" + tool).getPath());
        cmd.addAll(settings());
        cmd.addAll(args);
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).directory(dir);
        pb.environment().put("PATH", STUBS + File.pathSeparator + System.getenv("PATH"));
        pb.environment().put("JPRT_JAVA_OPTS", "-Dos.arch=amd64");
        return pb;
    }

    /** Runs a tool to its end. */
    Result run(String tool, String... args) throws Exception {
        Process p = command(tool, Arrays.asList(args)).start();
        p.getOutputStream().close();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        Assert.assertTrue(tool + " did not end", p.waitFor(120, TimeUnit.SECONDS));
        return new Result(p.exitValue(), out);
    }

    /** Starts a long-running tool and waits until its output shows the given text. */
    Process start(String tool, String ready, String... args) throws Exception {
        File log = new File(dir, tool + started.size() + ".out");
        Process p = command(tool, Arrays.asList(args)).redirectOutput(log).start();
        started.add(p);
        for (int i = 0; i < 600 && !read(log).contains(ready); i++) {
            Assert.assertTrue(tool + " ended:\n" + read(log), p.isAlive());
            Thread.sleep(100);
        }
        Assert.assertTrue(tool + " not ready:\n" + read(log), read(log).contains(ready));
        return p;
    }

    Process startDriver() throws Exception {
        return start("jprt_startdriver", "Driver has started", "-v");
    }

    static String read(File f) throws IOException {
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    void stop() {
        for (Process p : started) {
            p.destroyForcibly();
        }
    }
}
