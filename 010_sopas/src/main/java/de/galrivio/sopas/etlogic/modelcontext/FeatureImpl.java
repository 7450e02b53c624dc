package de.galrivio.sopas.etlogic.modelcontext;

import de.galrivio.sopas.idefix.model.api.feature.IDFXFeature;
import de.galrivio.sopas.idefix.model.api.feature.IDFXFeatureParameter;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.util.Callback;

/**
 * Implementation of IDFXFeature interface.
 * You can subclass this class to add some stuff on derived features.
 * @param <P> must implement {@link IDFXFeatureParameter}
 * @param <R> the types to be returned by this feature
 * 
 */
public class FeatureImpl<P extends IDFXFeatureParameter, R> implements IDFXFeature<P, R> {

    private final Callback<P, R> m_callback;
    private FeatureType m_featureType;
    /**
     * Every feature starts enabled.
     */
    private final BooleanProperty m_enabledProperty = new SimpleBooleanProperty(true);
    private String m_name;

    /**
     * A feature made with this constructor has a null name.
     */
    FeatureImpl(Callback<P, R> callback, FeatureType featureType) {
    	this(null, callback, featureType);
    }

    /**
     * The callback is not checked for null. A null one fails only when call() is invoked.
     */
    FeatureImpl(String name, Callback<P, R> callback, FeatureType featureType) {
		m_name = name;
		m_callback = callback;
    	m_featureType = featureType;
	}

	@Override
    public BooleanProperty enabledProperty() {
        return m_enabledProperty;
    }

    @Override
    public R call(P param) {
        // Passes the parameter straight to the callback and returns its result unchanged.
        return m_callback.call(param);
    }
    
    public FeatureType getFeatureType() {
    	return m_featureType;
    }
    
    public String getName() {
    	return m_name;
    }

}
