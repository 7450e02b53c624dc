/*
 * Adapts a Project to the datalogger UI context. initialize must run before getDevice or
 * getDevices, because both read the stored project and would throw a NullPointerException on the
 * unset field. Each call builds new lists of devices and variable names.
 */
package de.galrivio.sopas.framework.frontend.logging;

import de.galrivio.sopas.datalogger.frontend.IDataloggerUIContext;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.framework.common.util.UID;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.framework.device.view.IETDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DataloggerSopasETContext implements IDataloggerUIContext
{
   /**
    * Null until initialize is called. A later call replaces the project.
    */
   private Project m_project;

   public void initialize(final Project project)
   {
      m_project = project;
   }

   @Override
   public ICoreDevice getDevice(final long deviceUID)
   {
      // The raw long is wrapped by UID.valueOf, and the project's result is cast. A device of
      // another type throws ClassCastException.
      return (ICoreDevice) m_project.getDeviceByUID(UID.valueOf(deviceUID));
   }

   @Override
   public Collection<ICoreDevice> getDevices()
   {
      final List<ICoreDevice> l_devices = new ArrayList<ICoreDevice>();
      // Adds the core device of each available device. A project with no devices gives an empty
      // list.
      for (final IETDevice l_device : m_project.getAvailableDevices())
      {
         l_devices.add(l_device.getCoreDevice());
      }
      return l_devices;
   }

   @Override
   public IDeviceResources getResources(final IDADevice device)
   {
      return null;
   }

   @Override
   public List<String> getVariableNames(final ICoreDevice device)
   {
      // Reads names from the given device rather than the project, so this works without
      // initialize.
      final List<String> l_variableNames = new ArrayList<String>();
      for (final ICoreVariable l_variable : device.getVariables())
      {
         l_variableNames.add(l_variable.getName());
      }
      return l_variableNames;
   }

}
