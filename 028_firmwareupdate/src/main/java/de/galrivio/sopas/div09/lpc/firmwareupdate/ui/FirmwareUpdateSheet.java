/*
 * Assembles the firmware update wizard from its pages and adjusts navigation around the download.
 * The connect page is added only for version 0; six further pages always follow in a fixed order,
 * ending with the download page. While the download page is active, Back is off and Cancel and
 * Finish follow that page's flags, and Cancel first asks the page to interrupt its worker. The
 * chosen port name arrives through setComport, which notifies on the sheet's SafeSync. A static
 * model shared by all sheets is loaded in setModel and saved on Finish.
 */
package de.galrivio.sopas.div09.lpc.firmwareupdate.ui;

import de.galrivio.sopas.dialogs.DefaultPropertySheet;
import de.galrivio.sopas.div09.lpc.firmwareupdate.model.DownloadProcedure;
import de.galrivio.sopas.div09.lpc.firmwareupdate.model.IFwUpdateModel;
import de.galrivio.sopas.div09.lpc.firmwareupdate.ssp.Version;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.utils.SafeSync;

public final class FirmwareUpdateSheet extends DefaultPropertySheet {

	static final Version TOOL_VERSION = Version.parse("V1.0.0.0");

	private String m_comport = null;

	/**
	 * Shared by every sheet and null until setModel runs; doFinish calls storeToPrefs on it.
	 */
	private static IFwUpdateModel m_model = null;

	// --------------------------------------------------------------------------

	/** the page performing the download */
	private final DownloadPage m_downloadPage;

	private final SelectFilePage m_selectFilePage;

	private final CheckPasswordPage m_checkpasswordPage;

	private final RestartDevicePage m_RestartDevicePage;

	private final int m_version;

	private final SafeSync m_sync = new SafeSync();

	private final ConnectPage m_ConnectPage;

	private IConnection m_connection;

	// --------------------------------------------------------------------------

	public FirmwareUpdateSheet(int version) {
		super(2, null);

		m_version = version;

		m_downloadPage = new DownloadPage(new DownloadProcedure());
		m_checkpasswordPage = new CheckPasswordPage();
		m_selectFilePage = new SelectFilePage();
		m_ConnectPage = new ConnectPage(this);
		m_RestartDevicePage = new RestartDevicePage(this);
		// the connect page is only shown for version 0
		if (m_version == 0) {
			addPage(m_ConnectPage);
		}

		addPage(m_RestartDevicePage);
		addPage(m_selectFilePage);
		addPage(m_checkpasswordPage);
		addPage(new CheckVersionsPage());
		addPage(new GeneralWarningPage());
		addPage(m_downloadPage);
	}

	// --------------------------------------------------------------------------

	@Override
	protected void doBack() {
		// The parent moves back first, so getActivePage already names the page reached. Stepping
		// back onto the connect page ends the restart page's thread.
		super.doBack();

		// back on the connect page: stop the restart thread
		if (getActivePage() == m_ConnectPage) {

			m_RestartDevicePage.terminateThread();
		}
	}

	@Override
	protected void doFinish() {
		m_model.storeToPrefs();
		super.doFinish();
	}

	@Override
	protected void doCancel() {

		if (getActivePage() == m_downloadPage) {
			// delegate to download page
			if (!m_downloadPage.interrupt()) {
				return;
			}
		}

		// The restart page runs its own cancel before the parent cancels the sheet. The connection
		// is disconnected last, and any exception from that is swallowed.
		if (getActivePage() == m_RestartDevicePage) {
			m_RestartDevicePage.doCancel();
		}

		super.doCancel();

		try {
			m_connection.disconnect();
		} catch (Exception e) {
			// ignore
		}
	}

	@Override
	public boolean isBackEnabled() {
		if (getActivePage() == m_downloadPage) {
			return false;
		}

		return super.isBackEnabled();

	}

	@Override
	public boolean isCancelEnabled() {
		if (getActivePage() == m_downloadPage) {
			return m_downloadPage.isCancelEnabled();
		}

		return super.isCancelEnabled();
	}

	@Override
	public boolean isFinishEnabled() {
		if (getActivePage() == m_downloadPage) {
			return m_downloadPage.isFinishEnabled();
		}

		return super.isFinishEnabled();
	}

	/**
	 * Called when the connect page is deactivated. The update and the notify happen under the
	 * SafeSync monitor, so a thread waiting on getSync() can see the new name.
	 */
	public void setComport(String l_comport) {
		synchronized (getSync()) {
			m_comport = l_comport;
			getSync().safeNotify();
		}
	}

	public String getComport() {
		return m_comport;
	}

	public static final IFwUpdateModel getModel() {
		return m_model;
	}

	/**
	 * Loads the model's preferences immediately; a null model makes this call throw.
	 */
	static final void setModel(final IFwUpdateModel a_model) {
		m_model = a_model;
		m_model.loadFromPrefs();
	}

	SafeSync getSync() {
		return m_sync;
	}

}
