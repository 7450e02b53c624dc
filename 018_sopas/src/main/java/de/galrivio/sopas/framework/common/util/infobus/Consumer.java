/*
 * Consumer receives typed data items from the shared info bus and hands them to its registered
 * ItemListener objects. It must first join, which joins the bus and registers as a data consumer.
 * On each item-available event whose name matches the consumer's item name, it requests the data
 * and passes the value to every listener. Leave removes the registration before leaving the bus.
 */
package de.galrivio.sopas.framework.common.util.infobus;

import de.galrivio.sopas.utils.ListenerSupport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;

import javax.infobus.InfoBusDataConsumer;
import javax.infobus.InfoBusItemAvailableEvent;
import javax.infobus.InfoBusItemRevokedEvent;
import javax.infobus.InfoBusMembershipException;

public final class Consumer<T> extends InfoBusMemberBase implements InfoBusDataConsumer
{

  private final ItemListenerSupport m_listenerSupport;


  public Consumer(final String itemName)
  {
    super(itemName);
    m_listenerSupport = new ItemListenerSupport();
  }

  /**
   * {inheritDoc}
   */
  @SuppressWarnings("unchecked")
  @Override
  public void dataItemAvailable(final InfoBusItemAvailableEvent event)
  {
    // Every consumer on the bus receives all availability events, so only the item name configured
    // in the constructor is handled.
    if (!event.getDataItemName().equals(getItemName()))
    {
      return;
    }
    // Requests the data with no specific flavor and casts it unchecked. A producer publishing
    // another type under the same name would fail in the listeners, not here.
    final T l_data = (T) event.requestDataItem(this, EMPTY_FLAVOR);
    m_listenerSupport.receive(l_data);
  }


  /**
   * {inheritDoc}
   */
  @Override
  public void dataItemRevoked(final InfoBusItemRevokedEvent event)
  {
  }


  /**
   * {inheritDoc}
   */
  @Override
  public void propertyChange(final PropertyChangeEvent evt)
  {
  }


  /**
   * {inheritDoc}
   */
  @Override
  public void join() throws InfoBusMembershipException, PropertyVetoException
  {
    // Joining first lets getInfoBus() return the joined bus for the consumer registration.
    super.join();
    getInfoBus().addDataConsumer(this);
  }


  /**
   * {inheritDoc}
   */
  @Override
  public void leave() throws InfoBusMembershipException, PropertyVetoException
  {
    // Registration is removed while the bus is still attached, in reverse order of join.
    getInfoBus().removeDataConsumer(this);
    super.leave();
  }


  public void addItemListener(final ItemListener<T> listener)
  {
    m_listenerSupport.addListener(listener);
  }


  public void removeItemListener(final ItemListener<T> listener)
  {
    m_listenerSupport.removeListener(listener);
  }

  private final class ItemListenerSupport extends ListenerSupport<ItemListener<T>>
  {

    /**
     * Notifies the listeners of received data.
     * 
     * @param t
     *            The data received.
     */
    void receive(final T t)
    {
      for (final ItemListener<T> l_listener : getListeners())
      {
        l_listener.receive(t);
      }
    }
  }
}
