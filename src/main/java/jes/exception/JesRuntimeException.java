/*
 * Unchecked exception holding a message and an optional cause, so methods that throw it need no
 * throws clause.
 */
package jes.exception;

public class JesRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public JesRuntimeException(String message) {
		super(message);
	}

	public JesRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
