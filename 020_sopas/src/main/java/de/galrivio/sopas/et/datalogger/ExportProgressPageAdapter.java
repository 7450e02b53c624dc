package de.galrivio.sopas.et.datalogger;

import com.google.common.eventbus.Subscribe;

import de.galrivio.sopas.datalogger.api.export.ExporterEvent;
import de.galrivio.sopas.datalogger.api.export.ICancelExportCallback;
import de.galrivio.sopas.datalogger.frontend.dialogs.exportwizard.common.IProgressPage;
import de.galrivio.sopas.eventbus.EventBus;
import de.galrivio.sopas.eventbus.RunInEDT;

/**
 * Adapts events from the IDataLogger to the progress page callback.
 * The events will be processed on the EDT to be fit the JFX model.
 *
 */
public class ExportProgressPageAdapter implements ICancelExportCallback {

    private final IProgressPage m_progressPage;

    public ExportProgressPageAdapter(IProgressPage progressPage) {
        m_progressPage = progressPage;
        // From construction on, every ExporterEvent posted on the bus reaches the progress page,
        // until the export that made this adapter unregisters it.
        EventBus.register(this);
    }

    /*
     * @see de.galrivio.sopas.datalogger.api.export.ICancelExportCallback#isCancelled()
     */
    @Override
    public boolean isCancelled() {
        return m_progressPage.isCanceled();
    }

    @Subscribe
    @RunInEDT
    public void onEvent(ExporterEvent event) {
        // The kind decides the subclass, so each case casts to its matching event type. Other
        // kinds are dropped.
        switch (event.getKind()) {
            case MESSAGE: {
                ExporterEvent.ExportMessage l_event = (ExporterEvent.ExportMessage) event;
                m_progressPage.onProgress(l_event.getMessage(), l_event.getArgs());
                break;
            }
            case PROGRESS: {
                ExporterEvent.ExportProgress l_event = (ExporterEvent.ExportProgress) event;
                m_progressPage.onProgress(l_event.getPercentageCompleted());
                break;
            }
            default:
                // ignore
                break;
        }
    }
}
