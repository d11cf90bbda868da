/*
 * These tests drive jprt_submit options against one LiveSystem that the first test to call
 * system() starts and every later test method reuses, so jobs and queue state carry over between
 * tests. dryRun and targets check the expanded target lists without queuing anything. The other
 * tests submit real jobs, wait with awaitFinish, and then check the jprt_status exit code (0 for
 * success, 1 for failure) and files in the job's archive.
 */
package JPRT.tools;

import java.io.File;

import junit.framework.TestCase;

/**
 * jprt_submit's options for targets, releases, control builds, regression tests and the queue,
 * against a driver and a client started from dist/bin.
 */
public class SubmitOptionsTest extends TestCase {

    private static LiveSystem system;

    /**
     * Synchronized lazy start: the first caller creates the system and later callers get the same
     * instance.
     */
    private static synchronized LiveSystem system() throws Exception {
        if (system == null) {
            system = LiveSystem.started(true);
        }
        return system;
    }

    /** A tree whose make/jprt.properties names product and debug builds and two tests. */
    private static File tree(String name, String recipe) throws Exception {
        File tree = system().tree(name, recipe);
        // Overwrites the recipe tree's properties so the defaults are two builds (product, debug)
        // and three tests once the brace lists expand.
        LiveSystem.write(new File(tree, "make/jprt.properties"),
                "JPRT.build.targets=linux_x64-{product|debug}\n"
                + "JPRT.test.targets=linux_x64-{product|debug}-c2-hello, linux_x64-product-c2-other\n");
        return tree;
    }

    private static LiveSystem.Result dryRun(File tree, String... options) throws Exception {
        // The six fixed arguments come first and the caller's options follow them. -lt makes the
        // output carry the listing that targets() parses.
        String[] args = new String[options.length + 6];
        String[] fixed = { "-stree", tree.getPath(), "-email", "root@localhost", "-dryrun", "-lt" };
        System.arraycopy(fixed, 0, args, 0, fixed.length);
        System.arraycopy(options, 0, args, fixed.length, options.length);
        LiveSystem.Result r = system().run("jprt_submit", args);
        // The output is the assertion message, so a failing exit code shows what the tool printed.
        assertEquals(r.out, 0, r.exit);
        assertTrue(r.out, r.out.contains("Dry run has completed"));
        return r;
    }

    /** The targets -listtargets printed, one per line. */
    private static String targets(LiveSystem.Result r) {
        StringBuilder list = new StringBuilder();
        // Parsing starts at the build-target header. Only lines indented six spaces are kept, so
        // headers drop out and builds and tests join into one list, e.g.
        // "linux_x64_2.4.19-product\nlinux_x64-product-c2-hello". A missing header makes indexOf
        // return -1 and substring throw.
        for (String line : r.out.substring(r.out.indexOf("*** Build targets:")).split("\n")) {
            if (line.startsWith("      ")) {
                list.append(line.trim()).append('\n');
            }
        }
        return list.toString().trim();
    }

    public void testDryRunTargetsAndFilters() throws Exception {
        File tree = tree("dry", LiveSystem.PRODUCT);
        // -et drops the debug build and -etests drops the other test. The debug hello test ends up
        // under excluded tests rather than in the list.
        LiveSystem.Result r = dryRun(tree, "-le", "-et", ".*debug.*", "-etests", ".*other");
        assertEquals("linux_x64_2.4.19-product\nlinux_x64-product-c2-hello", targets(r));
        assertTrue(r.out, r.out.contains("*** Excluded tests:\n      linux_x64-debug-c2-hello"));
        // A dry run must leave the queue empty.
        assertTrue(system().run("jprt_status").out.contains("Jobs in queue: 0"));

        // -ot and -otests keep only the matching builds and tests, the inverse of the -et filters.
        r = dryRun(tree, "-ot", ".*debug.*", "-otests", ".*hello");
        assertEquals("linux_x64_2.4.19-debug\nlinux_x64-debug-c2-hello", targets(r));

        // With the default -strictplatform, a test whose build is not in the job is dropped.
        r = dryRun(tree, "-nodefaults", "-bt", "linux_x64-{product|fastdebug}",
                "-tt", "linux_x64-fastdebug-*-hello", "-tt", "linux_x64-debug-c2-hello");
        // Build names gain the platform version (_2.4.19) but test names do not. The * in the
        // first -tt expands to c2.
        assertEquals("linux_x64_2.4.19-product\nlinux_x64_2.4.19-fastdebug\nlinux_x64-fastdebug-c2-hello",
                targets(r));
        // -bo with the default properties lists both builds and no tests at all.
        assertEquals("linux_x64_2.4.19-product\nlinux_x64_2.4.19-debug", targets(dryRun(tree, "-bo")));

        // dryRun is not used here because it asserts exit 0. This run must fail with 9, since no
        // client serves linux_i586.
        r = system().run("jprt_submit", "-stree", tree.getPath(), "-email", "root@localhost", "-dryrun",
                "-bt", "linux_i586-product");
        assertEquals(r.out, 9, r.exit);
        assertTrue(r.out, r.out.contains("Cannot find clients needed for these targets: linux_i586_2.4.9-product"));
    }

