package de.galrivio.sopas.et.datalogger.diagnosis;

import de.galrivio.sopas.one.toolkit.fx.dialog.DynamicWizardContent;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * Wizard content for the diagnostic data download wizard instance.
 */
public class DiagnosisWizardContent extends DynamicWizardContent {
    private final DiagnosisWizardModel m_model;
    private final BooleanProperty m_activeProperty;

    /**
     * Constructor: Stores the model for the wizard instance and creates the
     * boolean-property <code>m_activeProperty</code> for the wizard-flow
     * "control".
     *
     * @param model
     *            The model for this wizard instance
     */
    public DiagnosisWizardContent(DiagnosisWizardModel model) {
        m_model = model;
        // The flag starts true and is never changed in this class, so the edge from the config
        // page to the progress page is always open.
        m_activeProperty = new SimpleBooleanProperty(true);
    }

    /**
     * Is called during content creation to create all the pages of the wizard,
     * to bind them to the model and to set their edges and the start page to
     * accomplish the flow-control of the wizard.
     */
    @Override
    protected void init() {
        List<DiagnosisWizardPage> l_pages = new ArrayList<DiagnosisWizardPage>();

        DiagnosisConfigPage l_configPage = new DiagnosisConfigPage(m_model);
        l_pages.add(l_configPage);

        DiagnosisProgressPage l_progressPage = new DiagnosisProgressPage(m_model);
        l_pages.add(l_progressPage);

        // Each page is added before its bind() runs, in list order: config page first, progress
        // page second.
        for (DiagnosisWizardPage l_page : l_pages) {
            addPage(l_page);
            l_page.bind();
        }

        // A single edge leads from the config page to the progress page, guarded by the active
        // flag.
        addEdges(m_activeProperty, l_configPage, l_progressPage);

        // The wizard always opens on the config page.
        currentPageProperty().set(l_configPage);
    }

    /**
     * Returns the model used by the wizard content.
     *
     * @return the model instance
     */
    public DiagnosisWizardModel getModel() {
        return m_model;
    }
}
