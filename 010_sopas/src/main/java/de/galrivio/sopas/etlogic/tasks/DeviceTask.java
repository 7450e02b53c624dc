/*
 * Base class for background tasks bound to one device. Constructor overloads chain down to one
 * that prefixes the task title with the device label; omitted options default to cancelable and to
 * a validation handler that accepts. updateMessage also publishes each status message through the
 * application publisher when no progress interceptor is present.
 */
package de.galrivio.sopas.etlogic.tasks;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.publisher.EtPublisher;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.IValidationHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;
import de.galrivio.sopas.one.toolkit.fx.services.message.IMessage;

/**
 * Abstract base class for all tasks which depend on a device.
 * 
 */
public abstract class DeviceTask<T> extends LocalTask<T> {

  private final IETDevice m_device;

  protected DeviceTask(IETDevice aDevice, String aTitle, IResultHandler<T> aResultHandler) {
    this(aDevice, aTitle, true, aResultHandler);
  }

  protected DeviceTask(IETDevice aDevice, String aTitle, boolean aCancelable, IResultHandler<T> aResultHandler) {
    this(aDevice, aTitle, aCancelable, new IValidationHandler.AcceptValidationHander(), aResultHandler);
  }

  protected DeviceTask(IETDevice aDevice, String aTitle, boolean aCancelable, IValidationHandler aValidationHandler, IResultHandler<T> aResultHandler) {
    super(createTaskTitle(aDevice, aTitle), aCancelable, aValidationHandler, aResultHandler);
    m_device = aDevice;
  }

  public final IETDevice getDevice() {
    return m_device;
  }
  
  /**
   * Requires a non-null device, since it dereferences m_device directly.
   */
  public String getDeviceName() {
    return m_device.getIdent().getName();
  }

  /**
   * For example, the title "Copy" and device label "Scanner1" give "Copy - Scanner1"; a null
   * device leaves "Copy" unchanged.
   */
  protected static final String createTaskTitle(IETDevice aDevice, String aTitle) {
    if (aDevice == null) {
      return aTitle;
    }
    
    return aTitle + " - " + aDevice.getLabel();
  }

  @Override
  public void updateMessage(String message) {
    super.updateMessage(message);
    // With an interceptor present, the message only goes to the base task; otherwise it is also
    // published at INFO level, tagged with the concrete task class.
    if(!hasProgressInterceptor()) {
      AppContext.<EtPublisher>getBean("EtPublisher").publish(IMessage.MessageLevel.INFO, message, this.getClass());
    }
  }
}
