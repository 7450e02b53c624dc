/*
 * Reads the device's five message variables (EMsgInfo, EMsgDebug, EMsgWarning, EMsgError and
 * EMsgFatal). It turns each entry that occurred at least once into a StatusMessage with a
 * description looked up in the resources, formatted first and last times and a padded hex id. The
 * constructor sets event refresh on each variable and attaches one shared listener to it. A change
 * in any of them flips the messagesChanged property, which tells observers to call
 * getStatusMessages again. Deleting invokes the device method ClearErrorMessages, while reloading
 * only flips the property.
 */
package de.galrivio.davinci.com.sopas.impl;

import de.galrivio.davinci.com.systemstatus.ISystemStatusAccessor;
import de.galrivio.davinci.com.systemstatus.StatusMessage;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.DAVariableListener;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.resources.ResourceDriver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.TimeZone;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class SOPASSystemStatusAccessor implements ISystemStatusAccessor {
	
	/**
	 * Minimum number of hex digits that createHexString pads to; a longer hex value keeps all of
	 * its digits.
	 */
	private final static int NUMBER_OF_DIGITS = 8 ; /* number of chars of the error number */
	private IDADevice _device;


	/**
	 * Selects which child of FirstTime and LastTime is read: TimeOccur is formatted as a UTC date
	 * from epoch seconds, OpSecs as an hours:minutes:seconds duration.
	 */
	public enum TimeFormat {OpSecs, TimeOccur }

	protected ResourceDriver _resourceDriver;
	/**
	 * Its value has no meaning of its own; only its changes matter, because fireNewValues toggles
	 * it.
	 */
	protected BooleanProperty messagesChanged = new SimpleBooleanProperty();
	protected TimeFormat _timeFormat;

	/**
	 * A single listener instance is shared by all five variables, so getStatusMessages removes and
	 * re-adds these same registrations by reference.
	 */
	private DAVariableListener _listener = new DAVariableListener() {
		@Override
		public void valueChanged(IDAVariable source, IDANode value) {
			fireNewValues();
		}
	};

	public SOPASSystemStatusAccessor(IDADevice device, ResourceDriver resourceDriver)
	{
		// Defaults to epoch-based timestamps.
		this(device, resourceDriver, TimeFormat.TimeOccur);
	}

	public SOPASSystemStatusAccessor(IDADevice device, ResourceDriver resourceDriver, TimeFormat timeFormat) {
		_device = device;
		_resourceDriver = resourceDriver;
		_timeFormat = timeFormat;
		// Refresh instructions are set up before the listeners. If a lookup throws, the variables
		// after it get no setup, and the exception is only printed.
		try {
			_device.getVariable("EMsgInfo" ).addRefreshInstruction(DARefreshInstruction.EVENT);
			_device.getVariable("EMsgDebug" ).addRefreshInstruction(DARefreshInstruction.EVENT);
			_device.getVariable("EMsgWarning" ).addRefreshInstruction(DARefreshInstruction.EVENT);
			_device.getVariable("EMsgError" ).addRefreshInstruction(DARefreshInstruction.EVENT);
			_device.getVariable("EMsgFatal" ).addRefreshInstruction(DARefreshInstruction.EVENT);

			_device.getVariable("EMsgInfo" ).addVariableListener(_listener);
			_device.getVariable("EMsgDebug" ).addVariableListener(_listener);
			_device.getVariable("EMsgWarning" ).addVariableListener(_listener);
			_device.getVariable("EMsgError" ).addVariableListener(_listener);
			_device.getVariable("EMsgFatal" ).addVariableListener(_listener);

		} catch (DAInvalidTypeException e) {
			e.printStackTrace();
		}
	}

	@Override
	public ObservableList<StatusMessage> getStatusMessages() {
		try	{
			ObservableList<StatusMessage> statusMessages = FXCollections.observableArrayList();
			Map<String,IDANode> nodeMap = new HashMap<String,IDANode>();
			// Listeners are detached during the reads and reattached afterwards, also after a
			// failing read. The map then keeps only the groups read before it.
			try {
				_device.getVariable("EMsgInfo" ).removeVariableListener(_listener);
				_device.getVariable("EMsgDebug" ).removeVariableListener(_listener);
				_device.getVariable("EMsgWarning" ).removeVariableListener(_listener);
				_device.getVariable("EMsgError" ).removeVariableListener(_listener);
				_device.getVariable("EMsgFatal" ).removeVariableListener(_listener);

				nodeMap.put("Info",_device.getVariable("EMsgInfo" ).read());
				nodeMap.put("Debug",_device.getVariable("EMsgDebug" ).read());
				nodeMap.put("Warning",_device.getVariable("EMsgWarning" ).read());
				nodeMap.put("Error",_device.getVariable("EMsgError" ).read());
				nodeMap.put("Fatal",_device.getVariable("EMsgFatal" ).read());
			} catch (DAException e1) {
				e1.printStackTrace();
			} finally {
				_device.getVariable("EMsgInfo" ).addVariableListener(_listener);
				_device.getVariable("EMsgDebug" ).addVariableListener(_listener);
				_device.getVariable("EMsgWarning" ).addVariableListener(_listener);
				_device.getVariable("EMsgError" ).addVariableListener(_listener);
				_device.getVariable("EMsgFatal" ).addVariableListener(_listener);
			}

			// HashMap iteration order is unspecified, so the severity groups can appear in the
			// result in any order.
			for (Map.Entry<String, IDANode> entry : nodeMap.entrySet()) {
				IDANode node = entry.getValue();
				List<IDANode> childList = node.getChildren();
				for(IDANode child : childList)
				{
					// only the lower 24 bits of the error id select the message resource
					Integer id = new Integer(Integer.parseInt(Long.toString(((Long)child.getChild("ErrorId").getValue()) & 0xFFFFFF)));

					StatusMessage message = new StatusMessage();

					// Entries with zero occurrences produce no message; the cast requires the
					// value to be an Integer.
					if(((Integer)child.getChild("NumberOccurance").getValue()).intValue() > 0)
					{
						String errorDesc = "";
						try
						{
							// A missing key and an empty resource string both lead to the fallback
							// text below.
							errorDesc = _resourceDriver.getString("TX_MSGRES_"+Integer.toHexString(id.intValue()).toUpperCase());
						}
						catch(MissingResourceException e){}
						if(errorDesc.isEmpty()){
							errorDesc = "No error message found for error #" + Integer.toHexString(id.intValue()).toUpperCase();
						}


						String firstTime;
						String lastTime;
						if(_timeFormat == TimeFormat.TimeOccur) {
							firstTime = createUnixTimeString(child.getChild("FirstTime/TimeOccur").getNumber().longValue());
							lastTime = createUnixTimeString(child.getChild("LastTime/TimeOccur").getNumber().longValue());
						} else {
							firstTime = createTimestring(child.getChild("FirstTime/OpSecs").getNumber().longValue());
							lastTime = createTimestring(child.getChild("LastTime/OpSecs").getNumber().longValue());
						}

						// The displayed id is built from the full ErrorId, not the masked one, so
						// 0x12ABCDEF is shown as 0x12ABCDEF.
						message.createMessage(
								entry.getKey(),
								firstTime,
								lastTime,
								errorDesc,
								child.getChild("ExtInfo").getString(),
								child.getChild("ErrorState").getNumber().longValue(),
								child.getChild("NumberOccurance").getValue().toString(),
								createHexString(child.getChild("ErrorId").getNumber().intValue()));

						statusMessages.add(message);
					}
				}
			}

			return statusMessages;
		} catch (DAInvalidTypeException | DAInvalidPathException e1) {
			e1.printStackTrace();
		}
		// Reached when a child lookup fails on type or path; any messages already built are
		// discarded.
		return null;

	}

	@Override
	public void deleteStatusMessages() {
		// The method is invoked with the default arguments from createArgs, and a failure is only
		// printed.
		IDAMethod method = _device.getMethod("ClearErrorMessages");
		try {
			method.invoke(method.createArgs());
		} catch (de.galrivio.sopas.device.api.DAException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void reloadStatusMessages() {
		fireNewValues();
	}

	/**
	 * Example: 3725 gives 1 hour, (3725-3600)/60 = 2 minutes and 5 seconds, formatted as
	 * "1:02:05". Hours are not wrapped at 24.
	 */
	protected String createTimestring(long TimeValue)
	{
		Object[] TimeObj = new Object[3];

		long hours = TimeValue/3600;
		long minutes = (TimeValue-hours*3600)/60;
		long seconds = TimeValue - hours*3600 - minutes*60;

		TimeObj[0] = new Long(hours);
		TimeObj[1] = new Long(minutes);
		TimeObj[2] = new Long(seconds);

		return String.format("%1$d:%2$02d:%3$02d", TimeObj);
	}

	protected String createUnixTimeString(long TimeValue)
	{
		// Seconds are multiplied by 1000 because Date takes milliseconds; an input of 0 formats as
		// "01.01.70   00:00:00", with three spaces.
		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yy   HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		return formatter.format(new Date(TimeValue * 1000));
	}

	protected void fireNewValues()
	{
		// Each call flips the value, so every call produces a change event, even if the messages
		// are unchanged.
		messagesChanged.set(messagesChanged.not().get());
	}

	protected String createHexString(int val)
	{
		String result = "";

		result = Integer.toHexString(val);

		// Example: 0x1A gives "1a", which is padded to "0000001a" and returned as "0x0000001A". A
		// negative value already has eight hex digits.
		while(result.length() < NUMBER_OF_DIGITS)
			result = "0" + result;

		result = "0x" + result.toUpperCase();

		return result;
	}
	
	@Override
	public BooleanProperty getMessagesChangedProperty() { return messagesChanged; }
}
