package de.galrivio.sopas.idefix.model.api.feature;

import javafx.beans.property.BooleanProperty;

/**
 * App feature (usually triggered within a controller).
 * Created by the {@link IDFXFeatureFactory} factory methods.
 */
public interface IDFXFeature<T extends IDFXFeatureParameter, R> {
	/**
	 * A JavaFX property, so callers can bind to or observe changes in the enabled state.
	 */
	BooleanProperty enabledProperty();
	R call(T param);
}
