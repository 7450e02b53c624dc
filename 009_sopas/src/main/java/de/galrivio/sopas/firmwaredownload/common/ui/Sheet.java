package de.galrivio.sopas.firmwaredownload.common.ui;

import de.galrivio.sopas.dialogs.DefaultPropertySheet;
import de.galrivio.sopas.dialogs.IPropertyPage;
import de.galrivio.sopas.firmwaredownload.common.SheetAdapter;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.swing.JFrame;

/**
 * Wizard sheet; download pages from the adapter are placed in front of the fixed pages listed in
 * STATIC_PAGES.
 */
public final class Sheet extends DefaultPropertySheet {

	/** the sheet wizard pages that are not handled by the sheet adapter **/
	private static final List<Class<? extends AbstractFwDownloadPage>> STATIC_PAGES;

	static {
		final ArrayList<Class<? extends AbstractFwDownloadPage>> l_tmp = new ArrayList<Class<? extends AbstractFwDownloadPage>>();
		// Pages whose class is listed here ignore the sheet adapter for Back, Cancel and Proceed.
		l_tmp.add(de.galrivio.sopas.firmwaredownload.common.ui.SelectNextStepsPage.class);
		STATIC_PAGES = Collections.unmodifiableList(l_tmp);
	}

	private static final long serialVersionUID = -8513178521364886169L;
	private static final int DOWNLOAD_INSERT_INDEX = 0;
	private final InternalModel m_model = new InternalModel();
	private SheetAdapter m_sheetAdapter = null;
	private CountDownLatch m_latch;
	private boolean m_success;

	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(Sheet.class);

	public Sheet(final IToolAccess toolAccess, final File sdv) {
		super(2, null);

		addPage(new SelectNextStepsPage(m_model));
	}

	/*********************************************************************************************
	 * DefaultPropertySheet overrides
	 *********************************************************************************************/

	public String getTitle() {
		return RES.getString("sheet.title");
	}

	/**
	 * Without an adapter, Back is disabled on every page. It is also disabled on every static
	 * page.
	 */
	@Override
	public boolean isBackEnabled() {
		/*
		 * Back is only possible on pages handled by the sheet adapter; on static
		 * pages the back button is disabled.
		 */
		if (m_sheetAdapter != null
				&& !STATIC_PAGES.contains(getActivePage().getClass())) {
			return m_sheetAdapter.isBackEnabled(this, super.isBackEnabled());
		}
		return false;
	}

	@Override
	public boolean isCancelEnabled() {
		// Without an adapter, or on a static page, the base sheet decides.
		if (m_sheetAdapter != null
				&& !STATIC_PAGES.contains(getActivePage().getClass())) {
			return m_sheetAdapter.isCancelEnabled(this, super.isCancelEnabled());
		}
		return super.isCancelEnabled();
	}

	@Override
	public boolean isProceedEnabled() {
		if (m_sheetAdapter != null
				&& !STATIC_PAGES.contains(getActivePage().getClass())) {
			return m_sheetAdapter.isProceedEnabled(this, super.isProceedEnabled());
		}
		return super.isProceedEnabled();
	}

	/**
	 * Inserts the given pages in front of the static pages and activates the
	 * first page.
	 */
	public void insertDownloadPages(final List<? extends IPropertyPage> pages) {
		// Inserting at index 0 in reverse order keeps the given order. For [A, B, C], C goes in
		// first, then B before it, then A, giving A, B, C before the static pages. An empty list
		// inserts nothing, but page 0 is still activated.
		final ArrayList<IPropertyPage> l_revertedPages = new ArrayList<IPropertyPage>(pages);
		Collections.reverse(l_revertedPages);
		for (final IPropertyPage l_page : l_revertedPages)
			insertPage(DOWNLOAD_INSERT_INDEX, l_page);
		setActivePage(0);
	}

	public void setSheetAdapter(final SheetAdapter sheetAdapter) {
		m_sheetAdapter = sheetAdapter;
	}

	public void setUpdateDeviceModelEnabled(final boolean enabled) {
		getModel().setUpdateDeviceModelEnabled(enabled);
	}

	public void setRestoreParametersEnabled(final boolean enabled) {
		getModel().setRestoreParametersEnabled(enabled);
	}

	public boolean isUpdateDeviceModelEnabled() {
		return getModel().isUpdateDeviceModelEnabled();
	}

	public boolean isRestoreParametersEnabled() {
		return getModel().isRestoreParametersEnabled();
	}

	/**
	 * The adapter is informed first and the pages store their choices, so their work and the
	 * success flag are done before the latch lets the waiting thread go.
	 */
	@Override
	protected void doFinish() {
		/* first inform listener */
		if (m_sheetAdapter != null)
			m_sheetAdapter.doFinish(this);

		/* prepare success return value */
		m_success = true;

		super.doFinish();

		/* count down latch to return to waiting main thread */
		if (m_latch != null)
			m_latch.countDown();
	}

	public boolean wasSuccess() {
		return m_success;
	}

	/**
	 * Only RemoveAndAddDevicePage runs a background worker; it is stopped before the latch is
	 * counted down.
	 */
	@Override
	public void doCancel() {

		/* first inform listener */
		if (m_sheetAdapter != null)
			m_sheetAdapter.doCancel(this);

		/* cancel currently running background task */
		if (getActivePage() instanceof RemoveAndAddDevicePage)
			((RemoveAndAddDevicePage) getActivePage()).doCancel();

		/* count down latch to return to waiting main thread */
		if (m_latch != null)
			m_latch.countDown();

		/* prepare cancelled return value */
		m_success = false;

		super.doCancel();
	}

	@Override
	public void doAutoContinue() {
		// On the last page auto-continue does nothing, so the wizard never steps past it.
		if (isLastPageActive())
			return;
		super.doAutoContinue();
	}

	InternalModel getModel() {
		return m_model;
	}

	/**
	 * The latch is counted down by doFinish or doCancel. Without this overload m_latch stays null
	 * and nothing is counted down.
	 */
	public JFrame createFrame(final String title, final CountDownLatch latch) {
		m_latch = latch;
		return createFrame(title);
	}
}
