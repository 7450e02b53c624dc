package de.galrivio.sopas.idefix.model.api.feature;

/**
 * Parameter transfer object for the show webUi feature.
 */
public interface IDFXWebUiParameter extends IDFXFeatureParameter {

}
