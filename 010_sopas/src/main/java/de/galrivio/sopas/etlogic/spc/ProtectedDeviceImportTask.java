/*
 * Loads a protected SPC file back onto a connected device. doWork opens the reader and reads the
 * meta info, then runs a fixed chain of checks. The file must hold exactly one device and its
 * ETSettings contribution. The device must be online and must match the file's ident and serial
 * number. The task then logs in with the user level and password stored in the file and tells the
 * device model that an import starts. It reads the device data and stores any reading conflicts on
 * the device. ProtectedImportResultHandler reads those conflicts afterwards to close the model
 * import.
 */
package de.galrivio.sopas.etlogic.spc;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.etlogic.tasks.DeviceTask;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.sdd.matching.DeviceMatcher;
import de.galrivio.sopas.framework.sdd.matching.IDeviceMatcher;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.zero.api.spc.ISpcAccess;
import de.galrivio.sopas.zero.api.spc.ISpcDeviceInfo;
import de.galrivio.sopas.zero.api.spc.ISpcMetaInfo;
import de.galrivio.sopas.zero.api.spc.ISpcReader;
import de.galrivio.sopas.zero.api.spc.ISpcReadingConflict;
import de.galrivio.sopas.zero.api.spc.SpcAccessFactory;
import de.galrivio.sopas.zero.api.spc.SpcCancelCallback;
import de.galrivio.sopas.zero.api.spc.SpcException;
import de.galrivio.sopas.zero.api.spc.SpcProgressListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBException;

public class ProtectedDeviceImportTask extends DeviceTask<Void> {

