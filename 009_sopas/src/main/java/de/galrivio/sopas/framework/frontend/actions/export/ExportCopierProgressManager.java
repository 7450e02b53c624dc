/*
 * Adapts an export progress manager to the copier's interface by forwarding progress and cancel.
 * It also keeps its own cancel flag, which the copier polls between entries, and reset clears that
 * flag for another run.
 */
package de.galrivio.sopas.framework.frontend.actions.export;

public class ExportCopierProgressManager implements ICopierProgressManager {

    private boolean m_cancelIsActivated = false;
    private final IExportProgressManager m_progressManager;

    public ExportCopierProgressManager(IExportProgressManager progressManager) {
	m_progressManager = progressManager;
    }

    @Override
    public void cancel() {
	// The flag is set before forwarding, so the copier stops at its next check.
	m_cancelIsActivated = true;
	m_progressManager.cancel();
    }

    @Override
    public boolean isCancelActivated() {
	return m_cancelIsActivated;
    }

    public void reset() {
	m_cancelIsActivated = false;
    }

    @Override
    public void progressNext(String element) {
	m_progressManager.progressNext(element);
    }
}
