/*
 * Collects the events of a download run, namely device errors, system errors and info messages,
 * each stamped with its creation time, and renders them as XML-like lines. talk prints messages
 * according to the talk mode and merges consecutive identical messages into one counted event. Any
 * recorded error makes report announce failure through a Reporter; by default that goes to
 * standard output, followed by the full event list.
 */
package de.galrivio.deployment.packageloader.fallback;

import de.galrivio.deployment.abstraction.pl05.ErrorDescriptionMap;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Protocol
{
	/**
	 * A single formatter shared by all instances and events for formatting stamps.
	 */
	private static DateFormat _dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	public enum Mode
	{
		never, info, debug, always
	}
	private static class DefaultReporter implements Reporter
	{
		@Override
		public void show(final Protocol protocol, final String msg)
		{
			System.out.println(msg);
			protocol.toStream(System.out);
		}
	}

	private abstract class Event
	{
		private Date _stamp = new Date();
		/**
		 * Starts at 1 for the first occurrence; toStream writes it as iter only when it is above
		 * 1.
		 */
		private int  _counter = 1;
		Event()
		{

		}
		public String getStamp()
		{
			return _dateFormat.format(_stamp);
		}
		public void increase()
		{
			_counter++;
		}
		public int getCounter()
		{
			return _counter;
		}
		public abstract String getText();
		public abstract String getName();
	}

	private class DeviceError extends Event
	{
		private int    _errorNumber;

		public DeviceError(final int errorNumber)
		{
			_errorNumber = errorNumber;
		}

		@Override
		public String getText()
		{
			return ErrorDescriptionMap.getExplanationForDeviceError(_errorNumber);
		}

		@Override
		public String getName()
		{
			return "deverror";
		}
	}
	private class SystemError extends Event
	{
		private String _errorMsg;

		public SystemError(final String errorMsg)
		{
			_errorMsg = errorMsg;
		}

		@Override
		public String getText()
		{
			return _errorMsg;
		}

		@Override
		public String getName()
		{
			return "syserror";
		}
	}

	private class Info extends Event
	{
		private String _info;
		public Info(final String info)
		{
			_info = info;
		}
		@Override
		public String getText()
		{
			return _info;
		}
		@Override
		public String getName()
		{
			return "info";
		}

	}
	private List<Event> _eventList     = new ArrayList<Event>();
	private Mode        _mode          = Mode.never;
	/**
	 * Any non-null value counts as an error for hasError; only init and clear reset it.
	 */
	private Event       _lastError     = null;
	/**
	 * Points at the most recent info event so that repeats can be merged; init and clear leave it
	 * set.
	 */
	private Event       _lastInfo      = null;

	public Protocol()
	{
	}

	public void init()
	{
		_eventList.clear();
		_lastError = null;
	}

	public void addDeviceError(final int devErrorNumber)
	{
		_lastError = new DeviceError(devErrorNumber);
		_eventList.add(_lastError);
	}

	public void addSystemError(final String extText)
	{
		_lastError = new SystemError(extText);
		_eventList.add(_lastError);
	}

	public void report(final Reporter reporter)
	{
		if(!hasError())
		{
			reporter.show(this, "Download succeeded");
		}
		else
		{
			reporter.show(this, "Download failed");
		}
	}
	public void report()
	{
		final Reporter reporter = new DefaultReporter();
		report(reporter);
	}

	public void clear()
	{
		_lastError = null;
		_eventList.clear();
	}

	public void talk(final String string, final Mode mode)
	{
		// Prints when either mode is always or the two modes match; for example, with the mode set
		// to info, a debug message is recorded but not printed.
		if(_mode == Mode.always || mode == Mode.always || _mode == mode)
		{
			System.out.println(string);
		}
		// A repeat of the previous info text increments that event's counter instead of adding a
		// new event. A different info text in between starts a new event.
		if(_lastInfo != null && _lastInfo.getText().equals(string) )
		{
			_lastInfo.increase();
		}
		else
		{
			_lastInfo = new Info(string);
			_eventList.add(_lastInfo);
		}
	}

	public void setTalkMode(final boolean info, final boolean debug)
	{
		if(info && debug)
		{
			_mode = Mode.always;
		}
		else if(info)
		{
			_mode = Mode.info;
		}
		else if(debug)
		{
			_mode = Mode.debug;
		}
		else
		{
			_mode = Mode.never;
		}
	}

	public boolean hasError()
	{
		return _lastError != null;
	}

	public String getLastErrorText()
	{
		String res="";
		if(hasError())
		{
			res = _lastError.getText();
		}
		return res;
	}

	public void toStream(final OutputStream stream)
	{
		// The writer is flushed but not closed, so the passed stream stays open.
		final PrintWriter writer = new PrintWriter(stream);
		writer.println("<protocol>");

		for(final Event evt : _eventList)
		{
			String counterTxt = "";
			if(evt.getCounter()>1)
			{
				counterTxt  = " iter='"+ evt.getCounter() + "'";
			}
			writer.println("<" + evt.getName() + counterTxt + " date='" +  evt.getStamp() + "'>" + evt.getText() + "</" + evt.getName() +">");
		}

		writer.println("</protocol>");
		writer.flush();
	}
}
