/*
 * Turns one device's observable state into JavaFX bindings for a view: online, mapped, reachable,
 * accessible, duplicate-address, IP-changeable and warning flags, a traffic-light colour, and
 * localized status and tooltip texts. The constructor builds every binding once from the device's
 * properties, and each binding recomputes when one of the properties it lists as a dependency
 * changes. Some bindings read others: the status text uses the accessible, reachable and duplicate
 * flags, and the offline-mapped flag combines the mapped and online flags. The scan-result flags
 * only inspect a scan result when one is present and the hub address is empty; otherwise they
 * return fixed defaults.
 */
package de.galrivio.sopas.framework.device.view;

import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.one.fx.controls.trafficlight.TrafficLight.Status;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.zero.api.scan.results.IAutoIPScanResult;
import de.galrivio.sopas.zero.api.scan.results.ICola2DiscoveryScanResult;
import de.galrivio.sopas.zero.api.scan.results.IScanResult;
import de.galrivio.sopas.zero.api.scan.settings.ScanSettings;
import de.galrivio.sopas.zero.apiimpl.scan.TalreviaTCPScanResult;

import java.util.concurrent.Callable;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.StringBinding;
import javafx.beans.value.ObservableBooleanValue;
import javafx.beans.value.ObservableStringValue;
import javafx.beans.value.ObservableValue;

public class AggregatedDeviceStates {

    /**
     * Resource lookup is keyed by this class, so the texts below come from this class's resource
     * bundle.
     */
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(AggregatedDeviceStates.class);

    /**
     * All texts are read once when the class loads, so every instance shares them and a later
     * locale change does not reach them.
     */
    private static final String STATUS_OFFLINE = RES.getString("status.offline");
    private static final String STATUS_GOING_ONLINE = RES.getString("status.goingonline");
    private static final String STATUS_ONLINE = RES.getString("status.online");
    private static final String STATUS_GOING_OFFLINE = RES.getString("status.goingoffline");
    private static final String STATUS_CHECK_CONNECTION = RES.getString("status.checkconnection");
    private static final String STATUS_NO_CONNECTION = RES.getString("status.noconnection");
    private static final String STATUS_NOT_SYNCHRON = RES.getString("status.notsynchron");
    private static final String WARNING_NO_SDD = RES.getString("warning.nosdd");
    private static final String WARNING_UNREACHABLE = RES.getString("warning.unreachable");
    private static final String WARNING_UNACCESSIBLE = RES.getString("warning.unavailable");
    private static final String WARNING_REACHABLE_DUPLICATE = RES.getString("warning.reachable.duplicate");
    private static final String WARNING_ACTION_EDIT_IP = RES.getString("warning.action.editip");
    private static final String WARNING_ACTION_INSTALL_SDD = RES.getString("warning.action.installsdd");

    /**
     * The single source of state; every binding below reads this device and registers on its
     * properties, so the bindings live as long as the device's listeners hold them.
     */
    private final IETDevice m_device;

    private final BooleanBinding m_isOnlineBinding;

    private final BooleanBinding m_isMappedBinding;

    private final BooleanBinding m_isOfflineMappedBinding;

    /**
     * Typed as a plain ObservableValue because it is built with createObjectBinding rather than a
     * Boolean or String binding.
     */
    private final ObservableValue<Status> m_statusLightsProperty;

    private final StringBinding m_statusTextBinding;

    private final StringBinding m_warningToolTipBinding;

    private final BooleanBinding m_changeableIpAddressBinding;

    private final BooleanBinding m_warningOnBinding;

    private final BooleanBinding m_isReachableBinding;

    private final BooleanBinding m_isAccessibleBinding;

    private final BooleanBinding m_isReachableDuplicateBinding;

