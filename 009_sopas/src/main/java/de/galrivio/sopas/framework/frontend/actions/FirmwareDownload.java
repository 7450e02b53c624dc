/*
 * Runs a firmware download for a project device along one of two paths, chosen by the runtime type
 * of the algorithm: a legacy IFirmwareDownload shown as a modal Swing dialog, or a
 * FirmwareDownloadBase whose pages are inserted into a wizard sheet. Both paths block the caller
 * on a CountDownLatch handed to the sheet's frame. The shared Sheet then supplies the success,
 * replace and restore flags of the returned DeviceReplaceConfiguration, while early failures
 * return one built with two false flags.
 */
package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.devices.extender.IDADeviceExtender;
import de.galrivio.sopas.dialogs.IPropertyPage;
import de.galrivio.sopas.etlogic.firmwaredownload.FirmwareDownloadTask;
import de.galrivio.sopas.etlogic.firmwaredownload.IFWUploadBridge;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.devicereplace.DeviceReplaceConfiguration;
import de.galrivio.sopas.firmwaredownload.common.FirmwareDownloadBase;
import de.galrivio.sopas.firmwaredownload.common.FirmwareDownloadContext;
import de.galrivio.sopas.firmwaredownload.common.IConnection;
import de.galrivio.sopas.firmwaredownload.common.ui.Sheet;
import de.galrivio.sopas.firmwaredownload.frontend.dialogs.FirmwareDownloadDialog;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IFirmwareDownload;
import de.galrivio.sopas.framework.common.communication.ChannelInfo;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.core.device.DeviceWrapperRepository;
import de.galrivio.sopas.framework.core.device.IInternalDeviceObject;
import de.galrivio.sopas.framework.device.model.BootStrapUtils;
import de.galrivio.sopas.framework.device.model.ICoreAuthenticator;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.ObservableList;
import javafx.stage.Window;

import javax.swing.JFrame;

/**
 * This Action implements the firmware download, with the help of an Appropriate Technical
 * tasks.<br>
 * <br>
 */
public class FirmwareDownload implements IFWUploadBridge {

	/**
	 * Retry count and wait value go only into the configuration built at the end of execute; early
	 * failure returns use the two-argument constructor.
	 */
	private static final int REPLACE_RETRY_COUNT = 10;

	private static final int WAIT_BEFORE_REPLACE = 2;

	/**
	 * Technology Specifc class for FTP Boot.
	 */
	public static final String DIV03_DTP_DOWNLOAD_CLASSNAME = "de.galrivio.sopas.firmwaredownload.div03.et.FirmwareDownloadProxy";

    private static final Logger LOG = Logger.getLogger(FirmwareDownload.class.getName());

	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(FirmwareDownload.class);

	/**
	 * Set while a wizard frame waits on its latch and reset to null in each finally block.
	 */
	private JFrame m_wizardFrame = null;

