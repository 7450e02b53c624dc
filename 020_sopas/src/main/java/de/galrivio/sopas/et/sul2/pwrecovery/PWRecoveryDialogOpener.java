package de.galrivio.sopas.et.sul2.pwrecovery;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.etlogic.auth.DAUserLevelConverter;
import de.galrivio.sopas.etlogic.auth.sul2.pwrecovery.IPWRecoveryDialogOpener;
import de.galrivio.sopas.etlogic.view.catalog.image.IDeviceImageService;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.sdd.update.repository.IDeviceImage;
import de.galrivio.sopas.framework.sdd.update.repository.ImageSize;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.TaskDisplayRegistry;
import de.galrivio.sopas.zero.api.scan.results.ICola2EthernetScanResult;
import de.galrivio.sopas.zero.api.scan.results.ICola2USBScanResult;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.EthernetColaDiscoveryResult;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.USBColaDiscoveryResult;

import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.image.Image;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * This class acts as a public interface from ETLogic layer
 * to open the {@link PWRecoveryDialog}.
 *
 */
public class PWRecoveryDialogOpener implements IPWRecoveryDialogOpener
{
	static private final Logger LOG = Logger.getLogger(PWRecoveryDialogOpener.class.getName());

	/**
	 * The device to start the dialog for.
	 */
	private final IETDevice m_device;

	/**
	 * The dialog owner window.
	 */
	private final Window m_owner;

	/**
	 * The global task manager.
	 */
	private final IGlobalTaskManager m_taskManager;

	/**
	 * The task display registry to register any glass pane with.
	 */
	private final TaskDisplayRegistry m_taskDisplayRegistry;

	/**
	 * The image to show for the selected device
	 */
	private final Image m_deviceImage;

	/**
	 * The userlevel name for the named userlevel
	 */
	private final String m_recoverableUserlevelName;

	/**
	 * The order number of the selected device
	 */
	private final String m_orderNumber;

	/**
	 * Creates the PWRecoveryDialogOpener instance and calls the constructor with the
	 * necessary parameters.
	 * @param device The device to setup the password for
	 */
	public PWRecoveryDialogOpener(IETDevice device)
	{
		// The owner stage, task manager and display registry are looked up by bean name from the
		// application context.
		this(device, (Window) AppContext.getBean("PrimaryStage", Stage.class),
			(IGlobalTaskManager) AppContext.getBean("GlobalTaskManager", GlobalTaskManager.class),
			AppContext.getBean("TaskDisplayRegistry", TaskDisplayRegistry.class));
	}

	/**
	 * Creates the PWRecoveryDialogOpener instance with the configured parameter.
	 * 
	 * @param device
	 *            The device to setup the Password Recovery mode for
	 * @param owner
	 *            The dialog owner window
	 * @param taskManager
	 *            The global task manager to enqueue tasks for
	 * @param registry
	 *            The task display registry to register the glass
	 *            pane with
	 */
	public PWRecoveryDialogOpener(IETDevice device, Window owner, IGlobalTaskManager taskManager, TaskDisplayRegistry registry)
	{
		// The owner window is not checked and may be null. The three loaders below read m_device,
		// so it must be assigned before them.
		this.m_device = Objects.requireNonNull(device, "device is null");
		this.m_owner = owner;
		this.m_taskManager = Objects.requireNonNull(taskManager, "taskManager is null");
		this.m_taskDisplayRegistry = Objects.requireNonNull(registry, "registry is null");
		// Image, user level name and order number are read once here. Every open() shows the
		// values from construction time.
		this.m_deviceImage = loadDeviceImage();
		this.m_recoverableUserlevelName = loadRecoverableUserlevelName();
		this.m_orderNumber = loadOrderNumber();
	}

	/**
	 * Show the PwRecovery dialog.
	 * 
	 * @see IPWRecoveryDialogOpener#open()
	 */
	@Override
	public void open()
	{
		PWRecoveryDialog l_pwRecoveryDialog = new PWRecoveryDialog(this.m_owner, this.m_device, this.m_taskManager, m_taskDisplayRegistry, this.m_recoverableUserlevelName, m_orderNumber,
				m_deviceImage);
		l_pwRecoveryDialog.showModal();
	}

	/**
	 * Gets the order number of the device out of the device's scan result.
	 * 
	 * @return The order number or an empty string if unavailable
	 */
	private String loadOrderNumber()
	{
		// The empty default keeps the dialog's order number non-null when there is no scan result,
		// it is not CoLa2, or no sensor is found.
		String l_orderNumber = "";
		// Try to extract the device's order number
		if (m_device.getScanResult() != null && m_device.getScanResult().getScanResult() != null && m_device.getScanResult().getScanResult().isCola2ScanResult())
		{
			if (m_device.getScanResult().getScanResult().toCola2ScanResult().isCola2Ethernet())
			{
				ICola2EthernetScanResult l_colaScanResult = m_device.getScanResult().getScanResult().toCola2ScanResult().toCola2EthernetScanResult();
				if (l_colaScanResult.isCola2DiscoveryScanResult())
				{
					// The cast goes through Object because the declared sensor type is not
					// directly castable. A sensor of another class throws ClassCastException.
					EthernetColaDiscoveryResult l_sensor = (EthernetColaDiscoveryResult) (Object) l_colaScanResult.toCola2DiscoveryScanResult().getSensor();
					l_orderNumber = l_sensor.getOrderNumber();
				}
			}
			else
			{
				if (m_device.getScanResult().getScanResult().toCola2ScanResult().isCola2USB())
				{
					ICola2USBScanResult l_cola2usbScanResult = m_device.getScanResult().getScanResult().toCola2ScanResult().toCola2USBScanResult();
					if (l_cola2usbScanResult.getSensor() != null)
					{
						USBColaDiscoveryResult l_sensor = (USBColaDiscoveryResult) (Object) l_cola2usbScanResult.getSensor();
						l_orderNumber = l_sensor.getOrderNumber();
					}
				}
			}
		}
		return l_orderNumber;
	}

	/**
	 * Gets the userlevel name of the recoverable userlevel from the device's
	 * authenticator.
	 * 
	 * @return The userlevel name
	 */
	private String loadRecoverableUserlevelName()
	{
		DAUserLevel l_recoverableUserlevel = this.m_device.getCoreDevice().getAuthenticator().getRecoverableUserlevel();
		// The converter turns the recoverable user level into the name shown in the dialog.
		return (new DAUserLevelConverter()).toString(l_recoverableUserlevel);
	}

	/**
	 * Loads the device image from the image service.
	 * 
	 * @return The image in the size fitting for the dialog or null
	 */
	private Image loadDeviceImage()
	{
		IDeviceImage l_deviceImage;
		Image l_img = null;
		// get image from image service
		try
		{
			// get() blocks the constructing thread until the image service's future completes.
			l_deviceImage = (IDeviceImage) AppContext.getBean("DeviceImageService", IDeviceImageService.class).getImage(m_device).get();
			l_img = (Image) l_deviceImage.inSize(ImageSize.NORMAL);
		}
		catch (InterruptedException | ExecutionException e)
		{
			// On failure, only the message is logged at WARNING, and the stack trace goes to FINE.
			LOG.log(Level.WARNING, "Failed to get device image from image service: " + e.getMessage());
			LOG.log(Level.FINE, "Failed to get device image from image service!", e);
		}
		// This is null when loading failed, and the dialog then shows no device image.
		return l_img;
	}
}
