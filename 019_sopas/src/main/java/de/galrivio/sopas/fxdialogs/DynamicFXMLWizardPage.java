package de.galrivio.sopas.fxdialogs;

import de.galrivio.sopas.fxgui.FXUtil;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;

/**
 * A common wizard page that uses a FXML file to load the content.
 */
public final class DynamicFXMLWizardPage extends DynamicWizardPage
{
    /** The content. */
    private final ObjectProperty<Node> m_contentProperty = new SimpleObjectProperty<>();

    /**
     * Creates the page.
     * @param title the title property of the page
     * @param fxml the FXML resource
     * @param controller the controller for the FXML resource
     */
    public DynamicFXMLWizardPage(String title, URL fxml, Object controller)
    {
        // A null bundle means texts referenced in the FXML are not translated.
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
    public DynamicFXMLWizardPage(String title, URL fxml, ResourceBundle textResources, Object controller)
    {
        super(title);
        try
        {
            // The FXML root becomes the page content; a root that is not a Node fails here with a
            // ClassCastException.
            m_contentProperty.set((Node) FXUtil.loadFXML(fxml, textResources, controller).getRoot());
        }
        catch (IOException ex)
        {
            // A load failure is rethrown unchecked, so the page is never constructed without
            // content.
            throw new RuntimeException("Cannot create wizard page", ex);
        }
    }

    @Override
    public ObjectProperty<Node> contentProperty()
    {
        return m_contentProperty;
    }
}
