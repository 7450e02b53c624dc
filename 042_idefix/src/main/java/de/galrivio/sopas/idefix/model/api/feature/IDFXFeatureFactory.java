/*
 * Declares how each app feature is obtained. Every create method takes a callback typed exactly
 * like the feature it returns, with the feature's parameter object in and the feature's result
 * out. The caller then invokes call(param) on the returned IDFXFeature and can watch
 * enabledProperty. Most results are DFXReturnCode wrappers around a feature-specific enum, while
 * the web UI feature yields a DFXWebUi.
 */
package de.galrivio.sopas.idefix.model.api.feature;

import de.galrivio.sopas.idefix.model.api.DFXReturnCode;

import java.util.Optional;

import javafx.util.Callback;

/**
 * Factory for app features (usually called within a controller).
 */
public interface IDFXFeatureFactory {
	IDFXFeature<IDFXSavePermanentParameter, DFXReturnCode<DFXSavePermanentReturnCode>> createSavePermanentFeature(Callback<IDFXSavePermanentParameter, DFXReturnCode<DFXSavePermanentReturnCode>> next);
	IDFXFeature<IDFXSetFactoryDefaultsParameter, DFXReturnCode<DFXSetFactoryDefaultsReturnCode>> createSetFactoryDefaultsFeature(Callback<IDFXSetFactoryDefaultsParameter, DFXReturnCode<DFXSetFactoryDefaultsReturnCode>> next);
	IDFXFeature<IDFXSetApplicationDefaultsParameter, DFXReturnCode<DFXSetApplicationDefaultsReturnCode>> createSetApplicationDefaultsFeature(Callback<IDFXSetApplicationDefaultsParameter, DFXReturnCode<DFXSetApplicationDefaultsReturnCode>> next);
	/**
	 * Unlike the other methods, the callback here is wrapped in Optional, so callers may pass an
	 * empty Optional instead of supplying one.
	 */
	IDFXFeature<IDFXChangePasswordParameter, DFXReturnCode<DFXChangePasswordReturnCode>> createChangePasswordFeature(Optional<Callback<IDFXChangePasswordParameter, DFXReturnCode<DFXChangePasswordReturnCode>>> next);
	IDFXFeature<IDFXCreatePdfParameter, DFXReturnCode<DFXCreatePdfReturnCode>> createPdfFeature(String header, Callback<IDFXCreatePdfParameter, DFXReturnCode<DFXCreatePdfReturnCode>> next);
	/**
	 * Returns the DFXWebUi resource provider itself rather than a DFXReturnCode wrapper.
	 */
	IDFXFeature<IDFXWebUiParameter, DFXWebUi> createWebUiFeature(Callback<IDFXWebUiParameter, DFXWebUi> next);
	
}
