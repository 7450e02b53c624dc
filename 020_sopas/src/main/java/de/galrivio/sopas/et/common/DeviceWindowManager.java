/*
 * Keeps one window adapter per device in an insertion-ordered observable map, and opens, finds and
 * closes device windows through it. open reuses the mapped adapter if there is one. Otherwise it
 * picks a kind by driver type. Devices without an IDEFIX or SYSTEM driver get a Swing frame
 * adapter in standard or simple UI, sometimes after a modal choice dialog on the FX thread. The
 * rest get a SOPASair browser, web UI browser or FX window adapter. Every factory maps the new
 * adapter before returning it, and each new adapter receives whatever parent window is set at that
 * moment. close and closeAll close the adapters and reset the device's open flag.
 */
package de.galrivio.sopas.et.common;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.devices.extender.sudd.ISimpleUiExtender;
import de.galrivio.sopas.etlogic.modelcontext.FeatureType;
import de.galrivio.sopas.etlogic.tasks.devicetasks.callbacks.IDeviceWindowCloser;
import de.galrivio.sopas.etlogic.tasks.devicetasks.callbacks.IDeviceWindowFinder;
import de.galrivio.sopas.etlogic.tasks.devicetasks.callbacks.IDeviceWindowOpener;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.core.device.DeviceWrapperRepository;
import de.galrivio.sopas.framework.device.model.api.DriverType;
import de.galrivio.sopas.framework.device.uiadapter.IDeviceWindowAdapter;
import de.galrivio.sopas.framework.device.uiadapter.IFXWindowAdapter;
import de.galrivio.sopas.framework.device.uiadapter.IJFrameAdapter;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.device.view.ISopasAirDevice;
import de.galrivio.sopas.framework.ui.FXWindowAdapter;
import de.galrivio.sopas.framework.ui.JFrameAdapter;
import de.galrivio.sopas.framework.ui.SopasAirBrowserWindowAdapter;
import de.galrivio.sopas.framework.ui.WebUiBrowserWindowAdapter;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.DialogOption;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.uiutils.SwingUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.collections.FXCollections;
import javafx.collections.ObservableMap;
import javafx.stage.Window;

/**
 * This class manages device windows. Device windows are either JFrames or FX windows.
 *
 *
 */
public class DeviceWindowManager implements IDeviceWindowOpener, IDeviceWindowCloser, IDeviceWindowFinder {

    /**
     * Values for the loadSimpleUI argument of createJFrameAdapterFor, named so that call sites
     * read as a choice of UI.
     */
    private static final boolean AS_STANDARD_UI = false;
    private static final boolean AS_SIMPLE_UI = true;


    /**
     * Supplies the localized texts of the simple/standard UI choice dialog.
     */
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(DeviceWindowManager.class);

    private static final Logger LOG = Logger.getLogger(DeviceWindowManager.class.getName());

    /**
     * The mapping of the devices to their device windows.
     */
    private final ObservableMap<IETDevice, IDeviceWindowAdapter> m_deviceWindows = FXCollections.observableMap(new LinkedHashMap<>());
    /**
     * Owner handed to every new adapter and to the choice dialog; it stays null until
     * setParentWindow is called.
     */
    private Window m_parentWindow;

    /**
     * @param parentWindow the parent window to set
     */
    public void setParentWindow(final Window parentWindow) {
        this.m_parentWindow = parentWindow;
    }

    /**
     * @return the deviceWindows
     */
    public List<IDeviceWindowAdapter> getDeviceWindows() {
        // Returns a snapshot in the order the windows were first opened, so callers can iterate it
        // while windows are opened or closed.
        return new ArrayList<>(m_deviceWindows.values());
    }

