package de.galrivio.sopas.idefix.model.api.feature;

/**
 * Parameter transfer object for the set Factory defaults feature.
 */
public interface IDFXSetFactoryDefaultsParameter extends IDFXFeatureParameter {

}
