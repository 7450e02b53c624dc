/*
 * Wraps an inner Action created by a subclass and shows it to Swing as one action with its own
 * listener list and a map of fallback values. initialize stores the context, asks createAction for
 * the inner action, listens to it, lets the subclass initialize it and then announces every
 * supported property. terminate reverses these steps and drops all state. getValue reads the inner
 * action first and the fallback map second. Inner property events are fired again with any null
 * side replaced by the fallback, and actionPerformed can run the inner action on a worker thread
 * while the UI is locked.
 */
package de.galrivio.sopas.device.integration.internal.action.actionhost;

import de.galrivio.sopas.device.integration.internal.InternalCommonContext;
import de.galrivio.sopas.device.integration.internal.menu.IInternalCommonContextAware;
import de.galrivio.sopas.device.integration.internal.menu.IPreparable;
import de.galrivio.sopas.device.integration.internal.menu.ISopasMenuContextAware;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.event.SwingPropertyChangeSupport;

public abstract class GenericActionHost implements
                                        Action,
                                        IInternalCommonContextAware,
                                        ISopasMenuContextAware,
                                        IPreparable {

   static final Logger   LOG                             = Logger.getLogger(GenericActionHost.class.getName());

   /**
    * Keys that fireAllProperties announces on initialize and terminate; other keys reach listeners
    * only through putValue or forwarded inner events.
    */
   private static final String[] SUPPORTED_PROPERTIES       = { Action.NAME,
           Action.SHORT_DESCRIPTION,
           Action.SMALL_ICON,
           Action.ACCELERATOR_KEY,
           Action.SELECTED_KEY,
           "enabled",
           "ETVisibleKey",
           "ETHelpIdKey"
   };

   /**
    * Fallback values that getValue uses when the inner action returns null; putValue writes only
    * here.
    */
   private Map<String, Object>  m_defaultProperties;

   /**
    * Listeners registered on this host; events carry this host as source.
    */
   private SwingPropertyChangeSupport m_changeSupport                = new SwingPropertyChangeSupport(this);

   /**
    * The one listener attached to the inner action; it forwards inner events to this host's
    * listeners.
    */
   private PropertyChangeAdapter      m_propertyChangeAdapter           = new PropertyChangeAdapter();

   private Action                     m_action;

   private InternalCommonContext      m_context;

   private Object                     m_menuContext;

   public InternalCommonContext getContext() {
      return m_context;
   }

   class PropertyChangeAdapter implements
                              PropertyChangeListener {
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
         // A null old value means the inner action had no value, so listeners saw the fallback;
         // for example an inner change of ETVisibleKey from null to false reaches them as true to
         // false.
         if (evt.getOldValue() == null) {
            Object l_oldDefaultValue = m_defaultProperties.get(evt.getPropertyName());
            firePropertyChange(evt.getPropertyName(), l_oldDefaultValue, evt.getNewValue());
         } else if (evt.getNewValue() == null) {
            Object l_newDefaultValue = m_defaultProperties.get(evt.getPropertyName());
            firePropertyChange(evt.getPropertyName(), evt.getOldValue(), l_newDefaultValue);
         } else {
            firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
         }
      }
   }

   public GenericActionHost() {
      // With these fallbacks, getValue reports enabled and visible as true whenever the inner
      // action is missing or gives null for them.
      m_defaultProperties = new HashMap<String, Object>();
      m_defaultProperties.put("enabled", Boolean.TRUE);
      m_defaultProperties.put("ETVisibleKey", Boolean.TRUE);
   }

   protected abstract Action createAction(InternalCommonContext context);

   protected abstract void initializeAction(Action action, InternalCommonContext context);

   protected abstract void terminateAction(Action action);

   @Override
   public void initialize(InternalCommonContext context) {
      // Order matters: createAction may call putValue while m_action is still null, so those
      // values fire at once. The listener is added before initializeAction, so changes made during
      // initialization are forwarded. A null action leaves only the fallbacks and fires nothing.
      m_context = context;
      m_action = createAction(context);
      if (m_action != null) {
         m_action.addPropertyChangeListener(m_propertyChangeAdapter);
         initializeAction(m_action, context);
         fireAllProperties();
      }
   }

   protected Action getAction() {
      return m_action;
   }

   @Override
   public void terminate() {
      // help to free swing components
      if (m_action != null) {
         // Runs while m_action is still set, so subclasses can still reach the inner action
         // through getAction.
         terminateAction(m_action);
         m_action.removePropertyChangeListener(m_propertyChangeAdapter);
         // Clearing the action before fireAllProperties makes each supported property go out with
         // a null new value.
         m_action = null;
         fireAllProperties();
      }

      // After this the host cannot be used again: getValue, putValue, the listener methods and
      // initialize all read fields that are now null. A second terminate call gets this far
      // without harm.
      m_context = null;
      m_changeSupport = null;
      m_propertyChangeAdapter = null;
      m_menuContext = null;
      if (m_defaultProperties != null) {
         m_defaultProperties.clear();
      }
      m_defaultProperties = null;
   }

   /**
    * For each supported key, the old value is what the host shows now (inner value or fallback)
    * and the new value is the inner action's value.
    */
   private void fireAllProperties() {
      for (int i = 0; i < SUPPORTED_PROPERTIES.length; i++) {
         String l_currentProperty = SUPPORTED_PROPERTIES[i];
         Object l_oldValue = getValue(l_currentProperty);
         Object l_newValue = null;
         if (m_action != null) {
            l_newValue = m_action.getValue(l_currentProperty);
         }
         // Changed non-null values fire as old to new. Every other case fires as null to new, and
         // firePropertyChange lets that through, so each key is always announced. For example, an
         // inner enabled of true against the fallback true fires enabled as null to true.
         if ((l_newValue != null) && !l_newValue.equals(l_oldValue)) {
            firePropertyChange(l_currentProperty, l_oldValue, l_newValue);
         } else {
            firePropertyChange(l_currentProperty, null, l_newValue);
         }
      }
   }

   @Override
   public void actionPerformed(final ActionEvent e) {
      // Events are ignored when there is no inner action or it is disabled.
      if ((m_action != null) && m_action.isEnabled()) {
         // The value must be a Boolean or the cast throws; null or false means synchronous.
         Boolean l_asynchron = (Boolean) m_action.getValue("ETAsynchronKey");
         if ((l_asynchron != null) && l_asynchron.booleanValue()) {
            // Copies into locals so the worker keeps its action and context even if terminate
            // clears the fields meanwhile.
            final Action l_action = m_action;
            final InternalCommonContext l_context = m_context;
            // The UI is locked before the thread starts and unlocked in finally. Exceptions are
            // logged, and the UI is unlocked even when the action fails.
            l_context.lockUI();
            new Thread("ActionHostWorkerThread") {
               @Override
               public void run() {
                  try {
                     l_action.actionPerformed(e);
                  }
                  catch (Exception ex) {
                     LOG.log(Level.SEVERE, new StringBuilder("Error while calling ").append(l_action)
                                     .append(" asynchronously.").toString(), ex);
                  }
                  finally {
                     l_context.unlockUI();
                  }
               }
            }.start();
         } else {
            // Runs on the caller's thread; exceptions reach the caller.
            m_action.actionPerformed(e);
         }
      }
   }

   @Override
   public Object getValue(String key) {
      // For example, with no inner action getValue("enabled") returns Boolean.TRUE from the
      // fallbacks.
      Object l_result = null;
      if (m_action != null) {
         l_result = m_action.getValue(key);
      }
      if (l_result == null) {
         l_result = m_defaultProperties.get(key);
      }
      return l_result;
   }

   @Override
   public void putValue(String key, Object newValue) {
      // Enabled and visible state come only from the inner action or the fixed fallbacks.
      if ("enabled".equals(key) || "ETVisibleKey".equals(key)) {
         throw new UnsupportedOperationException();
      }
      // The visible value is read before the write so the event can carry it.
      Object l_oldValue = getValue(key);
      m_defaultProperties.put(key, newValue);
      // If the inner action has its own value, the new fallback stays hidden, so no event fires.
      if ((m_action == null) || (m_action.getValue(key) == null)) {
         firePropertyChange(key, l_oldValue, newValue);
      }
   }

   protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
      // After terminate, events are dropped silently.
      if (m_changeSupport == null) {
         return;
      }
      // Fires when either side is null or the two differ; equal non-null pairs are suppressed.
      if ((oldValue == null) || (newValue == null) || !oldValue.equals(newValue)) {
         m_changeSupport.firePropertyChange(propertyName, oldValue, newValue);
      }
   }

   /**
    * Reports true when there is no inner action; the enabled fallback is not consulted here.
    */
   public boolean isEnabled() {
      if ((m_action != null) && !m_action.isEnabled()) {
         return false;
      }
      return true;
   }

   public void setEnabled(boolean b) {
      throw new UnsupportedOperationException();
   }

   public void addPropertyChangeListener(PropertyChangeListener listener) {
      m_changeSupport.addPropertyChangeListener(listener);
   }

   public void removePropertyChangeListener(PropertyChangeListener listener) {
      m_changeSupport.removePropertyChangeListener(listener);
   }

   @Override
   public void prepare() {
      // Forwarded only when the inner action implements IPreparable; otherwise nothing happens.
      if (m_action instanceof IPreparable) {
         ((IPreparable) m_action).prepare();
      }
   }

   @Override
   public void setMenuContext(Object menuContext) {
      // Only stored here; subclasses read it back through getMenuContext, for example while
      // initializing the action.
      m_menuContext = menuContext;
   }

   public Object getMenuContext() {
      return m_menuContext;
   }

}