    public void testReleaseInstallsBootAndImportProducts() throws Exception {
        LiveSystem s = system();
        // The recipe prints the release file from the boot directory and then the one from the
        // import path, so the log order shows which product filled each.
        File tree = s.tree("release", "cat $(ALT_BOOTDIR)/bin/release $(ALT_JDK_IMPORT_PATH)/bin/release\n"
                + LiveSystem.PRODUCT);
        // A product bundle that cannot be unpacked fails the build, and is fetched again later.
        LiveSystem.write(new File(s.dir, "allproducts/linux_x64/jdk1.7.0.tar.gz"), "not a bundle\n");
        String job = s.submit("-stree", tree.getPath(), "-email", "root@localhost", "-bo", "-release", "dolphin");
        s.awaitFinish(job);
        // The first job fails because of the unreadable jdk1.7.0 bundle.
        assertEquals(1, s.run("jprt_status", job).exit);
        for (String product : new String[] { "jdk1.6.0", "jdk1.7.0" }) {
            File image = new File(s.dir, "images/" + product);
            LiveSystem.write(new File(image, "bin/release"), "release " + product + "\n");
            File bundle = new File(s.dir, "allproducts/linux_x64/" + product + ".tar.gz");
            bundle.getParentFile().mkdirs();
            // -C with "." archives the image contents, so bin/release sits at the bundle's root.
            assertEquals(0, new ProcessBuilder("tar", "czf", bundle.getPath(), "-C", image.getPath(), ".")
                    .start().waitFor());
        }
        job = s.submit("-stree", tree.getPath(), "-email", "root@localhost", "-bo", "-release", "dolphin");
        s.awaitFinish(job);
        assertEquals(0, s.run("jprt_status", job).exit);
        String log = LiveSystem.read(new File(s.archive(job), "logs/linux_x64_2.4.19-product-build.log"));
        // The order of the two lines shows jdk1.6.0 went to ALT_BOOTDIR and jdk1.7.0 to
        // ALT_JDK_IMPORT_PATH.
        assertTrue(log, log.contains("release jdk1.6.0\nrelease jdk1.7.0"));
    }

    public void testControlJobBundlesOnlyItsDirectories() throws Exception {
        LiveSystem s = system();
        File tree = s.tree("control", LiveSystem.PRODUCT);
        new File(tree, "control").mkdir();
        // Moving make under control/ while -control names src checks that the bundle holds control
        // plus the named directory and leaves out other/.
        assertTrue(new File(tree, "make").renameTo(new File(tree, "control/make")));
        LiveSystem.write(new File(tree, "other/skip.c"), "int skip;\n");
        String job = s.submit("-stree", tree.getPath(), "-email", "root@localhost", "-control", "src");
        s.awaitFinish(job);
        assertEquals(0, s.run("jprt_status", job).exit);
        Process tar = new ProcessBuilder("tar", "tzf", new File(s.archive(job), "bundles/source.tar.gz").getPath())
                .start();
        // readAllBytes returns only once tar closes its output, so the listing is complete.
        String listing = new String(tar.getInputStream().readAllBytes());
        assertTrue(listing, listing.contains("./control/make/Makefile") && listing.contains("./src/main.c"));
        assertFalse(listing, listing.contains("other"));
    }

    public void testRegressionTestFromTestTree() throws Exception {
        LiveSystem s = system();
        File tree = s.tree("regression", LiveSystem.PRODUCT);
        LiveSystem.write(new File(tree, "test/Makefile"),
                "all:\n\ttest -d $(TESTDIRS)\n\t$(JAVA_HOME)/bin/java $(JAVA_ARGS) -version\n");
        // The test Makefile runs test -d on TESTDIRS, so the basic directory must exist or the
        // test target fails.
        new File(tree, "test/basic").mkdirs();
        String job = s.submit("-stree", tree.getPath(), "-email", "root@localhost", "-nodefaults",
                "-bt", "linux_x64-product", "-rtests", "linux_x64-product-c2-basic",
                "-tstree", new File(tree, "test").getPath());
        s.awaitFinish(job);
        assertEquals(0, s.run("jprt_status", job).exit);
        String log = LiveSystem.read(new File(s.archive(job), "logs/linux_x64-product-c2-basic-test.log"));
        // -server in the log means the c2 test target put that flag into JAVA_ARGS.
        assertTrue(log, log.contains("-server") && log.contains("version"));
    }

    public void testUrgentJobGoesFirstAndNoQuickAbortFinishesOtherTargets() throws Exception {
        LiveSystem s = system();
        // Every default target runs "sleep 8; exit 1". The eight seconds keep the first job busy
        // while the next two wait, and the exit 1 fails product.
        File tree = tree("mixed", "sleep 8; exit 1");
        // Adds a jprt_build_debug rule that uses the passing PRODUCT recipe. Each newline gets a
        // tab after it so make reads every line as a recipe line.
        LiveSystem.write(new File(tree, "make/Makefile"), LiveSystem.read(new File(tree, "make/Makefile"))
                + "jprt_build_debug:\n\t" + LiveSystem.PRODUCT.replace("\n", "\n\t") + "\n");
        String first = s.submit("-stree", tree.getPath(), "-email", "root@localhost", "-bo", "-noqa", "-id", "first");
        String queued = s.submit("-stree", tree.getPath(), "-email", "root@localhost", "-bo", "-id", "queued");
        String urgent = s.submit("-stree", tree.getPath(), "-email", "root@localhost", "-bo", "-id", "urgent",
                "-urgent");
        String status = s.run("jprt_status").out;
        // The urgent job is listed ahead of queued even though it was submitted later.
        assertTrue(status, status.indexOf(urgent) < status.indexOf(queued));

        s.awaitFinish(first);
        LiveSystem.Result r = s.run("jprt_status", first);
        assertEquals(r.out, 1, r.exit);
        // The job fails overall (exit 1), yet -noqa still let the debug build finish as success.
        assertTrue(r.out, r.out.matches("(?s).*linux_x64_2.4.19-debug\\s+success.*"));
        // Both waiting jobs are killed so they do not hold the shared system for later tests.
        assertEquals(0, s.run("jprt_kill", queued).exit);
        assertEquals(0, s.run("jprt_kill", urgent).exit);
    }
}
