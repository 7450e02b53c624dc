/*
 * Non-interactive user interface: login is answered with fixed credentials written straight into
 * the session, and terms are always accepted. Reports go to standard output, while progress and
 * locking are ignored.
 */
package de.galrivio.deployment.broker;

import java.io.InputStream;

public class MockUserInterface implements UserInterface {

	@Override
	public boolean requestLogin(Session session) {
		session.setIdentification("user","pass");
		return true;
	}

	@Override
	public boolean acceptTerms(Session session) {
		return true;
	}

	@Override
	public void report(String text) {
		System.out.println(text);
	}

	@Override
	public void reportResult(boolean success) {
		System.out.println(success?"success":"failed");
	}

	@Override
	public void updateProgress(int percentage, int currentID, Purpose purpose) {

	}

	@Override
	public void lock(boolean locked) {

	}

	@Override
	public InputStream requestKeyFile(Session session) {
		return null;
	}

	@Override
	public String getArg(String key) {
		// Every argument lookup yields the empty string.
		return "";
	}

}
