package de.galrivio.sopas.et.datalogger.diagnosis;

import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.one.toolkit.fx.dialog.Wizard;
import de.galrivio.sopas.resources.ResourceDriver;

import javafx.stage.Window;

/**
 * Diagnosis wizard dialog that wires a new worker, model and content together for one project. It
 * cancels any running download when the dialog is closed before completion.
 */
public class DiagnosisWizard extends Wizard {

    private static final ResourceDriver RES = ResourceDriver
            .getResourceDriver(DiagnosisWorker.class);
    private final DiagnosisWizardModel m_model;

    public DiagnosisWizard(Project project, Window owner, double width,
            double height) {
        super(new DiagnosisWizardContent(new DiagnosisWizardModel(project,
                new DiagnosisWorker(project))), owner, RES
                .getString("diagnosiswizard.title"), width, height);
        // The model is read back from the content because it is created inline in the super call
        // and cannot be stored before that call.
        m_model = ((DiagnosisWizardContent) getContent()).getModel();
    }

    /**
     * Is called if the wizard is closed without completing the last steps.
     */
    @Override
    protected void cancelledAndClosed() {
        m_model.cancelDiagnosis();
    }
}
