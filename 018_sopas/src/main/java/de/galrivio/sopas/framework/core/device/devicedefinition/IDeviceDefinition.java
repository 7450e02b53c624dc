/*
 * Read-side view of one device instance: its names and authenticator, boolean state queries and
 * lookups of parameters, methods, events, conditions and blocks by fully qualified name. The state
 * queries share their names with the events fired by DeviceListenerSupport.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition;

import de.galrivio.sopas.framework.common.ICIDBlock;
import de.galrivio.sopas.framework.common.ICondition;
import de.galrivio.sopas.framework.common.IDeviceAuthenticator;
import de.galrivio.sopas.framework.common.IDeviceEvent;
import de.galrivio.sopas.framework.common.IDeviceListener;
import de.galrivio.sopas.framework.common.IDeviceMethod;
import de.galrivio.sopas.framework.common.IDeviceParameter;

public interface IDeviceDefinition
{
   String getInstanceName();
   
   String getDeviceName();
   
   IDeviceAuthenticator getAuthenticator();

   boolean isModified();
   
   boolean isInSync(); 	/* changes during uplaod/download of values */

   boolean isConsistent();
   
   boolean allLocalConditionsValid();
   
   boolean hasConditionsEnabled();
   
   /**
    * Every lookup in this group takes a fully qualified name.
    */
   IDeviceParameter getParameter(String fqn);
   
   IDeviceMethod getMethod(String fqn);
   
   IDeviceEvent getEvent(String fqn);
   
   ICondition getCondition(String fqn);
   
   ICIDBlock getBlock(String fqn);


   void addDeviceListener(IDeviceListener listener);
   
   void removeDeviceListener(IDeviceListener listener);
}
