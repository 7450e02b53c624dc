package de.galrivio.sopas.device.api;

/**
 * Base class for node listeners.
 */
public abstract class DAMethodResultRegisterListener implements IDAMethodRegisterListener {

    /**
     * {@inheritDoc}
     */
    public abstract void resultRegisterChanged(IDAMethod source, final IDANode newValue);

    /**
     * Do nothing by default - this method is redundant for supplied interface.
     * @param source and newvalue are ignored
     */
    public void argumentRegisterChanged(final IDAMethod source, final IDANode newValue) {
        // Do nothing
    }

}
