/*
 * Keeps one device's entry in a tree view in step with that device. initialize stores the tree and
 * device, registers one inner listener for both property changes and device events, and hands a
 * deviceAdded call to SwingUtil.invokeThreadSafe. terminate unregisters that listener, hands over
 * deviceRemoved, clears the device and calls removeTree. Mapping and online changes reach the tree
 * through invokeThreadSafe, while label changes are forwarded straight away. terminate needs a
 * prior initialize, since it dereferences the stored device and tree.
 */
package de.galrivio.sopas.framework.frontend.treeview.impl.automation;

import de.galrivio.sopas.framework.common.DeviceListenerAdapter;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.treeview.impl.ITreeUpdate;
import de.galrivio.sopas.uiutils.SwingUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class TreeProjectListenerAdapter
{
   /** The device listener */
   private final MyDeviceListenerAdapter m_deviceListener = new MyDeviceListenerAdapter();

   /** The tree */
   private ITreeUpdate m_tree;

   /** The device */
   private IDeviceObject m_device;


   /**
    * Initialize the tree project adapter
    */
   public void initialize(ITreeUpdate tree, IDeviceObject device)
   {
      // Save context objects
      m_tree = tree;
      m_device = device;

      // Add listeners
      m_device.addPropertyChangeListener(m_deviceListener);
      // One listener object serves both registrations, so terminate must remove it from both lists
      // to fully detach.
      m_device.addDeviceListener(m_deviceListener);

      // Add the device to the tree
      SwingUtil.invokeThreadSafe(new Runnable()
      {
         public void run()
         {
            m_tree.deviceAdded(m_device);
         }
      });

   }


   /**
    * Terminate the tree project adapter
    */
   public void terminate()
   {
      // Remove listeners
      m_device.removePropertyChangeListener(m_deviceListener);
      m_device.removeDeviceListener(m_deviceListener);

      // Remove the device from the tree
      final IDeviceObject l_device = m_device;
      // The Runnable reads the local copy taken just above, so resetting m_device below does not
      // change which device is removed, even if the Runnable runs later.
      SwingUtil.invokeThreadSafe(new Runnable()
      {
         public void run()
         {
            m_tree.deviceRemoved(l_device);
         }
      });

      // Reset the context objects
      m_device = null;
      m_tree.removeTree();
   }

   /**
    * The listener which is attached to the device
    */
   private class MyDeviceListenerAdapter extends DeviceListenerAdapter implements PropertyChangeListener
   {
      /**
       * {@inheritDoc}
       */
      @Override
      public void propertyChange(PropertyChangeEvent evt)
      {
         // The event source must be an IDeviceObject; any other source fails here with a
         // ClassCastException.
         final IDeviceObject l_sourceDevice = (IDeviceObject) evt.getSource();

         // Only the mapping and online properties are acted on; any other property name is
         // ignored.
         if ("device.mapping".equals(evt.getPropertyName()))
         {
            SwingUtil.invokeThreadSafe(new Runnable()
            {
               public void run()
               {
                  m_tree.deviceMappingChanged(l_sourceDevice);
               }
            });
         }
         else if ("device.online".equals(evt.getPropertyName()))
         {
            // The new value must be a Boolean; it is captured here so the Runnable sees this
            // event's value.
            final Boolean l_isOnline = (Boolean) (evt.getNewValue());
            SwingUtil.invokeThreadSafe(new Runnable()
            {
               public void run()
               {
                  m_tree.deviceOnlineChanged(l_sourceDevice, l_isOnline);
               }
            });
         }
      }

      public void labelChanged(Object src, String newLabel, final String instanceName)
      {
         IDeviceObject l_sourceDevice = (IDeviceObject) src;
         m_tree.updateDeviceLabel(l_sourceDevice, instanceName);
      }


   }

}
