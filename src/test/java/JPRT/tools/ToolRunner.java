package JPRT.tools;

import java.security.Permission;

/**
 * Runs a tool's main inside the test JVM. The tools end with System.exit; here that call ends
 * only the tool, and its status is returned.
 */
final class ToolRunner {

    private static final class Exit extends SecurityException {
        private static final long serialVersionUID = 1L;
        final int status;

        Exit(int status) {
            this.status = status;
        }
    }

    /** Returns the exit status main asked for, or -1 if it returned without one. */
    @SuppressWarnings("removal")
    static int exitStatus(Runnable main) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new Exit(status);
            }
        });
        try {
            main.run();
            return -1;
        } catch (Exit e) {
            return e.status;
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
