/*
 * Wraps one device feature as a selectable PDF type. CreatePdfTask builds these from enabled
 * CREATE_PDF features and later finds the feature to call by comparing getFeature with equals.
 */
package de.galrivio.sopas.etlogic.tasks.print;

import de.galrivio.sopas.etlogic.modelcontext.FeatureImpl;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.idefix.model.api.feature.IDFXFeature;
import de.galrivio.sopas.idefix.model.api.feature.IDFXFeatureParameter;

public class PdfLeafFeatureType implements IPdfLeafType {

	private IETDevice m_device;
	private IDFXFeature<? extends IDFXFeatureParameter, ?> m_feature;

	public PdfLeafFeatureType(IETDevice device, IDFXFeature<? extends IDFXFeatureParameter, ?> feature) {
		super();
		m_device = device;
		m_feature = feature;
	}

	@Override
	public String getName() {
		// The name is read through FeatureImpl, so a feature of any other class makes this cast
		// fail.
		return ((FeatureImpl<?, ?>) m_feature).getName();
	}

	public IDFXFeature<? extends IDFXFeatureParameter, ?> getFeature() {
		return m_feature;
	}

	@Override
	public IETDevice getDevice() {
		return m_device;
	}

}
