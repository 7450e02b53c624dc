package de.galrivio.sopas.framework.ui;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.etlogic.modelcontext.FeatureImpl;
import de.galrivio.sopas.etlogic.modelcontext.FeatureType;
import de.galrivio.sopas.etlogic.softsensor.SoftSensor;
import de.galrivio.sopas.etlogic.softsensor.SoftSensorManager;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.sdd.database.SoftSensorIdent;
import de.galrivio.sopas.framework.sdd.help.IHelpDatabase;
import de.galrivio.sopas.framework.sdd.help.IHelpDatabaseListener;
import de.galrivio.sopas.idefix.model.api.DFXModelState;
import de.galrivio.sopas.idefix.model.api.feature.IDFXFeature;
import de.galrivio.sopas.idefix.model.api.feature.IDFXFeatureParameter;

import java.util.Iterator;
import java.util.Optional;
import java.util.concurrent.Callable;

import javafx.application.Platform;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.MenuItem;

/**
 * This class encapsulates bindings used in device's menus or toolbar(s).
 * In doubt if disable or enable, it prefers disabled (means: riskless)
 */
class DeviceMenuAndToolbarBindings
{
	/**
	 * The device
	 */
	IETDevice m_device;

	/**
	 * This is for {@link DeviceMenuAndToolbarBindings#helpAvailableProperty()}.
	 * 
	 * @see {@link DeviceMenuAndToolbarBindings#dispose()}
	 */
	private BooleanBinding m_helpAvailableProperty = null;

	/**
	 * Flag indicating if upload is supported
	 */
	private final ReadOnlyBooleanWrapper m_uploadSupported = new ReadOnlyBooleanWrapper();

	/**
	 * Flag indicating if download is supported
	 */
	private final ReadOnlyBooleanWrapper m_downloadSupported = new ReadOnlyBooleanWrapper();

	/**
	 * Constructor	
	 * 
	 * @param _device			The device
	 */
	DeviceMenuAndToolbarBindings(IETDevice _device)
	{
		m_device = _device;
		
		// Both flags are set once per device here and never change afterwards.
		m_uploadSupported.set(!m_device.isSopasAirDevice());
		m_downloadSupported.set(!m_device.isSopasAirDevice());
	}

	/**
	 * Release observations	
	 */
	void dispose()
	{
		if (m_helpAvailableProperty != null)
		{
			m_helpAvailableProperty.dispose();
			m_helpAvailableProperty = null;
		}
		// Every bind method and every binding created here reads m_device. None may be used after
		// dispose().
		m_device = null;
	}
	
	/**
	 * Bind disable property of passed menu items
	 * <ul>
	 * <li>if device busy (serializer/deserializer running)</li>
	 * <li>if device not in ModeState.COMMUNICATION_SET<li>
	 * </ul>
	 * 
	 * @param _items The menu items
	 */
	void bindIdleCommunicationset (MenuItem... _items)
	{
		for (MenuItem l_item : _items)
		{
			// The item is disabled while busy, or in any state other than COMMUNICATION_SET, for
			// example ONLINE.
			l_item.disableProperty().bind(m_device.busyProperty().or(m_device.getModelContext().modelStateProperty().isNotEqualTo(DFXModelState.COMMUNICATION_SET)));
		}
	}

	/**
	 * Bind disable property of passed menu items
	 * <ul>
	 * <li>if device busy (serializer/deserializer running)</li>
	 * <li>if device not in ModeState.ONLINE<li>
	 * </ul>
	 * 
	 * @param _items The menu items
	 */
	void bindIdleOnline (MenuItem... _items)
	{
		for (MenuItem l_item : _items)
		{
			l_item.disableProperty().bind(m_device.busyProperty().or(m_device.getModelContext().modelStateProperty().isNotEqualTo(DFXModelState.ONLINE)));
		}
	}

	/**
	 * Bind visible property of passed menu items
	 * <ul>
	 * <li>if at least one softsensor exists for this device</li>
	 * </ul>
	 * 
	 * @param _items The menu items
	 * 
	 * @see {@link SoftSensorManager}
	 */
	void bindVisibleToSoftsensorExistsOnline (MenuItem... _items)
	{
		// set of available softsensors
		@SuppressWarnings("unchecked")
      final SoftSensorManager l_softSensorManager = AppContext.getBean("SoftSensorManager", SoftSensorManager.class);

		for (MenuItem l_item : _items)
		{
			// The idents list itself is the dependency, so adding or removing a soft sensor
			// recomputes visibility. The item is visible if any ident belongs to this device.
			l_item.visibleProperty().bind(Bindings.createBooleanBinding(new Callable<Boolean>()
			{
				@Override
				public Boolean call() throws Exception
				{
					for (SoftSensorIdent l_ssi : l_softSensorManager.getSoftSensorIdents())
					{
						if (l_ssi.getDeviceIdent().equals(m_device.getIdent()))
						{
							return true;
						}
					}
					return false;
				}
			}, l_softSensorManager.getSoftSensorIdents()));
		}
	}

