/*
 * Declares the contract for building a device's core items: variables, files, events, methods and
 * conditions are each created from a name, and the factory also supplies the device description,
 * variable writer and method caller alongside them.
 */
package de.galrivio.sopas.framework.device.model;

import de.galrivio.sopas.framework.device.model.api.ICoreCondition;
import de.galrivio.sopas.framework.device.model.api.ICoreEvent;
import de.galrivio.sopas.framework.device.model.api.ICoreFile;
import de.galrivio.sopas.framework.device.model.api.ICoreMethod;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.scl.IDeviceDescription;

interface ICoreItemFactory
{
  IDeviceDescription getDescription();

  IVariableWriter getVariableWriter();

  IMethodCaller getMethodCaller();

  ICoreVariable createVariable(String name);

  ICoreFile createFile(String name);

  ICoreEvent createEvent(String name);

  ICoreMethod createMethod(String name);

  ICoreCondition createCondition(String name);
}
