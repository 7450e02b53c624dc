/*
 * Procedure that transfers nothing: run reports each step from ERASE through DONE at 100% with
 * FU_OK to the registered listeners, in that order, and ignores the model.
 */
package de.galrivio.sopas.div06.firmwareupdate.model;

import de.galrivio.sopas.utils.ListenerSupport;

/**
 * Procedure implementation that does nothing. Useful for testing
 * the rest of the software.
 * 
 */
public final class DoNothingProcedure implements IDownloadProcedure {
    
    private final DownloadListenerSupport m_ls = new DownloadListenerSupport();

    @Override
    public void addListener(final IDownloadListener listener) {
        m_ls.addListener(listener);
    }

    @Override
    public void removeListener(final IDownloadListener listener) {
        m_ls.removeListener(listener);
    }

    @Override
    public void run(final IFwUpdateModel model) {
        // Reported synchronously on the calling thread, so every listener has seen all five steps
        // when run returns.
        m_ls.state(IDownloadListener.Step.ERASE, 100, Status.FU_OK);
        m_ls.state(IDownloadListener.Step.TRANSFER, 100, Status.FU_OK);
        m_ls.state(IDownloadListener.Step.STORE, 100, Status.FU_OK);
        m_ls.state(IDownloadListener.Step.VALIDATE, 100, Status.FU_OK);
        m_ls.state(IDownloadListener.Step.DONE, 100, Status.FU_OK);
    }
    
    private static final class DownloadListenerSupport extends ListenerSupport<IDownloadListener> {
     
        /**
         * Forwards one state update to each listener registered at the time of the call.
         */
        void state(final IDownloadListener.Step step, final int percentage, final Status status) {
            for (final IDownloadListener l : getListeners()) {
                l.state(step, percentage, status);
            }
        }

    }
}
