package de.galrivio.sopas.one.toolkit.fx.dialog;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;

/**
 * Predecessor and successor are set only by the content's active edges. Navigation passes over
 * pages whose skip property is true.
 */
public abstract class DynamicWizardPage extends WizardPage {
    /**
     * Null means no page before; back stops here.
     */
    private final ObjectProperty<DynamicWizardPage> m_predecessorProperty =  new SimpleObjectProperty<DynamicWizardPage>(null);
    /**
     * Null means no page after; next stops here.
     */
    private final ObjectProperty<DynamicWizardPage> m_successorProperty =  new SimpleObjectProperty<DynamicWizardPage>(null);
    /**
     * False by default, so a page is shown unless skip is set.
     */
    private final BooleanProperty m_skipProperty = new SimpleBooleanProperty(false);
    
    protected DynamicWizardPage(final String title) {
        super(title);
    }
    
    // The page before this page, set by the active edges of the wizard content.
    final ObjectProperty<DynamicWizardPage> getPredecessorProperty() {
        return m_predecessorProperty;
    }

    // The page after this page, set by the active edges of the wizard content.
    final ObjectProperty<DynamicWizardPage> getSuccessorProperty() {
        return m_successorProperty;
    }
    

/**
 * When someone binds this property to another property, the page will be skipped if the value is true.
 * @return the skip property of this page.
 */
    public final BooleanProperty skipProperty() {
        return m_skipProperty;
    }
}
