package de.galrivio.sopas.et;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.view.list.DeviceListView;
import de.galrivio.sopas.et.view.plate.BasePlate;
import de.galrivio.sopas.et.view.plate.PlateViewController;
import de.galrivio.sopas.et.view.topology.TopologyPane;
import de.galrivio.sopas.et.view.topology.TopologyPlate;
import de.galrivio.sopas.etlogic.auth.cloud.ICloudUserService;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.view.IETDevice;

import java.util.concurrent.Callable;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyListProperty;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.MenuItem;

/**
 * provides enabling/disabling feature of menu-items/toolbarbuttons
 *
 */
public class MenuAndToolbarBindings
{
    private final Project                   m_project;

    private final ICloudUserService         m_cloudUserService;

    // created only once and reused for every binding that needs this condition
    private final BooleanBinding            m_devicePlateComponentBinding;;

    // set once the focus owner listener that invalidates m_devicePlateComponentBinding is registered
    private boolean                         m_focusListenerAdded;

    /**
     * ctor
     */
    public MenuAndToolbarBindings( Project project, ICloudUserService cloudUserService )
    {
        // Both fields must be assigned before the binding is created below, because its dependency
        // is taken from m_project.
        m_project = project;
        m_cloudUserService = cloudUserService;

        // This binding lists the selected-devices list as its dependency. A listener on the
        // scene's focus owner, added on the first evaluation where the scene is known, also
        // invalidates it when focus moves.
        m_devicePlateComponentBinding = Bindings.createBooleanBinding( new Callable<Boolean>()
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public Boolean call() throws Exception
            {
                // The beans are looked up on every evaluation rather than in the constructor. They
                // must be registered by the time the binding is first read, not when this object
                // is built.
                PlateViewController l_pvc = AppContext.getBean( "PlateViewController", PlateViewController.class );
                DeviceListView l_dlv = AppContext.getBean( "DeviceListView", DeviceListView.class );
                TopologyPane l_tp = AppContext.getBean( "TopologyPane", TopologyPane.class );

                if ( !m_focusListenerAdded && l_dlv.getTableView().getScene() != null )
                {
                    l_dlv.getTableView().getScene().focusOwnerProperty()
                            .addListener( o -> MenuAndToolbarBindings.this.m_devicePlateComponentBinding.invalidate() );
                    m_focusListenerAdded = true;
                }

                boolean l_plateFocussed = false;

                // Only plates that are currently selected count. A focused but unselected plate
                // does not enable anything.
                for ( BasePlate l_bp : l_pvc.getSelectionModel().getSelectedItems() )
                {
                    if ( l_bp.isFocused() )
                    {
                        l_plateFocussed = true;

                        break;
                    }
                }

                // The recursive topology scan is placed last, so short-circuit evaluation skips it
                // whenever a cheaper focus check already succeeds.
                if ( l_dlv.getTableView().isFocused() || l_pvc.getView().isFocused() || l_plateFocussed || l_tp.isFocused()
                        || isTopologyPlateFocused( l_tp ) )
                {
                    // table, plate or topology view are focused!
                    return true;
                }

                // none of them has focus
                return false;
            }

        }, m_project.getSelectedDevicesUnmodifiable() );
    }

    /**
     * returns true if any DevicePlate or any ContainerPlate on the topologyview is focused (it is recursive)
     *
     * @param p_topologyView
     *
     * @return true if view contains any focused DevicePlate or ContainerPlate; otherwise false
     */
    private boolean isTopologyPlateFocused( Parent p_topologyView )
    {
        // This is a depth-first search over the whole subtree that returns on the first focused
        // device plate. Nodes that are not a Parent cannot hold plates and are skipped.
        for ( Node l_node : p_topologyView.getChildrenUnmodifiable() )
        {
            if ( l_node instanceof Parent )
            {
                if ( l_node instanceof TopologyPlate )
                {
                    TopologyPlate l_tp = (TopologyPlate)l_node;

                    if ( l_tp.getDevicePlate().isFocused() )
                    {
                        return true;
                    }
                }

                // The search also descends into a TopologyPlate after checking its own device
                // plate, so plates nested inside container plates are found too.
                Parent l_p = (Parent)l_node;

                if ( isTopologyPlateFocused( l_p ) )
                {
                    return true;
                }
            }
        }


        return false;
    }

    /**
     * changes password is supported only for single devices and devices with visibility property of changepasswordfeature set
     * to true
     *
     * @return BooleanProperty true if only one device is selected, change password feature is visible/enabled for the selected device;
     *         otherwise false
     */
    private BooleanBinding changePasswordSupported()
    {
        // The change-password feature list is a dependency as well as the selection. A device
        // whose feature visibility or enablement changes triggers re-evaluation even when the
        // selection stays the same.
        BooleanBinding l_changePasswordSupported = Bindings.createBooleanBinding( new Callable<Boolean>()
        {

            /**
             * {@inheritDoc}
             */
            @Override
            public Boolean call() throws Exception
            {
                // only for single device display this component
                if ( m_project.getSelectedDevices().size() == 1 )
                {
                    // change password support is visible
                    boolean l_visible = m_project.getSelectedDevices().get( 0 ).isChangePasswordSupportVisible();
                    // change password support is not disabled
                    boolean l_enabled = !(m_project.getSelectedDevices().get( 0 ).isChangePasswordSupportDisabled());

                    // Both the visible flag and the not-disabled flag are required. A visible but
                    // disabled feature gives false.
                    if ( l_visible && l_enabled )
                    {
                        return true;
                    }
                }

                return false;
            }
        }, m_project.selectedDevicesProperty(), changePasswordFeatureDevices() );

        return l_changePasswordSupported;
    }

    /**
     * userlevel management is supported only for single devices which are regarded userlevelbased version2
     *
     * @return BooleanProperty true if only one device is selected, it has a userlevel administrator, supports secure
     *         userlevel version2 and the methods to get userlevel information and to enable userlevels; otherwise false
     */
    private BooleanBinding userlevelManagementSupported()
    {
        // The only dependency is the selection. A change to the device's authenticator or support
        // flags while it stays selected does not re-evaluate this binding.
        BooleanBinding l_userlevelManagementSupported = Bindings.createBooleanBinding( new Callable<Boolean>()
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public Boolean call() throws Exception
            {
                // only for single device
                if (m_project.getSelectedDevices().size() == 1)
                {
                    IETDevice l_device = m_project.getSelectedDevices().get( 0 );
                    // All four requirements are read from the single selected device. Management
                    // needs an administrator object as well as all three support flags.
                    boolean l_userlevelAdministratorSupported = l_device.getCoreDevice().getAuthenticator().getUserlevelAdministrator() != null;
                    boolean l_sulv2Supported = l_device.isSecureUserlevelV2Supported();
                    boolean l_methodGetUserlevelInfoSupported = l_device.isGetUserLevelInformationSupported();
                    boolean l_methodEnableUserlevelSupported = l_device.isEnableUserLevelSupported();

                    if ( l_userlevelAdministratorSupported && l_sulv2Supported && l_methodGetUserlevelInfoSupported && l_methodEnableUserlevelSupported )
                    {
                        // all requirements for userlevel management are met
                        return true;
                    }
                }

                return false;
            }
        }, m_project.selectedDevicesProperty() );

        return l_userlevelManagementSupported;
    }

    /**
     * password recovery is supported only for single devices which have a recoverable userlevel
     *
     * @return BooleanProperty true if only one device is selected and its authenticator provides a recoverable
     *         userlevel; otherwise false
     */
    private BooleanBinding pwRecoverySupported()
    {
        // The only dependency is the selection. A recoverable userlevel that appears or disappears
        // while the device stays selected is not noticed until the selection changes.
        BooleanBinding l_pwRecoverySupported = Bindings.createBooleanBinding( new Callable<Boolean>()
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public Boolean call() throws Exception
            {
                // only for single device
                if ( m_project.getSelectedDevices().size() == 1 )
                {
                    IETDevice l_device = m_project.getSelectedDevices().get( 0 );
                    // Recovery depends only on the authenticator providing a recoverable
                    // userlevel.
                    boolean l_recoverableUserlevelSupported = l_device.getCoreDevice().getAuthenticator().getRecoverableUserlevel() != null;

                    if ( l_recoverableUserlevelSupported )
                    {
                        // a recoverable userlevel is configured
                        return true;
                    }
                }

                return false;
            }
        }, m_project.selectedDevicesProperty() );

        return l_pwRecoverySupported;
    }

    /**
     * upload/download is supported if at least one selected online device is no AirDevice and all selected devices
     * are idle
     *
     * @return BooleanBinding containing true if upload/download is supported otherwise false
     */
    private BooleanBinding uploadDownloadSupported()
    {
        // all online devices except from AirDevice
        return Bindings.isNotEmpty( m_project.getFilters().onlineSelectedDevicesProperty().filtered( d -> !d.isSopasAirDevice() ) )
        // all selected are idle
                .and( selectedIdle() );
    }

    /**
     * @return BooleanBinding containing true if exactly one device is selected otherwise false
     */
    @SuppressWarnings("unchecked")
    private BooleanBinding oneSelected()
    {
        // The size property makes this re-evaluate on every add or remove in the selection.
        return m_project.selectedDevicesProperty().sizeProperty().isEqualTo( 1 );
    }

    /**
     * @return BooleanBinding containing true if none device is selected otherwise false
     */
    @SuppressWarnings("unchecked")
    private BooleanBinding noneSelected()
    {
        // This is true only for an empty selection.
        return m_project.selectedDevicesProperty().sizeProperty().isEqualTo( 0 );
    }

    /**
     * @return BooleanBinding containing true if at least one device is selected otherwise false
     */
    @SuppressWarnings("unchecked")
    private BooleanBinding multipleSelected()
    {
        // Despite the name, this is true for any selection of one or more devices. A single
        // selected device counts as "multiple" here.
        return m_project.selectedDevicesProperty().sizeProperty().greaterThan( 0 );
    }

    /**
     *
     * @return BooleanBinding containing true if user is logged in to the cloud
     */
    private BooleanBinding cloudLoggedIn()
    {
        // The value is read from isLoggedIn() and recomputed whenever loggedInProperty changes, so
        // both must report the same state.
        return Bindings.createBooleanBinding( () -> m_cloudUserService.isLoggedIn(), m_cloudUserService.loggedInProperty() );
    }

    /**
     * @return BooleanBinding containing true if topology plate component or deviceplate component has focus otherwise
     *         false
     */
    private BooleanBinding devicePlateComponentHasFocus()
    {
        // This always returns the same instance, so every item bound through it observes one
        // shared binding instead of one binding per item.
        return m_devicePlateComponentBinding;
    }

    /**
     * @return ReadonlyBooleanWrapper containing true if all selected devices are idle otherwise false
     */
    private ReadOnlyBooleanProperty selectedIdle()
    {
        return m_project.getFilters().allSelectedDevicesIdleProperty();
    }

    /**
     * @return ReadonlyBooleanWrapper containing true if devices is available otherwise false
     */
    private ReadOnlyBooleanProperty selectedAvailable()
    {
        return m_project.getFilters().selectedDevicesAvailableProperty();
    }

    /**
     * @return ReadonlyListWrapper containing the list of all devices with visible changepassword support feature
     */
    private ReadOnlyListProperty<IETDevice> changePasswordFeatureDevices()
    {
        return m_project.getFilters().changePasswordFeatureDevices();
    }

    /**
     * @return ReadonlyBooleanWrapper containing true if opened devices are selected otherwise false
     */
    private ReadOnlyBooleanProperty selectedDeviceWindowOpen()
    {
        return m_project.getFilters().openedDevicesSelectedProperty();
    }

    /**
     * @return ReadonlyBooleanWrapper containing true if online devices are selected otherwise false
     */
    private ReadOnlyBooleanProperty onlineSelected()
    {
        return m_project.getFilters().onlineDevicesSelectedProperty();
    }

    /**
     * @return ReadonlyBooleanWrapper containing true if online devices exist otherwise false
     */
    private ReadOnlyBooleanProperty online()
    {
        return m_project.getFilters().onlineDevicesExistProperty();
    }

    /**
     * @return ReadonlyBooleanWrapper containing true if offline devices were selected otherwise false
     */
    private ReadOnlyBooleanProperty offline()
    {
        return m_project.getFilters().offlineDevicesSelectedProperty();
    }

    /**
     * @return ReadonlyBooleanWrapper containing true if mapped devices are selected otherwise false
     */
    private ReadOnlyBooleanProperty mapped()
    {
        return m_project.getFilters().mappedDevicesSelectedProperty();
    }

    /**
     * @return ReadonlyBooleanWrapper containing true if all of selected devices are available
     */
    private ReadOnlyBooleanProperty allSelectedAvailable()
    {
        return m_project.getFilters().allSelectedDevicesAvailableProperty();
    }

    /**
     * enables/disables items (MenuItem) if conditions (1 device selected and its onlineasync) and changepassword is
     * supported
     *
     * @param p_items
     */
    void bindEnableOneSelectedOnlineChangepasswordsupported( MenuItem... p_items )
    {
        for ( MenuItem l_item : p_items )
        {
            // A new changePasswordSupported() binding is created for each item. The item is
            // disabled unless all three conditions hold, so selecting 2 devices disables it
            // through oneSelected() alone.
            l_item.disableProperty().bind(
                    oneSelected().and( onlineSelected().and( changePasswordSupported() ) )
                            .not() );
        }
    }

    /**
     * enables/disables items (MenuItem) if conditions (1 device selected and its onlineasync) and userlevel management
     * is supported
     *
     * @param p_items
     */
    void bindEnableOneSelectedOnlineUserleveladminsupported( MenuItem... p_items )
    {
        for ( MenuItem l_item : p_items )
        {
            l_item.disableProperty().bind( oneSelected().and( onlineSelected().and( userlevelManagementSupported() ) )
                    .not() );
        }
    }

    /**
     * enables/disables items (MenuItem) if conditions (1 device selected and its onlineasync) and password recovery is
     * supported
     *
     * @param p_items
     */
    void bindEnableOneSelectedOnlineRecoverableuserlevelsupported( MenuItem... p_items )
    {
        for ( MenuItem l_item : p_items )
        {
            l_item.disableProperty().bind( oneSelected().and( onlineSelected().and( pwRecoverySupported() ) ).not() );
        }
    }

    /**
     * enables/disables items (MenuItem) if condition (online devices exist)
     *
     * @param p_items
     */
    void bindEnableOnline( MenuItem... p_items )
    {
        for ( MenuItem l_item : p_items )
        {
            // This checks whether any online device exists in the project, not whether the
            // selected devices are online.
            l_item.disableProperty().bind( online().not() );
        }
    }

    /**
     * enables/disables items (Button) if condition (online devices exist)
     *
     * @param p_items
     */
    public void bindEnableOnline( Button... p_items )
    {
        for ( Button l_button : p_items )
        {
            // Like the MenuItem overload, this looks at online devices in the project, whatever is
            // selected.
            l_button.disableProperty().bind( online().not() );
        }
    }

    /**
     * enables/disables items (MenuItem) if conditions (1 device selected, idle and available)
     *
     * @param p_items
     */
    void bindEnabledOneSelectedIdleAvailable( MenuItem... p_items )
    {
        for ( MenuItem l_item : p_items )
        {
            // Both selectedAvailable() and allSelectedAvailable() must be true, on top of exactly
            // one device being selected and idle.
            l_item.disableProperty().bind( oneSelected().and( selectedIdle() ).and( selectedAvailable() ).and( allSelectedAvailable() ).not() );
        }
    }

    /**
     * enables/disables items (MenuItem) if conditions (at least 1 device selected, idle and available) and the first
     * device has more than 1 userlevel configured
     *
     * @param p_items
     */
    void bindEnabledMultiSelectedIdleAvailableFirstSupportsMultipleUserlevels( MenuItem... p_items )
    {
        for ( MenuItem l_item : p_items )
        {
            // The userlevel condition looks at the first selected device only. The other selected
            // devices need only be idle and available.
            l_item.disableProperty().bind(
                                           multipleSelected().and( selectedIdle().and( allSelectedAvailable() )
                                                   .and( createSelectionAndUserlevelsCrossbredBooleanBinding() ) ).not() );
        }
    }

    /**
     * enables/disables items (Button) if conditions (at least 1 device selected, idle and available) and the first
     * device has more than 1 userlevel configured
     *
     * @param p_items
     */
    public void bindEnabledMultiSelectedIdleAvailableFirstSupportsMultipleUserlevels( Button... p_items )
    {
        for ( Button l_button : p_items )
        {
            l_button.disableProperty().bind(
                                             multipleSelected().and( selectedIdle().and( allSelectedAvailable() )
                                                     .and( createSelectionAndUserlevelsCrossbredBooleanBinding() ) ).not() );
        }
    }

    /**
     * creates a binding depending on the selection and the userlevels of the first selected device
     *
     * @return BooleanBinding containing true if the first selected device supports more than one userlevel otherwise
     *         false
     */
    private BooleanBinding createSelectionAndUserlevelsCrossbredBooleanBinding()
    {
        return Bindings.createBooleanBinding( new Callable<Boolean>()
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public Boolean call() throws Exception
            {
                // An empty selection yields null here, which makes the result false. A null
                // authenticator also gives false. Only the first selected device is checked: if it
                // has 1 userlevel and the second has 3, the result is still false.
                ICoreDevice l_coreDevice = m_project.getSelectedDevices().size() > 0 ? m_project
                                                                                                 .getSelectedDevices().get( 0 ).getCoreDevice()
                                                                                      : null;
                // if the first device in selection has at least two userlevels configured, enable button
                if ( l_coreDevice != null && l_coreDevice.getAuthenticator() != null
                     && l_coreDevice.getAuthenticator().getSupportedUserLevels().size() > 1 )
                {
                    return true;
                }

                return false;
            }

        }, m_project.selectedDevicesProperty() );
    }

    /**
     * enables/disables items (MenuItem) if conditions (1 device selected and idle)
     *
     * @param p_items
     */
    void bindEnabledOneSelectedIdle( MenuItem... p_items )
    {
        // check if device is idle and if one platecomponent selected
        for ( MenuItem l_item : p_items )
        {
            l_item.disableProperty().bind( oneSelected().and( selectedIdle() ).not() );
        }
    }

    /**
     * enables/disables items (MenuItem) if conditions (1 device selected and idle and user logged in to the cloud)
     *
     * @param p_items
     */
    void bindEnabledOneSelectedIdleCloudLoggedIn( MenuItem... p_items )
    {
        // check if device is idle, one platecomponent selected and user logged in to the cloud
        for ( MenuItem l_item : p_items )
        {
            // Exactly one idle device must be selected and the cloud login must be active. Logging
            // out disables the item at once.
            l_item.disableProperty().bind( oneSelected().and( selectedIdle().and( cloudLoggedIn() ) ).not() );
        }
    }

    /**
     * enables/disables items (MenuItem) if conditions user logged in to the cloud
     *
     * @param p_items
     */
    void bindEnabledCloudLoggedIn( MenuItem... p_items )
    {
        // check if user logged in to the cloud
        for ( MenuItem l_item : p_items )
        {
            // This depends on the cloud login alone and is independent of the device selection.
            l_item.disableProperty().bind( cloudLoggedIn().not() );
        }
    }

    /**
     * enables/disables item (Button) if conditions (1 device selected and idle)
     *
     * @param p_items
     */
    public void bindEnabledOneSelectedIdle( Button... p_items )
    {
        // check if device is idle and if one platecomponent selected
        for ( Button l_button : p_items )
        {
            l_button.disableProperty().bind( oneSelected().and( selectedIdle() ).not() );
        }
    }

    /**
     * enables/disables items (MenuItem) if conditions (1 device selected and idle) or no device is selected
     *
     * @param p_items
     */
    void bindEnabledOneOrNoneSelectedIdle( MenuItem... p_items )
    {
        // check if one device selected and idle
        for ( MenuItem l_item : p_items )
        {
            // The item is enabled when nothing is selected, whatever the idle state, or when
            // exactly one idle device is selected. With 2 devices selected it is disabled.
            l_item.disableProperty().bind( oneSelected().and( selectedIdle() ).or( noneSelected() ).not() );
        }
    }

    /**
     * enables/disables items (MenuItem) if conditions (at least 1 device selected, all idle, available and online
     * devices selected)
     *
     * @param p_items
     */
    void bindEnabledMultiSelectedIdleOnlineAvailable( MenuItem... p_items )
    {
        // check if device is idle and if at least one platecomponent selected
        for ( MenuItem l_item : p_items )
        {
            // The item needs at least one selected device, all idle, available, and online devices
            // among the selection.
            l_item.disableProperty().bind( multipleSelected().and( selectedIdle() ).and( selectedAvailable() )
                    .and( onlineSelected() ).not() );
        }
    }

    /**
     * enables/disables items (MenuItem) if conditions (at least 1 device selected, all idle, and all available)
     *
     * @param p_items
     */
    void bindEnabledMultiSelectedIdleAvailable( MenuItem... p_items )
    {
        // check if device is idle and if at least one platecomponent selected
        for ( MenuItem l_item : p_items )
        {
            // allSelectedAvailable() is used here, so every selected device must be available.
            l_item.disableProperty().bind( multipleSelected().and( selectedIdle().and( allSelectedAvailable() ) ).not() );
        }
    }

    /**
     * Enables/disables items (MenuItem) if conditions (1 device is selected, idle and available and user is logged in
     * in cloud)
     *
     * @param p_items
     */
    void bindEnabledOneSelectedIdleAvailableCloudLoggedIn( MenuItem... p_items )
    {
        // check if one device is selected, idle and available and user is logged in in cloud
        for ( MenuItem l_item : p_items )
        {
            // The availability check here uses selectedAvailable() only.
            l_item.disableProperty().bind( oneSelected().and( selectedIdle().and( selectedAvailable() ).and( cloudLoggedIn() ) ).not() );
        }
    }

    /**
     * enables/disables item (Button) if conditions (at least one device is selected, all are idle and available)
     *
     * @param p_items
     */
    public void bindEnabledMultiSelectedIdleAvailable( Button... p_items )
    {
        // check if at least one device is selected, all idle and available
        for ( Button l_item : p_items )
        {
            // The Button overload uses the same condition as the MenuItem version, so both stay in
            // step.
            l_item.disableProperty().bind( multipleSelected().and( selectedIdle().and( allSelectedAvailable() ) ).not() );
        }
    }

    /**
     * enables/disables items (MenuItem) if conditions (at least 1 device selected, all idle, online devices selected)
     *
     * @param p_items
     */
    void bindEnabledMultiSelectedIdleOnline( MenuItem... p_items )
    {
        // check if device is idle and if at least one platecomponent selected
        for ( MenuItem l_item : p_items )
        {
            l_item.disableProperty().bind( multipleSelected().and( selectedIdle().and( onlineSelected() ) ).not() );
        }
    }

    /**
     * enables/disable items (MenuItem) if conditions (one device selected and its onlineasync) or no device or more
     * than one device is selected
     *
     * @param p_items
     *            MenuItems
     */
    void bindEnabledOneSelectedIdleOnline( MenuItem... p_items )
    {
        // check if one platecomponent selected and if it is online
        for ( MenuItem l_item : p_items )
        {
            // There is no outer not() here. The item is disabled only when exactly one device is
            // selected and it is not online, so with 0 or 2 devices selected it stays enabled.
            l_item.disableProperty().bind( oneSelected().and( onlineSelected().not() ) );
        }
    }

    /**
     * enables/disables items (MenuItem) if conditions (one device selected and idle, platecomponent selected and its dialog is
     * open)
     *
     * @param p_items
     */
    void bindEnabledOneSelectedIdleOpen( MenuItem... p_items )
    {
        // check if idle, one platecomponent selected and if it has open dialog
        for ( MenuItem l_item : p_items )
        {
            l_item.disableProperty().bind( oneSelected().and( selectedIdle().and( selectedDeviceWindowOpen() ) ).not() );
        }
    }

    /**
     * enables/disables items (MenuItem) if conditions (at least one device selected and idle, platecomponent selected and
     * its dialog is open)
     *
     * @param p_items
     */
    void bindEnabledMultiSelectedIdleOpen( MenuItem... p_items )
    {
        // check if idle, at least one platecomponent selected and if it has open dialog
        for ( MenuItem l_item : p_items )
        {
            l_item.disableProperty().bind( multipleSelected().and( selectedIdle().and( selectedDeviceWindowOpen() ) ).not() );
        }
    }

    /**
     * enables/disables items (MenuItem) if conditions (one device selected and idle, platecomponent selected and its
     * dialog is not open)
     *
     * @param p_items
     */
    void bindEnabledOneSelectedIdleClosed( MenuItem... p_items )
    {
        // check if idle, one platecomponent selected and if it has not open dialog
        for ( MenuItem l_item : p_items )
        {
            // The window condition is inverted here, so one idle selected device whose window is
            // open disables the item.
            l_item.disableProperty().bind( oneSelected().and( selectedIdle().and( selectedDeviceWindowOpen().not() ) ).not() );
        }
    }

    /**
     * enables/disables items (MenuItem) if conditions (at least one device selected and idle, platecomponent selected and
     * its dialog is not open)
     *
     * @param p_items
     */
    void bindEnabledMultiSelectedIdleClosed( MenuItem... p_items )
    {
        // check if at least one device selected idle and if it has not open dialog
        for ( MenuItem l_item : p_items )
        {
            // The item is enabled for one or more idle selected devices only while no opened
            // device window is among the selection.
            l_item.disableProperty().bind( multipleSelected().and( selectedIdle().and( selectedDeviceWindowOpen().not() ) ).not() );
        }
    }

    /**
     * enables/disables items (MenuItem) if conditions (only one is selected, it's idle and mapped)
     *
     * @param p_items
     */
    void bindEnabledOneSelectedIdleMapped( MenuItem... p_items )
    {
        // check if mapped and idle and if one device selected
        for ( MenuItem l_item : p_items )
        {
            l_item.disableProperty().bind( oneSelected().and( selectedIdle().and( mapped() ) ).not() );
        }
    }

    /**
     * enables/disables items (MenuItem) if conditions (at least one device selected, all idle and available and
     * mapped)
     *
     * @param p_items
     */
    void bindEnabledMultiSelectedIdleMappedAvailable( MenuItem... p_items )
    {
        // check if at least one device selected and idle and available and mapped
        for ( MenuItem l_item : p_items )
        {
            // This uses selectedAvailable(), not allSelectedAvailable(), together with the idle
            // and mapped conditions.
            l_item.disableProperty().bind( multipleSelected().and( selectedIdle().and( mapped() ).and( selectedAvailable() ) ).not() );
        }
    }

    /**
     * enables/disables items (MenuItem) if conditions (at least one device selected, all idle, available, mapped and
     * offline devices selected)
     *
     * @param p_items
     */
    void bindEnabledMultiSelectedIdleMappedOfflineAvailable( MenuItem... p_items )
    {
        // check if at least one device selected and idle and available and mapped and offline
        for ( MenuItem l_item : p_items )
        {
            // Four conditions must hold besides a non-empty selection: idle, mapped, available and
            // offline devices selected.
            l_item.disableProperty().bind( multipleSelected().and( selectedIdle().and( mapped() ).and( selectedAvailable().and( offline() ) ) )
                    .not() );
        }
    }

    /**
     * enables/disables items (MenuItem) if conditions (only one is selected, it's idle, available and offline)
     *
     * @param p_items
     */
    void bindEnabledOneSelectedIdleOfflineAvailable( MenuItem... p_items )
    {
        // check if offline, available and idle and if one device selected
        for ( MenuItem l_item : p_items )
        {
            l_item.disableProperty().bind( oneSelected().and( selectedIdle().and( selectedAvailable().and( offline() ) ) ).not() );
        }
    }

    /**
     * enables/disables items (MenuItem) if conditions (at least one device selected, idle and focused)
     *
     * @param p_items
     */
    void bindEnabledMultiSelectedIdledFocused( MenuItem... p_items )
    {
        // check if at least one device selected and idle and a device plate component has focus
        for ( MenuItem l_item : p_items )
        {
            // The focus part comes from the shared binding, which refreshes when the selection
            // or the focus owner changes.
            l_item.disableProperty().bind( multipleSelected().and( selectedIdle().and( devicePlateComponentHasFocus() ) ).not() );
        }
    }

    /**
     * enables/disables items (MenuItem) if conditions (at least one device selected, idle, dialog closed and focused)
     *
     * @param p_items
     */
    void bindEnabledMultiSelectedIdleClosedFocused( MenuItem... p_items )
    {
        // check if at least one device selected, idle, dialog closed and a device plate component has focus
        for ( MenuItem l_item : p_items )
        {
            // The item needs at least one idle selected device, no opened device window among the
            // selection, and focus on a plate component. The focus part refreshes with the
            // selection and with the focus owner.
            l_item.disableProperty().bind(
                                           multipleSelected().and( selectedIdle().and( selectedDeviceWindowOpen().not().and( devicePlateComponentHasFocus() ) ) )
                                                   .not() );
        }
    }

    /**
     * enables/disables items (MenuItem) if conditions (at least one device selected and idle)
     *
     * @param p_items
     */
    void bindEnabledMultiSelectedIdle( MenuItem... p_items )
    {
        // check if device is idle and if at least one platecomponent selected
        for ( MenuItem l_item : p_items )
        {
            l_item.disableProperty().bind( multipleSelected().and( selectedIdle() ).not() );
        }
    }

    /**
     * enables/disables items (MenuItem) upload/download if conditions (all selected online devices are idle)
     *
     * @param p_items
     */
    void bindEnableUploadDownload( MenuItem... p_items )
    {
        for ( MenuItem l_item : p_items )
        {
            // This is enabled only if, after removing AirDevices, at least one selected online
            // device remains and all selected devices are idle. For example, a selection of one
            // online AirDevice plus one offline device gives an empty filtered list, so the item
            // is disabled.
            l_item.disableProperty().bind( uploadDownloadSupported().not() );
        }
    }

    /**
     * enables/disables items (Button) upload/download if conditions (all selected online devices are idle)
     *
     * @param p_items
     */
    public void bindEnableUploadDownload( Button... p_items )
    {
        for ( Button l_button : p_items )
        {
            l_button.disableProperty().bind( uploadDownloadSupported().not() );
        }
    }
}
