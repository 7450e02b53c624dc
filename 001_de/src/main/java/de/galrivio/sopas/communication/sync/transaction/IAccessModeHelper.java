package de.galrivio.sopas.communication.sync.transaction;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * <p>
 * Helper used by transactions to obtain login arguments and to evaluate login
 * results.
 * </p>
 */
public interface IAccessModeHelper {
	/**
	 * Gets the login arguments for a login operation.
	 * 
	 * @param loginArgsBuffer
	 *			The buffer where the login arguments should be stored.
	 */
	void getLoginArgumentsInto (ByteBuffer loginArgsBuffer);

	/**
	 * Evaluates the login result.
	 * 
	 * @param loginResultBuffer
	 *			The buffer that contains the result of the last login
	 *			operation.
	 * @return
	 * 		Whether the login operation was successful (true) or not (false).
	 */
	boolean evaluateLoginResult (ByteBuffer loginResultBuffer);
}
