/*
 * Builds the page graph of the device catalog wizard from the starting mode given at construction.
 * init either builds all four paths (install, update, export, uninstall), each branching off a
 * function-selection page, or builds one path alone and makes its first page current. Each path
 * creates its own empty ObjectProperty of IDeviceManager. That property is shared by the path's
 * selection page, its progress page and, for uninstall, the confirm page. Pages are linked by
 * addEdge or addEdges, which take an observable condition, a start page and the following page or
 * pages.
 */
package de.galrivio.sopas.et.view.catalog.management;

import de.galrivio.sopas.et.view.catalog.DeviceCatalog;
import de.galrivio.sopas.et.view.catalog.management.softsensors.ISoftsensorManager;
import de.galrivio.sopas.et.view.catalog.management.softsensors.ProgressSoftsensorManagementPage;
import de.galrivio.sopas.et.view.catalog.management.softsensors.SelectSoftsensorsPage;
import de.galrivio.sopas.etlogic.view.catalog.management.InstallStrategy;
import de.galrivio.sopas.etlogic.view.catalog.management.UpdateStrategy;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.update.ISDDUpdate;
import de.galrivio.sopas.one.toolkit.fx.dialog.DynamicWizardContent;
import de.galrivio.sopas.one.toolkit.fx.dialog.DynamicWizardPage;

import java.util.List;
import java.util.function.Predicate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;

/**
 * This is the wizard content of the device installer wizard.<br>
 *
 */
public class DeviceCatalogManagementWizardContent extends DynamicWizardContent
{
	/**
	 * The name suggests an install page, but the field holds any starting mode. init reads it
	 * once.
	 */
	private final DeviceCatalogWizardStartingMode m_startOnInstallPage;
	private final DeviceCatalog m_deviceCatalog;
	/**
	 * This stays null when the two-argument constructor is used. A null or empty list means no
	 * preselection. The install, export and uninstall paths read it; the update path does not.
	 */
	private List<Predicate<Ident>> m_preselectedDevices;

	public DeviceCatalogManagementWizardContent(final DeviceCatalog deviceCatalog, final DeviceCatalogWizardStartingMode startOnSpecificPage)
	{
		m_deviceCatalog = deviceCatalog;
		m_startOnInstallPage = startOnSpecificPage;
	}

	public DeviceCatalogManagementWizardContent(final DeviceCatalog deviceCatalog, final DeviceCatalogWizardStartingMode startOnSpecificPage, final List<Predicate<Ident>> preselectedDevices)
	{
		m_deviceCatalog = deviceCatalog;
		m_startOnInstallPage = startOnSpecificPage;
		m_preselectedDevices = preselectedDevices;
	}

	/**
	 * The switch on an enum throws NullPointerException if the mode is null.
	 */
	@Override
	protected void init()
	{
		switch (m_startOnInstallPage)
		{
			case START_INSTALL:
				// Passing null means there is no selection page, so the path makes its own first
				// page current.
				createInstallPath(null);
				break;
			case START_UNINSTALL:
				createUninstallPath(null);
				break;
			case START_EXPORT:
				createExportSddPath(null);
				break;
			case START_UPDATE:
				createUpdatePath(null);
				break;

			// DEFAULT and any other value build the full wizard.
			default:
				createManagementWizard();
				break;
		}
	}

	/**
	 * Every path receives the selection page, so none of them sets a current page itself. The
	 * selection page is made current at the end.
	 */
	private void createManagementWizard()
	{
		SelectManagementFunctionPage l_selectManagementFunctionPage = new SelectManagementFunctionPage();
		addPage(l_selectManagementFunctionPage);
		createInstallPath(l_selectManagementFunctionPage);
		createUpdatePath(l_selectManagementFunctionPage);
		createExportSddPath(l_selectManagementFunctionPage);
		createUninstallPath(l_selectManagementFunctionPage);
		currentPageProperty().set(l_selectManagementFunctionPage);
	}

