package de.galrivio.sopas.etlogic.project;

import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.etlogic.spc.ETDeviceInfo;
import de.galrivio.sopas.etlogic.spc.SDDIdent;
import de.galrivio.sopas.framework.device.model.CommState;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.sdd.database.Ident;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyMapWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;

/**
 * Keeps one ETDeviceInfo per device and mirrors the device's state into it through bindings, so
 * the info is current whenever it is saved.
 */
public class ProjectPersistence
{
	private final ReadOnlyMapWrapper<IETDevice, ETDeviceInfo> m_deviceInfos;
	/**
	 * Holds each ident listener so that removeDevice can detach exactly the instance that was
	 * added.
	 */
	private final Map<IETDevice, ChangeListener<Ident>> m_identListeners = new HashMap <IETDevice, ChangeListener<Ident>>();

	ProjectPersistence()
	{
		m_deviceInfos = new ReadOnlyMapWrapper<IETDevice, ETDeviceInfo>( FXCollections.<IETDevice, ETDeviceInfo>observableHashMap() );
	}

	void addDevice( final IETDevice device )
	{
		final ETDeviceInfo l_deviceInfo = new ETDeviceInfo();

		l_deviceInfo.uidProperty().bind(device.uidProperty()) ;

		/*
		 * Add a listener for observing changes to the driver ident
		 * This ensures that a sick device description save will always
		 * use the current version of the sick device description in use.
		 */
		ChangeListener<Ident> l_identListener =  new ChangeListener <Ident>(){

			@Override
			public void changed( ObservableValue<? extends Ident> property, Ident oldIdent, Ident newIdent )
			{
				l_deviceInfo.setSDDIdent( new SDDIdent( newIdent.getName() , newIdent.getVersion()) );

			}
		};

		m_identListeners.put( device, l_identListener );
		// The listener fires only on later changes, so the current ident is copied once here.
		l_deviceInfo.setSDDIdent( new SDDIdent( device.getDriverIdent().getName() , device.getDriverIdent().getVersion()) );

		//Add listener for updating sdd ident in device info
		device.driverIdentProperty().addListener( l_identListener );
		//soft sensors settings are not persisted - the settings are only taken if no soft sensor
		//is connected, the real device communication settings only if they exist
		l_deviceInfo.settingsProperty().bind( Bindings.when(device.softSensorProperty().isNull()).then( device.settingsProperty() ).otherwise( new SimpleObjectProperty<>() )  );
		l_deviceInfo.softSensorRealDeviceCommunicationSettingsProperty().bind( Bindings.when(device.softSensorCommunicationSettingsProperty().isNotNull()).then( device.softSensorCommunicationSettingsProperty() ).otherwise( new SimpleObjectProperty<>() )  );


		l_deviceInfo.serialNumberProperty().bind( device.serialNumberProperty() );
		l_deviceInfo.locationNameProperty().bind( device.locationNameProperty() );

		// communication state is a derived property. The binding is created from the model state variable one.
		l_deviceInfo.commStateProperty().bind( Bindings.createObjectBinding(() ->  {
			ModelState l_currentState = device.getModelState();
			if( l_currentState.equals(ModelState.ONLINE))
			{
				return CommState.ONLINE;
			}
			else // currently the device is either online or offline.
			{
				return CommState.OFFLINE;
			}

		}, device.modelStateProperty()));

		l_deviceInfo.getFreePositionXProperty().bind( device.getFreePositionXProperty() );
		l_deviceInfo.getFreePositionYProperty().bind( device.getFreePositionYProperty() );
		l_deviceInfo.getGridPositionXProperty().bind( device.getGridPositionXProperty() );
		l_deviceInfo.getGridPositionYProperty().bind( device.getGridPositionYProperty() );

		// Copied once, not bound, so later changes on the device are not mirrored until the device
		// is added again.
		l_deviceInfo.setDeviceWindowStageInfo( device.getDeviceWindowStageInfo() );
		l_deviceInfo.hubAddressProperty().bind( device.hubAddressProperty() );
		l_deviceInfo.connectedToSoftSensorProperty().bind( device.softSensorProperty().isNotNull() );

		// Bind active user list to device info
		Bindings.bindContent( l_deviceInfo.getUsers(), device.usersProperty());

		m_deviceInfos.put( device, l_deviceInfo );
	}

	/**
	 * The device must have been added before; otherwise the map lookups return null and the
	 * unbinding fails.
	 */
	void removeDevice( final IETDevice device )
	{
		ETDeviceInfo l_deviceInfo = m_deviceInfos.remove( device );
		l_deviceInfo.uidProperty().unbind() ;

		//Remove from the device driver ident property device info update
		ChangeListener<Ident> l_changeListener = this.m_identListeners.remove( device );
		device.driverIdentProperty().removeListener( l_changeListener );

		l_deviceInfo.settingsProperty().unbind();
		l_deviceInfo.softSensorRealDeviceCommunicationSettingsProperty().unbind();

		l_deviceInfo.serialNumberProperty().unbind();
		l_deviceInfo.locationNameProperty().unbind();
		l_deviceInfo.commStateProperty().unbind();
		l_deviceInfo.getGridPositionXProperty().unbind();
		l_deviceInfo.getGridPositionYProperty().unbind();
		l_deviceInfo.getFreePositionXProperty().unbind();
		l_deviceInfo.getFreePositionYProperty().unbind();
		l_deviceInfo.hubAddressProperty().unbind();
		l_deviceInfo.connectedToSoftSensorProperty().unbind();
		/*
		 * Unbind the user list. Users remaining in the device info
		 * user list stay there after unbinding.
		 */
		Bindings.unbindContent(l_deviceInfo.getUsers(), device.usersProperty());
	}


	ETDeviceInfo getDeviceInfo( final IETDevice device )
	{
		return m_deviceInfos.get( device );
	}

	/**
	 * Copies the stored positions, window info, location name and users onto the device once;
	 * nothing stays bound afterwards.
	 */
	static void applyDeviceInfo( final ETDeviceInfo deviceInfo, final IETDevice device )
	{
		// The project file is the only keeper of a location name that no device variable holds.
		device.setLocationName(deviceInfo.getLocationName());
		device.getGridPositionXProperty().set(deviceInfo.getGridPositionXProperty().get());
		device.getGridPositionYProperty().set(deviceInfo.getGridPositionYProperty().get());
		device.getFreePositionXProperty().set(deviceInfo.getFreePositionXProperty().get());
		device.getFreePositionYProperty().set(deviceInfo.getFreePositionYProperty().get());

		device.setDeviceWindowStageInfo(deviceInfo.getDeviceWindowStageInfo());

		// Add previously stored users from the device info to the device.
		device.usersProperty().addAll( deviceInfo.getUsers() );
	}
}
