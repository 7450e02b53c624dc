/*
 * Common base for every settings wizard page. The constructor loads the page's FXML, keeps the
 * loaded root as the page content, sets the title from the FXML bundle's "title" key and stores
 * the shared model. Subclasses wire their controls to the model in bind, which
 * SettingsEditorContent calls once after construction.
 */
package de.galrivio.sopas.settingseditor.view;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.DynamicWizardPage;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.settingseditor.model.SettingsEditorModel;

import java.io.IOException;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;

abstract class SettingsEditorPage extends DynamicWizardPage {
    private final ObjectProperty<Node> m_contentProperty = new SimpleObjectProperty<>();
    private final SettingsEditorModel m_model;
    private final ResourceBundle m_resources;
    private final ResourceBundle m_settingsLocalizerBundle;

    protected SettingsEditorPage(SettingsEditorModel model) {
        super(null);
        m_model = model;

        m_settingsLocalizerBundle = ResourceDriver.getResourceDriver(SettingsEditorPage.class).getTextResourceBundle();

        // Loading happens inside this constructor, before any subclass constructor body or field
        // initializer runs, so an initial value given to a subclass field would replace whatever
        // the load put there. An IOException is rethrown unchecked so that page constructors need
        // not declare it.
        try {
            FXMLLoader l_loader = FXUtil.loadFXML(this);

            // The loader's bundle backs getResources and the "title" lookup below; a missing
            // "title" key throws MissingResourceException out of the constructor.
            m_resources = l_loader.getResources();

            m_contentProperty.set(l_loader.getRoot());
            titleProperty().set(m_resources.getString("title"));
        } catch (IOException e) {
            throw new RuntimeException("Cannot create wizard page", e);
        }
    }

    /**
     * Called once per page by SettingsEditorContent.init, after construction and before the page
     * is added to the wizard.
     */
    abstract void bind();

    public final ObjectProperty<Node> contentProperty() {
        return m_contentProperty;
    }

    protected final SettingsEditorModel getModel() {
        return m_model;
    }

    protected final ResourceBundle getResources() {
        return m_resources;
    }

    protected final ResourceBundle getSettingsLocalizerBundle() {
        return m_settingsLocalizerBundle;
    }
}
