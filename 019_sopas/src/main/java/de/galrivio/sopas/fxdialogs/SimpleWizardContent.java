package de.galrivio.sopas.fxdialogs;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * {@link WizardContent WizardContent} implementation
 * supporting a list of {@link WizardPage WizardPages}.
 *
 * Sample:
 * <pre>
 * public class SampleWizardContent extends SimpleWizardContent {
 *
 *      public SampleWizardContent() {
 *          super();
 *          addPage(new WizardPage("info1", "Info1"));
 *          addPage(new WizardPage("info2", "Info2"));
 *          addPage(new WizardPage("info3", "Info3"));
 *      }
 * }
 * </pre>
 *
 */

public abstract class SimpleWizardContent extends WizardContent {

    /** Wizard pages */
    private final ObservableList<WizardPage> m_pages = FXCollections.observableArrayList();

    /** Current page */
    private final ObjectProperty<WizardPage> m_currentPage = new SimpleObjectProperty<>();

    /** Current page index */
    private final IntegerProperty m_currentPageIndex = new SimpleIntegerProperty();

    /** True if the current content is at the first page */
    private final BooleanProperty m_firstPage = new SimpleBooleanProperty();

    /** True if the current content is at the last page */
    private final BooleanProperty m_lastPage = new SimpleBooleanProperty();

    /**
     * Simple wizard content implementation
     */
    protected SimpleWizardContent() {
        // With no pages, lastPage compares index 0 to -1 and stays false, while firstPage is
        // already true.
        m_firstPage.bind(m_currentPageIndex.isEqualTo(0));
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

    /**
     * Add a wizard page. The first added page becomes the current page.
     *
     * @param page
     */
    protected final void addPage(WizardPage page) {
        m_pages.add(page);

        // The binding is made once, on the first page. valueAt then follows both the index and
        // later additions, and currentPage stays null until then.
        if (m_pages.size() == 1) {
            m_currentPageIndex.set(0);
            m_currentPage.bind(Bindings.valueAt(m_pages, m_currentPageIndex));
        }
    }

    @Override
    protected void back() {
        // back and next clamp at the ends, so extra calls leave the index unchanged.
        if (m_currentPageIndex.get() > 0) {
            m_currentPageIndex.set(m_currentPageIndex.get() - 1);
        }
    }

    @Override
    protected void next() {
        if (m_currentPageIndex.get() < m_pages.size() - 1) {
            m_currentPageIndex.set(m_currentPageIndex.get() + 1);
        }
    }

    @Override
    protected boolean finish() {
        // Finishing is always accepted; override to veto.
        return true;
    }

    @Override
    protected void show() {
        // empty
    }

    @Override
    protected void hide() {
        // empty
    }

    @Override
    protected void terminate() {
        // empty
    }

}