    /**
     * The order of construction matters: the mapped and online bindings must exist before the
     * offline-mapped binding combines them, and the reachable, accessible and duplicate bindings
     * must exist before the status text and tooltip read them.
     */
    public AggregatedDeviceStates(final IETDevice a_device) {
        m_device = a_device;
        m_isOnlineBinding = Bindings.createBooleanBinding(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                // A missing model state counts as not online, so the binding yields false instead
                // of comparing null.
                ModelState l_modelState = m_device.modelStateProperty().get();
                if (l_modelState == null) {
                    return false;
                }
                return m_device.modelStateProperty().get() == ModelState.ONLINE;
            }
        }, m_device.modelStateProperty());

        m_isMappedBinding = Bindings.createBooleanBinding(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                // A device counts as mapped as soon as it has any settings object; the binding
                // re-evaluates when the settings property changes.
                return m_device.getSettings() != null;
            }
        }, m_device.settingsProperty());

        // Built with the fluent and/not operators, so it follows both source bindings without its
        // own callable; for example mapped=true and online=false gives true, while online=true
        // always gives false.
        m_isOfflineMappedBinding = m_isMappedBinding.and(m_isOnlineBinding.not());

        m_isReachableBinding = Bindings.createBooleanBinding(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // A device reached through a hub, or one with no scan result, skips every type
                // check and falls through to true, so reachability warnings only appear for
                // directly scanned devices.
                if (m_device.getScanResult() != null && m_device.getHubAddress().isEmpty()) {
                    // Result types are tested in this order: AutoIP, Cola2 discovery, Talrevia TCP,
                    // then HTTP. The first match decides.
                    if (m_device.getScanResult().getScanResult().isColaScanResult()
                            && m_device.getScanResult().getScanResult().toColaScanResult().isColaEthernet()
                            && m_device.getScanResult().getScanResult().toColaScanResult().toColaEthernetScanResult()
                                    .isAutoIPResult()) {
                        return m_device.getScanResult().getScanResult().toColaScanResult().toColaEthernetScanResult()
                                .toAutoIPResult().isReachable();
                    } else if (m_device.getScanResult().getScanResult().isCola2ScanResult()
                            && m_device.getScanResult().getScanResult().toCola2ScanResult().isCola2Ethernet()
                            && m_device.getScanResult().getScanResult().toCola2ScanResult().toCola2EthernetScanResult()
                                    .isCola2DiscoveryScanResult()) {
                        // For Cola2 discovery the reachable flag sits on the sensor object rather
                        // than on the scan result itself.
                        return m_device.getScanResult().getScanResult().toCola2ScanResult().toCola2EthernetScanResult()
                                .toCola2DiscoveryScanResult().getSensor().isReachable();
                    } else if (m_device.getScanResult().getScanResult().isTalrevia()
                            && m_device.getScanResult().getScanResult().toTalreviaScanResult() instanceof TalreviaTCPScanResult) {
                        // Talrevia results only count when the concrete result is the TCP variant;
                        // other Talrevia results fall through to the default true.
                        return ((TalreviaTCPScanResult) m_device.getScanResult().getScanResult()
                                .toTalreviaScanResult()).isReachable();
                    } else if (m_device.getScanResult().getScanResult().isHttpResult()) {
                        return m_device.getScanResult().getScanResult().toHttpScanResult().isReachable();
                    }
                }
                // Reached both for hub or missing results and for result types none of the
                // branches recognise, so an unknown result type never produces an "unreachable"
                // warning.
                return true;
            }
        }, m_device.scanResultProperty(), m_device.hubAddressProperty());

        m_isAccessibleBinding = Bindings.createBooleanBinding(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Accessibility comes only from AutoIP and HTTP results. Cola2, Talrevia and every
                // other case count as accessible.
                if (m_device.getScanResult() != null && m_device.getHubAddress().isEmpty()) {
                    if (m_device.getScanResult().getScanResult().isColaScanResult()
                            && m_device.getScanResult().getScanResult().toColaScanResult().isColaEthernet()
                            && m_device.getScanResult().getScanResult().toColaScanResult().toColaEthernetScanResult()
                                    .isAutoIPResult()) {
                        // Only the UNAVAILABLE status makes a device inaccessible; any other
                        // AutoIP status, including REACHABLE_DUPLICATE, still counts as
                        // accessible.
                        return m_device.getScanResult().getScanResult().toColaScanResult().toColaEthernetScanResult()
                                .toAutoIPResult().getAutoIPStatus() != IAutoIPScanResult.AutoIPStatus.UNAVAILABLE;

                    } else if (m_device.getScanResult().getScanResult().isHttpResult()) {
                        // HTTP results report an AutoIP status of the same enum type, so the same
                        // UNAVAILABLE rule applies to them.
                        return m_device.getScanResult().getScanResult().toHttpScanResult().getAutoIPStatus() != IAutoIPScanResult.AutoIPStatus.UNAVAILABLE;
                    }
                }
                return true;
            }
        }, m_device.scanResultProperty(), m_device.hubAddressProperty());

        // Unlike reachable and accessible, this flag defaults to false, so a duplicate is only
        // reported when a result explicitly says so.
        m_isReachableDuplicateBinding = Bindings.createBooleanBinding(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (m_device.getScanResult() != null && m_device.getHubAddress().isEmpty()) {
                    if (m_device.getScanResult().getScanResult().isColaScanResult()
                            && m_device.getScanResult().getScanResult().toColaScanResult().isColaEthernet()
                            && m_device.getScanResult().getScanResult().toColaScanResult().toColaEthernetScanResult()
                                    .isAutoIPResult()) {
                        return m_device.getScanResult().getScanResult().toColaScanResult().toColaEthernetScanResult()
                                .toAutoIPResult().getAutoIPStatus() == IAutoIPScanResult.AutoIPStatus.REACHABLE_DUPLICATE;
                    } else if (m_device.getScanResult().getScanResult().isHttpResult()) {
                        return m_device.getScanResult().getScanResult().toHttpScanResult().getAutoIPStatus() == IAutoIPScanResult.AutoIPStatus.REACHABLE_DUPLICATE;
                    } else if (m_device.getScanResult().getScanResult().isCola2ScanResult()
                            && m_device.getScanResult().getScanResult().toCola2ScanResult().isCola2Ethernet()
                            && m_device.getScanResult().getScanResult().toCola2ScanResult().toCola2EthernetScanResult()
                                    .isCola2DiscoveryScanResult()) {
                        // The result is held in a local variable so that the long cast chain to
                        // the Cola2 discovery result is written out only once.
                        IScanResult<? extends Settings, ? extends ScanSettings> l_scanResult = m_device.getScanResult()
                                .getScanResult();

                        ICola2DiscoveryScanResult l_cola2DiscoveryScanResult = l_scanResult.toCola2ScanResult()
                                .toCola2EthernetScanResult().toCola2DiscoveryScanResult();

                        // Cola2 uses its own status enum, which has its own REACHABLE_DUPLICATE
                        // value distinct from the AutoIP one.
                        return l_cola2DiscoveryScanResult.getCola2DiscoveryStatus() == ICola2DiscoveryScanResult.Cola2DiscoveryStatus.REACHABLE_DUPLICATE;
                    }
                }

                return false;
            }
        }, m_device.scanResultProperty(), m_device.hubAddressProperty());

        m_statusLightsProperty = Bindings.createObjectBinding(new Callable<Status>() {
            @Override
            public Status call() throws Exception {
                // Every transitional state shows yellow, the state where communication is only set
                // up shows red, and any state not listed falls to OFF.
                switch (m_device.getModelState()) {
                case CHECK_CONNECTION:
                    return Status.YELLOW;
                case COMMUNICATION_SET:
                    return Status.RED;
                case GOING_OFFLINE:
                    return Status.YELLOW;
                case GOING_ONLINE:
                    return Status.YELLOW;
                case ONLINE:
                    // An online device whose data is not synchronised shows yellow, so green means
                    // both online and synchronised; the binding depends on the synchron property
                    // for this reason.
                    if (!m_device.isSynchron()) {
                        return Status.YELLOW;
                    }
                    return Status.GREEN;
                default:
                    return Status.OFF;
                }
            }
        }, m_device.modelStateProperty(), m_device.synchronProperty());

        m_statusTextBinding = Bindings.createStringBinding(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // Warnings take priority over the connection state, checked in a fixed order:
                // inaccessible, unreachable, duplicate address, missing SDD. For example, an
                // unreachable device without an SDD shows the edit-IP hint, not the install-SDD
                // hint.
                if (!m_isAccessibleBinding.get()) {
                    return WARNING_UNACCESSIBLE;
                } else if (!m_isReachableBinding.get()) {
                    // Unreachable and duplicate-address devices get the same text, because in both
                    // cases the suggested action is to edit the IP address.
                    return WARNING_ACTION_EDIT_IP;
                } else if (m_isReachableDuplicateBinding.get()) {
                    return WARNING_ACTION_EDIT_IP;
                } else if (m_device.noSDDProperty().get()) {
                    return WARNING_ACTION_INSTALL_SDD;
                }

                // Only reached when none of the four warnings applies; the texts mirror the
                // traffic-light switch above case by case.
                switch (m_device.getModelState()) {
                case CHECK_CONNECTION:
                    return STATUS_CHECK_CONNECTION;
                case COMMUNICATION_SET:
                    return STATUS_OFFLINE;
                case GOING_OFFLINE:
                    return STATUS_GOING_OFFLINE;
                case GOING_ONLINE:
                    return STATUS_GOING_ONLINE;
                case ONLINE:
                    if (!m_device.isSynchron()) {
                        return STATUS_NOT_SYNCHRON;
                    }
                    return STATUS_ONLINE;
                default:
                    // Covers every model state not named in the cases, including the offline ones
                    // that light up OFF.
                    return STATUS_NO_CONNECTION;
                }
            }
        }, m_device.modelStateProperty(), m_device.noSDDProperty(), m_device.synchronProperty(), m_isReachableBinding,
                m_isAccessibleBinding);

        m_warningToolTipBinding = Bindings.createStringBinding(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // The tooltip uses the same order as the status text but leaves out the
                // accessibility check and gives the cause rather than the suggested action.
                if (!m_isReachableBinding.get()) {
                    return WARNING_UNREACHABLE;
                } else if (m_isReachableDuplicateBinding.get()) {
                    return WARNING_REACHABLE_DUPLICATE;
                } else if (m_device.noSDDProperty().get()) {
                    return WARNING_NO_SDD;
                }

                // An empty string means no warning, so a view can bind the tooltip text directly
                // without a null check.
                return "";
            }
        }, m_device.commStateProperty(), m_isMappedBinding, m_device.noSDDProperty(), m_device.synchronProperty(),
                m_isReachableBinding);

        m_changeableIpAddressBinding = Bindings.createBooleanBinding(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The IP address is only changeable for directly scanned devices; hub-connected
                // devices and devices without a scan result always give false.
                if (m_device.getScanResult() != null && m_device.getHubAddress().isEmpty()) {
                    // An AutoIP result needs both its changeable flag and a status other than
                    // UNAVAILABLE; if either fails, the remaining branches are still tried.
                    if (m_device.getScanResult().getScanResult().isColaScanResult()
                            && m_device.getScanResult().getScanResult().toColaScanResult().isColaEthernet()
                            && m_device.getScanResult().getScanResult().toColaScanResult().toColaEthernetScanResult()
                                    .isAutoIPResult()
                            && m_device.getScanResult().getScanResult().toColaScanResult().toColaEthernetScanResult()
                                    .toAutoIPResult().isIPAdressChangeable()
                            && m_device.getScanResult().getScanResult().toColaScanResult().toColaEthernetScanResult()
                                    .toAutoIPResult().getAutoIPStatus() != IAutoIPScanResult.AutoIPStatus.UNAVAILABLE) {
                        return true;
                    } else if (m_device.getScanResult().getScanResult().isCola2ScanResult()
                            && m_device.getScanResult().getScanResult().toCola2ScanResult().isCola2Ethernet()
                            && m_device.getScanResult().getScanResult().toCola2ScanResult().toCola2EthernetScanResult()
                                    .isCola2DiscoveryScanResult()) {
                        // Cola2 discovery results count as changeable without any further check on
                        // the result.
                        return true;
                    } else if (m_device.getScanResult().getScanResult().isHttpResult()) {
                        return m_device.getScanResult().getScanResult().toHttpScanResult().isIPAdressChangeable();
                    }
                }

                // Any other result type, including Talrevia, is treated as not changeable.
                return false;
            }
        }, m_device.scanResultProperty(), m_device.hubAddressProperty());

        m_warningOnBinding = Bindings.createBooleanBinding(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The warning indicator is simply the inverse of the device's availability,
                // independent of the scan-result flags above.
                return !m_device.isAvailable();
            }
        }, m_device.availableProperty());
    }

    /**
     * True for a device that has settings but is not online, for example a configured device that
     * is currently disconnected.
     */
    public ObservableBooleanValue getIsOfflineMappedBinding() {
        return m_isOfflineMappedBinding;
    }

    public ObservableBooleanValue getIsMappedBinding() {
        return m_isMappedBinding;
    }

    public ObservableBooleanValue getIsOnlineBinding() {
        return m_isOnlineBinding;
    }

    /**
     * Gives out the traffic-light colour binding built in the constructor; views observe it rather
     * than computing a colour from the model state themselves.
     */
    public ObservableValue<Status> statusLightsProperty() {
        return m_statusLightsProperty;
    }

    /**
     * The returned binding already combines warnings and connection state, so a label can bind to
     * it directly.
     */
    public ObservableStringValue statusTextBinding() {
        return m_statusTextBinding;
    }

    public ObservableStringValue statusWarningToolTipBinding() {
        return m_warningToolTipBinding;
    }

    /**
     * Exposed as a read-only observable, so callers can listen to it but cannot bind it to
     * something else.
     */
    public ObservableBooleanValue getChangeableIpAddressBinding() {
        return m_changeableIpAddressBinding;
    }

    /**
     * Returned as the concrete BooleanBinding so that callers can combine it further with the
     * fluent and/or/not operators.
     */
    public BooleanBinding getWarningOnBinding() {
        return m_warningOnBinding;
    }

    public BooleanBinding getReachableBinding() {
        return m_isReachableBinding;
    }

    public BooleanBinding getAccesibleBinding() {
        return m_isAccessibleBinding;
    }

    /**
     * The same binding the status text and tooltip read internally, so a view reacting to it stays
     * consistent with those texts.
     */
    public BooleanBinding getReachableDuplicateBinding() {
        return m_isReachableDuplicateBinding;
    }
}
