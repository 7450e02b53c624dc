/*
 * Wizard page that lets the user choose which devices take part, using a DeviceSelector table in a
 * scroll pane. The first load fills the table with a copy of the constructor's devices, all
 * checked. The page is valid only while the controller device is checked. store with reason 2
 * keeps the chosen devices, and after that later load calls no longer reset the table.
 */
package de.galrivio.sopas.framework.frontend.multidevicewizard.components;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.dialogs.AbstractPropertyPage;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.swing.JScrollPane;

@SuppressWarnings({"PublicMethodNotExposedInInterface"})
public class MDWDeviceSelectionPage extends AbstractPropertyPage {
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(MDWDeviceSelectionPage.class);

    private final Collection<IDADevice> m_devices;
    private DeviceSelector              m_deviceSelector;
    private Collection<IDADevice>       m_selectedDevices;
    private IDADevice                   m_controllerDevice;

    /**
     * @param controllerDevice the device that served as an entry point for the devices
     *                         that are available in this PlantAsset.
     */
    public MDWDeviceSelectionPage(final IDADevice controllerDevice, final Collection<IDADevice> devices) {
        super(RES.getString("mdwpage.deviceSelection.title"), RES.getString("mdwpage.deviceSelection.subTitle"));

        m_controllerDevice = controllerDevice;
        // Copied so later changes to the caller's collection do not alter the rows offered on
        // first load.
        m_devices = new ArrayList<IDADevice>(devices);
    }

    public Collection<IDADevice> getSelectedDevices() {
        // Null until store has been called with reason 2; after that, a read-only wrapper around
        // the selection returned at that moment.
        return m_selectedDevices;
    }

    @Override
    public String getHelpItemId() {
        return null;
    }

    @Override
    protected void createControls() {
        m_deviceSelector = new DeviceSelector(m_controllerDevice);
    }

    @Override
    protected void createLayout() {
        setLayout(new GridBagLayout());

        GridBagConstraints l_gbc = new GridBagConstraints();
        l_gbc.fill = GridBagConstraints.BOTH;
        l_gbc.insets = new Insets(4, 4, 4, 4);
        l_gbc.weightx = 1;
        l_gbc.weighty = 1;

        // Relies on createControls having run first, since m_deviceSelector is created there.
        final JScrollPane l_scrollPane = new JScrollPane(m_deviceSelector);
        l_scrollPane.setColumnHeaderView(null);

        add(l_scrollPane, l_gbc);
    }

    @Override
    protected boolean validateControls() {
        // The controller's checkbox cannot be edited in DeviceSelector and every device is checked
        // on first load, so this returns false whenever the controller is not one of the page's
        // devices.
        if (!m_deviceSelector.getSelectedDevices().isEmpty() && m_deviceSelector.getSelectedDevices().contains(m_controllerDevice)) {
            return true;
        }
        return false;
    }

    @Override
    protected void load() {
        // don't reinitialize once a selection has been stored, so the selection is kept when this page
        // is revisited from a later page
        if (m_selectedDevices == null) {
            // selectDevices keeps only devices that are rows of the current model, so the rows
            // must be set before the selection.
            m_deviceSelector.setDevices(m_devices);
            m_deviceSelector.selectDevices(m_devices);
            registerValidatedControl(m_deviceSelector);
        }
    }

    @Override
    protected void store() {
    }

    @Override
    public void store(int reason) {
        if (reason == 2) {
            // Any other reason value leaves the stored selection, and with it the load guard,
            // unchanged.
            m_selectedDevices = Collections.unmodifiableCollection(m_deviceSelector.getSelectedDevices());
        }
    }
}
