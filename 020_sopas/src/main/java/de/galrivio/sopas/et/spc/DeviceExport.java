package de.galrivio.sopas.et.spc;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.tasks.ExportProjectAsSprTask;
import de.galrivio.sopas.etlogic.tasks.SaveDeviceToSdvTask;
import de.galrivio.sopas.etlogic.tasks.SaveProjectAsTask;
import de.galrivio.sopas.etlogic.tasks.common.DerivingMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.framework.common.util.ETFolders;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox;
import de.galrivio.sopas.one.toolkit.fx.progress.FXResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;
import de.galrivio.sopas.one.toolkit.fx.stage.FileChooser;
import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.Window;

/**
 * Process the export of selected devices.
 * <pre>
 * Determine file format and export location.
 * 
 * SOPAS project (.sopas) export is always offered.
 * 
 * SDV export is offered for a single device that is not a system and
 * has no connection or a connection with Cola 1 settings.
 * 
 * SPR export is offered if no system is selected and no device is known
 * to use another protocol than Cola 1.
 * </pre>
 * 
 */
public class DeviceExport
{
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(DeviceExport.class);
    
    private final List<IETDevice> m_devices;
    
    private final Window m_owner;
    
    private IMessageBoxHandler m_messageBoxHandler;

    /**
     * Constructor for the export of the given devices
     * 
     * @param p_owner
     * @param p_devices
     */
    public DeviceExport(Window p_owner, List<IETDevice> p_devices)
    {
        m_devices = p_devices;
        m_owner = p_owner;
        // This handler is passed only to the .sopas export task.
        m_messageBoxHandler = new DerivingMessageBoxHandler(new FXMessageBoxHandler(p_owner), RES.getString("deviceexport.task.title"), RES.getString("deviceexport.failed")); 
    }

    /**
     * Alternative constructor for the export of a single device.
     * 
     * @param p_owner
     * @param p_device
     */
    public DeviceExport(Window p_owner, IETDevice p_device)
    {
        // A mutable one-element list, so the rest of the class works the same way for both
        // constructors.
        this(p_owner, new ArrayList<>(Collections.singletonList(p_device)));
    }
    
    /**
     * Start workflow.<br>
     * 
     * Show the file save dialog and export the given devices to the selected
     * location and format.
     * 
     */
    public void export()
    {
        // With no devices nothing happens; no file dialog is shown.
        if (m_devices.isEmpty()) return;
        
        //create an file export filter and show it
        final FileChooser l_fileChooser = createFileChooser();
        final File l_selectedFile = l_fileChooser.showSaveDialog(m_owner);//result can be null

        if (l_selectedFile != null)
        {
            //modify file explorer folder (last folder)
            setLastExportLocation(l_selectedFile);
            
            // Get the selected file extension
            String l_selectedPath = l_selectedFile.toPath().toAbsolutePath().toString();
            
            // The selected filter holds one pattern such as "*.sdv"; dropping the leading "*"
            // gives ".sdv".
            String l_selectedExtension = l_fileChooser.getSelectedExtensionFilter().getExtensions().get(0).substring(1);
       
            // Append the extension of the selected filter if the path does not end with it

            if (!l_selectedPath.toLowerCase().endsWith(l_selectedExtension.toLowerCase()))
            {
                // For example, "/home/u/dev" with the SDV filter becomes "/home/u/dev.sdv".
                // "DEV.SDV" is kept as it is, because the check ignores case.
                l_selectedPath += l_selectedExtension;
            }

            //create export task depends on selected extension
            if (l_selectedPath.toLowerCase().endsWith(".sdv"))
            {
                // the export call
                SaveDeviceToSdvTask l_saveDeviceToSdvTask = new SaveDeviceToSdvTask(RES.getString("deviceexport.task.title"), 
                        m_devices.get(0), l_selectedPath, deviceExportResultHandler());
                AppContext.getBean("GlobalTaskManager", GlobalTaskManager.class).enqueue((LocalTask) l_saveDeviceToSdvTask);
            }
            else if (l_selectedPath.toLowerCase().endsWith(".sopas"))
            {
                final GlobalTask l_task = new SaveProjectAsTask(new File(l_selectedPath), m_messageBoxHandler, m_devices, true);
                
                //the export call 
                AppContext.getBean("GlobalTaskManager", GlobalTaskManager.class).enqueue(l_task);
            }
            else if (l_selectedPath.toLowerCase().endsWith(".spr"))
            {
                final ExportProjectAsSprTask l_exportTask = new ExportProjectAsSprTask(RES.getString("deviceexport.task.title"),
                                                                                    (Project) AppContext.getBean("Project"),
                                                                                    l_selectedPath,
                                                                                    m_devices,
                                                                                    new FXResultHandler<Void>()
                {
                    @Override
                    protected void doHandleException(Exception p_exception, boolean p_isCanceled)
                    {
                        // Failures of the SPR export are only printed to the error stream; no
                        // dialog is shown.
                        p_exception.printStackTrace();
                    }
                });

                //the export call
                AppContext.getBean("GlobalTaskManager", GlobalTaskManager.class).enqueue((GlobalTask) l_exportTask);
            }
        }
    }

