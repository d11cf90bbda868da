package JPRT.teamware;

import JPRT.shared.Globals;
import JPRT.shared.ID;
import JPRT.shared.MiscUtils;
import JPRT.shared.external.ExternalCmd;
import JPRT.shared.external.ReturnValue;
import JPRT.shared.transported.UserID;
import JPRT.sources.SourceTree;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/* 
   ======================================================================
   Teamware workspace methods
   ======================================================================
*/
/**
 * The WorkspaceID class provides a complete set of methods for 
 * interacting with Teamware workspaces.
 *
 */
public class WorkspaceID extends ID implements SourceTree {

    /* 
       Common #defines we need in the class 
    */
    /**
     * Directory holding the teamware metadata of a workspace.
     */
    private static final String CODEMGRDATA  = "Codemgr_wsdata";
    /**
     * Path prefix in the nametable of files that have been
     * deleted from the source tree.
     */
    private static final String DELETED_FILES = "deleted_files";
    /**
     * This file contains the complete list of files in the workspace. It
     * starts with the string "VERSION 1", and then lists the files
     * that the workspace is aware of. Note that deleted files and any
     * files not known to teamware are not known in the workspace, and
     * will not show up in this file.
     */
    private static final String NAMETABLE = "nametable";

    /* 
       Specific command and return values used by teamware.  These values
       are used to try and detect various failure conditions that happen
       due to system peculiarities.
    */

    /**
     * Filename located in the _wsdata area of teamware workspaces that
     * locks the workspace. This is used by the automation to disable
     * the workspace or to run commands in the workspace so that two
     * automation jobs don't interfere with each other.  Note that
     * the workspace may still be locked even though this file is not present
     */
    private static final String LOCK_FILE = "prt.lock";
    private static final String LOCK_PATH = MiscUtils.pathGlue(CODEMGRDATA,
        LOCK_FILE);
    private static final String CONFLICTS_FILE = MiscUtils.pathGlue(
        CODEMGRDATA, "conflicts");
    /**
     * File containing the id name for the workspace
     */
    private static final String ID_NAME = "id";

    private static final String BRINGOVER = "bringover";
    private static final String PUTBACK = "putback";
    private static final String FREEZEPT = "freezept";

    /**
     * The "workspace is locked" failure. This means the parent workspace for
     * the current operation is locked
     */
    private static final String WS_LOCKED_STRING =
        "because it has the following locks:";
    
    private static final String FILE_VERSION_STRING = "VERSION 1";

    /**
     * Version header written to the access control file
     */
    private static final String ACCESS_FILE_VERSION_STRING = "VERSION 2";

    private static final String [] CONTROL_KEYWORDS = {
        "bringover-from", "bringover-to", "putback-from", "putback-to", "undo",
        "workspace-delete", "workspace-move", "workspace-reparent",
        "workspace-reparent-to" };
    private static final int      PUTBACK_TO = 3;

    /**
     * Return value from the 'access' command in teamware that indicates
     * we have access
     */
    private static final int RC_ACCESS_GRANTED = 1;

    /**
     * Return value from sync indicating there were conflicts
     */
    private static final int RC_CONFLICT = 4;

    /**
     * Map of workspaces to their mirror workspaces.
     */
    private static  Map<SourceTree,SourceTree> mirrorMap = 
        Globals.getMirrorListMap();

    /**
     * Latch the workspace's path
     */
    private final String      path;
    private final String      uniquePath;

    /**
     * Store the simple id name for the workspace
     */
    private final String      idname;

    /**
     * Latch the workspace's parent workspace object
     */
    private SourceTree             parent;

    /**
     * Internal location of the CODEMGRDATA for this workspace. This is
     * not bulletproof, as we only will try and find the location for
     * this one time...
     */
    private final File        codemgrData;

