package de.galrivio.sopas.et.spc;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.tasks.ImportSdvTask;
import de.galrivio.sopas.etlogic.tasks.LoadDevicedataFromFileTask;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.openproject.OpenProjectResult;
import de.galrivio.sopas.etlogic.tasks.openproject.OpenProjectTask;
import de.galrivio.sopas.framework.common.util.ETFolders;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox;
import de.galrivio.sopas.one.toolkit.fx.progress.FXResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;
import de.galrivio.sopas.one.toolkit.fx.stage.FileChooser;
import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.zero.api.spc.ISpcAccess;
import de.galrivio.sopas.zero.api.spc.ISpcDeviceInfo;
import de.galrivio.sopas.zero.api.spc.ISpcMetaInfo;
import de.galrivio.sopas.zero.api.spc.ISpcReader;
import de.galrivio.sopas.zero.api.spc.SpcAccessFactory;

import java.io.File;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.Window;

import org.apache.commons.io.FilenameUtils;

/**
 * Process the import of devices from SOPAS project (.sopas) and SDV files.<br>
 * 
 * Without a given device the file is chosen by the user (or given by a drop)
 * and imported depending on its extension. With a given device its device
 * data is loaded from the file.<br>
 * In case of import errors corresponding messages are displayed.
 * 
 */
public class DeviceImport
{
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(DeviceImport.class);
    
    private final IETDevice m_device;//the device to import for, can be null
    
    private final Window m_owner;

    /**
     * Prepare Import of a single given device.
     * 
     * @param p_owner
     * @param p_device
     */
    public DeviceImport(Window p_owner, IETDevice p_device)
    {
        m_device = p_device;
        
        m_owner = p_owner;
    }

    /**
     * Prepare Import of all devices contained in loaded filed.
     * 
     * @param p_owner
     */
    public DeviceImport(Window p_owner)
    {
        // A null device selects file-import mode in importDevices.
        this(p_owner, null);
    }

    /**
     * check if file is of defined extension type
     * @param type
     * @param newLocation
     */
    private boolean isExtensionType(String type, File newLocation)
    {
        boolean returnValue = false;

        if(type != null && newLocation != null)
        {
            // The comparison ignores case and uses only the text after the last dot. "plant.SOPAS"
            // matches "sopas", but "plant.sopas.bak" yields "bak" and does not match.
            returnValue = type.equalsIgnoreCase(FilenameUtils.getExtension(newLocation.getName()));
        }

        return returnValue;
    }

    /**
     * Import the devices of the given or chosen file. Without a given device a
     * .sopas file is opened as project and a .sdv file is imported; with a given
     * device its device data is loaded from the file.<br>
     * In case of import error messages are displayed.<br>
     *
     * @param deviceSource null if the FileChooser should be used, the Source is the file from the Drop event otherwise
     */
    public void importDevices(File deviceSource)
    {
        //import from a .sopas or .sdv file
        if (m_device == null)
        {
            if (deviceSource == null)
            {
                //import from file operation
                FileChooser l_fileChooser = (FileChooser) AppContext.getBean("FileChooser");
                
                // Set title
                l_fileChooser.setTitle(RES.getString("deviceimport.chooser.title"));
                
                // Add SPC file filter
                l_fileChooser.getExtensionFilters().add(new ExtensionFilter(RES.getString("filechooser.spc.description"), new String[] {"*.sopas"}));
                
                // Add SDV file filter
                l_fileChooser.getExtensionFilters().add(new ExtensionFilter(RES.getString("filechooser.sdv.description"), new String[] {"*.sdv"}));

                // Last used device location
                String l_devicePath = ETPrefs.getUserSetting("LoadDeviceDataPath", ETFolders.getUserDocumentsFolder().getPath());
    
                if (l_devicePath != null)
                {
                    // Set last path setting
                    File l_lastFolder = new File(l_devicePath);
                    if (l_lastFolder.exists())
                    {
                        l_fileChooser.setInitialDirectory(l_lastFolder);
                    }
                }
                
                // Returns null when the user cancels the dialog.
                deviceSource = l_fileChooser.showOpenDialog(m_owner);
            }
            
            // Covers both a cancelled chooser and a null drop source reaching this point.
            if (deviceSource == null) return;

            // The folder is stored before the extension is checked, so it is remembered even for a
            // file that is not imported.
            String l_selectedPath = deviceSource.getParentFile().getAbsolutePath();
            
            // Store path
            ETPrefs.setUserSetting("LoadDeviceDataPath", l_selectedPath);

            //start depending import tasks
            if(isExtensionType("sopas", deviceSource))
            {
                // A file with any other extension is not imported, and no message is shown.
                spcImport(deviceSource);
            }
            else if(isExtensionType("sdv", deviceSource))
            {
                // m_device is always null in this branch.
                ImportSdvTask l_sdvTask = new ImportSdvTask(m_device, deviceSource, new FXMessageBoxHandler(m_owner));
                AppContext.getBean("GlobalTaskManager", GlobalTaskManager.class).enqueue((LocalTask) l_sdvTask);
            } 
        }
        //load the device data of the given device
        else 
        {
            // deviceSource is passed on as given, even when null; with a given device no chooser
            // is shown here.
            final GlobalTask l_task = new LoadDevicedataFromFileTask(m_device, newImportAllDevicesResultHandler(), m_owner,
                                                                     deviceSource);

            AppContext.getBean("GlobalTaskManager", GlobalTaskManager.class).enqueue(l_task);
        }
    }


