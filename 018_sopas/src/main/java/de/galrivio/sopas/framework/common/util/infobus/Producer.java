/*
 * Producer publishes values of type T under its item name. send() stores the value and announces
 * it on the joined bus. Consumers then pull it through dataItemRequested.
 */
package de.galrivio.sopas.framework.common.util.infobus;

import java.beans.PropertyChangeEvent;

import javax.infobus.InfoBusDataProducer;
import javax.infobus.InfoBusItemRequestedEvent;

public final class Producer<T> extends InfoBusMemberBase implements InfoBusDataProducer
{

  private T  m_data = null;


  public Producer(final String itemName)
  {
    super(itemName);
  }


  /**
   * {inheritDoc}
   */
  @Override
  public void dataItemRequested(final InfoBusItemRequestedEvent event)
  {
    // Answers with the latest value passed to send(), or null before any send.
    event.setDataItem(m_data);
  }


  /**
   * {inheritDoc}
   */
  @Override
  public void propertyChange(final PropertyChangeEvent evt)
  {
  }


  /**
   * Sends given object through infobus.
   * 
   * @param t
   *            The object to send.
   */
  public void send(final T t)
  {
    this.m_data = t;
    getInfoBus().fireItemAvailable(getItemName(), EMPTY_FLAVOR, this);
  }

}