    private static final Logger LOG = Logger.getLogger(ProtectedDeviceImportTask.class.getName());
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ProtectedDeviceImportTask.class);

    private final File m_spc;
    private final IETDevice m_device;

    /**
     * The result handler gets the same device, so after the task ends it can close the model
     * import that doWork opened.
     */
    public ProtectedDeviceImportTask(IETDevice device, File spc, IMessageBoxHandler messageBoxHandler) {
        super(device, RES.getString("protecteddeviceimport.task.title"), new ProtectedImportResultHandler(messageBoxHandler, device));
        m_device = device;
        m_spc = spc;
    }

    @Override
    public Void doWork() throws Exception {
        ISpcAccess l_spcAccess = SpcAccessFactory.getInstance().createSpcAccess();
        // The finally block runs logout on every exit, including when a validation throws before
        // login is attempted.
        try {
            try (ISpcReader l_reader = l_spcAccess.createSpcReader(m_spc)) {
                ISpcMetaInfo l_spcMetaInfo = l_reader.readSpcMetaInfo();

                // This check must run before get(0) on the device infos, so that an empty or
                // multi-device file stops here with a readable message.
                validateNumberOfDeviceInfos(l_spcMetaInfo);

                ETSettings l_settings = createETSettings(l_reader);
                ISpcDeviceInfo l_deviceInfo = l_spcMetaInfo.getDeviceInfos().get(0);
                validateETSettings(l_settings, l_deviceInfo);
                // The online check comes before validateDeviceInfo because that method reads the
                // DeviceIdent variable from the device itself.
                validateOnlineState();
                validateDeviceInfo(l_deviceInfo);
                // Getting the credentials
                TargetDevice l_targetDevice = l_settings.getDevices().get(0).getTargetDevice();

                // The serialnumber has to match
                validateSerialnumber(l_targetDevice.getSerialnumber());

                // The user level is stored as text in the file; any problem with it throws before
                // login, so no login is tried with a bad level.
                DAUserLevel l_userLevel = getUserLevel(l_targetDevice.getUserlevel());
                String l_pw = l_settings.getDevices().get(0).getTargetDevice().getPassword();
                m_device.getCoreDevice().login(l_userLevel, l_pw);

                // The model is notified on its own executor, and invokeAndWait blocks until that
                // is done. An interruption or failure is only logged, and the import goes on.
                if (m_device.hasModelContext()) {
                    try {
                        m_device.getCoreDevice().getDeviceModelExecutor().invokeAndWait(() -> {
                            m_device.getModelContext().getModel().startImportFromFile();
                            return null;
                        });
                    } catch (InterruptedException | ExecutionException e) {
                        LOG.log(Level.SEVERE, "Interrupt while executing the model callback.", e);
                    }
                }
                // Progress is reported as device 0 of the device-info count, which is 1 after
                // validation. The conflicts are kept on the device for the result handler.
                List<ISpcReadingConflict> l_conflicts = l_reader.readDevice(l_deviceInfo, m_device.getCoreDevice(), m_device.getCoreDevice().getDescription(), progressListener(0, l_spcMetaInfo.getDeviceInfos().size()), cancelSupport());
                m_device.setConflictingParameters(l_conflicts);
            }
        } finally {
            m_device.getCoreDevice().logout();
        }
        return null;
    }

    /**
     * Runs the work on the calling thread, with progress sent to the given interceptor. The
     * interceptor is reset to null afterwards, so later runs do not report to it.
     */
    public Void execute(ITaskProgressSupport progressInterceptor) throws Exception {
        try {
            setProgressInterceptor(progressInterceptor);
            return doWork();
        } finally {
            setProgressInterceptor(null);
        }
    }

    /**
     * The stream is closed once ETSettings has parsed it; parse errors propagate as JAXBException
     * or IOException.
     */
    private ETSettings createETSettings(ISpcReader reader) throws JAXBException, IOException, SpcException {
        ETSettings l_settings = null;
        try (InputStream l_in = reader.openContribution("ETSettings.xml")) {
            l_settings = ETSettings.create(l_in);
        }
        return l_settings;
    }

    /**
     * Name and Version are read as children of the device's DeviceIdent structure. A DAException
     * from the read propagates unchanged.
     */
    private void validateDeviceInfo(ISpcDeviceInfo deviceInfo) throws SpcException, DAException {
        IDANode l_node = m_device.getCoreDevice().getVariable("DeviceIdent").read();
        String l_name = l_node.getChild("Name").getString();
        String l_version = l_node.getChild("Version").getString();
        if (!deviceinfoAndPhysicaldeviceMatch(deviceInfo, l_name, l_version)) {
            throw new SpcException(RES.getString("protected.deviceimport.notmatching.devices.message"));
        }
    }

    /**
     * The match is exact and case-sensitive on both values.
     */
    private boolean deviceinfoAndPhysicaldeviceMatch(ISpcDeviceInfo deviceInfo, String name, String version) {
        if (deviceInfo.getDeviceName().equals(name) && deviceInfo.getDeviceVersion().equals(version)) {
            return true;
        }
        return false;
    }

    private void validateNumberOfDeviceInfos(ISpcMetaInfo spcMetaInfo) throws SpcException {
        if (spcMetaInfo.getDeviceInfos().size() != 1) {
            throw new SpcException(RES.getString("protected.deviceimport.numberofdevicesinvalid.message"));
        }
    }

    /**
     * For example, "2" is parsed and mapped by DAUserLevel.fromInteger. "abc" or null makes
     * parseInt throw, which gives the invalid-level message. A number with no matching level gives
     * the incorrect-level message. The SpcException thrown inside the try is not caught by the
     * NumberFormatException handler, so the two messages stay apart.
     */
    private DAUserLevel getUserLevel(String userlevel) throws SpcException {
        try {
            int l_level = Integer.parseInt(userlevel);
            DAUserLevel l_userlevel = DAUserLevel.fromInteger(l_level);
            if (l_userlevel == null) {
                throw new SpcException(RES.getString("protected.deviceimport.incorrectuserlevel.message"));
            }
            return l_userlevel;
        } catch (NumberFormatException e) {
            throw new SpcException(RES.getString("protected.deviceimport.invaliduserlevel.message"));
        }
    }

    /**
     * Three separate outcomes lead to an error message: the variable is missing, the read fails,
     * or the value differs from the file's serial number. A failed read's DAException is replaced
     * by an SpcException with a fixed message.
     */
    private void validateSerialnumber(String serialnumber) throws SpcException {
        // Check that serialnumbers match. First check if there is a serialnumber variable
        IDAVariable l_variable = m_device.getCoreDevice().getVariable("SerialNumber");
        if (l_variable == null) {
            throw new SpcException(RES.getString("protected.deviceimport.serialnumber.missing.message"));
        }
        // Check if serialnumber reads fine
        String l_serialnumber = null;
        try {
            l_serialnumber = l_variable.read().getString();
        } catch (DAException e) {
            throw new SpcException(RES.getString("protected.deviceimport.serialnumber.readfailed.message"));
        }
        // Ok, read worked. If they are not equal,
        // we end without reading it.
        if (!serialnumber.equals(l_serialnumber)) {
            throw new SpcException(RES.getString("protected.deviceimport.serialnumbers.donotmatch.message"));
        }
    }

    private void validateOnlineState() throws SpcException {
        // Now check if the device is successfully attached
        if (!m_device.getCoreDevice().isOnline()) {
            throw new SpcException(RES.getString("protected.deviceimport.notonline.message"));
        }
    }

    private void validateETSettings(ETSettings settings, ISpcDeviceInfo deviceInfo) throws SpcException {
        if (settings == null) {
            throw new SpcException(RES.getString("protected.deviceimport.contribution.missing.message"));
        }

        // Exactly one device is required, because doWork takes the target device from get(0).
        if (settings.getDevices().size() != 1) {
            throw new SpcException(RES.getString("protected.deviceimport.contribution.wrong.numberofdevices.missing.message"));
        }

        // Any non-null match type is accepted, so this is looser than the exact Name/Version check
        // in validateDeviceInfo.
        IDeviceMatcher l_matcher = (IDeviceMatcher) AppContext.getBean("DeviceMatcher");
        DeviceMatcher.MatchType l_matchResult = l_matcher.findMatchType(m_device.getCoreDevice().getIdent(), deviceInfo.getDeviceName(), deviceInfo.getDeviceVersion());
        if (l_matchResult == null) {
            throw new SpcException(RES.getString("protected.deviceimport.devices.donotmatch.message"));
        }
    }

    /**
     * For example, with done 30 and total 120 the step is 0.25, so the overall value is 0 + 0.25 =
     * 0.25 of 1. When total is 0 the step stays 0 instead of dividing by zero.
     */
    private SpcProgressListener progressListener(int currentDevice, int allDevices) {
        return new SpcProgressListener() {
            public void progess(IDADevice device, IDACidItem variable, int done, int total) {
                double l_stepProgress = 0;
                if (total != 0) {
                    l_stepProgress = (double) done / total;
                }

                double l_overallProgress = currentDevice + l_stepProgress;
                updateProgress(l_overallProgress, allDevices);
            }
        };
    }

    /**
     * The reader polls this callback, so cancelling the task lets readDevice stop early.
     */
    private SpcCancelCallback cancelSupport() {
        return new SpcCancelCallback() {
            public boolean isCancelled() {
                return ProtectedDeviceImportTask.this.isCancelled();
            }
        };
    }

}
