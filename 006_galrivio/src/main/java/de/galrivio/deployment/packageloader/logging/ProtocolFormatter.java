/*
 * Renders each log record as one XML-like element, and wraps the whole output in a <protocol>
 * element through getHead and getTail; ProtocolHandler uses it to write its output.
 */
package de.galrivio.deployment.packageloader.logging;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class ProtocolFormatter extends Formatter
{
	private static DateFormat _dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	
	@Override
	public String format(LogRecord evt) {
		String name="";
		
		Object[] parameters = evt.getParameters();
		// The element name is the first log parameter when that is a String, otherwise the level
		// name. For example, log(Level.INFO, "Hallo", "SYSERROR") gives <SYSERROR seq='…'
		// date='…'>Hallo</SYSERROR>, using the raw message text.
		if (parameters!=null && parameters.length>0 && parameters[0] instanceof String){
			name = (String)parameters[0];
		}
		else{
			name = evt.getLevel().toString();
		}
		return "<"+name+" seq='"+evt.getSequenceNumber()+"' date='"+_dateFormat.format(new Date(evt.getMillis()))+"'>" + evt.getMessage() + "</"+name+">\n";
	}

	@Override
	public String getHead(Handler h) {
		return "<protocol>";
	}

	@Override
	public String getTail(Handler h) {
		return "</protocol>";
	}
}
