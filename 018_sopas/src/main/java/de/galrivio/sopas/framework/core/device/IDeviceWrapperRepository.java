/*
 * Looks up core IDeviceObject wrappers for one object, or for each object in a list.
 */
package de.galrivio.sopas.framework.core.device;

import de.galrivio.sopas.framework.common.IDeviceObject;

import java.util.List;

public interface IDeviceWrapperRepository {

  public IDeviceObject getCoreDeviceWrapper(Object obj);

  public List<IDeviceObject> getCoreDeviceWrappers(List<? extends Object> list);

}
