package de.galrivio.sopas.device.api;

/**
 * Base class for node listeners.
 */
public abstract class DAMethodArgumentRegisterListener implements IDAMethodRegisterListener {

    /**
     * {@inheritDoc}
     */
    public abstract void argumentRegisterChanged(final IDAMethod source, final IDANode newValue);

    /**
     * Do nothing by default - this method is redundant for supplied interface.
     * @param source and newValue are ignored.
     */
    public void resultRegisterChanged(final IDAMethod source, final IDANode newValue) {
        // Do nothing but provides functional base implementation for 'IDAMethodRegisterListener'
    }
}
