package jes.pub.runtime;

/** The metadata or configuration is defined wrongly. */
public class JesMetaDataDefineException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public JesMetaDataDefineException(String message) {
		super(message);
	}
}
