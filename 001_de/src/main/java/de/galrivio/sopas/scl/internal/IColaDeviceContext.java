/*
 * Device context contract for contexts that report a HubAddress for their device.
 */
package de.galrivio.sopas.scl.internal;

import de.galrivio.sopas.utils.HubAddress;

public interface IColaDeviceContext extends IDeviceContext
{
   @Override
   HubAddress getHubAddress();
}
