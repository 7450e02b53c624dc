package de.galrivio.sopas.framework.core.device.devicedefinition.automation;

import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.ParameterListenerAdapter;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.core.device.devicedefinition.DeviceDefinition;
import de.galrivio.sopas.utils.Assert;

/**
 * Keeps the device label equal to the "LocationName" parameter for as long as that parameter
 * exists and is available.
 */
public class LocationNameAdapter extends ParameterListenerAdapter {
   private DeviceDefinition m_dd;
   private IDeviceParameter m_parameter;
   private boolean m_active;


   public void initialize(DeviceDefinition dd)
   {
      // Only one initialize per terminate. refresh relies on terminate having cleared both fields
      // first.
      Assert.evalAssertion(m_dd == null && m_parameter == null,
                           "LocationNameAdapter was already initialized!");

      m_dd = dd;
      m_parameter = dd.getParameter("LocationName");

      // Without the parameter no listener is added. While it is unavailable, the listener only
      // waits for it to return and the adapter stays inactive.
      if (m_parameter != null)
         m_parameter.addParameterListener(this);
      if (m_parameter != null && m_parameter.isAvailable()) {
         try {
            String l_locationName = (String) m_parameter.getValue();
            dd.setLabelInternal(l_locationName, false);
         }
         catch (TypeCheckException e) {}
         m_active = true;
      }
   }
   

   public void refresh()
   {
      // The device has to be kept here because terminate nulls m_dd.
      DeviceDefinition l_dd = m_dd;
      terminate();
      initialize(l_dd);
   }


   public void terminate()
   {
      if (m_dd != null) 
         m_dd = null;

      if (m_parameter != null) {
         m_parameter.removeParameterListener(this);
         m_parameter = null;
         m_active = false;
      }
   }


   @Override
   public void availableStateChanged(Object src,
                                     boolean isAvailable)
   {
      // Rebuilding on every availability change makes the adapter active or inactive to match.
      refresh();
   }


   @Override
   public void valueChanged(Object src,
                            Object newValue)
   {
      // Values that are not strings, or that come while the adapter is inactive, leave the label
      // unchanged.
      if (m_active && newValue instanceof String)
         m_dd.setLabelInternal((String) newValue, false);
   }


   public boolean isActive()
   {
      return m_active;
   }
}
