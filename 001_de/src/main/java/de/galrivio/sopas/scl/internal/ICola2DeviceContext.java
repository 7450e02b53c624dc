/*
 * Device context contract for contexts addressed by a list of RemotePath entries.
 */
package de.galrivio.sopas.scl.internal;

import de.galrivio.sopas.utils.RemotePath;

import java.util.List;

public interface ICola2DeviceContext extends IDeviceContext
{
   List<RemotePath> getRemotePath();
}
