/*
 * Derives eight observable device lists and a set of boolean flags from one project, for views to
 * bind to. Each list is a wrapper whose content bindContent keeps equal to a filter binding built
 * on that project. Most flags are bound to whether one of those lists is empty. Two computed
 * bindings count the available devices and check every selected device against the available list.
 * Everything is wired once in the constructor. Callers only get read-only properties, unmodifiable
 * views or the bindings themselves.
 */
package de.galrivio.sopas.etlogic.project;

import de.galrivio.sopas.framework.device.view.IETDevice;

import java.util.Iterator;
import java.util.concurrent.Callable;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyListProperty;
import javafx.beans.property.ReadOnlyListWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * <p>
 * Data structure for background device list filters.
 *
 */
public class ProjectFilters
{

	/**
	 * Each wrapper in this group starts empty and is then filled and kept current by bindContent
	 * from the binding field of matching name; outside code sees it only through read-only
	 * properties or views.
	 */
	private final ReadOnlyListWrapper<IETDevice> m_availableDevices;

	private final ReadOnlyListWrapper<IETDevice> m_busyDevices;

	private final ReadOnlyListWrapper<IETDevice> m_onlineSelectedDevices;

	private final ReadOnlyListWrapper<IETDevice> m_onlineDevices;

	private final ReadOnlyListWrapper<IETDevice> m_offlineSelectedDevices;

	private final ReadOnlyListWrapper<IETDevice> m_openedSelectedDevices;

	private final ReadOnlyListWrapper<IETDevice> m_mappedSelectedDevices;

	private final ReadOnlyListWrapper<IETDevice> m_changePasswordFeatureDevices;
	/**
	 * Filter bindings that compute the lists; holding them in fields keeps them reachable for as
	 * long as this object lives.
	 */
	private final AvailableDevicesBinding m_availableDevicesBinding;

	private final BusyDevicesBinding m_busyDevicesBinding;

	private final OnlineSelectedDevicesBinding m_onlineSelectedDevicesBinding;

	private final OnlineDevicesBinding m_onlineDevicesBinding;

	private final OfflineSelectedDevicesBinding m_offlineSelectedDevicesBinding;

	private final OpenedSelectedDevicesBinding m_openedSelectedDevicesBinding;

	private final MappedSelectedDevicesBinding m_mappedSelectedDevicesBinding;

	private final ChangePasswordFeatureDisabledDevicesBinding m_changePasswordFeatureDisabledDevicesBinding;

	/**
	 * True when the available list holds two or more devices.
	 */
	private final BooleanBinding m_availableDevicesMinimumForGroupBinding;

	private final BooleanBinding m_allSelectedDevicesAvailableBinding;

	/**
	 * Assigned only once, in the constructor, and bound to m_allSelectedDevicesAvailableBinding.
	 */
	private ReadOnlyBooleanWrapper m_selectedAvailableDevices;

	/**
	 * True exactly when the busy list is empty, so an empty busy list reads as all idle.
	 */
	private final ReadOnlyBooleanWrapper m_selectedAndIdleProperty;

	private final ReadOnlyBooleanWrapper  m_onlineDevicesSelected;

	private final ReadOnlyBooleanWrapper  m_onlineDevicesExist;

	private final ReadOnlyBooleanWrapper  m_offlineDevicesSelected;

	private final ReadOnlyBooleanWrapper  m_openedDevicesSelected;

	private final ReadOnlyBooleanWrapper  m_mappedDevicesSelected;

	/**
	 * True when the available list is not empty; exposed by selectedDevicesAvailableProperty.
	 */
	private final ReadOnlyBooleanWrapper m_availableDevicesSelected;

	private Project m_project;

