package JPRT.sources;

import JPRT.shared.transported.UserID;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Interface that defines common operations on a Tree of shared source files.
 * Currently the only implementation is teamware.
 *
 */
public interface SourceTree {

    /* ======================================================================= *
     *                       Non-modifying methods
     * ======================================================================= */

    /**
     * Get the name of this workspace... this may be a simple name or path name,
     * which does not guarantee much of the actual implementation.  
     *
     * @return    the name of this workspace
     */
    public String getName();

    /**
     * Get the complete location of this workspace. This is used to
     * locate the actual spot in the filesystem. If the user wants a unique
     * string that locates the workspace, use
     * {@link #getUniquePath()} or {@link #toUniqueString()}.
     *
     * @return    a complete specification of where this workspace lives
     */
    public String getPath();

    /**
     * Generate a string which is more or less unique for this workspace
     * which is completely host-independent. This typically will be a qualified
     * version of the workspace path/name
     *
     * @return    A unique string.
     */
    public String getUniquePath();

    /**
     * Returns a unique host-independent string for this tree, intended for
     * use in a Set or Map.
     *
     * @return    A host independent string representation of the workspace.
     */
    public String toUniqueString();

    /**
     * Return a Tree object that represents the parent of this tree.
     *
     * @return    the actual parent of this tree, or null if it can't
     *            be deduced.
     */
    public SourceTree     getParent();


    /* ======================================================================= *
     *                        Modifying methods
     * ======================================================================= */

    /**
     * Create an actual workspace from some SourceTree. The workspace does
     * not yet exist and will be created. Returns a return value from the
     * command, non-zero on error.
     *
     * @param  parent The Source Tree which we make the parent of the new
     *             Tree
     * @param  args Arbitrary user additions
     * @param  copiedWorkspace The Tree into which we will copy the workspace
     * @param  outputFile The logfile to use when running the command
     *
     * @return    the return code from the Tree command which did the copy
     * @exception  IOException problem creating the workspace
     * @exception  InterruptedException problem creating the workspace
     */
    public int copy(SourceTree parent, List<String> args, 
                    SourceTree copiedWorkspace, String outputFile) 
        throws IOException, InterruptedException;

    /**
     * Take the workspace-specific changes put into a workspace and integrate
     * those changes into the parent workspace.
     *
     * @param  userId For systems that require us to run the integrate
     *             as a particular userId.
     * @param  commentFile Text to log along with the integration
     * @param extra additional args
     * @param  outputFile Where to store the output from integrate
     * @param  freezePointFile Which file to use as the freeze point
     *             (may be null)
     *
     * @return    a return value from the Tree command for integrating
     * @exception  IOException  if there is a problem running the integrate cmd
     * @exception  InterruptedException  if the integrate cmd gets interrupted
     */
    public int integrate(UserID userId, File commentFile, List<String> extra, 
                         String outputFile, String freezePointFile) 
        throws IOException, InterruptedException;

    /**
     * Synchronize the workspace with it's parent for the files given.
     * Returns 0 to indicate the sync was successful, or non-0 if
     * it was not.  If there are conflicts noted, it returns 4.
     *
     * @param userId The userId.
     * @param files List of Strings paths to sync
     * @param allfiles List of all Strings paths to sync
     * @param outFile file to output result
     * @return    Non-zero to indicate a problem with the sync
     * @exception  IOException  If sync() can't apply to this workspace
     * @exception  InterruptedException  If sync() is aborted
     */
    public int    sync(UserID userId, List<String> files, List<String> allfiles,
        String outFile) throws IOException, InterruptedException;

    /**
     * Check whether the given user may integrate into the parent.
     *
     * @param userId The userId.
     * @return    0 if the user is allowed to integrate
     */
    public int canIntegrate(UserID userId);

    /* ======================================================================= *
     *                    Conflict avoidance methods
     * ======================================================================= */

    /**
     * Locate the name of the file used to record conflicts that happen with
     * the putback command for a particular job.
     *
     * @return    the path+name of the conflicts file
     */
    public String    conflictFile();

    /**
     * Locate the name of the Lock File used to indicate that this workspace
     * is in use. Its presence indicates that the workspace is locked, and
     * not available for use.
     *
     * @return    the path+name of the lock file
     */
    public String    lockFile();

    /**
     * Run a non-destructive sync to see if this workspace
     * will have conflicts with the parent. Create
     * outputFile to indicate the conflicts encountered.
     *
     * @param  parent the destination workspace.  If this is null, then
     *              the actual parent as listed in the parent file is used
     * @param  runAs The userId to run the test program as
     * @param  files List of files to test for conflicts
     * @param  outputFile file name in which to output result
     * @return    an integer value indicating success (0 is success)
     * @exception  IOException  if it has a problem reading the source
     *                area
     * @exception  InterruptedException  when the testing is interrupted
     *                unexpectedly
     */
    public int     checkForConflicts(SourceTree parent, UserID runAs,
        List<String> files, String outputFile) throws IOException, InterruptedException;

    /* ======================================================================= *
     *                      Source manager helper methods
     * ======================================================================= */

    /**
     * Returns a file that lists all the file names (with
     * relative path beginning at the workspace location) to be included
     * in this sync.
     *
     * @param filename - name of the file to output to.  This may be just the
     *                   filename or include a full path
     * @param  srcDirs  the source directories that we care about
     * @return    the file listing the included file names
     */
    public File    getIncludeList(String filename, List<String> srcDirs);

    /**
     * Method that verifies the existence of the tree
     *
     * @return true if this workspace still exists
     */
    public boolean     exists();

}  // end of public interface SourceTree
