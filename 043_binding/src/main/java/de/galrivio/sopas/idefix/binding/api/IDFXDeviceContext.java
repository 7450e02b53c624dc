package de.galrivio.sopas.idefix.binding.api;

import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXDescriptorFactory;
import de.galrivio.sopas.idefix.binding.api.trigger.IDFXTriggerFactory;
import de.galrivio.sopas.idefix.binding.api.units.IDFXUnitFactory;
import de.galrivio.sopas.idefix.binding.api.updating.IDFXUpdatingManager;

/**
 * Public interface for all releasable device resources typically shared between application components.
 */
public interface IDFXDeviceContext
{
   /**
    * Obtains the device for this context.
    * @return Device instance.
    */
   IDFXDevice getDevice ();

   /**
    * Obtains a factory creating descriptors.
    * @return Descriptor factory.
    */
   IDFXDescriptorFactory getDescriptorFactory ();

   /**
    * Obtains a factory creating trigger models.
    * @return Trigger model factory.
    */
   IDFXTriggerFactory getTriggerFactory ();

   /**
    * Obtains a factory to create handles to the units known in the global unit system.
    * @return Unit factory.
    */
   IDFXUnitFactory getUnitFactory ();

   /**
    * Obtains an interface to update items periodically.
    * @return Updating manager.
    */
   IDFXUpdatingManager getUpdatingManager ();

   /**
    * Obtains an interface to access some additional properties of the device.
    * @return Device properties instance.
    */
   IDFXDeviceProperties getProperties ();

   /**
    * Obtains a virtual variable factory that can be used to create custom variables.
    * @return Virtual variable factory.
    */
   IDFXVirtualVariableFactory getVirtualVariableFactory ();

   /**
    * Registers a virtual variable.
    * @param a_variable The variable instance to register.
    */
   void registerVirtualVariable (IDFXVirtualVariable a_variable);
   
   /**
    * Unregisters a virtual variable.
    * @param a_variable The variable instance to unregister.
    */
   void unregisterVirtualVariable (IDFXVirtualVariable a_variable);
}
