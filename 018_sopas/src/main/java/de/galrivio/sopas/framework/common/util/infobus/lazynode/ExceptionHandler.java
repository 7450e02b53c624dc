/*
 * ExceptionHandler turns each lazy-node exception into an ExceptionReport and publishes it on the
 * info bus. Consumers listening under the ExceptionReport class name receive it. For every call it
 * creates a short-lived producer, joins, logs the failing variable name and leading data bytes,
 * sends the report, and leaves. Bus membership failures are rethrown unchecked, because handle()
 * declares no checked exceptions.
 */
package de.galrivio.sopas.framework.common.util.infobus.lazynode;

import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.framework.common.util.infobus.Producer;
import de.galrivio.sopas.serializer.nodes.ILazyNodeExceptionHandler;
import de.galrivio.sopas.serializer.nodes.LazyNodeException;

import java.beans.PropertyVetoException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.infobus.InfoBusMembershipException;

public final class ExceptionHandler implements ILazyNodeExceptionHandler
{
  /**
   * Log facility.
   */
  private static final Logger LOG = Logger.getLogger(ExceptionHandler.class.getName());

  private final IDACidItem    m_cidItem;


  public ExceptionHandler(final IDACidItem cidItem)
  {
    this.m_cidItem = cidItem;
  }
  /**
   *{inheritDoc}
   */
  @Override
  public void handle(final LazyNodeException e)
  {
    try
    {
      final Producer<ExceptionReport> l_producer = new Producer<ExceptionReport>(
          ExceptionReport.class.getName());
      l_producer.join();
      final ExceptionReport l_report = new ExceptionReport(e, m_cidItem);
      // getData() may return null, in which case the log line shows "null" between the braces.
      LOG.log(Level.SEVERE, new StringBuilder(
          "Received invalid data from device. Variable name = ") //$NON-NLS-1$
          .append(m_cidItem.getName()).append(" data = {") //$NON-NLS-1$
          .append(l_report.getData()).append("}").toString()); //$NON-NLS-1$
      l_producer.send(l_report);
      l_producer.leave();
    } catch (final InfoBusMembershipException e1)
    {
      // Both bus membership and veto failures are wrapped so that they surface to the caller of
      // handle().
      throw new RuntimeException(e1);
    } catch (final PropertyVetoException e1)
    {
      throw new RuntimeException(e1);
    }
  }
}
