/*
 * A wizard page that loads its layout from FXML, keeps the loaded root in a content property, and
 * shows a description that follows which of two radio buttons is selected. The constructor binds
 * the text area to both buttons' selected state, then selects the internet button, which also sets
 * the first description. Callers read the chosen source through the two read-only selection
 * properties.
 */
package de.galrivio.sopas.et.view.catalog.management;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.DynamicWizardPage;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.IOException;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextArea;

public class SelectSourcePage extends DynamicWizardPage
{
    private static final ResourceDriver RESOURCES = ResourceDriver.getResourceDriver(SelectSourcePage.class);

    @FXML private RadioButton installFromMySick;
    @FXML private RadioButton installFromHDD;
    @FXML private TextArea description;

    private final ObjectProperty<Node> m_contentProperty = new SimpleObjectProperty<>();

    public SelectSourcePage()
    {
        super(RESOURCES.getString("management.select.source"));
        try
        {
            // The @FXML fields are only read after this load, so they are expected to be filled by
            // it.
            FXMLLoader l_loader = FXUtil.loadFXML(this);
            this.m_contentProperty.set(l_loader.getRoot());

            ResourceBundle l_resources = l_loader.getResources();
            final String l_installFromMySickDescription = l_resources.getString("update.device.wizard.select.source.internet.description");
            final String l_installFromHDDDescription    = l_resources.getString("update.device.wizard.select.source.local.description"   );

            // The binding recomputes whenever either button's selected state changes, so the text
            // always matches the current choice without listeners.
            this.description.textProperty().bind(Bindings.createStringBinding(
                    new Callable<String>()
                    {
                        @Override public String call() throws Exception
                        {
                            if (SelectSourcePage.this.installFromMySick.isSelected())
                            {
                                return l_installFromMySickDescription;
                            }
                            else if (SelectSourcePage.this.installFromHDD.isSelected())
                            {
                                return l_installFromHDDDescription;
                            }
                            else
                            {
                                // With neither button selected, the description is empty.
                                return "";
                            }
                        }
                    },
                    this.installFromMySick.selectedProperty(),
                    this.installFromHDD.selectedProperty()
            ));
        }
        catch (IOException l_ex)
        {
            // A failed layout load is rethrown unchecked, so the constructor fails instead of
            // leaving a page with no content.
            throw new RuntimeException(l_ex);
        }
        // The default choice is the internet source; because the binding already exists, this also
        // shows its description.
        this.installFromMySick.selectedProperty().set(true);
        this.installFromHDD.selectedProperty().set(false);
    }

    public ObjectProperty<Node> contentProperty()
    {
        return this.m_contentProperty;
    }

    /**
     * Exposed read-only so callers can observe the choice but not change it through this method.
     */
    public ReadOnlyBooleanProperty installFromMySickProperty()
    {
        return this.installFromMySick.selectedProperty();
    }

    public ReadOnlyBooleanProperty installFromHDDProperty()
    {
        return this.installFromHDD.selectedProperty();
    }

}
