/*
 * Wraps another UserInterface and forwards each call to it, logging login and terms requests and
 * translating report keys before they reach the wrapped interface. A report key that starts with #
 * is looked up in the messages resource bundle and may carry placeholder substitutions. Any other
 * report text passes through unchanged and is also written to the log.
 */
package de.galrivio.deployment.broker.i18n;

import de.galrivio.deployment.broker.Session;
import de.galrivio.deployment.broker.UserInterface;

import java.io.InputStream;
import java.util.ResourceBundle;
import java.util.logging.Logger;

public class I18NUserInterface implements UserInterface
{
	private final static Logger	LOG	= Logger.getLogger(I18NUserInterface.class.getName());
	private ResourceBundle _bundle;
	UserInterface _userInterface;
	
	public I18NUserInterface(UserInterface userInterface)
	{
		// The bundle is resolved once here for the default locale, so every later report uses that
		// same bundle.
		_bundle = ResourceBundle.getBundle("de.galrivio.deployment.broker.i18n.messages");
		_userInterface = userInterface;
	}

	@Override
	public boolean requestLogin(Session session)
	{
		LOG.info("requestLogin");
		return _userInterface.requestLogin(session);
	}
	
	@Override
	public boolean acceptTerms(Session session)
	{
		LOG.info("acceptTerms");
		return _userInterface.acceptTerms(session);
	}
		
	@Override
	public void report(String key)
	{	
		String text = translate(key);
		LOG.info(text);
		_userInterface.report(text);
	}
	
	/**
	 * For #greet;;NAME=Bob;COUNT=3 the bundle text for greet is fetched, and each NAME and then
	 * each COUNT in it is replaced by Bob and 3. Text without a leading # is returned as given. A
	 * bundle key that is not present makes getString throw MissingResourceException. The left side
	 * of each pair is used as a regular expression, so characters such as . or $ keep their regex
	 * meaning.
	 */
	private String translate(String key)
	{
		String res = key;
		if (key.startsWith("#"))
		{
			// The limit of 2 keeps everything after the first ;; as the substitution list.
			String[] list = key.substring(1).split(";;",	2);
			res = list.length > 0 ? _bundle.getString(list[0]) : key;
			if (list.length==2)
			{
				String[] map = list[1].split(";");
				for (String pair : map)
				{
					// Pieces without an = sign are skipped rather than treated as errors.
					String[] splitPair = pair.split("=",2);
					if (splitPair.length==2)
					{
						res = res.replaceAll(splitPair[0], splitPair[1]);
					}
				}
	
			}
		}	
		return res;
	}

	@Override
	public void updateProgress(int percentage, int currentID , Purpose purpose) {
		_userInterface.updateProgress(percentage, currentID, purpose);
	}

	@Override
	public void reportResult(boolean success) {
		_userInterface.reportResult(success);
	}

	@Override
	public void lock(boolean locked) {
		_userInterface.lock(locked);
	}

	@Override
	public InputStream requestKeyFile(Session session) {
		return _userInterface.requestKeyFile(session);
	}

	@Override
	public String getArg(String key) {
		return _userInterface.getArg(key);
	}
}