    /**
     * Create file chooser and allow depending on devices selections the available
     * export formats.<br>
     */
    private FileChooser createFileChooser()
    {
        FileChooser l_fileChooser = (FileChooser) AppContext.getBean("FileChooser");//default object
        l_fileChooser.setTitle(RES.getString("deviceexport.chooser.title"));
        
        // Add SOPAS ET file filter
        l_fileChooser.getExtensionFilters().add(new ExtensionFilter(RES.getString("filechooser.spc.description"), new String[] {"*.sopas"}));
 
        //export SDV: only one single device, not single system, and no connection or Cola 1 settings
        if (m_devices.size() == 1 && !m_devices.get(0).isSystem() && ((m_devices.get(0).getConnectionKey() == null) || hasCola1Settings()))
        {
            // Add SDV file filter
            l_fileChooser.getExtensionFilters().add(new ExtensionFilter(RES.getString("filechooser.sdv.description"), new String[] {"*.sdv"}));
        }
        
        //export SPR: only if no system selected and only Cola 1 devices
        if (!containsSystem() && containsCola1only())
        {
            //Add SPR file filter
            l_fileChooser.getExtensionFilters().add(new ExtensionFilter(RES.getString("filechooser.spr.description"), new String[] {"*.spr"}));
        }

        // Last used device location
        String l_devicePath = ETPrefs.getUserSetting("Path/Devices", ETFolders.getUserDocumentsFolder().getPath());

        // Checked even though the default is the documents folder.
        if (l_devicePath != null)
        {
            // Set last path setting
            final File l_initialFile = new File(l_devicePath);
         
            // The stored folder may have been deleted since it was saved; in that case the chooser
            // keeps its own start folder.
            if (l_initialFile.exists())
            {
                l_fileChooser.setInitialDirectory(l_initialFile);
            }
        }
        
        // Default filename
        StringBuffer l_fileName = new StringBuffer();
        
        // Max 5 devices in the name separated by __
        for (int i = 0; i < m_devices.size(); i++)
        {
            // Max. 5 Devices in filename
            if(i  < 5)
            {
                // Each entry is "name_location". Two devices give, for example,
                // "A_L1__B_L2.sopas". Devices after the fifth are left out of the name.
                l_fileName.append(m_devices.get(i).getCoreDevice().getIdent().getName());
                l_fileName.append("_");
                l_fileName.append(m_devices.get(i).getCoreDevice().getLocationName());
                
                if (i != m_devices.size()-1)
                {
                    l_fileName.append("__");
                }
            }
        }
        // The first filter is always "*.sopas", so the default name ends in ".sopas" whatever
        // other formats are offered.
        l_fileName.append( l_fileChooser.getExtensionFilters().get(0).getExtensions().get(0).substring(1));
  
        l_fileChooser.setInitialFileName(l_fileName.toString());
        
        return l_fileChooser;   
    }
    
    /**
     * Check if the connection of the device has "Cola 1" settings
     * 
     * @return
     */
    private boolean hasCola1Settings()
    {
        // Missing settings count as not Cola 1, so the SDV filter is then not offered.
        if(m_devices.get(0).getConnectionKey().getSettings() != null && m_devices.get(0).getConnectionKey().getSettings().isColaVariant())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Determines if the devices collection contains a system
     *
     * @return
     */
    private boolean containsSystem()
    {
        for (final IETDevice l_device : m_devices)
        {
            if (l_device.isSystem()) return true;
        }

        return false;
    }
    
    /**
     * Checks that no device with known communication settings uses another
     * protocol than Cola 1
     *
     * @return
     */
    private boolean containsCola1only()
    {
        for (final IETDevice l_device : m_devices)
        {
            if (l_device.getCoreDevice() != null && l_device.getCoreDevice().getCommSettings() != null &&
                    !l_device.getCoreDevice().getCommSettings().isColaVariant())
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Store the last used directory location as user setting
     *
     * @param p_file
     */
    private void setLastExportLocation(File p_file)
    {
        // A bare file name without a folder has no parent; the stored location then stays
        // unchanged.
        final File l_parentFile = p_file.getParentFile();
        
        // Store path
        if (l_parentFile != null)
        {
            ETPrefs.setUserSetting("Path/Devices", l_parentFile.getAbsolutePath());
        }
    }

    /**
     * Result handler that shows an error message if the SDV export fails
     *
     * @return
     */
    private FXResultHandler<Void> deviceExportResultHandler()
    {
        return new FXResultHandler<Void>()
        {
            @Override
            protected void doHandleException(Exception p_exception, boolean p_isCancelled)
            {
                // A cancelled SDV export shows no error.
                if (!p_isCancelled)
                {
                    final String l_dlgTitle = RES.getString("deviceexport.task.title");
                    final String l_errTitle = RES.getString("deviceexport.failed");
                    final String l_message = RES.getString("deviceexport.error.message");

                    MessageBox.ErrorBuilder.create().owner(m_owner).dialogTitle(l_dlgTitle).title(
                            l_errTitle).message(l_message).details(p_exception).build().showModal();
                }
            }
        };
    }
}
