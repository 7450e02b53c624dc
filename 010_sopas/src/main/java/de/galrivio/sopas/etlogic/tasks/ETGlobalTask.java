/*
 * Global task base that adds status publishing. Each constructor passes its arguments unchanged to
 * the matching GlobalTask overload. updateMessage also publishes the message through the
 * application publisher unless a progress interceptor is attached.
 */
package de.galrivio.sopas.etlogic.tasks;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.publisher.EtPublisher;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.IValidationHandler;
import de.galrivio.sopas.one.toolkit.fx.services.message.IMessage;

public abstract class ETGlobalTask<T> extends GlobalTask<T> {

  /**
   * Constructor
   */
  public ETGlobalTask(String aDescription, IResultHandler<T> aResultHandler) {
    super(aDescription, aResultHandler);
  }

  /**
   * Constructor
   */
  public ETGlobalTask(String aDescription, IValidationHandler aValidationHandler, IResultHandler<T> aResultHandler) {
    super(aDescription, aValidationHandler, aResultHandler);
  }

  /**
   * Constructor
   */
  public ETGlobalTask(String aDescription, boolean aCancelable, IResultHandler<T> aResultHandler) {
    super(aDescription, aCancelable, aResultHandler);
  }

  /**
   * Constructor
   */
  public ETGlobalTask(String aDescription, boolean aCancelable, IValidationHandler aValidationHandler, IResultHandler<T> aResultHandler) {
    super(aDescription, aCancelable, aValidationHandler, aResultHandler);
  }

  @Override
  public void updateMessage(String message) {
    super.updateMessage(message);
    // Publishing is skipped while an interceptor handles progress; otherwise the message goes out
    // at INFO level, tagged with the concrete task class.
    if (!hasProgressInterceptor()) {
      AppContext.<EtPublisher> getBean("EtPublisher").publish(IMessage.MessageLevel.INFO, message, this.getClass());
    }
  }
}
