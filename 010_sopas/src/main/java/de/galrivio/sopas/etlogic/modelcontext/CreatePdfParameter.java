/*
 * Carries the model, its executor and the target PDF file to a create-PDF callback, all fixed at
 * construction. The invoke methods pass callables to the executor: one queues them without
 * waiting, the other blocks the caller until the result comes back.
 */
package de.galrivio.sopas.etlogic.modelcontext;

import de.galrivio.sopas.framework.device.model.api.DeviceModelExecutor;
import de.galrivio.sopas.idefix.model.api.DFXModel;
import de.galrivio.sopas.idefix.model.api.feature.IDFXCreatePdfParameter;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public class CreatePdfParameter implements IDFXCreatePdfParameter {

    private final DFXModel m_model;
    private final DeviceModelExecutor m_deviceModelExecutor;
    private final File m_pdfFile;

    public CreatePdfParameter(DeviceModelExecutor deviceModelExecutor,
                              DFXModel model,
                              File pdfFile) {
        this.m_deviceModelExecutor = deviceModelExecutor;
        this.m_model = model;
        this.m_pdfFile = pdfFile;
    }

    public <R> void invokeLaterOnDeviceExecutor(Callable<R> callee) {
        this.m_deviceModelExecutor.invokeLater(callee);
    }

    public <V> V invokeAndWaitOnDeviceExecutor(Callable<V> callee) throws InterruptedException, ExecutionException {
        return this.m_deviceModelExecutor.invokeAndWait(callee);
    }

    @Override
    public <M extends DFXModel> M getModel() {
        // Unchecked cast to the model type the caller picks; a mismatch fails with
        // ClassCastException at the caller's assignment.
        return (M) m_model;
    }

    /**
     * Get the file where PDF need to be written to.
     *
     * @return PDF file
     */
    @Override
    public File getPdfFile() {
        return m_pdfFile;
    }
}
