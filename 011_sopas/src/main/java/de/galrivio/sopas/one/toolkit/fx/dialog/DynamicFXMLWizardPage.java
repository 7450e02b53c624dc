/*
 * Builds a wizard page whose content node is loaded once from an FXML file with a given controller
 * and offered through the content property the wizard reads.
 */
package de.galrivio.sopas.one.toolkit.fx.dialog;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;

public final class DynamicFXMLWizardPage extends DynamicWizardPage {
    private final ObjectProperty<Node> m_contentProperty = new SimpleObjectProperty<Node>();
    
    public DynamicFXMLWizardPage(final String title, final URL fxml, final Object controller) {
        // Passes a null resource bundle, so the loader gets no text resources.
        this(title, fxml, null, controller);
    }
    
    public DynamicFXMLWizardPage(final String title, final URL fxml, final ResourceBundle textResources, final Object controller) {
        super(title);
        try {
            // The FXML root must be a Node, or this cast throws.
            m_contentProperty.set((Node) FXUtil.loadFXML(fxml, textResources, controller).getRoot());
        } catch (final IOException l_e) {
            throw new RuntimeException("Cannot create wizard page", l_e);
        }
    }
    
    @Override
    public ObjectProperty<Node> contentProperty() {
        return m_contentProperty;
    }
}
