package de.galrivio.sopas.control.api;

import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Convenience action that runs {@link #doSavePermanent(IDAProgressProvider)}
 * from {@link #actionPerformed(ActionEvent)} if
 * {@link #isSavePermanentRecommended(IDAProgressProvider)} returns true.
 */
public abstract class DASavePermanentAction extends DAAction {
  private static final Logger LOG = Logger.getLogger(DASavePermanentAction.class.getName());

  @Override
  public final void actionPerformed(final ActionEvent e) {
    // The check and the save run in one doWork, so both happen on the executor and never on the
    // caller's thread.
    final DAUICallable<Void> l_callable = new DAUICallable<Void>() {

      @Override
      protected Void doWork(final IDAProgressProvider progress) throws Exception {
        // When no save is recommended, nothing is sent, and handleResult still runs with a null
        // exception.
        if (isSavePermanentRecommended(progress)) {
          doSavePermanent(progress);
        }
        return null;
      }

      @Override
      protected void handleResult(final Void result, final Exception ex) {
        if (ex != null) {
          // Failures are only logged. The message may be null.
          LOG.log(Level.SEVERE, ex.getMessage());
        }
      }

    };
    // on the event dispatch thread the UI is blocked while the work runs,
    // otherwise the caller waits for the result
    if (SwingUtilities.isEventDispatchThread()) {
      // This returns at once; the result arrives later on the event dispatch thread through
      // handleResult.
      getContext().getDeviceModelExecutor().invokeAndBlockUI(l_callable, getContext().getContainer());
    } else {
      try {
        // Exceptions from doWork never get here, because call() catches them and hands them to
        // handleResult.
        getContext().getDeviceModelExecutor().invokeAndWait(l_callable);
      } catch (final Exception ex) {
        LOG.log(Level.SEVERE, ex.getMessage());
      }
    }
  }

  /**
   * Implementations should check whether the device is in a state
   * that needs to be permanently saved.
   * @param progress the progress monitor
   * @return <code>true</code> if saving is required, <code>false</code> otherwise
   * @throws Exception in any error occurs
   */
  public abstract boolean isSavePermanentRecommended(IDAProgressProvider progress)
    throws Exception;

  /**
   * Implementations should send a SavePermanent. This is called from worker
   * thread think: no messages and no code with threading issues.
   * @param progress the progress monitor
   * @throws Exception in any error occurs
   */
  public abstract void doSavePermanent(IDAProgressProvider progress) throws Exception;

}
