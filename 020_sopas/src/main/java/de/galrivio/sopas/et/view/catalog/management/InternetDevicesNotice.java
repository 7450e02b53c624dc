package de.galrivio.sopas.et.view.catalog.management;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.layout.AnchorPane;

/**
 * A notice pane on the internet devices page which offers to refresh the device tree.
 */
public class InternetDevicesNotice extends AnchorPane
{

	private final SelectInternetDevicesPage m_selectInternetDevicesPage;

	/**
	 * Constructor.
	 * 
	 * @param selectInternetDevicesPage
	 *            The {@link SelectInternetDevicesPage} this notice is added to.
	 */
	public InternetDevicesNotice(final SelectInternetDevicesPage selectInternetDevicesPage)
	{

		try
		{
			// The pane is both root and controller of its FXML, so refresh is wired as the action
			// handler.
			FXUtil.loadFXML(this, this);
		}

		catch (final IOException l_exception)
		{
			throw new RuntimeException(l_exception);
		}
		// refresh calls this page to reload the device tree.
		m_selectInternetDevicesPage = selectInternetDevicesPage;
	}

	@FXML
	public void refresh(final ActionEvent event)
	{
		m_selectInternetDevicesPage.refreshTree();
	}

}
