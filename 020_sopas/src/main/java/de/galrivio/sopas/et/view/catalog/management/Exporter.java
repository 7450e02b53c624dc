/*
 * Copies the device files, the image and the matching help jars of each selected device into three
 * subfolders of an output folder, reporting progress and stopping on cancellation. The output
 * folder must be set through setOutputFolder before execute runs. The device database expands the
 * selection into every ident stored in the same files as the selected ones. Help jars are found by
 * a HelpFileResolver, which lists the all-users help folder once per run. Failures of the task
 * created here are shown by the nested ResultHandler.
 */
package de.galrivio.sopas.et.view.catalog.management;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.view.catalog.DeviceCatalog;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.view.catalog.image.DefaultDeviceImageRepository;
import de.galrivio.sopas.framework.common.util.ETFolders;
import de.galrivio.sopas.framework.sdd.database.IDeviceDatabase;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox;
import de.galrivio.sopas.one.toolkit.fx.progress.FXResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.ObservableList;
import javafx.scene.Node;

/**
 * Exports the device files, images and help files of the selected devices to an output folder.
 */
public class Exporter implements IDeviceManager
{
	private static final ResourceDriver RESOURCES = ResourceDriver.getResourceDriver(Exporter.class);
	private static final Logger LOGGER = Logger.getLogger(Exporter.class.getName());
	/**
	 * Kept as given, not copied; resolveDevices expands it again on each call, so the next export
	 * sees later changes to the list.
	 */
	private final ObservableList<Ident> m_selectedDevices;
	
	/**
	 * Root of the export; null until setOutputFolder is called.
	 */
	private File m_outDir;

	/**
	 * Shows a failed export in a modal error dialog owned by the given node; a failure after
	 * cancellation is only logged.
	 */
	public class ResultHandler extends FXResultHandler<Void>
	{
		private final Node m_owner;

		public ResultHandler(final Node owner)
		{
			this.m_owner = owner;
		}

		@Override
		protected void doHandleException(final Exception exception, final boolean isCancelled)
		{
			if (isCancelled)
			{
				LOGGER.log(Level.WARNING, "User cancelled task and an exception has been thrown.", exception);
				return;
			}
			final String l_title = RESOURCES.getString("exportSDD.exception.title");
			final String l_message = RESOURCES.getString("exportSDD.exception.message");
			MessageBox.ErrorBuilder.create()
					.dialogTitle(l_title)
					.title(l_title)
					.message(l_message)
					.owner(this.m_owner)
					.details(exception)
					.build()
					.showModal();

			LOGGER.log(Level.WARNING, "Could not export devices.", exception);
		}
	}
	
	public Exporter(ObservableList<Ident> selectedDevices)
	{
		m_selectedDevices = selectedDevices;
	}

	@Override
	public void execute(ITaskProgressSupport progressSupport, IMessageBoxHandler msgBoxHandler) throws Exception
	{
		int l_currentElement = 0;
		
		HelpFileResolver l_hfr = null;
		
		final List<Ident> l_resolvedDevices = resolveDevices();
		// The layout under the output folder is fixed: device files go to jars/devices, help jars
		// to help and images to images.
		final File l_outDirSDDs = new File(m_outDir, "jars/devices");
		final File l_outDirHelp = new File(m_outDir, "help");
		final File l_outDirImages = new File(m_outDir, "images");
		
		// The mkdirs results are not checked here; a folder that could not be created fails the
		// canWrite test below, which aborts before anything is copied.
		l_outDirSDDs.mkdirs();
		l_outDirHelp.mkdirs();
		l_outDirImages.mkdirs();
		
		if (!(l_outDirSDDs.canWrite() && l_outDirHelp.canWrite() && l_outDirImages.canWrite()))
			throw new Exception(RESOURCES.getString("ExportSDDsTask.cannot.write.directory"));
		
		final long l_total = resolveDevices().size();
		long l_done = 0;
		
		// Shows an empty progress bar before the first device is processed.
		progressSupport.updateProgress(l_done, l_total);
		
		// The resolver is built only when there is at least one device, which is also the only
		// case in which the loop below uses it.
		if (l_resolvedDevices != null && !l_resolvedDevices.isEmpty() && l_hfr == null)
			l_hfr = new HelpFileResolver();
		
		for (Ident l_device : l_resolvedDevices)
		{	
			if (progressSupport.isCancelled())
				return;
			
			progressSupport.updateMessage(l_device.getName() + " - " + l_device.getVersion());
			// Progress is reported before the device is copied, so with three devices the bar
			// shows 0/3, 1/3 and 2/3.
			progressSupport.updateProgress(l_currentElement++, l_resolvedDevices.size());
			
			final List<File> l_deviceFiles = deviceDatabase().getFilesForIdent(l_device);

			for (File l_deviceFile : l_deviceFiles)
			{
				// A false return means the task was cancelled. The break skips the device's
				// remaining files, the image and help copies that follow return at once, and the
				// cancellation check at the top of the loop ends the export.
				if (!doCopyFile(l_outDirSDDs.toPath().resolve(l_deviceFile.getName()), 
								Paths.get(l_deviceFile.getAbsolutePath()), 
								++l_done, 
								l_total, 
								progressSupport))
					break;
			}		
				
			// Devices without an image yield null and are skipped.
			File l_imageFile = deviceImageRepository().getImageFile(l_device);
			
			if (l_imageFile != null)
				doCopyFile(l_outDirImages.toPath().resolve(l_imageFile.getName()), 
						l_imageFile.toPath(), 
						++l_done, 
						l_total, 
						progressSupport);
			
			// Help jars are matched by name, so one device may get several jars or none.
			final List<File> l_deviceHelpFiles = l_hfr.getHelpFileForIdent(l_device);
			for (File l_helpFile : l_deviceHelpFiles)
			{
				doCopyFile(l_outDirHelp.toPath().resolve(l_helpFile.getName()), 
						l_helpFile.toPath(), 
						++l_done, 
						l_total, 
						progressSupport);
			}
		}
	}