	/**
	 * Creates a new instance with filters bound to the given project.
	 */
	ProjectFilters(Project project)
	{
		// Stored first because the all-selected-available binding reads the project's selection on
		// every recomputation and uses it as a dependency.
		m_project = project;

		m_availableDevices = new ReadOnlyListWrapper<>( FXCollections.<IETDevice>observableArrayList() );
		m_busyDevices = new ReadOnlyListWrapper<>( FXCollections.<IETDevice>observableArrayList() );
		m_onlineSelectedDevices = new ReadOnlyListWrapper<>( FXCollections.<IETDevice>observableArrayList() );
		m_onlineDevices = new ReadOnlyListWrapper<>( FXCollections.<IETDevice>observableArrayList() );
		m_offlineSelectedDevices = new ReadOnlyListWrapper<>( FXCollections.<IETDevice>observableArrayList() );
		m_openedSelectedDevices = new ReadOnlyListWrapper<>( FXCollections.<IETDevice>observableArrayList() );
		m_mappedSelectedDevices =  new ReadOnlyListWrapper<>( FXCollections.<IETDevice>observableArrayList() );
		m_changePasswordFeatureDevices =  new ReadOnlyListWrapper<>( FXCollections.<IETDevice>observableArrayList() );

		// All eight bindings are built on the same project instance.
		m_availableDevicesBinding = new AvailableDevicesBinding( project );
		m_busyDevicesBinding = new BusyDevicesBinding( project );
		m_onlineSelectedDevicesBinding = new OnlineSelectedDevicesBinding( project );
		m_onlineDevicesBinding = new OnlineDevicesBinding( project );
		m_offlineSelectedDevicesBinding = new OfflineSelectedDevicesBinding( project );
		m_openedSelectedDevicesBinding = new OpenedSelectedDevicesBinding( project );
		m_mappedSelectedDevicesBinding = new MappedSelectedDevicesBinding( project );
		m_changePasswordFeatureDisabledDevicesBinding = new ChangePasswordFeatureDisabledDevicesBinding( project );

		// bindContent copies the binding's current list into the wrapper and then mirrors its
		// later changes.
		m_availableDevices.bindContent( m_availableDevicesBinding );
		m_busyDevices.bindContent( m_busyDevicesBinding );
		m_onlineSelectedDevices.bindContent( m_onlineSelectedDevicesBinding );
		m_onlineDevices.bindContent( m_onlineDevicesBinding );
		m_offlineSelectedDevices.bindContent( m_offlineSelectedDevicesBinding );
		m_openedSelectedDevices.bindContent( m_openedSelectedDevicesBinding );
		m_mappedSelectedDevices.bindContent( m_mappedSelectedDevicesBinding );
		m_changePasswordFeatureDevices.bindContent( m_changePasswordFeatureDisabledDevicesBinding );

		m_selectedAndIdleProperty = new ReadOnlyBooleanWrapper();
		// Bound straight to emptiness, without not(), unlike the flags below.
		m_selectedAndIdleProperty.bind( m_busyDevices.emptyProperty() );

		m_onlineDevicesSelected = new ReadOnlyBooleanWrapper();
		// Each flag below uses emptyProperty().not(): true as soon as its list holds one device,
		// false when it is empty.
		m_onlineDevicesSelected.bind( m_onlineSelectedDevices.emptyProperty().not() );

		m_onlineDevicesExist = new ReadOnlyBooleanWrapper();
		m_onlineDevicesExist.bind( m_onlineDevices.emptyProperty().not() );

		m_offlineDevicesSelected = new ReadOnlyBooleanWrapper();
		m_offlineDevicesSelected.bind( m_offlineSelectedDevices.emptyProperty().not() );

		m_mappedDevicesSelected = new ReadOnlyBooleanWrapper();
		m_mappedDevicesSelected.bind( m_mappedSelectedDevices.emptyProperty().not() );

		m_openedDevicesSelected = new ReadOnlyBooleanWrapper();
		m_openedDevicesSelected.bind( m_openedSelectedDevices.emptyProperty().not() );

		m_availableDevicesSelected = new ReadOnlyBooleanWrapper();
		m_availableDevicesSelected.bind(m_availableDevices.emptyProperty().not());

		// Recomputed whenever m_availableDevices changes; a size of 1 gives false, a size of 2
		// gives true.
		m_availableDevicesMinimumForGroupBinding = Bindings.createBooleanBinding( new Callable<Boolean>(){

			@Override
			public Boolean call() throws Exception
			{
				if( m_availableDevices.size() > 1 )
				{
					return true;
				}
				return false;
			}
		}, m_availableDevices);

		// Recomputed when the selected devices property or the available list changes.
		m_allSelectedDevicesAvailableBinding = Bindings.createBooleanBinding( new Callable<Boolean>(){

			@Override
			public Boolean call() throws Exception
			{
				// Returns false at the first selected device missing from the available list; with
				// no selection the loop never runs and the result is true. Example: selected A and
				// B, available A only, gives false when B is reached.
				Iterator<IETDevice> l_iter = m_project.getSelectedDevices().iterator();
				while( l_iter.hasNext() )
				{
					IETDevice l_selectedDevice = l_iter.next();
					if(!m_availableDevices.contains(l_selectedDevice))
					{
						return false;
					}
				}
				return true;
			}
		}, m_project.selectedDevicesProperty(), m_availableDevices);
		// The wrapper exposes the computed binding as a read-only boolean property.
		m_selectedAvailableDevices = new ReadOnlyBooleanWrapper();
		m_selectedAvailableDevices.bind( m_allSelectedDevicesAvailableBinding );

	}

