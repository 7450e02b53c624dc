package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.DAVariableListener;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.device.apiimpl.interfaces.IDARefreshCalculator;
import de.galrivio.sopas.utils.ListenerSupport;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Common base implementation of {@link IDAVariable}: listener handling and refresh instructions.
 */
public abstract class DAVariable implements IDAVariable {
  
  private static final Logger LOG = Logger.getLogger(DAVariable.class.getName());
  
  /**
   * Created once in the constructor; every fire method below goes through it.
   */
  private final VariableListenerSupport m_listeners;
  /**
   * The calculator gets this before any subclass constructor has run; its constructor only
   * null-checks and stores the reference, so nothing is read from the variable yet.
   */
  private final DARefreshCalculator m_refreshCalculator = new DAVariableRefreshCalculator(this);

  /**
   * Only subclasses should create instances.
   */
  protected DAVariable() {
    m_listeners = new VariableListenerSupport();
  }

  protected IDARefreshCalculator getRefreshCalculator() {
    return m_refreshCalculator;
  }
  
  /**
   * Default implementation, always returns <code>true</code>; subclasses may override.
   */
  @Override
  public boolean isAvailable() {
    // Subclasses that can lose availability override this and report changes with
    // fireAvailableChanged.
    return true;
  }
  
  /**
   * Adds the given {@link DARefreshInstruction} to the refresh calculator of this variable.
   * 
   * @throws  DAInvalidTypeException <br/>
   *          if the variable doesn't support event-notification and the 'EVENT'-refresh-instruction
   *          is given
   * @see {@link #isEventProvided()} 
   * @see {@link IDARefreshCalculator}
   */
  @Override
  public final void addRefreshInstruction(DARefreshInstruction refreshInstruction) throws DAInvalidTypeException {
    // Only EVENT is rejected, and only when the variable provides no events; every other
    // instruction, null included, is handed to the calculator.
    if(!isEventProvided() && refreshInstruction == DARefreshInstruction.EVENT){
      throw new DAInvalidTypeException("Variable doesn't support event based refresh: " + getName());
    }
    // Subclasses reach the calculator through getRefreshCalculator(); this method and its remove
    // counterpart are final so the EVENT check cannot be bypassed by overriding.
    m_refreshCalculator.addRefreshInstruction(refreshInstruction);
  }

  /**
   * Removes the given {@link DARefreshInstruction} from the refresh calculator of this variable.
   * 
   * @throws  DAInvalidTypeException <br/>
   *          if the variable doesn't support event-notification and the 'EVENT'-refresh-instruction
   *          is given
   * @see {@link #isEventProvided()} 
   * @see {@link IDARefreshCalculator}
   */
  @Override
  public final void removeRefreshInstruction(DARefreshInstruction refreshInstruction) throws DAInvalidTypeException {
    // Removal applies the same EVENT rule as adding, so a variable without events rejects EVENT
    // both ways.
    if(!isEventProvided() && refreshInstruction == DARefreshInstruction.EVENT){
      throw new DAInvalidTypeException("Variable doesn't support event based refresh: " + getName());
    }
    m_refreshCalculator.removeRefreshInstruction(refreshInstruction);
  }

  /**
   * See {@link IDAVariable#addVariableListener(DAVariableListener)}.
   */
  @Override
  public final void addVariableListener(DAVariableListener listener) {
    m_listeners.addListener(listener);
  }

  /**
   * See {@link IDAVariable#removeVariableListener(DAVariableListener)}.
   */
  @Override
  public final void removeVariableListener(DAVariableListener listener) {
    m_listeners.removeListener(listener);
  }

  /**
   * Notifies all listeners that the availability of this variable has changed.
   */
  protected final void fireAvailableChanged(boolean isAvailable) {
    // All fire methods notify synchronously on the caller's thread, and return only after every
    // listener has been called.
    m_listeners.fireAvailableChanged(isAvailable);
  }

  /**
   * Notifies all listeners that the consistency of this variable has changed.
   */
  protected final void fireConsistentChanged(boolean isConsistent) {
    m_listeners.fireConsistentChanged(isConsistent);
  }

  /**
   * Notifies the listeners that the synchronization status of this variable has changed.
   */
  protected final void fireSynchronChanged(boolean isSynchron) {
    m_listeners.fireSynchronChanged(isSynchron);
  }

  /**
   * Notifies the listeners that the modification status of this variable has changed.
   */
  protected final void fireModifiedChanged(boolean isModified) {
    m_listeners.fireModifiedChanged(isModified);
  }

  /** 
   * Notifies all listeners that the replay active state of this variable has changed.
   */
  protected final void fireReplayActiveChanged(boolean isReplayActive) {
    m_listeners.fireReplayActiveChanged(isReplayActive);
  }

