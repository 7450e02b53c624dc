package de.galrivio.sopas.fxdialogs;

import de.galrivio.sopas.fxgui.FXUtil;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;

/**
 * Represents a common wizard page.
 */
public class FXMLWizardPage extends WizardPage
{
    private final ObjectProperty<Node> m_contentProperty = new SimpleObjectProperty<>();

    /**
     * Creates the page.
     * @param title the title property of the page
     * @param fxml the FXML resource
     * @param controller the controller for the FXML resource
     */
    public FXMLWizardPage(String title, URL fxml, Object controller)
    {
        // Passing a null bundle leaves texts referenced in the FXML untranslated.
        this(title, fxml, null, controller);
    }

    /**
     * Creates the page.
     * @param title the title property of the page
     * @param fxml the FXML resource
     * @param textResources the resource bundle holding the translated texts
     *                      referenced in the FXML resource,
     *                      if text from the FXML shall not be translated then set this parameter to null
     * @param controller the controller for the FXML resource
     */
    public FXMLWizardPage(String title, URL fxml, ResourceBundle textResources, Object controller)
    {
        super(title);
        try
        {
            // The loaded root is stored as the content; a root that is not a Node throws a
            // ClassCastException.
            m_contentProperty.set((Node) FXUtil.loadFXML(fxml, textResources, controller).getRoot());
        }
        catch (IOException ex)
        {
            // Any IOException is wrapped unchecked, so construction either yields a page with
            // content or fails.
            throw new RuntimeException("Cannot create wizard page", ex);
        }
    }

    /**
     * Gets the node representing the content of the page.
     * @return the content of the page
     */
    @Override
    public ObjectProperty<Node> contentProperty()
    {
        return m_contentProperty;
    }
}