	private void createInstallPath(SelectManagementFunctionPage selectManagementFunctionPage)
	{
		SelectSourcePage l_sourcePage = new SelectSourcePage();
		// The manager property starts empty. The internet page, the files page and the progress
		// page all share it.
		ObjectProperty<IDeviceManager> l_deviceManager = new SimpleObjectProperty<IDeviceManager>();
		InstallStrategy l_selectStrategy = new InstallStrategy();
		SelectInternetDevicesPage l_internetDevicesPage;
		// Only the internet page receives the preselection; the files page never does.
		if (m_preselectedDevices != null && !m_preselectedDevices.isEmpty())
		{
			l_internetDevicesPage = new SelectInternetDevicesPage(l_selectStrategy, l_deviceManager, m_preselectedDevices);
		}
		else
		{
			l_internetDevicesPage = new SelectInternetDevicesPage(l_selectStrategy, l_deviceManager);
		}
		// The files page and the soft sensor page both use the installer of the same
		// InstallStrategy as the internet page.
		SelectFilesPage l_hddFilesPage = new SelectFilesPage(l_deviceManager, l_selectStrategy.getInstaller());
		ProgressDeviceManagementPage l_progressDeviceManagementPage = new ProgressDeviceManagementPage(m_deviceCatalog,l_deviceManager);
		// soft sensor
		final ObjectProperty<ISoftsensorManager> l_softsensorManager = new SimpleObjectProperty<ISoftsensorManager>();
		// Soft sensors use their own manager property, which is shared between their selection
		// page and their progress page.
		SelectSoftsensorsPage l_softsensorsPage = new SelectSoftsensorsPage(l_softsensorManager, l_selectStrategy.getInstaller());
		ProgressSoftsensorManagementPage l_progressSoftsensorManagementPage = new ProgressSoftsensorManagementPage(m_deviceCatalog, l_softsensorManager);
		// The final page receives the same soft-sensor-unavailable flag that chooses the edge to
		// it below.
		FinalPage l_finalPage = new FinalPage(l_progressDeviceManagementPage.softsensorUnavailableProperty());

		addPages(new DynamicWizardPage[]{l_sourcePage, l_internetDevicesPage, l_hddFilesPage,
			l_progressDeviceManagementPage,l_softsensorsPage,l_progressSoftsensorManagementPage, l_finalPage});
		if(selectManagementFunctionPage!=null)
		{
			// The install path is entered from the selection page when its install flag is true.
			addEdge((ObservableValue) selectManagementFunctionPage.installDevicesProperty(), selectManagementFunctionPage, l_sourcePage);
		}

		// The source page has two branches, one for each source flag. The first goes to the
		// internet page and the second to the files page, and both continue to the same progress
		// page.
		addEdges((ObservableValue) l_sourcePage.installFromMySickProperty(), l_sourcePage,
			new DynamicWizardPage[]{l_internetDevicesPage,
			l_progressDeviceManagementPage});
		addEdges((ObservableValue) l_sourcePage.installFromHDDProperty(), l_sourcePage,
			new DynamicWizardPage[]{l_hddFilesPage,
			l_progressDeviceManagementPage});

		// After device installation, the two soft sensor flags pick the next step. When soft
		// sensors are unavailable, the wizard goes straight to the final page.
		addEdge((ObservableValue) l_progressDeviceManagementPage.softsensorUnavailableProperty(),
			l_progressDeviceManagementPage,
			l_finalPage);

		// When soft sensors are available, the soft sensor selection and progress pages are placed
		// before the final page.
		addEdges((ObservableValue) l_progressDeviceManagementPage.softsensorAvailableProperty(),
			l_progressDeviceManagementPage,
			new DynamicWizardPage[]{l_softsensorsPage,
			l_progressSoftsensorManagementPage,
			l_finalPage});

		if(selectManagementFunctionPage==null)
		{
			currentPageProperty().set(l_sourcePage);
		}
	}

	private void createUpdatePath(SelectManagementFunctionPage selectManagementFunctionPage)
	{
		final ObjectProperty<IDeviceManager> l_manager = new SimpleObjectProperty<IDeviceManager>();
		// The update path gets an UpdateStrategy marked as triggered by the wizard and ignores any
		// preselected devices.
		SelectInternetDevicesPage l_selectInternetDevicesPage = new SelectInternetDevicesPage(new UpdateStrategy(ISDDUpdate.TriggeredBy.WIZARD), l_manager);

		ProgressDeviceManagementPage l_manageDevicesPage = new ProgressDeviceManagementPage(m_deviceCatalog,l_manager);

		addPage(l_selectInternetDevicesPage);
		addPage(l_manageDevicesPage);
		if(selectManagementFunctionPage!=null)
		{
			addEdges((ObservableValue) selectManagementFunctionPage.updateDevicesProperty(),selectManagementFunctionPage, new DynamicWizardPage[]{l_selectInternetDevicesPage, l_manageDevicesPage});
		}
		else
		{
			// A constant true condition makes the step from the selection page to the progress
			// page unconditional when there is no function-selection page.
			addEdges((ObservableValue) new SimpleBooleanProperty(true),l_selectInternetDevicesPage, new DynamicWizardPage[]{l_manageDevicesPage});
			currentPageProperty().set(l_selectInternetDevicesPage);
		}


	}

