/*
 * Forwards every IDAMethod call to a wrapped delegate, adding an online check and an observer
 * around invocation. In invoke, each attempt runs the delegate only while the context reports the
 * device online, catches any DAException, and passes the outcome to the context's connection
 * observer. The observer's instruction decides whether the attempt's result is returned, its
 * exception rethrown, or the invocation retried with the same parameter. The hub address is not
 * used here except to be handed to that observer.
 */
package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAMethodListener;
import de.galrivio.sopas.device.api.DAMethodState;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.ConnectionObserver;
import de.galrivio.sopas.scl.internal.IDeviceContext;

import java.util.List;

final class MethodWrapper implements IDAMethod {


  /** The m_delegate. */
  private final IDAMethod m_delegate;

  /** The m_hub address. */
  private final List<Integer> m_hubAddress;

  /** The context. */
  private final IDeviceContext m_context;

  /**
   * Instantiates a new method wrapper.
   *
   * @param delegate the m_delegate
   * @param hubAddress the hub address
   * @param context the context
   */
  public MethodWrapper(final IDAMethod delegate, final List<Integer> hubAddress, final IDeviceContext context) {
    this.m_delegate = delegate;
    this.m_hubAddress = hubAddress;
    this.m_context = context;
  }

  /* (non-Javadoc)
   * @see de.galrivio.sopas.device.api.IDAMethod#invoke(de.galrivio.sopas.device.api.IDANode)
   */
  @Override
  public IDANode invoke(final IDANode parameter) throws DAException {
    // These are cleared at the start of every pass so a retried attempt never reports the result
    // or exception of an earlier one.
    DAException l_ex;
    IDANode l_result;
    while (true) {
      l_ex = null;
      l_result = null;
      try {
        if (m_context.getOnlineState()) {
          l_result = m_delegate.invoke(parameter);
        } else {
          // Thrown inside the try so the offline case is caught below and reaches the observer
          // like any delegate failure.
          throw new DAException("The device " + this.m_context.getDeviceInfo() + " has the online state "
              + this.m_context.getOnlineState() + ". Invoking a method is not permitted.");
        }
      } catch (DAException e) {
        l_ex = e;
      }
      // The observer is read again on each pass; when it is null, the outcome is handled directly
      // below.
      final ConnectionObserver l_observer = this.m_context.getConnectionObserver();
      if (l_observer != null) {
        final ConnectionObserver.Instruction l_instruction = l_observer.reportInvokeMethod(this.m_hubAddress, this,
            parameter, l_result, l_ex);
        // PASS returns l_result, which is null if the attempt failed; THROW rethrows the caught
        // exception; any other instruction loops back and invokes again.
        switch (l_instruction) {
        case PASS:
          return l_result;
        case THROW:
          throw l_ex;
        default:
          continue;
        }
      }
      // With no observer, a failure is rethrown and a success leaves the loop.
      if (l_ex != null) {
        throw l_ex;
      }
      break;
    }
    return l_result;
  }


  /* (non-Javadoc)
   * @see de.galrivio.sopas.device.api.IDAMethod#createArgs()
   */
  @Override
  public IDANode createArgs() {
    return this.m_delegate.createArgs();
  }

  /* (non-Javadoc)
   * @see de.galrivio.sopas.device.api.IDAMethod#createResult()
   */
  @Override
  public IDANode createResult() {
    return this.m_delegate.createResult();
  }

  @Override
  public void addMethodListener(final DAMethodListener listener) {
    this.m_delegate.addMethodListener(listener);
  }

  @Override
  public void removeMethodListener(final DAMethodListener listener) {
    this.m_delegate.removeMethodListener(listener);
  }

  @Override
  public DAMethodState getMethodState() {
    return this.m_delegate.getMethodState();
  }

  @Override
  public String getName() {
    return this.m_delegate.getName();
  }

  /**
   * Gets the index.
   *
   * @return the index
   */
  int getIndex() {
    // The cast needs the delegate to be a MethodImpl; any other IDAMethod makes this throw
    // ClassCastException.
    return ((MethodImpl)this.m_delegate).getIndex();
  }

  /* (non-Javadoc)
   * @see de.galrivio.sopas.device.api.IDAMethod#getUserLevel()
   */
  @Override
  public DAUserLevel getUserLevel() {
    return this.m_delegate.getUserLevel();
  }

  @Override
  public void interrupt() throws DAException {
    this.m_delegate.interrupt();
  }

  @Override
  public boolean isAvailable() {
    return this.m_delegate.isAvailable();
  }
}