    /**
     * Create a WorkspaceID Object
     * Creates an object to represent workspace, even if workspace doesn't
     * (yet) exist.
     * @see ID
     * @param path   to figure out the name of the workspace
     */
    public WorkspaceID(String path) {
        String wpath = path;

        // Get the real name of the workspace, and get the base name
        File wsDir = new File(wpath);
        if (wsDir.exists()) {
            ReturnValue rv = ExternalCmd.eval("workspace name", wsDir);
            if (rv.isOk()) {
                wpath = rv.getStdoutTrimmed();
            }
        }
        String basename = MiscUtils.getBasename(wpath);

        // We will use the full name, which will happen even if the workspace
        // doesn't yet exist
        this.path = wpath;
        uniquePath = MiscUtils.uniquePath(wpath);

        // Store the location of the CODEMGRDATA
        codemgrData = new File(wpath,  CODEMGRDATA);

        // Get the idname from an id file in the workspace, or use the basename
        File idFile = new File(codemgrData, ID_NAME);
        if (idFile.exists()) {
            String id = MiscUtils.readFileContents(idFile, "");
            if (id != null) {
                // Read the file contents into the id string
                idname = id;
            }
            else {
                idname = basename;
            }
        }
        else {
            idname = basename;
        }
    }  // end of WorkspaceID(path)

    private static SourceTree getMirrorForWorkspace(SourceTree workspace) {
        SourceTree mirror = null;
        if (workspace != null) {
            if (mirrorMap != null) {
                mirror = mirrorMap.get(workspace);
            }
        }
        return mirror;
    }  // end of getMirrorForWorkspace


    /**
     * Find workspace locked failures in an output file from a Teamware
     * command.  The call to this method will look for the magic
     * phrase that indicates that we were unable to get a lock in the output
     * file
     * @param logFile      log of the command
     * @return boolean set to true if there was a lock failure
     * @exception  FileNotFoundException   Thrown if the log file is not found
     * @exception  IOException   Thrown if there is an error
     * reading the log
     */
    private boolean isLockFailure(File logFile) 
        throws FileNotFoundException, IOException {
        
        String failure = MiscUtils.fileContains(logFile,
                                                WS_LOCKED_STRING);
        if (failure != null) {
            Globals.detail("Lock failure: " + failure);
        }
        return (failure != null);
    }

    /**
     * Run a command (and keep it in a log file).  This will retry the
     * command if it fails with an indication that the workspace is locked.
     *
     * @param cmd        the command to execute
     * @param retries     the number of retry attempts
     * @return            the return code of the command
     * @exception  IOException   Thrown if the cmd has a serious problem
     * @exception  InterruptedException   If the cmd gets aborted for some
     * reason
     */
    private int                      run(ExternalCmd cmd, int retries) 
        throws IOException, InterruptedException {
        
        int wait_time = 30;

        // Latch any previous output
        File logFile = cmd.getOutputFile();
        long headerLen = (logFile.exists() ? logFile.length() : 0);

        int rc = cmd.run();
        String threadID = Thread.currentThread().toString();
        String dateID = new Date().toString();
        while ( ( rc != 0) && (( --retries ) > 0 ) && isLockFailure(logFile) ) {
            StringBuilder buf = new StringBuilder(threadID);
            buf.append(":  ");
            buf.append(dateID);
            buf.append(" ");
            buf.append("workspace is locked; waiting ");
            buf.append(wait_time);
            buf.append(" seconds.");
            Globals.message(buf.toString());

            MiscUtils.sleep(wait_time);

            // Take care of the output log.
            long len = logFile.length();
            if ((headerLen > 0) && headerLen < len) {
                // We have previous info, so back up to that point.
                RandomAccessFile raf = new RandomAccessFile(logFile, "rw");
                raf.setLength(headerLen);
                raf.close();
            }
            else if (len != 0) {
                // We have no previous info in the file, so remove it
                // to start with
                logFile.delete();
            }
            buf = new StringBuilder(threadID);
            buf.append(":  ");
            buf.append(dateID);
            buf.append(" ");
            buf.append("Retrying\n  ");
            buf.append(cmd);
            Globals.message(buf.toString());

            rc = cmd.run();
        }  // End while executing the command
        return rc;
    }  // end of run(cmd)

    /* ======================================================================= *
     *                       SourceTree interface
     * ======================================================================= */

    /**
     * Get the simple name of a workspace
     * The name of a workspace is the id stored in the ID file, or just
     * the basename.
     *
     * @return    the simple name of a workspace
     */
    public String   getName() { return idname; }

    /**
     * Full path of workspace for use in teamware setup commands
     * The path is the easy-to-use full path of this workspace.  
     * @see #getUniquePath()
     * @return    the full path of the workspace
     */
    public String   getPath() { return path; }

    /**
     * The path is a unique ID that will allow double-checking when
     * operating on the jobs.  It's basically a long File specification.
     * @return    A long file specification.
     */
    public String   getUniquePath() { return uniquePath; }
    public String   toUniqueString() { return uniquePath; }