	private void createExportSddPath(SelectManagementFunctionPage selectManagementFunctionPage)
	{
		final ObjectProperty<IDeviceManager> l_manager = new SimpleObjectProperty<IDeviceManager>();
		SelectInstalledDevicesForExportPage l_selectInstalledDevicesForExportPage;
		// When a preselection exists, it is passed to the export selection page.
		if (m_preselectedDevices != null && !m_preselectedDevices.isEmpty())
		{
			l_selectInstalledDevicesForExportPage= new SelectInstalledDevicesForExportPage(l_manager, m_preselectedDevices);
		}
		else
		{
			l_selectInstalledDevicesForExportPage = new SelectInstalledDevicesForExportPage(l_manager);
		}

		ProgressDeviceManagementPage l_manageDevicesPage = new ProgressDeviceManagementPage(m_deviceCatalog,l_manager);

		addPages(new DynamicWizardPage[]{l_selectInstalledDevicesForExportPage, l_manageDevicesPage});
		if(selectManagementFunctionPage!=null)
		{
			addEdges((ObservableValue) selectManagementFunctionPage.exportDevicesProperty(),selectManagementFunctionPage, new DynamicWizardPage[]{l_selectInstalledDevicesForExportPage, l_manageDevicesPage});
		}
		else
		{
			// A constant true condition links the two export pages unconditionally in standalone
			// mode.
			addEdge((ObservableValue) new SimpleBooleanProperty(true),l_selectInstalledDevicesForExportPage, l_manageDevicesPage);
			currentPageProperty().set(l_selectInstalledDevicesForExportPage);
		}
	}

	private void createUninstallPath(SelectManagementFunctionPage selectManagementFunctionPage)
	{
		final ObjectProperty<IDeviceManager> l_manager = new SimpleObjectProperty<IDeviceManager>();
		SelectInstalledDevicesPage l_selectInstalledDevicesPage;
		if (m_preselectedDevices != null && !m_preselectedDevices.isEmpty())
		{
			l_selectInstalledDevicesPage = new SelectInstalledDevicesPage(l_manager,m_preselectedDevices);
		}
		else
		{
			l_selectInstalledDevicesPage = new SelectInstalledDevicesPage(l_manager);
		}

		// When activated, the confirm page lists the resolveDevices result from the shared
		// manager, so the property must hold a manager by then.
		ConfirmDevicesToUninstallPage l_confirmDevicesToUninstallPage=new ConfirmDevicesToUninstallPage(l_manager);

		ProgressDeviceManagementPage l_manageDevicesPage = new ProgressDeviceManagementPage(m_deviceCatalog,l_manager);

		// The skip flag is true exactly while the progress page is current, and false on every
		// other page.
		l_confirmDevicesToUninstallPage.skipProperty().bind((ObservableValue) currentPageProperty().isEqualTo(l_manageDevicesPage));

		addPage(l_selectInstalledDevicesPage);
		addPage(l_confirmDevicesToUninstallPage);
		addPage(l_manageDevicesPage);

		if(selectManagementFunctionPage!=null)
		{
			// From the function-selection page, the uninstall path runs through select, confirm
			// and progress in that order.
			addEdges((ObservableValue) selectManagementFunctionPage.uninstallDevicesProperty(),selectManagementFunctionPage, new DynamicWizardPage[]{l_selectInstalledDevicesPage, l_confirmDevicesToUninstallPage,l_manageDevicesPage});

		}
		else
		{
			addEdges((ObservableValue) new SimpleBooleanProperty(true),l_selectInstalledDevicesPage, new DynamicWizardPage[]{l_confirmDevicesToUninstallPage,l_manageDevicesPage});
			currentPageProperty().set(l_selectInstalledDevicesPage);

		}
	}
}
