/*
 * Base for each scan wizard page: the constructor loads the page's FXML through FXUtil, keeps the
 * loaded root as the page content along with the loader's resources, and sets the title from the
 * resource key title. Subclasses wire their controls to the shared model in bind(), which
 * ScanWizardContent calls once after construction.
 */
package de.galrivio.sopas.et.scanwizard;

import de.galrivio.sopas.etlogic.scanwizard.ScanWizardModel;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.DynamicWizardPage;

import java.io.IOException;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;

abstract class ScanWizardPage extends DynamicWizardPage {

    private final ObjectProperty<Node> m_contentProperty = new SimpleObjectProperty<Node>();
    private final ScanWizardModel      m_model;
    private final ResourceBundle       m_resources;

    protected ScanWizardPage(ScanWizardModel model) {
        super(null);
        m_model = model;

        try {
            // load the FXML content and the resources of this page
            FXMLLoader l_loader = FXUtil.loadFXML(this);
            m_resources = l_loader.getResources();
            m_contentProperty.set(l_loader.getRoot());
            // getString throws MissingResourceException if the bundle has no title entry.
            titleProperty().set(m_resources.getString("title"));

        }
        catch (IOException e) {
            // A failed load is rethrown unchecked, so construction either yields loaded content or
            // fails.
            throw new RuntimeException("Cannot create wizard page", e);
        }
    }

    public final ObjectProperty<Node> contentProperty() {
        return m_contentProperty;
    }

    protected final ScanWizardModel getModel() {
        return m_model;
    }

    protected final ResourceBundle getResources() {
        return m_resources;
    }

    abstract void bind();
}