    /**
     * Get the parent workspace for this workspace.
     * The parent workspace is the actual location on the parent tree from
     * which this workspace was branched.  Note that we cache the
     * determined parent, so if the parent is removed from the system
     * afterwards, then execution that relies on
     * this being correct may fail.
     * @return    the parent workspace for this one, or null if it can't
     *           be determined.
     */
    public SourceTree   getParent() {
        if (parent == null) {
            File dir = new File(path);
            ReturnValue rv = ExternalCmd.eval("workspace parent "+path, dir);
            if (rv.isOk()) {
                String parentPath = rv.getStdoutTrimmed();
                parent = new WorkspaceID(parentPath);

                // Set parent to null if it doesn't exist
                if (parent.exists() == false) {
                    parent = null;
                }
            }
        }
        return parent;
    }  // end of getParent

    /**
     * Method to disconnect this workspace from its parent
     * teamware command: workspace parent -u path
     * On success the latched parent value is cleared.
     * @return     value from the command, indicating successfull disconnects
     */
    private int      disconnectParent() {
        File dir = new File(path);
        ReturnValue rv = ExternalCmd.eval("workspace parent -u "+path, dir);
        if (rv.isOk()) {
            parent = null;
        }
        return rv.getValue();
    }
    /**
     * returns true if this workspace exists... Assumes anything is
     * better than nothing (ie: the directory existance is enough to begin
     * working with the workspace).
     * @return    true if this workspace object exists
     */
    public boolean        exists() {
        
        /* If the Codemgr_wsdata directory is there, we will assume the
         * workspace exists at least enough to continue working with
         * it.
         */
        boolean retVal = false;
        if (codemgrData != null) {
            if (codemgrData.exists() && codemgrData.isDirectory()) {
                retVal = true;
            }
        }
        return retVal;
    }  // end of exists

    /**
     * This creates a copy of this workspace, and disconnects it from its
     * parent. After the copy is done, a parent file naming the given parent
     * is written into the new workspace.
     *
     * @param parent the parent workspace object
     * @param extra any additional args
     * @param copiedWs the workspace to copy into
     * @param outputFile   Where to place the output log
     * @return rc of the last step (0 is successful)
     * @exception  IOException  If the bringover can't be done
     * @exception  InterruptedException  If the bringover is aborted for some
     * reason
     */
    public int  copy(SourceTree parent, List<String> extra, 
        SourceTree copiedWs, String outputFile) 
        throws IOException, InterruptedException {

        int rc = 1;
        WorkspaceID copiedWs2 = (WorkspaceID) copiedWs;
        File logFile = new File(outputFile);

        // Do the bringover
        List<String> list = startCommandList(null);
        copiedWs2.setupCommand(list, BRINGOVER, null, path, extra);
        File curdir = new File(path);
        ExternalCmd cmd = new ExternalCmd(list, logFile, curdir, null);
        Globals.message(MiscUtils.cmdString(list));
        rc = run(cmd, 1);

        // Do some more fix ups
        if (rc != 0) {
            Globals.warning("Copy of workspace failed");
        }
        else {
            // Disable the access controls
            rc = copiedWs2.disableAccessControls();
            if (rc != 0) {
                Globals.warning("Unable to disable access control: " + copiedWs);
            }
            
            // Run some sort of command in the source directory that will
            // force the automounter to take action. This is an effort to
            // minimize the unnecessary timeouts that occur when the nfs
            // servers are under a heavy load
            MiscUtils.automountWorkaroundHack(new File(parent.getPath()));
            
            // Disconnect from parent
            //
            // Be sure to use the copied workspace object to do the
            // disconnect
            rc = ((WorkspaceID)copiedWs).disconnectParent();
            if (rc != 0) {
                Globals.warning("Unable to disconnect parent workspace: " +
                                copiedWs);
            }

            // Write a parent file for the new workspace so it knows from
            // whence it came.
            File parentFile = new File(copiedWs2.codemgrData, "parent");
            BufferedWriter writer = null;
            try {
                writer = new BufferedWriter(new FileWriter(parentFile));
                writer.write(FILE_VERSION_STRING);  writer.newLine();
                writer.write(parent.getPath());     writer.newLine();
                writer.flush();
            }
            catch (IOException e) {
                Globals.warning(e, "IOException cannot write parent file");
            }
            finally {
                if (writer != null) {
                    try {
                        writer.close();
                    }
                    catch (IOException e) {
                        Globals.warning(e,"IOException closing parent file");
                    }
                }
            }
        }
        return rc;
    }   // end of copy
    
