/*
 * Immutable, serializable record of the signed-in user, so a Login holding it can be kept in the
 * HTTP session. Each of the four values is set once by the constructor and is only read back
 * afterwards.
 */
package jes.pub.runtime;

import java.io.Serializable;

/** The signed-in user. */
public class LoginUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String userId;
	private final String userName;
	/** the user's institution */
	private final String instId;
	private final boolean realAdmin;

	public LoginUser(String userId, String userName, String instId, boolean realAdmin) {
		this.userId = userId;
		this.userName = userName;
		this.instId = instId;
		this.realAdmin = realAdmin;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getInstId() {
		return instId;
	}

	public boolean isRealAdmin() {
		return realAdmin;
	}
}
