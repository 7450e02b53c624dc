/*
 * Base for the export wizard pages. Each page loads its own FXML, keeps the root node as its
 * content together with the loader's resource bundle, and takes its title from that bundle's
 * "title" key. Subclasses reach the shared model through getModel and wire their controls in bind.
 */
package de.galrivio.sopas.et.datalogger;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.DynamicWizardPage;

import java.io.IOException;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;

/**
 * Base class for the UI pages of the export wizard.
 *
 */
abstract class ExportWizardPage extends DynamicWizardPage {

    private final ObjectProperty<Node> m_contentProperty = new SimpleObjectProperty<>();
    private final ResourceBundle m_resources;
    private final ExportWizardModel m_model;

    protected ExportWizardPage(ExportWizardModel model) {
        super(null);
        m_model = model;
        try {
            FXMLLoader l_loader = FXUtil.loadFXML(this);
            m_contentProperty.set(l_loader.<Node>getRoot());
            m_resources = l_loader.getResources();
            titleProperty().set(m_resources.getString("title"));
        } catch (IOException l_e) {
            // An FXML that cannot be read stops page creation with an unchecked exception.
            throw new RuntimeException("Cannot create wizard page", l_e);
        }
    }

    public final ObjectProperty<Node> contentProperty() {
        return m_contentProperty;
    }

    protected final ExportWizardModel getModel() {
        return m_model;
    }

    abstract void bind();

}