    /**
     * Disable the teamware access controls for the workspace.
     * @return 0 on success
     */
    private int disableAccessControls() {
        int rc = 0;
        try {
            File access = new File(codemgrData, "access_control");
            BufferedWriter writer = new BufferedWriter(new FileWriter(access));
            try {
                writer.write(ACCESS_FILE_VERSION_STRING);
                writer.newLine();
                for (int i = 0; i < CONTROL_KEYWORDS.length; i++) {
                    writer.write(CONTROL_KEYWORDS[i]);
                    writer.newLine();
                }
                writer.flush();
            } finally {
                writer.close();
            }
        }
        catch (IOException e) {
            rc = 1;
            Globals.detail(e, "Exception disabling access controls");
        }

        return rc;
    }   // end of disableAccessControls
    
    /**
     * Use teamware to query the access status
     * return code is 0 if we don't have access (according to the
     * docs that means workspace files corrupted, so we'll also
     * assume that some sort of error has occurred)
     * @param userId authorized account name
     * @param access  an index into the CONTROL_KEYWORDS array,
     *              providing a string identifying the particular access flag
     * @return    the return value of the access command
     */
    private int   checkAccess(UserID userId, int access) {
        int err;

        File dir = new File(path);
        ReturnValue rv = ExternalCmd.eval("workspace access -q "+
            CONTROL_KEYWORDS[access]+"="+userId+" "+path, dir);
        err = rv.getValue();
        return err;
    }  // end of checkAccess

    /**
     * Checks whether the user may put back into the parent.
     * @param userId authorized accountname
     * @return    0 if the userId is allowed integration (putbacks),
     *            1 otherwise
     */
    public int canIntegrate(UserID userId) {
        int rc = 1;
        int err = checkAccess(userId, PUTBACK_TO);
        if (err == RC_ACCESS_GRANTED) {
            rc = 0;
        }
        return rc;
    }   // end of canIntegrate

    /**
     * This method performs the putback/integration operation.
     * @see SourceTree#integrate
     * @param userId user account name
     * @param commentFile file containing comments to use in logging
     * @param extra files or args passed to the putback
     * @param outputFile putback output log file
     * @param freezePointFile the name of the freeze point file
     * @return value returned by the putback command
     * @exception  IOException  If communicating with the external process has
     *                  problems
     * @exception  InterruptedException  If the integration is aborted for some
     *                  reason
     */

    public int  integrate(UserID userId, File commentFile, 
                          List<String> extra, 
                          String outputFile, String freezePointFile) 
        throws IOException, InterruptedException {
        // Get the workspace parent, and push changes to that parent
        SourceTree parentTree = this.getParent();
        int rc = 1;

        if (parentTree != null) {
            if ( parentTree.exists() ) {
                Globals.detail("Doing putback: " + getPath());
                File logFile = new File(outputFile);
                List<String> putbackOptions = new ArrayList<String>();
                if (commentFile != null) {
                    putbackOptions.add("-m");
                    String ps = MiscUtils.cleanupPath(commentFile.getPath());
                    putbackOptions.add(ps);
                }
                List<String> list = startCommandList(userId);
                setupCommand(list, PUTBACK, putbackOptions, null, extra);
                File curdir = new File(path);
                ExternalCmd cmd = new ExternalCmd(list, logFile, curdir, null);

                // Run some sort of command in the source directory that will
                // force the automounter to take action. This is an effort to
                // minimize the unnecessary timeouts that occur when the nfs
                // servers are under a heavy load
                MiscUtils.automountWorkaroundHack(new File(parentTree.getPath()));
                
                // Do putback; if the putback logs a lock failure, it is
                // retried.
                rc = run(cmd, 20);

                if (rc == 0) {
                    if (freezePointFile != null) {
                        Globals.detail("Doing freezept: " + getPath());
                        logFile = new File(freezePointFile+".log");
                        List<String> freezeptOptions = new ArrayList<String>();
                        freezeptOptions.add("create");
                        freezeptOptions.add("-k");
                        freezeptOptions.add(freezePointFile);
                        freezeptOptions.add("-c");
                        freezeptOptions.add("JPRT_job");
                        list = startCommandList(userId);
                        setupCommand(list, FREEZEPT, freezeptOptions, null, null);
                        cmd = new ExternalCmd(list, logFile, curdir, null);
                        rc = run(cmd, 20);
                    }
                }
            }
        }
        return rc;
    } // end of integrate

