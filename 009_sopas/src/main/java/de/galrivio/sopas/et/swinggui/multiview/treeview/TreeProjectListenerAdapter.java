/*
 * Keeps an ITreeUpdate in step with the core's current project. initialize registers a core
 * listener and shows the current project. When the core reports a project change, the old
 * project's listeners are detached and its tree removed before the new project is shown. Project
 * events (device added or removed, label change) and device property events are forwarded to the
 * tree, mostly through SwingUtil.invokeThreadSafe. The listener objects are reused across
 * projects, so the same instance that was added is the one removed, and terminate undoes the
 * registrations and clears the tree.
 */
package de.galrivio.sopas.et.swinggui.multiview.treeview;

import de.galrivio.sopas.et.swinggui.multiview.core.ICoreListener;
import de.galrivio.sopas.et.swinggui.multiview.core.IETCore;
import de.galrivio.sopas.et.swinggui.multiview.core.IProject;
import de.galrivio.sopas.et.swinggui.multiview.core.IProjectListener;
import de.galrivio.sopas.framework.common.DeviceListenerAdapter;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.treeview.impl.ITreeUpdate;
import de.galrivio.sopas.uiutils.SwingUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;

/**
 * Adapter between the tree and the project listeners of the core.
 */
public class TreeProjectListenerAdapter {
   /**
    * Registered on the core by initialize and removed by terminate; it swaps the watched project.
    */
   private final CoreListenerAdapter      m_coreListener;
   /**
    * One instance serves both as project listener and as "project.label" property listener, so
    * each removal passes the same object that was added.
    */
   private final ProjectListenerAdapter   m_projectListener = new ProjectListenerAdapter();
   /**
    * A single instance is added to every device of the project, so events from all devices arrive
    * here and are told apart by their source.
    */
   private final MyDeviceListenerAdapter  m_deviceListener;
   /**
    * Set by initialize; all three stay null until then.
    */
   private IETCore                        m_core;
   private IProject                       m_project;
   private ITreeUpdate                    m_tree;

   private class CoreListenerAdapter implements ICoreListener {
      @Override
      public void terminatingProject() {
      }

      @Override
      public void projectChanged() {
         // The previous project is detached before m_project is replaced, so its events no longer
         // reach the tree; the tree removal is queued via invokeThreadSafe.
         if (m_project != null) {
            m_project.removeProjectListener(m_projectListener);
            m_project.removePropertyChangeListener("project.label", m_projectListener);
            SwingUtil.invokeThreadSafe(new Runnable() {
               @Override
               public void run() {
                  m_tree.removeTree();
               }
            });
         }
         // The new project may be null, in which case the tree stays removed.
         m_project = m_core.getProject();
         if (m_project != null) {
            showProject();
         }
      }
   }

   private class ProjectListenerAdapter implements IProjectListener, PropertyChangeListener {
      @Override
      public void modifiedStateChanged(final boolean modified) {
      }

      @Override
      public void deviceAdded(final IDeviceObject device) {
         // The device gets its listeners before the tree is told about it, so property events
         // raised after the addition are forwarded too.
         device.addPropertyChangeListener(m_deviceListener);
         device.addDeviceListener(m_deviceListener);
         SwingUtil.invokeThreadSafe(new Runnable() {
            @Override
            public void run() {
               m_tree.deviceAdded(device);
            }
         });
      }

      @Override
      public void deviceRemoved(final IDeviceObject device) {
         device.removePropertyChangeListener(m_deviceListener);
         device.removeDeviceListener(m_deviceListener);
         SwingUtil.invokeThreadSafe(new Runnable() {
            @Override
            public void run() {
               m_tree.deviceRemoved(device);
            }
         });
      }

      /**
       * Calls the tree on the caller's thread, without invokeThreadSafe.
       */
      public void devicePositionChanged(final IDeviceObject device, final int oldPosition, final int newPosition) {
         m_tree.devicePositionChanged(device, oldPosition, newPosition);
      }

