/*
 * Wizard page whose content is the root loaded from the page's FXML and exposed through
 * contentProperty. Whether the user may go back follows the property passed in.
 */
package de.galrivio.sopas.et.view.catalog.management;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.DynamicWizardPage;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.IOException;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;

public class FinalPage extends DynamicWizardPage
{
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(FinalPage.class);
	private final ObjectProperty<Node> m_contentProperty = new SimpleObjectProperty<>();

	public FinalPage(ReadOnlyBooleanProperty softsensorUnavailableProperty)
	{
		super(RES.getString("management.page.final.title"));
		try
		{
			// A loading failure is rethrown unchecked, so the page cannot be built without its
			// FXML.
			final FXMLLoader l_loader = FXUtil.loadFXML(this);
			m_contentProperty.set(l_loader.getRoot());

			// Bound, not set: backward navigation follows later changes of the property.
			backwardsValidProperty().bind(softsensorUnavailableProperty);
		}
		catch (final IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	@Override
	public ObjectProperty<Node> contentProperty()
	{
		return m_contentProperty;
	}
}