    /* ======================================================================= *
     *                    Conflict avoidance methods
     * ======================================================================= */
    /**
     * Create the name and path of the conflict file that indicates this
     * workspace has conflicts in a non-running job.
     * @see SourceTree
     * @return the name and path of the workspace's conflict file
     */
    public String     conflictFile() {
        return MiscUtils.pathGlue(this.path, CONFLICTS_FILE);
    }
    /**
     * Create the name and path of the lock file in which the workspace
     * should store lock data
     * @see SourceTree
     * @return    the name and path of the workspace's lock file
     */
    public String     lockFile() {
        return MiscUtils.pathGlue(this.path, LOCK_PATH);
    }

    /* ======================================================================= *
     *                  Other new public methods
     * ======================================================================= */
    /**
     * Run a non-destructive bringover (bringover -n) to see whether this
     * workspace would have conflicts with the parent.
     * @param parent   the parent to check against, or null for the
     *  workspace's own parent
     * @param userId   user account for teamware bringover
     * @param files    the files to check
     * @param outputFile the name of file in which to store the bringover results
     * @return   the return value from the bringover
     * @exception  IOException  if there is a problem talking to the bringover
     *  command
     * @exception  InterruptedException  if the bringover is aborted somehow
     */
    public int    checkForConflicts(SourceTree parent, UserID userId, 
        List<String> files, String outputFile) 
        throws IOException, InterruptedException {

        File logFile = new File(outputFile);
        List<String> list = startCommandList(userId);
        String parentPath = null;
        if (parent != null) {
            parentPath = parent.getPath();
        }

        // A no-op bringover reports the conflicts without changing anything
        setupCommand(list, BRINGOVER, MiscUtils.toList("-n"), parentPath, files);
        File curdir = new File(path);
        ExternalCmd cmd = new ExternalCmd(list, logFile, curdir, null);
        return run(cmd, 20);
    }   // end of checkForConflicts

    /* ======================================================================= *
     *                      Statics for constructing commands
     * ======================================================================= */
    /**
     * start a command line to run, prefixed with sudo when a user is given
     *
     * @return List of Strings to start the command line from
     */
    private List<String> startCommandList(UserID userId) {
        List<String> list = new ArrayList<String>();
        if (userId != null) {
            list.add("sudo");
            list.add("-u");
            list.add(userId.toString());
        }
        return list;
    }  // end of startCommandList
    private void setupCommand(List<String> list, String command, 
                              List<String> options, 
                              String parent, List<String> files) {
        list.add(command);
        if (options != null && options.size() > 0) {
            list.addAll(options);
        }
        list.add("-w");
        list.add(this.getPath());
        if (parent != null) {
            list.add("-p");
            list.add(parent);
        }
        if (files != null && files.size() > 0) {
            list.addAll(files);
        } else {
            list.add(".");
        }
    }