	/**
	 * Bind disable property of passed menu items
	 * <ul>
	 * <li>if device is not online</li>
	 * <li>if no softsensor is running or it contains no real device settings<li>
	 * </ul>
	 * 
	 * @param _items The menu items
	 * 
	 * @see {@link SoftSensor}
	 * @see {@link SoftSensorManager}
	 */
	void bindDisableToRunningSoftsensorMissingOrRealDeviceSettingsMissing (MenuItem... _items)
	{
		for (MenuItem l_item : _items)
		{
			l_item.disableProperty().bind(Bindings.createBooleanBinding(new Callable<Boolean>()
			{
				@Override
				public Boolean call() throws Exception
				{
					// isOnline() is read only when softSensor or modelState fires. Online changes
					// that come without one of those are not picked up.
					if (!m_device.getCoreDevice().isOnline()) return true;
					// The item is enabled only when the device is online, a soft sensor is set and
					// that sensor has real device settings.
					if (m_device.softSensorProperty().isNotNull().get() && m_device.softSensorProperty().get().getRealDeviceSettings() != null) return false;
					return true;
				}
			}, m_device.softSensorProperty(), m_device.modelStateProperty()));
		}
	}

	/**
	 * Unbind disable property of passed menu items
	 * 
	 * @param _items The menu items
	 */
	void unbindDisable (MenuItem... _items)
	{
		for (MenuItem l_item : _items)
		{
			l_item.disableProperty().unbind();
		}
	}

	/**
	 * Unbind visible property of passed menu items
	 * 
	 * @param _items The menu items
	 */
	void unbindVisible (MenuItem... _items)
	{
		for (MenuItem l_item : _items)
		{
			l_item.visibleProperty().unbind();
		}
	}

	/**
	 * Bind disable property of passed menu items
	 * <ul>
	 * <li>if device is not online</li>
	 * <li>or a softsensor is running for this device</li>
	 * </ul>
	 * 
	 * @param _items The menu items
	 * @see {@link SoftSensor}
	 * @see {@link SoftSensorManager}
	 */
	void bindDisableToOnlineSoftsensor (MenuItem... _items)
	{
		for (MenuItem l_item : _items)
		{
			l_item.disableProperty().bind(Bindings.createBooleanBinding(new Callable<Boolean>()
			{
				@Override
				public Boolean call() throws Exception
				{
					if (!m_device.getCoreDevice().isOnline() ) return true;
					// Any assigned soft sensor disables the item, whether or not it has settings.
					if (m_device.softSensorProperty().isNotNull().get()) return true;
					return false;
				}
			}, m_device.softSensorProperty(), m_device.modelStateProperty()));
		}
	}
	
	/**
	 * This property indicates whether or not 
	 * the device supports a specific feature, which allows the user to change his password 
	 * so that an own password can be set
	 * 
	 * @return The flag 
	 */
	ReadOnlyBooleanProperty changePasswordSupportedVisibleProperty()
	{
		return changePasswordSupported();
	}
	
	/**
	 * This property prevents the device to process the change password functionality
	 * (busy, not online or disabled by the device)
	 * 
	 * @return the flag
	 */
	BooleanBinding changePasswordSupportedDisableProperty()
	{
		// The item is disabled if any one holds: busy, not ONLINE, or disabled by the device.
		return busy().or(offline().or(m_device.changePasswordSupportDisableProperty()));
	}
	
	/**
	 * This property indicates whether or not the device supports the feature to change his password 
	 * so that an own password can be set
	 * 
	 * @return the flag indicating if the feature is supported or not
	 */
	private ReadOnlyBooleanProperty changePasswordSupported()
	{
		return m_device.changePasswordSupportVisibleProperty();
	}
	
	/**
	 * This property indicates whether or not the feature is supported to save permanent
	 * 
	 * @return The flag
	 */
	ReadOnlyBooleanProperty savePermanentSupportedVisibleProperty()
	{
		return m_device.savePermanentSupportVisibleProperty();
	}
	
	/**
	 * This property prevents the device to process the save permanent functionality
	 * 
	 * @return the flag
	 */
	ReadOnlyBooleanProperty savePermanentSupportedDisableProperty()
	{
		return m_device.savePermanentSupportDisableProperty();
	}
	
	/**
	 * This property indicates whether or not an compatible UPLOAD feature for this device is supported
	 * (false for SOPAS Air devices)
	 * 
	 * @return The flag
	 */
	ReadOnlyBooleanProperty uploadSupportedProperty()
	{
		return m_uploadSupported.getReadOnlyProperty();
	}
	
	/**
	 * This property indicates whether or not an compatible DOWNLOAD feature for this device is supported
	 * (false for SOPAS Air devices)
	 * 
	 * @return The flag
	 */
	ReadOnlyBooleanProperty downloadSupportedProperty()
	{
		return m_downloadSupported.getReadOnlyProperty();
	}
	
