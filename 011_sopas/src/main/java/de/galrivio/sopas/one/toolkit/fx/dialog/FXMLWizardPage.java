/*
 * Creates a wizard page from an FXML file: the constructor loads it with the caller's controller,
 * and its root becomes the page content.
 */
package de.galrivio.sopas.one.toolkit.fx.dialog;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;

public class FXMLWizardPage extends WizardPage {
    private final ObjectProperty<Node> m_contentProperty = new SimpleObjectProperty<Node>();
    
    public FXMLWizardPage(final String title, final URL fxml, final Object controller) {
        this(title, fxml, null, controller);
    }
    
    public FXMLWizardPage(final String title, final URL fxml, final ResourceBundle textResources, final Object controller) {
        super(title);
        // A load IOException is rethrown unchecked, so a missing or broken file stops
        // construction.
        try {
            m_contentProperty.set((Node) FXUtil.loadFXML(fxml, textResources, controller).getRoot());
        } catch (final IOException l_e) {
            throw new RuntimeException("Cannot create wizard page", l_e);
        }
    }
    
    @Override
    public ObjectProperty<Node> contentProperty() {
        // Always the same property; setting it replaces the loaded node.
        return m_contentProperty;
    }
}