  /**
   * Notifies all listeners that the writable state of this variable has changed.
   */
  protected final void fireWritableChanged(boolean isWritable) {
    m_listeners.fireWritableChanged(isWritable);
  }

  /**
   * Notifies all listeners that the value of this variable has changed.
   */
  protected final void fireValueChanged(IDANode value) {
    m_listeners.fireValueChanged(value);
  }

  /**
   * Notifies the listeners of this variable one after another; errors of a listener are logged
   * and don't stop the notification of the others.
   */
  private class VariableListenerSupport extends ListenerSupport<DAVariableListener> {

    public void fireValueChanged(final IDANode value) {
      // Listeners are called in array order, and each receives the enclosing variable as the
      // source.
      final Object l_listeners[] = getListenerArray();
      if (l_listeners.length > 0) {
        for (int i = 0; i < l_listeners.length; i++) {
          final DAVariableListener l_listener = (DAVariableListener)l_listeners[i];
          try {
            // DAVariable.this is passed so listeners see the variable itself, not this support
            // object.
            l_listener.valueChanged(DAVariable.this, value);
          } catch (final Exception e) {
            LOG.log(Level.SEVERE, "Error while notifying DAVariableListener " + l_listener + ":", e);
          }
        }
      }
    }

    public void fireAvailableChanged(final boolean isAvailable) {
      final Object l_listeners[] = getListenerArray();
      if (l_listeners.length > 0) {
        for (int i = 0; i < l_listeners.length; i++) {
          final DAVariableListener l_listener = (DAVariableListener)l_listeners[i];
          try {
            l_listener.availableChanged(DAVariable.this, isAvailable);
          } catch (final Exception e) {
            LOG.log(Level.SEVERE, "Error while notifying DAVariableListener " + l_listener + ":", e);
          }
        }
      }
    }

    public void fireConsistentChanged(final boolean isConsistent) {
      final Object l_listeners[] = getListenerArray();
      if (l_listeners.length > 0) {
        for (int i = 0; i < l_listeners.length; i++) {
          final DAVariableListener l_listener = (DAVariableListener)l_listeners[i];
          try {
            l_listener.consistentChanged(DAVariable.this, isConsistent);
          } catch (final Exception e) {
            LOG.log(Level.SEVERE, "Error while notifying DAVariableListener " + l_listener + ":", e);
          }
        }
      }
    }

    public void fireSynchronChanged(final boolean isSynchron) {
      final Object l_listeners[] = getListenerArray();
      if (l_listeners.length > 0) {
        for (int i = 0; i < l_listeners.length; i++) {
          final DAVariableListener l_listener = (DAVariableListener)l_listeners[i];
          try {
            l_listener.synchronChanged(DAVariable.this, isSynchron);
          } catch (final Exception e) {
            LOG.log(Level.SEVERE, "Error while notifying DAVariableListener " + l_listener + ":", e);
          }
        }
      }
    }

    public void fireModifiedChanged(final boolean isModified) {
      final Object l_listeners[] = getListenerArray();
      if (l_listeners.length > 0) {
        for (int i = 0; i < l_listeners.length; i++) {
          final DAVariableListener l_listener = (DAVariableListener)l_listeners[i];
          try {
            l_listener.modifiedChanged(DAVariable.this, isModified);
          } catch (final Exception e) {
            LOG.log(Level.SEVERE, "Error while notifying DAVariableListener " + l_listener + ":", e);
          }
        }
      }
    }

    /**
     * Same pattern as the other fire methods; a new listener callback needs its own copy of this
     * loop.
     */
    public void fireReplayActiveChanged(boolean isReplayActive) {
      final Object l_listeners[] = getListenerArray();
      if (l_listeners.length > 0) {
        for (int i = 0; i < l_listeners.length; i++) {
          final DAVariableListener l_listener = (DAVariableListener)l_listeners[i];
          try {
            l_listener.replayActiveChanged(DAVariable.this, isReplayActive);
          } catch (final Exception e) {
            LOG.log(Level.SEVERE, "Error while notifying DAVariableListener " + l_listener + ":", e);
          }
        }
      }
    }

    public void fireWritableChanged(final boolean isWriteable) {
      final Object l_listeners[] = getListenerArray();
      if (l_listeners.length > 0) {
        for (int i = 0; i < l_listeners.length; i++) {
          final DAVariableListener l_listener = (DAVariableListener)l_listeners[i];
          try {
            l_listener.writableChanged(DAVariable.this, isWriteable);
          } catch (final Exception e) {
            LOG.log(Level.SEVERE, "Error while notifying DAVariableListener " + l_listener + ":", e);
          }
        }
      }
    }
  }

}