	/**
	 * This property indicates whether or not the device is busy serializing or deserializeing data
	 * 
	 * @return The flag
	 */
	private BooleanExpression busy()
	{
		return m_device.busyProperty();
	}

	/**
	 * This property indicates whether or not 
	 * the device is NOT in ModelState.ONLINE
	 * 
	 * @return The flag
	 */
	private BooleanExpression offline()
	{
		return m_device.getModelContext().modelStateProperty().isNotEqualTo(DFXModelState.ONLINE);
	}

	/**
	 * This property indicates whether or not 
	 * <ul>
	 * <li>device is ModelState.ONLINE
	 * <li>AND device is not busy serializing/deserializing data</li>
	 * <li>AND (a) if SAVE-PERMANENT feature available AND allows permanent saving OR (b) if SAVE-PERMANENT feature not available AND save permanent is required</li>
	 * </ul>
	 * 
	 * @return The flag
	 */
	BooleanBinding savePermanentEnabledProperty()
	{
		// If the device is busy or not ONLINE now, the feature and save-required terms are added
		// once the device first becomes idle and ONLINE.
		BooleanBinding l_binding = busy().not().and(m_device.getModelContext().modelStateProperty().isEqualTo(DFXModelState.ONLINE));
		
		// if something not matching, build the full condition once it matches
		if (!l_binding.get())
		{
			return new BooleanBinding()
			{
				private BooleanBinding m_full = null;

				{
					bind(l_binding);
				}

				@Override
				protected boolean computeValue()
				{
					if (m_full == null && l_binding.get())
					{
						m_full = savePermanentEnabledProperty();
						bind(m_full);
					}
					return m_full != null && m_full.get();
				}
			};
		}

		// as device is online now, check againest feature enabled
		for (IDFXFeature<? extends IDFXFeatureParameter, ?> f : m_device.getModelContext().getFeatures())
		{
			// Every feature is cast to FeatureImpl, so any other implementation in the model
			// context would throw ClassCastException here.
			FeatureType l_featureType = ((FeatureImpl<? extends IDFXFeatureParameter, ?>) f).getFeatureType();
			if (l_featureType == FeatureType.SAVE_PERMANENT)
			{
				// Only the first SAVE_PERMANENT feature found is used. When it exists, its enabled
				// flag decides, and savePermanentRequired is not consulted.
				return l_binding.and(f.enabledProperty());
			}			
		}

		// check on local update required
		return l_binding.and(m_device.getModelContext().getModel().savePermanentRequiredProperty());
	}

	/**
	 * This property indicates whether or not 
	 * HELP is available for this device.
	 * @return The flag
	 */
	BooleanBinding helpAvailableProperty()
	{
		// The binding is created lazily and cached, so the help listener is registered once. After
		// dispose() the field is null again, and the next call builds and registers a new one.
		if (m_helpAvailableProperty == null)
		{
			m_helpAvailableProperty = new BooleanBinding()
			{
				final IHelpDatabase m_helpDatabase = AppContext.getBean("HelpDatabase", IHelpDatabase.class);
				final IHelpDatabaseListener m_helpListener = new IHelpDatabaseListener()
				{
					@Override
					public void databaseChanged()
					{
		            // The listener may fire outside the FX application thread. Invalidating via
		            // runLater keeps menu updates on the FX thread.
		            Platform.runLater(() -> invalidate());
					}
				};

				{
					// This instance initializer runs after the field initializers above, so the
					// database and listener are already set when registering.
					m_helpDatabase.addListener(m_helpListener);
				}

				@Override
				public void dispose()
				{
					m_helpDatabase.removeListener(m_helpListener);
				}

				@Override
				protected boolean computeValue()
				{
					return m_helpDatabase.isHelpAvailable(m_device.getIdent());
				}
			};
		}
		return m_helpAvailableProperty;
	}
	
	/**
	 * This method binds the passed menu item with disable property if feature exists
	 * <ul>
	 * <li>disable property is bound with feature enabled property</li>
	 * <li>set visible to true (triggered only if feature available)</li>
	 * <li>as disable the opposit value must be used</li> 
	 * </ul>
	 * 
	 * if no feature found, the item is set invisible
	 * 
	 * @param _item	The item
	 * @param _type	The feature type to look up for, eg DA-Upload
	 */
	void bindFeature(MenuItem _item, FeatureType _type)
	{
		// The feature is looked up once. A feature added later does not make the item visible or
		// rebind it.
		Optional<IDFXFeature<? extends IDFXFeatureParameter, ?>> l_feature = m_device.getModelContext().getFeature(_type);
		if (l_feature.isPresent())
		{
			_item.setVisible(true);
			 
			// Disable is the negation of (feature enabled AND ONLINE). For example, an enabled
			// feature while offline still gives disabled.
			_item.disableProperty().bind(
					l_feature.get().enabledProperty().and(
							m_device.modelStateProperty().isEqualTo(ModelState.ONLINE)).not());
		}
		else
		{
			_item.setVisible(false);
		}
	}
}
