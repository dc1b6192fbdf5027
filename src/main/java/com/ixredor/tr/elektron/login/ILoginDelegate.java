package com.ixredor.tr.elektron.login;

/**
 * Methods that will be called upon success or failure of a login to the
 * elektron environment.
 */

public interface ILoginDelegate {
	/**
	 * LoginClient calls this for any final response message.
	 */
	public void loginFailed();

	public void loginSucceeded();
}
