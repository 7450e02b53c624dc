package de.galrivio.sopas.et.datalogger.diagnosis;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.DynamicWizardPage;

import java.io.IOException;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;

/**
 * Each page of the diagnostic data download wizard must extend this page class.
 */
abstract class DiagnosisWizardPage extends DynamicWizardPage {

    private final ObjectProperty<Node> m_contentProperty = new SimpleObjectProperty<Node>();
    private final ResourceBundle m_resources;
    private final DiagnosisWizardModel m_model;

    /**
     * Constructor: Stores the model, loads the page content from FXML and sets
     * the page title from its resources.
     *
     * @param model
     *            The model instance of the current wizard instance.
     */
    protected DiagnosisWizardPage(DiagnosisWizardModel model) {
        // No title is passed here; it is set below from the page's resources.
        super(null);
        m_model = model;

        try {
            // Subclass constructors use their @FXML fields directly after super(model), so the
            // loading done here must have set them.
            FXMLLoader l_loader = FXUtil.loadFXML(this);
            m_contentProperty.set((Node) l_loader.getRoot());
            m_resources = l_loader.getResources();

            // Every page's resource bundle needs a "title" key. A missing key makes
            // ResourceBundle.getString throw.
            titleProperty().set(m_resources.getString("title"));
        } catch (IOException l_e) {
            // The IOException is wrapped in an unchecked exception, so page constructors need not
            // declare it and page creation fails as a whole.
            throw new RuntimeException("Cannot create wizard page", l_e);
        }
    }

    /**
     * Returns the content property.
     *{@inheritDoc}
     */
    @Override
    public final ObjectProperty<Node> contentProperty() {
        return m_contentProperty;
    }

    /**
     * Provide binding between stage and model when switched to.
     *
     */
    abstract void bind();

    /**
     * Returns the model of the current wizard instance.
     */
    protected final DiagnosisWizardModel getModel() {
        return m_model;
    }
}
