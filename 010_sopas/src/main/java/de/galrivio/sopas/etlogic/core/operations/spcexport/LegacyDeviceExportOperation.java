/*
 * Exports a legacy device by passing its core device, description, conflicts and the progress and
 * cancel hooks straight to the writer. Unlike the other operations it sends no start or end export
 * notifications to the model, and an SpcException is not caught here but propagates to whoever
 * runs call().
 */
package de.galrivio.sopas.etlogic.core.operations.spcexport;

import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.zero.api.spc.ISpcReadingConflict;
import de.galrivio.sopas.zero.api.spc.ISpcWriter;
import de.galrivio.sopas.zero.api.spc.SpcCancelCallback;
import de.galrivio.sopas.zero.api.spc.SpcProgressListener;

import java.util.List;

public class LegacyDeviceExportOperation extends ExportOperation {

    public LegacyDeviceExportOperation(IETDevice device, ISpcWriter spcWriter,
            List<ISpcReadingConflict> conflicts, SpcProgressListener spcProgressListener,
            SpcCancelCallback spcCancelCallback) {
        super(device, spcWriter, conflicts, spcProgressListener, spcCancelCallback);
    }

    @Override
    public Void call() throws Exception {
        getSpcWriter().addDevice(getDevice().getCoreDevice(), getDevice().getCoreDevice().getDescription(),
                getConflicts(), getSpcProgressListener(), getSpcCancelCallback());
        return null;
    }

}
