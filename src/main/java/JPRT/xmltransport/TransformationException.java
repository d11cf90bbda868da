/*
 * Unchecked wrapper around any Exception; the wrapped exception is kept both as the standard cause
 * and as the value returned by reason().
 */
package JPRT.xmltransport;

public class TransformationException extends RuntimeException {

	private static final long serialVersionUID = 305402420L;

	private final Exception _reason;

	public TransformationException(Exception reason) {
		super(reason);
		_reason = reason;
	}

	public Exception reason() {
		return _reason;
	}

}
