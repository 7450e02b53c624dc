/*
 * Runs a device firmware download when the action fires, by one of two paths. execute gets the
 * FirmwareDownloadManager bean, builds a download object from its current downloader and compares
 * that object's runtime class name with DIV03_DTP_DOWNLOAD_CLASSNAME. On a match, the wizard class
 * named by the subclass in getWizardClassName is looked up in the download's resources, built
 * reflectively with the parent JFrame as owner, initialized with the download and the host's
 * device, and shown modally. Otherwise the user is asked and, on YES, a
 * CloseWindowAndStartFWDownloadEvent is posted on the EventBus.
 */
package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.etlogic.firmwaredownload.FirmwareDownloadManager;
import de.galrivio.sopas.etlogic.firmwaredownload.FirmwareDownloader;
import de.galrivio.sopas.eventbus.EventBus;
import de.galrivio.sopas.firmwaredownload.common.FirmwareDownloadException;
import de.galrivio.sopas.firmwaredownload.frontend.dialogs.FirmwareDownloadDialog;
import de.galrivio.sopas.framework.common.IFirmwareDownload;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.core.device.CoreDeviceWrapper;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.Frame;
import java.lang.reflect.Constructor;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

public abstract class AbstractFirmwareAction extends BasicAction
{

	private static final long serialVersionUID = -6413808349604663822L;

	private static final Logger LOG = Logger.getLogger(AbstractFirmwareAction.class.getName());

	/**
	 * Supplies the localized texts of the messages that execute shows and logs.
	 */
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(AbstractFirmwareAction.class);

	/**
	 * @return the ClassName of the Wizard
	 */
	protected abstract String getWizardClassName();

	/**
	 * Compared with the runtime class name of the created download object; only an exact match
	 * takes the wizard path.
	 */
	private static final String DIV03_DTP_DOWNLOAD_CLASSNAME = "de.galrivio.sopas.firmwaredownload.div03.et.FirmwareDownloadProxy";

	/**
	 * instantiate with the (Frame) C'tor
	 */
	private FirmwareDownloadDialog instantiateWizard(Class<?> wizardClass, JFrame owner)
	{
		// the owner is made visible before the dialog is created
		owner.setVisible(true);
		try
		{
			@SuppressWarnings("unchecked")
			Constructor<?> l_constructor = wizardClass.getConstructor(new Class[] { Frame.class });
			// A JFrame is a Frame, so the owner fits the parameter; a class that is not a
			// FirmwareDownloadDialog fails the cast, which is caught as well.
			return (FirmwareDownloadDialog) l_constructor.newInstance(new Object[] { owner });
		}
		catch (Exception e)
		{
			LOG.log(Level.SEVERE, "Exception while creating the Wizard ({0})", e);
			// null tells execute that creation failed, so it shows the CantCreateDialog text
			// instead.
			return null;
		}
	}

	@Override
	public boolean execute()
	{
		LOG.log(Level.FINE, "Starting AbstractFirmware action");
		LOG.log(Level.FINE, "");

		FirmwareDownloadManager l_fdm = (FirmwareDownloadManager) AppContext.getBean("FirmwareDownloadManager");
		try
		{
			FirmwareDownloader l_downloader = l_fdm.getCurrentFirmwareDownloaderProperty().get();
			Object l_fwdlAlgorithm = null;
			// With no current downloader the object stays null and the question branch below runs.
			if (null != l_downloader)
				l_fwdlAlgorithm = FirmwareDownloadManager.createFirmwareDownload(l_downloader);

			if (l_fwdlAlgorithm != null && DIV03_DTP_DOWNLOAD_CLASSNAME.equals(l_fwdlAlgorithm.getClass().getName())) // ET/DTP download
			{
				LOG.log(Level.FINE, "Going to work with classic variant of downloader (IFirmwareDownload)");
				// The class matched above must implement IFirmwareDownload for this cast to
				// succeed.
				IFirmwareDownload l_download = (IFirmwareDownload) l_fwdlAlgorithm;

				@SuppressWarnings("unchecked")
				Class<?> l_wizardClass = (Class) Resources.getBean(l_download.getResourceHandle(), getWizardClassName());
				if (null == l_wizardClass)
				{
					String l_msg = RES.getString("AbstractFirmwareAction.Error.CantCreateDownload");
					MessageBox.showBox(getParentContainer(), "Error", l_msg, MessageBox.INFO, MessageBox.OK, MessageBox.OK, null, null, -1, null);
					LOG.log(Level.SEVERE, l_msg);
					return false;
				}

				// The parent window is cast to JFrame because instantiateWizard makes it visible
				// and passes it on as the owner.
				FirmwareDownloadDialog l_classicDialog = instantiateWizard(l_wizardClass, (JFrame) getParentContainer());
				if (null == l_classicDialog)
				{
					String l_msg = RES.getString("AbstractFirmwareAction.Error.CantCreateDialog");
					MessageBox.showBox(getParentContainer(), "Error", l_msg, MessageBox.INFO, MessageBox.OK, MessageBox.OK, null, null, -1, null);
					LOG.log(Level.SEVERE, l_msg);
					return false;
				}

				ViewControllerHost l_vch = AppContext.getBean("ViewControllerHost", ViewControllerHost.class);
				// Initialized before it is shown so the wizard has the download and the device
				// when it opens.
				l_classicDialog.initialize(l_download, l_vch.getDevice());

				// Made modal before setVisible, so setVisible(true) blocks until the wizard closes
				// and true is returned only afterwards.
				l_classicDialog.setModal(true);
				l_classicDialog.requestFocus();
				l_classicDialog.toFront();
				l_classicDialog.setVisible(true);
				return true;
			}
			else
			// ask the user, then post an event which closes the window and
			// starts the firmware download
			{
				String l_msg = RES.getString("abstractFirmwareAction.info.moved.message");
				String l_title = RES.getString("abstractFirmwareAction.info.moved.title");
				int l_showBox = MessageBox.showQuestion(getParentContainer(), l_title, l_msg, false, MessageBox.NO, null, null);
				LOG.log(Level.INFO, l_msg);
				// Only a YES answer posts the event. Any other answer just falls through to
				// return false.
				if (MessageBox.YES == l_showBox)
				{
					CoreDeviceWrapper l_device = (CoreDeviceWrapper) AppContext.getBean("ViewControllerHost", ViewControllerHost.class).getDevice();
					// The host's device must be a CoreDeviceWrapper for the cast above; the event
					// carries its delegate.
					CloseWindowAndStartFWDownloadEvent l_event = new CloseWindowAndStartFWDownloadEvent(l_device.getDelegate());
					EventBus.post(l_event);
				}
			}
		}
		catch (FirmwareDownloadException e)
		{
			// Thrown while fetching the downloader or creating the download; the trace is printed
			// and execute falls through to return false.
			e.printStackTrace();
		}

		return false;
	}
}
