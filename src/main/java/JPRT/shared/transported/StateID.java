package JPRT.shared.transported;

import JPRT.shared.ID;
import JPRT.shared.StateEnum;
import JPRT.xmltransport.Transportable;
import JPRT.xmltransport.transport;

/**
 * State (see StateEnum)
 *
 */
public class StateID extends ID implements Transportable {

    // ===== Transport =====

    // Set the code version for transport
    static private final String transportVer = "1.0"; // This field must be first
    @transport private String transportVersion = transportVer;

    // validate is called just after automatic rehydration
    @Override
    public void initialize() {
        assert(transportVer.equals(transportVersion)) : "Transport fields have changed";
        // id is not transported, so it is rebuilt here from the state text. That text must be a
        // StateEnum name that fromString accepts.
        id = StateEnum.fromString(state);
    }

    public StateID() {
        // Called by transport
        state = StateEnum.NONE.toString();
        id    = StateEnum.NONE;
    }

    // ===== End of Transport =====

    @transport final private String state;
    /**
     * Derived from state. The constructors and initialize keep the two in step.
     */
    private StateEnum id;

    /**
     * Constructor for StateID
     *
     * @param id State identifier
     */
    public StateID(StateEnum id) {
        this.state = id.toString();
        this.id    = id;
    }

    public StateEnum id() {
        return id;
    }

    /**
     * This overloads equals for a StateEnum rather than overriding equals(Object). Comparing
     * against a StateID uses the inherited equals.
     */
    public boolean equals (StateEnum e) {
        return id.equals(e);
    }

    /**
     * Returns a unique string associated with this instance.
     *
     * @return unique id
     */
    @Override
    public String toUniqueString() {
        return state;
    }
}