	/**
	 * Copies one file over any file of the same name in the target folder. Once the task is
	 * cancelled it returns false without copying. An IOException becomes an Exception whose
	 * message names the source, and a missing source is skipped without an error.
	 */
	private boolean doCopyFile(final Path out, final Path source, final long done, final long total, final ITaskProgressSupport progressSupport) throws Exception
	{
		try
		{
			if (progressSupport.isCancelled())
				return false;
			if (source.toFile().exists())
				Files.copy(source, out, StandardCopyOption.REPLACE_EXISTING);
			else
				System.out.println();
		}
		catch (final IOException e)
		{
			throw new Exception(RESOURCES.getMessage("ExportSDDsTask.cannot.copy.file", source),e);
		}
		return true;
	}

	@Override
	public ManageDevicesTask createManageDevicesTask(final ProgressDeviceManagementPage manageDevicesPage, final DeviceCatalog deviceCatalog, final Node owner)
	{
		return new ManageDevicesTask(manageDevicesPage, deviceCatalog, this, getTitle(), new ResultHandler(owner), new FXMessageBoxHandler(owner));
	}

	@Override
	public String getTitle()
	{
		return RESOURCES.getString("export.title");
	}

	@Override
	public List<Ident> resolveDevices()
	{
		// Expands the selection to every ident that the device database finds in the same files as
		// a selected one.
		return deviceDatabase().getAllIdentsInFileForIdents(m_selectedDevices);
	}

	private IDeviceDatabase deviceDatabase()
	{
		// Both collaborators are looked up from the application context on each call rather than
		// cached.
		return AppContext.getBean("DeviceDatabase", IDeviceDatabase.class);
	}

	private DefaultDeviceImageRepository deviceImageRepository()
	{
		return AppContext.getBean("DeviceImageRepository");
	}

	@Override
	public void progressCancelled(final ITaskProgressSupport progressSupport)
	{
		// Called by the task after a cancelled run to leave a final cancelled message.
		progressSupport.updateMessage(RESOURCES.getString("export.cancelled"));
	}

	public void setOutputFolder(File folder)
	{
		m_outDir = folder;
	}
	
	private class HelpFileResolver
	{
		/**
		 * Snapshot of the help folder taken when the resolver is built, so jars added later in the
		 * same export are not seen; null when listFiles fails.
		 */
		private final File[] m_deviceHelpFiles;
		
		public HelpFileResolver()
		{
			m_deviceHelpFiles = getFiles();
		}
		
		private final class JarFilenameFilter implements FilenameFilter
		{
			@Override
			public boolean accept(File dir, String name)
			{
				return name.endsWith(".jar");
			}
		}

		private File[] getFiles()
		{
			final File l_allUsersHelpFolder = ETFolders.getAllUsersHelpFolder();
			return l_allUsersHelpFolder.listFiles(new JarFilenameFilter());
		}
		
		public List<File> getHelpFileForIdent(Ident ident)
		{
			final List<File> l_deviceFiles = new ArrayList<>();
			
			// listFiles() yields null if the help folder does not exist
			if (m_deviceHelpFiles == null)
				return l_deviceFiles;
			
			for (File l_file : m_deviceHelpFiles)
			{
				// Case-insensitive substring match on the file name: a device named Foo matches
				// foo.jar as well as MyFOO_help.jar.
				if (l_file.getName().toLowerCase().contains(ident.getName().toLowerCase()))
						l_deviceFiles.add(l_file);
			}
			
			return l_deviceFiles;
		}
	}
}
