/*
 * Runs a DFXTaskBase as a DeviceTask: the wrapped callable does the work, validation and result
 * handling, while this task supplies the device services the callable needs. Before the work
 * starts the task installs itself, on the JavaFX thread, as the callable's concurrency context,
 * exposing the device model executor, the model and a blocking dialog handler. Results and
 * exceptions are passed back on the JavaFX thread and waited for. The scheduled, running,
 * succeeded, cancelled and failed callbacks are each forwarded to the callable.
 */
package de.galrivio.sopas.etlogic.modelcontext;

import de.galrivio.sopas.etlogic.tasks.DeviceTask;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxConverter;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.idefix.model.api.DFXModel;
import de.galrivio.sopas.idefix.model.api.concurrent.DFXTaskBase;
import de.galrivio.sopas.idefix.model.api.concurrent.IDFXConcurrencyContext;
import de.galrivio.sopas.idefix.ui.api.dialogbox.DFXDialogBox;
import de.galrivio.sopas.idefix.ui.api.dialogbox.DFXDialogOption;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.utils.SingleThreadedExecutor;

/**
 * Generic wrapper task. Can wrap any {@link DFXTaskBase}.<p>
 *
 */
final class WrappingDFXTask<T extends Object> extends DeviceTask<T> implements IDFXConcurrencyContext {
    
    private final DFXTaskBase<?, T> m_callable;
    private final IMessageBoxHandler m_messageBoxHandler;

    WrappingDFXTask(IETDevice a_device, String a_title, DFXTaskBase<?, T> a_callable) {
        
        // The validate reference and a DFXResultHandler go to DeviceTask, so validation and
        // outcome handling stay with the callable.
        super(a_device, a_title, false, a_callable::validate, new DFXResultHandler<T>(a_callable));
        
        m_callable = a_callable;
        // The message-box handler is fetched once from the device at construction and reused for
        // every dialog.
        m_messageBoxHandler = a_device.getMessageBoxHandler();
    }
    
    @Override
    protected T doWork() throws Exception {
        
        // The feature callables need a way to switch their threads. They can run on UI
        // thread or the device model sequencer thread.
        
        FXUtil.runLaterAndWait(() -> m_callable.setConcurrencyContext(WrappingDFXTask.this));
        // runLaterAndWait blocks until the context is set, so the callable can use it from the
        // first line of its doWork, which then runs on the calling thread.
        return m_callable.doWork();
    }
    
    /**
     * Adapter handing the task's outcome back to the callable on the JavaFX thread, blocking until
     * the callable has handled it.
     */
    private static class DFXResultHandler<T> implements IResultHandler<T> {

        private DFXTaskBase<?, T> m_callable;

        private DFXResultHandler(DFXTaskBase<?, T> a_callable) {
            m_callable = a_callable;
        }

        @Override
        public void handleResult(T a_result) {
            FXUtil.runLaterAndWait(() -> m_callable.handleResult(a_result));
        }

        @Override
        public void handleException(Exception a_exception, boolean a_isCancelled) {
            // The cancellation flag is dropped; the callable receives only the exception.
            FXUtil.runLaterAndWait(() -> m_callable.handleException(a_exception));
        }
    }
    
    @Override
    public SingleThreadedExecutor getDeviceModelExecutor() {
        return getDevice().getCoreDevice().getDeviceModelExecutor();
    }
    
    @Override
    public DFXModel getModel() {
       // Looked up on each call through the device's current model context; a context such as
       // SuddDeviceModelContext returns null here.
       return getDevice().getModelContext().getModel(); 
    }
    
    @Override
    public DFXDialogOption handleAndWait(DFXDialogBox a_messageBoxContent) {
        // Converts the DFX dialog to the handler's message-box type, blocks until a choice is
        // made, then converts that choice back to a DFXDialogOption.
        return MessageBoxConverter.convert(m_messageBoxHandler.handleAndWait(MessageBoxConverter.convert(a_messageBoxContent)));
    }
    
    @Override
    protected void scheduled() {
        m_callable.scheduled();
    }
    
    @Override
    protected void running() {
        m_callable.running();
    }
    
    @Override
    protected void succeeded() {
        m_callable.succeeded();
    }
    
    @Override
    protected void cancelled() {
        m_callable.cancelled();
    }
    
    @Override
    protected void failed() {
        m_callable.failed();
    }
}
