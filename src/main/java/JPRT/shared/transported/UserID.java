/*
 * Identifies a user by name and email address for transport; as a unique string the user is known
 * by name alone.
 */
package JPRT.shared.transported;

import JPRT.shared.ID;
import JPRT.xmltransport.Transportable;
import JPRT.xmltransport.transport;

/**
 * Immutable type for identifying a user.
 *
 */

public class UserID  extends ID
                     implements Transportable {

    @transport
    private final String username;

    @transport
    private final String email;

    // ------------------------------------- transport boilerplate
    private static final String transportVer = "1.0";
    @transport
    private String transportVersion = transportVer;

    public void initialize() {
                // Check that the transported field layout matches this version.
        assert transportVer.equals(transportVersion) : "Transport fields have changed";
    }
    // ------------------------------------- end of transport boilerplate

    public UserID() {
	// Placeholder name and address used when no user is given.
	this("unknown", "unknown@mail.example");
    }

    public UserID(String username, String email) {
        this.username = username;
        this.email = email;
    }

    /**
     * The email is left out, so two users with the same name and different addresses give the same
     * string.
     */
    @Override public String toUniqueString() {
        return username;
    }

    public String getEmail() {
        return email;
    }
}
