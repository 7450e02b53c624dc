/*
 * Shared base for the export tasks: it stores the device, the SPC writer, the reading conflicts, a
 * progress listener and a cancel callback, and exposes them through getters. Each subclass
 * implements call() as a Callable<Void> that drives the writer for its kind of device and returns
 * null.
 */
package de.galrivio.sopas.etlogic.core.operations.spcexport;

import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.zero.api.spc.ISpcReadingConflict;
import de.galrivio.sopas.zero.api.spc.ISpcWriter;
import de.galrivio.sopas.zero.api.spc.SpcCancelCallback;
import de.galrivio.sopas.zero.api.spc.SpcProgressListener;

import java.util.List;
import java.util.concurrent.Callable;

abstract class ExportOperation implements Callable<Void> {

    private final IETDevice m_device;
    private final ISpcWriter m_spcWriter;
    private final SpcProgressListener m_spcProgressListener;
    private final SpcCancelCallback m_spcCancelCallback;
    /**
     * Kept as the caller's list without copying; the Idefix and legacy operations pass it
     * unchanged to the writer.
     */
    private List<ISpcReadingConflict> m_conflicts;

    ExportOperation(IETDevice device, ISpcWriter spcWriter, List<ISpcReadingConflict> conflicts,
                    SpcProgressListener spcProgressListener, SpcCancelCallback spcCancelCallback) {
        m_device = device;
        m_spcWriter = spcWriter;
        m_conflicts = conflicts;
        m_spcProgressListener = spcProgressListener;
        m_spcCancelCallback = spcCancelCallback;
    }

    public IETDevice getDevice() {
        return m_device;
    }

    public ISpcWriter getSpcWriter() {
        return m_spcWriter;
    }

    public List<ISpcReadingConflict> getConflicts() {
        return m_conflicts;
    }

    public SpcProgressListener getSpcProgressListener() {
        return m_spcProgressListener;
    }

    public SpcCancelCallback getSpcCancelCallback() {
        return m_spcCancelCallback;
    }

}
