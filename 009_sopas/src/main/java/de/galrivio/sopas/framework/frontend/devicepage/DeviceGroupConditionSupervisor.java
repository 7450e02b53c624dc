/*
 * Attaches one condition listener per device group that names a condition, looking the condition
 * up on the device by that name, and reports any change of it to the owner's change listener. The
 * listener made in registerGroup is kept in a map keyed by group, so unregisterGroup can detach
 * that same instance later.
 */
package de.galrivio.sopas.framework.frontend.devicepage;

import de.galrivio.sopas.framework.common.ICondition;
import de.galrivio.sopas.framework.common.IConditionListener;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.uiutils.SwingUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Registers device groups to listen to their "Condition". Notifies the
 * specified listener when such a condition has changed.
 * 
 * 
 */
final class DeviceGroupConditionSupervisor {

  private static final Logger LOG = Logger.getLogger(DeviceGroupConditionSupervisor.class.getName());
  private final IDeviceObject m_device;
  private final IChangeListener m_listener;
  /**
   * Holds only groups that had a condition name when registered.
   */
  private final Map<DeviceGroup, IConditionListener> m_deviceGroups;

  DeviceGroupConditionSupervisor(IDeviceObject device, IChangeListener listener) {
    m_device = device;
    m_listener = listener;
    m_deviceGroups = new HashMap<DeviceGroup, IConditionListener>();
  }

  void registerGroup(DeviceGroup group) {
    // Groups without a condition name get no listener, here or in unregisterGroup.
    if (group.getConditionName() != null) {
      LOG.log(Level.FINE, "Register group: " + group);

      final ICondition l_condition = m_device.getCondition(group.getConditionName());
      IConditionListener l_condListener = new IConditionListener() {
        @Override
        public void conditionChanged(String conditionName, boolean newState) {
          // The owner is notified through SwingUtil.invokeThreadSafe rather than directly on the
          // thread that reports the change.
          SwingUtil.invokeThreadSafe(new Runnable() {
            @Override
            public void run() {
              m_listener.onChange();
            }
          });
        }
      };
      l_condition.addConditionListener(l_condListener);
      m_deviceGroups.put(group, l_condListener);
    }
  }

  void unregisterGroup(DeviceGroup group) {
    if (group.getConditionName() != null) {
      LOG.log(Level.FINE, "Unregister group: " + group);

      // Removing the entry lets a later registerGroup for this group start fresh.
      IConditionListener l_conditionListener = m_deviceGroups.remove(group);
      ICondition l_condition = m_device.getCondition(group.getConditionName());
      l_condition.removeConditionListener(l_conditionListener);
    }
  }
}
