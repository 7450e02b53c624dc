/*
 * Publishes internal resources through the public resources interface. Images and texts are looked
 * up by key, with choice and variable keys built from fixed prefixes plus variable and choice
 * names. Error codes are mapped to caption texts through the device's error resolver.
 */
package de.galrivio.sopas.device.integration.adapter;

import de.galrivio.sopas.control.api.IDAResources;
import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.device.integration.internal.IInternalResources;
import de.galrivio.sopas.devices.extender.errors.IErrorResolver;
import de.galrivio.sopas.framework.common.IDeviceObject;

import java.awt.Image;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Adapter to publish the <code>IDAResources</code>. Every resource request delegates to the corresponding method of the
 * resources provided by internal API.
 *
 */
public class DAResourcesAdapter implements IDAResources {

	private static final Logger LOG = Logger.getLogger(DAResourcesAdapter.class.getName());

	private final IInternalResources m_resources;

	private final IErrorResolver m_errorResolver;

	/**
	 * Standard constructor.
	 *
	 * @param resources the internal resource manager.
	 * @param device the device object to get the error resolving facility from.
	 */
	public DAResourcesAdapter(IInternalResources resources, IDeviceObject device) {
		m_resources = resources;
		// Resolved once; without a device, or when the extender lookup yields null,
		// getSRTErrorText returns null for every code.
		m_errorResolver = (device != null) ? (IErrorResolver) device.getExtender("ErrorResolver") : null;
	}

	public Image getImage(String key) {
		return m_resources.getImage(key);
	}

	public String getText(String key) {
		return m_resources.getText(key);
	}

	public String getSRTErrorText(int errorCode) {
		if (m_errorResolver != null) {
			String l_errorResourceKey = m_errorResolver.resolveErrorNumber(errorCode);
			// A resolved key K is looked up as K.Caption.
			return getText(l_errorResourceKey + ".Caption");
		} else {
			return null;
		}
	}

	@Override
	public String getChoiceText(IDAVariable variable, IDAChoice choice) {
		String l_result = null;
		if (variable != null) {
			// For a variable named Mode and a choice labelled Fast, the key is
			// TX_CID_CHOICE_Mode_Fast.
			l_result = m_resources.getText("TX_CID_CHOICE_" + variable.getName() + "_" + choice.getLabel());
		} else {
			LOG.log(Level.WARNING, "Variable reference is null!");
		}
		// Reached both when the variable is null and when the lookup finds no text; either way the
		// raw choice label is returned.
		if (l_result == null) {
			// do a fallback
			LOG.log(Level.WARNING, "No localized Choice text available, fallback to IDAChoice.getLabel().");
			l_result = choice.getLabel();
		}
		return l_result;
	}

	public Image getChoiceImage(IDAVariable variable, IDAChoice choice) {
		// Uses the same key as the choice text, with an .Icon suffix.
		return m_resources.getImage("TX_CID_CHOICE_" + variable.getName() + "_" + choice.getLabel() + ".Icon");
	}

	public String getVariableText(IDAVariable variable) {
		return m_resources.getText("TX_CID_VARBL_" + variable.getName());
	}

}
