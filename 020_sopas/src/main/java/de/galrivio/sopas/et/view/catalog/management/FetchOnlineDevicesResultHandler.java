/*
 * Handles the outcome of the task that loads installable devices from the online repository. On
 * success it sets the balloon flag passed in by the caller to true. On failure it shows a modal
 * error dialog over the owner node and logs the exception. A missing repository gets its own title
 * and message, and any other exception uses the generic fetch-failure texts.
 */
package de.galrivio.sopas.et.view.catalog.management;

import de.galrivio.sopas.framework.sdd.update.RepositoryNotFoundException;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox;
import de.galrivio.sopas.one.toolkit.fx.progress.FXResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.BooleanProperty;
import javafx.scene.Node;

/**
 * Handles the result of a task which fetches online devices from internet.
 */
public class FetchOnlineDevicesResultHandler extends FXResultHandler<Void>
{
	private static final Logger LOGGER = Logger.getLogger(FetchOnlineDevicesResultHandler.class.getName());
	private static final ResourceDriver RESOURCES = ResourceDriver.getResourceDriver(FetchOnlineDevicesResultHandler.class);

	private final Node m_owner;
	private final BooleanProperty m_activateBalloonProperty;

	public FetchOnlineDevicesResultHandler(final Node owner, final BooleanProperty activateBalloonProperty)
	{
		this.m_owner = owner;
		m_activateBalloonProperty = activateBalloonProperty;
	}

	@Override
	protected void doHandleResult(final Void result)
	{
		// The base handling runs first; only then is the balloon flag raised.
		super.doHandleResult(result);
		m_activateBalloonProperty.set(true);
	}

	@Override
	protected void doHandleException(final Exception exception, final boolean isCancelled)
	{
		// isCancelled is not consulted, so an exception shows a dialog even when the task was
		// cancelled.
		if (exception instanceof RepositoryNotFoundException)
		{
			final String l_title = RESOURCES.getString("selectSDD.repositoryNotFound.title");
			final String l_message = RESOURCES.getString("selectSDD.repositoryNotFound.message");
			MessageBox.ErrorBuilder.create()
					.dialogTitle(l_title)
					.title(l_title)
					.message(l_message)
					.owner(this.m_owner)
					.details(exception)
					.build()
					.showModal();
			LOGGER.log(Level.WARNING, "Error repository not found.", exception);
		}
		else
		{
			final String l_title = RESOURCES.getString("fetchOnlineDevices.exception.title");
			final String l_message = RESOURCES.getString("fetchOnlineDevices.exception.message");
			MessageBox.ErrorBuilder.create()
					.dialogTitle(l_title)
					.title(l_title)
					.message(l_message)
					.owner(this.m_owner)
					.details(exception)
					.build()
					.showModal();

			LOGGER.log(Level.WARNING, "Could not fetch installable devices from internet.", exception);

		}
	}

}
