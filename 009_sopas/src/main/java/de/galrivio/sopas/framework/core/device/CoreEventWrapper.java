/*
 * Presents a core event as an IDeviceEvent. Name, availability and replay state are read straight
 * from the core event, and getValue builds a fresh value from it. Each IDeviceEventListener is
 * wrapped in a DAEventListener that translates the core callbacks into the listener's methods. The
 * listener-to-delegate map is the state shared by the add and remove methods, so a listener must
 * be removed with an equal listener to the one it was added with.
 */
package de.galrivio.sopas.framework.core.device;

import de.galrivio.sopas.device.api.DAEventListener;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.framework.common.IDeviceEvent;
import de.galrivio.sopas.framework.common.IDeviceEventListener;
import de.galrivio.sopas.framework.common.RefreshMode;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.device.model.api.ICoreEvent;
import de.galrivio.sopas.serializer.legacy.NodeConverter;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Delegates the calls to the related ICoreEvent. The old IDeviceEventListeners registered via
 * add/removeDeviceEventListener are mapped to new DAEventListeners, so they can be removed together in the
 * delegation methods. The DAEventListeners are registered at the core event and forward the callbacks to the
 * old listeners.
 */
public class CoreEventWrapper implements IDeviceEvent {

  private static final Logger LOG = Logger.getLogger(CoreEventWrapper.class.getName());
  private final ICoreEvent m_coreEvent;
  private final Map<IDeviceEventListener, DAEventListener> m_listeners = new HashMap<>();

  CoreEventWrapper(ICoreEvent event) {
    m_coreEvent = event;
  }

  /**
   * {@inheritDoc }.
   */
  @Override
  public String getName() {
    return m_coreEvent.getName();
  }

  /**
   * {@inheritDoc }.
   */
  @Override
  public String getFullName() {
    throw new UnsupportedOperationException();
  }

  /**
   * Directly delegated to the core event.
   * {@inheritDoc }.
   */
  @Override
  public boolean isReplayActive() {
    return m_coreEvent.isReplayActive();
  }

  /**
   * Directly delegated to the core event.
   * {@inheritDoc }.
   */
  @Override
  public boolean isAvailable() {
    return m_coreEvent.isAvailable();
  }

  /**
   * {@inheritDoc }.
   */
  @Override
  public Object getValue() throws TypeCheckException {
    try {
      // Asks the core event to create a value node and unwraps it; a type mismatch surfaces as
      // TypeCheckException instead of the device-layer exception.
      return m_coreEvent.createValue().getValue();
    } catch (DAInvalidTypeException e) {
      throw new TypeCheckException(e);
    }
  }

  /**
   * Related IDeviceEventListeners are delegated to DAEventListeners and stored internally.
   * {@inheritDoc }.
   */
  @Override
  public void addDeviceEventListener(final IDeviceEventListener listener) {
    // A listener already in the map keeps its first delegate, so removal always finds the one
    // delegate that was created for it.
    DAEventListener l_listenerDelegate = m_listeners.get(listener);
    if (l_listenerDelegate == null) {
      l_listenerDelegate = new DAEventListener() {

        @Override
        public void availableChanged(final IDACidItem source, final boolean isAvailable) {
          // Availability and replay callbacks pass the core event's source through unchanged,
          // unlike eventReceived, which names this wrapper as the source.
          listener.availableStateChanged(source, isAvailable);
        }

        @Override
        public void eventReceived(final IDAEvent source, final IDANode value) {
          try {
            // The received node is converted to a plain object using the type of the core event
            // that fired, which is why the source is cast to ICoreEvent.
            listener.valueChanged(
                    CoreEventWrapper.this,
                    new NodeConverter().node2object(value, ((ICoreEvent)source).getType()));
          } catch (DAInvalidTypeException e) {
            // On a conversion failure the error is logged and the listener is not told about that
            // value; the exception stays inside this callback.
            LOG.log(Level.SEVERE, new StringBuilder("Cannot forward event: ").append(e).toString());
          }
        }

        @Override
        public void replayActiveChanged(final IDAEvent source, final boolean isReplayActive) {
          listener.replayActiveStateChanged(source, isReplayActive);
        }
      };
      m_listeners.put(listener, l_listenerDelegate);
    }

    // Runs on every add, including a repeated add that reuses the stored delegate.
    m_coreEvent.addEventListener(l_listenerDelegate);
  }

  /**
   * {@inheritDoc }.
   */
  @Override
  public void addDeviceEventListener(final IDeviceEventListener listener, final RefreshMode refreshMode) {
    // The refresh mode is not used; registration is the same as in the one-argument form.
    addDeviceEventListener(listener);
  }

  /**
   * {@inheritDoc }.
   */
  @Override
  public void removeDeviceEventListener(final IDeviceEventListener listener) {
    DAEventListener l_listenerDelegate = m_listeners.get(listener);
    if (l_listenerDelegate != null) {
      // A listener that was never added is ignored, and the core event is not called.
      m_listeners.remove(listener);
      m_coreEvent.removeEventListener(l_listenerDelegate);
    }
  }
}
