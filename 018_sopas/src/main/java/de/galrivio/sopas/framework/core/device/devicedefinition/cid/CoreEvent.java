package de.galrivio.sopas.framework.core.device.devicedefinition.cid;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.apiimpl.DAEvent;
import de.galrivio.sopas.device.apiimpl.interfaces.IDARefreshInstructionListener;
import de.galrivio.sopas.framework.core.device.model.ICoreEvent;
import de.galrivio.sopas.framework.core.device.model.IValueLogListener;
import de.galrivio.sopas.serializer.nodes.INodeFactory;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.typesystem.definition.IEventOutType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.utils.ListenerSupport;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <em>This class is for inner use only. Do not use it in your application.</em><br>
 * Implementation of {@link ICoreEvent}.
 * 
 */
public final class CoreEvent extends DAEvent implements ICoreEvent {

  private static final Logger LOG = Logger.getLogger(CoreEvent.class.getName());
  
  /**
   * Mutex for synchronization.
   */
  private final Object m_thisMutex = new Object();
  
  private final INodeFactory m_nodeFactory;
  
  /**
   * A support class for managing the value observers of this event.
   */
  private final ValueLogListenerSupport m_valueLogListenerSupport;
  
  /**
   * The type and meta description of this event.
   */
  private final IEventOutType m_eventType;

  /**
   * The event object for getting all event infos.
   */
  private final DeviceEvent m_event;
  
  /**
   * The event identifier of this event.
   */
  private final ItemIdentifier m_eventIdentifier;
  
  /**
   * The availability of this event.
   */
  private volatile boolean m_available;
  
  /**
   * Whether the replay for this event is active.
   */
  private volatile boolean m_isReplayed;
  
  /**
   * The last freezed value of this event. It's <code>null</code> if the value
   * is not yet initialized. This way it's distinguishable if an event
   * is set to a value or not.
   */
  private IDANode m_value;
  
  /**
   * The timestamp of this event.
   */
  private long m_timeStamp;
  
  /**
   * The temporary value of this event.
   */
  private IDANode m_tempValue;
  
  /**
   * The timestamp of the temp value.
   */
  private long m_tempTimeStamp;

  /**
   * Creates a new {@link CoreEvent}.
   * @param event The meta description of the event.
   * @param type The eventOutType.
   */
  CoreEvent(DeviceEvent event, IEventOutType type) {
    m_nodeFactory = new NodeFactory();
    m_event = event;
    m_eventIdentifier = ItemIdentifierFactory.safeCreate(event.getName(),
                       event.getEventIndex(),
                       event.getCommunicationName());
    m_eventType = type;
    m_valueLogListenerSupport = new ValueLogListenerSupport();
    m_available = true;
    m_isReplayed = false;
    m_value = null;
    // The timestamp starts at construction time even though no value has been frozen yet.
    m_timeStamp = getCurrentTime();
    resetTempValue();
  }

  public void commit() {
    // Commit is only meaningful after setEventValue has stored a pending value.
    if (m_tempValue == null) {
      LOG.log(Level.SEVERE, "Don't call commit() if the tempValue is null.");
      return;
    }
    
    // Log listeners see the value before setValue fires eventReceived. The timestamp is the
    // receive time, not the commit time.
    m_valueLogListenerSupport.fireNewLogValue(this, m_tempValue, m_tempTimeStamp);
    setValue(m_tempValue, m_tempTimeStamp);
    // Cleared so that a repeated commit without new data is refused.
    resetTempValue();
  }
  
  /**
   * Fires eventReceived on every call, even if the node is unchanged.
   */
  public void setValue(IDANode node, long timestamp) {
    m_value = node;
    m_timeStamp = timestamp;
    fireEventReceived(m_value);
  }

  public ItemIdentifier getEventIdentifier() {
    return m_eventIdentifier;
  }

  public ITypeElement getType() {
    return m_eventType.getParameter().getStruct();
  }

  public final void setEventValue(IDANode node) {
    // The level check avoids calling getName when FINER logging is off.
    if ( LOG.isLoggable(java.util.logging.Level.FINER) ) {
      LOG.log(Level.FINER, "Received event data for {0}", getName());
    }
    
    // The value is only staged here; nothing is fired until commit. A second call before commit
    // replaces the first value.
    setTempValue(node);
  }

  private long getCurrentTime() {
      return System.currentTimeMillis();
  }

