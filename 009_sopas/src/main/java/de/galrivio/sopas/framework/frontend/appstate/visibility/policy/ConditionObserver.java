package de.galrivio.sopas.framework.frontend.appstate.visibility.policy;

import de.galrivio.sopas.framework.common.ICondition;
import de.galrivio.sopas.framework.common.IConditionListener;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.utils.Assert;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class for observing a condition for a device.
 * 
 */
public class ConditionObserver implements IConditionListener
{
   /** Java Logger */
   private static final Logger LOG = Logger.getLogger(ConditionObserver.class.getName());

   /** Listener listening for condition changes */
   private final IConditionListener m_listener;

   /** Name of the Condition */
   private final String m_conditionName;

   /** The device for which the condition is observed. */
   private IDeviceObject m_device;

   /** The condition of the related device to be observed. */
   private ICondition m_condition;

   /** Current state of the condition. */
   private boolean m_conditionState;

   /**
    * Constructor.
    * 
    * @param listener listener receiving conditionChanged events
    * @param conditionName name of observed conditions
    */
   public ConditionObserver(IConditionListener listener, String conditionName)
   {
      m_listener = listener;
      m_conditionName = conditionName;
      m_conditionState = false;
   }

   /**
    * Set the current device to listen to.
    * Listeners have to be removed from the current device and added to the new one.
    * 
    * @param device device to be set as current one
    */
   public void setCurrentDevice(IDeviceObject device)
   {
      // Switching to the same device again does nothing, so the listener is not registered twice
      // and gets no repeated conditionChanged call.
      if (device != m_device)
      {
         // Stays false when the new device is null or lacks the condition, so the listener then
         // sees false.
         boolean l_newState = false;

         // The old condition is detached before switching, so events from the previous device no
         // longer reach this observer.
         if (m_condition != null)
         {
            m_condition.removeConditionListener(this);
            m_condition = null;
         }

         m_device = device;

         if (m_device != null)
         {
            m_condition = m_device.getCondition(m_conditionName);

            if (m_condition != null)
            {
               m_condition.addConditionListener(this);
               l_newState = m_condition.getState();
            }
            else
            {
               LOG.log(Level.WARNING, "Condition ''{0}'' not found in current device.", m_conditionName);
            }
         }

         // Fired on every device switch, even if the state did not change.
         setConditionState(l_newState);
      }

   }

   /**
    * Sets the condition state and forwards the state change to the listener.
    * 
    * @param newState the new state of the condition
    */
   private void setConditionState(boolean newState)
   {
      m_conditionState = newState;
      m_listener.conditionChanged(m_conditionName, newState);
   }

   /**
    * Returns the current state of the condition.
    * 
    * @return current state of the condition
    */
   public boolean getConditionState()
   {
      return m_conditionState;
   }

   @Override
   public void conditionChanged(String conditionName, boolean newState)
   {
      // Only the condition named in the constructor is ever registered, so any other name is
      // unexpected.
      Assert.evalAssertion(conditionName.equals(m_conditionName));
      setConditionState(newState);
   }
}
