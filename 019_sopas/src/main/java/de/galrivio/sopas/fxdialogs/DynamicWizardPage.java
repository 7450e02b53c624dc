package de.galrivio.sopas.fxdialogs;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;

/**
 * Represents a general wizard page that is aware of its successor and its predecessor.
 */
public abstract class DynamicWizardPage extends WizardPage
{
    /**
     * Set by DynamicWizardContent when an edge activates; null means no active link, where back()
     * and next() stop walking.
     */
    private final ObjectProperty<DynamicWizardPage> m_predecessorProperty = new SimpleObjectProperty<>(null);
    private final ObjectProperty<DynamicWizardPage> m_successorProperty = new SimpleObjectProperty<>(null);

    /**
     * False by default; a skipped page is passed over in back()/next() and not counted when
     * deciding the last page.
     */
    private final BooleanProperty m_skipProperty = new SimpleBooleanProperty(false);

    /**
     * Creates the page.
     * @param title the title property of the page
     */
    protected DynamicWizardPage(String title)
    {
        super(title);
    }

    /**
     * Gets the predecessor property.
     * @return the predecessor property
     */
    final ObjectProperty<DynamicWizardPage> getPredecessorProperty()
    {
        return m_predecessorProperty;
    }

    /**
     * Gets the successor property.
     * @return the successor property
     */
    final ObjectProperty<DynamicWizardPage> getSuccessorProperty()
    {
        return m_successorProperty;
    }

    /**
     * Returns the property that tells whether the page is skipped when navigating.
     * @return the skip property
     */
    public final BooleanProperty skipProperty()
    {
        return m_skipProperty;
    }

}