	public DeviceReplaceConfiguration execute(IETDevice device, Object fwdlAlgorithm, FXMessageBoxHandler handler,
			FirmwareDownloadTask task, Window owner) {

		// Created in both paths; in the legacy path its frame is shown only for the final page,
		// yet its flags still feed the result.
		Sheet l_sheet = new Sheet(null, null);

		if (fwdlAlgorithm instanceof IFirmwareDownload) {

			// legacy Firmware Download
			LOG.log(Level.FINE, "Going to work with classic variant of downloader (IFirmwareDownload)");
			IFirmwareDownload l_download = (IFirmwareDownload) fwdlAlgorithm;

			// The wizard class is a resource bean found under the download's resource handle and
			// the key from getWizardClassName, which subclasses can override.
			Class<?> l_wizardClass = (Class<?>) Resources.getBean(l_download.getResourceHandle(),
					getWizardClassName());

			if (l_wizardClass == null) {
				String l_msg = RES.getString("AbstractFirmwareAction.Error.CantCreateDownload");
				MessageBoxContent l_mbc = new MessageBoxContent.ErrorBuilder()
						.dialogTitle("Error").message(l_msg).build();

				handler.handleAndWait(l_mbc);
				LOG.log(Level.SEVERE, l_msg);

				return new DeviceReplaceConfiguration(false, false);
			}

			// A visible helper frame owns the legacy dialog so it can sit 50 pixels right of and
			// below the given JavaFX window; it is disposed when dialog creation fails and in the
			// finally block after the dialog.
			JFrame l_owner = new JFrame("Firmware Download");
			l_owner.setIconImage(RES.getImage("app.icon"));

			// make wizard appear on top of given Window
			l_owner.setLocation((int) owner.getX() + 50, (int) owner.getY() + 50);

			FirmwareDownloadDialog l_classicDialog = instantiateWizard(l_wizardClass, l_owner);

			if (l_classicDialog == null) {
				String l_msg = RES.getString("AbstractFirmwareAction.Error.CantCreateDialog");

				MessageBoxContent l_mbc = new MessageBoxContent.ErrorBuilder()
						.dialogTitle("Error").message(l_msg).build();

				handler.handleAndWait(l_mbc);
				LOG.log(Level.SEVERE, l_msg);

				// dispose the owner frame
				l_owner.dispose();
				return new DeviceReplaceConfiguration(false, false);
			}

			DeviceWrapperRepository l_deviceWrapperRepository = AppContext.getBean("DeviceWrapperRepository", DeviceWrapperRepository.class);

	        IDeviceObject l_coreDeviceWrapper = l_deviceWrapperRepository.getCoreDeviceWrapper(device);
	        
			l_classicDialog.initialize(l_download, l_coreDeviceWrapper);
			l_owner.toFront();

			// show legacy dialog of firmware download
			l_classicDialog.setModal(true);
			l_classicDialog.requestFocus();
			l_classicDialog.toFront();
			// The dialog is modal, so setVisible blocks here until it is closed, and only then can
			// the final page appear.
			l_classicDialog.setVisible(true);

			// The final sheet frame is skipped for the FTP boot proxy class and for bootstrap
			// devices; the result flags are then read from a sheet that was never shown.
			try {
				/*
				 * Final wizard page not available for technology FTP Boot
				 */
				if (!isDiv03FtpDownload(fwdlAlgorithm) && !isBootstrap(l_coreDeviceWrapper)) {

	                CountDownLatch l_latch = new CountDownLatch(1);

	                m_wizardFrame = l_sheet.createFrame(l_sheet.getTitle(), l_latch);
	                m_wizardFrame.setVisible(true);

	                try {
	                    l_latch.await();
	                } catch (InterruptedException ie) {
	                    LOG.log(Level.SEVERE, "Interrupted.");
	                    // On interruption the frame is disposed and a failed configuration
	                    // returned; the finally block still terminates the dialog and disposes the
	                    // owner.
	                    m_wizardFrame.dispose();

	                    return new DeviceReplaceConfiguration(false, false);
	                }
	                m_wizardFrame = null;

				}
				
			} finally {
				// Runs after a normal finish, an interruption or any exception, releasing the
				// dialog and the helper frame and clearing m_wizardFrame.
				l_classicDialog.terminate();
				m_wizardFrame = null;
				l_owner.dispose();
			}

		} else if (fwdlAlgorithm instanceof FirmwareDownloadBase) {

			LOG.log(Level.FINE, "Going to work with modern variant of downloader (FirmwareDownloadBase)");
			DeviceWrapperRepository l_deviceWrapperRepository = AppContext.getBean("DeviceWrapperRepository", DeviceWrapperRepository.class);

	        IDeviceObject l_coreDeviceWrapper = l_deviceWrapperRepository.getCoreDeviceWrapper(device);

	        // The modern path needs the device's "DADeviceExtender" to reach the core device, its
	        // authenticator and its place in the device list.
	        IDADeviceExtender l_extender = (IDADeviceExtender) l_coreDeviceWrapper.getExtender("DADeviceExtender");

	        ICoreDevice l_currentDevice = (ICoreDevice) l_extender.getIDADevice();

	        Project l_project = AppContext.getBean("Project", Project.class);

			ObservableList<IETDevice> l_devices = l_project.getDevices();
			ArrayList<IDADevice> l_projectDevices = new ArrayList<IDADevice>();
			for (IETDevice l_ietDevice : l_devices) {
				l_projectDevices.add(l_ietDevice.getCoreDevice());
			}
			// Removing and re-adding at index 0 puts the current device first, so project devices
			// [A, B, C] with current device B become [B, A, C] and B appears once.
			l_projectDevices.remove(l_currentDevice);
			l_projectDevices.add(0, l_currentDevice);

			FirmwareDownloadBase l_download = (FirmwareDownloadBase) fwdlAlgorithm;

			ICoreAuthenticator l_authenticator = l_currentDevice.getAuthenticator();

			// The context bundles the ordered devices, the authenticator, a Connection for going
			// online and offline, the shared sheet and the task; initialize runs before the pages
			// and the sheet adapter are created.
			FirmwareDownloadContext l_context = new FirmwareDownloadContext(l_projectDevices, l_authenticator,
					new Connection(l_coreDeviceWrapper), l_sheet, task);
			l_download.initialize(l_context);

			try {
				List<IPropertyPage> l_specificPages = l_download.createPages();

				LOG.log(Level.FINER, "Inserting {0} specific pages", l_specificPages.size());
				// The sheet starts with device-model update enabled and parameter restore
				// disabled, and these are the settings read back into the result unless the sheet
				// changes them.
				l_sheet.insertDownloadPages(l_specificPages);
				l_sheet.setSheetAdapter(l_download.createSheetAdapter());
				l_sheet.setUpdateDeviceModelEnabled(true);
				l_sheet.setRestoreParametersEnabled(false);

	            CountDownLatch l_latch = new CountDownLatch(1);

	            // The frame is placed 20 pixels right of and below the owner window, keeping the
	            // size the sheet gave it.
	            m_wizardFrame = l_sheet.createFrame(l_sheet.getTitle(), l_latch);
	            m_wizardFrame.setIconImage(RES.getImage("app.icon"));
				
				// make wizard appear on top of given Window
	            m_wizardFrame.setBounds((int) owner.getX() + 20, (int) owner.getY() + 20,
	                    m_wizardFrame.getWidth(),
	                    m_wizardFrame.getHeight());

				m_wizardFrame.addWindowListener(new WindowAdapter() {
					 @Override
					public void windowClosing(WindowEvent e) {
				            // Closing the frame by its window control cancels the sheet before
				            // normal closing goes on.
				            l_sheet.doCancel();
				            super.windowClosing(e);
					    }
				});
				m_wizardFrame.setResizable(false);
	            m_wizardFrame.setVisible(true);
	            m_wizardFrame.requestFocus();
	            m_wizardFrame.toFront();

	            try {
	                l_latch.await();
	            } catch (InterruptedException ie) {
	                // On interruption the frame is disposed and a failed configuration returned;
	                // the finally block still terminates the download.
	                LOG.log(Level.SEVERE, "Interrupted.");
	                m_wizardFrame.dispose();

	                return new DeviceReplaceConfiguration(false, false);
	            }

	        } finally {
	            // Terminates the download on every exit from the try, including exceptions thrown
	            // by createPages.
	            l_download.terminate();
	            m_wizardFrame = null;
	        }
		} else {
			LOG.log(Level.SEVERE, "No valid implementation for firmware download");

	        // Any other algorithm type, null included, ends the call with an
	        // IllegalStateException.
	        throw new IllegalStateException("No valid implementation for firmware download");
		}

		LOG.log(Level.FINE, "Finished.");

		DeviceReplaceConfiguration l_deviceReplaceConfiguration = new DeviceReplaceConfiguration(false,
				false, WAIT_BEFORE_REPLACE, REPLACE_RETRY_COUNT);
		l_deviceReplaceConfiguration.setSuccessfull(l_sheet.wasSuccess());
		l_deviceReplaceConfiguration.setReplaceDevice(l_sheet.isUpdateDeviceModelEnabled());
		l_deviceReplaceConfiguration.setRestoreParameters(l_sheet.isRestoreParametersEnabled());

		return l_deviceReplaceConfiguration;
	}