    /**
     * Syncronize this workspace against it's parent.  Without a mirror
     * this is a single bringover from the parent.  With a mirror it is a
     * bringover of the given files from the real parent, followed by the
     * mirror parent, followed by another full bringover from the real parent.
     * Returns a 0 to indicate the sync was successful.
     * On any sort of error, return the rc.
     * @param userId       user account to run commands under
     * @param files Files to sync, or if null workspace
     * @param allFiles  Complete list of files to be synced
     * @param outFile  Filename to put result
     * @return     return value from sync commands, which may be from
     * multiple commands, with a zero value assigned when successful.
     * @exception  IOException  if there is a problem talking to the sync
     *  commands
     * @exception  InterruptedException  if any sync command is aborted in
     *  some way
     */
    public int  sync(UserID userId, List<String> files, List<String> allFiles, 
        String outFile)
        throws IOException, InterruptedException {

        int rc = 1;
        File logFile = new File(outFile);
        SourceTree parent = getParent();

        if (parent != null) {
            SourceTree mirror = getMirrorForWorkspace(parent);
            File curdir = new File(path);
            if (mirror == null) {
                List<String> list = startCommandList(userId);
                setupCommand(list, BRINGOVER, null, null, allFiles);
                ExternalCmd cmd = new ExternalCmd(list, logFile, curdir, null);
                rc = run(cmd, 20);
                if (rc != 0) {
                    Globals.detail("Bringover from parent failed, rc = "+rc);
                }
            }
            else {
                List<String> list;
                ExternalCmd cmd;
                    
                // Do a partial bringover step from the real parent
                list = startCommandList(userId);
                setupCommand(list, BRINGOVER, null, null, files);
                cmd = new ExternalCmd(list, logFile, curdir, null);
                rc = run(cmd, 20);
                if (rc != 0) {
                    Globals.detail("Bringover (1st) from real parent failed, "+
                        "rc = "+rc);
                }

                // Perform the bringover from the mirror
                if (rc == 0) {
                    list = startCommandList(userId);
                    setupCommand(list, BRINGOVER, null, mirror.getPath(), allFiles);
                    cmd = new ExternalCmd(list, logFile, curdir, null);
                    rc = run(cmd, 20);
                    if (rc != 0) {
                        Globals.detail("Bringover from mirror parent failed, "+
                            "rc = "+rc);
                    }
                }

                // Then do a complete reset from the real parent to get the
                // real source (not any stray data from the mirror) and any
                // possible conflicting sources
                if (rc == 0) {
                    list = startCommandList(userId);
                    setupCommand(list, BRINGOVER, null, null, allFiles);
                    cmd = new ExternalCmd(list, logFile, curdir, null);
                    rc = run(cmd, 20);
                    if (rc != 0) {
                        Globals.detail("Bringover (2nd) from real parent"+
                            " failed, rc = "+rc);
                    }
                }
            }
            
            // Now check for unresolved conflicts
            if (rc == 0) {
                ReturnValue rv = ExternalCmd.eval("resolve -n -w "+path);
                
                if (!rv.isOk() || rv.getStdoutTrimmed().length() > 0) {
                    rc = RC_CONFLICT;
                    Globals.detail("The resolve command thinks there are "+
                        "conflicts, rv = "+rv.toString());
                }
            }
        }
        return rc;
    }  // end of sync

    public File getIncludeList(String filename, List<String> srcDirs) {
        File fileNameTable = new File(filename);
        BufferedWriter bufOut = null;
        BufferedReader bufIn = null;

        try {
            fileNameTable.delete();
            bufOut = new BufferedWriter(new FileWriter(fileNameTable));
            File nameTable = new File(this.codemgrData, NAMETABLE);
            bufIn = new BufferedReader(new FileReader(nameTable));

            // Check version... should say "VERSION 1" on first line.
            String line = bufIn.readLine();
            if (line == null || !line.startsWith(FILE_VERSION_STRING)) {
                Globals.warning("Nametable doesn't start with "+FILE_VERSION_STRING+": "
                    + nameTable.getPath());
            }

            // Get all "first words" on the line, up to the space char
            // Make sure to skip the deleted files definitions
            // Sort names so we have a consistant way to guess at file locations
            SortedSet<String> nameSet = new TreeSet<String>();
            while ((line = bufIn.readLine()) != null) {
                if (line.startsWith(DELETED_FILES + "/")) {
                    continue;
                }

                if (srcDirs != null && srcDirs.size() > 0) {
                    // First check if this file is in the set of srcDirs
                    // requested... if not, then skip to the next one
                    boolean inList = false;
                    for (String srcDir : srcDirs) {
                        String cleanDir = MiscUtils.cleanupPath(srcDir);
                        if (cleanDir.equals(".")) {
                            inList = true;
                            break;
                        }
                        else {
                            if (line.startsWith(cleanDir + "/")) {
                                inList = true;
                                break;
                            }
                        }
                    }

                    if (!inList) {
                        continue;
                    }
                }

                int count = 0;
                while (!Character.isWhitespace(line.charAt(count))) {
                    ++count;
                }
                nameSet.add(line.substring(0, count));
            }

            // Output file names
            for (String name : nameSet) {
                bufOut.write(name);
                bufOut.newLine();
            }
            bufOut.flush();
        }
        catch (IOException e) {
            Globals.warning(e, "IOException creating fileNameTable: " + this.path);
        }

        if (bufOut != null) {
            try {
                bufOut.close();
            }
            catch (IOException e) {
                Globals.warning(e, "IOException closing fileNameTable: " +
                                this.path);
            }
        }
        if (bufIn != null) {
            try {
                bufIn.close();
            }
            catch (IOException e) {
                Globals.warning(e, "IOException closing nametable input: " +
                                NAMETABLE);
            }
        }

        return fileNameTable;
    }  // end of getIncludeList

} // end of public class WorkspaceID
