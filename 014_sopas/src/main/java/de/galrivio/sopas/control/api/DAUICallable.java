package de.galrivio.sopas.control.api;

import de.galrivio.sopas.device.api.DAEventListener;
import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.utils.Assert;

import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

/**
 * Specialised version of a Callable that takes a progress provider.
 */
public abstract class DAUICallable<T> implements Callable<T> {

  /**
   * One shared no-op instance keeps m_progress from being null, so call() and propagateResult can
   * use it without checks.
   */
  private static final IDAProgressProvider NOOP_PROGRESSPROVIDER = new IDAProgressProvider() {

    @Override
    public void setShowMessage(final boolean b) {
      /* no implementation  is required */
    }

    @Override
    public void setShowProgress(final boolean b) {
      /* no implementation  is required */
    }

    @Override
    public void setMessage(final String message) {
      /* no implementation  is required */
    }

    @Override
    public void setProgress(final int progress) {
      /* no implementation  is required */
    }

    @Override
    public void stop() {
      /* no implementation  is required */
    }
  };

  private IDAProgressProvider m_progress = NOOP_PROGRESSPROVIDER;

  /**
   * Configure a progress provider here. If not set a no-op provider
   * is used and the callable progress reporting is a no-op as well.
   *
   * @param progress the DAProgressMonitor responsible for handling user feedback
   */
  public void setProgressProvider(final IDAProgressProvider progress) {
    // A null provider fails on the next line. Setting a provider switches both message and
    // progress display on at once.
    m_progress = progress;
    m_progress.setShowMessage(true);
    m_progress.setShowProgress(true);
  }

  protected abstract T doWork(final IDAProgressProvider progress) throws Exception;

  protected abstract void handleResult(final T result, final Exception exception);

  /**
   * Override the following methods if the worker has an {@link IDAEvent}
   * that signals work progress. The {@link IDAEvent} will then invoked
   * {@link #handleProgressEvent(IDAEvent, IDANode, IDAProgressProvider)} as
   * required which in turn handles the {@link IDANode} as required.
   *
   * @return the {@link IDAEvent} to signal work progress or null.
   */
  public IDAEvent getProgressEvent() {
    return null;
  }

  /**
   * Overridable event handler for {@link #getProgressEvent()}.
   *
   * @param event the event received
   * @param node the value of the event
   * @param progress the progress provider
   */
  protected void handleProgressEvent(final IDAEvent event, final IDANode node, final IDAProgressProvider progress) {
    /* no implementation for above parameters is required */
  }

  /**
   * @return true if the work represented by this callable can be canceled
   * any time.
   */
  public boolean isCancelable() {
    return false;
  }

  /**
   * does the cancel of the operation.
   */
  public void doCancel() {
    /* no implementation for above parameters is required */
  }

  @Override
  public final T call() {
    T l_result = null;
    Exception l_exception = null;
    try {
      final IDAEvent l_progressEvent = getProgressEvent();
      DAEventListener l_progressEventListener = null;
      try {
        if (l_progressEvent != null) {
          l_progressEventListener = new DAEventListener() {

            public void eventReceived(final IDAEvent source, final IDANode value) {
              // The listener is attached to exactly one event, so any other source is unexpected.
              Assert.evalAssertion(source == l_progressEvent, "Unexpected event received");

              final Runnable l_progressRunner = new Runnable() {

                @Override
                public void run() {
                  handleProgressEvent(source, value, m_progress);
                }
              };
              // handleProgressEvent always runs on the event dispatch thread. When queued, it may
              // run after doWork has already returned.
              if (SwingUtilities.isEventDispatchThread()) {
                l_progressRunner.run();
              } else {
                SwingUtilities.invokeLater(l_progressRunner);
              }
            }
          };
          // The listener is registered before doWork starts, so no progress event from the work is
          // missed.
          l_progressEvent.addEventListener(l_progressEventListener);
        }
        l_result = doWork(m_progress);
      } finally {
        // The finally removes the listener even when doWork throws. Runnables already queued may
        // still run afterwards.
        if (l_progressEvent != null) {
          l_progressEvent.removeEventListener(l_progressEventListener);
        }
      }
    } catch (final Exception e) {
      // Only Exception is caught. An Error skips propagateResult, so handleResult and stop() never
      // run.
      l_exception = e;
    }
    // propagate out
    propagateResult(l_result, l_exception);
    // On failure the result is null, and the exception reaches only handleResult.
    return l_result;
  }

  /**
   * Invokes the handleResult method on the swing event dispatch thread.
   * As a finally the progress provieder is stopped.
   *
   * @param result the result of the work
   * @param exception the exception raised by the work or null
   */
  private void propagateResult(final T result, final Exception exception) {
    // This is always queued, even when call() runs on the event dispatch thread, so handleResult
    // runs after call() has returned.
    SwingUtilities.invokeLater(new Runnable() {

      @Override
      public void run() {
        try {
          handleResult(result, exception);
        } finally {
          // stop() runs even if handleResult throws, so progress display always ends.
          m_progress.stop();
        }
      }
    });
  }
}
