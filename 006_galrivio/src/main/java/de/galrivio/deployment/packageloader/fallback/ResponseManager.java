/*
 * Routes error recording, talk output and reporting through one static Protocol instance shared by
 * the whole process, so any class can log and report without holding a reference to it.
 */
package de.galrivio.deployment.packageloader.fallback;

/**
 * Forwards the method calls to the Protocol class
 * to control the logging and reporting from one place.
 */
public class ResponseManager
{
	private static Protocol _protocol = new Protocol();
	
	public static void init()
	{
		_protocol.init();
	}
	
	public static void addError(int devErrorNumber)   
	{ 
		_protocol.addDeviceError(devErrorNumber);
	}
	
	/**
	 * A zero device number is skipped, so only the text is stored as a system error.
	 */
	public static void addError(int devErrorNumber, String extText)   
	{ 
		if(devErrorNumber != 0)
			_protocol.addDeviceError(devErrorNumber);
		
		_protocol.addSystemError(extText);
	}

	public static void report()   {  _protocol.report();	}
	public static void report(Reporter rep)   {  _protocol.report(rep);	}
	public static void clear()   {  _protocol.clear(); }
	
	public static void talk(String msg, Protocol.Mode mode) { _protocol.talk(msg, mode); }
	
	
	/**
	 * Only negative results count as device errors; zero and positive values record nothing.
	 */
	public static void tryDeviceError(int res) 
	{
		if(res < 0)
			ResponseManager.addError(res);
	}

	public static boolean hasError() { return _protocol.hasError();	}

	public static void setTalkMode(boolean info, boolean debug) { _protocol.setTalkMode(info, debug); }
	
}
