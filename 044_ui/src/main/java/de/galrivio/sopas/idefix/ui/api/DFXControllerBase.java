/*
 * Keeps the single model a controller works on and hands it back cast to whatever model type the
 * caller expects.
 */
package de.galrivio.sopas.idefix.ui.api;

import de.galrivio.sopas.idefix.model.api.DFXModel;

public abstract class DFXControllerBase {

    private DFXModel m_model = null;

    @SuppressWarnings("rawtypes")
    public final void setModel(DFXModel model) {
        // Once a model is set, only that same instance may be passed again.
        if (m_model != null) {
            if (m_model != model) {
                throw new IllegalStateException("Model is already set. Cannot replace model with a different instance.");
            }
        }
        m_model = model;
    }

    @SuppressWarnings("unchecked")
    protected final <T extends DFXModel> T getModel() {
        return (T) m_model;
    }
}