      @Override
      public void propertyChange(PropertyChangeEvent evt) {
         // Other property names are ignored; the label is read here so the queued runnable shows
         // the value of this event.
         if ("project.label".equals(evt.getPropertyName())) {
            final String l_newLabel = (String) evt.getNewValue();
            SwingUtil.invokeThreadSafe(new Runnable() {
               @Override
               public void run() {
                  m_tree.setProjectLabel(l_newLabel);
               }
            });
         }
      }
   }

   /**
    * Handles property events and label changes from the project's devices, forwarding them to the
    * tree.
    */
   private class MyDeviceListenerAdapter extends DeviceListenerAdapter implements PropertyChangeListener {
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
         // The source is cast to IDeviceObject, because this listener is only registered on
         // devices of the project.
         final IDeviceObject l_sourceDevice = (IDeviceObject)evt.getSource();
         // Only "device.mapping" and "device.online" are handled; other property names do nothing.
         if ("device.mapping".equals(evt.getPropertyName())) {
            SwingUtil.invokeThreadSafe(new Runnable() {
               @Override
               public void run() {
                  m_tree.deviceMappingChanged(l_sourceDevice);
               }
            });
         } else if ("device.online".equals(evt.getPropertyName())) {
            final Boolean l_isOnline = (Boolean)evt.getNewValue();
            SwingUtil.invokeThreadSafe(new Runnable() {
               @Override
               public void run() {
                  m_tree.deviceOnlineChanged(l_sourceDevice, l_isOnline);
               }
            });
         }
      }
      
      /**
       * Runs on the caller's thread and passes the instance name to the tree.
       */
      public void labelChanged(Object src, String newLabel, String instanceName) {
         final IDeviceObject l_sourceDevice = (IDeviceObject)src;
         m_tree.updateDeviceLabel(l_sourceDevice, instanceName);
      }
   }

   /**
    * The inner listener classes need the enclosing instance, so they are created here rather than
    * being static.
    */
   public TreeProjectListenerAdapter() {
      m_coreListener = new CoreListenerAdapter();
      m_deviceListener = new MyDeviceListenerAdapter();
   }

   /**
    * core and tree must be non-null. The core listener is added before the project is read; with
    * no project the tree is cleared.
    */
   public void initialize(IETCore core, ITreeUpdate tree) {
      m_core = core;
      m_tree = tree;
      m_core.addCoreListener(m_coreListener);
      m_project = m_core.getProject();
      if (m_project != null) {
         showProject();
      } else {
         m_tree.removeTree();
      }
   }

   /**
    * Listens to m_project, which must not be null, and to its devices, and shows it in the tree.
    */
   private void showProject() {
      // Listeners are attached before the tree is rebuilt, so changes made after this point are
      // not lost.
      m_project.addProjectListener(m_projectListener);
      m_project.addPropertyChangeListener("project.label", m_projectListener);
      addDeviceListeners(m_project.getDevices());
      rebuildTree(m_project.getDevices());
      m_tree.setProjectLabel(m_project.getLabel());
   }

   /**
    * An empty device list gives a zero-length array, so the tree is rebuilt with no devices.
    */
   private void rebuildTree(List<IDeviceObject> devicesList) {
      IDeviceObject[] l_devices = devicesList.toArray(new IDeviceObject[0]);
      m_tree.rebuildTree(l_devices);
  }

   private void addDeviceListeners(List<IDeviceObject> devicesList) {
      for (IDeviceObject l_device : devicesList) {
         l_device.addPropertyChangeListener(m_deviceListener);
         l_device.addDeviceListener(m_deviceListener);
      }
   }

   /**
    * Reverses initialize: the core listener goes first, so no project change can arrive while the
    * project listeners are being removed.
    */
   public void terminate() {
      m_core.removeCoreListener(m_coreListener);
      if (m_project != null) {
         m_project.removeProjectListener(m_projectListener);
         m_project.removePropertyChangeListener("project.label", m_projectListener);
         // Walks the devices the project holds now and removes the property listener from each.
         Iterator<IDeviceObject> l_iterator = m_project.getDevices().iterator();
         while (l_iterator.hasNext()) {
            IDeviceObject l_device = l_iterator.next();
            l_device.removePropertyChangeListener(m_deviceListener);
         }
      }
      // Unlike projectChanged, the tree is cleared directly on the calling thread.
      m_tree.removeTree();
   }
}
