/*
 * Builds the feature objects that a device model offers, each pairing a callback with a feature
 * type. Most methods wrap the given callback as it is. Change password alone falls back to a
 * ChangePasswordCallback for the device when no callback is supplied, and stores the chosen
 * callback in a field. Create PDF also carries a localized name, and web UI is built as a
 * WebUiFeature instead of a FeatureImpl.
 */
package de.galrivio.sopas.etlogic.modelcontext;

import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.idefix.model.api.DFXReturnCode;
import de.galrivio.sopas.idefix.model.api.feature.DFXChangePasswordReturnCode;
import de.galrivio.sopas.idefix.model.api.feature.DFXCreatePdfReturnCode;
import de.galrivio.sopas.idefix.model.api.feature.DFXSavePermanentReturnCode;
import de.galrivio.sopas.idefix.model.api.feature.DFXSetApplicationDefaultsReturnCode;
import de.galrivio.sopas.idefix.model.api.feature.DFXSetFactoryDefaultsReturnCode;
import de.galrivio.sopas.idefix.model.api.feature.DFXWebUi;
import de.galrivio.sopas.idefix.model.api.feature.IDFXChangePasswordParameter;
import de.galrivio.sopas.idefix.model.api.feature.IDFXCreatePdfParameter;
import de.galrivio.sopas.idefix.model.api.feature.IDFXFeature;
import de.galrivio.sopas.idefix.model.api.feature.IDFXFeatureFactory;
import de.galrivio.sopas.idefix.model.api.feature.IDFXSavePermanentParameter;
import de.galrivio.sopas.idefix.model.api.feature.IDFXSetApplicationDefaultsParameter;
import de.galrivio.sopas.idefix.model.api.feature.IDFXSetFactoryDefaultsParameter;
import de.galrivio.sopas.idefix.model.api.feature.IDFXWebUiParameter;

import java.util.Optional;

import javafx.util.Callback;

/**
 * Implementation of the IDFXFeatureFactory
 *
 */
class DeviceFeatureFactory implements IDFXFeatureFactory {

    private final IETDevice m_device;
    /**
     * Each createChangePasswordFeature call overwrites this, so it holds the callback of the most
     * recently created change-password feature.
     */
    private Callback<IDFXChangePasswordParameter, DFXReturnCode<DFXChangePasswordReturnCode>> m_changePasswordCallback;

    DeviceFeatureFactory(IETDevice device) {
        this.m_device = device;
    }

    public IDFXFeature<IDFXChangePasswordParameter, DFXReturnCode<DFXChangePasswordReturnCode>> createChangePasswordFeature(Optional<Callback<IDFXChangePasswordParameter, DFXReturnCode<DFXChangePasswordReturnCode>>> callback) {
        // orElse evaluates its argument first, so a ChangePasswordCallback is built even when a
        // callback is present; it is used only when the Optional is empty.
        this.m_changePasswordCallback = callback.orElse(new ChangePasswordCallback(m_device));
        return new FeatureImpl<>(this.m_changePasswordCallback, FeatureType.CHANGE_PASSWORD);
    }

    public IDFXFeature<IDFXCreatePdfParameter, DFXReturnCode<DFXCreatePdfReturnCode>> createPdfFeature(String localizedName,
                                                                                                       Callback<IDFXCreatePdfParameter, DFXReturnCode<DFXCreatePdfReturnCode>> callback) {
        // Only this feature gets a display name; the others are created without one.
        return new FeatureImpl<>(localizedName, callback, FeatureType.CREATE_PDF);
    }

    public IDFXFeature<IDFXSetFactoryDefaultsParameter, DFXReturnCode<DFXSetFactoryDefaultsReturnCode>> createSetFactoryDefaultsFeature(Callback<IDFXSetFactoryDefaultsParameter, DFXReturnCode<DFXSetFactoryDefaultsReturnCode>> callback) {
        // Unlike change password, no default callback is supplied here; the given callback is
        // wrapped as it is.
        return new FeatureImpl<>(callback, FeatureType.SET_FACTORY_DEFAULTS);
    }

    public IDFXFeature<IDFXSetApplicationDefaultsParameter, DFXReturnCode<DFXSetApplicationDefaultsReturnCode>> createSetApplicationDefaultsFeature(Callback<IDFXSetApplicationDefaultsParameter, DFXReturnCode<DFXSetApplicationDefaultsReturnCode>> callback) {
        return new FeatureImpl<>(callback, FeatureType.SET_APPLICATION_DEFAULTS);
    }

    public IDFXFeature<IDFXSavePermanentParameter, DFXReturnCode<DFXSavePermanentReturnCode>> createSavePermanentFeature(Callback<IDFXSavePermanentParameter, DFXReturnCode<DFXSavePermanentReturnCode>> callback) {
        return new FeatureImpl<>(callback, FeatureType.SAVE_PERMANENT);
    }

    public IDFXFeature<IDFXWebUiParameter, DFXWebUi> createWebUiFeature(Callback<IDFXWebUiParameter, DFXWebUi> callback) {
        // The only feature not built as a FeatureImpl and carrying no feature type here.
        return new WebUiFeature(callback);
    }
}