	public ReadOnlyListProperty<IETDevice> availableDevicesProperty(){
		// Hands out the read-only side, so callers can observe the list property but not set it.
		return m_availableDevices.getReadOnlyProperty();
	}
	/**
	 *  @return an unmodifiable view of the list of available devices
	 */
	public ObservableList<IETDevice> getAvailableDevicesUnmodifiable(){
		// The view reflects later changes to the list but rejects modification through it.
		return FXCollections.unmodifiableObservableList(m_availableDevices.get());
	}

	/**
	 * Exposes the list that is content-bound to the ChangePasswordFeatureDisabledDevicesBinding.
	 */
	public ReadOnlyListProperty<IETDevice> changePasswordFeatureDevices(){
		return m_changePasswordFeatureDevices.getReadOnlyProperty();
	}

	public ReadOnlyListProperty<IETDevice> busyDevicesProperty(){
		return m_busyDevices.getReadOnlyProperty();
	}

	/**
	 *  @return an unmodifiable view of the list of busy devices
	 */
	public ObservableList<IETDevice> getBusyDevicesUnmodifiable(){
		return FXCollections.unmodifiableObservableList(m_busyDevices.get());
	}

	public ReadOnlyListProperty<IETDevice> onlineSelectedDevicesProperty(){
		return m_onlineSelectedDevices.getReadOnlyProperty();
	}

	/**
	 *  @return an unmodifiable view of the list of online selected devices
	 */
	public ObservableList<IETDevice> getOnlineDevicesUnmodifiable(){
		// Views m_onlineSelectedDevices, not m_onlineDevices.
		return FXCollections.unmodifiableObservableList(m_onlineSelectedDevices.get());
	}
	public ReadOnlyListProperty<IETDevice> openedDevicesProperty(){
		return m_openedSelectedDevices.getReadOnlyProperty();
	}

	/**
	 *  @return an unmodifiable view of the list of opened selected devices
	 */
	public ObservableList<IETDevice> getOpenedDevicesUnmodifiable(){
		return FXCollections.unmodifiableObservableList(m_openedSelectedDevices.get());
	}
	public ReadOnlyBooleanProperty allSelectedDevicesIdleProperty()
	{
		return m_selectedAndIdleProperty.getReadOnlyProperty();
	}

	public boolean isAllSelectedDevicesIdle()
	{
		// Reads the bound value, which is recomputed on demand if the busy list changed.
		return m_selectedAndIdleProperty.get();
	}

	public ReadOnlyBooleanProperty selectedDevicesAvailableProperty()
	{
		// True when the available list holds any device; isAllSelectedDevicesAvailable reads a
		// different value, the every-selected-device check.
		return m_availableDevicesSelected.getReadOnlyProperty();
	}

	public boolean isAllSelectedDevicesAvailable()
	{
		// True only when every selected device is in the available list.
		return m_selectedAvailableDevices.get();
	}

	public ReadOnlyBooleanProperty onlineDevicesSelectedProperty()
	{
		return m_onlineDevicesSelected.getReadOnlyProperty();
	}

	public ReadOnlyBooleanProperty onlineDevicesExistProperty()
	{
		return m_onlineDevicesExist.getReadOnlyProperty();
	}

	public ReadOnlyBooleanProperty offlineDevicesSelectedProperty()
	{
		return m_offlineDevicesSelected.getReadOnlyProperty();
	}

	public ReadOnlyBooleanProperty mappedDevicesSelectedProperty(){
		return m_mappedDevicesSelected.getReadOnlyProperty();
	}
	public boolean isOnlineDevicesSelected()
	{
		// True while the online-selected list holds at least one device.
		return m_onlineDevicesSelected.get();
	}

	public boolean isOnlineDevicesExist()
	{
		// True while the online devices list holds at least one device.
		return m_onlineDevicesExist.get();
	}

	public ReadOnlyBooleanProperty openedDevicesSelectedProperty()
	{
		return m_openedDevicesSelected.getReadOnlyProperty();
	}

	public boolean isOpenedDevicesSelected()
	{
		return m_openedDevicesSelected.get();
	}

	public BooleanBinding availableDevicesMinimumForGroup(){
		// Returns the binding itself, so callers may bind to it or read it directly.
		return m_availableDevicesMinimumForGroupBinding;
	}

	/**
	 *
	 * @return the All selected devices available property
	 */
	public ReadOnlyBooleanProperty allSelectedDevicesAvailableProperty()
	{
		// Returns the wrapper object itself under a read-only type; it tracks the same value as
		// isAllSelectedDevicesAvailable.
		return m_selectedAvailableDevices;
	}
}
