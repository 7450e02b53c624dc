/*
 * Labels the device as the first entry of the PDF type selection list; it has no feature, so
 * getFeature always returns null.
 */
package de.galrivio.sopas.etlogic.tasks.print;

import de.galrivio.sopas.idefix.model.api.feature.IDFXFeature;
import de.galrivio.sopas.idefix.model.api.feature.IDFXFeatureParameter;

public class DeviceKnotType implements IPdfType {

	private final String m_name;

	public DeviceKnotType(String name) {
		super();
		m_name = name;
	}

	public String getName() {
		return m_name;
	}

	@Override
	public IDFXFeature<? extends IDFXFeatureParameter, ?> getFeature() {
		return null;
	}

}
