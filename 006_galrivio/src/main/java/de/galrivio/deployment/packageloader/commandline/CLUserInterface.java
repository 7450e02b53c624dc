/*
 * Answers the broker's user-interface callbacks without prompting: login uses a fixed
 * identification, terms are always accepted, the key file comes from -key, and reports and
 * progress go to standard output unless -verbose=false. It also records whether the last reported
 * result failed, which the caller turns into the exit code.
 */
package de.galrivio.deployment.packageloader.commandline;

import de.galrivio.deployment.broker.Session;
import de.galrivio.deployment.broker.UserInterface;
import de.galrivio.deployment.packageloader.CLArgs;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class CLUserInterface implements UserInterface
{
	private CLArgs _args;
	/**
	 * Lets report skip a text identical to the one just printed, so a repeated status line appears
	 * once.
	 */
	private String _lastReport = "";
	private boolean _hasError = false;

	public CLUserInterface(CLArgs args)
	{
		_args = args;
	}

	@Override
	public boolean requestLogin(Session session)
	{
		session.setIdentification("Service", "servicelevel");
		return true;
	}

	@Override
	public boolean acceptTerms(Session session)
	{
		return true;
	}

	private void println(String text)
	{
		// Only the value false, in any case, silences output; an absent or bare -verbose keeps it
		// on.
		if (getArg("-verbose").equalsIgnoreCase("false"))
			return;
		System.out.println(text);
	}

	private void print(String text)
	{
		if (getArg("-verbose").equalsIgnoreCase("false"))
			return;
		System.out.print(text);
	}

	@Override
	public void report(String text)
	{
		if (text != null && !text.equals(_lastReport))
		{
			println(text);
			_lastReport = text;
		}
	}

	@Override
	public void updateProgress(int percentage, int currentID, Purpose purpose)
	{
		// The carriage return with no newline makes each update overwrite the same console line.
		print(percentage + "%  (part : " + currentID + " )\r");
	}

	@Override
	public void reportResult(boolean success)
	{
		_hasError = !success;
		println(success ? "Update OK" : "Update Failed");
	}

	@Override
	public void lock(boolean locked)
	{
	}

	@Override
	public InputStream requestKeyFile(Session session)
	{
		try
		{
			// If the -key file can't be opened, the stack trace is printed and null is returned to
			// the broker.
			return new FileInputStream(_args.get(CLArgs.ARG_KEY));
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String getArg(String key)
	{
		return _args.get(key);
	}

	public boolean hasError()
	{
		return _hasError;
	}
}
