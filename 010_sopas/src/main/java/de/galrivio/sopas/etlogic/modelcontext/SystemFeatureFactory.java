/*
 * Builds the feature objects for systems: each supported feature is a new FeatureImpl that pairs
 * the caller's callback with a FeatureType tag naming the feature. Only the PDF feature is also
 * given a localized name; the factory-defaults, application-defaults and save-permanent features
 * use the constructor without one. The change-password and web UI requests throw
 * UnsupportedOperationException instead of returning a feature, so a caller must avoid them for
 * systems or be ready to catch the exception.
 */
package de.galrivio.sopas.etlogic.modelcontext;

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
 * Factory for the features of systems. Change password and web UI are not supported.<p>
 *
 */
class SystemFeatureFactory implements IDFXFeatureFactory {

    /**
     * Throws on every call, whether the optional client is present or empty; no feature object is
     * ever created here.
     */
    @Override
    public IDFXFeature<IDFXChangePasswordParameter, DFXReturnCode<DFXChangePasswordReturnCode>> createChangePasswordFeature(Optional<Callback<IDFXChangePasswordParameter, DFXReturnCode<DFXChangePasswordReturnCode>>> a_client) {
        throw new UnsupportedOperationException("Change password feature for systems currently not available!");
    }

    /**
     * The only method here that passes a display name to FeatureImpl; the callback is stored
     * alongside it, tagged CREATE_PDF.
     */
    @Override
    public IDFXFeature<IDFXCreatePdfParameter, DFXReturnCode<DFXCreatePdfReturnCode>> createPdfFeature(String a_localizedName,
            Callback<IDFXCreatePdfParameter, DFXReturnCode<DFXCreatePdfReturnCode>> a_deviceCallback) {

        return new FeatureImpl<IDFXCreatePdfParameter, DFXReturnCode<DFXCreatePdfReturnCode>>(a_localizedName, a_deviceCallback,FeatureType.CREATE_PDF);
    }

    /**
     * The client callback goes to FeatureImpl unchanged, tagged SET_FACTORY_DEFAULTS, and the type
     * arguments are inferred from the return type.
     */
    @Override
    public IDFXFeature<IDFXSetFactoryDefaultsParameter, DFXReturnCode<DFXSetFactoryDefaultsReturnCode>> createSetFactoryDefaultsFeature(Callback<IDFXSetFactoryDefaultsParameter, DFXReturnCode<DFXSetFactoryDefaultsReturnCode>> a_client) {
        
        return new FeatureImpl<>(a_client,FeatureType.SET_FACTORY_DEFAULTS);
    }
    
    /**
     * Same construction as the factory-defaults feature, differing only in the
     * SET_APPLICATION_DEFAULTS tag.
     */
    @Override
    public IDFXFeature<IDFXSetApplicationDefaultsParameter, DFXReturnCode<DFXSetApplicationDefaultsReturnCode>> createSetApplicationDefaultsFeature(Callback<IDFXSetApplicationDefaultsParameter, DFXReturnCode<DFXSetApplicationDefaultsReturnCode>> a_client) {
        
        return new FeatureImpl<>(a_client,FeatureType.SET_APPLICATION_DEFAULTS);
    }
    
    /**
     * Same construction again, tagged SAVE_PERMANENT.
     */
    @Override
    public IDFXFeature<IDFXSavePermanentParameter, DFXReturnCode<DFXSavePermanentReturnCode>> createSavePermanentFeature(Callback<IDFXSavePermanentParameter, DFXReturnCode<DFXSavePermanentReturnCode>> a_client) {
        
        return new FeatureImpl<>(a_client,FeatureType.SAVE_PERMANENT);
    }

    /**
     * Throws on every call; the device callback is never used.
     */
    @Override
    public IDFXFeature<IDFXWebUiParameter, DFXWebUi> createWebUiFeature(Callback<IDFXWebUiParameter, DFXWebUi> a_deviceCallback) {
        throw new UnsupportedOperationException("Web UI for systems currently not available!");
    }
}
