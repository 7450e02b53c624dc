package de.galrivio.sopas.idefix.model.api.feature;

/**
 * Parameter transfer object for the set application defaults feature.
 */
public interface IDFXSetApplicationDefaultsParameter extends IDFXFeatureParameter {

}
