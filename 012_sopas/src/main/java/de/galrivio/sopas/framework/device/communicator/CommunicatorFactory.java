/*
 * Creates and releases DeviceCommunicator instances for core devices. Both operations delegate to
 * the communicator's initialize or terminate with the repository looked up from the application
 * context and the injected description provider.
 */
package de.galrivio.sopas.framework.device.communicator;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.api.IDeviceCommunicator;
import de.galrivio.sopas.scl.DescriptionProvider;

public final class CommunicatorFactory implements ICommunicatorFactory
{
    private final DescriptionProvider m_descriptionProvider;

    private final CommunicatorRepository m_communicatorRepository;

    public CommunicatorFactory(DescriptionProvider aDescriptionProvider)
    {
        m_descriptionProvider = aDescriptionProvider;
        m_communicatorRepository = (CommunicatorRepository) AppContext.getBean("CommunicatorRepository");
    }

    @Override
    public IDeviceCommunicator createCommunicator(ICoreDevice aCoreDevice)
    {
        // Locking the repository instance means create and release through any factory that holds
        // the same repository never interleave.
        synchronized (m_communicatorRepository)
        {
            DeviceCommunicator l_deviceCommunicator = new DeviceCommunicator(aCoreDevice);
            l_deviceCommunicator.initialize(m_communicatorRepository, m_descriptionProvider);
            return l_deviceCommunicator;
        }
    }

    @Override
    public void releaseCommunicator(IDeviceCommunicator aDeviceCommunicator)
    {
        synchronized (m_communicatorRepository)
        {
            // Only DeviceCommunicator instances are accepted; any other implementation causes a
            // ClassCastException.
            DeviceCommunicator l_dc = (DeviceCommunicator) aDeviceCommunicator;
            l_dc.terminate(m_communicatorRepository, m_descriptionProvider);
        }
    }
}
