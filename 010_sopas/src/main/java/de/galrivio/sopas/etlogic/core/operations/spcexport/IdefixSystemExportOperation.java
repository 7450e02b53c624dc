/*
 * Exports a system device into one SPC container: first its own core device, then the core device
 * of every system slot, all inside a single startExportToFile and endExportToFile bracket on the
 * device model executor. A failure on any slot is wrapped with that slot's id and caught by the
 * outer handler. The whole export then ends with ERROR, and the slots after it are not written.
 */
package de.galrivio.sopas.etlogic.core.operations.spcexport;

import de.galrivio.sopas.etlogic.modelcontext.ETSlotModelContext;
import de.galrivio.sopas.etlogic.modelcontext.IETSystemSlot;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.idefix.model.api.DFXTaskResult;
import de.galrivio.sopas.zero.api.spc.ISpcReadingConflict;
import de.galrivio.sopas.zero.api.spc.ISpcWriter;
import de.galrivio.sopas.zero.api.spc.SpcCancelCallback;
import de.galrivio.sopas.zero.api.spc.SpcException;
import de.galrivio.sopas.zero.api.spc.SpcProgressListener;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IdefixSystemExportOperation extends ExportOperation {

    private static final Logger LOG = Logger.getLogger(IdefixSystemExportOperation.class.getName());

    public IdefixSystemExportOperation(IETDevice device, ISpcWriter spcWriter, List<ISpcReadingConflict> conflicts,
            SpcProgressListener spcProgressListener, SpcCancelCallback spcCancelCallback) {
        super(device, spcWriter, conflicts, spcProgressListener, spcCancelCallback);
    }

    @Override
    public Void call() throws Exception {
        getDevice().getCoreDevice().getDeviceModelExecutor().invokeAndWait(() -> {
            getDevice().getModelContext().getModel().startExportToFile();
            return null;
        });

        try {
            getSpcWriter().addDevice(getDevice().getCoreDevice(), getDevice().getCoreDevice().getDescription(),
                    getConflicts(), getSpcProgressListener(), getSpcCancelCallback());

            // Slots are written in the order getSystemSlots returns them, always after the
            // system's own device.
            for (IETSystemSlot s : getDevice().toSystem().getSystemSlots()) {
                // The cast to ETSlotModelContext is needed to reach the slot's core device; a slot
                // of any other type throws ClassCastException, which the SpcException handler
                // below does not catch.
                ETSlotModelContext l_slot = (ETSlotModelContext) s;
                try {
                    getSpcWriter().addDevice(l_slot.getCoreDevice(), l_slot.getCoreDevice().getDescription(),
                            getConflicts(), getSpcProgressListener(), getSpcCancelCallback());
                } catch (SpcException e) {
                    // Rethrown with the slot id so the logged message names the failing slot; the
                    // outer catch turns it into an ERROR result.
                    throw new SpcException("The system cannot write its' slot (id=" + l_slot.getId()
                            + ") content into the sopas-container.", e);
                }
            }
        } catch (SpcException e) {
            LOG.log(Level.WARNING, "SpcExeption occured when writing the system.", e);

            getDevice().getCoreDevice().getDeviceModelExecutor().invokeAndWait(() -> {
                getDevice().getModelContext().getModel().endExportToFile(DFXTaskResult.ERROR);
                return null;
            });
            return null;
        }

        getDevice().getCoreDevice().getDeviceModelExecutor().invokeAndWait(() -> {
            getDevice().getModelContext().getModel().endExportToFile(DFXTaskResult.SUCCESS);
            return null;
        });

        return null;
    }
}
