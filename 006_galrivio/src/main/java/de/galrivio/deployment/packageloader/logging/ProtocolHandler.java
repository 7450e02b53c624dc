/*
 * Writes formatted records to a byte stream and collapses runs of identical messages from the same
 * thread. publish decides for each record, and _lastRecord and _writen carry state between calls.
 * flush emits a record that was held back, so it should run before the stream is abandoned. A run
 * of N equal messages prints only its first and its last record.
 */
package de.galrivio.deployment.packageloader.logging;

import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class ProtocolHandler extends Handler
{
	private OutputStream _outStream;
	/**
	 * _lastRecord is the previous loggable record, whether printed or not; _writen is false while
	 * that record was suppressed and has not yet been emitted.
	 */
	private LogRecord    _lastRecord = null;
	private boolean      _writen = true;

	public ProtocolHandler(OutputStream outStream){
		_outStream = outStream;
	}

	@Override
	public void publish(LogRecord record) {
		if (isLoggable(record)){
			if (hasToLog(record)){
				// A held-back duplicate is written before the next different message, so three
				// equal warnings followed by an info print warning, warning, info.
				if (_writen==false){
					writeOut(_lastRecord);
				}
				_writen = true;
				writeOut(record);
			}
			else{
				_writen = false;
			}
			_lastRecord = record;
		}
	}

	/**
	 * This function checks the incoming message. if it is equals the last logged message it will returned as "false" 
	 * because synchronous messages are filteres.
	 * @param record the incoming record.
	 * @return true if record has to write out, flase otherwise
	 */
	private boolean hasToLog(LogRecord record) {
		return !(_lastRecord!=null && record.getMessage().equals(_lastRecord.getMessage()) && record.getThreadID()==_lastRecord.getThreadID());
	}

	private void writeOut(LogRecord record){
		String log = getFormatter().format(record);
		try {
			_outStream.write((log).getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void flush() {
		if (_writen==false){
			writeOut(_lastRecord);
			_writen = true;
		}
	}
	
	
	@Override
	public void close() throws SecurityException {}

	public static void main(String args[]) 
	{
		// After reset the root logger has level INFO and no handlers, so the config, fine, finer
		// and finest calls below are dropped.
		LogManager.getLogManager().reset();
		
		Logger logger  = Logger.getLogger("com.mycompany");
		Logger loggerX = Logger.getLogger("de.mycompany");
		Logger.getLogger("com");
		
		ProtocolHandler fh = new ProtocolHandler(System.out);
		fh.setFormatter(new ProtocolFormatter());
		LogManager.getLogManager().getLogger("").addHandler(fh);

		logger.severe("my severe message");
		logger.warning("my warning message");
		logger.warning("my warning message");
		logger.warning("my warning message");
		logger.info("my info message");
		logger.config("my config message");
		logger.fine("my fine message");
		logger.finer("my finer message");
		logger.finest("my finest message");
		logger.log(Level.INFO, "Hallo", "SYSERROR");
		
		loggerX.log(Level.INFO, "TERROR", "SYSERROR");
	}
}
