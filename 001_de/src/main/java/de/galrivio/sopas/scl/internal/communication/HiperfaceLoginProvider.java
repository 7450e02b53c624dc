/*
 * Login provider that keeps all StandardLoginProvider behaviour for its device and only overrides
 * hasCheckPassword to report false.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.scl.internal.deviceapi.AbstractDeviceImpl;

public class HiperfaceLoginProvider
    extends StandardLoginProvider
{

    public HiperfaceLoginProvider(AbstractDeviceImpl device)
    {
       super(device);
    }
    
    @Override
    public boolean hasCheckPassword()
    {
        return false;
    }


}
