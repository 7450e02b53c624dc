package de.galrivio.sopas.idefix.model.api.air;

import de.galrivio.sopas.idefix.model.api.DFXModel;

import java.util.logging.Logger;

/**
 * This class adds support for the AIR API.
 */
public abstract class DFXAirModel extends DFXModel
{
    private static final Logger LOG = Logger.getLogger(DFXAirModel.class.getName());
    private IDFXAirModelContext m_modelContext;

    /**
     * Set the context for this model.
     * Note that the context can only be set once.
     *
     * @param modelContext the new model context
     */
    public final void setModelContext(IDFXAirModelContext modelContext)
    {
        LOG.finest("Set the model context.");
        // The check runs before the assignment, so a second call throws even with the same
        // context. A null argument leaves the field null, so a later call is still accepted.
        if (m_modelContext != null)
        {
            throw new IllegalStateException("Model context is already set! It cannot be changed.");
        }
        m_modelContext = modelContext;
    }

    /**
     * Intended to be used by subclasses to provide features to the UI.
     *
     * @return the model context
     */
    public IDFXAirModelContext getContext()
    {
        // Returns null until setModelContext has been called.
        return m_modelContext;
    }
}
