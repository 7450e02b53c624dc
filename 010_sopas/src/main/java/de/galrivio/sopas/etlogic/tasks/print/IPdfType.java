/*
 * One entry of the PDF type selection: a display name and a feature, which may be null.
 */
package de.galrivio.sopas.etlogic.tasks.print;

import de.galrivio.sopas.idefix.model.api.feature.IDFXFeature;
import de.galrivio.sopas.idefix.model.api.feature.IDFXFeatureParameter;

public interface IPdfType {

	String getName();

	IDFXFeature<? extends IDFXFeatureParameter, ?> getFeature();

}
