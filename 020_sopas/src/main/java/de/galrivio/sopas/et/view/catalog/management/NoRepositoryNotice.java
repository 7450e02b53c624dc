package de.galrivio.sopas.et.view.catalog.management;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.layout.AnchorPane;

/**
 * A popup information that is shown as pane if no repository is available.
 */
public class NoRepositoryNotice extends AnchorPane
{

	private final SelectInternetDevicesPage m_selectInternetDevicesPage;

	/**
	 * Constructor.
	 * 
	 * @param selectInternetDevicesPage The {@link SelectInternetDevicesPage} this notice is added to.
	 */
	public NoRepositoryNotice(final SelectInternetDevicesPage selectInternetDevicesPage)
	{

		try
		{
			// The pane is both root and controller of its FXML, so refresh is wired as the action
			// handler.
			FXUtil.loadFXML(this, this);
		}

		catch (final IOException exception)
		{
			throw new RuntimeException(exception);
		}
		
		m_selectInternetDevicesPage = selectInternetDevicesPage;
				
	}

	@FXML
	public void refresh(final ActionEvent event)
	{
		// Asks the page to fetch the device tree again.
		m_selectInternetDevicesPage.refreshTree();
	}

}
