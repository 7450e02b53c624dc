/*
 * Base for download tasks that write variables and files either to one device or to the slots of a
 * system. It holds the settings every download shares: cyclic-job suspension, progress listener,
 * cancel callback and write use case. It also holds two maps from a key to the variables and files
 * to write. Subclasses implement call(), look items up by the device's UID as a decimal string or
 * by a slot id, and return a map from such a key to the per-item errors.
 */
package de.galrivio.sopas.etlogic.core.operations.download;

import de.galrivio.sopas.device.api.DAProgressListener;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.etlogic.modelcontext.IETSystemSlot;
import de.galrivio.sopas.framework.device.model.api.ICoreFile;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.idefix.model.api.DFXWriteUseCase;
import de.galrivio.sopas.scl.CancelCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public abstract class DownloadOperation implements Callable<Map<String, Map<IDACidItem, Exception>>> {

    /**
     * Result key for single-device downloads, which have one target and no slot id; the device
     * subclass stores errors and reads conflicts back under this same key.
     */
    static final String EMPTY_KEY = "";

    private final IETDevice m_device;

    private final boolean m_suspendCyclicJobs;

    private final DAProgressListener m_progressListener;

    private final CancelCallback m_cancelCallback;

    private final DFXWriteUseCase m_useCase;

    /**
     * Keyed by slot id or by the device UID string; both maps are kept as passed in.
     */
    private final Map<String, List<ICoreVariable>> m_relevantVariables;

    private final Map<String, List<ICoreFile>> m_relevantFiles;


    public DownloadOperation(final IETDevice device, final Map<String, List<ICoreVariable>> variables,
                             final Map<String, List<ICoreFile>> files, final boolean suspendCyclicJobs,
                             final DAProgressListener progressListener, final CancelCallback cancelCallback,
                             final DFXWriteUseCase useCase) {
        m_device = device;
        m_suspendCyclicJobs = suspendCyclicJobs;
        m_progressListener = progressListener;
        m_cancelCallback = cancelCallback;
        m_useCase = useCase;

        m_relevantVariables = variables;
        m_relevantFiles = files;
    }


    public IETDevice getDevice() {
        return m_device;
    }


    public boolean isSuspendCyclicJobs() {
        return m_suspendCyclicJobs;
    }


    public DAProgressListener getProgressListener() {
        return m_progressListener;
    }


    public CancelCallback getCancelCallback() {
        return m_cancelCallback;
    }


    public DFXWriteUseCase getUseCase() {
        return m_useCase;
    }


    public List<ICoreVariable> getDownloadRelevantVariables() {
        // A plain device is looked up by its UID in decimal, so UID 42 is looked up as "42".
        return getDownloadRelevantVariables(Long.toString(getDevice().getUID()));
    }


    public List<ICoreVariable> getDownloadRelevantVariables(final IETSystemSlot slot) {
        return getDownloadRelevantVariables(slot.getId());
    }


    public List<ICoreVariable> getDownloadRelevantVariables(final String key) {
        // A missing key yields a new empty list that is not put into the map, so adding to it
        // changes nothing stored here.
        return m_relevantVariables.getOrDefault(key, new ArrayList<>());
    }


    public List<ICoreFile> getDownloadRelevantFiles() {
        return getDownloadRelevantFiles(Long.toString(getDevice().getUID()));
    }


    public List<ICoreFile> getDownloadRelevantFiles(final IETSystemSlot slot) {
        return getDownloadRelevantFiles(slot.getId());
    }


    public List<ICoreFile> getDownloadRelevantFiles(final String key) {
        return m_relevantFiles.getOrDefault(key, new ArrayList<>());
    }
}
