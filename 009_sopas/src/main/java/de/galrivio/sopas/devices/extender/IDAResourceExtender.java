package de.galrivio.sopas.devices.extender;

import de.galrivio.sopas.device.integration.internal.IInternalResources;

/**
 * This interface contains information about the available IDA resources.
 *
 */
public interface IDAResourceExtender {

    /**
     * The extender id for IDA Resources.
     */
    String EXTENDER = "DAResourceExtender"; //$NON-NLS-1$

    /**
     * Get an instance of the internal DA resources. If there are no internal DA resources this will return
     * <code>null</code>.
     * 
     * @return an instance of the internal DA resources.
     */
    IInternalResources getIDAResources();

}
