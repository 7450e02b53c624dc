/*
 * A named PDF type bound to a device but without a feature, so getFeature always returns null. It
 * offers getDevice without implementing IPdfLeafType.
 */
package de.galrivio.sopas.etlogic.tasks.print;

import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.idefix.model.api.feature.IDFXFeature;
import de.galrivio.sopas.idefix.model.api.feature.IDFXFeatureParameter;

public class LegacyPdfType implements IPdfType {
	
	private String m_name;

	private IETDevice m_device;
	
	public LegacyPdfType(IETDevice device, String name) {
		super();
		m_device = device;
		m_name = name;
	}

	@Override
	public String getName() {
		return m_name;
	}
	
	public IETDevice getDevice() {
		return m_device;
	}

	@Override
	public IDFXFeature<? extends IDFXFeatureParameter, ?> getFeature() {
		return null;
	}
}
