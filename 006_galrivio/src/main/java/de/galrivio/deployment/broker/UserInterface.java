/*
 * Contract for the user-facing side: supply a key file, ask for login and acceptance of terms,
 * show text, results and progress tagged by Purpose, pass named arguments, and lock input.
 */
package de.galrivio.deployment.broker;

import java.io.InputStream;

public interface UserInterface {

	public enum Purpose{
		Erase,
		Download,
		Store,
		Other
	}

	public InputStream requestKeyFile(Session session);

	public boolean requestLogin(Session session);

	public boolean acceptTerms(Session session);

	public void report(String text);

	public void reportResult(boolean success);

	public void updateProgress(int cycleSum, int currentID, Purpose purpose);

	public String getArg(String key);

	public void lock(boolean locked);
}