    /**
     * Returns the {@link IDeviceWindowAdapter} for the given device
     *
     * @param device the device to get the associated device window adapter
     *
     * @return the device window adapter else null
     */
    public IDeviceWindowAdapter getWindow(final IETDevice device) {
        // A device with no mapped adapter yields null.
        return m_deviceWindows.getOrDefault(device, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Optional<IDeviceWindowAdapter> findDeviceWindow(final IETDevice device) {
        return Optional.ofNullable(getWindow(device));
    }

    /**
     * @return true if there are no device windows, else false
     */
    public BooleanBinding noDeviceWindowsOpenProperty() {
        // The binding follows the observable map, so it flips to false as soon as any adapter is
        // mapped and back to true once the map is empty.
        return Bindings.isEmpty(m_deviceWindows);
    }

    /**
     * Opens a device window for the given device.
     * Opening a {@link IETDevice} means to show an existing device window or to create a new device window (if it is the first opening)
     *
     * @param device the device to get the associated device window adapter
     *
     * @throws Exception if opening not possible or NPE
     */
    public void open(final IETDevice device, final boolean raiseUiChoice) throws Exception {
        // A NullJFrameAdapter means the user cancelled the UI choice dialog; it is never mapped,
        // so nothing is opened and the device flags stay unchanged.
        final IDeviceWindowAdapter l_deviceWindowAdapter = windowFor(device, raiseUiChoice);
        if (l_deviceWindowAdapter instanceof IJFrameAdapter.NullJFrameAdapter) {
            return;
        }

        l_deviceWindowAdapter.open();
        // The message handler comes from the adapter and is set only after the window has been
        // opened.
        device.setDeviceWindowMessageHandler(l_deviceWindowAdapter.getMessageBoxHandler()); // custom handler for message box in a device window, e.g. if an exception occurs.
        device.setDeviceWindowOpen(true);
    }

    private IDeviceWindowAdapter windowFor(final IETDevice device, final boolean raiseUiChoice) {
        // An already mapped device reuses its adapter, so raiseUiChoice only matters the first
        // time a device is opened.
        if (m_deviceWindows.containsKey(device)) {
            return m_deviceWindows.get(device);
        } else {
            return newDeviceWindowAdapterFor(device, raiseUiChoice);
        }
    }

    private IFXWindowAdapter newFXWindowAdapterFor(final IETDevice device) {
        final String l_name = device.getIdent().getName();
        final String l_version = device.getIdent().getVersion();

        LOG.fine("Opening the FX device: " + l_name + " / " + l_version);
        final FXWindowAdapter l_fxWindow = new FXWindowAdapter(device, m_parentWindow);
        m_deviceWindows.put(device, l_fxWindow);
        return l_fxWindow;
    }

    private IDeviceWindowAdapter newSopasAirBrowserWindowAdapterFor(final ISopasAirDevice device) {
        final String l_name = device.getIdent().getName();
        final String l_version = device.getIdent().getVersion();

        LOG.fine("Opening the SOPASair device: " + l_name + " / " + l_version);
        final SopasAirBrowserWindowAdapter l_undecoratedWindow = new SopasAirBrowserWindowAdapter(device, m_parentWindow);
        m_deviceWindows.put(device, l_undecoratedWindow);
        return l_undecoratedWindow;
    }

    private IDeviceWindowAdapter newWebUiBrowserWindowAdapterFor(final IETDevice device) {
        final String l_name = device.getIdent().getName();
        final String l_version = device.getIdent().getVersion();

        LOG.fine("Opening the SOPASair device: " + l_name + " / " + l_version);
        final WebUiBrowserWindowAdapter l_undecoratedWindow = new WebUiBrowserWindowAdapter(device, m_parentWindow);
        m_deviceWindows.put(device, l_undecoratedWindow);
        return l_undecoratedWindow;
    }

    /**
     * Mixes exact names, case-sensitive prefixes, case-insensitive prefixes and exact name/version
     * pairs. For example, "TiM351" lowercases to "tim351", which starts with "tim3", so the result
     * is true. "ML20" with any version other than "1.107" gives false. "rfh6..." gives false
     * because the RFH6 test is case-sensitive.
     */
    private boolean isDefaultUIPreferred(final IETDevice device) {
        final String l_name = device.getIdent().getName();
        final String l_version = device.getIdent().getVersion();

        if (l_name.equals("CLV61x") || l_name.equals("CLV61x-2Port"))
            return true;
        if (l_name.equals("CLV62x"))
            return true;
        if (l_name.equals("CLV63x"))
            return true;
        if (l_name.equals("CLV64x"))
            return true;
        if (l_name.equals("CLV65x"))
            return true;
        if (l_name.equals("CLV69x"))
            return true;
        if (l_name.startsWith("RFH6") || l_name.startsWith("RFU6"))
            return true;

        if (l_name.equals("ML20") && l_version.equals("1.107"))
            return true;
        if (l_name.toLowerCase().startsWith("tim3"))
            return true;
        if (l_name.toLowerCase().startsWith("tim5"))
            return true;
        if (l_name.toLowerCase().startsWith("alis"))
            return true;
        if (l_name.toLowerCase().startsWith("geo"))
            return true;
        if (l_name.toLowerCase().startsWith("lms5"))
            return true;
        if (l_name.toLowerCase().startsWith("lms1"))
            return true;
        if (l_name.equals("CDF600-2 Profibus DP"))
            return true;
        if (l_name.equals("CDF600-2 Profinet IO"))
            return true;
        if (l_name.equals("ICR880"))
            return true;
        if (l_name.equals("ICR880-3"))
            return true;
        if (l_name.equals("ICR890"))
            return true;
        if (l_name.equals("ICR890-2"))
            return true;
        if (l_name.equals("ICR890-3"))
            return true;

        if (l_name.equals("MSC800"))
            return true;
        if (l_name.startsWith("GLS6"))
            return true;
        if (l_name.equals("JEF30x") && l_version.equals("V1.00-12.12.2011"))
            return true;
        if (l_name.equals("JEF30x") && l_version.equals("V1.05-01.02.2012"))
            return true;
        if (l_name.equals("JEF50x") && l_version.equals("V1.00-12.12.2011"))
            return true;
        if (l_name.equals("JEF50x") && l_version.equals("V1.05-01.02.2012"))
            return true;

        return false;
    }

    /**
     * Only names starting with "lector", in any letter case, need the user to choose the UI.
     */
    private boolean isUserChoiceNecessary(final IETDevice device) {
        final String l_name = device.getIdent().getName();

        if (l_name.toLowerCase().startsWith("lector"))
            return true;

        return false;
    }

    private boolean isFXDevice(final IETDevice device) {
        // Only the IDEFIX and SYSTEM driver types count as FX devices; every other driver type is
        // opened in a Swing frame.
        if (device.getCoreDevice().getDriverType() == DriverType.IDEFIX || device.getCoreDevice().getDriverType() == DriverType.SYSTEM)
            return true;
        else
            return false;
    }

    /**
     * The order of the checks matters: SOPASair and web UI are only tested for FX devices, and
     * SOPASair wins over the WEB_UI feature.
     */
    private IDeviceWindowAdapter newDeviceWindowAdapterFor(final IETDevice device, final boolean raiseUiChoice) {

        if (!isFXDevice(device)) {
            return newJFrameAdapterFor(device, raiseUiChoice);
        }

        if (device.isSopasAirDevice()) {
            return newSopasAirBrowserWindowAdapterFor(device.toSopasAirDevice());
        }

        if (device.getModelContext().getFeature(FeatureType.WEB_UI).isPresent()) {
            return newWebUiBrowserWindowAdapterFor(device);
        }

        return newFXWindowAdapterFor(device);
    }

    private IJFrameAdapter newJFrameAdapterFor(final IETDevice device, final boolean raiseUiChoice) {
        final String l_name = device.getIdent().getName();
        final String l_version = device.getIdent().getVersion();

        // The extender is looked up under the key "SimpleUi"; without it the code falls through to
        // the standard UI at the end.
        final ISimpleUiExtender l_extender = (ISimpleUiExtender)getDeviceObject(device).getExtender("SimpleUi");
        if (l_extender != null) {

            // A forced simple UI wins unless the caller explicitly asked for the choice.
            if (!raiseUiChoice && l_extender.isForceSimpleUI()) {
                LOG.fine("Opening the device: " + l_name + " / " + l_version + " in single UI mode");
                return createJFrameAdapterFor(device, AS_SIMPLE_UI); // Simple UI startup
            }

            // With raiseUiChoice set, the dialog is always shown. Otherwise a name from
            // isDefaultUIPreferred gets the standard UI, a "lector" name gets the dialog, and any
            // other name gets the simple UI. For example, "CLV62x" gives standard and "Lector63x"
            // gives the dialog.
            if (raiseUiChoice || !isDefaultUIPreferred(device)) {

                if (raiseUiChoice || isUserChoiceNecessary(device)) {

                    final Callable<DialogOption> l_callable = new Callable<DialogOption>() {
                        @Override
                        public DialogOption call() throws Exception {
                            return MessageBox.QuestionBuilder.create()
                                               .owner(m_parentWindow)
                                               .dialogTitle(RES.getString("simple.ui.choice.dialog.title"))
                                               .title(RES.getString("simple.ui.choice.title"))
                                               .message(RES.getString("simple.ui.choice.message"))
                                               .yesButtonTitle(RES.getString("simple.ui.choice.yes"))
                                               .noButtonTitle(RES.getString("simple.ui.choice.no"))
                                               .silent("simple.ui.choice.silent")
                                               .build()
                                               .showModal();
                        }
                    };

                    // The dialog is built and shown on the FX application thread, and get() blocks
                    // the calling thread until the user has answered.
                    final RunnableFuture<DialogOption> l_runnable = new FutureTask<>(l_callable);
                    Platform.runLater(l_runnable);

                    // NO is the fallback, so an interrupted wait or a failing dialog opens the
                    // standard UI.
                    DialogOption l_option = DialogOption.NO;
                    try {
                        l_option = l_runnable.get();
                    } catch (InterruptedException | ExecutionException e) {}

                    switch (l_option) {
                    case YES:
                        LOG.fine("Opening the device: " + l_name + " / " + l_version + " in single UI mode");
                        return createJFrameAdapterFor(device, AS_SIMPLE_UI); // simple UI startup
                    case NO:
                        LOG.fine("Opening the device: " + l_name + " / " + l_version + " in Default UI mode");
                        return createJFrameAdapterFor(device, AS_STANDARD_UI); // default host startup
                    case CANCEL:
                    case OK:
                        // Cancelling returns an unmapped null adapter, which open recognises and
                        // treats as "do nothing".
                        return new IJFrameAdapter.NullJFrameAdapter();
                    default:
                        break;
                    }
                }

                // Reached when no dialog was needed, or when the dialog returned an option not
                // listed in the switch.
                LOG.fine("Opening the device: " + l_name + " / " + l_version + " in single UI mode");
                return createJFrameAdapterFor(device, AS_SIMPLE_UI); // simple UI startup
            }
        }

        // no simple UI extender available, or the default UI is preferred for this device
        LOG.fine("Opening the device: " + l_name + " / " + l_version + " in Default UI mode");
        return createJFrameAdapterFor(device, AS_STANDARD_UI); // default host startup
    }

    private IJFrameAdapter createJFrameAdapterFor(final IETDevice device, final boolean loadSimpleUI) {
        // The frame adapter gets the device label, the device, its core wrapper, the UI mode and
        // the current parent window, and is mapped at once.
        final JFrameAdapter l_legacyWindow = new JFrameAdapter(device.getLabel(), device, getDeviceObject(device), loadSimpleUI, m_parentWindow);
        m_deviceWindows.put(device, l_legacyWindow);
        return l_legacyWindow;
    }


    /**
     * Close a {@link IDeviceWindowAdapter} associated with the given {@link IETDevice}.
     * <br>
     * Closing a {@link IETDevice} means, that the associated {@link IDeviceWindowAdapter} will be closed and removed from the internal data-structure.
     *
     * @param device the device to get the associated device window adapter
     * @throws Exception if closing not possible
     */
    public void close(final IETDevice device) throws Exception {
        // For an unmapped device get returns null and doClose ignores it, so the flag and handler
        // are still reset and the remove does nothing.
        doClose(m_deviceWindows.get(device));
        device.setDeviceWindowMessageHandler(null); // disable handler for message box in a device window.
        device.setDeviceWindowOpen(false);

        m_deviceWindows.remove(device);
    }


    /**
     * Close all open device windows and afterwards clear all mapped entries.
     */
    public void closeAll() {
        // Entries stay mapped while each window is closed. The map is emptied only after the loop,
        // through FXUtil.runLaterAndWait, and only then do map observers such as
        // noDeviceWindowsOpenProperty see the change.
        for (final Map.Entry<IETDevice, IDeviceWindowAdapter> l_entry :  m_deviceWindows.entrySet()) {
            doClose(l_entry.getValue());
            l_entry.getKey().setDeviceWindowOpen(false);
        }

        FXUtil.runLaterAndWait(m_deviceWindows::clear);
    }

    private void doClose(final IDeviceWindowAdapter deviceWindowAdapter) {
        if (deviceWindowAdapter == null)
            return;

        // Swing frame adapters are closed through SwingUtil.invokeThreadSafe; all other adapters
        // are closed directly on the calling thread.
        if (deviceWindowAdapter instanceof IJFrameAdapter) {
            SwingUtil.invokeThreadSafe(new Runnable() {
                @Override
                public void run() {
                    deviceWindowAdapter.close();
                }
            });
        } else {
            deviceWindowAdapter.close();
        }
    }

    private static IDeviceObject getDeviceObject(final IETDevice device) {
        // The repository bean is fetched from the application context on every call rather than
        // cached.
        final DeviceWrapperRepository l_deviceWrapperRepository = AppContext.getBean("DeviceWrapperRepository", DeviceWrapperRepository.class);
        return l_deviceWrapperRepository.getCoreDeviceWrapper(device);
    }
}
