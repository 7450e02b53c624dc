/*
 * Keeps one static PrintStream for command line results: either the console captured when the
 * class loads, or a file that also takes over System.out. CreateInstance picks the target and
 * GetInstance falls back to the console. DeleteInstance flushes, closes a file and restores
 * System.out, so it must be called before a new file is chosen.
 */
package de.galrivio.div05.firmwaredownload.standalone;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * The one output of the PackageLoader for results of command line actions (device names, version
 * string). It is the console, or the file given by /RedirectStdOutputToFile=, which then also
 * takes the standard output of the program until DeleteInstance.
 */
public class OutputStream
{
	private static OutputStream _instance = null;

	/** The standard output as it was before any redirection. */
	private static final PrintStream _console = System.out;

	private PrintStream _stream;

	private OutputStream(PrintStream stream)
	{
		_stream = stream;
	}

	/** Output to the console. */
	public static void CreateInstance()
	{
		_instance = new OutputStream(_console);
	}

	/**
	 * Output to the given file (created or overwritten). If the file can't be opened, the
	 * output stays on the console.
	 */
	public static void CreateInstance(String filename)
	{
		try
		{
			// With autoflush set to true, every println writes through at once.
			PrintStream file = new PrintStream(new FileOutputStream(filename), true);
			_instance = new OutputStream(file);
			// System.out is redirected as well, so anything printed to standard output ends up in
			// the same file.
			System.setOut(file);
		}
		catch (FileNotFoundException e)
		{
			System.err.println("Can't redirect the output to " + filename + ": " + e.getMessage());
			// The error goes to System.err, which is never redirected, and the results then go to
			// the console.
			CreateInstance();
		}
	}

	/** Flushes the output, closes a file and gives the standard output back to the console. */
	public static void DeleteInstance()
	{
		if (_instance != null)
		{
			_instance._stream.flush();
			// The console is only flushed and never closed, because it is the process's standard
			// output.
			if (_instance._stream != _console)
			{
				System.setOut(_console);
				_instance._stream.close();
			}
			_instance = null;
		}
	}

	/** The current instance; the console one if none was created. */
	public static OutputStream GetInstance()
	{
		if (_instance == null)
		{
			CreateInstance();
		}
		return _instance;
	}

	public PrintStream getStream()
	{
		return _stream;
	}
}
