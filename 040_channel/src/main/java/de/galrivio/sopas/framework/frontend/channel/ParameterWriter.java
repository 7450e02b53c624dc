package de.galrivio.sopas.framework.frontend.channel;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.IUndoInfo;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.core.paramhelper.IParameterWriter;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An {@link IParameterWriter} to be plugged into a <code>ParameterHelper</code>.
 * Catches and handles the exceptions when writing to device parameters: type check
 * errors are sent as messages through the {@link IMessageProcessor}, other errors
 * are written into the log.
 */
class ParameterWriter implements IParameterWriter {

	private static final Logger LOG = Logger.getLogger(ParameterWriter.class.getName());

	/**
	 * Writes to a device parameter, provides error message to the user.
	 * @param device   the device.
	 * @param parameter  the parameter.
	 * @param location   the location within that parameter.
	 * @param newValue   the new value.
	 * @param undoInfo     Optional undo info; not used here.
	 * @return <code>false</code> if writing failed with a {@link NapiException},
	 * <code>true</code> otherwise, also when a type check error has been reported.
	 * @see de.galrivio.sopas.framework.core.paramhelper.IParameterWriter
	 */
	public boolean writeParameter(final IDeviceObject device, final IDeviceParameter parameter, final String location,
	                              final Object newValue, final IUndoInfo undoInfo) {
		try {
			parameter.setValue(location, newValue);
			return true;
		}
		catch (final TypeCheckException e) {
			
			// Type check errors are shown to the user through the bean named "MessageProcessor".
			// They count as handled, so true is returned.
			final IMessageProcessor l_messageProcessor = (IMessageProcessor)AppContext.getBean("MessageProcessor");
			l_messageProcessor.sendMessage(e.getMessage(), IMessageProcessor.MSG_PARAM_RANGE);
			
			return true;
		} catch (NapiException e) {
			// Other device errors are only logged; false tells the caller that the write did not
			// happen.
			LOG.log(Level.WARNING, "{0}", e);
			return false;
		}
	}
	
}