  /**
   * Gets the timestamp of the last freezed value changed.
   */
  long getTimeStamp() {
    synchronized (m_thisMutex) {
      return m_timeStamp;  
    }
  }
  
  private void resetTempValue() {
    m_tempValue = null;
    // A timestamp of 0 goes together with the absence of a pending value.
    m_tempTimeStamp = 0;
  }
  
  private void setTempValue(IDANode node) {
    m_tempValue = node;
    m_tempTimeStamp = getCurrentTime();
  }

  /**
   * The full name of the event. A "." separates the hierarchical leagues.
   */
  public String getFullName() {
    return m_event.getFullName();
  }

  public String getName() {
    return m_eventType.getName();
  }

  /**
   * If this typeElement hasParameter the defaut parameter is created. 
   * Else void is created.
   * @throws IllegalStateException If the default value cannot be created
   */
  public IDANode createValue() {
    // Yields the default value if one is defined, a plain node of the parameter struct if not, or
    // a void node for an event without a parameter.
    if (m_eventType.hasParameter()) {
      try {
        if (m_eventType.getParameter().hasDefaultValue()) {
          return m_nodeFactory.createNode(m_eventType.getParameter().getStruct(),
                                          m_eventType.getParameter().getDefaultValue());
        } else {
          return m_nodeFactory.createNode(m_eventType.getParameter().getStruct());
        }
      } catch (DAException e) {
        StringBuilder l_message = new StringBuilder("The default value of the event ") 
        										  .append(getName())
        										  .append(" cannot be created.");
        
        LOG.log(Level.SEVERE, l_message.toString());
        
        throw new IllegalStateException(l_message.toString(), e);
      }
    } else {
      return m_nodeFactory.createVoidNode();
    }
  }
  
  /**
   * Answers whether this item is on replay or not.
   * @return If this item is replayd.
   */
  public final boolean isReplayActive() {
    synchronized (m_thisMutex) {
      return m_isReplayed;
    }
  }
  
  /**
   * Actives or deactivates the replay for this item.
   * Fires a replay active changed event if the value changes.
   * @param replayed Whether the replay for this item is active or not.
   */
  public final void setReplayActive(boolean replayed) {
    synchronized (m_thisMutex) {
      // Listeners fire only on an actual change and run while the mutex is held.
      if (m_isReplayed != replayed) {
        m_isReplayed = replayed;
        fireReplayActiveChanged(replayed);
      }
    }
  }
  

  /**
   * Answers whether this value is available.
   */
  public final boolean isAvailable() {
    synchronized (m_thisMutex) {
      return m_available;
    }
  }

  /**
   * Sets whether this element is available.
   * @param available
   */
  final void setAvailable(boolean available) {
    synchronized (m_thisMutex) {
      if (m_available != available) {
        m_available = available;
        fireAvailableChanged(available);
      }
    }
  }

  public void addRefreshableListener(IDARefreshInstructionListener listener) {
    getRefreshCalculator().addRefreshInstructionListener(listener);
  }

  public void removeRefreshableListener(IDARefreshInstructionListener listener) {
    getRefreshCalculator().removeRefreshInstructionListener(listener);
  }

  public DARefreshInstruction getCurrentRefreshInstruction() {
    return getRefreshCalculator().getCurrentRefreshInstruction();
  }
  
  public String toString() {
    final StringBuffer l_output = new StringBuffer();
    l_output.append("CoreEvent[Index=");
    l_output.append(this.getEventIdentifier().getIndex());
    l_output.append(", Name=");
    l_output.append(this.getName());
    l_output.append("]");
    return l_output.toString();
  }

  /**
   * Notifies the value log listeners of new values.
   */
  private static class ValueLogListenerSupport extends ListenerSupport<IValueLogListener> {
    void fireNewLogValue(IDACidItem source, IDANode value, long timestamp) {
      // Each registered listener must be an IValueLogListener.
      for (Object element : getListenerArray()) {
        ((IValueLogListener) element).newLogValue(source, value, timestamp);
      }
    }
  }

  public void addValueLogListener(IValueLogListener valueLogListener) {
    m_valueLogListenerSupport.addListener(valueLogListener);
  }

  public void removeValueLogListener(IValueLogListener valueLogListener) {
    m_valueLogListenerSupport.removeListener(valueLogListener);
  }  
}
