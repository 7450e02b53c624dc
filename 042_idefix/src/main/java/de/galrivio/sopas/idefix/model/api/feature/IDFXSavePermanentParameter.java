package de.galrivio.sopas.idefix.model.api.feature;

/**
 * Parameter transfer object for the save permanent feature.
 */
public interface IDFXSavePermanentParameter extends IDFXFeatureParameter {

}
