package JPRT.sources;

/**
 * SourceManager provides a uniform interface for creating a SourceTree, which
 * may be a Teamware Repo, CVS, SVN, et cetera
 *
 */
public interface SourceManager {
    /**
     * Create a new uninitialized SourceTree object.
     * The path may refer to an actual tree location, but does not need to.
     *
     * @param  path The path to store in the workspace
     *
     * @return    a SourceTree of the proper type
     */
    public SourceTree     newSourceTree(String path);

    /**
     * Check to see if this manager is valid. A valid manager is one that
     * has access to the source system.
     *
     * @return    true if this manager is valid
     */
    public boolean isValid();

}  // end of public interface SourceManager
