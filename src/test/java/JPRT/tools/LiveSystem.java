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
    private final List<String> extraSettings;
    private final List<Process> started = new ArrayList<Process>();

    /** A system whose programs all get the extra -D settings too. */
    LiveSystem(String... extraSettings) throws IOException {
        this.extraSettings = Arrays.asList(extraSettings);
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = s.getLocalPort();
        }
        dir = Files.createTempDirectory("jprt").toFile();
    }

    /** A new system whose driver, and client if asked, run until the test JVM ends. */
    static LiveSystem started(boolean withClient, String... extraSettings) throws Exception {
        LiveSystem s = new LiveSystem(extraSettings);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        s.startDriver();
        if (withClient) {
            s.startClient();
        }
        return s;
    }

    /** The settings every program of this system is given. */
    List<String> settings() {
        List<String> settings = new ArrayList<String>(Arrays.asList("-DJPRT.listener.port=" + port,
                "-DJPRT.archive.root.directory=" + new File(dir, "archive"),
                "-DJPRT.local.root.directory=" + new File(dir, "local"),
                "-DJPRT.allproducts.root.directory=" + new File(dir, "allproducts"),
                "-DJPRT.work.queue.processing.interval=1", "-DJPRT.work.processing.interval=1"));
        settings.addAll(extraSettings);
        return settings;
    }

    private ProcessBuilder command(String tool, List<String> args) {
        List<String> cmd = new ArrayList<String>();
        cmd.add(new File(DIST, "bin/" + tool).getPath());
        cmd.addAll(settings());
        cmd.addAll(args);
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).directory(dir);
        pb.environment().put("PATH", STUBS + File.pathSeparator + System.getenv("PATH"));
        pb.environment().put("JPRT_JAVA_OPTS", "-Dos.arch=amd64");
        pb.environment().put("JPRT_CR_DATABASE", new File(dir, "crdb").getPath());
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

    private Process driver;

    Process startDriver() throws Exception {
        driver = start("jprt_startdriver", "Driver has started", "-v");
        return driver;
    }

    void stopDriver() throws Exception {
        driver.destroyForcibly().waitFor();
    }

    /** True while the process runs: it exists and is no zombie. */
    static boolean alive(String pid) throws IOException {
        File stat = new File("/proc/" + pid + "/stat");
        return stat.exists() && !read(stat).matches("\\d+ \\(.*\\) Z.*(?s)");
    }

    /**
     * Starts a client whose tests directory holds the tests "hello" (java -version), "nap" and
     * "sleeper" (java 8 and java 600, for a java that sleeps), both with a timeout of 3 seconds,
     * and "untimed" (java 2) with a timeout of 0.
     */
    Process startClient(String... options) throws Exception {
        write(new File(dir, "local/tests/smoke/PRT-Test-Config.txt"),
                "hello,600,,-version\nnap,3,,8\nsleeper,3,,600\nuntimed,0,,2\n");
        List<String> args = new ArrayList<String>(Arrays.asList(options));
        args.add("-v");
        return start("jprt_startclient", "has successfully registered", args.toArray(new String[0]));
    }

    /**
     * Makes a source tree whose make/Makefile runs the given recipe for jprt_build_product, and
     * whose make/jprt.properties names that build and the test "hello".
     */
    File tree(String name, String recipe) throws IOException {
        File tree = new File(dir, name);
        new File(tree, "src").mkdirs();
        write(new File(tree, "make/Makefile"), "jprt_build_product:\n\t" + recipe.replace("\n", "\n\t") + "\n");
        write(new File(tree, "make/jprt.config"), "");
        write(new File(tree, "make/jprt.properties"), "JPRT.build.targets=linux_x64-product\n"
                + "JPRT.test.targets=linux_x64-product-c2-hello\n");
        write(new File(tree, "src/main.c"), "int main() { return 0; }\n");
        write(new File(tree, "src/main.o"), "object\n");
        return tree;
    }

    /** A recipe that zips a bin/java that runs the real java into the build's bundle. */
    static final String PRODUCT = "mkdir -p image/bin\n"
            + "printf '#!/bin/sh\\nexec java \"$$@\"\\n' > image/bin/java\n"
            + "chmod +x image/bin/java\n"
            + "cd image && zip -qr $(JPRT_ARCHIVE_BUNDLE) .";

    /** Submits a job and returns its id. */
    String submit(String... args) throws Exception {
        Result r = run("jprt_submit", args);
        Assert.assertEquals(r.out, 0, r.exit);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("JPRT Job ID:\\s+(\\S+)").matcher(r.out);
        Assert.assertTrue(r.out, m.find());
        return m.group(1);
    }

    File archive(String jobID) {
        return new File(dir, "archive/" + jobID);
    }

    /** Waits until the driver has completed the job. */
    void awaitFinish(String jobID) throws Exception {
        File finish = new File(archive(jobID), "JobFinishStatus.xml");
        for (int i = 0; i < 1800 && !finish.exists(); i++) {
            Thread.sleep(100);
        }
        Assert.assertTrue("job " + jobID + " did not finish", finish.exists());
        Thread.sleep(1000);
    }

    /** Waits for a mail holding the text in root's mailbox, and returns that mail on. */
    static String awaitMail(String text) throws Exception {
        File box = new File("/var/mail/root");
        for (int i = 0; i < 300 && !LiveSystem.read(box).contains(text); i++) {
            Thread.sleep(100);
        }
        String mail = LiveSystem.read(box);
        Assert.assertTrue(text, mail.contains(text));
        return mail.substring(mail.lastIndexOf("\nFrom ", mail.indexOf(text)) + 1);
    }

    static void write(File f, String text) throws IOException {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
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
