package JPRT.shared;

// Unchecked exception for JPRT errors
public class JprtException extends RuntimeException {

    /**
     * Fixed serial version; change it only when the serialized form changes.
     */
    private static final long serialVersionUID = 1L;

    public JprtException(String s) {
        super(s);
    }
}
