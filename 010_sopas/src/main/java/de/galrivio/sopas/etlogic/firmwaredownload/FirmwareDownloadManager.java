/*
 * Keeps one FirmwareDownloader per device in a project and exposes which downloader applies to the
 * current selection, plus whether the download action is visible and enabled. A list listener on
 * the project's devices creates and initializes a downloader for each added device and terminates
 * it on removal. A selection-driven object binding picks the current downloader. Per-device
 * availability and scan-result listeners force that binding to recompute. The visible flag follows
 * whether a current downloader exists. The enabled flag follows a custom binding that also
 * observes every downloader's own enabled state. createFirmwareDownload turns the chosen
 * downloader into a download algorithm through a repository bean.
 */
package de.galrivio.sopas.etlogic.firmwaredownload;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.firmwaredownload.common.FirmwareDownloadException;
import de.galrivio.sopas.firmwaredownload.services.IFirmwareDownloadRepository;
import de.galrivio.sopas.framework.device.view.IETDevice;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.ListChangeListener;

/**
 * Classes of this type figure out if firmware download is possible
 * or not and provide an instance of all registered firmware downloader
 * for each device.
 *
 */
public class FirmwareDownloadManager {

	/**
	 * Listens to the project's device list and keeps the downloader map, the enable binding and
	 * the per-device listeners in step with it.
	 */
	private final ProjectObserver m_projectObserver = new ProjectObserver();
	private final ReadOnlyBooleanWrapper m_fwdlVisibleProperty = new ReadOnlyBooleanWrapper(false);
	private final ReadOnlyBooleanWrapper m_fwdlEnabledProperty = new ReadOnlyBooleanWrapper(false);
	private final ReadOnlyObjectWrapper<FirmwareDownloader> m_currentFirmwareDownloaderProperty = new ReadOnlyObjectWrapper<FirmwareDownloader>();

	/**
	 * Device-to-downloader map, filled and emptied only by the project observer. The selection
	 * binding looks up the selected device here.
	 */
	private final Map<IETDevice, FirmwareDownloader> m_firmwareDownloader = new HashMap<IETDevice, FirmwareDownloader> ();
	private final Project m_project;
	private final EnableBinding m_enableBinding;
	private final ObjectBinding<FirmwareDownloader> m_currentFirmwareDownloaderBinding;
	/** The availability and scan result of a device decide its downloader's ident, so they recompute the current one. */
	private final InvalidationListener m_deviceObserver = new InvalidationListener() {
		@Override
		public void invalidated(Observable observable) {
			m_currentFirmwareDownloaderBinding.invalidate();
		}
	};

	/**
	 * The binding fields are final and assigned in this constructor, so the observers that use
	 * them rely on this assignment having finished.
	 */
	public FirmwareDownloadManager(Project project) {
		this.m_project = project;
		m_project.getDevices().addListener(m_projectObserver);
		
		// Recomputed when the selection changes, or the availability or scan result of a device.
		// The result is non-null only when exactly one device is selected and its downloader has an
		// ident. With none or several selected it is null.
		m_currentFirmwareDownloaderBinding = Bindings.createObjectBinding(new Callable<FirmwareDownloader>() {
			@Override
			public FirmwareDownloader call() throws Exception {
				if (m_project.selectedDevicesProperty().size() == 1) {
					IETDevice l_device = m_project.getSelectedDevices().get(0);
					FirmwareDownloader l_firmwareDownloader = m_firmwareDownloader.get(l_device);
					if (l_firmwareDownloader.getIdent() == null) {
						return null;
					} else {
						return l_firmwareDownloader;
					}
				}
				return null;
			}
		}, m_project.selectedDevicesProperty());
		// Binding the wrapper makes the read-only property handed out by the getter follow the
		// computed downloader.
		m_currentFirmwareDownloaderProperty.bind(m_currentFirmwareDownloaderBinding);

		// Visible exactly when the current downloader is non-null, that is, when one device is
		// selected and its downloader has an ident.
		m_fwdlVisibleProperty.bind(m_currentFirmwareDownloaderProperty.isNotNull());

		// Created after the current-downloader property is bound, because EnableBinding binds to
		// that property in its constructor.
		m_enableBinding = new EnableBinding();
		m_fwdlEnabledProperty.bind(m_enableBinding);
	}
	public ReadOnlyObjectProperty<FirmwareDownloader> getCurrentFirmwareDownloaderProperty() {
		return m_currentFirmwareDownloaderProperty.getReadOnlyProperty();
	}