    /**
     * Read the device infos of the given project file and open it as project
     * if it contains any devices.
     *
     * @param deviceSource
     */
    private void spcImport(File deviceSource)
    {
        // Only used to check that the file lists at least one device. The open task is given the
        // file, not this list.
        ObservableList<ISpcDeviceInfo> l_spcItems = FXCollections.observableArrayList();

        try
        {
            ISpcMetaInfo l_spcMetaInfo = null;
            ISpcAccess l_spcAccess = SpcAccessFactory.getInstance().createSpcAccess();

            // The reader is closed even when reading the meta info throws.
            try (ISpcReader l_reader = l_spcAccess.createSpcReader(deviceSource))
            {
                
                l_spcMetaInfo = l_reader.readSpcMetaInfo();

                for (ISpcDeviceInfo l_deviceInfo : l_spcMetaInfo.getDeviceInfos())
                {
                    l_spcItems.add(l_deviceInfo);
                }
            }
        }
        catch (Exception l_ex)
        {
            // If reading fails before any device info is added, the list stays empty. The warning
            // below then follows this error and the import stops.
            String l_taskTitle = RES.getString("deviceimport.task.title");
            String l_errTitle = RES.getString("deviceimport.possibledevices.determination.error.title");
            String l_errMsg = RES.getString("deviceimport.possibledevices.determination.error.message");

            MessageBox.ErrorBuilder.create().owner(m_owner).dialogTitle(l_taskTitle).title(l_errTitle).message(l_errMsg).details(l_ex).build().showModal();
        }
    
        if (l_spcItems.isEmpty())
        {
            String l_taskTitle = RES.getString("deviceimport.task.title");
            String l_errTitle = RES.getString("deviceimport.nopossibledevices.error.title");
            String l_errMsg = RES.getString("deviceimport.nopossibledevices.error.message");

            MessageBox.WarningBuilder.create().owner(m_owner).dialogTitle(l_taskTitle).title(l_errTitle).message(l_errMsg).build().showModal();
            
            // Stop import
            return;
        }
        
        //trigger open task
        final OpenProjectTask l_task = new OpenProjectTask(deviceSource, newOpenProjectResultHandler(),
                                                           new ProjectPasswordHandler(m_owner),
                                                           m_owner, true, new ParametersetSelectionHandler(m_owner));
        AppContext.getBean("GlobalTaskManager", GlobalTaskManager.class).enqueue((GlobalTask) l_task);
    }

    /**
     * Result handler that shows an error message if loading the device data fails
     *
     * @return
     */
    private FXResultHandler<Void> newImportAllDevicesResultHandler()
    {
        return new FXResultHandler<Void>()
        {
            // The cancel flag is not checked, so this message is also shown when the task reports
            // a cancellation.
            @Override
            protected void doHandleException(Exception p_exception, boolean p_isCancelled)
            {
                handleImportException(p_exception);
            }
        };
    }

    /**
     * Result handler that shows an error message if opening the project fails
     *
     * @return
     */
    private IResultHandler<OpenProjectResult> newOpenProjectResultHandler()
    {
        return new FXResultHandler<OpenProjectResult>()
        {
            // Same message as for loading device data; the cancel flag is not checked here either.
            @Override
            protected void doHandleException(final Exception p_exception, final boolean p_isCancelled)
            {
                handleImportException(p_exception);
            }
        };
    }

    /**
     * Show the import error message
     *
     * @param p_exception
     */
    private void handleImportException(Exception p_exception)
    {
        String l_taskTitle = RES.getString("deviceimport.all.task.title");
        String l_errTitle = RES.getString("deviceimport.all.error.title");
        String l_errMsg = RES.getString("deviceimport.all.error.message");

        MessageBox.ErrorBuilder.create().owner(m_owner).dialogTitle(l_taskTitle).title(l_errTitle).message(l_errMsg).details(p_exception).build().showModal();
    }
}
