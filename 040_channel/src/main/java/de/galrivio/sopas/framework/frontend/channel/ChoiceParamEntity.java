/*
 * Exposes an enumerated device parameter as a channel whose text value is a choice label. Reading
 * fetches the parameter's numeric value and maps it to the matching choice's label. Writing maps a
 * label to its choice and hands that choice to the choice parameter helper. The helper is built
 * lazily on the first read or write from the "ParameterWriter" entry of the factory utilities, and
 * setting it also reloads the list of choices.
 */
package de.galrivio.sopas.framework.frontend.channel;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.core.paramhelper.Choice;
import de.galrivio.sopas.framework.core.paramhelper.ChoiceParameterHelper;
import de.galrivio.sopas.framework.core.paramhelper.IChoiceParameterHelper;
import de.galrivio.sopas.framework.core.paramhelper.IParameterHelper;
import de.galrivio.sopas.framework.core.paramhelper.IParameterWriter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ChoiceParamEntity extends DeviceParamValueEntity {
	private static final Logger LOG = Logger.getLogger(ChoiceParamEntity.class.getName());

	private List<Choice> m_choices;

	ChoiceParamEntity(String key, IDeviceObject device, IDeviceParameter param, String location, Map<?, ?> factoryUtilities) throws InitializationException {
		super(key, device, param, location, factoryUtilities);

		// initParameterHelper needs the parameter writer later, so its absence is reported through
		// the utilities' notification and fails construction here.
		if (factoryUtilities == null || factoryUtilities.get("ParameterWriter") == null) {
			final InitializationException l_ie = new InitializationException("Argument may not be null");
			Util.notifyChannelException(l_ie, factoryUtilities);
			throw l_ie;
		}
	}

	/**
	 * Linear search: the first choice whose label equals the given text wins. Null is returned
	 * when nothing matches, including for a null label.
	 */
	private Choice getChoiceByLabel(String label) {
		for (Choice c : m_choices) {
			if (c.getLabel().equals(label)) { return c; }
		}

		return null;
	}

	/**
	 * Matching uses Number.equals, so the boxed type must match as well as the number: an Integer
	 * 2 does not match a Long 2.
	 */
	private Choice getChoiceByValue(Number value) {
		for (Choice c : m_choices) {
			if (c.getValue().equals(value)) { return c; }
		}

		return null;
	}

	@Override
	public void setValue(String value, String source) throws ChannelException {
		if (m_parameterHelper == null) {
			initParameterHelper();
		}

		if (LOG.isLoggable(Level.INFO)) {
			LOG.log(Level.INFO, "ChoiceParamEntity.setValue(\"{0}\") [source={1}]", new Object[] {value, source}); //$NON-NLS-1$
		}

		final Choice c = getChoiceByLabel(value);
		if (c == null) {
			final DeviceAccessException l_dae = new DeviceAccessException("Invalid value for setting parameter");
			Util.notifyChannelException(l_dae, m_factoryUtilities);
			throw l_dae;
		}

		// setChoice reports failure by returning false rather than throwing, so the result is
		// turned into a DeviceAccessException here.
		final boolean l_success = ((IChoiceParameterHelper)m_parameterHelper).setChoice(c);
		if (!l_success) {
			final DeviceAccessException l_dae = new DeviceAccessException("Error when writing value to DeviceParameter");
			Util.notifyChannelException(l_dae, m_factoryUtilities);
			throw l_dae;
		}
	}

	@Override
	public String getValue() throws ChannelException {
		if (m_parameterHelper == null) {
			initParameterHelper();
		}

		try {
			final Number n = (Number)(m_parameterHelper.getParameterValue());

			final Choice c = getChoiceByValue(n);
			if (c == null) {
				final DeviceAccessException l_dae = new DeviceAccessException("Parameter has invalid value");
				Util.notifyChannelException(l_dae, m_factoryUtilities);
				throw l_dae;
			}

			return c.getLabel();
		}
		catch(TypeCheckException e) {
			final DeviceAccessException l_dae = new DeviceAccessException(e);
			Util.notifyChannelException(l_dae, m_factoryUtilities);
			throw l_dae;
		}
	}

	@Override
	protected void initParameterHelper() {
		final ChoiceParameterHelper l_parameterHelper = new ChoiceParameterHelper((IParameterWriter)m_factoryUtilities.get("ParameterWriter"), m_device, m_param, m_location); //$NON-NLS-1$
		setParameterHelper(l_parameterHelper);
	}

	@Override
	protected void setParameterHelper(IParameterHelper parameterHelper) {
		super.setParameterHelper(parameterHelper);
		// Choices are loaded only here, so they reflect the helper as it is when set.
		m_choices = Arrays.asList(((IChoiceParameterHelper)m_parameterHelper).getAllChoices());
	}


}
