/*
 * Runs a wizard over an ordered list of pages, with an index into that list. The current page is
 * bound to the list element at the index, and the first-page and last-page flags are derived from
 * the index and the list size. back and next move the index within bounds, finish always allows
 * completion, and show, hide and terminate do nothing.
 */
package de.galrivio.sopas.one.toolkit.fx.dialog;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public abstract class SimpleWizardContent extends WizardContent {

	private final ObservableList<WizardPage> m_pages = FXCollections.observableArrayList();

	private final ObjectProperty<WizardPage> m_currentPage = new SimpleObjectProperty<>();

	private final IntegerProperty m_currentPageIndex = new SimpleIntegerProperty();

	private final BooleanProperty m_firstPage = new SimpleBooleanProperty();
	private final BooleanProperty m_lastPage = new SimpleBooleanProperty();

	protected SimpleWizardContent() {
		m_firstPage.bind(m_currentPageIndex.isEqualTo(0));

		// With one page, both flags are true. With no pages, the size minus one is -1, so the flag
		// stays false while the index is 0.
		m_lastPage.bind(m_currentPageIndex.isEqualTo(Bindings.size(m_pages).subtract(1)));
	}

	@Override
	protected final BooleanProperty firstPageProperty() {
		return m_firstPage;
	}

	@Override
	protected final BooleanProperty lastPageProperty() {
		return m_lastPage;
	}

	@Override
	protected final ObjectProperty<WizardPage> currentPageProperty() {
		return m_currentPage;
	}

	protected final void addPage(WizardPage page) {
		m_pages.add(page);

		// Binding on the first add makes the current page follow later index changes and list
		// changes.
		if (m_pages.size() == 1) {
			// Assign the first page as the current page
			m_currentPageIndex.set(0);
			m_currentPage.bind(Bindings.valueAt(m_pages, m_currentPageIndex));
		}
	}

	@Override
	protected void back() {
		if (m_currentPageIndex.get() > 0) {
			m_currentPageIndex.set(m_currentPageIndex.get() - 1);
		}
	}

	@Override
	protected void next() {
		// next stops at the last page; with an empty list, 0 < -1 fails and nothing moves.
		if (m_currentPageIndex.get() < m_pages.size() - 1) {
			m_currentPageIndex.set(m_currentPageIndex.get() + 1);
		}
	}

	@Override
	protected boolean finish() {
		return true;
	}

	@Override
	protected void show() {
	}

	@Override
	protected void hide() {
	}

	@Override
	protected void terminate() {
	}

}
