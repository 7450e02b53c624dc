package de.galrivio.sopas.device.integration;

import de.galrivio.sopas.control.api.DAUICallable;
import de.galrivio.sopas.control.api.IDAProgressProvider;
import de.galrivio.sopas.control.api.IDAUIExecutor;
import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.framework.device.model.api.DeviceModelExecutor;
import de.galrivio.sopas.uiutils.BusyGlassPane;
import de.galrivio.sopas.uiutils.SwingUtil;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

/**
 * An executor that can be used by DAControls to tell the framework to execute certain tasks.
 * Progress can be visualized on a busy glass pane of the blocked window.
 */
public class DAUIExecutor implements IDAUIExecutor {

    private final DeviceModelExecutor m_delegate;

    public DAUIExecutor(final DeviceModelExecutor delegate) {
        m_delegate = delegate;
    }

    /**
     * hands the callable to the device model executor
     * 
     * @param callee the callable to execute
     */
    @Override
    public <T> void invokeLater(final Callable<T> callee) {
        m_delegate.invokeLater(callee);
    }

    @Override
    public <T> T invokeAndWait(final Callable<T> callee) throws InterruptedException, ExecutionException {
        // Waiting on the event dispatch thread would block the UI until the task finishes, so this
        // call is refused there.
        if (SwingUtilities.isEventDispatchThread()) {
            throw new IllegalStateException("Never call invokeAndWait from the EDT!");
        }
        return m_delegate.invokeAndWait(callee);
    }

    /**
     * queues the callable and blocks the ui of the given context while it runs
     * 
     * @param callee the callable to execute
     * @param context the component to be blocked
     * @throws IllegalStateException if not called from the EDT
     */
    @Override
    public <T> void invokeAndBlockUI(final DAUICallable<T> callee, final Component context) {
        // The glass pane lookup touches Swing components, so this must run on the EDT. The task
        // itself is only queued and does not run inline.
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new IllegalStateException("InvokeAndBlockUI must be called from the EDT");
        }

        // With a null context, or without a BusyGlassPane, no progress provider is set and the
        // task is still queued.
        if (context != null) {
            // try to get the root pane for the given component
            Window l_window;
            // A Window context is used directly; any other component is resolved to its window
            // ancestor, which is null for an undisplayed component.
            if (context instanceof Window) {
                l_window = (Window) context;
            } else {
                l_window = SwingUtilities.getWindowAncestor(context);
            }

            if (l_window instanceof RootPaneContainer) {
                final Component l_comp = ((RootPaneContainer) l_window).getGlassPane();

                if (l_comp instanceof BusyGlassPane) {
                    // add an abort listener to allow cancelling the UI
                    BusyGlassPane.ICancelListener l_cl = null;
                    // For a non-cancelable callee the listener stays null and is passed as such to
                    // the glass pane.
                    if (callee.isCancelable()) {
                        l_cl = new BusyGlassPane.ICancelListener() {
                            @Override
                            public void cancelClicked(final MouseEvent e) {
                                callee.doCancel();
                            }
                        };
                    }

                    callee.setProgressProvider(new SafeProgressProvider((BusyGlassPane) l_comp, l_cl));
                }
            }
        }

        // When a progress event is present, the callee is wrapped so that the event is registered
        // only while the callee runs.
        if (callee.getProgressEvent() != null) {
            invokeLater(new ProgressEventCallable<T>(callee.getProgressEvent(), callee));
        } else {
            invokeLater(callee);
        }
    }

    /**
     * provide securely methods to be executed on the EDT to update a glasspane
     * 
     */
    final static class SafeProgressProvider implements IDAProgressProvider {

        final BusyGlassPane m_glassPane;

        public SafeProgressProvider(final BusyGlassPane glassPane, final BusyGlassPane.ICancelListener cancelListener) {
            m_glassPane = glassPane;

            // activate the glass pane
            SwingUtil.invokeThreadSafeDontWait(new Runnable() {
                @Override
                public void run() {
                    m_glassPane.start(1000, cancelListener);
                }
            });
        }

        @Override
        public void setShowMessage(final boolean b) {
            SwingUtil.invokeThreadSafeDontWait(new Runnable() {
                @Override
                public void run() {
                    m_glassPane.setShowMessage(b);
                }
            });
        }

        @Override
        public void setShowProgress(final boolean b) {
            SwingUtil.invokeThreadSafeDontWait(new Runnable() {
                @Override
                public void run() {
                    m_glassPane.setShowProgress(b);
                }
            });
        }

        @Override
        public void setMessage(final String message) {
            SwingUtil.invokeThreadSafeDontWait(new Runnable() {
                @Override
                public void run() {
                    m_glassPane.setMessage(message);
                }
            });
        }

        @Override
        public void setProgress(final int progress) {
            SwingUtil.invokeThreadSafeDontWait(new Runnable() {
                @Override
                public void run() {
                    m_glassPane.setProgress(progress);
                }
            });
        }

        @Override
        public void stop() {
            SwingUtil.invokeThreadSafeDontWait(new Runnable() {
                @Override
                public void run() {
                    m_glassPane.stop();
                }
            });

        }
    }

    private final class ProgressEventCallable<V> implements Callable<V> {

        private final IDAEvent m_event;
        private final Callable<V> m_callable;

        private ProgressEventCallable(final IDAEvent event, final Callable<V> callable) {
            super();
            m_event = event;
            m_callable = callable;
        }

        @Override
        public V call() throws Exception {
            // The finally block removes the progress event even when the callable throws.
            try {
                m_delegate.addProgressEvent(m_event);
                return m_callable.call();
            } finally {
                m_delegate.removeProgressEvent(m_event);
            }
        }
    }

}