	public ReadOnlyBooleanProperty getFwdlEnabledProperty() {
		return m_fwdlEnabledProperty.getReadOnlyProperty();
	}

	public ReadOnlyBooleanProperty getFwdlVisibleProperty() {
		return m_fwdlVisibleProperty.getReadOnlyProperty();
	}

	/**
	 * Expects a downloader with an ident, which the current-downloader property guarantees.
	 * Downloaders named SecureSoftwareUpdate are refused with a FirmwareDownloadException.
	 * Otherwise the repository bean builds the algorithm from the downloader ident and the
	 * communication ident. FirmwareDownloadTask treats a null return as no downloader found.
	 */
	public static Object createFirmwareDownload(FirmwareDownloader downloader) throws FirmwareDownloadException {
		if (downloader.getIdent().getName().equals("SecureSoftwareUpdate")) {
			throw new FirmwareDownloadException("SOPASET >= 2023.3 is not supporting the FWDownloader SecureSoftwareUpdate.");
		} else {
			final IFirmwareDownloadRepository l_repository = AppContext.getBean("firmwareDownloadRepository");
			return l_repository.createFirmwareDownload(downloader.getIdent(), downloader.getCommIdent());
		}
	}

	/**
	 * Enabled state: it depends on the current-downloader property and on the enabled property of
	 * each registered downloader. A change on any of them triggers recomputation, but only the
	 * current downloader's state decides the value.
	 */
	private class EnableBinding extends BooleanBinding {
		private EnableBinding() {
			bind(m_currentFirmwareDownloaderProperty);
		}

		private void addFirmwareDownloader(FirmwareDownloader fd) {
			bind(fd.enabledProperty());
		}

		@Override
		protected boolean computeValue() {
			// False when nothing applies to the selection, so a disabled or absent downloader both
			// yield a disabled action.
			if (m_currentFirmwareDownloaderProperty.get() != null && m_currentFirmwareDownloaderProperty.get().isEnabled()) {
				return true;
			}
			return false;
		}

		private void removeFirmwareDownloader(FirmwareDownloader fd) {
			unbind(fd.enabledProperty());
		}
	}

	private class ProjectObserver implements ListChangeListener<IETDevice> {
		@Override
		public void onChanged(Change<? extends IETDevice> change) {
			while (change.next()) {
				if (change.wasAdded()) {
					for (IETDevice l_device : change.getAddedSubList()) {
						// Each device gets its own downloader, initialized before it is registered
						// with the binding and the map.
						FirmwareDownloader l_firmwareDownloader = new FirmwareDownloader();
						l_firmwareDownloader.initialize(l_device);
						m_enableBinding.addFirmwareDownloader(l_firmwareDownloader);
						m_firmwareDownloader.put(l_device, l_firmwareDownloader);
						l_device.availableProperty().addListener(m_deviceObserver);
						l_device.scanResultProperty().addListener(m_deviceObserver);
					}
				}
				if (change.wasRemoved()) {
					for (IETDevice l_device : change.getRemoved()) {
						// Reverses the add steps. The downloader is unbound from the enable
						// binding before terminate disposes its own bindings.
						FirmwareDownloader l_firmwareDownloader = m_firmwareDownloader.remove(l_device);
						l_device.availableProperty().removeListener(m_deviceObserver);
						l_device.scanResultProperty().removeListener(m_deviceObserver);
						m_enableBinding.removeFirmwareDownloader(l_firmwareDownloader);
						l_firmwareDownloader.terminate();
					}
				}
			}
		}
	}
}