	/**
	 * Returns the resource key that is needed to create the PropertyPages for a certain technology
	 *
	 * @return the resource key of the download wizard class
	 */
	protected String getWizardClassName() {
		return "DOWNLOAD_WIZARD_CLASS";
	}

	/**
	 * Instantiates the wizard for the firmware-download with the given owner frame.
	 */
	private FirmwareDownloadDialog instantiateWizard(Class<?> wizardClass, JFrame owner) {
		// The owner is shown before construction, so a failed constructor leaves a visible frame
		// for the caller to dispose.
		owner.setVisible(true);
		// create new wizard with given owner
		try {
			// The wizard class needs a public constructor taking a Frame and must produce a
			// FirmwareDownloadDialog; any reflection or cast failure is logged and yields null.
			Constructor<?> l_constructor = wizardClass.getConstructor(Frame.class);
			return (FirmwareDownloadDialog) l_constructor.newInstance(owner);
		} catch (Exception e) {
			LOG.log(Level.SEVERE, "Exception while creating the Wizard ({0})", e);

			return null;
		}
	}

	private boolean isDiv03FtpDownload(Object objDownload) {
		// Compared by exact runtime class name, so subclasses of the FTP boot proxy do not match,
		// and null gives false.
		if (objDownload != null && DIV03_DTP_DOWNLOAD_CLASSNAME.equals(objDownload.getClass().getName())) {
			return true;
		}

		return false;
	}

	private boolean isBootstrap(IDeviceObject device) {
		return BootStrapUtils.isBootstrapDevice(device.getIdent());
    }

	/**
     * This class handles all the goOnline/-offline calls for the firmware-download
     */
    private static final class Connection implements IConnection {

        /**
         * The core device wrapper passed in by execute; online state and channel info are read
         * from it on each call.
         */
        private final IDeviceObject m_device;

        public Connection(IDeviceObject device) {
            m_device = device;
        }

        @Override
        public String getConnectInfo() {
            ChannelInfo l_channelInfo = m_device.getChannelInfo();
            if (l_channelInfo == null) {
                return null;
            }
            return (String) l_channelInfo.get("DisplayInfo");
        }

        /**
         * Going online or offline needs the wrapper to be an IInternalDeviceObject, otherwise the
         * cast throws ClassCastException.
         */
        @Override
        public void goOnline() throws IOException {
            ((IInternalDeviceObject) m_device).getCommunicator2().goOnline(false);
        }

        @Override
        public void goOffline() throws IOException {
            ((IInternalDeviceObject) m_device).getCommunicator2().goOffline();
        }

        @Override
        public boolean isOnline() {
            return m_device.isOnline();
        }

    }

}
