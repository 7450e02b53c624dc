package de.galrivio.sopas.et.view.catalog.management;

import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.DynamicWizardPage;
import de.galrivio.sopas.one.toolkit.fx.dialog.Wizard;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.IOException;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

/**
 * This page shows the devices which will be removed.
 * The list can be different to the devices selected on the previous page because the selection
 * will be resolved by the {@link IDeviceManager}.
 *
 */
public class ConfirmDevicesToUninstallPage extends DynamicWizardPage
{

	private static final ResourceDriver RESOURES = ResourceDriver.getResourceDriver(ConfirmDevicesToUninstallPage.class);

	/**
	 * Shows the ident of all devices which will be removed
	 */
	@FXML private ListView<Ident> devices;

	/**
	 * As input on this page this {@link ObjectProperty} provides access to analyze the
	 * all {@link Ident}s which will be removed.
	 */
	private final ObjectProperty<IDeviceManager> m_manager;

	private final ObjectProperty<Node> m_contentProperty  = new SimpleObjectProperty<>();

	private ObservableList<Ident> m_resolvedDevices;



	protected ConfirmDevicesToUninstallPage(ObjectProperty<IDeviceManager> manager)
	{
		super(RESOURES.getString("management.confirm.uninstall"));

		try
		{
			// This load fills the @FXML field devices, so it must come before the cell factory and
			// items are set below.
			FXMLLoader l_loader = FXUtil.loadFXML(this);
			m_contentProperty.set((Node) l_loader.getRoot());

			//provide the reference the manager - all user interaction finishing on the previous page. After this the manager is ready to execute the
			//uninstall task
			m_manager=manager;

			m_resolvedDevices=FXCollections.observableArrayList();
			devices.setCellFactory(new IdentListCellFactory());
			// The view stays bound to this one list. activate refills it in place instead of
			// replacing it.
			devices.setItems(m_resolvedDevices);

		}
		catch (IOException e)
		{
			// A failed FXML load is rethrown unchecked, so no half-built page is returned.
			throw new RuntimeException(e);
		}
	}

	public ObjectProperty<Node> contentProperty()
	{
		return m_contentProperty;
	}

	@Override
	protected void activate(Wizard.Direction dir)
	{
		super.activate(dir);
		//Inspect the selected devices
		List<Ident> l_resolveDevices = m_manager.get().resolveDevices();
		m_resolvedDevices.clear();
		m_resolvedDevices.addAll(l_resolveDevices);
	}

	public class IdentListCellFactory implements Callback<ListView<Ident>,ListCell<Ident>>{

		@Override
		public ListCell<Ident> call(ListView<Ident> listView)
		{
			return new ListCell<Ident>(){

				@Override
				protected void updateItem(Ident item, boolean empty)
				{
					super.updateItem(item, empty);
					if(item==null|| empty){
						// Reused cells must clear stale text when empty.
						setText("");
					}else{
						// Shown as "name - version", the same format the device tree cells use.
						setText(item.getName()+" - "+item.getVersion());
					}
				}};
		}
	}
}
