/*
 * Fills in missing product identifiers for a list of devices as a background task with progress
 * reporting. The constructor resolves each device to its SystemDeviceInfo through the dialog
 * model. doWork then picks the entries whose instance and type ids are both blank and asks one
 * DAProductIdProvider for each of them. It writes the ids back into those info objects and returns
 * only the updated ones. Progress and the status message advance once per queried device.
 */
package de.galrivio.sopas.etlogic.cloud.system;

import de.galrivio.sopas.device.api.DAProductId;
import de.galrivio.sopas.device.api.DAProductIdProvider;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.etlogic.spc.system.SystemDeviceInfo;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * The CollectProductIdsFromDevicesTask retrieves the productIds for devices.
 */
public class CollectProductIdsFromDevicesTask extends LocalTask<List<SystemDeviceInfo>> {

    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(CollectProductIdsFromDevicesTask.class);

    private static final Logger LOG = Logger.getLogger(CollectProductIdsFromDevicesTask.class.getName());

    /**
     * Built once in the constructor, with exactly one entry per distinct device in the given list.
     */
    private final Map<IETDevice, SystemDeviceInfo> m_infos;
    private final SystemConfigurationDialogModel m_model;
    private List<IETDevice> m_devices;
    /**
     * Starts at -1 because fillModelWithDevicesData increments before reporting, so the first
     * queried device shows progress 0.
     */
    private long m_currentDevice = -1;
    /**
     * This is the size of the full device list, not the number of devices actually queried. With 3
     * devices of which 1 needs ids, progress goes 0/3 and then jumps to 3/3 at the end of doWork.
     */
    private long m_maxDevices;

    /**
     * Instantiates a new CollectProductIdsFromDevicesTask.
     *
     * @param resultHandler the IResultHandler
     * @param model the SystemConfigurationDialogModel
     * @param devices list of all IETDevice
     */
    public CollectProductIdsFromDevicesTask(
        IResultHandler<List<SystemDeviceInfo>> resultHandler,
        SystemConfigurationDialogModel model,
        List<IETDevice> devices)
    {
        this(resultHandler, RES.getString("CollectProductIdsFromDevicesTask.title"), model, devices);
    }

    private CollectProductIdsFromDevicesTask(
        IResultHandler<List<SystemDeviceInfo>> resultHandler,
        String title,
        SystemConfigurationDialogModel model,
        List<IETDevice> devices)
    {
        super(title, true, resultHandler);
        m_model = model;
        m_devices = devices;
        m_maxDevices = m_devices.size();

        try {
            // Every device must have an info in the model. An empty Optional makes get() throw
            // NoSuchElementException, which is rethrown as IllegalArgumentException so
            // construction fails. Collectors.toMap also throws IllegalStateException if the list
            // holds the same device twice.
            m_infos = devices.stream()
                .collect(Collectors.toMap(device -> device, device -> m_model.getSystemDeviceInfoByUID(device.getUID()).get()));
        } catch (NoSuchElementException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public List<SystemDeviceInfo> doWork()
        throws Exception
    {
        LOG.log(Level.FINE,
                new StringBuilder()
                    .append("Retrieving ProductIds for ")
                    .append(m_infos.size())
                    .append(" devices.")
                    .toString());

        try {
            // Keeps only entries where both instanceId and typeId are null or empty. A device with
            // either id already set is not queried and does not appear in the returned list.
            Map<IETDevice, SystemDeviceInfo> l_infos = m_infos.entrySet()
                .stream()
                    .filter(e -> e.getValue().getInstanceId() == null || e.getValue().getInstanceId().isEmpty())
                    .filter(e -> e.getValue().getTypeId() == null || e.getValue().getTypeId().isEmpty())
                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
            // One provider instance serves every lookup of this run.
            DAProductIdProvider l_productIdHelper = new DAProductIdProvider();
            // The map comes from Collectors.toMap, so the returned list follows that map's
            // iteration order, not the order of the input device list.
            List<SystemDeviceInfo> l_updatedInfos = l_infos.entrySet()
                .stream()
                .map(e -> fillModelWithDevicesData(l_productIdHelper, e.getKey(), e.getValue()))
                .collect(Collectors.toList());
            LOG.log(Level.FINE,
                    "Retrieving ProductIds successful");
            // Forces the bar to full, since the per-device counter always ends below the maximum.
            updateProgress(m_maxDevices, m_maxDevices);
            return l_updatedInfos;
        } catch (Throwable e) {
            // Any failure, including errors from the native ProductId library, is logged and
            // turned into an empty list. The result handler then receives no updated infos instead
            // of an exception.
            LOG.log(Level.SEVERE, new StringBuilder()
                    .append("Error while using ProductId native library: ")
                    .append(e.getMessage()).toString());
            LOG.log(Level.FINE, "Error while using ProductId native library", e);
            return new ArrayList<>();
        }
    }

    /**
     * Reports progress and a status text for one device, then writes its product ids into
     * deviceInfo in place and returns that same object. Null ids become empty strings, so a device
     * that yields no ids ends with blank values.
     */
    private SystemDeviceInfo fillModelWithDevicesData(DAProductIdProvider helper, IETDevice device, SystemDeviceInfo deviceInfo) {
        m_currentDevice++;
        updateProgress(m_currentDevice, m_maxDevices);
        updateMessage(new StringBuilder()
                .append(RES.getString("CollectProductIdsFromDevicesTask.retrievingProductId"))
                .append(" " )
                .append(device.getIdent().getName())
                .append(" (")
                .append(device.getLocationName())
                .append(")")
                .toString());

        DAProductId l_productId = retrieveProductId(helper, device);
        deviceInfo.setInstanceId(Optional.ofNullable(l_productId.getInstanceId()).orElse(""));
        deviceInfo.setTypeId(Optional.ofNullable(l_productId.getTypeId()).orElse(""));
        return deviceInfo;
    }

    /**
     * Any NullPointerException on the way to the device's SCL device, or inside getProductId,
     * yields a new default DAProductId instead of aborting the run. Other exceptions reach the
     * catch in doWork.
     */
    private DAProductId retrieveProductId(DAProductIdProvider helper, IETDevice device) {
        LOG.log(Level.FINEST,
                new StringBuilder()
                    .append("Retrieving ProductId for device: ")
                    .append(device.getIdent().getName())
                    .toString());
        try {
            IDADevice l_sclDevice = device.getCoreDevice().getCommunicator().getSclDevice();
            return helper.getProductId(l_sclDevice);
        } catch (NullPointerException e) {
            LOG.log(Level.FINEST,
                    new StringBuilder()
                        .append("Retrieving ProductId for device ")
                        .append(device.getIdent().getName())
                        .append(" failed, returning default ProductId")
                        .toString());
            return new DAProductId();
        }
    }
}
