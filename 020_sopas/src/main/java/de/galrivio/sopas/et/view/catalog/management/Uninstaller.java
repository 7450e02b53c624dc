/*
 * Removes the selected devices and their soft sensors from the device database, acting as the
 * device manager run by a ManageDevicesTask. execute expands the selection through resolveDevices
 * and, if any resolved ident is the driver of a device available in the current project, removes
 * nothing and shows an error instead. Otherwise it runs two passes over the resolved idents: the
 * first removes soft sensors from the database and from the soft sensor file, and the second
 * uninstalls the devices while reporting progress. The database and project are looked up from
 * AppContext on each use.
 */
package de.galrivio.sopas.et.view.catalog.management;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.view.catalog.DeviceCatalog;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.softsensor.ISoftSensorManager;
import de.galrivio.sopas.etlogic.softsensor.SoftSensorManager;
import de.galrivio.sopas.etlogic.softsensor.installation.ETSoftsensorsWritingException;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.sdd.database.IDeviceDatabase;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.database.SoftSensorIdent;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox;
import de.galrivio.sopas.one.toolkit.fx.progress.FXResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.ObservableList;
import javafx.scene.Node;

public class Uninstaller implements IDeviceManager
{
    private static final ResourceDriver RESOURCES = ResourceDriver.getResourceDriver(Uninstaller.class);
    private static final Logger LOGGER = Logger.getLogger(Uninstaller.class.getName());

    private final ObservableList<Ident> m_selectedDevices;



    /**
     * Reports failures of the uninstall task in a modal error box owned by the given node.
     */
    public class ResultHandler extends FXResultHandler<Void>
    {
        private final Node m_owner;

        public ResultHandler(Node owner)
        {
            m_owner = owner;
        }

        @Override
        protected void doHandleException(Exception exception, boolean isCancelled)
        {
            // After a cancel the exception is only logged and no dialog is shown.
            if (isCancelled)
            {
                LOGGER.log(Level.WARNING, "User cancelled task and an exception has been thrown.", exception);
            }
            else
            {
                String l_title = RESOURCES.getString("uninstallSDD.exception.title");
                String l_message = RESOURCES.getString("uninstallSDD.exception.message");

                MessageBox.ErrorBuilder
                    .create()
                    .dialogTitle(l_title)
                    .title(l_title)
                    .message(l_message)
                    .owner(m_owner)
                    .details(exception)
                    .build()
                    .showModal();

                LOGGER.log(Level.WARNING, "Could not install devices from local disk.", exception);
            }
        }
    }


    public Uninstaller(ObservableList<Ident> selectedDevices)
    {
        m_selectedDevices = selectedDevices;
    }

    @Override
    public void execute(ITaskProgressSupport progressSupport, IMessageBoxHandler msgBoxHandler) throws Exception
    {
        // Counts the devices uninstalled in the second pass and feeds the progress value.
        int l_currentElement = 0;
        List<Ident> l_resolvedDevices = resolveDevices();
        Project l_project = AppContext.getBean("Project", Project.class);
        ArrayList<Ident> l_nonRemovableDevices = new ArrayList<>();

        // The check uses the resolved idents, not the raw selection, so an ident added by the
        // expansion can also block the run.
        for (IETDevice l_device : l_project.getAvailableDevices())
        {
            if (l_resolvedDevices.contains(l_device.getDriverIdent()))
            {
                l_nonRemovableDevices.add(l_device.getDriverIdent());
            }
        }

        if (l_nonRemovableDevices.isEmpty())
        {
            // Uninstall soft sensors
            for (Ident l_ident : l_resolvedDevices)
            {
                // Returning here leaves items handled earlier in this pass already removed.
                if (progressSupport.isCancelled())
                {
                    return;
                }

                // hasSoftsensors scans the database's full soft sensor list for every ident.
                if (hasSoftsensors(l_ident))
                {
                    deviceDatabase().uninstallSoftsensor(l_ident);

                    // remove SoftSensor from softsensors.xml
                    ISoftSensorManager l_softsensorManager = (ISoftSensorManager) AppContext.getBean("SoftSensorManager", SoftSensorManager.class);
                    // Failing to write the soft sensor file only produces a warning, and the loop
                    // goes on; the database entry was already removed just before.
                    try
                    {
                        l_softsensorManager.removeFromETSoftsensors(l_ident);
                    }
                    catch (ETSoftsensorsWritingException l_ex)
                    {
                        MessageBoxContent l_content = MessageBoxContent.WarningBuilder.create().dialogTitle(getTitle())
                                .title(RESOURCES.getString("write.softsensor.xml.error.title"))
                                .message(RESOURCES.getMessage("uninstall.write.softsensor.xml.error.message",
                                        AppContext.getBean("SoftSensorManager", SoftSensorManager.class).getSoftsensorsXmlPath()))
                                .build();
                        msgBoxHandler.handle(l_content);
                    }
                }
            }

            // Uninstall devices
            for (Ident l_ident : l_resolvedDevices)
            {
                if (progressSupport.isCancelled())
                {
                    return;
                }

                progressSupport.updateMessage(l_ident.getName() + " - " + l_ident.getVersion() + " " + RESOURCES.getString("uninstallSDD.progress"));

                deviceDatabase().uninstallDevice(l_ident);

                // The post-increment reports the count before this device, so three devices report
                // 0/3, 1/3 and 2/3.
                progressSupport.updateProgress(l_currentElement ++, l_resolvedDevices.size());
            }
        }
        else
        {
            // This error waits for the user, unlike the soft sensor warning, which is only handed
            // over.
            String l_title = RESOURCES.getString("uninstallSDD.errorInUse.title");
            String l_message = RESOURCES.getString("uninstallSDD.errorInUse.message");

            // show hint to user that the device can't be uninstalled
            msgBoxHandler.handleAndWait(MessageBoxContent.ErrorBuilder.create()
                    .dialogTitle(l_title).title(l_title).message(l_message.toString()).build());
        }
    }

    /**
     * Returns true on the first soft sensor whose device ident equals the given one, and false for
     * an empty list.
     */
    private boolean hasSoftsensors(Ident ident)
    {
        List<SoftSensorIdent> l_softSensorIdents = deviceDatabase().getSoftSensors();

        for (SoftSensorIdent i : l_softSensorIdents)
        {
            Ident l_ident = i.getDeviceIdent();
            if (l_ident.equals(ident))
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public ManageDevicesTask createManageDevicesTask(ProgressDeviceManagementPage manageDevicesPage, DeviceCatalog deviceCatalog, Node owner)
    {
        // Passes this manager, its title and owner-bound handlers for results and messages to the
        // task.
        return new ManageDevicesTask(manageDevicesPage, deviceCatalog, this, getTitle(),
                new ResultHandler(owner), new FXMessageBoxHandler(owner));
    }

    @Override
    public String getTitle()
    {
        return RESOURCES.getString("uninstall.title");
    }

    @Override
    public List<Ident> resolveDevices()
    {
        // The database result, not the selection, drives both the in-use check and the uninstall
        // passes.
        return deviceDatabase().getAllIdentsInFileForIdents(m_selectedDevices);
    }

    private IDeviceDatabase deviceDatabase()
    {
        return AppContext.getBean("DeviceDatabase", IDeviceDatabase.class);
    }

    @Override public void progressCancelled(ITaskProgressSupport progressSupport)
    {
        // On cancel only a message is shown; nothing removed so far is restored.
        progressSupport.updateMessage(RESOURCES.getString("uninstall.cancelled"));
    }
}
