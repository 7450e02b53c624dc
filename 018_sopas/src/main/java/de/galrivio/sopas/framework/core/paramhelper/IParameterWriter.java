package de.galrivio.sopas.framework.core.paramhelper;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.IUndoInfo;

/**
 * Interface that indicates that a certain class is able to write data for a certain device parameter to the device data card and handle the UndoInfos.
 * This interface is implemented by the components that use the services of IParameterHelper, let these components
 * plug in some custom implementation that handles the writing of the <code>IParameterHelper</code> to the device.
 * 
 * @see IParameterHelper
 * 
 * 
 */
public interface IParameterWriter {
  
  /**
   * Takes a class implementing IDeviceParameter and writes it to the data card of the device.
   * 
   * @param p_device  The device that contains this parameter.
   * @param p_parameter Interface representing the parameter.
   * @param p_location  The location suffix, <code>null</code> if not localized.
   * @param p_value Interface representing the new value.
   * @param p_undoInfo Information for undoing this operation. <code>null</code> if no undo management is wanted.
   * @return <True> only if the write has been successful.
   */
  boolean writeParameter(IDeviceObject p_device, IDeviceParameter p_parameter, String p_location, Object p_value, IUndoInfo p_undoInfo);
  
}
