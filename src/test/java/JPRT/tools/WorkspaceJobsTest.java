/*
 * Jobs are submitted from a child workspace and checked against its parent, all on one shared
 * LiveSystem. Before each test, setUp copies a source tree into a new parent and brings a child
 * over from it, using commands from LiveSystem.STUBS, which comes first on PATH. Names built from
 * getName() keep each test's workspaces apart inside the shared directory. Tests edit the child or
 * parent, submit with submit(), wait, and compare parent files, CR files under crdb, and the job
 * archive.
 */
package JPRT.tools;

import java.io.File;

import junit.framework.TestCase;

/**
 * Jobs submitted from TeamWare workspaces (through the stand-ins in stubs/bin): synced with the
 * parent, built, tested and put back into it.
 */
public class WorkspaceJobsTest extends TestCase {

    private static LiveSystem system;

    private static synchronized LiveSystem system() throws Exception {
        if (system == null) {
            system = LiveSystem.started(true);
        }
        return system;
    }

    private File parent;
    private File child;

    /** A parent workspace holding a source tree, and a child brought over from it. */
    protected void setUp() throws Exception {
        LiveSystem s = system();
        // getName() is the running test method, so every method gets a fresh tree, parent and
        // child.
        File tree = s.tree(getName() + "-tree", LiveSystem.PRODUCT);
        parent = new File(s.dir, getName() + "-parent");
        // The steps are joined with &&, so any failure gives a nonzero status. The copy gets a
        // Codemgr_wsdata/nametable holding VERSION 1 before the child is brought over.
        assertEquals(0, sh("cp -r " + tree + " " + parent
                + " && mkdir " + parent + "/Codemgr_wsdata"
                + " && echo 'VERSION 1' > " + parent + "/Codemgr_wsdata/nametable"));
        child = new File(s.dir, getName() + "-child");
        assertEquals(0, sh("bringover -w " + child + " -p " + parent + " ."));
    }

    private static int sh(String command) throws Exception {
        ProcessBuilder pb = new ProcessBuilder("sh", "-c", command).inheritIO();
        // STUBS goes first on PATH so its commands shadow any of the same name. inheritIO sends
        // their output to the test log.
        pb.environment().put("PATH", LiveSystem.STUBS + File.pathSeparator + System.getenv("PATH"));
        return pb.start().waitFor();
    }

    private String submit(String... options) throws Exception {
        // The four fixed arguments name the child workspace and the email, and the caller's
        // options follow.
        String[] args = new String[options.length + 4];
        args[0] = "-w";
        args[1] = child.getPath();
        args[2] = "-email";
        args[3] = "dave@localhost";
        System.arraycopy(options, 0, args, 4, options.length);
        return system().submit(args);
    }

    public void testIntegrationPutsChangeIntoParentAndUpdatesCR() throws Exception {
        LiveSystem s = system();
        LiveSystem.write(new File(child, "src/main.c"), "int main() { return 1; }\n");
        LiveSystem.write(new File(s.dir, "crdb/1234567"), "1234567: main returns 0\n");
        // The comment starts with the CR number and -cr names the same CR. On success the parent
        // gets the child's edit, the CR file gains the job id and the archive holds a per-file
        // diff.
        String job = submit("-c", "1234567: main returns 0", "-cr", "1234567");
        s.awaitFinish(job);
        assertEquals(0, s.run("jprt_status", job).exit);
        assertEquals("int main() { return 1; }\n", LiveSystem.read(new File(parent, "src/main.c")));
        assertTrue(LiveSystem.read(new File(s.dir, "crdb/1234567")).contains(job));
        assertTrue(new File(s.archive(job), "webrev/src_main.c.diff").exists());
    }

    public void testSyncOnlyJobLeavesParentAsItWas() throws Exception {
        LiveSystem s = system();
        LiveSystem.write(new File(child, "src/main.c"), "int main() { return 2; }\n");
        LiveSystem.write(new File(parent, "src/other.c"), "int other;\n");
        // -n makes a sync-only job, so the parent's main.c keeps the tree's original content.
        String job = submit("-n", "-c", "try it");
        s.awaitFinish(job);
        assertEquals(0, s.run("jprt_status", job).exit);
        assertEquals("int main() { return 0; }\n", LiveSystem.read(new File(parent, "src/main.c")));
        // The sync brought the parent's new file into the job's source tree.
        assertTrue(new File(s.archive(job), "sourcetree/src/other.c").exists());
    }

    public void testIntegrationRefusals() throws Exception {
        LiveSystem s = system();
        // s.run is used instead of submit because this run must fail with exit 9: an integration
        // job needs -cr.
        LiveSystem.Result r = s.run("jprt_submit", "-w", child.getPath(), "-email", "dave@localhost",
                "-c", "tidy up");
        assertEquals(r.out, 9, r.exit);
        assertTrue(r.out, r.out.contains("Must supply CR list with -cr on an integration job."));

        // An access_control file with a putback-to line makes the same submission fail on
        // permission.
        LiveSystem.write(new File(parent, "Codemgr_wsdata/access_control"), "VERSION 2\nputback-to alice\n");
        r = s.run("jprt_submit", "-w", child.getPath(), "-email", "dave@localhost", "-c", "1234567: x",
                "-cr", "1234567");
        assertEquals(r.out, 9, r.exit);
        assertTrue(r.out, r.out.contains("does not have permission to modify the target parent"));
    }

    public void testConflictResolvedThenContinued() throws Exception {
        LiveSystem s = system();
        LiveSystem.write(new File(parent, "src/main.c"), "int main() { return 3; }\n");
        LiveSystem.write(new File(child, "src/main.c"), "int main() { return 4; }\n");
        LiveSystem.write(new File(s.dir, "crdb/7654321"), "7654321: main\n");
        String job = submit("-c", "7654321: main", "-cr", "7654321");
        File source = new File(s.archive(job), "sourcetree");
        // Parent and child both changed main.c, so the job should stop in the conflict state. The
        // loop polls up to 600 times, 500 ms apart, about five minutes.
        for (int i = 0; i < 600 && !s.run("jprt_status", job).out.matches("(?s).*Job state:\\s+conflict.*"); i++) {
            Thread.sleep(500);
        }
        assertTrue(s.run("jprt_status", job).out.matches("(?s).*Job state:\\s+conflict.*"));

        // The conflict is resolved inside the archived source tree, and jprt_continue resumes the
        // job, which then puts the resolved text into the parent.
        LiveSystem.write(new File(source, "src/main.c"), "int main() { return 7; }\n");
        assertEquals(0, sh("resolve -w " + source));
        LiveSystem.Result r = s.run("jprt_continue", job);
        assertEquals(r.out, 0, r.exit);
        s.awaitFinish(job);
        assertEquals(0, s.run("jprt_status", job).exit);
        assertEquals("int main() { return 7; }\n", LiveSystem.read(new File(parent, "src/main.c")));
    }
}
